package com.norritec.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.norritec.data.NMEAData;
import com.norritec.data.PlaceData;
import com.norritec.gpsloggerpro.Myapp;
import com.norritec.misc.FileUtil;
import com.norritec.misc.ImageSaver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Sessions in workout.db for the history tests, written with the app's db classes in the way
 * main/WorkoutSaveTask writes a saved session (summary row, track, NMEA, places, sport type,
 * photos and the map thumbnail files).
 */
public final class SavedSessions {
    private SavedSessions() {
    }

    /**
     * workout.db as the app leaves it on start: the steps of BackupMigrationTask, the columns and
     * indexes of MigrationTask, and the app folders MainActivity makes.
     */
    public static void createDatabase(Context c) {
        new DbUpgradeV1ToV2(c).migrate();
        new DbUpgradeV2ToV3(c).upgradeToV3();
        new DbUpgradeV3ToV4(c).runUpgrade();
        new DbUpgradeV4ToV5(c).run();
        WorkoutDatabase2.addColumn(c, "summary", "NMEA integer");
        WorkoutDatabase2.addColumn(c, "summary", "WORKOUT_SIZE integer");
        WorkoutDatabase2.addColumn(c, "summary", "NMEA_SIZE integer");
        WorkoutDatabase2.createIndexes(c, "workout.db", "summaryindex", "nmeaindex", true);
        FileUtil.createFolder(Myapp.getAppDirectory() + "/.temp");
    }

    /**
     * Saves a session that starts at start ("yyyy-MM-dd HH:mm") with a track of the given number
     * of points, one a minute, about 111 m apart; returns its summary id.
     */
    public static int save(Context c, String start, int points, String sport, String origin, String dest, String note) throws Exception {
        long t0 = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(start).getTime();
        ArrayList<WorkoutData> track = new ArrayList<>();
        CGPSPoint_cum stats = null;
        for (int i = 0; i < points; i++) {
            WorkoutData w = new WorkoutData();
            w.setPoint(t0 + i * 60000L, 35.0 + i * 0.001, 139.0, 10 + i);
            if (stats == null) stats = new CGPSPoint_cum(c, w.toGpsPoint(c));
            else stats.addPoint(w.toGpsPoint(c));
            w.speed = stats.currentSpeedKmh();
            w.distance = stats.getDistanceKm();
            track.add(w);
        }
        int id = insert(c, t0, stats.getElapsedSeconds(), stats.distanceKmRounded(), stats.averageSpeedKmh(),
                stats.ascent, stats.descent, sport, note, track);
        PlaceData from = new PlaceData(-1, origin);
        PlaceData to = new PlaceData(-1, dest);
        WorkoutDatabase.savePlace(c, from);
        WorkoutDatabase.savePlace(c, to);
        ContentValues v = new ContentValues();
        v.put("PLACE_ID_START", from.placeId);
        v.put("PLACE_ID_END", to.placeId);
        update(c, id, v);
        return id;
    }

    /**
     * Saves a session with the given totals, without places, that starts at start (yyyyMMddHHmmss);
     * points are {lat, lng} pairs, one a second. Returns its summary id.
     */
    public static int save(Context c, String sport, String start, double seconds, double km, String note,
                           double[]... points) throws Exception {
        long t0 = new SimpleDateFormat("yyyyMMddHHmmss").parse(start).getTime();
        ArrayList<WorkoutData> track = new ArrayList<>();
        for (int i = 0; i < points.length; i++) {
            WorkoutData w = new WorkoutData();
            w.setPoint(t0 + i * 1000L, points[i][0], points[i][1], 0);
            track.add(w);
        }
        return insert(c, t0, seconds, km, seconds == 0 ? 0 : km * 3600 / seconds, 0, 0, sport, note, track);
    }

    /** Writes the summary row with the columns WorkoutSaveTask.upsertSummary writes, then the track; returns the id. */
    private static int insert(Context c, long t0, double seconds, double km, double kmh, double gain, double loss,
                              String sport, String note, ArrayList<WorkoutData> track) {
        WorkoutDbOpenHelper helper = new WorkoutDbOpenHelper(c, "workout.db", null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put("STARTTIME_MS", t0);
        v.put("STARTTIME", new SimpleDateFormat("yyyyMMddHHmmss").format(t0));
        v.put("DURATION", seconds);
        v.put("DISTANCE", km);
        v.put("AVG_SPEED", kmh);
        v.put("ELEVATION_GAIN", gain);
        v.put("ELEVATION_LOSS", loss);
        v.put("CALORIE", 0);
        v.put("SPORTTYPE", ActivityTypeDao.getOrInsertActivityId(c, db, sport));
        v.put("GMAP", "");
        v.put("NOTE", note);
        v.put("GMAP_L", "");
        v.put("NMEA", false);
        v.put("WORKOUT_SIZE", track.size());
        v.put("NMEA_SIZE", 0);
        int id = (int) db.insert("summary", null, v);
        SessionDb.saveWorkouts(c, db, track, id);
        db.close();
        helper.close();
        return id;
    }

    private static void update(Context c, int id, ContentValues v) {
        WorkoutDbOpenHelper helper = new WorkoutDbOpenHelper(c, "workout.db", null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.update("summary", v, "ID=" + id, null);
        db.close();
        helper.close();
    }

    /** Adds NMEA sentences and sets the summary's NMEA flag and size, as a save with NMEA does. */
    public static void addNmea(Context c, int id, int count) {
        ArrayList<NMEAData> list = new ArrayList<>();
        for (int i = 0; i < count; i++) list.add(new NMEAData(i * 1000L, "$GPGGA," + i));
        WorkoutDbOpenHelper helper = new WorkoutDbOpenHelper(c, "workout.db", null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();
        SessionDb.saveNmeaData(c, db, list, id);
        ContentValues v = new ContentValues();
        v.put("NMEA", true);
        v.put("NMEA_SIZE", count);
        db.update("summary", v, "ID=" + id, null);
        db.close();
        helper.close();
    }

    /** Writes the map thumbnail and large image into the files folder and names them in GMAP and GMAP_L; returns the thumbnail's name. */
    public static String addMap(Context c, int id) throws Exception {
        Bitmap map = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        map.eraseColor(Color.GREEN);
        String thumb = ImageSaver.createImageFile(Myapp.getFilesDirPath(c));
        String large = ImageSaver.createImageFile(Myapp.getFilesDirPath(c));
        ImageSaver.saveScaledBitmap(c, large, map, 1024, 768, false);
        ImageSaver.saveThumbnail(c, thumb, map, false);
        ContentValues v = new ContentValues();
        v.put("GMAP", new java.io.File(thumb).getName());
        v.put("GMAP_L", new java.io.File(large).getName());
        update(c, id, v);
        return new java.io.File(thumb).getName();
    }

    /** Adds a photo row of one colour with EXIF GPS text, as WorkoutSaveTask.insertPhoto writes it. */
    public static void addPhoto(Context c, int id, int color) {
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        ContentValues v = new ContentValues();
        v.put("SUMMARY_ID", id);
        v.put("PHOTO", out.toByteArray());
        v.put("THUNMNAIL", out.toByteArray());
        v.put("ORIENTATION", 1);
        v.put("PHOTO_M", out.toByteArray());
        v.put("DATETIME", "2024:03:05 10:00:00");
        v.put("LAT", "35/1,0/1,0/1");
        v.put("N_S", "N");
        v.put("LNG", "139/1,0/1,0/1");
        v.put("E_W", "E");
        WorkoutDbOpenHelper helper = new WorkoutDbOpenHelper(c, "workout.db", null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.insert("photo", null, v);
        db.close();
        helper.close();
    }

    /** A summary row with only its STARTTIME, and a photo file p1.jpg in the files folder, for the backup screens; returns the photo. */
    public static File addBareRowAndPhoto(Context c) throws Exception {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(c.getDatabasePath("workout.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        ContentValues row = new ContentValues();
        row.put("STARTTIME", "2024-05-01 10:00");
        db.insert("summary", null, row);
        db.close();
        File photo = new File(c.getFilesDir(), "p1.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        return photo;
    }

    /** Count of rows in a workout.db table that match where (plain SQL, test values only). */
    public static int count(Context c, String table, String where) {
        return DbUtil.countRows(c, "workout.db", table, where);
    }
}
