/*
 * Turns raw numbers into display strings. formatDuration renders seconds as h:mm:ss, and
 * formatDistance scales a distance by the unit setting read through Myapp, then optionally appends
 * a localized unit label.
 */
package com.norritec.data;

import android.content.Context;

import com.norritec.gpsloggerpro.Myapp;
import com.norritec.gpsloggerpro.R;

public class UnitFormat
{
    public static String formatDuration(double total_seconds)
    {
        int hour, minute, seconds;
        String s = "";

        // Each part is truncated, not rounded: 3725.9 s gives hour 1, minute 125.9/60 → 2 and
        // seconds 5.9 → 5, so the result is "1:02:05". Hours never wrap, so 90000 s gives
        // "25:00:00".
        hour = (int) (total_seconds / 3600);
        minute = (int) ((total_seconds - (hour * 3600)) / 60);
        seconds = (int) (total_seconds - (hour * 3600) - (minute * 60));
        s = String.format("%d:%02d:%02d", hour, minute, seconds);
        return s;
    }

    public static String formatDistance(Context ctx, double distmeter, boolean show_unit)
    {
        int unit_index=0;
        String unit_str="";
        double value, ratio_km, ratio_mile, ratio_nm;

        ratio_km        = 1.000;
        ratio_mile      = 0.621371;
        ratio_nm        = 0.539956803;

        // Indexes 0, 1 and 2 match the km, mile and nautical-mile labels chosen below. The metric
        // ratio is 1.0, so under METRIC the input value passes through unchanged.
        double[] ratio_list = new double[] {
                ratio_km, ratio_mile, ratio_nm
        };

        Myapp app = (Myapp) ctx.getApplicationContext();
        if (app.getUnitFormat()== Myapp.UnitFormat.METRIC)
        {
            unit_index = 0;
            unit_str = ctx.getString(R.string.KM);
        } else {
            if (app.isImperial())
            {
                unit_index = 1;
                unit_str = ctx.getString(R.string.MILE);
            } else
            {
                unit_index = 2;
                unit_str = ctx.getString(R.string.NAUTICAL_DIST);
            }
        }
        // For an input of 10 under imperial, 10 × 0.621371 = 6.21371, which prints as "6.2".
        // String.format uses the default locale, so the decimal separator may be a comma.
        value = distmeter * ratio_list[unit_index];
        if (show_unit)
        {
            return String.format("%.1f %s", value, unit_str);      // value with unit
        } else
        {
            return String.format("%.1f", value);                  // no unit
        }
    }
}
