/*
 * Fills the workout database with synthetic sessions on a background thread while a non-cancelable
 * progress dialog stays on screen. For each session, saveAll generates a random walk into the
 * shared points list and inserts a placeholder summary row to obtain summaryId. finishSummary then
 * computes speed, distance and elevation, rewrites that row and bulk-inserts the points. When
 * virtualGps is set, five NMEA rows per point follow under the same summaryId. Progress reaches
 * the UI through publishProgress every 1000 points, and onPostExecute dismisses the dialog and
 * calls the SaveListener, which must be set by then.
 */
package com.norritec.main;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;

import com.norritec.db.CGPSPoint;
import com.norritec.db.WorkoutDbOpenHelper;
import com.norritec.gpsloggerpro.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Random;

/************
 *  To generate huge number of session data for testing
 */
public class SessionSaveTask extends AsyncTask<String, Integer, Void> {
    long sessionCount;              // save number of sessions
    long pointCount;                // point of every session
    /**
     * Reused by every session: cleared in generatePoints, then filled with speed and distance and
     * written out by finishSummary.
     */
    ArrayList<CGPSPoint> points = new ArrayList<CGPSPoint>();
    Context context;
    ProgressDialog progressDialog;
    WorkoutDbOpenHelper dbHelper;
    SQLiteDatabase database;
    String startTimeStr = "";       // start time of workout
    /**
     * Row id of the current session's summary. insertSummary sets it, and finishSummary and the
     * NMEA inserts read it, so they must run after it.
     */
    int summaryId = -1;
    /**
     * Written on the background thread and read by showProgress on the UI thread to build the
     * progress message.
     */
    long sessionIndex;
    boolean virtualGps;
    private SaveListener listener;

    public SessionSaveTask(Context context, long sessionCount, long pointCount, boolean virtualGps) {
        this.context = context;
        this.sessionCount = sessionCount;
        this.pointCount = pointCount;
        this.virtualGps = virtualGps;
        // Created in the constructor so that onPreExecute can show it on the UI thread.
        progressDialog = new ProgressDialog(context);
    }

    public void setListener(SaveListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        progressDialog.setTitle(context.getString(R.string.SAVING) + "...");
        progressDialog.setMessage("");
        // Not cancelable, so the dialog stays up until dismissAndNotify removes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Void doInBackground(String... params) {
        // params are passed along, but saveAll does not read them.
        saveAll(params);
        return null;
    }

    protected void onProgressUpdate(Integer... values) {
        showProgress(values);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        dismissAndNotify(aVoid);
    }

    // heavy lifting, run in background
    protected Void saveAll(String... params) {

        //open database
        String db_filename = "workout.db";
        // Writes to the saved workouts in workout.db (version 1, as its other openers use).
        dbHelper = new WorkoutDbOpenHelper(context, db_filename, null, 1);
        database = dbHelper.getWritableDatabase();
        // On an early return the database is closed and the listener is still notified.
        if (dbHelper == null || database == null || sessionCount == 0 || pointCount == 0) {        // no database or database connection error
            if (dbHelper != null) dbHelper.close();
            return null;
        }

        // Per-session order matters. Points must exist before the summary insert reads the first
        // one, the summary id must exist before finishSummary updates it and writes points, and
        // the NMEA rows reuse that id.
        for (long i = 0; i < sessionCount; i++) {
            sessionIndex = i;
            generatePoints(pointCount);
            insertSummary();
            finishSummary();
            if (virtualGps) {
                addNmeaRecords();
            }
        }
        database.close();
        dbHelper.close();
        return null;
    }

    /**
     * Random walk from a fixed start. Each coordinate moves by up to 999 / 10000000 = 0.0000999
     * degrees per step, timestamps are 1000 ms apart from the current time, and altitude stays 0.
     */
    public void generatePoints(long count) {
        points.clear();
        Random rand = new Random(System.currentTimeMillis());
        long ts = System.currentTimeMillis();        // millisecond
        double latitude = 22.3927425;
        double longitude = 113.9762127;
        int idx = 0;
        while (idx < count) {
            CGPSPoint gps = new CGPSPoint(context);
            gps.time = ts;
            gps.latitude = latitude + (rand.nextInt(2) == 1 ? 1 : -1) * rand.nextInt(1000) / 10000000.0;
            gps.longitude = longitude + (rand.nextInt(2) == 1 ? 1 : -1) * rand.nextInt(1000) / 10000000.0;
            gps.altitude = 0;

            points.add(gps);         // Add 1 data point
            // The next step starts from this point, which makes the path continuous.
            latitude = gps.latitude;
            longitude = gps.longitude;
            idx++;
            ts += 1000;
        }
    }

    /**
     * Inserts a row with zero statistics first so that its id is known; finishSummary later
     * overwrites it with the computed values. The NMEA size of 5 per point matches what
     * addNmeaRecords writes.
     */
    private void insertSummary() {
        summaryId = -1;
        CGPSPoint gps = points.get(0);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        startTimeStr = sdf.format(gps.time);    // e.g. 20150101093012
        // The long row id is narrowed to int; -1 comes back when there is no database or the
        // insert fails.
        summaryId = (int) writeSummary(summaryId, gps.time, startTimeStr, 0, 0, 0, 0, 0, 0, 0, "",
                "", "", virtualGps, pointCount, virtualGps ? 5 * pointCount : 0);        // write summary
    }

    /**
     * write to database summary table
     *
     * @param id             Row index, -1 to insert a new row
     * @param startTime      mS
     * @param startTime_str  yyyyMMddHHmmss,e.g. 20150101093012
     * @param duration       seconds
     * @param cumulative     distance in km
     * @param avg_speed      km/hr
     * @param elevation_gain meter
     * @param elevation_loss meter
     * @param calorie        kcal
     * @param sporttype      sport type
     * @param gmap           map image filename
     * @param note           note text
     * @param gmapL          large map image filename
     * @param haveNmea       whether NMEA sentences are stored
     * @param size_workout   number of workout points
     * @param size_nmea      number of NMEA sentences
     * @return the new row id, the given id after an update, or -1 without database
     */
    private long writeSummary(int id, long startTime, String startTime_str, double duration, double cumulative, double avg_speed, double elevation_gain, double elevation_loss, double calorie, int sporttype, String gmap,
                              String note, String gmapL, boolean haveNmea, long size_workout, long size_nmea) {
        if (database == null) {
            return -1;
        }
        ContentValues v = new ContentValues();
        v.put("STARTTIME_MS", startTime);
        v.put("STARTTIME", startTime_str);
        v.put("DURATION", duration);
        // Rounds to three decimals, for example 1.23456 km becomes (int)(1234.56 + 0.5) = 1235,
        // which gives 1.235.
        v.put("DISTANCE", (int) (cumulative * 1000 + 0.5) / 1000.0);
        // Rounds to one decimal, for example 12.34 becomes (int)(123.4 + 0.5) = 123, which gives
        // 12.3.
        v.put("AVG_SPEED", (int) (avg_speed * 10 + 0.5) / 10.0);
        v.put("ELEVATION_GAIN", elevation_gain);
        v.put("ELEVATION_LOSS", elevation_loss);
        v.put("CALORIE", calorie);
        v.put("SPORTTYPE", sporttype);
        v.put("GMAP", gmap);
        v.put("NOTE", note);
        v.put("GMAP_L", gmapL);
        v.put("NMEA", haveNmea);
        v.put("WORKOUT_SIZE", (int) size_workout);
        v.put("NMEA_SIZE", (int) size_nmea);

        long res = -1;
        if (id == -1) {
            res = database.insert("summary", null, v);
        } else {
            // The id is concatenated into the WHERE clause. The affected-row count is not checked,
            // so the given id is returned either way.
            database.update("summary", v, "ID=" + id, null);
            res = id;
        }

        return res;
    }

    /// finish summary
    protected void finishSummary() {
        // points is not empty here because saveAll returns early when pointCount is 0.
        int pt_cnt = points.size();
        CGPSPoint gps = null;
        CGPSPoint p0 = points.get(0);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String strStartTime = sdf.format(p0.time);      //e.g. 20150101093012


        double distance = 0;                    // km
        long start_time = 0;                          //  mS
        double lat = 0, lon = 0, altitude = 0, last_altitude = 0;              // latitude and longitude
        double speed = 0;
        double elevation_gain = 0;
        double elevation_loss = 0;
        for (int i = 0; i < pt_cnt; i++) {
            gps = points.get(i);
            altitude = gps.altitude;
            // Negative altitudes count as 0 in the elevation sums.
            if (altitude < 0) {
                altitude = 0;
            }

            // For the first point, the previous position and time are the point itself, so d is 0
            // and speed is 0.
            if (i == 0) {                     // first GPS record
                start_time = gps.time;
                last_altitude = altitude;
                lat = gps.latitude;
                lon = gps.longitude;
            }

            // compute speed
            double d = gps.greatCircleDistance(lat, lon, gps.latitude, gps.longitude);    // return meters
            if (start_time != gps.time) {                   // latter one
                // Metres over milliseconds, times 1000, gives metres per second; for example 10 m
                // over 1000 ms is 10 m/s.
                speed = 1000 * d / (double) (gps.time - start_time);
            } else {
                speed = 0;
            }

            // compute elevation
            if ((altitude - last_altitude) > 0) {
                elevation_gain += (altitude - last_altitude);
            } else {
                elevation_loss += (altitude - last_altitude);
            }

            // update variables
            distance += d / 1000.0;         // convert to km
            // The running total is rounded to 0.001 km after each step, not only at the end.
            distance = (int) (distance * 1000 + 0.5) / 1000.0;
            // Converted to km/h with one decimal: 10 m/s times 3.6 gives 36.0.
            gps.speed = (int) (speed * 3.6 * 10 + 0.5) / 10.0;
            gps.distance = distance;
            points.set(i, gps);

            start_time = gps.time;
            lat = gps.latitude;
            lon = gps.longitude;
            last_altitude = altitude;
        }

        //// write summary
        double duration = 0, avg_speed = 0;
        int point_count = points.size();
        // A single point would give a duration of 0, so it is handled apart to avoid dividing by
        // zero. Otherwise 3600 points give 3599 s, and 3600 * km / s yields km/h.
        if (point_count == 1) {
            duration = 0;
            avg_speed = 0;
        } else {
            CGPSPoint point0 = points.get(0);
            CGPSPoint pointe = points.get(point_count - 1);
            duration = (pointe.time - point0.time) / 1000.0;
            avg_speed = 3600 * distance / duration;
        }


        // A small and a large map image name are each picked at random from these fixed lists,
        // independently of each other.
        String gmap_list[] = {"JPEG_20150328_152504_238393394.jpg", "JPEG_20150328_154101_-1809755464.jpg",
                "JPEG_20150329_174834_238393394.jpg"};
        String gmap_l_list[] = {"JPEG_20150328_152504_1702915037.jpg", "JPEG_20150328_154101_443209494.jpg",
                "JPEG_20150329_174834_1702915037.jpg"};
        int len = gmap_list.length;
        Random rand = new Random(System.currentTimeMillis());

        // With summaryId already set, writeSummary takes the update branch; if the earlier insert
        // returned -1, this call inserts a new row instead.
        writeSummary(summaryId, p0.time, strStartTime, duration, distance, avg_speed, elevation_gain,
                elevation_loss, 0, 0, gmap_list[rand.nextInt(len)], "", gmap_l_list[rand.nextInt(len)], virtualGps, pointCount, virtualGps ? 5 * pointCount : 0);        // write summary back

        // write points to workout
        insertWorkoutPoints(summaryId);
    }

    // insert workout points to database
    private void insertWorkoutPoints(int id) {
        String sql = "insert into workout (\tSUMMARY_ID, TIMESTAMP ,LATITUDE,LONGITUDE,ALTIUDE,SPEED,DISTANCE) values(?,?,?,?,?,?,?)";

        // One compiled statement is reused for every row, with its bindings cleared each time, and
        // all rows of the session go into a single transaction.
        SQLiteStatement insertStmt = database.compileStatement(sql);
        database.beginTransaction();
        try {
            for (int i = 0; i < points.size(); i++) {
                CGPSPoint p = points.get(i);
                insertStmt.clearBindings();
                insertStmt.bindLong(1, id);
                insertStmt.bindDouble(2, p.time);
                insertStmt.bindDouble(3, p.latitude);
                insertStmt.bindDouble(4, p.longitude);
                insertStmt.bindDouble(5, p.altitude);
                insertStmt.bindDouble(6, p.speed);
                insertStmt.bindDouble(7, p.distance);
                insertStmt.execute();

                // Reports at rows 0, 1000, 2000 and so on; publishProgress hands the index to
                // onProgressUpdate on the UI thread.
                if (i % 1000 == 0) {
                    publishProgress(i);
                }
            }
            insertStmt.close();
            // Without this call, endTransaction rolls back every row of the session, as happens
            // when execute throws.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void addNmeaRecords() {
        String str_test[] = {
                "$GPGSA,A,1,,,,,,,,,,,,,,,*1E\r\n",
                "$GNGSA,A,1,,,,,,,,,,,,,,,*00\r\n",
                "$GPGSV,3,1,11,21,45,157,19,02,00,032,,05,12,057,,09,05,337,*7E\r\n",
                "$GPGSV,3,2,11,16,23,292,,20,03,019,,23,11,309,,25,24,113,*77\r\n",
                "$GPGSV,3,3,11,27,02,244,,29,48,064,,31,50,210,*4D\r\n"
        };

        ArrayList<String> list = new ArrayList<String>();
        // Five sentences are added per point, and since 1000 is a multiple of 5 the size check
        // hits exactly every 200 points. For example, 3600 points give 18000 rows in 18 full
        // batches with no remainder.
        for (int i = 0; i < pointCount; i++) {
            list.add(str_test[0]);
            list.add(str_test[1]);
            list.add(str_test[2]);
            list.add(str_test[3]);
            list.add(str_test[4]);

            if (list.size() % 1000 == 0) {
                insertNmeaBatch(list);
                list.clear();
            }
        }
        // Flushes what is left; for example 250 points leave 250 rows after one batch of 1000.
        if (list.size() != 0) {
            insertNmeaBatch(list);
            list.clear();
        }
    }

    /**
     * Insert a string array to NMEA table
     *
     * @param lines NMEA sentences to insert
     */
    private void insertNmeaBatch(ArrayList<String> lines) {
        String sql = "insert into nmea (\tSUMMARY_ID, TIMESTAMP ,SENTENCE) values(?,?,?)";

        SQLiteStatement insertStmt = database.compileStatement(sql);
        database.beginTransaction();
        try {
            for (int i = 0; i < lines.size(); i++) {
                insertStmt.clearBindings();
                insertStmt.bindLong(1, summaryId);
                // Each row gets the wall-clock time at insert, not the time of any generated
                // point.
                insertStmt.bindDouble(2, System.currentTimeMillis());
                insertStmt.bindString(3, lines.get(i));
                insertStmt.execute();
            }
            insertStmt.close();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }


    protected void showProgress(Integer... values) {
        // values[0] is the row index passed by insertWorkoutPoints, not a count of saved rows.
        progressDialog.setMessage("workout=" + sessionIndex + " data points=" + values[0]);
    }

    protected void dismissAndNotify(Void aVoid) {
        // Skips the dismiss when the dialog is already gone.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Precondition: setListener has been called by this point. The filename and count passed
        // are fixed values.
        listener.onSaved("abc", 123);
    }

    public interface SaveListener {
        void onSaved(String filename, int count);
    }
}
