package com.norritec.misc;

import java.util.GregorianCalendar;

public class DateTimeHelper
{
    //----------------------------------------------------------------------
    // convert time to milliseconds
    //----------------------------------------------------------------------
    /**
     * convert date time to java milliseconds
     * @param yy        year
     * @param mm        month (1-12)
     * @param dd        day of month
     * @param h         hour
     * @param m         minute
     * @param s         second
     * @return          number of milliseconds
     */
    public static long toMillis(int yy,int mm, int dd, int h, int m, int s)
    {
        // GregorianCalendar months run from 0, hence mm-1: mm=3 (March) becomes index 2. The
        // default time zone applies and milliseconds are zero.
        GregorianCalendar gc = new GregorianCalendar( yy,mm-1,dd,h,m,s);
        return gc.getTimeInMillis();
    }
}
