/*
 * Holds one logged workout's totals (duration in seconds, distance in km, speed in km/h, ascent
 * and descent in metres, calories, sport type) along with file names, note, sizes and origin and
 * destination fields, and renders them as display strings. Unit-aware formatters fetch the
 * application object from the passed Context on each call. They pick kilometres, miles or nautical
 * miles for distance, speed and pace, or metres or feet for ascent and descent. The timestamp
 * drives dateString and every date text, always in the device's default time zone. The object is
 * Parcelable, and writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.norritec.db;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.norritec.gpsloggerpro.Myapp;
import com.norritec.gpsloggerpro.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SummaryData implements Parcelable
{
    /**
     * Set to -1 by the Context and timestamp constructors until setId or the full constructor
     * supplies a value.
     */
    int id;
    public long timestamp;      //time stamp
    /**
     * Built from timestamp in the Context-free constructors and setValues, but the full
     * constructor keeps the caller's string instead.
     */
    public String dateString;   //date string yyyymmddhhmmss
    public double duration;     //total duration (seconds)
    public double distance;     //total distance (km)
    public double speed;        //average speed (km/h)
    public double ascent;       //ascent (metre)
    public double descent;      //descent (metre)
    public double calorie;
    public int sportType;
    /**
     * Set false by the constructors that assign it and reported by isValid; it is not written to
     * the parcel, so a rebuilt object has false.
     */
    boolean valid;

    public String mapFile="";
    public String note="";
    public String largeMapFile="";
    public boolean hasNmea;

    public int workoutSize;
    public int nmeaSize;

    public String originName;
    public String destName;

    public long originPlaceId;
    public long destPlaceId;


    public SummaryData(Context ctx)
    {

        id = -1;
        dateString = "";
        duration = 0;
        distance = 0;
        speed = 0;
        ascent = 0;
        descent = 0;
        calorie = 0;
        sportType = 0;
        timestamp = 0;
        valid = false;

        this.mapFile="";
        this.note="";
        this.largeMapFile="";
        this.hasNmea = false;

        this.workoutSize=0;
        this.nmeaSize=0;

        originName = "";
        destName = "";

        // -1 marks the origin and destination places as not set.
        originPlaceId=-1;
        destPlaceId = -1;
    }

    public SummaryData(long timestamp)
    {

        this.timestamp = timestamp;
        // Fourteen digits, year down to seconds, in the default time zone, so the same timestamp
        // can give a different string on a device in another zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        this.dateString = sdf.format(this.timestamp);
        id = -1;

        duration = 0;
        distance = 0;
        speed = 0;
        ascent = 0;
        descent = 0;
        calorie = 0;
        sportType = 0;
        valid = false;

        this.mapFile="";
        this.note="";
        this.largeMapFile="";
        this.hasNmea = false;

        this.workoutSize=0;
        this.nmeaSize=0;

        originName = "";
        destName = "";

        originPlaceId=-1;
        destPlaceId = -1;
    }

    public SummaryData(int id,
                       String datestring,
                       long timestamp,
                       double duration,
                       double distance,
                       double speed,
                       double ascent,
                       double descent,
                       double calorie,
                       int sportType,
                       String mapFile,
                       String note,
                       String largeMapFile,
                       boolean hasNmea,
                       int workoutSize,
                       int nmeaSize
    )
    {

        this.id = id;
        this.dateString = datestring;
        // setValues rebuilds dateString from timestamp, so the next line puts back the caller's
        // string, which can therefore differ from timestamp. Fields not passed here keep Java
        // defaults: valid false, originName and destName null, place ids 0.
        setValues(timestamp, duration, distance, speed, ascent, descent, calorie, sportType,mapFile, note, largeMapFile,hasNmea,workoutSize,nmeaSize);
        this.dateString = datestring;
    }

    public boolean isValid()
    {
        return valid;
    }

    public int getId()
    {
        return id;
    }

    public String getDateString()
    {
        return dateString;
    }

    public int getSportType() {
        return sportType;
    }

    /**
     * Set summary data
     *
     * @param timestamp timestamp
     * @param duration  duration in second
     * @param distance  distance in km
     * @param speed     speed in km/h
     * @param ascent    ascent in meter
     * @param descent   descent in meter
     * @param calorie   calorie
     * @param sportType sport type id
     */
    public void setValues(long timestamp, double duration, double distance, double speed, double ascent, double descent, double calorie, int sportType,
                          String mapFile, String note, String largeMapFile,
                          boolean hasNmea, int workoutSize, int nmeaSize)
    {
        this.timestamp = timestamp;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        this.dateString = sdf.format(this.timestamp);
        this.duration = duration;
        this.distance = distance;
        this.speed = speed;
        this.ascent = ascent;
        this.descent = descent;
        this.calorie = calorie;
        this.sportType = sportType;

        // Null file names and note become empty strings, so values set through this method are
        // never null.
        this.mapFile = (mapFile==null) ? "" : mapFile;
        this.note = (note==null) ? "" : note;
        this.largeMapFile = (largeMapFile==null) ? "" : largeMapFile;
        this.hasNmea=hasNmea;

        this.workoutSize = workoutSize;
        this.nmeaSize = nmeaSize;
    }

    /**
     * Format date with HHmm
     */
    public String formatShortDate(Context ctx)
    {
        // Two spaces separate date and time; formatting uses the default time zone, and ctx is not
        // read.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
        return format.format(timestamp);

    }

    /**
     * Format date with HHmmss
     */
    public String formatFullDate(Context ctx)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
        return format.format(timestamp);

    }

    public String formatDuration()
    {
        // Each part is truncated, not rounded: 3725.9 s gives 1 hour, 2 minutes from 125.9/60, and
        // 5 seconds from 5.9, printed as 1:02:05.
        int hour = (int) (duration / 3600);
        int min = (int) ((duration - hour * 3600) / 60);
        int sec = (int) (duration - hour * 3600 - min * 60);
        return String.format("%d:%02d:%02d", hour, min, sec);
    }

    /**
     * Format distance in metric, imperial or Nautical
     * @param ctx   Context
     * @param show_unit show unit
     */
    public String formatDistance(Context ctx,boolean show_unit)
    {
        // distance is in km, and the factors give miles or nautical miles. Example: 10 km prints
        // 10.0 in metric, 6.2 in miles and 5.4 in nautical, with the unit after a space when
        // show_unit is true.
        double coeff[] = {1.000, 0.621371, 0.539956803};    //km,miles,nmiles
        Myapp ma= (Myapp) ctx.getApplicationContext();
        int unit_number=0;
        String distance_unit="";
        if (ma.isMetric())
        {
            unit_number=0;
            distance_unit=ctx.getString(R.string.KM);
        }
        else if (ma.isImperial())
        {
            unit_number=1;
            distance_unit = ctx.getString(R.string.MILE);
        }
        else
        {
            unit_number=2;
            distance_unit = ctx.getString(R.string.NAUTICAL_DIST);
        }

        return (show_unit) ?
                String.format("%.1f %s",distance * coeff[unit_number],distance_unit)
                :
                String.format("%.1f",distance * coeff[unit_number]);
    }

    /**
     * Metric only. distance in meters
     * @param ctx   context
     */
    public String formatDistanceMeters(Context ctx)
    {
        // Always km times 1000 with no unit conversion, rounded to whole metres, e.g. 1.25 km
        // gives 1250.
        return String.format("%.0f",distance*1000);
    }

    public String formatSpeed(Context ctx, boolean show_unit)
    {
        // speed is km/h, so it takes the same factors as distance; the unit label gets a leading
        // space so it can be appended directly.
        double coeff[] = {1.000, 0.621371, 0.539956803};    //km,miles,nmiles
        Myapp ma= (Myapp) ctx.getApplicationContext();
        int unit_number=0;
        String speed_unit="";
        if (ma.isMetric())
        {
            unit_number=0;
            speed_unit=" "+ctx.getString(R.string.KMH);
        }
        else if (ma.isImperial())
        {
            unit_number=1;
            speed_unit = " "+ctx.getString(R.string.MPH);
        }
        else
        {
            unit_number=2;
            speed_unit = " "+ctx.getString(R.string.NAUTICAL_SPEED);
        }


        return (show_unit) ?
                String.format("%.1f",speed * coeff[unit_number])+speed_unit
                :
                String.format("%.1f",speed * coeff[unit_number]);
    }

    public String formatPace(Context ctx, boolean show_unit)
    {
        String pace_unit="";
        double speed_unit_converted=0.0;
        Myapp ma= (Myapp) ctx.getApplicationContext();
        if (ma.isMetric())
        {
            speed_unit_converted = speed;
            pace_unit=" "+ctx.getString(R.string.PACE_MIN_KM);
        }
        else if (ma.isImperial())
        {
            speed_unit_converted = speed * 0.621371;
            pace_unit = " "+ctx.getString(R.string.PACE_MIN_MILE);
        }
        else
        {
            speed_unit_converted = speed * 0.539956803;
            pace_unit = " "+ctx.getString(R.string.PACE_MIN_NM);
        }

        // Converts km/h to units per hour, then 60 divided by that gives minutes per unit; zero
        // speed shows 0:00 instead of dividing by zero.
        double pace =( speed_unit_converted==0.0 ) ?
                0.0
                :
                60.0 / speed_unit_converted;


        // Example: 10 km/h in imperial is 6.21371 mph, 60/6.21371 is 9.656, so 9 minutes and 0.656
        // times 60 truncated to 39 seconds, giving 9:39; 12 km/h in metric gives 5:00.
        int p_min = (int)pace;
        int p_sec = (int) ((pace - p_min)*60);

        String s = String.format("%d:%02d",p_min,p_sec );


        return (show_unit) ?
                s+pace_unit
                :
                s;
    }

    public String formatAscent(Context ctx,boolean show_unit)
    {
        // Any non-metric setting, nautical included, shows feet; 100 m prints 328.1.
        double coeff[] = {1.000, 3.28084, 3.28084};    //metre,feet,feet
        String ascent_unit = "";
        int unit_number=-1;
        Myapp ma= (Myapp) ctx.getApplicationContext();
        if (ma.isMetric())
        {
            unit_number=0;
            ascent_unit=" "+ctx.getString(R.string.METER);
        }
        else
        {
            unit_number=1;
            ascent_unit = " "+ctx.getString(R.string.FEET);
        }

        return (show_unit) ?
                String.format("%.1f",ascent * coeff[unit_number])+ascent_unit
                :
                String.format("%.1f",ascent * coeff[unit_number]);
    }

    public String formatDescent(Context ctx,boolean show_unit)
    {
        // Same metre/foot choice as formatAscent; the value is printed with whatever sign descent
        // holds.
        double coeff[] = {1.000, 3.28084, 3.28084};    //metre,feet,feet
        String descent_unit = "";
        int unit_number=-1;
        Myapp ma= (Myapp) ctx.getApplicationContext();
        if (ma.isMetric())
        {
            unit_number=0;
            descent_unit=" "+ctx.getString(R.string.METER);
        }
        else
        {
            unit_number=1;
            descent_unit = " "+ctx.getString(R.string.FEET);
        }


        return (show_unit) ?
                String.format("%.1f",descent * coeff[unit_number])+descent_unit
                :
                String.format("%.1f",descent * coeff[unit_number]);
    }


    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        // Order here must match the Parcel constructor exactly; valid is not written.
        dest.writeInt(this.id);
        dest.writeString(this.dateString);
        dest.writeDouble(this.duration);
        dest.writeDouble(this.distance);
        dest.writeDouble(this.speed);
        dest.writeDouble(this.ascent);
        dest.writeDouble(this.descent);
        dest.writeDouble(this.calorie);
        dest.writeInt(this.sportType);
        dest.writeLong(this.timestamp);

        dest.writeString(this.mapFile);
        dest.writeString(this.note);
        dest.writeString(this.largeMapFile);
        // The boolean travels as 1 or 0, and the reader treats only 1 as true.
        dest.writeInt(this.hasNmea ? 1 : 0);
        dest.writeInt(this.workoutSize);
        dest.writeInt(this.nmeaSize);

        dest.writeString(this.originName);
        dest.writeString(this.destName);

        dest.writeLong(this.originPlaceId);
        dest.writeLong(this.destPlaceId);
    }

    public SummaryData(Parcel source)
    {
        this.id = source.readInt();
        this.dateString = source.readString();
        this.duration = source.readDouble();
        this.distance = source.readDouble();
        this.speed = source.readDouble();
        this.ascent = source.readDouble();
        this.descent = source.readDouble();
        this.calorie = source.readDouble();
        this.sportType = source.readInt();
        this.timestamp = source.readLong();

        this.mapFile = source.readString();
        this.note = source.readString();
        this.largeMapFile = source.readString();
        this.hasNmea = source.readInt()==1;
        this.workoutSize = source.readInt();
        this.nmeaSize = source.readInt();
        this.originName = source.readString();
        this.destName = source.readString();
        this.originPlaceId=source.readLong();
        this.destPlaceId=source.readLong();
    }

    public static final Parcelable.Creator<SummaryData> CREATOR
            = new Parcelable.Creator<SummaryData>()
    {
        public SummaryData createFromParcel(Parcel in)
        {
            return new SummaryData(in);
        }

        public SummaryData[] newArray(int size)
        {
            return new SummaryData[size];
        }
    };

    /**
     * convert seconds to hour:min:sec format
     *
     * @param i seconds
     * @return formatted string
     */
    public static String formatSeconds(double i)
    {
        // Same truncating split as formatDuration for any value, e.g. 59.9 gives 0:00:59.
        int hour = (int) (i / 3600);
        int min = (int) ((i - hour * 3600) / 60);
        int sec = (int) (i - hour * 3600 - min * 60);
        return String.format("%d:%02d:%02d", hour, min, sec);
    }


    /**
     * Return formatted distance string
     *
     * @param show_unit True to show unit
     * @param value     value in km
     */
    public static String formatDistanceValue(Context ctx, boolean show_unit, double value)
    {
        // Static form of formatDistance for an arbitrary km value, so callers without a
        // SummaryData get the same unit choice and one-decimal output.
        double coeff[] = {1.000, 0.621371, 0.539956803};    //km,miles,nmiles
        Myapp ma= (Myapp) ctx.getApplicationContext();
        int unit_number=0;
        String distance_unit="";
        if (ma.isMetric())
        {
            unit_number=0;
            distance_unit=ctx.getString(R.string.KM);
        }
        else if (ma.isImperial())
        {
            unit_number=1;
            distance_unit = ctx.getString(R.string.MILE);
        }
        else
        {
            unit_number=2;
            distance_unit = ctx.getString(R.string.NAUTICAL_DIST);
        }
        return (show_unit) ?
                String.format("%.1f %s", value * coeff[unit_number],distance_unit)
                :
                String.format("%.1f",value * coeff[unit_number]);
    }

    public void setId(int id)
    {
        this.id=id;
    }

    /**
     * Return year from timestamp
     * @return year
     */
    public int getYear()
    {
        // Calendar.getInstance uses the default time zone, so a timestamp near midnight at year
        // end can report a different year on a device in another zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        return year;
    }

    /**
     * Return month from timestamp (0-11)
     * @return month
     */
    public int getMonth()
    {
        // Calendar.MONTH is zero-based: January is 0 and December is 11.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        return month;
    }

    public String getMonthYearText()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        // MMM gives the short month name in the default locale, so the text is a four-digit year,
        // a dash and a localized month abbreviation.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM");
        return sdf.format(calendar.getTime());
    }

    public String getDateTimeText()
    {
        // Uses the default style and locale, so the output format follows device settings;
        // getDateText and getTimeText below do the same for date only and time only.
        return DateFormat.getDateTimeInstance().format(timestamp);
    }

    public String getDateText()
    {
        return DateFormat.getDateInstance().format(timestamp);
    }

    public String getTimeText()
    {
        return DateFormat.getTimeInstance().format(timestamp);
    }
}
