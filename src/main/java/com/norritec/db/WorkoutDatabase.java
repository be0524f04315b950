/*
 * Static helpers over workout.db that store, look up and list named places, rewrite a summary
 * row's note, sport type and place ids, and total duration and distance per month. Each method
 * opens its own WorkoutDbOpenHelper, runs its statements and closes both helper and database
 * before returning, so no connection is shared between calls. When no database handle is obtained,
 * a method returns its empty result: an empty list, -1 or "". savePlace calls getPlaceIdByName,
 * which opens a second helper while the first is still open.
 */
package com.norritec.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.norritec.data.PlaceData;
import com.norritec.misc.Logout;

import java.util.ArrayList;

public class WorkoutDatabase {

    /**
     * Create place table
     *
     * @param context
     */
    public static void createPlaceTable(Context context) {
        Logout.logVerbose("gpsloggerapp", "");
        String db_name = "workout.db";
        // Version 1 is passed everywhere and onUpgrade is empty, so schema changes come from the
        // upgrade classes, not from the helper's version handling.
        int db_version = 1;

        WorkoutDbOpenHelper oh = new WorkoutDbOpenHelper(context, db_name, null, db_version);
        SQLiteDatabase sdb = oh.getWritableDatabase();
        if (sdb == null || oh == null) return;

        // IF NOT EXISTS lets this run repeatedly; an existing place table keeps its rows.
        String sql = "CREATE TABLE IF NOT EXISTS place(ID INTEGER PRIMARY KEY AUTOINCREMENT, PLACE INTEGER)";
        oh.execSql(sdb, sql);
        oh.close();
        sdb.close();
    }


    /**
     * get all places in database
     */
    static public ArrayList<PlaceData> getAllPlaces(Context context) {
        ArrayList<PlaceData> places = new ArrayList<PlaceData>();

        WorkoutDbOpenHelper oh = new WorkoutDbOpenHelper(context, "workout.db", null, 1);
        SQLiteDatabase sdb = oh.getReadableDatabase();
        if (sdb == null || oh == null) return places;

        // Places come back sorted by name, ascending.
        Cursor c1 = sdb.rawQuery("SELECT * FROM place order by place asc", null);
        if (c1.moveToFirst()) {
            do {
                PlaceData p = new PlaceData();
                p.placeId = c1.getLong(c1.getColumnIndex("ID"));
                p.placeName = c1.getString(c1.getColumnIndex("PLACE"));
                places.add(p);

            } while (c1.moveToNext());
        }
        if (c1 != null) c1.close();
        oh.close();
        sdb.close();

        return places;
    }


    /**
     * Save one place into place table
     *
     * @param context
     * @param place
     */
    static public long savePlace(Context context, PlaceData place) {
        long place_id = -1;

        WorkoutDbOpenHelper oh = new WorkoutDbOpenHelper(context, "workout.db", null, 1);
        SQLiteDatabase sdb = oh.getWritableDatabase();
        if (sdb == null || oh == null) return place_id;

        //get placeid from name
        if (place.placeId == -1) {
            place.placeId = getPlaceIdByName(context, place.placeName);
            if (place.placeId != -1) {        //place name already exist, return place_id
                oh.close();
                sdb.close();
                return place.placeId;
            }
        }

        //insert or update into place table
        ContentValues values = new ContentValues();
        values.put("PLACE", place.placeName);
        // An id that is still -1 means the name was not found. An empty name is refused with -1
        // and nothing is inserted; otherwise insert returns the new row id, or -1 if it fails.
        if (place.placeId == -1) {
            if (place.placeName.length() == 0) {
                oh.close();
                sdb.close();
                return -1;
            }
            place.placeId = sdb.insert("place", null, values);
            Log.v("gpsloggerapp", "place_id = " + place.placeId);
        } else {
            // With a known id, that row's name is overwritten. The same id is returned even when
            // rows is 0 because no row matched.
            long rows = sdb.update("place", values, "ID=" + place.placeId, null);
            Log.v("gpsloggerapp", "update place table : place_id=" + place.placeId + ", rows=" + rows + ", place=" + place.placeName);
        }

        oh.close();
        sdb.close();

        // The caller's PlaceData is changed too: its placeId now holds the found, inserted or
        // updated id.
        place_id = place.placeId;
        return place_id;
    }


    /**
     * get placeName based on placeId
     *
     * @param context
     * @param place_id
     * @return placename
     */
    public static String getPlaceName(Context context, long place_id) {
        // Stays "" when no row has this id or the query throws.
        String place_name = "";
        WorkoutDbOpenHelper oh = new WorkoutDbOpenHelper(context, "workout.db", null, 1);
        SQLiteDatabase sdb = oh.getReadableDatabase();
        if (sdb == null || oh == null) return place_name;

        try {
            Cursor c1 = sdb.rawQuery("SELECT * FROM place where id=" + place_id, null);
            if (c1.moveToFirst()) {
                place_name = c1.getString(c1.getColumnIndex("PLACE"));
            }
            c1.close();
        } catch (Exception e) {
            Log.i("gpsloggerapp", e.getMessage());
        }

        oh.close();
        sdb.close();
        return place_name;
    }


    /**
     * get place_id from place_name
     *
     * @param context
     * @param place_name
     * @return place_id
     */
    static public long getPlaceIdByName(Context context, String place_name) {
        long id = -1;
        WorkoutDbOpenHelper oh = new WorkoutDbOpenHelper(context, "workout.db", null, 1);
        SQLiteDatabase sdb = oh.getReadableDatabase();
        if (sdb == null || oh == null) return id;

        try {
            // The name is bound as a parameter and must match exactly; when several rows match,
            // the first row's id is used, and -1 means none matched.
            Cursor c1 = sdb.rawQuery("SELECT * FROM place where place=?", new String[]{place_name});
            if (c1.moveToFirst()) {
                id = c1.getLong(c1.getColumnIndex("ID"));
            }
            c1.close();
        } catch (Exception e) {
            Log.i("gpsloggerapp", e.getMessage());
        }
        oh.close();
        sdb.close();
        return id;
    }


    /**
     * Update note, sport type and places of one summary row
     *
     * @param context
     * @param sm
     */
    static public void updateSummary(Context context, SummaryData sm) {
        WorkoutDbOpenHelper oh = new WorkoutDbOpenHelper(context, "workout.db", null, 1);
        SQLiteDatabase sdb = oh.getWritableDatabase();
        if (sdb == null || oh == null) return;

        ContentValues values = new ContentValues();
        // The PLACE_ID_START and PLACE_ID_END columns exist only after DbUpgradeV4ToV5 has added
        // them.
        values.put("NOTE", sm.note);
        values.put("SPORTTYPE", Integer.valueOf(sm.sportType));
        values.put("PLACE_ID_START", Long.valueOf(sm.originPlaceId));
        values.put("PLACE_ID_END", Long.valueOf(sm.destPlaceId));
        // When no summary row has this id, nothing changes; the count of updated rows is
        // discarded.
        String where = "ID=" + sm.id;
        sdb.update("summary", values, where, null);
        oh.close();
        sdb.close();
    }


    /**
     * Get monthly total distance and duration based on condition
     *
     * @param context
     * @param year
     * @param condition
     * @return
     */
    public static ArrayList<SummaryTotals> getMonthlyTotals(Context context, int year, String condition) {
        ArrayList<SummaryTotals> al = new ArrayList<>();

        WorkoutDbOpenHelper oh = new WorkoutDbOpenHelper(context, "workout.db", null, 1);
        SQLiteDatabase sdb = oh.getReadableDatabase();
        if (sdb == null || oh == null) return al;

        // The condition is raw SQL appended after AND, and an empty string adds no filter. It must
        // not be null, because length() is called on it. For example, "SPORTTYPE=1" gives "...
        // like '202403%' AND SPORTTYPE=1".
        if (condition.length() != 0)
            condition = " AND " + condition;

        // One query runs per month. A sum without GROUP BY yields exactly one row, so each month
        // that does not throw adds one entry, giving 12 entries in month order. A month whose
        // query throws is skipped, and later months shift down one position.
        for (int i = 1; i <= 12; i++) {
            // Year 2024 and i=3 give "202403", so LIKE '202403%' only matches STARTTIME text that
            // begins with year then two-digit month.
            String start_date = String.format("%d%02d", year, i);
            try {
                Cursor cr = sdb.rawQuery("SELECT sum(duration), sum(distance) from summary where STARTTIME like '" + start_date + "%'" + condition, null);
                if (cr.moveToFirst()) {
                    do {
                        SummaryTotals st = new SummaryTotals();
                        // A month with no rows sums to NULL, which getDouble reads as 0.0.
                        st.duration = cr.getDouble(0); //get duration
                        st.distance = cr.getDouble(1); //get distance
                        al.add(st);

                    } while (cr.moveToNext());
                }
                cr.close();
            } catch (Exception e) {
                // The error is shown to the user and logged, and the loop moves on to the next
                // month.
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                Log.i("gpsloggerapp", e.getMessage());
            }
        }
        oh.close();
        sdb.close();
        return al;
    }
}
