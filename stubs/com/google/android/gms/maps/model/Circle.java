// Stand-in for Google Maps (a host service, needs Google Play services on a device): only the members this app calls.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A circle on a map, made by GoogleMap.addCircle; remove() takes it off that map. Nothing is drawn
 * here, so its centre and radius are not kept.
 */
public final class Circle {
    private final List<Circle> owner;

    /** Called by GoogleMap; owner is the map's list of circles, which this one is added to. */
    public Circle(CircleOptions options, List<Circle> owner) {
        this.owner = owner;
        owner.add(this);
    }

    public void setCenter(LatLng center) {
    }

    /** Radius in metres. */
    public void setRadius(double radius) {
    }

    public void remove() {
        owner.remove(this);
    }
}
