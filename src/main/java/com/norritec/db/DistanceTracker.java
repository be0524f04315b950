/*
 * Adds up the great-circle distance along CGPSPoint values fed in one at a time, keeping only the
 * previous point's position.
 */
package com.norritec.db;

import java.util.ArrayList;

public class DistanceTracker
{
    double distance = 0;
    double last_lat = 0;
    double last_lng = 0;
    int count = 0;
    ArrayList<CGPSPoint> points;

    public DistanceTracker()
    {
        points = points;
        distance = 0;
        last_lat = 0;
        last_lng = 0;
        count = 0;
    }

    public double getDistance()
    {
        return this.distance;
    }

    public void addPoint(CGPSPoint p, int index)
    {
        double d = 0.0;

        // Index 0 adds nothing, so the first point only sets the starting position; each later
        // point adds its distance from the one before.
        d = (index == 0) ? 0.0: p.greatCircleDistance(last_lat, last_lng, p.latitude, p.longitude);
        distance += d;

        last_lat = p.latitude ;
        last_lng = p.longitude ;
    }
}
