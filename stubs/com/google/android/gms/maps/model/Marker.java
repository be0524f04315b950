// Stand-in for Google Maps (a host service, needs Google Play services on a device): only the members this app calls.
package com.google.android.gms.maps.model;

import java.util.List;

/** A marker on a map, made by GoogleMap.addMarker; remove() takes it off that map. */
public final class Marker {
    private final List<Marker> owner;
    private LatLng position;

    /** Called by GoogleMap; owner is the map's list of markers, which this one is added to. */
    public Marker(MarkerOptions options, List<Marker> owner) {
        this.owner = owner;
        this.position = options.getPosition();
        owner.add(this);
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void remove() {
        owner.remove(this);
    }
}
