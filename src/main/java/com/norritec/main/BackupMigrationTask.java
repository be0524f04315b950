/*
 * Migrates the app's database on a background thread behind a non-cancelable progress dialog. It
 * first copies workout.db to the app directory when the detected type is not the default. It then
 * runs the upgrade steps in version order. Each step's check calls DbTypeDetector.detectType
 * again, so one run can pass through several versions. onPostExecute dismisses the dialog only
 * while the activity is alive and then calls the callback, so setCallback must be called before
 * execute.
 */
package com.norritec.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norritec.db.DbTypeDetector;
import com.norritec.db.DbUpgradeV1ToV2;
import com.norritec.db.DbUpgradeV2ToV3;
import com.norritec.db.DbUpgradeV3ToV4;
import com.norritec.db.DbUpgradeV4ToV5;
import com.norritec.gpsloggerpro.Myapp;
import com.norritec.gpsloggerpro.R;
import com.norritec.misc.FileCopyUtil;

import java.io.File;

public class BackupMigrationTask extends AsyncTask<String, Integer, Void> {
    Context context;
    ProgressDialog progressDialog;
    int count = 0;
    int step = 0;
    String label = "";

    int lastResult = 0;

    public interface BackupCallback {
        void onBackupDone(String result, int resultcode);
    }

    /**
     * A reference to the caller activity.
     */
    private BackupCallback callback;

    /**
     * A reference to Activity, used for check isFinish() result before dismiss progress dialog
     */
    Activity activity;

    /**
     * Method to set caller activity object.
     * The caller activity must implement the BackupCallback interface
     */
    public void setCallback(BackupCallback callback) {
        this.callback = callback;
    }

    /**
     * Constructor
     */
    public BackupMigrationTask(Context context, Activity a, ProgressDialog pd) {
        this.context = context;
        this.activity = a;
        this.progressDialog = pd;
    }

    @Override
    protected void onPreExecute() {
        // Reset on each run, before the dialog is shown on the UI thread.
        count = 0;
        progressDialog.setTitle(context.getString(R.string.DBASE_MIGRATION) + "...");
        progressDialog.setMessage("");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Void doInBackground(String... strings) {
        String url = strings[0];
        // The backup is taken once, before any upgrade step changes the file.
        if (DbTypeDetector.detectType(context) != DbTypeDetector.DEFAULT_TYPE) {  //not current type, backup db
            backupDatabase();
        }
        // These are separate ifs rather than else-ifs, and each one detects the type again. A
        // TYPE_WORKOUT database is upgraded to V3, and if it is then detected as TYPE_PHOTO, it
        // also goes through V3ToV4 in the same run.
        if (DbTypeDetector.detectType(context) == DbTypeDetector.TYPE_NONE) {
            new DbUpgradeV1ToV2(context).migrate();

        }
        if (DbTypeDetector.detectType(context) == DbTypeDetector.TYPE_WORKOUT) {
            new DbUpgradeV2ToV3(context).upgradeToV3();
        }
        if (DbTypeDetector.detectType(context) == DbTypeDetector.TYPE_PHOTO) {
            new DbUpgradeV3ToV4(context).runUpgrade();

        }
        if (DbTypeDetector.detectType(context) == DbTypeDetector.TYPE_ACTIVITY) {
            new DbUpgradeV4ToV5(context).run();
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // isFinishing guards against dismissing a dialog whose window belongs to an activity that
        // is already going away.
        if (!activity.isFinishing()) {
            dismissProgress();
        }
        callback.onBackupDone("abc", 123);
    }


    /**
     * Save existing DB to sdcard folder
     */
    public void backupDatabase() {
        String backup_path = Myapp.getAppDirectory() + "/workout_mirgration.db";
        File f = new File(backup_path);
        File db_file = context.getDatabasePath("workout.db");

        // Removes any earlier backup so the copy starts from an absent target. The copy result is
        // only logged, so the upgrades still run after a failed backup.
        f.delete();
        int b = FileCopyUtil.copyFile(db_file, f); //backup db file
        Log.i("gpsloggerapp", "Backup workout.db --> SDcard result=" + b);

        String[] paths = new String[2];
        paths[0] = backup_path;
        paths[1] = backup_path;

        FileCopyUtil.scanFiles(context, paths);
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
