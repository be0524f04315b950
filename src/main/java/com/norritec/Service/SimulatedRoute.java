/*
 * Plays back a fixed loop of 17 latitude/longitude pairs as a simulated track, with altitude taken
 * from a separate ten-entry cycle. A caller sets the start with setIndex and then calls advance
 * before each read. Because advance wraps past the last pair to 0, isFinished is true only after
 * setIndex puts the cursor outside the arrays.
 */
package com.norritec.Service;

public class SimulatedRoute {
    double[] longitudes = {
            -0.1910162,
            -0.1831841,
            -0.1584434,
            -0.1564693,
            -0.1518989,
            -0.1508689,
            -0.1510620,
            -0.1521349,
            -0.1532507,
            -0.1665115,
            -0.1746011,
            -0.1745152,
            -0.1814461,
            -0.1874757,
            -0.1891278,
            -0.1894069,
            -0.1910377
    };

    double[] latitudes = {
            51.5099444,
            51.5105187,
            51.5133097,
            51.5101180,
            51.5063652,
            51.5050563,
            51.5039344,
            51.5041080,
            51.5032665,
            51.5021846,
            51.5021579,
            51.5017037,
            51.5013565,
            51.5022647,
            51.5055638,
            51.5065522,
            51.5097174
    };
    /**
     * Holds ten values, and getAltitude reads them with index % 10, so they repeat every ten
     * steps; index 13, for example, reads altitudes[3], which is 10.
     */
    double[] altitudes = {0,5,8,10,12,14,8,4,2,1};

    int index = 0;

    public double getLatitude() {
        // An out-of-range index returns 0 instead of throwing. Both coordinate arrays have 17
        // entries, so checking longitudes.length also bounds latitudes.
        if (index < 0 || index >= longitudes.length) return 0;
        return latitudes[index];
    }

    public double getLongitude() {
        if (index < 0 || index >= longitudes.length) return 0;
        return longitudes[index];
    }


    public double getAltitude() {
        return altitudes[index%10];
    }

    public void advance() {
        index++;
        if (index >= longitudes.length) index = 0;
    }

    public boolean isFinished() {
        return (index<0) || (index>=longitudes.length) ;
    }

    public void setIndex(int newIndex) {
        index = newIndex;
    }
}
