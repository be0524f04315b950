/*
 * Holds one GPS fix (time in milliseconds, latitude, longitude, altitude, plus speed and distance
 * fields) and turns its values into display text using the unit and coordinate-format settings
 * read from the application object. The Context constructor caches that application object in
 * settings. Every unit-aware formatter asks it again on each call, so a settings change shows on
 * the next call. The class also supplies the spherical distance helper that CGPSPoint_cum calls
 * between successive points. It travels between components as a Parcelable whose field order is
 * fixed by writeToParcel and the Parcel constructor.
 */
package com.norritec.db;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.norritec.data.CoordinateFormatter;
import com.norritec.gpsloggerpro.Myapp;
import com.norritec.gpsloggerpro.R;

import java.text.SimpleDateFormat;

public class CGPSPoint implements Parcelable
{
    public long time;               //GPS time (in millisecond)
    public double latitude;
    public double longitude;
    public double altitude;
    public double speed;
    public double distance;

    /**
     * Application object that answers isMetric, isImperial and getLatLngFormat; it must be
     * non-null before any unit-aware formatter runs, which the Context constructor ensures by
     * casting getApplicationContext.
     */
    Myapp settings;

    public CGPSPoint(Context ctx)
    {
        settings = (Myapp) ctx.getApplicationContext();
    }

    /**
     * Initialise GpsPoint value
     *
     * @param time      Time in millisecond
     */
    public void set(long time, double latitude, double longitude, double altitude)
    {
        // Only the fix itself is replaced; speed and distance keep whatever values they already
        // had.
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    /**
     * Latitude in degree format. 25.xxxxx
     */
    public String latitudeDegrees()
    {
        // Six decimals rounded by String.format, which uses the default locale, so the decimal
        // mark follows device settings.
        return String.format("%.6f", latitude);
    }

    /**
     * Longitude in degree format. 103.xxxxx
     */
    public String longitudeDegrees()
    {
        return String.format("%.6f", longitude);
    }

    /**
     * Return coordinates in (lng, lat) format
     */
    public String getCoordinatesText()
    {
        // Longitude comes first, then latitude, joined by a comma with no space, e.g. longitude
        // 103.5 and latitude 1.25 give 103.500000,1.250000.
        return String.format("%.6f,%.6f", longitude, latitude);
    }

    /**
     * Time in HH:MM:SS format
     */
    public String formatTime()
    {
        // Formats in the device's default time zone on a 24-hour clock; the date part of time is
        // dropped.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        String time_s = sdf.format(time);
        return time_s;
    }

    /**
     * Altitude in M or ft
     */
    public String altitudeText()
    {
        // Index 0 keeps metres and index 1 converts to feet; any non-metric setting, nautical
        // included, takes the feet factor. Example: 100 m in imperial gives 328.084 and prints
        // 328.1.
        double[] coeff = {1.000, 3.28084, 3.28084};
        int i = 0;
        if (settings.isMetric())
        {
            i = 0;
        }
        else
        {
            i = 1;
        }
        String s = String.format("%.1f", altitude * coeff[i]);
        return s;
    }

    public String altitudeUnitLabel(Context context)
    {
        return settings.isMetric()
                ? context.getString(R.string.METER)
                : context.getString(R.string.FEET);
    }

    /**
     * Latitude in deg or DMS or DM format
     */
    public String latitudeText()
    {
        String s = "";
        Myapp.LatLngFormat format = settings.getLatLngFormat();

        // DEG returns plain decimal degrees and MIN returns degrees with decimal minutes; every
        // other value, null included, falls through to degrees-minutes-seconds.
        if (format == Myapp.LatLngFormat.FORMAT_DEG)
        {
            return latitudeDegrees();
        }
        if (format == Myapp.LatLngFormat.FORMAT_MIN)
        {
            s = CoordinateFormatter.formatDecimalMinutes(latitude, CoordinateFormatter.CoordinateAxis.LAT);
            return s;
        }
        s = CoordinateFormatter.formatDegreesMinutesSeconds(latitude, CoordinateFormatter.CoordinateAxis.LAT);
        return s;
    }

    /**
     * Longitude in deg or DMS or DM format
     */
    public String longitudeText()
    {
        String s = "";
        Myapp.LatLngFormat format = settings.getLatLngFormat();

        // Same branch order as latitudeText, with the LNG axis passed to the formatter instead of
        // LAT.
        if (format == Myapp.LatLngFormat.FORMAT_DEG)
        {
            return longitudeDegrees();
        }
        if (format == Myapp.LatLngFormat.FORMAT_MIN)
        {
            s = CoordinateFormatter.formatDecimalMinutes(longitude, CoordinateFormatter.CoordinateAxis.LNG);
            return s;
        }
        s = CoordinateFormatter.formatDegreesMinutesSeconds(longitude, CoordinateFormatter.CoordinateAxis.LNG);
        return s;
    }

    /**
     * Format altitude value
     *
     * @param altitude_m Altitude in meter
     * @param ctx        context
     * @return altitude text in M or ft
     */
    public String formatAltitudeValue(float altitude_m, Context ctx)
    {
        // Same metre/foot choice as altitudeText but rounded to whole units, e.g. 100 m gives 328
        // in feet; the returned string carries no unit.
        double[] coeff = {1.000, 3.28084, 3.28084};
        String altitude_unit;
        int i = 0;
        if (settings.isMetric())
        {
            i = 0;
            altitude_unit = ctx.getString(R.string.METER);
        }
        else
        {
            i = 1;
            altitude_unit = ctx.getString(R.string.FEET);
        }
        String s = String.format("%.0f", altitude_m * coeff[i]);
        return s;
    }

    /**
     * Great circle distance
     *
     * @param lat1 lat1 in deg
     * @param lng1 lng1 in deg
     * @param lat2 lat2 in deg
     * @param lng2 lng2 in deg
     * @return great circle distance in meter
     */
    public double greatCircleDistance(double lat1, double lng1, double
            lat2, double lng2)
    {
        // Spherical law of cosines on a 6,371 km sphere. The method reads no instance state, so
        // any CGPSPoint can serve as receiver.
        final double R = 6371e3;   //  radius of the Earth in m

        double p1 = Math.toRadians(lat1);
        double l1 = Math.toRadians(lng1);
        double p2 = Math.toRadians(lat2);
        double l2 = Math.toRadians(lng2);

        double d = Math.sin(p1) * Math.sin(p2) + Math.cos(p1) * Math.cos(p2)
                * Math.cos(l2 - l1);
        // Rounding can push the cosine just past 1 or -1 for identical or opposite points, and
        // Math.acos would then return NaN; the clamp keeps it in range, so identical points give
        // 0. Example: (0,0) to (0,1) gives cos 1° and about 111,195 m.
        if (d > 1)
        {
            d = 1;
        }
        if (d < -1)
        {
            d = -1;
        }
        d = R * Math.acos(d);
        return d;
    }

    public String formatSpeedKmh(double speed_ms)
    {
        double coeff[] = {1.000, 0.621371, 0.539956803};
        double s = 0.0;

        int i = -1;
        if (settings.isMetric()) i = 0;
        else if (settings.isImperial()) i = 1;
        else i = 2;

        // speed_ms is metres per second; 3.6 turns it into km/h before the unit factor. Example:
        // 10 m/s gives 36.0 km/h, 22.4 mph, or 19.4 in the nautical unit.
        s = 3.6 * speed_ms * coeff[i];

        return String.format("%.1f", s);
    }

    public String speedUnitLabel(Context context)
    {
        // Same three-way check as the formatters: metric first, then imperial, and any other
        // setting gets the nautical label.
        return (settings.isMetric())
                ? context.getString(R.string.KM) + "/" + context.getString(R.string.HOUR)
                : (settings.isImperial())
                ? context.getString(R.string.MILE) + "/" + context.getString(R.string.HOUR)
                : context.getString(R.string.NAUTICAL_SPEED);
    }

    public String distanceValueText(double distance_km)
    {
        double coeff[] = {1.000, 0.621371, 0.539956803};

        int i = -1;
        if (settings.isMetric()) i = 0;
        else if (settings.isImperial()) i = 1;
        else i = 2;

        // The factors scale from km, so distance_km is taken as kilometres. 1000 passed in metric
        // shows as 1000.000.
        double dist = distance_km * coeff[i];

        // The empty %s argument leaves a trailing space after the number; no unit text is added
        // here.
        return String.format("%.3f %s", dist, "");
    }

    public String distanceUnitLabel(Context context)
    {
        return (settings.isMetric())
                ? context.getString(R.string.KM)
                : (settings.isImperial())
                ? context.getString(R.string.MILE)
                : context.getString(R.string.NAUTICAL_DIST);
    }


    public CGPSPoint(Parcel source)
    {
        // Fields are read in the exact order writeToParcel writes them; changing one side without
        // the other misreads every later field.
        time = source.readLong();
        latitude = source.readDouble();
        longitude = source.readDouble();
        altitude = source.readDouble();
        speed = source.readDouble();
        distance = source.readDouble();
        settings = source.readParcelable(Myapp.class.getClassLoader());
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so the content-flag bitmask is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(time);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(altitude);
        dest.writeDouble(speed);
        dest.writeDouble(distance);
        dest.writeParcelable(settings, flags);
    }

    /**
     * Static factory the Parcel framework looks up by name to rebuild instances through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
    {
        @Override
        public Object createFromParcel(Parcel in)
        {
            return new CGPSPoint(in);
        }

        @Override
        public CGPSPoint[] newArray(int size)
        {
            return new CGPSPoint[size];
        }
    };

    public String formatSpeed()
    {
        double coeff[] = {1.000, 0.621371, 0.539956803};
        double s = 0.0;

        int i = -1;
        if (settings.isMetric()) i = 0;
        else if (settings.isImperial()) i = 1;
        else i = 2;

        // Unlike formatSpeedKmh there is no 3.6 factor: the speed field is scaled by the distance
        // factor as stored.
        s =  coeff[i] * speed;

        return String.format("%.1f", s);
    }


    public String formatDistance()
    {
        double coeff[] = {1.000, 0.621371, 0.539956803};

        int i = -1;
        if (settings.isMetric()) i = 0;
        else if (settings.isImperial()) i = 1;
        else i = 2;


        // Scaled like distanceValueText and printed with three decimals and the same trailing
        // space.
        double d = distance * coeff[i];


        String dist = String.format("%.3f %s", d, "");


        return dist;
    }


}
