/*
 * Adds five text columns (DATETIME, LAT, N_S, LNG, E_W) to the photo table of workout.db, one
 * DbColumnUtil.addColumn call each, and logs how long that took. The constructor only stores the
 * context that upgradeToV3 passes on to each call.
 */
package com.norritec.db;

import android.content.Context;
import android.util.Log;

public class DbUpgradeV2ToV3 {
    Context context;
    long startTime, elapsed;
    int version=0,count =0;
    String note="";
    int flags=0;

    public DbUpgradeV2ToV3(Context context) {
        this.context = context;
    }

    /**
     * Add the photo location columns to photo table
     */
    public void upgradeToV3() {
        // Taken before the first addColumn call so the logged elapsed time covers all five
        // columns.
        startTime = System.currentTimeMillis();

        //add DATETIME, LAT, N_S, LNG, E_W to photo table
        DbColumnUtil.addColumn(context,"workout.db","photo","DATETIME TEXT");
        DbColumnUtil.addColumn(context,"workout.db","photo","LAT TEXT");
        DbColumnUtil.addColumn(context,"workout.db","photo","N_S TEXT");
        DbColumnUtil.addColumn(context,"workout.db","photo","LNG TEXT");
        DbColumnUtil.addColumn(context,"workout.db","photo","E_W TEXT");

        //logging
        elapsed = System.currentTimeMillis() - startTime;
        Log.v("gpsloggerapp", "DB_upgrade_v2_to_v3 : " + elapsed + " ms");
    }

}
