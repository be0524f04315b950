/*
 * Holds the record filter: a date range, an activity id, a note prefix and origin and destination
 * place ids, each switched by its own flag, plus one master switch. The Context constructor loads
 * every field from the "pref" SharedPreferences file, and saveToPrefs writes them back only when
 * something changed. The Parcel constructor and writeToParcel carry the same fields between
 * components. buildSqlFilter turns the enabled filters into a condition on the summary table and
 * normalizes the dates first, so calling it changes dateStart and dateEnd.
 */
package com.norritec.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.norritec.misc.DateTimeHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FilterData implements Parcelable {
    public long dateStart;
    public long dateEnd;
    public long activityId;
    public String note;

    /**
     * These are indexes into filterFlags, in the same order as the FILTER_ON0..FILTER_ON4 keys.
     * They are static but not final, so reassigning one changes which flag buildSqlFilter reads
     * for that filter.
     */
    static public int filterDateRange=0;
    static public int filterActivity=1;
    static public int filterNote=2;
    static public int filterPlaceOrigin=3;
    static public int filterPlaceDest=4;

    /**
     * saveToPrefs and differsFromPrefs read indexes 0 to 4, so the array must keep at least five
     * entries.
     */
    public boolean[] filterFlags=new boolean[5];     // on flag of each filter
    public boolean filterEnabled;                    // general filter flag
    public long placeOriginId;   // origin place
    public long placeDestId;     // Destination place


    /**
     * Missing keys fall back to defaults: both dates to the current time, activity and places to
     * -1, an empty note, the master switch off, and only the date-range flag on.
     */
    public FilterData(Context context)
    {
        final String PREF_DATETIME_START ="lDateTimeStart";
        final String PREF_DATETIME_END   ="lDateTimeEnd";
        final String PREF_ACTIVITY_ID    = "activity_id";
        final String PREF_NOTE_STR       ="strNote";
        final String FILTER_ENABLE_FLAG="bFilterEnable";
        final String FILTER_ON0="FILTER_ON0";
        final String FILTER_ON1="FILTER_ON1";
        final String FILTER_ON2="FILTER_ON2";
        final String FILTER_ON3="FILTER_ON3";
        final String FILTER_ON4="FILTER_ON4";
        final String PREF_PLACE_ORIGIN ="placeOrigin_id";
        final String PREF_PLACE_DEST ="placeDest_id";

        // These key strings must match the ones in saveToPrefs. There the flag keys are built as
        // "FILTER_ON"+i, which yields the same FILTER_ON0..4 names.
        SharedPreferences pref =context.getSharedPreferences("pref", context.MODE_PRIVATE);
        dateStart=pref.getLong(PREF_DATETIME_START,System.currentTimeMillis());
        dateEnd=pref.getLong(PREF_DATETIME_END,System.currentTimeMillis());
        activityId=pref.getLong(PREF_ACTIVITY_ID,-1);  // default = no activity
        note=pref.getString(PREF_NOTE_STR,"");
        filterEnabled=pref.getBoolean(FILTER_ENABLE_FLAG,false);

        filterFlags[0]=pref.getBoolean(FILTER_ON0,true);
        filterFlags[1]=pref.getBoolean(FILTER_ON1,false);
        filterFlags[2]=pref.getBoolean(FILTER_ON2,false);
        filterFlags[3]=pref.getBoolean(FILTER_ON3,false);
        filterFlags[4]=pref.getBoolean(FILTER_ON4,false);

        placeOriginId=pref.getLong(PREF_PLACE_ORIGIN,-1);  // default = no place
        placeDestId=pref.getLong(PREF_PLACE_DEST,-1);  // default = no place
    }

    /**
     * Only writes when differsFromPrefs finds a change. Because that check compares the note
     * ignoring case, a note that changes only in letter case is not written.
     */
    public void saveToPrefs(Context context)
    {
        if (differsFromPrefs(context))
        {
            final String PREF_DATETIME_START ="lDateTimeStart";
            final String PREF_DATETIME_END   ="lDateTimeEnd";
            final String PREF_ACTIVITY_ID    = "activity_id";
            final String PREF_NOTE_STR       ="strNote";
            final String FILTER_ENABLE_FLAG="bFilterEnable";
            final String PREF_PLACE_ORIGIN ="placeOrigin_id";
            final String PREF_PLACE_DEST ="placeDest_id";
            SharedPreferences.Editor  ed=context.getSharedPreferences("pref",context.MODE_PRIVATE).edit();

            ed.putLong(PREF_DATETIME_START,dateStart);
            ed.putLong(PREF_DATETIME_END,dateEnd);
            ed.putLong(PREF_ACTIVITY_ID,activityId);
            ed.putString(PREF_NOTE_STR,note);
            ed.putBoolean(FILTER_ENABLE_FLAG,filterEnabled);
            for (int i=0;i< 5;i++)
            {
                ed.putBoolean(  "FILTER_ON" +i,filterFlags[i]);
            }
            ed.putLong(PREF_PLACE_ORIGIN,placeOriginId);
            ed.putLong(PREF_PLACE_DEST,placeDestId);
            // commit writes synchronously and returns only after the file is stored.
            ed.commit();
        }

    }


    /**
     * Fields are read in exactly the order writeToParcel writes them. The flag array comes back at
     * whatever length the sender wrote.
     */
    public FilterData(Parcel in)
    {
        dateStart= in.readLong();
        dateEnd= in.readLong();
        activityId= in.readLong();
        note =in.readString();
        // The boolean travels as an int, 1 for true, to match writeInt in writeToParcel.
        filterEnabled=(in.readInt()==1);
        filterFlags=in.createBooleanArray();
        placeOriginId=in.readLong();   // origin place
        placeDestId=in.readLong();     // Destination place
    }
    public static final Parcelable.Creator<FilterData> CREATOR =new Parcelable.Creator<FilterData>()
    {
        @Override
        public FilterData createFromParcel(Parcel in)
        {
            return readFromParcel(in);
        }
        public FilterData[] newArray(int size)
        {
            return createArray(size);
        }
        public FilterData readFromParcel(Parcel in)
        {
            return new FilterData(in);
        }
        public FilterData[] createArray(int size)
        {
            return new FilterData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(dateStart);
        dest.writeLong(dateEnd);
        dest.writeLong(activityId);
        dest.writeString(note);
        dest.writeInt(filterEnabled?1:0);
        dest.writeBooleanArray(filterFlags);
        dest.writeLong(placeOriginId);
        dest.writeLong(placeDestId);
    }

    /**
     * ========================================================================================
     * compare to data in shared pref
     */
    private boolean differsFromPrefs(Context context) {

        boolean differs=false;
        // Builds a second FilterData from the stored preferences and compares field by field,
        // returning true at the first difference. differs stays false and is returned only when
        // all twelve checks match.
        FilterData f=new FilterData(context);

        if ( f.filterFlags[0]!= filterFlags[0] ) return true;  // flag differ,  save to pref
        if ( f.filterFlags[1]!= filterFlags[1] ) return true;
        if ( f.filterFlags[2]!= filterFlags[2] ) return true;
        if ( f.filterFlags[3]!= filterFlags[3] ) return true;
        if ( f.filterFlags[4]!= filterFlags[4] ) return true;

        if ( f.filterEnabled != filterEnabled )  return true;
        if ( f.dateStart != dateStart )          return true;
        if ( f.dateEnd != dateEnd )              return true;
        if ( f.activityId != activityId )        return true;
        // The comparison ignores case, so "Trip" and "trip" count as equal here.
        if ( !f.note.equalsIgnoreCase(note) )          return true;

        if ( f.placeOriginId != placeOriginId )  return true;
        if ( f.placeDestId != placeDestId )      return true;

        return differs;
    }

    public String dateStartText()
    {
        // SimpleDateFormat uses the device's default time zone, so the same millisecond value can
        // show a different calendar day under another zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String result = sdf.format(dateStart);
        return result;
    }

    public String dateEndText()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String result = sdf.format(dateEnd);
        return result;
    }

    public String dateStartKey()
    {
        // yyyyMMddHHmmss gives fixed-width digit strings, so comparing them as text gives the same
        // order as comparing the times. The quoted range in buildSqlFilter uses these keys.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String result = sdf.format(dateStart);
        return result;
    }

    public String dateEndKey()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String result = sdf.format(dateEnd);
        return result;
    }

    // set time of dateStart to 00:00:00 and time of dateEnd to 23:59:59
    public void normalizeDates()
    {

        // Calendar.MONTH counts from 0, so one is added before the value is passed to
        // DateTimeHelper.toMillis.
        Calendar c1=Calendar.getInstance();
        c1.setTimeInMillis(dateStart);
        dateStart=DateTimeHelper.toMillis(c1.get(Calendar.YEAR),c1.get(Calendar.MONTH)+1,c1.get(Calendar.DAY_OF_MONTH),0,0,0);

        c1.setTimeInMillis(dateEnd);
        // dateEnd moves to the last second of its day, so a range filter takes in records from the
        // whole end day.
        dateEnd=DateTimeHelper.toMillis(c1.get(Calendar.YEAR),c1.get(Calendar.MONTH)+1,c1.get(Calendar.DAY_OF_MONTH),23,59,59);
    }

    // get order of dateStart and dateEnd
    public void orderDates()
    {
        // Swaps the dates so the range runs from earlier to later. buildSqlFilter does not call
        // this, so callers must order the dates themselves if they may be reversed.
        if (dateStart > dateEnd)   // swap
        {
            long temp= dateStart;
            dateStart=dateEnd;
            dateEnd =temp;
        }
    }

    /**
     * ========================================================================================
     * turn filter data into Sql where clause
     */
    public String buildSqlFilter( boolean withWhere)
    {
        // The result stays empty when filterEnabled is false, or when it is true but every flag is
        // off.
        String sql="";
        int total_flag=0;

        // Each format begins with %s, the joining word. That word is " where" or " " for the first
        // active filter and " and" for each later one.
        final String SQL_AND=" and";
        final String FORM_RANGE            ="%s summary.starttime>='%s' and summary.starttime<='%s' ";
        final String FORM_ACTIVITY_MATCH   ="%s summary.sporttype=%d ";
        final String FORM_ACTIVITY_DEFAULT ="%s summary.sporttype<1 ";
        final String FORM_NOTE             ="%s summary.NOTE like '%s%%' ";
        final String FORM_PLACE_ORIGIN     ="%s summary.PLACE_ID_START=%d ";
        final String FORM_PLACE_DEST       ="%s summary.PLACE_ID_END=%d ";

        String st;

        // This runs even when the filter is disabled, so every call overwrites dateStart and
        // dateEnd with day boundaries.
        normalizeDates();

        if ( filterEnabled)    // check if filter enabled
            {
                // When withWhere is false, the first clause is preceded only by a space, and the
                // caller supplies any keyword that comes before it.
                if (withWhere) st=" where"; else st=" ";

                if ( filterFlags[filterDateRange ])              // date range
                {
                    // Both keys are quoted, so summary.starttime is compared as text against the
                    // 14-digit keys.
                    sql+=String.format(FORM_RANGE,st,dateStartKey(),dateEndKey());
                    total_flag +=1;
                }

                if ( filterFlags[filterActivity])               // activity filter
                {
                    // st=st keeps the opening word when this is the first active filter.
                    // total_flag counts the clauses already written.
                    if (total_flag==0) st=st; else st=SQL_AND;
                    // An activityId of -1 means no activity was chosen, so the clause matches
                    // records whose sporttype is below 1 instead of an exact id.
                    if (activityId==-1)
                    {
                        sql+=String.format(FORM_ACTIVITY_DEFAULT,st);   // sporttype < 1
                    }
                    else  // sporttype= act id
                    {
                        sql+=String.format(FORM_ACTIVITY_MATCH,st,activityId);
                    }

                    total_flag+=1;
                }

                // The note is a prefix match: LIKE 'abc%' selects notes starting with abc. Any %
                // or _ typed into the note keeps its LIKE meaning.
                if (filterFlags[filterNote])           // note filter
                {
                    if (total_flag==0) st=st; else st=SQL_AND;
                    // quotes in the note are doubled so the text stays inside the SQL literal
                    sql+=String.format(FORM_NOTE,st,note==null?null:note.replace("'","''"));
                    total_flag+=1;
                }

                if (filterFlags[filterPlaceOrigin])   // origin place filter
                {
                    if (total_flag==0) st=st; else st=SQL_AND;
                    // Place ids go in as plain numbers. With the default -1, only rows whose
                    // PLACE_ID_START is -1 match.
                    sql+=String.format(FORM_PLACE_ORIGIN,st,placeOriginId);
                    total_flag+=1;
                }

                if (filterFlags[filterPlaceDest])    // destination place filter
                {
                    if (total_flag==0) st=st; else st=SQL_AND;
                    sql+=String.format(FORM_PLACE_DEST,st,placeDestId);
                    total_flag+=1;
                }



            }
        return sql;
    }
}
