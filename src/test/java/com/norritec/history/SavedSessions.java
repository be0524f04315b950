package com.norritec.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norritec.db.ActivityTypeDao;
import com.norritec.db.DbUpgradeV1ToV2;
import com.norritec.db.DbUpgradeV2ToV3;
import com.norritec.db.DbUpgradeV3ToV4;
import com.norritec.db.DbUpgradeV4ToV5;
import com.norritec.db.SessionDb;
import com.norritec.db.WorkoutData;
import com.norritec.db.WorkoutDatabase2;
import com.norritec.db.WorkoutDbOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Sessions in workout.db as the app saves them: the schema from the app's own upgrade steps
 * (BackupMigrationTask's chain, then MigrationTask's columns), a summary row with the columns
 * WorkoutSaveTask.upsertSummary writes, and the points through SessionDb.saveWorkouts.
 */
final class SavedSessions {
    private SavedSessions() {
    }

    static void createWorkoutDb(Context c) {
        new DbUpgradeV1ToV2(c).migrate();
        new DbUpgradeV2ToV3(c).upgradeToV3();
        new DbUpgradeV3ToV4(c).runUpgrade();
        new DbUpgradeV4ToV5(c).run();
        WorkoutDatabase2.addColumn(c, "summary", "NMEA integer");
        WorkoutDatabase2.addColumn(c, "summary", "WORKOUT_SIZE integer");
        WorkoutDatabase2.addColumn(c, "summary", "NMEA_SIZE integer");
    }

    /** Saves one session starting at start (yyyyMMddHHmmss); points are {lat, lng} pairs. */
    static int save(Context c, String sport, String start, double seconds, double km, String note,
                    double[]... points) throws Exception {
        WorkoutDbOpenHelper helper = new WorkoutDbOpenHelper(c, "workout.db", null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();
        long startMs = new SimpleDateFormat("yyyyMMddHHmmss").parse(start).getTime();

        ContentValues v = new ContentValues();
        v.put("STARTTIME_MS", startMs);
        v.put("STARTTIME", start);
        v.put("DURATION", seconds);
        v.put("DISTANCE", km);
        v.put("AVG_SPEED", seconds == 0 ? 0 : km * 3600 / seconds);
        v.put("ELEVATION_GAIN", 0.0);
        v.put("ELEVATION_LOSS", 0.0);
        v.put("CALORIE", 0.0);
        v.put("SPORTTYPE", (int) ActivityTypeDao.getOrInsertActivityId(c, db, sport));
        v.put("GMAP", "");
        v.put("NOTE", note);
        v.put("GMAP_L", "");
        v.put("NMEA", false);
        v.put("WORKOUT_SIZE", points.length);
        v.put("NMEA_SIZE", 0);
        int id = (int) db.insert("summary", null, v);

        ArrayList<WorkoutData> track = new ArrayList<>();
        for (int i = 0; i < points.length; i++) {
            WorkoutData w = new WorkoutData();
            w.setAll(startMs + i * 1000L, points[i][0], points[i][1], 0, 0, 0, 0);
            track.add(w);
        }
        SessionDb.saveWorkouts(c, db, track, id);
        db.close();
        helper.close();
        return id;
    }
}
