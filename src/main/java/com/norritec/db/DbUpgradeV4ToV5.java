/*
 * Brings the workout database to its fifth schema step: run times the work, while
 * upgradeSummaryTable creates the place table and adds start and end place-id columns to summary.
 * Both new columns default to -1, so existing rows read as having no place.
 */
package com.norritec.db;

import android.content.Context;
import android.util.Log;

public class DbUpgradeV4ToV5 {
    Context context = null;
    long startTime;
    long elapsedTime;
    int pendingCount = 0;
    int retryCount = 0;
    String statusText = "";
    int errorCode = 0;


    public DbUpgradeV4ToV5(Context c) {
        context = c;
    }

    public void run() {
        startTime = System.currentTimeMillis();
        upgradeSummaryTable();
        elapsedTime = System.currentTimeMillis() - startTime;
        Log.v("gpsloggerapp", "DB_upgrade_v4_to_v5 : " + elapsedTime + " ms");
    }


    public void upgradeSummaryTable() {
        WorkoutDatabase.createPlaceTable(context);
        DbColumnUtil.addColumn(context, "workout.db", "summary", "PLACE_ID_START integer DEFAULT -1");
        DbColumnUtil.addColumn(context, "workout.db", "summary", "PLACE_ID_END  integer DEFAULT -1");
    }
}
