package com.norritec.data;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Format timestamp , elapsed time, etc. to text
 * 1. toIsoUtc                      : Timestamp to Iso timezone UTC format
 * 2. formatElapsed                 : Display elapsed time as 00:00:00
 * 3. formatElapsedSeconds          : Display elapsed time as seconds
 */
public class TimeFormatter {

    /**
     * Convert millisecond timestamp to iso time
     */
    public static String toIsoUtc(final long millis) {
        // The Calendar only carries the instant; both formatters are set to GMT, so the output is
        // in UTC, as in 2024-01-02T03:04:05Z.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);

        SimpleDateFormat fDate = new SimpleDateFormat("yyyy-MM-dd");
        fDate.setTimeZone(TimeZone.getTimeZone("gmt"));
        String strDate = fDate.format(c.getTime());

        SimpleDateFormat fTime = new SimpleDateFormat("HH:mm:ss");
        fTime.setTimeZone(TimeZone.getTimeZone("gmt"));
        String strTime = fTime.format(c.getTime());
        return strDate + "T" + strTime + "Z";
    }

    /**
     * Abs time to elapsed time
     */
    public static String formatElapsed(final long millis, final long millis_start) {
        long diff = millis - millis_start;
        // For a difference of 3725000 ms this gives 01:02:05; hours are not wrapped, so 25 hours
        // shows as 25.
        int mSeconds = (int) (diff / 1000) % 60;
        int mMinutes = (int) (diff / 1000) / 60 % 60;
        int mHours = (int) (diff / 1000) / 3600;

        String s = String.format("%02d:%02d:%02d", mHours, mMinutes, mSeconds);
        return s;
    }

    /**
     * format timestamp to elapsed seconds input in millis, output in  seconds
     */

    public static String formatElapsedSeconds(final long millis, final long millis_start) {
        String s;
        long diff = millis - millis_start;
        // Integer division truncates, so 1999 ms gives "1"; a negative difference gives a negative
        // count.
        int secs = (int) (diff / 1000);
        s = String.format("%d", secs);
        return s;
    }
}
