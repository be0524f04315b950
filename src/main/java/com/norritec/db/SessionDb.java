package com.norritec.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.norritec.data.NMEAData;
import com.norritec.misc.Logout;

import java.util.ArrayList;

public class SessionDb {
    public SessionDb() {
    }


    /**
     * Create all tables in session_tmp.db. DB version = 1
     *
     * @param context
     */
    public static void createAllTables(Context context) {
        // The summary table is created before the tables that reference it through SUMMARY_ID. All
        // statements use IF NOT EXISTS, so calling this again leaves existing data in place.
        create_table_summary(context);
        create_table_workout(context, "workout");
        create_table_nmea(context);
        create_table_photo(context);
        create_table_photo_name(context);
    }

    /**
     * create summary table
     *
     * @param context
     */
    public static void create_table_summary(Context context) {
        String sql = "";
        Logout.logVerbose("gpsloggerapp", "");

        String db_name = "session_tmp.db";
        // Every table helper opens session_tmp.db at version 1. Each method opens and closes its
        // own connection.
        WorkoutDbOpenHelper dbHelper = new WorkoutDbOpenHelper(context, db_name, null, 1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The null checks come after getWritableDatabase has already been called on dbHelper.
        if ((db == null) || (dbHelper == null)) return;

        /* create summary table */
        sql = "CREATE TABLE IF NOT EXISTS summary(" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "STARTTIME_MS INTEGER, " +
                "STARTTIME TEXT, " +
                "DURATION  DOUBLE, " +
                "DISTANCE  DOUBLE, " +
                "AVG_SPEED DOUBLE, " +
                "ELEVATION_GAIN  DOUBLE, " +
                "ELEVATION_LOSS  DOUBLE, " +
                "CALORIE  DOUBLE, " +
                "SPORTTYPE  INTEGER, " +
                "GMAP TEXT, " +
                "NOTE TEXT, " +
                "GMAP_L TEXT, " +
                "NMEA integer, " +
                "WORKOUT_SIZE integer, " +
                "NMEA_SIZE integer" +
                ")";

        dbHelper.execSql(db, sql);
        dbHelper.close();
        db.close();
    }

    /**
     * create workout table
     *
     * @param context
     */
    public static void create_table_workout(Context context, String table_name) {
        String sql = "";
        Logout.logVerbose("gpsloggerapp", "");
        String db_name = "session_tmp.db";
        WorkoutDbOpenHelper dbHelper = new WorkoutDbOpenHelper(context, db_name, null, 1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if ((db == null) || (dbHelper == null)) return;

        /* create workout table */
        sql = "CREATE TABLE  IF NOT EXISTS " + table_name + "(" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "SUMMARY_ID INTEGER, " +
                "TIMESTAMP DOUBLE, " +
                "LATITUDE  DOUBLE, " +
                "LONGITUDE DOUBLE, " +
                "ALTIUDE  DOUBLE, " +
                "SPEED  DOUBLE, " +
                "DISTANCE  DOUBLE, " +
                "HR INTEGER" +
                ")";
        dbHelper.execSql(db, sql);
        dbHelper.close();
        db.close();
    }


    /**
     * Create NMEA table
     *
     * @param context
     */
    public static void create_table_nmea(Context context) {
        String sql = "";
        Logout.logVerbose("gpsloggerapp", "");

        String db_name = "session_tmp.db";
        WorkoutDbOpenHelper dbHelper = new WorkoutDbOpenHelper(context, db_name, null, 1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if ((db == null) || (dbHelper == null)) return;

        /* create nmea table */
        sql = "CREATE TABLE IF NOT EXISTS nmea(" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "SUMMARY_ID INTEGER, " +
                "TIMESTAMP DOUBLE, " +
                "SENTENCE  TEXT" +
                ")";

        dbHelper.execSql(db, sql);
        dbHelper.close();
        db.close();
    }


    /**
     * Create photo table
     *
     * @param context
     */
    public static void create_table_photo(Context context) {
        String sql = "";
        Logout.logVerbose("gpsloggerapp", "");

        String db_name = "session_tmp.db";
        WorkoutDbOpenHelper dbHelper = new WorkoutDbOpenHelper(context, db_name, null, 1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if ((db == null) || (dbHelper == null)) return;

        /* create photo table */
        sql = "CREATE TABLE IF NOT EXISTS photo(" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "SUMMARY_ID INTEGER, " +
                "PHOTO BLOB, " +
                "THUNMNAIL BLOB, " +
                "ORIENTATION INTEGER, " +
                "PHOTO_M BLOB, " +
                "DATETIME TEXT, " +
                "LAT TEXT, " +
                "N_S TEXT, " +
                "LNG TEXT, " +
                "E_W TEXT" +
                ")";

        dbHelper.execSql(db, sql);
        dbHelper.close();
        db.close();
    }


    /**
     * Create photo_name table
     *
     * @param context
     */
    public static void create_table_photo_name(Context context) {
        String sql = "";
        Logout.logVerbose("gpsloggerapp", "");

        String db_name = "session_tmp.db";
        WorkoutDbOpenHelper dbHelper = new WorkoutDbOpenHelper(context, db_name, null, 1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if ((db == null) || (dbHelper == null)) return;

        /* create photo_name table */
        sql = "CREATE TABLE IF NOT EXISTS photo_name(" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "SUMMARY_ID INTEGER, " +
                "PHOTO_NAME TEXT" +
                ")";

        dbHelper.execSql(db, sql);
        dbHelper.close();
        db.close();
    }


    /**
     * Return the last GPS record of an activity
     *
     * @param context
     * @param tablename
     */
    public static CGPSPoint get_order_workout_row(Context context, String tablename) {
        CGPSPoint p = null;

        //use the specified table name to query DB
        if ((tablename != null) && (tablename.length() != 0)) {
            String db_name = "session_tmp.db";
            WorkoutDbOpenHelper dbHelper = new WorkoutDbOpenHelper(context, db_name, null, 1);
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            if ((db == null) || (dbHelper == null)) return p;

            // tablename is inserted directly into the SQL text, so it must be a valid table
            // identifier.
            String querySql = "SELECT * FROM " + tablename;

            try {
                // execute query and receive result
                Cursor cursor = db.rawQuery(querySql, null);

                // take the last row
                if (cursor.moveToLast()) {
                    p = new CGPSPoint(context);
                    // TIMESTAMP is declared DOUBLE. getLong truncates any fractional part.
                    p.time = cursor.getLong(cursor.getColumnIndex("TIMESTAMP"));
                    p.latitude = cursor.getDouble(cursor.getColumnIndex("LATITUDE"));
                    p.longitude = cursor.getDouble(cursor.getColumnIndex("LONGITUDE"));
                    p.altitude = cursor.getDouble(cursor.getColumnIndex("ALTIUDE"));
                }

                // close the Cursor
                cursor.close();
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    Log.i("gpsloggerapp", e.getMessage());
                }
            }

            dbHelper.close();
            db.close();
        }

        return p;
    }



    /**
     * Read NMEA table
     *
     * @param context
     * @return
     */
    public static ArrayList<NMEAData> Read_NMEA_Table_V2(Context context, SQLiteDatabase db, String params, String orderby, String limit) {
        ArrayList<NMEAData> nmea_data = new ArrayList<NMEAData>();
        NMEAData nmea;

        String querySql = "";

        if (db != null) {
            // execute query and receive result
            try {
                // params, orderby and limit are concatenated as given. Each must carry its own
                // leading space and keyword (e.g. " where ...", " order by ...", " limit 10"), or
                // may be empty.
                querySql = "SELECT * FROM nmea" + params + orderby + limit;

                Cursor cursor = db.rawQuery(querySql, null);
                // the initial position of Cursor points to the position of the first row of the table
                // if the first row is valid, traverse all valid rows starting from the first row
                if (cursor.moveToFirst()) {
                    do {
                        // traverse and get the value of each column
                        nmea = new NMEAData(
                                cursor.getLong(cursor.getColumnIndex("TIMESTAMP")),
                                cursor.getString(cursor.getColumnIndex("SENTENCE")));
                        nmea_data.add(nmea);
                    } while (cursor.moveToNext());
                }

                // close the Cursor
                cursor.close();
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    Log.i("gpsloggerapp", e.getMessage());
                }
            }
        }

        return nmea_data;
    }


    /**
     * Read all GPS data of a summary id from the workout table
     *
     * @param context
     * @param summary_id
     * @return
     */
    public static ArrayList<WorkoutData> Read_Workout_Table_V2(Context context, int summary_id) {
        ArrayList<WorkoutData> wo = new ArrayList<WorkoutData>();
        String dbname = "session_tmp.db";

        // create dbOpenHelper Object
        WorkoutDbOpenHelper dbOpenHelper = new WorkoutDbOpenHelper(context, dbname, null, 1);
        // open SQLiteDatabase
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();

        if ((dbOpenHelper == null) || (db == null)) {
            return wo;
        }
        // query data

        // read values of each column in a loop
        try {
            String querySql = "SELECT * FROM workout where summary_id=" + summary_id;
            Cursor cursor = db.rawQuery(querySql, null);

            // the initial position of Cursor points to the position of the first row of the table
            // if the first row is valid, traverse all valid rows starting from the first row
            if (cursor.moveToFirst()) {
                do {
                    // traverse and get the value of each column
                    WorkoutData wo_tmp = new WorkoutData();
                    wo_tmp.setAll(
                            (long) cursor.getDouble(cursor.getColumnIndex("TIMESTAMP")),
                            cursor.getDouble(cursor.getColumnIndex("LATITUDE")),
                            cursor.getDouble(cursor.getColumnIndex("LONGITUDE")),
                            cursor.getDouble(cursor.getColumnIndex("ALTIUDE")),
                            cursor.getInt(cursor.getColumnIndex("HR")),
                            cursor.getDouble(cursor.getColumnIndex("SPEED")),
                            cursor.getDouble(cursor.getColumnIndex("DISTANCE")));
                    wo_tmp.dbId = cursor.getLong(cursor.getColumnIndex("ID"));
                    wo_tmp.activityId = cursor.getLong(cursor.getColumnIndex("SUMMARY_ID"));
                    wo.add(wo_tmp);
                } while (cursor.moveToNext());
            }

            // Close the Cursor
            cursor.close();
        } catch (Exception e) {
            Log.i("gpsloggerapp", e.getMessage());
        }

        // close the database
        dbOpenHelper.close();
        db.close();

        return wo;
    }


    /**
     * Read all GPS record of an activity
     *
     * @param context
     * @param sub_n_to_show
     */
    public static ArrayList<WorkoutData> Read_Workout_Table_V2_subsample(Context context, int min_to_sample, int sub_n_to_show) {
        ArrayList<WorkoutData> wo = new ArrayList<WorkoutData>();
        String dbname = "session_tmp.db";
        WorkoutData wo_tmp;

        String querySql = "";

        // create dbOpenHelper Object
        WorkoutDbOpenHelper dbOpenHelper = new WorkoutDbOpenHelper(context, dbname, null, 1);
        // open SQLiteDatabase
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        // query data
        if ((dbOpenHelper == null) || (db == null) || (sub_n_to_show < 2)) {
            return wo;
        }

        int offset;
        // The row count comes from a separate DbUtil query, so the offsets assume the table does
        // not change while this loop runs.
        int total_rows = DbUtil.countRows(context, "session_tmp.db", "workout", " id>0");

        // The step spreads the samples so the first row and the last row are both read. For
        // example, 100 rows with sub_n_to_show=6 give a step of 100/5=20 and offsets
        // 0,20,40,60,80, and the last sample is then forced to 99.
        double d_step = (double) total_rows / (sub_n_to_show - 1); //e.g. 100 entries , sub=6, step= 100/5=20
        double d_index = 0;


        // When there are fewer rows than min_to_sample, every row is read instead of sampling. The
        // handle is closed first because Read_Workout_Table_V2 opens its own helper on the same
        // file.
        if (total_rows < min_to_sample) {
            dbOpenHelper.close();
            db.close();
            // The -1 is used as a SUMMARY_ID filter, so only rows stored with SUMMARY_ID=-1 are
            // returned.
            return Read_Workout_Table_V2(context, -1);
        }

        /* sample the DB */
        Cursor cursor = null;
        offset = 0;
        for (int i = 0; i < sub_n_to_show; i++) {
            // On the final pass the offset is pinned to the last row (total_rows-1). Without this,
            // the accumulated offset would reach total_rows, and OFFSET total_rows returns no row.
            if (i == (sub_n_to_show - 1)) {
                offset = total_rows - 1;
            }
            try {
                // query one row at a time, offset from 0 to xxx
                querySql = "SELECT * FROM workout limit 1 " + " offset " + offset;

                // close the previous pass's Cursor before it is replaced
                if (cursor != null) {
                    cursor.close();
                }

                // execute query and receive result
                cursor = db.rawQuery(querySql, null);

                // the initial position of Cursor points to the position of the first row of the table
                // if the first row is valid, traverse all valid rows starting from the first row
                if (cursor.moveToFirst()) {
                    // do nothing
                } else {
                    // Close the Cursor
                    cursor.close();
                    cursor = null;
                }
            } catch (Exception e) {
                Log.i("gpsloggerapp", e.getMessage());
                cursor = null;
            }

            // A missing row or a failed query ends sampling early and returns the partial list.
            if (cursor == null) {
                dbOpenHelper.close();
                db.close();
                return wo;
            }

            // read values of each column into workoutdata
            wo_tmp = new WorkoutData();
            wo_tmp.setAll(
                    (long) cursor.getDouble(cursor.getColumnIndex("TIMESTAMP")),
                    cursor.getDouble(cursor.getColumnIndex("LATITUDE")),
                    cursor.getDouble(cursor.getColumnIndex("LONGITUDE")),
                    cursor.getDouble(cursor.getColumnIndex("ALTIUDE")),
                    cursor.getInt(cursor.getColumnIndex("HR")),
                    cursor.getDouble(cursor.getColumnIndex("SPEED")),
                    cursor.getDouble(cursor.getColumnIndex("DISTANCE")));
            wo_tmp.dbId = cursor.getLong(cursor.getColumnIndex("ID"));
            wo_tmp.activityId = cursor.getLong(cursor.getColumnIndex("SUMMARY_ID"));
            wo.add(wo_tmp);

            // next sample row
            d_index += d_step;
            offset = (int) d_index;

        }

        // Cursors from earlier passes are closed before the next rawQuery; the last one is
        // closed here.
        if (cursor != null) {
            cursor.close();
        }

        dbOpenHelper.close();
        db.close();
        Log.v("gpsloggerapp", "Read_Workout_Table_V2_subsample : " + wo.size());
        return wo;
    }


    /**
     * Write NMEA messages into DB
     *
     * @param context
     * @param db
     * @param arr
     * @param summary_id
     */
    public static void saveNmeaData(Context context, SQLiteDatabase db, ArrayList<NMEAData> arr, int summary_id) {
        // An empty list returns before any statement or transaction is created. A null arr throws
        // here.
        if ((db == null) || (arr.size() == 0)) return;

        NMEAData nmea;
        try {
            SQLiteStatement stat = db.compileStatement("insert into nmea (SUMMARY_ID, TIMESTAMP ,SENTENCE) values(?,?,?)");
            // Each row is inserted inside one transaction, so the batch either commits whole or
            // rolls back.
            db.beginTransaction();
            for (int i = 0; i < arr.size(); i++) {
                nmea = arr.get(i);
                stat.clearBindings();
                stat.bindLong(1, summary_id);
                stat.bindDouble(2, nmea.timestamp);
                stat.bindString(3, nmea.sentence);
                stat.execute();
            }
            stat.close();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * insert the first entry into summary table
     *
     * @param context
     */
    public static long insertSummary(Context context, SQLiteDatabase db, SummaryData sum) {
        // add the first row of data into the table
        long newRowId = -1;
        ContentValues values;

        if ((db == null) || (sum == null)) {
            return newRowId;
        }

        // create a values object for storing row data: key -> column name value -> column value
        values = new ContentValues();
        // add data to the table
        values.put("STARTTIME_MS", sum.timestamp);
        values.put("STARTTIME", sum.dateString);
        newRowId = db.insert("summary", null, values);

        return newRowId;
    }



    /**
     * Read all records in summary table to Summarydata
     *
     * @param context
     */
    public static ArrayList<SummaryData> loadSummaries(Context context) {
        ArrayList<SummaryData> sum = new ArrayList<SummaryData>();
        String dbname = "session_tmp.db";
        SummaryData sum_tmp;
        // create dbOpenHelper Object
        WorkoutDbOpenHelper dbOpenHelper = new WorkoutDbOpenHelper(context, dbname, null, 1);
        // open SQLiteDatabase
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();

        if ((dbOpenHelper == null) || (db == null)) {
            return sum;
        }
        // query data

        // read values of each column in a loop
        String querySql = "SELECT * FROM summary";
        // Unlike the other readers, this query is not wrapped in try/catch, so a missing summary
        // table throws to the caller.
        Cursor cursor = db.rawQuery(querySql, null);
        // the initial position of Cursor points to the position of the first row of the table
        // if the first row is valid, traverse all valid rows starting from the first row
        if (cursor.moveToFirst()) {
            do {
                // traverse and get the value of each column
                sum_tmp = new SummaryData(
                        cursor.getInt(cursor.getColumnIndex("ID")),
                        cursor.getString(cursor.getColumnIndex("STARTTIME")),
                        cursor.getLong(cursor.getColumnIndex("STARTTIME_MS")),
                        cursor.getDouble(cursor.getColumnIndex("DURATION")),
                        cursor.getDouble(cursor.getColumnIndex("DISTANCE")),
                        cursor.getDouble(cursor.getColumnIndex("AVG_SPEED")),
                        cursor.getDouble(cursor.getColumnIndex("ELEVATION_GAIN")),
                        cursor.getDouble(cursor.getColumnIndex("ELEVATION_LOSS")),
                        cursor.getDouble(cursor.getColumnIndex("CALORIE")),
                        cursor.getInt(cursor.getColumnIndex("SPORTTYPE")),
                        cursor.getString(cursor.getColumnIndex("GMAP")),
                        cursor.getString(cursor.getColumnIndex("NOTE")),
                        cursor.getString(cursor.getColumnIndex("GMAP_L")),
                        (1 == cursor.getInt(cursor.getColumnIndex("NMEA"))),
                        cursor.getInt(cursor.getColumnIndex("WORKOUT_SIZE")),
                        cursor.getInt(cursor.getColumnIndex("NMEA_SIZE"))
                );
                sum.add(sum_tmp);
            } while (cursor.moveToNext());
        }

        // Close the Cursor
        cursor.close();

        dbOpenHelper.close();
        db.close();

        return sum;
    }


    /**
     * Read a specific GPS table with parameters and order by, return ArrayList<WorkoutData>
     *
     * @param context
     * @param db
     * @param params
     * @param orderby
     * @param limit
     * @return
     */
    public static ArrayList<WorkoutData> Read_Workout_Table_V2(Context context, SQLiteDatabase db, String params, String orderby, String limit) {
        ArrayList<WorkoutData> wo = new ArrayList<WorkoutData>();
        WorkoutData wo_tmp;

        // query data
        String querySql = "";
        // execute query and receive result

        if (db != null) {
            // read values of each column in a loop
            try {
                // The same convention as the NMEA reader applies: each fragment must start with a
                // space and its SQL keyword.
                querySql = "SELECT * FROM workout" + params + orderby + limit;
                Cursor cursor = db.rawQuery(querySql, null);
                // the initial position of Cursor points to the position of the first row of the table
                // if the first row is valid, traverse all valid rows starting from the first row
                if (cursor.moveToFirst()) {
                    do {
                        // traverse and get the value of each column
                        wo_tmp = new WorkoutData();
                        wo_tmp.dbId = cursor.getLong(cursor.getColumnIndex("ID"));
                        wo_tmp.activityId = cursor.getLong(cursor.getColumnIndex("SUMMARY_ID"));
                        wo_tmp.startTime = (long) cursor.getDouble(cursor.getColumnIndex("TIMESTAMP"));
                        wo_tmp.latitude = cursor.getDouble(cursor.getColumnIndex("LATITUDE"));
                        wo_tmp.longitude = cursor.getDouble(cursor.getColumnIndex("LONGITUDE"));
                        wo_tmp.altitude = cursor.getDouble(cursor.getColumnIndex("ALTIUDE"));
                        wo_tmp.speed = cursor.getDouble(cursor.getColumnIndex("SPEED"));
                        wo_tmp.distance = cursor.getDouble(cursor.getColumnIndex("DISTANCE"));
                        wo_tmp.heartRate = cursor.getInt(cursor.getColumnIndex("HR"));
                        wo.add(wo_tmp);
                    } while (cursor.moveToNext());
                }
                // close the Cursor
                cursor.close();
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    Log.i("gpsloggerapp", e.getMessage());
                }
            }
        }

        return wo;
    }

    /**
     * Write to workout table with data in ArrayList<WorkoutData>
     *
     * @param context
     * @param db
     * @param arr
     * @param summaryId
     */
    public static void saveWorkouts(Context context, SQLiteDatabase db, ArrayList<WorkoutData> arr, int summaryId) {
        if (db == null) return;

        // The transaction is started after the statement is compiled. All rows are committed
        // together only if every execute succeeds. Otherwise endTransaction rolls back the whole
        // batch.
        SQLiteStatement stat = db.compileStatement("insert into workout (\tSUMMARY_ID, TIMESTAMP ,LATITUDE,LONGITUDE,ALTIUDE,SPEED,DISTANCE,HR) values(?,?,?,?,?,?,?,?)");

        db.beginTransaction();
        WorkoutData wod;
        try {
            for (int i = 0; i < arr.size(); i++) {
                wod = arr.get(i);
                stat.clearBindings();
                stat.bindLong(1, summaryId);
                stat.bindDouble(2, wod.startTime);
                stat.bindDouble(3, wod.latitude);
                stat.bindDouble(4, wod.longitude);
                stat.bindDouble(5, wod.altitude);

                //round to 1 dp, 3dp
                wod.speed = (int) ((wod.speed * 10.0) + 0.5) / 10.0;
                // Distance is rounded to 3 decimal places the same way, e.g. 1.23456 -> 1235 ->
                // 1.235. The int cast means values above Integer.MAX_VALUE/1000 cannot be
                // represented.
                wod.distance = (int) ((wod.distance * 1000.0) + 0.5) / 1000.0;

                stat.bindDouble(6, wod.speed);
                stat.bindDouble(7, wod.distance);
                stat.bindLong(8, wod.heartRate);
                stat.execute();
            }
            stat.close();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Read all photo file names in photo_name table
     *
     * @param context
     * @param db
     * @return
     */
    public static ArrayList<String> Read_Photos_Table(Context context, SQLiteDatabase db) {
        ArrayList<String> photo_name = new ArrayList<String>();
        String querySql;

        String photo_tmp;


        if (db != null) {
            // read values of each column in a loop
            try {
                querySql = "SELECT * FROM photo_name";
                Cursor cursor = db.rawQuery(querySql, null);
                // the initial position of Cursor points to the position of the first row of the table
                // if the first row is valid, traverse all valid rows starting from the first row
                if (cursor.moveToFirst()) {

                    do {
                        // traverse and get the value of each column
                        photo_tmp = cursor.getString(cursor.getColumnIndex("PHOTO_NAME"));
                        photo_name.add(photo_tmp);
                    } while (cursor.moveToNext());
                }
                // close the Cursor
                cursor.close();
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    Log.i("gpsloggerapp", e.getMessage());
                }
            }
        }

        return photo_name;
    }

    /**
     * Add a photo file name into photo_name table
     *
     * @param context
     * @param name
     * @return
     */
    public static long add_photo_file_name(Context context, String name) {
        long newRowId = -1;

        String db_name = "session_tmp.db";
        WorkoutDbOpenHelper dbHelper = new WorkoutDbOpenHelper(context, db_name, null, 1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if ((db == null) || (dbHelper == null)) return newRowId;

        // create a values object for storing row data: key -> column name value -> column value
        ContentValues values = new ContentValues();
        // add data to the table
        values.put("PHOTO_NAME", name);
        // db.insert returns -1 when the insert fails.
        newRowId = db.insert("photo_name", null, values);

        db.close();
        dbHelper.close();
        return newRowId;
    }


}
