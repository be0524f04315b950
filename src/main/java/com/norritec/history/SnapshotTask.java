/*
 * Captures a map snapshot of a workout route in the background and records its image file names on
 * the workout's summary row. doInBackground opens the workout database, waits three seconds,
 * creates two image files in the app files directory, has the UI thread request a snapshot whose
 * callback saves a 1024x768 image and a thumbnail into them, and writes both names to the GMAP and
 * GMAP_L columns.
 * onPostExecute logs the time since onPreExecute and sends an empty message with what 0 to the
 * handler, if one was given.
 */
package com.norritec.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Polyline;
import com.norritec.db.WorkoutData;
import com.norritec.db.WorkoutDbOpenHelper;
import com.norritec.fm.PathUtils;
import com.norritec.gpsloggerpro.Myapp;
import com.norritec.misc.ImageSaver;

import java.io.IOException;
import java.util.ArrayList;

public class SnapshotTask extends AsyncTask<String, Integer, Void> {
    Handler handler;    // UI handler
    Context context;
    SQLiteDatabase database;
    WorkoutDbOpenHelper dbHelper;
    GoogleMap map;
    int summaryId;
    ArrayList<WorkoutData> workouts = new ArrayList<>();
    String gmapFile, gmapLargeFile;
    Polyline polyline;
    long startTime;
    long elapsedTime;

    public SnapshotTask(Context context, ArrayList<WorkoutData> workouts, int summaryId, GoogleMap map, Polyline polyline, Handler h) {
        this.context = context;
        this.workouts = workouts;
        this.summaryId = summaryId;
        this.map = map;
        this.polyline = polyline;
        this.handler = h;
    }

    // onPreExecute is run on UIThread
    @Override
    protected void onPreExecute() {
        startTime = System.currentTimeMillis();
    }

    @Override
    protected Void doInBackground(String... strings) {
        // execute must be given at least one string, since element 0 is read; the database opened
        // is always workout.db whatever that value is.
        String dbName = strings[0];

        // 1. open database
        dbHelper = new WorkoutDbOpenHelper(context, "workout.db", null, 1);
        database = dbHelper.getWritableDatabase();
        if (dbHelper == null || database == null) {
            return null;
        }
        Log.v("gpsloggerapp", "TaskSnapShot()");

        // loading stage
        waitSeconds(3);
        // create image file
        try {
            // gmapFile receives the thumbnail and gmapLargeFile the large image. If creation
            // throws, the exception is only printed, and no snapshot is taken nor stored.
            gmapFile = ImageSaver.createImageFile(Myapp.getFilesDirPath(context));
            gmapLargeFile = ImageSaver.createImageFile(Myapp.getFilesDirPath(context));
            // 2. capture a google map snapshot, on the UI thread (map calls belong there)
            publishProgress(0);

            // 3. update db
            updateSummary();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // close db
            database.close();
            dbHelper.close();
        }
        return null;
    }


    // onFinish is run in UI thread
    @Override
    protected void onPostExecute(Void aVoid) {
        onFinished(aVoid);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        reportProgress(values);
    }


    // busy-wait for the given number of seconds (no UI change)
    void waitSeconds(int delay) {
        // Spins without sleeping, counting one second each time more than 1000 ms have passed
        // since the last count, so waitSeconds(3) returns after a little over three seconds and
        // keeps the thread busy all that time; a delay of 0 or less returns at once.
        long last_ms = System.currentTimeMillis();
        while (delay > 0) {
            long now = System.currentTimeMillis();
            if ((now - last_ms) > 1000) {
                delay--;
                last_ms = now;
            }
        }
    }

    public void captureMapSnapshot() {
        GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
            Bitmap snapshot;

            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                snapshot = bitmap;

                // save large and thumbnail
                ImageSaver.saveScaledBitmap(context, gmapLargeFile, bitmap, 1024, 768, false);
                ImageSaver.saveThumbnail(context, gmapFile, bitmap, false);
            }
        };
        // snapshot returns before the callback runs; the bitmap arrives later in onSnapshotReady,
        // which writes both files.
        map.snapshot(callback);
    }

    /**
     * update path file name in database
     */
    private void updateSummary() {
        ContentValues contentValues = new ContentValues();
        // Only the file names are stored, not full paths; HistoryAdapter rebuilds the path from
        // the app files directory. The row updated is the one whose ID equals summaryId.
        String gmap = PathUtils.getFileNameFromPath(gmapFile);
        String gmapl = PathUtils.getFileNameFromPath(gmapLargeFile);
        contentValues.put("GMAP", gmap);
        contentValues.put("GMAP_L", gmapl);
        database.update("summary", contentValues, "ID="
                + summaryId, null);
    }

    // report progress, will run in UI thread
    protected void reportProgress(Integer... values) {
        captureMapSnapshot();
    }

    // finish running, will run in UI thread.
    protected void onFinished(Void x) {
        // startTime was set in onPreExecute, so this covers the wait, the snapshot request and the
        // database update.
        elapsedTime = System.currentTimeMillis() - startTime;
        Log.v("gpsloggerapp", "Benchmark write DB = " + elapsedTime + " ms");
        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
    }
}
