// Stand-in for Google Maps (a host service, needs Google Play services on a device): only the members this app calls.
package com.google.android.gms.maps.model;

/** Nothing is drawn here, so the options are not kept. */
public final class CircleOptions {
    public CircleOptions() {
    }

    public CircleOptions center(LatLng center) {
        return this;
    }

    /** Radius in metres. */
    public CircleOptions radius(double radius) {
        return this;
    }

    public CircleOptions strokeColor(int color) {
        return this;
    }

    public CircleOptions fillColor(int color) {
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        return this;
    }
}
