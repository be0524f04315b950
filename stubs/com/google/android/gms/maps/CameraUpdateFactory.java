// Stand-in for Google Maps (a host service, needs Google Play services on a device): only the members this app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private static final float MAX_ZOOM = 21.0f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position);
    }

    /**
     * Targets the centre of the bounds. The zoom is a rough fit: the widest span in degrees
     * against 360 degrees at zoom 0; the padding is not used.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                bounds.northeast.longitude - bounds.southwest.longitude);
        float zoom = MAX_ZOOM;
        if (span > 0) {
            zoom = (float) Math.max(0.0, Math.min(MAX_ZOOM, Math.log(360.0 / span) / Math.log(2.0)));
        }
        return new CameraUpdate(new CameraPosition(bounds.getCenter(), zoom));
    }
}
