/*
 * Brings the workout database to its fourth schema step by creating the activity table and, when
 * that table holds no row with a positive id, seeding it with six default activity types. The
 * constructor stores the context that every later call uses, and runUpgrade logs how long the work
 * took.
 */
package com.norritec.db;

import android.content.Context;
import android.util.Log;

import com.norritec.data.ActivityTypeData;
import com.norritec.gpsloggerpro.R;

import java.util.ArrayList;

public class DbUpgradeV3ToV4 {

    Context context = null;
    long startTime;
    long elapsedTime;
    int pendingCount = 0;
    int retryCount = 0;
    String statusText = "";
    int errorCode = 0;


    public DbUpgradeV3ToV4(Context c) {
        context = c;
    }

    public void runUpgrade() {
        startTime = System.currentTimeMillis();

        ActivityTypeDao.createActivityTable(context);   //create activity table

        //fill activity table with default types when it is empty
        int rowCount = DbUtil.countRows(context, "workout.db", "activity", " id>0");
        // Seeding happens only on a zero count, so a rerun after the defaults were stored with
        // positive ids adds nothing.
        if (rowCount == 0) {
            ArrayList<ActivityTypeData> def_type = new ArrayList<>();

            // Names come from string resources, so the stored defaults use the device language at
            // upgrade time.
            def_type.add(new ActivityTypeData(-1, context.getString(R.string.ACT_RUNNING)));
            def_type.add(new ActivityTypeData(-1, context.getString(R.string.ACT_WALKING)));
            def_type.add(new ActivityTypeData(-1, context.getString(R.string.ACT_BIKING)));
            def_type.add(new ActivityTypeData(-1, context.getString(R.string.ACT_DRIVING)));
            def_type.add(new ActivityTypeData(-1, context.getString(R.string.ACT_SKIING)));
            def_type.add(new ActivityTypeData(-1, context.getString(R.string.ACT_SNOW_BOARDING)));
            ActivityTypeDao.saveActivityTypes(context, def_type);
        }

        elapsedTime = System.currentTimeMillis() - startTime;
        Log.v("gpsloggerapp", "DB_upgrade_v3_to_v4 : " + elapsedTime + " ms");
    }

}
