package com.norritec.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.norritec.data.NMEAData;

import java.util.ArrayList;

public class DbUpgradeV1ToV2 {
    Context context;
    long startTime, elapsed;
    int rowTotal = 0;
    int migratedCount = 0;
    String strT = "";
    int lastTableRowCount = 0;
    ArrayList<String> arrTableList = new ArrayList<>();
    WorkoutDbOpenHelper dbOpenHelper;
    SQLiteDatabase db;
    ArrayList<CGPSPoint> arr_gps = new ArrayList<>();


    public DbUpgradeV1ToV2(Context context) {
        this.context = context;
    }

    /**
     * Migrate workout_xxx and nmea_xxx tables into the workout and nmea tables
     */
    public void migrate() {
        Log.v("gpsloggerapp", "DB_upgrade_v1_to_v2 : start...");
        loadTableList();

        // The target tables are created before the check for old tables, so they exist even when
        // there is nothing to migrate.
        WorkoutDatabase2.createTables(context);  //create tables before migration

        if (arrTableList.size() == 0) return;

        dbOpenHelper = new WorkoutDbOpenHelper(context, "workout.db", null, 1);
        db = dbOpenHelper.getWritableDatabase();

        if ((dbOpenHelper == null) || (db == null)) {
            return;
        }


        long t1 = System.currentTimeMillis();
        // GPS tables are migrated before NMEA tables. Both steps depend on the summary rows
        // already being present in workout.db.
        migrateWorkout();   // migrate GPS table
        migrateNMEA();      //migrate NMEA table
        long t2 = System.currentTimeMillis();
        Log.v("gpsloggerapp", "Elapse mirgration DB = " + ((t2 - t1) / 1000.0) + " s");

        db.close();
        dbOpenHelper.close();

        //logging
        logElapsed();

    }


    /**
     * get a list of table names in workout.db
     */
    protected void loadTableList() {
        rowTotal = 0;
        arrTableList = WorkoutDatabase2.getTableNames(context, "workout.db");

        //filter out all workout_xxx_xxx, nmea_xx_xxx
        for (int y = arrTableList.size() - 1; y >= 0; y--) {
            String tablename = arrTableList.get(y);
            // Only tables named workout_* or nmea_* are kept. The loop walks backwards so that
            // removing an entry does not skip the next one.
            if ((tablename.startsWith("workout_") == false) && (tablename.startsWith("nmea_") == false)) {
                arrTableList.remove(y);
            }
        }

        //Calculate total number of rows to be imported
        for (int y = 0; y < arrTableList.size(); y++) {
            String tablename = arrTableList.get(y);
            // rowTotal is only computed here. The migrate steps do not read it.
            rowTotal += WorkoutDatabase2.countRows(context, tablename);
        }

        startTime = System.currentTimeMillis();
    }


    /**
     * Migrate NMEA table
     */
    public void migrateNMEA() {
        ArrayList<NMEAData> nmeaList = new ArrayList<>();
        String strTableName;
        String strDate;

        for (int i = 0; i < arrTableList.size(); i++) {
            strTableName = arrTableList.get(i);

            if (strTableName.startsWith("nmea_")) {
                // The 14 characters after "nmea_" (index 5 to 19) are taken as the STARTTIME key.
                // Shorter names throw StringIndexOutOfBoundsException.
                strDate = strTableName.substring(5, 19);
                if (nmeaList != null) nmeaList.clear();

                nmeaList = readNMEATable(context, strTableName);

                //query summary table id with strDate
                int summary_id = findSummaryIDFromStartTime(context, strDate);
                // A table that was not read whole or has no matching summary is kept, so its
                // sentences are not lost.
                if ((summary_id != -1) && (nmeaList != null)) {
                    writeNMEATable(context, nmeaList, summary_id);

                    //drop table
                    WorkoutDatabase2.dropTable(context, "workout.db", strTableName);
                }
            }
        }
    }


    /**
     * Migrate GPS table
     */
    public void migrateWorkout() {
        String strTableName;
        String strDate;
        for (int i = 0; i < arrTableList.size(); i++) {
            strTableName = arrTableList.get(i);

            if (strTableName.startsWith("workout_")) {
                // The 14 characters after "workout_" (index 8 to 22) are matched against
                // summary.STARTTIME.
                strDate = strTableName.substring(8, 22);

                if (arr_gps != null) arr_gps.clear();

                arr_gps = readWorkoutTable(context, strTableName);

                //query summary table id with strDate
                int summary_id = findSummaryIDFromStartTime(context, strDate);
                // Rows with no matching summary, or a table that was not read whole, are not
                // copied, and the old table is then kept so that data is not lost.
                if ((summary_id != -1) && (arr_gps != null)) {
                    writeWorkoutTable(context, arr_gps, summary_id);

                    //drop table
                    WorkoutDatabase2.dropTable(context, "workout.db", strTableName);
                }

            }
        }
    }

    /**
     * Read Workout table, return a CGPSPoint ArrayList (from workout_xxx_xxx table), or null on a
     * read error
     *
     * @param context
     * @param tablename
     * @return
     */
    private ArrayList<CGPSPoint> readWorkoutTable(Context context, String tablename) {

        ArrayList<CGPSPoint> arr = new ArrayList<CGPSPoint>();
        if (tablename == null || tablename.length() == 0) return arr;

        // query data
        String querySql = "";
        // execute query and receive result
        CGPSPoint tmp;

        try {
            querySql = "SELECT * FROM " + tablename;
            Cursor cursor = db.rawQuery(querySql, null);
            // the initial position of Cursor points to the position of the first row of the table
            // if the first row is valid, traverse all valid rows starting from the first row
            if (cursor.moveToFirst()) {
                do {
                    tmp = new CGPSPoint(context);
                    // TIMESTAMP is read with getLong here, while the NMEA reader casts getDouble
                    // to long.
                    tmp.time = cursor.getLong(cursor.getColumnIndex("TIMESTAMP"));
                    tmp.latitude = cursor.getDouble(cursor.getColumnIndex("LATITUDE"));
                    tmp.longitude = cursor.getDouble(cursor.getColumnIndex("LONGITUDE"));
                    tmp.altitude = cursor.getDouble(cursor.getColumnIndex("ALTIUDE"));
                    tmp.speed = cursor.getDouble(cursor.getColumnIndex("SPEED"));
                    tmp.distance = cursor.getDouble(cursor.getColumnIndex("DISTANCE"));

                    arr.add(tmp);
                } while (cursor.moveToNext());
            }

            //close the Cursor
            cursor.close();
        } catch (Exception e) {
            Log.i("gpsloggerapp", e.getMessage());
            arr = null;     // read error: the table is not read whole
        }

        return arr;
    }

    /**
     * Read NMEA Table, return a NMEADataArrayList (from nmea_xxx_xxx table), or null on a read
     * error
     *
     * @param context
     * @param tablename
     * @return
     */
    private ArrayList<NMEAData> readNMEATable(Context context, String tablename) {

        ArrayList<NMEAData> arr = new ArrayList<>();

        // query data
        String querySql;
        // execute query and receive result
        NMEAData tmp;

        try {
            querySql = "SELECT * FROM " + tablename;
            Cursor cursor = db.rawQuery(querySql, null);
            // the initial position of Cursor points to the position of the first row of the table
            // if the first row is valid, traverse all valid rows starting from the first row
            if (cursor.moveToFirst()) {
                do {
                    tmp = new NMEAData();
                    tmp.timestamp = (long) cursor.getDouble(cursor.getColumnIndex("TIMESTAMP"));
                    tmp.sentence = cursor.getString(cursor.getColumnIndex("SENTENCE"));
                    arr.add(tmp);
                } while (cursor.moveToNext());
            }

            //close the Cursor
            cursor.close();
        } catch (Exception e) {
            Log.i("gpsloggerapp", e.getMessage());
            arr = null;     // read error: the table is not read whole
        }

        return arr;
    }

    /**
     * find the summary.id from STARTTIME
     *
     * @param context
     * @param starttime
     */
    private int findSummaryIDFromStartTime(Context context, String starttime) {
        int nRet = -1;
        // STARTTIME is bound as a parameter rather than concatenated. When several rows match, the
        // first one wins.
        String querySql = "SELECT * FROM summary" + " where STARTTIME=?";

        Cursor cursor = db.rawQuery(querySql, new String[]{starttime});
        if (cursor.moveToFirst())
            nRet = cursor.getInt(cursor.getColumnIndex("ID"));  //take the first entry
        // close the Cursor
        cursor.close();

        return nRet;
    }

    private void writeWorkoutTable(Context context, ArrayList<CGPSPoint> arr, int summary_id) {

        Log.i("gpsloggerapp", "insert workout table :\r\n" + "insert into workout (SUMMARY_ID,TIMESTAMP ,LATITUDE,LONGITUDE,ALTIUDE,SPEED,DISTANCE) values(?,?,?,?,?,?,?)");
        // This insert has no HR column, so migrated rows keep HR as NULL.
        SQLiteStatement stat = db.compileStatement("insert into workout (SUMMARY_ID,TIMESTAMP ,LATITUDE,LONGITUDE,ALTIUDE,SPEED,DISTANCE) values(?,?,?,?,?,?,?)");

        db.beginTransaction();
        CGPSPoint p;
        try {
            for (int i = 0; i < arr.size(); i++) {
                p = arr.get(i);
                stat.clearBindings();
                stat.bindLong(1, summary_id);
                stat.bindDouble(2, p.time);
                stat.bindDouble(3, p.latitude);
                stat.bindDouble(4, p.longitude);
                stat.bindDouble(5, p.altitude);
                stat.bindDouble(6, p.speed);
                stat.bindDouble(7, p.distance);
                stat.execute();
            }
            stat.close();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Write nmea messages into nmea table
     *
     * @param arr
     * @param summary_id
     */

    private void writeNMEATable(Context context, ArrayList<NMEAData> arr, int summary_id) {

        Log.i("gpsloggerapp", "insert workout table :\r\n" + "insert into nmea (SUMMARY_ID,TIMESTAMP ,SENTENCE) values(?,?,?)");
        SQLiteStatement stat = db.compileStatement("insert into nmea (SUMMARY_ID,TIMESTAMP ,SENTENCE) values(?,?,?)");

        db.beginTransaction();

        NMEAData s;

        try {
            for (int i = 0; i < arr.size(); i++) {
                s = arr.get(i);
                stat.clearBindings();
                stat.bindLong(1, summary_id);
                stat.bindDouble(2, s.timestamp);
                stat.bindString(3, s.sentence);
                stat.execute();
            }
            stat.close();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Log elapsed time
     */
    protected void logElapsed() {
        elapsed = System.currentTimeMillis() - startTime;
        Log.v("gpsloggerapp", "DB_upgrade_v1_to_v2 : " + elapsed + " ms");

    }

}
