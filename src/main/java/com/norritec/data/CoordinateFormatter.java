/*
 * Turns a signed decimal coordinate into degrees-minutes-seconds or degrees-decimal-minutes text,
 * with a hemisphere letter chosen from the sign and the axis. Both methods build the numbers from
 * absolute values, so the sign survives only as N/S or E/W.
 */
package com.norritec.data;

/**
 * DMS and DM coordinate formatting
 */
public class CoordinateFormatter {

    /**
     * Format degrees/minutes/seconds string
     */
    public static String formatDegreesMinutesSeconds(double coordinate, CoordinateAxis axis) {
        final String FORMAT_DMS= "%d°%d'%.2f\"%s";

        // Example: 12.5125 gives 0.5125*3600 = 1845 seconds, so minute = 30 and seconds = 45.00.
        // On the LNG axis this prints 12°30'45.00"E.
        double second=Math.abs((coordinate-(int)coordinate)*3600);
        int degree=Math.abs((int)coordinate);
        int minute=(int)(second/60);
        double seconds=second-minute*60;
        String dir="E";
        if (axis==CoordinateAxis.LNG)
        {
            // Zero is not greater than 0 and falls to the else branch, so 0.0 prints as W, and as
            // S on the latitude axis.
            if (coordinate>0) dir="E"; else dir="W";
        }
        else // LAT
        {
            if (coordinate>0 )
            {
                dir="N";
            }
            else dir="S";
        }
        String s=String.format(FORMAT_DMS,degree,minute,seconds,dir);
        return s;
    }

    /**
     * Format degrees  decimal minutes  string
     */
    public static String formatDecimalMinutes(final double coordinate, final CoordinateAxis axis) {
        final String FORMAT_DM="%d°%.3f'%s";
        // Example: -7.25 gives minutes = 15.000 and degree = 7, printed as 7°15.000'W on the LNG
        // axis.
        double minutes= Math.abs((coordinate-(int) coordinate)*60.0);
        int degree=Math.abs((int)coordinate);
        String dir;
        if (axis==CoordinateAxis.LNG)
        {
            if (coordinate>0) dir="E"; else dir="W";
        }
        else
        { // LAT
            if (coordinate>0 )
            {
                dir="N";
            }
            else dir="S";
        }

        String s=String.format(FORMAT_DM,degree,minutes,dir);
        return s;
    }

    public enum CoordinateAxis
    {
        LAT,LNG
    }
}
