/*
 * Holds the latest GPS readout: a position inside a CGPSPoint plus accuracy, speed, maximum speed
 * and distance, with one has-flag per value. Each setter stores its value and raises its flag.
 * Each text getter formats the value through the CGPSPoint when the flag is set and returns a
 * placeholder otherwise. reset clears the values and flags but leaves the coordinates stored in
 * the point untouched. An instance restored from a Parcel has no Context, so setContext must be
 * called before getLatitudeText or getAccuracyText can use it.
 */
package com.norritec.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.norritec.db.CGPSPoint;
import com.norritec.gpsloggerpro.R;

public class GPSPointEx implements Parcelable {
    public float accuracy = 0;
    /**
     * Each has-flag records whether its value was set since the last reset. While a flag is false,
     * the matching getter prints "---", except latitude, which uses a string resource.
     */
    boolean hasLatitude;
    boolean hasLongitude;
    boolean hasAltitude;
    boolean hasSpeed;
    boolean hasMaxSpeed;
    boolean hasDistance;
    boolean hasAccuracy;

    double speed = 0;
    double maxSpeed = 0;
    double distance = 0;

    /**
     * Holds the coordinates. It is created in the Context constructor or restored from the Parcel,
     * and the text getters hand their formatting to it.
     */
    CGPSPoint point= null;
    /**
     * The context is not written to the Parcel, so it stays null after unparceling until
     * setContext is called.
     */
    Context context=null;

    /**
     * Reads in the exact order of writeToParcel: one float, three doubles, seven flags stored as
     * ints, then the point.
     */
    public GPSPointEx(Parcel in)
    {
        // order must match the order in writeToParcel
        accuracy= in.readFloat();
        speed=in.readDouble();
        maxSpeed = in.readDouble();
        distance = in.readDouble();
        hasLatitude  = (in.readInt()==1)?true:false;
        hasLongitude = (in.readInt()==1)?true:false;
        hasAltitude  = (in.readInt()==1)?true:false;
        hasSpeed     = (in.readInt()==1)?true:false;
        hasMaxSpeed  = (in.readInt()==1)?true:false;
        hasDistance  = (in.readInt()==1)?true:false;
        hasAccuracy  = (in.readInt()==1)?true:false;

        // Passing CGPSPoint's class loader lets the nested Parcelable be resolved when the Parcel
        // is read in another component.
        point = in.readParcelable(CGPSPoint.class.getClassLoader());
    }
    public GPSPointEx(Context ctx)
    {
        context=ctx;
        point=new CGPSPoint(ctx);
        // reset runs after the point exists and does not change the point's coordinates.
        reset();
    }


    public  void reset()
    {
        accuracy = 0;
        speed = 0;
        maxSpeed = 0;
        distance = 0;

        hasLatitude=false;
        hasLongitude=false;
        hasAltitude=false;

        hasSpeed=false;
        hasMaxSpeed=false;
        hasDistance=false;
        hasAccuracy=false;
    }

    /**
     * Setting a position also marks the longitude and altitude as available.
     */
    public void setPosition(double lat,double lon,double alt)
    {
        point.latitude=lat;
        point.longitude=lon;
        point.altitude=alt;
        hasLatitude=true;
        hasLongitude=true;
        hasAltitude=true;
    }

    public void setAccuracy(float accuracy_m)
    {
        accuracy=accuracy_m;
        hasAccuracy=true;
    }

    public void setSpeed(double speed_ms)
    {
        speed= speed_ms;
        hasSpeed=true;
    }

    public void updateMaxSpeed(double val)
    {
        // Keeps the running maximum; because maxSpeed starts at 0, negative values never
        // replace it.
        if (val>maxSpeed) maxSpeed=val;
        // The flag is set even when val does not raise the maximum, so after any call the text
        // shows at least 0.
        hasMaxSpeed=true;
    }

    public void setDistance(double val)
    {
        distance=val;
        hasDistance=true;
    }

    public String getLatitudeText()
    {
        String s;
        if (hasLatitude)
        {
            s=point.latitudeText();
        }
        else
        {
            // This placeholder comes from resources, unlike the others, so this path needs a
            // non-null context.
            s=context.getString(R.string.LATLNG_SHORT);
        }
        return s;
    }



    public String getLongitudeText()
    {
        String s;
        if (hasLongitude)
        {
            s=point.longitudeText();
        }
        else
        {
            s="---";
        }
        return s;
    }

    public String getAltitudeText()
    {
        String s;
        if (hasAltitude)
        {
            s=point.altitudeText();
        }
        else
        {
            s="---";
        }
        return s;
    }


    public String getAccuracyText()
    {
        String s;
        if (hasAccuracy)
        {
            // Accuracy goes through the point's altitude formatter along with the context, so this
            // branch needs a non-null context.
            s=point.formatAltitudeValue(accuracy,context);
        }
        else
        {
            s="---";
        }
        return s;
    }

    public String getSpeedText()
    {
        String s;
        if (hasSpeed)
        {
            s=point.formatSpeedKmh(speed);
        }
        else
        {
            s="---";
        }
        return s;
    }

    public String getMaxSpeedText()
    {
        String s;
        if (hasMaxSpeed)
        {
            s=point.formatSpeedKmh(maxSpeed);
        }
        else
        {
            s="---";
        }
        return s;
    }

    public String getDistanceText()
    {
        String s;
        if (hasDistance)
        {
            s=point.distanceValueText(distance);
        }
        else
        {
            s="---";
        }
        return s;
    }


    /**
     * This is a raw Creator. createFromParcel and newArray are typed as Object and Object[] but
     * return GPSPointEx instances built by the helper methods.
     */
    public static final Parcelable.Creator CREATOR =new Parcelable.Creator()
    {
        @Override
        public  Object createFromParcel(Parcel in)
        {
            return readFromParcel(in);
        }
        public Object[] newArray(int size)
        {
            return createArray(size);
        }
        public GPSPointEx readFromParcel(Parcel in)
        {
            return new GPSPointEx(in);
        }
        public GPSPointEx[] createArray(int size)
        {
            return new GPSPointEx[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(accuracy);
        dest.writeDouble(speed);
        dest.writeDouble(maxSpeed);
        dest.writeDouble(distance);
        dest.writeInt(hasLatitude?1:0);
        dest.writeInt(hasLongitude?1:0);
        dest.writeInt(hasAltitude?1:0);
        dest.writeInt(hasSpeed?1:0);
        dest.writeInt(hasMaxSpeed?1:0);
        dest.writeInt(hasDistance?1:0);
        dest.writeInt(hasAccuracy?1:0);
        // The point is written last, matching the read order in the Parcel constructor. The
        // context is not written.
        dest.writeParcelable(point,flags);
    }

    public void setContext(Context context)
    {
        this.context=context;
    }
}
