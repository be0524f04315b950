/*
 * Holds one recorded workout point (ids, time, position, heart rate, speed and distance) and
 * carries it between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * must use the same field order and types, because Parcel data carries no field names. The
 * formatting methods read Myapp.isMetric through the application context to choose kilometre or
 * mile units.
 */
package com.norritec.db;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.norritec.gpsloggerpro.Myapp;
import com.norritec.gpsloggerpro.R;

public class WorkoutData implements Parcelable
{
    public long dbId;           //db id
    public long activityId;     //activity id
    public long startTime;      //time of this workout point in ms
    public double latitude;
    public double longitude;
    public double altitude;
    public int heartRate;
    public double speed;
    public double distance;

    /**
     * The ids start at -1, the same value setPoint and setAll reset them to, and every measurement
     * starts at zero.
     */
    public WorkoutData()
    {
        dbId = -1;
        activityId = -1;
        startTime = 0;
        latitude = 0;
        longitude = 0;
        altitude = 0;
        heartRate = 0;
        speed = 0.0;
        distance = 0.0;
    }


    /**
     * Only time and position carry over; heartRate, speed and distance are dropped.
     */
    public CGPSPoint toGpsPoint(Context context)
    {
        CGPSPoint p = new CGPSPoint(context);
        p.time = startTime;
        p.latitude = latitude;
        p.longitude = longitude;
        p.altitude = altitude;
        return p;
    }

    /**
     * Resets the ids to -1 and zeroes heartRate, speed and distance, so a reused object never keeps
     * values from an earlier row.
     */
    public void setPoint(long t, double lat, double lng, double alt)
    {
        dbId = -1;
        activityId = -1;
        startTime = t;
        latitude = lat;
        longitude = lng;
        altitude = alt;
        heartRate = 0;
        speed = 0.0;
        distance = 0.0;
    }

    /**
     * Works like setPoint but keeps the supplied heart rate, speed and distance; the ids are still
     * reset to -1.
     */
    public void setAll(long t, double lat, double lng, double alt, int hr, double sp, double dist)
    {
        dbId = -1;
        activityId = -1;
        startTime = t;
        latitude = lat;
        longitude = lng;
        altitude = alt;
        heartRate = hr;
        speed = sp;
        distance = dist;
    }


    public long getStartTime() {
        return startTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public double getSpeed() {
        return speed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the WorkoutData(Parcel) constructor exactly; adding a field
     * to one and not the other shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(dbId);
        dest.writeLong(activityId);
        dest.writeLong(startTime);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(altitude);

        dest.writeInt(heartRate);
        dest.writeDouble(speed);
        dest.writeDouble(distance);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild WorkoutData objects and arrays
     * from a Parcel.
     */
    public static final Parcelable.Creator<WorkoutData> CREATOR = new Creator<WorkoutData>()
    {
        @Override
        public WorkoutData[] newArray(int size)
        {
            return new WorkoutData[size];
        }

        @Override
        public WorkoutData createFromParcel(Parcel source)
        {
            return new WorkoutData(source);
        }
    };

    public WorkoutData(Parcel p)
    {
        dbId = p.readLong();
        activityId = p.readLong();
        startTime = p.readLong();
        latitude = p.readDouble();
        longitude = p.readDouble();
        altitude = p.readDouble();
        heartRate = p.readInt();
        speed = p.readDouble();
        distance = p.readDouble();
    }


    public String getSpeedUnitLabel(Context context)
    {
        Myapp app = (Myapp)context.getApplicationContext();

        // Joins the distance and hour string resources with a slash; only the distance unit
        // depends on the metric setting.
        return (app.isMetric()) ? context.getString(R.string.KM) + "/" + context.getString(R.string.HOUR) :
                context.getString(R.string.MILE) + "/" + context.getString(R.string.HOUR);
    }

    public String getSpeedText(Context context)
    {
        Myapp app = (Myapp)context.getApplicationContext();
        // speed is treated as km/h; index 1 converts it to miles, so 10.0 becomes 6.21371 and
        // prints as 6.2.
        double factor[] = {1.0, 0.621371};

        int i = (app.isMetric()) ? 0:1;
        double disp_speed = speed * factor[i];
        // %.1f follows the default locale, so some locales print a decimal comma.
        return String.format("%.1f", disp_speed);
    }


    /**
     * Uses only the two arguments, not this object. For example, a gap of 3725000 ms becomes 3725
     * s, giving h=1, m=2, s=5 and the text 1:02:05. Hours are not wrapped at 24.
     */
    public String getDurationText(WorkoutData start, WorkoutData end)
    {
        long diff = end.startTime - start.startTime;
        diff = diff / 1000;

        int h = (int) (diff / 3600);
        int m = (int) ((diff - h * 3600) / 60);
        int s = (int) (diff - h * 3600 - m * 60);

        String str = String.format("%d:%02d:%02d", h, m, s);
        return str;
    }
}
