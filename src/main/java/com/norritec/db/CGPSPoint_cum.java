/*
 * Accumulates a track from successive GPS points. The constructor seeds it with a start point, and
 * each addPoint call measures the hop from the last stored position and adds it to the running
 * distance. It also updates ascent, descent, current and average speed and elapsed time, then
 * moves the last-position fields forward. Distances are kept in metres and times in milliseconds,
 * and the accessors convert and round these totals for display. updateDistanceFrom and resetTo
 * rewrite the distance and last position outside that flow, and the address methods turn the start
 * and end coordinates into text through the platform Geocoder when a network is available.
 */
package com.norritec.db;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.norritec.misc.FileCopyUtil;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class CGPSPoint_cum implements Parcelable
{
    // point information
    public CGPSPoint startPoint;
    public CGPSPoint endPoint;

    /*
    we store these information for calculation
     */
    double lastTime = 0;
    /**
     * Running total in metres, summed from greatCircleDistance hops.
     */
    public double distance = 0;
    double lastLatitude = 0;
    double lastLongitude = 0;
    double lastAltitude = 0;
    /**
     * Sum of positive altitude steps in metres.
     */
    public double ascent = 0;
    /**
     * Sum of the negative altitude steps, so after construction it stays at or below zero.
     */
    public double descent = 0;
    /**
     * Speed of the latest hop in metres per second.
     */
    public double speed = 0;
    /**
     * Average speed since startPoint in metres per second.
     */
    double pace = 0;

    double elapsedSeconds;  //elapsed seconds since startPoint

    Context context;

    public CGPSPoint_cum(Context context, CGPSPoint startPoint)
    {
        this.context = context;
        this.startPoint = startPoint;
        this.endPoint = startPoint;

        // Negative altitudes are clamped to 0 here and in addPoint, so ascent and descent never
        // count below sea level. endPoint starts as the same object as startPoint.
        double a = startPoint.altitude < 0 ? 0 : startPoint.altitude;
        lastTime = startPoint.time;
        distance = 0;
        lastLatitude = startPoint.latitude;
        lastLongitude = startPoint.longitude;
        lastAltitude = a;
        ascent = 0;
        descent = 0;
        speed = 0; // m/s
        pace = 0;
        elapsedSeconds = 0;
    }


    public CGPSPoint_cum(Parcel source)
    {
        startPoint = source.readParcelable(CGPSPoint.class.getClassLoader());
        endPoint = source.readParcelable(CGPSPoint.class.getClassLoader());
        this.lastTime = source.readDouble();
        this.distance = source.readDouble();
        this.lastLatitude = source.readDouble();
        this.lastLongitude = source.readDouble();
        this.lastAltitude = source.readDouble();
        this.ascent = source.readDouble();
        this.descent = source.readDouble();
        this.speed = source.readDouble();
        this.pace = source.readDouble();
        this.elapsedSeconds = source.readDouble();
    }

    /**
     * Add a CGPSPoint, also calculate the results
     */
    public void addPoint(CGPSPoint p)
    {
        endPoint = p;
        // Measured from the stored last position rather than from endPoint, so resetTo moves where
        // the next hop starts.
        double dx = p.greatCircleDistance(lastLatitude, lastLongitude, p.latitude, p.longitude);

        distance += dx;
        double a = p.altitude < 0 ? 0 : p.altitude;
        double dy = a - lastAltitude;
        // A flat step (dy of 0) goes to the else branch and adds nothing.
        if (dy > 0) ascent += dy;
        else descent += (dy);
        // Metres over milliseconds, times 1000, gives m/s, e.g. 50 m in 10,000 ms gives 5 m/s.
        // Equal timestamps give 0 instead of dividing by zero.
        speed = (lastTime == p.time) ? 0 : (dx * 1000) / (p.time - lastTime);

        lastTime = (p.time);
        lastLatitude = p.latitude;
        lastLongitude = p.longitude;
        lastAltitude = a;

        // pace keeps its old value while no distance has been covered; otherwise it is total
        // metres over milliseconds since the start, times 1000, i.e. average m/s.
        if (distance != 0)
        {
            pace = (startPoint.time == p.time)
                    ? 0
                    : (distance * 1000) / (p.time - startPoint.time);
        }

        // Elapsed time is updated only when the new point's time differs from the start time.
        if (startPoint.time != p.time)
        {
            elapsedSeconds = (p.time - startPoint.time) / 1000.0;
        }
    }

    /**
     * Round off to nearest 0.001 km
     */
    public double distanceKmRounded()
    {
        double km = distance / 1000.0;   //convert distance to km
        // Adding 0.5 before the int cast rounds half up for non-negative values: 1234.5678 m gives
        // 1.2345678 km, 1234.5678 plus 0.5 truncates to 1235, so 1.235.
        km = (int) (km * 1000 + 0.5) / 1000.0;
        return km;
    }

    /**
     * Return speed in kph with 1 decimal point
     */
    public double currentSpeedKmh()
    {
        // 5 m/s times 3.6 is 18 km/h; multiplying by 10, adding 0.5, casting and dividing by 10
        // keeps one decimal, so 4.99 m/s (17.964) gives 18.0.
        double average = speed * 3.6;
        average = (int) (average * 10 + 0.5) / 10.0;
        return average;
    }

    /**
     * Return average speed in km/h with 1 decimal point
     */
    public double averageSpeedKmh()
    {
        // Same rounding as currentSpeedKmh, applied to the average speed since startPoint.
        double average = pace * 3.6;
        average = (int) (average * 10 + 0.5) / 10.0;
        return average;
    }

    public double getElapsedSeconds()
    {
        return elapsedSeconds;
    }

    /**
     * Return distance in KM
     */
    public double getDistanceKm()
    {
        return distance / 1000.0;
    }

    /**
     * Return distance in miles
     */
    public double getDistanceMiles()
    {
        return distance / 1000.0 * 0.621371;
    }

    /**
     * Return distance in nautical miles
     */
    public double getDistanceNauticalMiles()
    {
        return distance / 1000.0 * 0.539956803;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        // Each point is written with its class so the Parcel constructor can rebuild it with the
        // CGPSPoint class loader; the order of the doubles must match that constructor.
        dest.writeParcelable(startPoint, flags);
        dest.writeParcelable(endPoint, flags);
        dest.writeDouble(lastTime);
        dest.writeDouble(distance);
        dest.writeDouble(lastLatitude);
        dest.writeDouble(lastLongitude);
        dest.writeDouble(lastAltitude);
        dest.writeDouble(ascent);
        dest.writeDouble(descent);
        dest.writeDouble(speed);
        dest.writeDouble(pace);
        dest.writeDouble(elapsedSeconds);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
    {
        @Override
        public Object createFromParcel(Parcel in)
        {
            return new CGPSPoint_cum(in);
        }

        @Override
        public CGPSPoint_cum[] newArray(int size)
        {
            return new CGPSPoint_cum[size];
        }
    };

    /**
     * Set context
     */
    public void setContext(Context context)
    {
        this.context = context;
    }

    /**
     * Calculate distance from a GPS point
     */
    public void updateDistanceFrom(CGPSPoint p)
    {
        // Replaces the total with the single hop from the last stored position instead of adding
        // to it, and leaves the last position unchanged.
        distance = p.greatCircleDistance(lastLatitude, lastLongitude,
                p.latitude, p.longitude);
    }

    /**
     * Reset distance to the new position
     */
    public void resetTo(CGPSPoint p)
    {
        // Only distance and the last coordinates change; lastTime, lastAltitude, ascent and
        // descent keep their values, so the next addPoint measures from p but times from the
        // previous point.
        distance = 0;
        lastLatitude = p.latitude;
        lastLongitude = p.longitude;
    }

    public String startAddress(Context context)
    {

        String addr = "";
        // Returns an empty string when offline; lookupAddress repeats the same check.
        if (FileCopyUtil.isNetworkConnected(context))
        {
            addr = lookupAddress(context, startPoint.latitude, startPoint.longitude);

        }
        return addr;
    }

    public String endAddress(Context context)
    {

        String addr = "";
        if (FileCopyUtil.isNetworkConnected(context))
        {
            addr = lookupAddress(context, endPoint.latitude, endPoint.longitude);

        }
        return addr;
    }

    public String lookupAddress(Context context, double latitude, double longitude)
    {
        if (!FileCopyUtil.isNetworkConnected(context)) return "";


        String s = "";
        String addressLine = "";
        String country, city, state, knownName, postalCode;
        boolean first;

        /*
        Get address from latitude/longitude
         */
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        List<Address> addresses = null;
        try
        {
            // Asks for at most one result in the default locale. An IOException is logged and
            // leaves addresses null, so the method returns an empty string.
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        if (addresses != null)
        {
            if (addresses.size() != 0)
            {
                addressLine = addresses.get(0).getAddressLine(0);
                city = addresses.get(0).getLocality();
                state = addresses.get(0).getAdminArea();
                country = addresses.get(0).getCountryName();
                postalCode = addresses.get(0).getPostalCode();
                knownName = addresses.get(0).getFeatureName();


                // Each missing component becomes empty so the length checks below cannot hit null.
                if (addressLine == null) addressLine = "";
                if (city == null) city = "";
                if (state == null) state = "";
                if (country == null) country = "";
                if (postalCode == null) postalCode = "";
                if (knownName == null) knownName = "";

                Log.v("gpsloggerapp", "Address=" + addressLine);
                Log.v("gpsloggerapp", "city=" + city);
                Log.v("gpsloggerapp", "state=" + state);
                Log.v("gpsloggerapp", "country=" + country);
                Log.v("gpsloggerapp", "postalCode=" + postalCode);
                Log.v("gpsloggerapp", "knownName=" + knownName);


                // first records whether anything has been appended yet, so a separator goes only
                // between parts. Postal code and feature name are logged but not joined. Example:
                // empty address line, city A, empty state and country B give "A, B".
                first = false;

                if (addressLine.length() != 0)
                {
                    first = true;
                    s += addressLine;
                }

                if (city.length() != 0)
                {
                    if (first) s += ", ";
                    s += city;
                    first = true;
                }
                if (state.length() != 0)
                {
                    if (first) s += ", ";
                    s += state;
                    first = true;
                }
                if (country.length() != 0)
                {
                    if (first) s += ", ";
                    s += country;
                }


            }
        }

        return s;
    }


}
