/*
 * Static helpers over SQLite databases, mostly the fixed workout.db, that create the summary,
 * workout, nmea and photo tables, add columns older tables lack, build indexes, and read, count or
 * delete rows. Each method opens its own WorkoutDbOpenHelper and database handle, runs its
 * statements and closes both before returning, so calls share no open connection. setupDatabase
 * drives startup: createTables makes the tables, then adds missing columns, then createIndexes
 * indexes summary_id. Readers map cursor columns into SummaryData and WorkoutData, and workout,
 * nmea and photo rows point at their summary through SUMMARY_ID. Table names, ids and where
 * clauses are joined into the SQL text as given.
 */
package com.norritec.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.norritec.misc.Logout;

import java.util.ArrayList;

public class WorkoutDatabase2
{

    /**
     * Delegates to createSummaryTable; createTables calls this first so the later column checks on
     * summary find the table.
     */
    public static void ensureSummaryTable(Context mContext)
    {
        createSummaryTable(mContext);
    }

    /**
     * Works on whichever database file db_name names rather than the fixed workout.db; IF EXISTS
     * makes dropping a missing table a no-op.
     */
    public static void dropTable(Context mContext, String db_name, String table_name)
    {
        WorkoutDbOpenHelper wdbHelper = new WorkoutDbOpenHelper(mContext, db_name, null, 1);
        SQLiteDatabase wdb = wdbHelper.getWritableDatabase();

        if ((wdbHelper == null) || (wdb == null))
            return;

        String q = "DROP TABLE IF EXISTS " + table_name;
        wdbHelper.execSql(wdb, q);
        wdb.close();
        wdbHelper.close();
    }

    /**
     * Reads sqlite_master, so the list also holds SQLite's own tables such as sqlite_sequence,
     * which exists once any AUTOINCREMENT table has been created. A null or empty db_name returns
     * an empty list without opening anything.
     */
    public static ArrayList<String> getTableNames(Context mContext, String db_name)
    {
        ArrayList<String> ar = new ArrayList<>();

        if (db_name == null)
            return ar;

        if (db_name.length() == 0)
            return ar;

        String q;
        WorkoutDbOpenHelper wdbHelper = new WorkoutDbOpenHelper(mContext, db_name, null, 1);
        SQLiteDatabase rdb = wdbHelper.getReadableDatabase();
        if ((wdbHelper == null) || (rdb == null))
            return ar;

        // Any query failure is swallowed, leaving whatever names were read so far, possibly none,
        // in the list.
        try
        {

            q = "SELECT name FROM sqlite_master WHERE type='table'";
            Cursor dbCursor = rdb.rawQuery(q, null);
            if (dbCursor.moveToFirst())
            {
                do
                {
                    String t = dbCursor.getString(dbCursor.getColumnIndex("name"));
                    ar.add(t);
                }
                while (dbCursor.moveToNext());
            }
            dbCursor.close();
        }
        catch (Exception e)
        {
        }

        wdbHelper.close();
        rdb.close();
        return ar;
    }

    /**
     * Returns -1 before opening the database when either name is null or empty; the rows to delete
     * are matched on their ID column.
     */
    public static int deleteRowById(Context mContext, String db_name, String table_name, int aId)
    {
        if (db_name == null)
            return -1;

        if (db_name.length() == 0)
            return -1;

        if (table_name == null)
            return -1;

        if (table_name.length() == 0)
            return -1;


        WorkoutDbOpenHelper wdbHelper = new WorkoutDbOpenHelper(mContext, db_name, null, 1);
        SQLiteDatabase wdb = wdbHelper.getWritableDatabase();
        if ((wdbHelper == null) || (wdb == null))
            return -1;

        // aId is an int, so the clause is purely numeric, e.g. 42 gives "ID=42"; zero or one rows
        // are removed, and no match is not an error.
        String q = "ID=" + aId;
        wdb.delete(table_name, q, null);
        wdbHelper.close();
        wdb.close();

        return -1;

    }

    /**
     * GMAP, NOTE and GMAP_L are not in this statement; the ensure methods add them afterwards, so
     * a fresh table and an older one end up with the same columns once createTables has run.
     */
    public static void createSummaryTable(Context mContext)
    {
        Logout.logVerbose("gpsloggerapp", "");
        WorkoutDbOpenHelper wdbHelper = new WorkoutDbOpenHelper(mContext, "workout.db", null, 1);
        SQLiteDatabase wdb = wdbHelper.getWritableDatabase();
        if ((wdb == null) || (wdbHelper == null))
            return;

        // IF NOT EXISTS leaves an existing table untouched, so this can run on every start; it
        // also means edits to this column list never reach a table that already exists.
        String q = "CREATE TABLE IF NOT EXISTS summary(ID INTEGER PRIMARY KEY AUTOINCREMENT, STARTTIME_MS INTEGER, STARTTIME TEXT, DURATION  DOUBLE, DISTANCE  DOUBLE, AVG_SPEED DOUBLE, ELEVATION_GAIN  DOUBLE, ELEVATION_LOSS  DOUBLE, CALORIE  DOUBLE, SPORTTYPE  INTEGER)";
        wdbHelper.execSql(wdb, q);
        wdbHelper.close();
        wdb.close();
    }

    /**
     * Returns null when no summary row has this ID; otherwise every column is copied into a
     * SummaryData in the constructor's argument order.
     */
    public static SummaryData getSummary(Context mContext, int sid)
    {
        SummaryData ret = null;
        WorkoutDbOpenHelper wdbHelper = new WorkoutDbOpenHelper(mContext, "workout.db", null, 1);
        SQLiteDatabase rdb = wdbHelper.getReadableDatabase();
        if ((rdb == null) || (wdbHelper == null))
            return ret;

        // Since sid is an int, e.g. 7 gives "SELECT * FROM summary where ID=7"; ID is the primary
        // key, so at most one row matches.
        String q = "SELECT * FROM summary where ID=" + sid;
        Cursor dbCursor = rdb.rawQuery(q, null);
        if (dbCursor.moveToFirst())
        {
            // NMEA is stored as an integer and read as a flag: only 1 becomes true, 0 or any other
            // value becomes false.
            ret = new SummaryData(dbCursor.getInt(dbCursor.getColumnIndex("ID")),
                    dbCursor.getString(dbCursor.getColumnIndex("STARTTIME")),
                    dbCursor.getLong(dbCursor.getColumnIndex("STARTTIME_MS")),
                    dbCursor.getDouble(dbCursor.getColumnIndex("DURATION")),
                    dbCursor.getDouble(dbCursor.getColumnIndex("DISTANCE")),
                    dbCursor.getDouble(dbCursor.getColumnIndex("AVG_SPEED")),
                    dbCursor.getDouble(dbCursor.getColumnIndex("ELEVATION_GAIN")),
                    dbCursor.getDouble(dbCursor.getColumnIndex("ELEVATION_LOSS")),
                    dbCursor.getDouble(dbCursor.getColumnIndex("CALORIE")),
                    dbCursor.getInt(dbCursor.getColumnIndex("SPORTTYPE")),
                    dbCursor.getString(dbCursor.getColumnIndex("GMAP")),
                    dbCursor.getString(dbCursor.getColumnIndex("NOTE")),
                    dbCursor.getString(dbCursor.getColumnIndex("GMAP_L")),
                    (1 == dbCursor.getInt(dbCursor.getColumnIndex("NMEA"))),
                    dbCursor.getInt(dbCursor.getColumnIndex("WORKOUT_SIZE")),
                    dbCursor.getInt(dbCursor.getColumnIndex("NMEA_SIZE"))
            );

            // PLACE_ID_START and PLACE_ID_END may be absent from older databases, and
            // getColumnIndex returns -1 then, so they are read only when present. Their values go
            // into originPlaceId and destPlaceId.
            int index;
            index = dbCursor.getColumnIndex("PLACE_ID_START");
            if (index != -1)
            {
                ret.originPlaceId = dbCursor.getLong(index);
            }
            index = dbCursor.getColumnIndex("PLACE_ID_END");
            if (index != -1)
            {
                ret.destPlaceId = dbCursor.getLong(index);
            }
        }
        dbCursor.close();
        wdbHelper.close();
        rdb.close();

        return ret;

    }

    /**
     * Each workout row is one recorded point tied to its summary through SUMMARY_ID, which
     * createIndexes later indexes; the ALTIUDE column name must be spelled the same way in every
     * reader.
     */
    public static void createWorkoutTable(Context mContext)
    {
        Logout.logVerbose("gpsloggerapp", "");
        WorkoutDbOpenHelper wdbHelper = new WorkoutDbOpenHelper(mContext, "workout.db", null, 1);
        SQLiteDatabase wdb = wdbHelper.getWritableDatabase();
        if ((wdb == null) || (wdbHelper == null))
            return;

        String q = "CREATE TABLE IF NOT EXISTS workout(ID INTEGER PRIMARY KEY AUTOINCREMENT, SUMMARY_ID INTEGER, TIMESTAMP DOUBLE, LATITUDE  DOUBLE, LONGITUDE DOUBLE, ALTIUDE  DOUBLE, SPEED  DOUBLE, DISTANCE  DOUBLE, HR INTEGER)";
        wdbHelper.execSql(wdb, q);
        wdbHelper.close();
        wdb.close();
    }

    /**
     * nmea rows hold raw sentence text with a TIMESTAMP per SUMMARY_ID; createIndexes also indexes
     * this table on summary_id.
     */
    public static void createNmeaTable(Context mContext)
    {
        Logout.logVerbose("gpsloggerapp", "");
        WorkoutDbOpenHelper wdbHelper = new WorkoutDbOpenHelper(mContext, "workout.db", null, 1);
        SQLiteDatabase wdb = wdbHelper.getWritableDatabase();
        if ((wdb == null) || (wdbHelper == null))
            return;

        String q = "CREATE TABLE IF NOT EXISTS nmea(ID INTEGER PRIMARY KEY AUTOINCREMENT, SUMMARY_ID INTEGER, TIMESTAMP DOUBLE, SENTENCE  TEXT)";
        wdbHelper.execSql(wdb, q);
        wdbHelper.close();
        wdb.close();
    }


    /**
     * photo starts with the PHOTO and THUNMNAIL blobs only; ensurePhotoColumns later adds
     * ORIENTATION and PHOTO_M.
     */
    public static void createPhotoTable(Context mContext)
    {
        Logout.logVerbose("gpsloggerapp", "");
        WorkoutDbOpenHelper wdbHelper = new WorkoutDbOpenHelper(mContext, "workout.db", null, 1);
        SQLiteDatabase wdb = wdbHelper.getWritableDatabase();

        if ((wdb == null) || (wdbHelper == null))
            return;


        String q = "CREATE TABLE IF NOT EXISTS photo(ID INTEGER PRIMARY KEY AUTOINCREMENT, SUMMARY_ID INTEGER, PHOTO BLOB, THUNMNAIL BLOB)";

        wdbHelper.execSql(wdb, q);
        wdbHelper.close();
        wdb.close();

    }

    /**
     * Counts every row in table_name; a failing query, e.g. an unknown table, shows a Toast, logs
     * and returns 0, the same value as an empty table, so callers cannot tell the two apart.
     */
    public static int countRows(Context mContext, String table_name)
    {
        int ret;
        WorkoutDbOpenHelper wdbHelper = new WorkoutDbOpenHelper(mContext, "workout.db", null, 1);
        SQLiteDatabase db = wdbHelper.getReadableDatabase();
        if ((wdbHelper == null) || (db == null))
            return 0;
        String query;
        ret = 0;
        try
        {
            query = "SELECT count(*) FROM " + table_name;
            Cursor dbCursor = db.rawQuery(query, null);
            if (dbCursor.moveToFirst())
            {

                // count(*) comes back as a single 64-bit value and is narrowed to int here.
                ret = (int) dbCursor.getLong(0);
            }
            dbCursor.close();

        }
        catch (Exception e)
        {
            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
            Log.i("gpsloggerapp", e.getMessage());
        }

        wdbHelper.close();
        db.close();
        return ret;

    }

    /**
     * Returns all points of one summary in whatever order SQLite yields them, since the query has
     * no ORDER BY; an empty list can mean no points, no database or a failed query.
     */
    public static ArrayList<WorkoutData> getWorkouts(Context mContext, int sid)
    {

        WorkoutDbOpenHelper wdbHelper = new WorkoutDbOpenHelper(mContext, "workout.db", null, 1);
        SQLiteDatabase db = wdbHelper.getReadableDatabase();
        ArrayList<WorkoutData> ar = new ArrayList<WorkoutData>();
        if ((wdbHelper == null) || (db == null))
            return ar;

        String q = "";


        try
        {
            q = "SELECT * FROM workout where summary_id=" + sid;
            Cursor dbCursor = db.rawQuery(q, null);

            if (dbCursor.moveToFirst())
            {
                do
                {
                    WorkoutData one = new WorkoutData();
                    // TIMESTAMP is a DOUBLE column cast to long, so any fraction is dropped, e.g.
                    // 1500.9 becomes 1500.
                    one.setAll((long) dbCursor.getDouble(dbCursor.getColumnIndex("TIMESTAMP")),
                            dbCursor.getDouble(dbCursor.getColumnIndex("LATITUDE")),
                            dbCursor.getDouble(dbCursor.getColumnIndex("LONGITUDE")),
                            dbCursor.getDouble(dbCursor.getColumnIndex("ALTIUDE")),
                            dbCursor.getInt(dbCursor.getColumnIndex("HR")),
                            dbCursor.getDouble(dbCursor.getColumnIndex("SPEED")),
                            dbCursor.getDouble(dbCursor.getColumnIndex("DISTANCE"))
                    );
                    ar.add(one);
                }
                while (dbCursor.moveToNext());
            }
            dbCursor.close();
        }
        catch (Exception e)
        {
            Log.i("gpsloggerapp", e.getMessage());
        }


        wdbHelper.close();
        db.close();
        return ar;
    }

    /**
     * where_str is placed after "where" as raw SQL, e.g. table workout with "summary_id=3" gives
     * "DELETE FROM workout where summary_id=3", so it must be a valid SQL expression; the target
     * is always workout.db.
     */
    public static void deleteRows(Context mContext, String table_name, String where_str)
    {
        WorkoutDbOpenHelper wdbHelper = new WorkoutDbOpenHelper(mContext, "workout.db", null, 1);
        SQLiteDatabase db = wdbHelper.getWritableDatabase();
        if ((wdbHelper == null) || (db == null))
            return;

        String q = "DELETE FROM " + table_name + " where " + where_str;

        wdbHelper.execSql(db, q);
        wdbHelper.close();
        db.close();
    }

    /**
     * Builds its clause the same way as deleteRows but counts instead; errors show a Toast, are
     * logged and give 0.
     */
    public static int countWhere(Context mContext, String table_name, String where_str)
    {
        int ret;
        WorkoutDbOpenHelper wdbHelper = new WorkoutDbOpenHelper(mContext, "workout.db", null, 1);
        SQLiteDatabase db = wdbHelper.getReadableDatabase();
        if ((wdbHelper == null) || (db == null))
            return 0;
        String query;
        ret = 0;
        try
        {
            query = "SELECT count(*) FROM " + table_name + " where " + where_str;
            Cursor dbCursor = db.rawQuery(query, null);
            if (dbCursor.moveToFirst())
            {

                ret = (int) dbCursor.getLong(0);
            }
            dbCursor.close();

        }
        catch (Exception e)
        {
            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
            Log.i("gpsloggerapp", e.getMessage());
        }

        wdbHelper.close();
        db.close();
        return ret;

    }

    /**
     * Unlike the other readers this returns null, not an empty list, when the database handle is
     * missing; otherwise the list holds the ID of every photo row for the summary and is empty if
     * there are none.
     */
    public static ArrayList<Integer> getPhotoIds(Context mContext, int summaryId)
    {
        ArrayList<Integer> ret = new ArrayList<>();

        WorkoutDbOpenHelper wdbHelper = new WorkoutDbOpenHelper(mContext, "workout.db", null, 1);
        SQLiteDatabase db = wdbHelper.getReadableDatabase();
        if ((wdbHelper == null) || (db == null))
        {
            ret = null;
            return ret;
        }

        String query = "select ID from photo where summary_id=" + summaryId;
        try
        {

            Cursor dbCursor = db.rawQuery(query, null);
            if (dbCursor.moveToFirst())
            {
                do
                {

                    int id = dbCursor.getInt(0);
                    ret.add(new Integer(id));
                }
                while (dbCursor.moveToNext());
            }

            dbCursor.close();

        }
        catch (Exception e)
        {
            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
            Log.i("gpsloggerapp", e.getMessage());
        }

        wdbHelper.close();
        db.close();
        return ret;
    }

    public static ArrayList<String> getColumnNames(Context mContext, String tableName)
    {
        ArrayList<String> ret = new ArrayList<>();
        String query = "";
        WorkoutDbOpenHelper wdbHelper = new WorkoutDbOpenHelper(mContext, "workout.db", null, 1);

        SQLiteDatabase db = wdbHelper.getReadableDatabase();
        if ((wdbHelper == null) || (db == null))
            return ret;

        query = "PRAGMA table_info( " + tableName + " )";
        Cursor dbCursor = db.rawQuery(query, null);
        if (dbCursor.moveToFirst())
        {
            do
            {
                String s = dbCursor.getString(1);
                ret.add(s);
            }
            while (dbCursor.moveToNext());
        }
        dbCursor.close();
        wdbHelper.close();
        db.close();
        return ret;

    }

    /**
     * add_str is the column definition, name then type, e.g. "NOTE TEXT" on summary gives "alter
     * table summary add NOTE TEXT"; existing rows hold NULL in the new column.
     */
    public static void addColumn(Context mContext, String tablename, String add_str)
    {

        String query = "";
        WorkoutDbOpenHelper wdbHelper = new WorkoutDbOpenHelper(mContext, "workout.db", null, 1);

        SQLiteDatabase wdb = wdbHelper.getWritableDatabase();
        if ((wdbHelper == null) || (wdb == null))
            return;

        query = "alter table " + tablename + " add " + add_str;

        wdbHelper.execSql(wdb, query);
        wdbHelper.close();
        wdb.close();

    }

    /**
     * Adds GMAP to summary only when no existing column matches it ignoring case, so calling this
     * on every start adds the column once; the loop checks every name rather than stopping at a
     * match.
     */
    public static void ensureGmapColumn(Context mContext)
    {
        String add_str = " GMAP text";
        ArrayList<String> ar = getColumnNames(mContext, "summary");
        boolean found = false;
        for (int i = 0; i < ar.size(); i++)
        {
            int iret = ar.get(i).compareToIgnoreCase("GMAP");
            if (iret == 0)
            {
                found = true;
            }
        }
        if (false == found)
        {
            addColumn(mContext, "summary", add_str);
        }
    }


    /**
     * whereString is appended with no separator, so it must be empty or begin with a space, e.g. "
     * where sporttype=1". Only duration and distance are summed; calorie keeps the 0 set by the
     * constructor.
     */
    public static SummaryTotals getSummaryTotals(Context mContext, String whereString)
    {
        SummaryTotals totals = new SummaryTotals();

        WorkoutDbOpenHelper wdbHelper = new WorkoutDbOpenHelper(mContext, "workout.db", null, 1);
        SQLiteDatabase rdb = wdbHelper.getReadableDatabase();
        if ((wdbHelper == null) || (rdb == null))
            return totals;

        String q = "SELECT sum(duration), sum(distance) from summary" + whereString;
        try
        {

            Cursor dbCursor = rdb.rawQuery(q, null);
            // An aggregate without GROUP BY returns exactly one row, so the loop body runs once
            // and its fresh SummaryTotals replaces the default.
            if (dbCursor.moveToFirst())
            {
                do
                {
                    totals = new SummaryTotals();
                    totals.duration = dbCursor.getDouble(0);
                    totals.distance = dbCursor.getDouble(1);
                }
                while (dbCursor.moveToNext());
            }
            dbCursor.close();
        }
        catch (Exception e)
        {
            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
            Log.i("gpsloggerapp", e.getMessage());
        }

        wdbHelper.close();
        rdb.close();
        return totals;
    }

    /**
     * The workout and nmea tables must already exist, which is why setupDatabase calls
     * createTables first; the indexes cover summary_id, the column getWorkouts and
     * getSubsampledWorkouts filter on.
     */
    public static void createIndexes(Context context, String dbName, String summaryIndexName, String nmeaIndexName, boolean force_reindex)
    {
        WorkoutDbOpenHelper wdbHelper = new WorkoutDbOpenHelper(context, dbName, null, 1);
        SQLiteDatabase wdb = wdbHelper.getWritableDatabase();
        if ((wdbHelper == null) || (wdb == null))
            return;

        String query = "CREATE INDEX  IF NOT EXISTS " + summaryIndexName + " on workout ( summary_id ) ";
        wdbHelper.execSql(wdb, query);

        query = "CREATE INDEX  IF NOT EXISTS " + nmeaIndexName + " on nmea ( summary_id ) ";
        wdbHelper.execSql(wdb, query);

        // IF NOT EXISTS skips an index that is already there; force_reindex then rebuilds both
        // indexes from their table data.
        if (force_reindex)
        {
            query = "REINDEX " + summaryIndexName;
            wdbHelper.execSql(wdb, query);
            query = "REINDEX " + nmeaIndexName;
            wdbHelper.execSql(wdb, query);
        }

        wdb.close();
        wdbHelper.close();

        Log.v("gpsloggerapp", "index " + summaryIndexName + " is created and reindex");
    }

    /**
     * Lists the name of every index recorded in workout.db's sqlite_master, including summaryindex
     * and nmeaindex once createIndexes has run.
     */
    public static ArrayList<String> getIndexNames(Context mContext)
    {
        ArrayList<String> ar = new ArrayList<>();

        String q;
        WorkoutDbOpenHelper wdbHelper = new WorkoutDbOpenHelper(mContext, "workout.db", null, 1);
        SQLiteDatabase rdb = wdbHelper.getReadableDatabase();
        if ((wdbHelper == null) || (rdb == null))
            return ar;



        q = "SELECT * FROM sqlite_master WHERE type = 'index' ";
        Cursor dbCursor = rdb.rawQuery(q, null);
        if (dbCursor.moveToFirst())
        {
            do
            {
                String t = dbCursor.getString(dbCursor.getColumnIndex("name"));
                ar.add(t);
            }
            while (dbCursor.moveToNext());
        }
        dbCursor.close();
        wdbHelper.close();
        rdb.close();
        return ar;
    }

    /**
     * Tables are created before the ensure steps because those read the column names and then
     * alter the table, which must already exist.
     */
    public static void createTables(Context context)
    {
        ensureSummaryTable(context);
        createWorkoutTable(context);
        createPhotoTable(context);
        createNmeaTable(context);
        ensurePhotoColumns(context);
        ensureGmapColumn(context);
        ensureNoteColumn(context);
        ensureGmapLColumn(context);
    }

    /**
     * Runs table and column setup before the indexes, which need the workout and nmea tables; each
     * step checks before it changes anything, so the whole call can repeat.
     */
    public static void setupDatabase(Context context, boolean force_reindex)
    {
        createTables(context);
        createIndexes(context, "workout.db", "summaryindex", "nmeaindex", force_reindex);

    }

    /**
     * Only ORIENTATION is checked, and ORIENTATION and PHOTO_M are added together, so a table that
     * has ORIENTATION is taken to have PHOTO_M as well.
     */
    public static void ensurePhotoColumns(Context context)
    {
        boolean found = false;
        ArrayList<String> ar = getColumnNames(context, "photo");
        for (int i = 0; i < ar.size(); i++)
        {
            int iret = ar.get(i).compareToIgnoreCase("ORIENTATION");
            if (iret == 0)
                found = true;
        }
        if (!found)
        {
            addColumn(context, "photo", "ORIENTATION integer");
            addColumn(context, "photo", "PHOTO_M BLOB");
        }
    }

    /**
     * Uses the same check-then-add steps as ensureGmapColumn, here for the NOTE column of summary.
     */
    public static void ensureNoteColumn(Context mContext)
    {
        String add_str = "NOTE TEXT";
        ArrayList<String> ar = getColumnNames(mContext, "summary");
        boolean found = false;
        for (int i = 0; i < ar.size(); i++)
        {
            int iret = ar.get(i).compareToIgnoreCase("NOTE");
            if (iret == 0)
            {
                found = true;
            }
        }
        if (false == found)
        {
            addColumn(mContext, "summary", add_str);
        }
    }

    /**
     * Same pattern for GMAP_L; compareToIgnoreCase needs the whole name to match, so GMAP and
     * GMAP_L are checked separately and neither one hides the other.
     */
    public static void ensureGmapLColumn(Context mContext)
    {
        String add_str = "GMAP_L TEXT";
        ArrayList<String> ar = getColumnNames(mContext, "summary");
        boolean found = false;
        for (int i = 0; i < ar.size(); i++)
        {
            int iret = ar.get(i).compareToIgnoreCase("GMAP_L");
            if (iret == 0)
            {
                found = true;
            }
        }
        if (false == found)
        {
            addColumn(mContext, "summary", add_str);
        }
    }

    // Reads output_sample_count evenly spaced workout rows of a summary; reads all rows when there are fewer than sparse_threshold_count
    public static ArrayList<WorkoutData> getSubsampledWorkouts(Context context, int summaryId, int sparse_threshold_count, int output_sample_count)
    {


        WorkoutDbOpenHelper wdbHelper = new WorkoutDbOpenHelper(context, "workout.db", null, 1);
        SQLiteDatabase db = wdbHelper.getReadableDatabase();
        ArrayList<WorkoutData> ar = new ArrayList<WorkoutData>();
        if ((wdbHelper == null) || (db == null))
            return ar;

        // The spacing below divides by output_sample_count - 1, which is 0 for a single sample, so
        // fewer than two samples return an empty list.
        if (output_sample_count < 2)
        {
            wdbHelper.close();
            db.close();
            return ar;
        }

        String q = "";
        // getSummary opens its own connection to workout.db while this one is open; a missing
        // summary gives an empty list.
        SummaryData sum = getSummary(context, summaryId);
        if (sum == null)
        {
            wdbHelper.close();
            db.close();
            return ar;
        }
        // The summary row's workoutSize is taken as the number of workout rows for this summary;
        // if it is larger than the real count, the OFFSET query finds no row and the list returned
        // so far is cut short.
        int total = sum.workoutSize;
        // The count - 1 gaps make the samples span the whole run, e.g. total 100 with 5 samples
        // gives delta 25 and offsets 0, 25, 50, 75, then 99 for the last.
        double delta = ((double) total) / ((double) (output_sample_count - 1));


        // Short runs are returned whole through getWorkouts; this method's handles are closed
        // first because getWorkouts opens its own.
        if (total < sparse_threshold_count)
        {
            wdbHelper.close();
            db.close();
            ar = getWorkouts(context, summaryId);
            return ar;
        }


        double offset = 0;
        int offset_int;
        Cursor dbCursor = null;
        for (int i = 0; i < output_sample_count; i++)
        {
            // The last sample is pinned to total - 1, because an offset of total would be one past
            // the final row.
            if (i == output_sample_count - 1)
                offset_int = total - 1;
            else
                offset_int = (int) offset;

            try
            {
                // Each sample is its own LIMIT 1 OFFSET query; with no ORDER BY, which row an
                // offset picks follows the order SQLite scans this summary's rows.
                q = "SELECT * FROM workout where summary_id=" + summaryId + " limit 1  offset " + offset_int;
                // The previous iteration's cursor is closed before it is replaced.
                if (dbCursor != null)
                    dbCursor.close();
                dbCursor = db.rawQuery(q, null);
                if (dbCursor.moveToFirst())
                {

                }
                else
                {
                    dbCursor.close();
                    dbCursor = null;
                }


            }
            catch (Exception e)
            {
                Log.i("gpsloggerapp", e.getMessage());
                dbCursor = null;
            }

            // A missing row or a failed query ends sampling early, but it still returns the points
            // already collected.
            if (null == dbCursor)
            {
                wdbHelper.close();
                db.close();
                return ar;
            }

            WorkoutData one = new WorkoutData();

            one.setAll(
                    (long) dbCursor.getDouble(dbCursor.getColumnIndex("TIMESTAMP")),
                    dbCursor.getDouble(dbCursor.getColumnIndex("LATITUDE")),
                    dbCursor.getDouble(dbCursor.getColumnIndex("LONGITUDE")),
                    dbCursor.getDouble(dbCursor.getColumnIndex("ALTIUDE")),
                    dbCursor.getInt(dbCursor.getColumnIndex("HR")),
                    dbCursor.getDouble(dbCursor.getColumnIndex("SPEED")),
                    dbCursor.getDouble(dbCursor.getColumnIndex("DISTANCE"))
            );
            ar.add(one);


            // offset accumulates as a double and is truncated on each use, so a fractional spacing
            // of 2.5 gives offsets 0, 2, 5, 7.
            offset += delta;

        }
        // Cursors from earlier iterations are closed before the next query; the last one is
        // closed here.
        if (dbCursor != null)
            dbCursor.close();

        wdbHelper.close();
        db.close();
        Log.v("gpsloggerapp", "Read_Workout_Table_V2_subsample : " + ar.size());
        return ar;
    }


}
