package com.norritec.Service;

/**
 * Fixed track replayed by VirtualGPSService for path index 1: a loop through a city park, with
 * one altitude in metres per point.
 */
public class RoutePoints {
    double[] latitudes = {
            40.7681,
            40.7712,
            40.7745,
            40.7775,
            40.7805,
            40.7838,
            40.7870,
            40.7900,
            40.7928,
            40.7950,
            40.7940,
            40.7910,
            40.7880,
            40.7850,
            40.7815,
            40.7785,
            40.7755,
            40.7722,
            40.7690,
            40.7665
    };

    double[] longitudes = {
            -73.9819,
            -73.9790,
            -73.9765,
            -73.9745,
            -73.9722,
            -73.9698,
            -73.9675,
            -73.9653,
            -73.9632,
            -73.9600,
            -73.9560,
            -73.9555,
            -73.9575,
            -73.9597,
            -73.9622,
            -73.9645,
            -73.9667,
            -73.9690,
            -73.9713,
            -73.9735
    };

    double[] altitudes = {
            18, 21, 25, 28, 31, 34, 36, 38, 35, 30,
            27, 29, 32, 35, 33, 30, 27, 24, 21, 19
    };

    int index = 0;

    public double getLatitude() {
        // Out-of-range indexes yield 0 instead of throwing.
        if (index < 0 || index >= latitudes.length) return 0;
        return latitudes[index];
    }

    public double getLongitude() {
        if (index < 0 || index >= longitudes.length) return 0;
        return longitudes[index];
    }

    /**
     * @return altitude of the current point in metres
     */
    public double getAltitude() {
        if (index < 0 || index >= altitudes.length) return 0;
        return altitudes[index];
    }

    /**
     * Moves to the next point. It doesn't wrap; the caller restarts the replay with setIndex(0)
     * once isAtEnd is true.
     */
    public void advance() {
        index++;
    }

    /**
     * True on the last point (no next point to advance to) or when the index is out of range.
     */
    public boolean isAtEnd() {
        return (index < 0) || (index >= latitudes.length - 1);
    }

    public void setIndex(int newIndex) {
        index = newIndex;
    }
}
