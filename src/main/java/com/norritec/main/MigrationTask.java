/*
 * Updates the summary table of workout.db on a background thread behind a progress dialog. Three
 * steps each run only when the caller's matching flag is false: adding an NMEA flag column, adding
 * WORKOUT_SIZE and NMEA_SIZE count columns, and creating summary_id indexes. The new columns are
 * filled by walking every summary row and querying the nmea and workout tables by that row's ID.
 * The helper and database are opened and closed inside doInBackground. onPostExecute dismisses the
 * dialog if the activity is alive and then calls the callback, which must be set before execute.
 */
package com.norritec.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.norritec.db.SummaryData;
import com.norritec.db.WorkoutDbOpenHelper;
import com.norritec.gpsloggerpro.R;

public class MigrationTask extends AsyncTask<String, Integer, Void> {
    Context context;
    WorkoutDbOpenHelper dbHelper;
    SQLiteDatabase database;
    /**
     * The three flags come from the caller. True means the column or index already exists, so
     * doInBackground skips that step.
     */
    boolean nmeaColumnExists;
    boolean indexesExist;
    boolean workoutSizeColumnExists;
    ProgressDialog progressDialog;
    public interface MigrationCallback {
        void onMigrationDone(String result, int resultcode);
    }

    /**
     * A reference to the caller activity.
     */
    private MigrationCallback callback;

    /**
     * A reference to Activity, used for check isFinish() result before dismiss progress dialog
     */
    Activity activity;

    /**
     * Method to set caller activity object.
     * The caller activity must implement the MigrationCallback interface
     */
    public void setCallback(MigrationCallback callback) {
        this.callback = callback;
    }

    /**
     * Constructor
     */
    public MigrationTask(Context context, Activity a, ProgressDialog pd, boolean nmea, boolean index, boolean workoutsize) {
        this.context = context;
        this.nmeaColumnExists = nmea;
        this.indexesExist = index;
        this.workoutSizeColumnExists = workoutsize;
        this.activity = a;
        this.progressDialog = pd;
    }

    @Override
    protected void onPreExecute() {
        progressDialog.setTitle(context.getString(R.string.DB_OPTIMIZATION) + "...");
        progressDialog.setMessage("");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Void doInBackground(String... strings) {
        String url = strings[0];

        dbHelper = new WorkoutDbOpenHelper(context, "workout.db", null, 1);
        // Opened in the background thread, and used by the helper methods below only until the
        // close at the end of this method.
        database = dbHelper.getWritableDatabase();

        if ((dbHelper != null) && (database != null)) {

            //create nmea column if not exist
            if (!nmeaColumnExists) {
                Log.v("gpsloggerapp", "Add nmea column");
                // The column must exist before fillNmeaFlags runs, because that method reads and
                // writes NMEA.
                addNmeaColumn();
                fillNmeaFlags();
            }

            // This step comes after the NMEA step, because fillSizes also reads the NMEA column
            // when building each SummaryData.
            if (!workoutSizeColumnExists) {
                Log.v("gpsloggerapp", "Add workoutsize column");
                addSizeColumns();
                fillSizes();
            }


            //create indexes if not exist
            if (!indexesExist) {
                // Both CREATE statements use IF NOT EXISTS, so running this step when one index is
                // already present does not fail. The REINDEX statements then rebuild both indexes.
                createIndexes();
            }

            database.close();
            dbHelper.close();
        }

        return null;
    }

    /**
     * add nmea column to summary table
     */
    public void addNmeaColumn() {
        // SQLite's ADD COLUMN leaves NMEA null in existing rows until fillNmeaFlags writes 0 or 1.
        dbHelper.execSql(database, "alter table summary add NMEA integer");
    }

    /**
     * add workout size and nmea size columns to summary table
     */
    public void addSizeColumns() {
        // Both new columns start null in existing rows until fillSizes writes the counts.
        dbHelper.execSql(database, "alter table summary add WORKOUT_SIZE integer");
        dbHelper.execSql(database, "alter table summary add NMEA_SIZE integer");
    }


    /**
     * Fill the nmea flag
     */
    public void fillNmeaFlags() {
        String query = "SELECT * FROM summary";
        boolean hasNmea;
        SummaryData sd;
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                // Only the row ID is used from this object. The NMEA column was just added and
                // holds null, which getInt reads as 0, so the flag passed in is false.
                sd = new SummaryData(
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
                        1 == cursor.getInt(cursor.getColumnIndex("NMEA")), 0, 0
                );
                // Runs one nmea query per summary row. For example, summary 7 with any nmea rows
                // is stored as NMEA=1, and with none as NMEA=0.
                hasNmea = hasNmea(sd.getId());

                ContentValues cv = new ContentValues();
                cv.put("NMEA", hasNmea ? 1 : 0);
                // The where clause is built from the integer ID, so only the row under the cursor
                // is updated.
                database.update("summary", cv, "ID=" + sd.getId(), null);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
    }


    /**
     * Check if this summary_id has nmea segment
     *
     * @param summary_id : sumamry id
     * @return true if nmea exist, false = no such summary id
     */
    public boolean hasNmea(int summary_id) {
        // Starts false, so a failed query, such as one on a missing nmea table, is logged and read
        // as having no NMEA data instead of throwing.
        boolean result = false;
        try {
            String query = "SELECT * FROM nmea where summary_id=" + summary_id;
            Cursor cursor = database.rawQuery(query, null);
            // moveToFirst is true only when at least one matching row exists; no column values are
            // read.
            result = cursor.moveToFirst();
            cursor.close();
        } catch (Exception e) {
            Log.i("gpsloggerapp", e.getMessage());
        }

        return result;
    }

    /**
     * create indexes
     */
    public void createIndexes() {
        String sql;

        Log.v("gpsloggerapp", "create index ...");
        // Both indexes are on summary_id, the column that hasNmea and countRows filter on.
        sql = "CREATE INDEX  IF NOT EXISTS summaryindex on workout ( summary_id ) ";
        dbHelper.execSql(database, sql);

        sql = "CREATE INDEX  IF NOT EXISTS nmeaindex on nmea ( summary_id ) ";
        dbHelper.execSql(database, sql);

        Log.v("gpsloggerapp", "reindex summaryindex ...");
        // REINDEX rebuilds the named index from the current rows of its table.
        sql = "REINDEX summaryindex";
        dbHelper.execSql(database, sql);

        Log.v("gpsloggerapp", "reindex nmeaindex ...");
        sql = "REINDEX nmeaindex";
        dbHelper.execSql(database, sql);

    }

    /**
     * calculate number of workout sample and nmea segment ...
     */
    protected void fillSizes() {
        String query = "SELECT * FROM summary";
        SummaryData sd;
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                //in summary table, create SummaryData object
                sd = new SummaryData(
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
                        1 == cursor.getInt(cursor.getColumnIndex("NMEA")), 0, 0
                );
                //count size
                sd.workoutSize = countRows("workout", sd.getId());
                // For example, summary 3 with 1200 workout rows and no nmea rows gets
                // WORKOUT_SIZE=1200 and NMEA_SIZE=0 written back.
                sd.nmeaSize = countRows("nmea", sd.getId());

                //write back
                ContentValues cv = new ContentValues();
                cv.put("WORKOUT_SIZE", sd.workoutSize);
                cv.put("NMEA_SIZE", sd.nmeaSize);
                database.update("summary", cv, "ID=" + sd.getId(), null);

                Log.v("gpsloggerapp", "SummaryID=" + sd.getId() + " workout size=" + sd.workoutSize + " nmea size=" + sd.nmeaSize);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * count numbers of rows from given table name .
     *
     * @param table_name : table name
     * @param summaryid  : summary id
     * @return number of row
     */
    public int countRows(String table_name, int summaryid) {
        // Starts at 0, so a failed query, for example on a missing table, gives 0 and is only
        // logged.
        int result = 0;
        try {
            // table_name is inserted into the SQL text; the caller in this class passes only
            // workout and nmea.
            String query = "SELECT count(*) FROM " + table_name + " where summary_id=" + summaryid;
            Cursor cursor = database.rawQuery(query, null);
            // count(*) without GROUP BY returns exactly one row, so the 0 branch applies only if
            // the cursor comes back empty.
            result = cursor.moveToFirst()
    ? cursor.getInt(0)
    : 0;
            cursor.close();
        } catch (Exception e) {
            Log.i("gpsloggerapp", e.getMessage());
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Skips dismissing when the activity is finishing, since its window may already be gone.
        if (!activity.isFinishing()) {
            dismissProgress();
        }
        callback.onMigrationDone("abc", 123);
    }

    /**
     * Dismiss progress dialog without crash (if any)
     */
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


}
