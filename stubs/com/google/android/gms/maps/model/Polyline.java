// Stand-in for Google Maps (a host service, needs Google Play services on a device): only the members this app calls.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A line on a map, made by GoogleMap.addPolyline; remove() takes it off that map. Only its points are kept. */
public final class Polyline {
    private final List<Polyline> owner;
    private final List<LatLng> points;

    /** Called by GoogleMap; owner is the map's list of polylines, which this one is added to. */
    public Polyline(PolylineOptions options, List<Polyline> owner) {
        this.owner = owner;
        this.points = options.getPoints();
        owner.add(this);
    }

    /** Replaces the points with a copy of the given list. */
    public void setPoints(List<LatLng> newPoints) {
        points.clear();
        points.addAll(newPoints);
    }

    /** A copy of the current points. */
    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(points);
    }

    public void remove() {
        owner.remove(this);
    }
}
