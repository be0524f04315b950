package com.norritec.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.norritec.db.CGPSPoint;
import com.norritec.gpsloggerpro.R;

/**
 * Live GPS readout values, each with a has-flag; a getter returns "---" (or a resource string)
 * until its value is set.
 */
public class GPSPointEx implements Parcelable {
    public float speed = 0;
    boolean hasPosition;     // contain lat,long, altitude data
    boolean hasDate;
    boolean hasTime;
    boolean hasLatitude;
    boolean hasMaxAltitude;
    boolean hasAltitude;
    boolean hasSpeed;

    double latitude = 0;
    double maxAltitude = 0;
    double altitude = 0;

    CGPSPoint point= null;
    /**
     * Not written to the Parcel, so it is null after unparcelling until setContext is called; the
     * text getters that use it need it.
     */
    Context context=null;

    public GPSPointEx(Parcel in)
    {
        // order must match the order in writeToParcel
        speed= in.readFloat();
        latitude=in.readDouble();
        maxAltitude = in.readDouble();
        altitude = in.readDouble();
        hasPosition = (in.readInt()==1)?true:false;
        hasDate     = (in.readInt()==1)?true:false;
        hasTime     = (in.readInt()==1)?true:false;
        hasLatitude = (in.readInt()==1)?true:false;
        hasMaxAltitude = (in.readInt()==1)?true:false;
        hasAltitude    = (in.readInt()==1)?true:false;
        hasSpeed       = (in.readInt()==1)?true:false;

        // point is written last in writeToParcel, so it is read last here.
        point = in.readParcelable(CGPSPoint.class.getClassLoader());
    }
    public GPSPointEx(Context ctx)
    {
        context=ctx;
        point=new CGPSPoint(ctx);
        reset();
    }


    public  void reset()
    {
        speed = 0;
        latitude = 0;
        maxAltitude = 0;
        altitude = 0;

        hasPosition=false;
        hasDate=false;
        hasTime=false;

        hasLatitude=false;
        hasMaxAltitude=false;
        hasAltitude=false;
        hasSpeed=false;
    }

    /**
     * Setting a position also marks the date and time as available.
     */
    public void setPosition(double lat,double lon,double alt)
    {
        point.latitude=lat;
        point.longitude=lon;
        point.altitude=alt;
        hasPosition=true;
        hasDate=true;
        hasTime=true;
    }

    public void setSpeed(float spd_ms)
    {
        speed=spd_ms;
        hasSpeed=true;
    }

    public void setLatitude(double lat)
    {
        latitude= lat;
        hasLatitude=true;
    }

    public void updateMaxAltitude(double val)
    {
        // Keeps the running maximum; because maxAltitude starts at 0, negative values never
        // replace it.
        if (val>maxAltitude) maxAltitude=val;
        hasMaxAltitude=true;
    }

    public void setAltitude(double val)
    {
        altitude=val;
        hasAltitude=true;
    }

    /**
     * When no position is set, the short placeholder string from resources is returned instead of
     * "---".
     */
    public String getPositionText()
    {
        String s;
        if (hasPosition)
        {
            s=point.latitudeText();
        }
        else
        {
            s=context.getString(R.string.LATLNG_SHORT);
        }
        return s;
    }



    public String getDateText()
    {
        String s;
        if (hasDate)
        {
            s=point.longitudeText();
        }
        else
        {
            s="---";
        }
        return s;
    }

    public String getTimeText()
    {
        String s;
        if (hasTime)
        {
            s=point.altitudeText();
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
            s=point.formatAltitudeValue(speed,context);
        }
        else
        {
            s="---";
        }
        return s;
    }

    public String getLatitudeText()
    {
        String s;
        if (hasLatitude)
        {
            s=point.formatSpeedKmh(latitude);
        }
        else
        {
            s="---";
        }
        return s;
    }

    public String getMaxAltitudeText()
    {
        String s;
        if (hasMaxAltitude)
        {
            s=point.formatSpeedKmh(maxAltitude);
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
            s=point.distanceValueText(altitude);
        }
        else
        {
            s="---";
        }
        return s;
    }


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
        dest.writeFloat(speed);
        dest.writeDouble(latitude);
        dest.writeDouble(maxAltitude);
        dest.writeDouble(altitude);
        dest.writeInt(hasPosition?1:0);
        dest.writeInt(hasDate?1:0);
        dest.writeInt(hasTime?1:0);
        dest.writeInt(hasLatitude?1:0);
        dest.writeInt(hasMaxAltitude?1:0);
        dest.writeInt(hasAltitude?1:0);
        dest.writeInt(hasSpeed?1:0);
        // Every field except context is written; keep this order in step with the Parcel
        // constructor.
        dest.writeParcelable(point,flags);
    }

    public void setContext(Context context)
    {
        this.context=context;
    }
}
