/*
 * Recomputes a workout's derived values from the given point list and writes both the points and
 * the summary row to the database in the background. onPreExecute shows the shared progress
 * dialog. doInBackground opens workout.db and runs computeSummary, which ends in updateSummaryRow.
 * onPostExecute dismisses the dialog and posts a message to handler. The point list and the
 * summary are the caller's own objects and are changed in place, so the caller sees the new values
 * once the message arrives.
 */
package com.norritec.history_cutter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norritec.db.CGPSPoint;
import com.norritec.db.CGPSPoint_cum;
import com.norritec.db.DbUtil;
import com.norritec.db.SessionDb;
import com.norritec.db.SummaryData;
import com.norritec.db.WorkoutData;
import com.norritec.db.WorkoutDbOpenHelper;
import com.norritec.gpsloggerpro.R;

import java.util.ArrayList;

public class SaveWorkoutTask extends AsyncTask<String, Integer, Void> {
    Context context;
    Activity activity;

    int workoutCount = 0;

    ArrayList<WorkoutData> workouts;
    ProgressDialog progressDialog;
    SummaryData summary; //summary row to update


    SQLiteDatabase db;
    WorkoutDbOpenHelper open_helper;

    Handler handler;

    /**
     * Wall-clock start time and duration, used only for the benchmark log line.
     */
    long startTime, elapsedTime;

    public SaveWorkoutTask(Context context, Activity activity, ProgressDialog progressDialog, ArrayList<WorkoutData> workouts, SummaryData summary, Handler handler) {
        this.context = context;
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.workouts = workouts;
        this.summary = summary;
        this.handler = handler;
    }


    @Override
    protected void onPreExecute() {
        workoutCount = workouts.size();
        progressDialog.setTitle(context.getString(R.string.SAVING) + "...");
        progressDialog.setMessage("");
        progressDialog.setCancelable(false);
        progressDialog.show();
        startTime = System.currentTimeMillis();

    }

    @Override
    protected Void doInBackground(String... params) {

        String varStr = params[0];
        // Writes go through this helper's writable connection, which is closed again before the
        // method returns.
        open_helper = new WorkoutDbOpenHelper(context, "workout.db", null, 1);
        db = open_helper.getWritableDatabase();

        if (open_helper != null && db != null) {
            computeSummary();

            db.close();
            open_helper.close();
        }


        return null;
    }

    /**
     * Feeds the points through one CGPSPoint_cum in list order: the first point seeds it and each
     * later point is added. After each step, the point's speed and distance fields are overwritten
     * with the accumulator's current speed and distance. The resulting totals fill the summary. An
     * empty list skips the database rewrite and sets every total to zero.
     */
    public void computeSummary() {
        double duration, distance, avg_speed, ascent, descent;
        int sample_count;
        CGPSPoint_cum cum = null;
        boolean firstloc = true;

        //compute summary
        if (workouts.size() == 0) {
            duration = distance = avg_speed = ascent = descent = 0.0;
            sample_count = workouts.size();
        } else {
            for (int idx = 0; idx < workouts.size(); idx++) {
                CGPSPoint pt = workouts.get(idx).toGpsPoint(context);
                if (firstloc) {
                    cum = new CGPSPoint_cum(context, pt);
                    firstloc = false;
                } else
                    cum.addPoint(pt);

                WorkoutData tmp_workoutdata = workouts.get(idx);
                tmp_workoutdata.speed = cum.currentSpeedKmh();
                tmp_workoutdata.distance = cum.getDistanceKm();

                workouts.set(idx, tmp_workoutdata);

            }

            //remove old data and write again
            DbUtil.deleteWhere(context, "workout.db", "workout", "summary_id=" + summary.getId());
            // Saving through the open db after the deletion leaves this summary id with exactly
            // the current list of points.
            SessionDb.saveWorkouts(context, db, workouts, summary.getId());

            //get cum values
            duration = cum.getElapsedSeconds();
            // The totals come from the accumulator's state after the last point.
            distance = cum.distanceKmRounded();
            ascent = cum.ascent;
            descent = cum.descent;
            avg_speed = cum.averageSpeedKmh();
            sample_count = workouts.size();
        }

        //fill summary row
        summary.duration = duration;
        summary.distance = distance;
        summary.ascent = ascent;
        summary.descent = descent;
        summary.speed = avg_speed;
        summary.workoutSize = sample_count;

        //update summary row
        updateSummaryRow();
    }

    //update duration, distance, speed and elevation gain/loss of the summary row
    private void updateSummaryRow() {
        if (db != null) {

            // Adding 0.5 and then truncating with the int cast rounds half up for non-negative
            // values: speed to one decimal place and distance to three.
            summary.speed = (double) ((int) (summary.speed * 10 + 0.5)) / 10.0; //19.57 = 19.6
            summary.distance = (double) ((int) ((summary.distance * 1000) + 0.5)) / 1000.0; //19.3995 = 19.400

            ContentValues values = new ContentValues();


            values.put("DURATION", summary.duration);
            values.put("DISTANCE", summary.distance);
            values.put("AVG_SPEED", summary.speed);
            values.put("ELEVATION_GAIN", summary.ascent);
            values.put("ELEVATION_LOSS", summary.descent);
            values.put("WORKOUT_SIZE", summary.workoutSize);

            // Only the row whose ID matches this summary is updated; its other columns keep their
            // values.
            db.update("summary", values, "ID=" + summary.getId(), null);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // With an empty list the dialog message is left unchanged.
        double percent = 100.0;
        //prevent divide by zero
        if (workouts.size() != 0) {
            // For example, 30 of 120 points gives 25.00 %; anything above 100 is clamped.
            percent = ((double) values[0] * 100.0) / ((double) workouts.size());

            if (percent > 100.0)
                percent = 100.0;
            progressDialog.setMessage(String.format("%.2f %%", percent));
        }

    }

    @Override
    protected void onPostExecute(Void aVoid) {
        elapsedTime = System.currentTimeMillis() - startTime;
        Log.v("gpsloggerapp", "Benchmark write DB = " + elapsedTime + " ms");

        // Skips dismissing the dialog when the activity is already finishing.
        if (!activity.isFinishing()) {
            dismissProgress();
        }

        //send message to calling activity/fragment
        if (handler != null) {
            Message msg = new Message();
            // arg1 is set to 1000; the handler in Activity_cutter ignores it and reacts to any
            // non-null message.
            msg.arg1 = 1000;
            handler.sendMessage(msg);
        }
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }


}
