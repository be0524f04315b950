/*
 * Builds each of four older layouts of workout.db, opens the main screen on it, and checks the
 * result. It looks for a migration copy file, summaries with filled point and sentence counts and
 * place IDs of -1, fixes and sentences in the shared workout and nmea tables, no per-session
 * tables, and a photo table with the later columns. seed writes the two sessions described by the
 * parallel arrays START, POINTS and NMEA. A second test shows which form 1 per-session tables the
 * upgrade leaves whole.
 */
package com.norritec.gpsloggerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The main screen upgrades each older form of workout.db to the current one on resume. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeDatabaseTest {
    /**
     * Index s describes session s in all three arrays; its summary ID after seeding is s + 1.
     */
    static final String[] START = {"20150301080000", "20150302090000"};
    static final int[] POINTS = {3, 2};
    static final int[] NMEA = {2, 0};

    @Test
    public void olderFormsComeOutAsCurrentSessions() {
        File path = RuntimeEnvironment.getApplication().getDatabasePath("workout.db");
        // workout.db is deleted before each form, so each pass starts from that form alone.
        for (int form = 1; form <= 4; form++) {
            path.delete();
            path.getParentFile().mkdirs();
            seed(path, form);
            new Recording().start();

            // The upgrade must leave a non-empty copy under this name in the app directory.
            assertTrue(new File(Myapp.getAppDirectory(), "workout_mirgration.db").length() > 0);
            SQLiteDatabase db = SQLiteDatabase.openDatabase(path.getPath(), null, 0);
            for (int s = 0; s < 2; s++) {
                // Sessions are found by STARTTIME, the text that form 1 table names are built
                // from.
                Cursor c = db.rawQuery("SELECT * FROM summary WHERE STARTTIME = ?", new String[]{START[s]});
                assertTrue(c.moveToFirst());
                long id = c.getLong(c.getColumnIndexOrThrow("ID"));
                assertEquals("form " + form, POINTS[s], c.getInt(c.getColumnIndexOrThrow("WORKOUT_SIZE")));
                assertEquals(NMEA[s], c.getInt(c.getColumnIndexOrThrow("NMEA_SIZE")));
                // The NMEA flag is 1 only for session 0, the one with two sentences.
                assertEquals(NMEA[s] > 0 ? 1 : 0, c.getInt(c.getColumnIndexOrThrow("NMEA")));
                assertEquals(-1, c.getInt(c.getColumnIndexOrThrow("PLACE_ID_START")));
                assertEquals(-1, c.getInt(c.getColumnIndexOrThrow("PLACE_ID_END")));
                // Throws if the upgrade did not add GMAP_L, which only form 1 lacks.
                c.getColumnIndexOrThrow("GMAP_L");
                c.close();
                // Every seeded fix sits at latitude 48, so this counts the session's fixes that
                // were carried over.
                assertEquals(POINTS[s], Recording.count(db, "workout WHERE SUMMARY_ID = " + id + " AND LATITUDE = 48"));
                assertEquals(NMEA[s], Recording.count(db, "nmea WHERE SUMMARY_ID = " + id));
            }
            // Underscores are escaped because a bare _ matches any character in LIKE; the query
            // looks for leftover workout_ or nmea_ tables.
            assertEquals(0, Recording.count(db, "sqlite_master WHERE name LIKE 'workout\\_%' ESCAPE '\\' OR name LIKE 'nmea\\_%' ESCAPE '\\'"));
            // Forms 1 to 3 have no activity table and end with 6 rows; form 4's table keeps its
            // single Rowing row.
            assertEquals(form < 4 ? 6 : 1, Recording.count(db, "activity"));
            assertEquals(0, Recording.count(db, "place"));
            // Preparing this query fails if any of the photo columns is missing, even though no
            // row is read.
            db.rawQuery("SELECT ORIENTATION, PHOTO_M, DATETIME, LAT, N_S, LNG, E_W FROM photo", null).close();
            db.close();
        }
    }

    /** Form 1 tables that are not copied (no summary row, or a row that cannot be read) stay, whole. */
    @Test
    public void legacyTablesThatAreNotCopiedAreKept() {
        File path = RuntimeEnvironment.getApplication().getDatabasePath("workout.db");
        path.delete();
        path.getParentFile().mkdirs();
        seed(path, 1);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path.getPath(), null, 0);
        // A third table pair, for a start time that has no summary row.
        db.execSQL("CREATE TABLE workout_20150303100000 AS SELECT * FROM workout_" + START[0]);
        db.execSQL("CREATE TABLE nmea_20150303100000 AS SELECT * FROM nmea_" + START[0]);
        // A blob where SPEED expects a number, in session 1's fix table.
        db.execSQL("UPDATE workout_" + START[1] + " SET SPEED = x'00' WHERE ID = 2");
        // The same kind of damage to the TIMESTAMP of session 0's second sentence.
        db.execSQL("UPDATE nmea_" + START[0] + " SET TIMESTAMP = x'00' WHERE ID = 2");
        db.close();
        new Recording().start();

        db = SQLiteDatabase.openDatabase(path.getPath(), null, 0);
        // The unmatched pair keeps all its rows: 3 fixes and 2 sentences.
        assertEquals(3, Recording.count(db, "workout_20150303100000"));
        assertEquals(2, Recording.count(db, "nmea_20150303100000"));
        // Each table with a damaged row keeps its full count: 2 fixes and 2 sentences.
        assertEquals(POINTS[1], Recording.count(db, "workout_" + START[1]));
        assertEquals(NMEA[0], Recording.count(db, "nmea_" + START[0]));
        db.close();
    }

    /** workout.db as an older version of the app left it: form 1 keeps one workout_/nmea_ table pair per session. */
    static void seed(File path, int form) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        // Version 1 for every form; only the tables tell the forms apart.
        db.setVersion(1);
        // From form 2 on, summary gains GMAP, NOTE and GMAP_L.
        db.execSQL("CREATE TABLE summary(ID INTEGER PRIMARY KEY AUTOINCREMENT, STARTTIME_MS INTEGER, STARTTIME TEXT,"
                + " DURATION DOUBLE, DISTANCE DOUBLE, AVG_SPEED DOUBLE, ELEVATION_GAIN DOUBLE, ELEVATION_LOSS DOUBLE,"
                + " CALORIE DOUBLE, SPORTTYPE INTEGER" + (form >= 2 ? ", GMAP TEXT, NOTE TEXT, GMAP_L TEXT" : "") + ")");
        String workout = "(ID INTEGER PRIMARY KEY AUTOINCREMENT, SUMMARY_ID INTEGER, TIMESTAMP DOUBLE, LATITUDE DOUBLE,"
                + " LONGITUDE DOUBLE, ALTIUDE DOUBLE, SPEED DOUBLE, DISTANCE DOUBLE, HR INTEGER)";
        String nmea = "(ID INTEGER PRIMARY KEY AUTOINCREMENT, SUMMARY_ID INTEGER, TIMESTAMP DOUBLE, SENTENCE TEXT)";
        if (form >= 2) {
            db.execSQL("CREATE TABLE workout" + workout);
            db.execSQL("CREATE TABLE nmea" + nmea);
            // The photo table exists from form 2, with EXIF text columns added from form 3.
            db.execSQL("CREATE TABLE photo(ID INTEGER PRIMARY KEY AUTOINCREMENT, SUMMARY_ID INTEGER, PHOTO BLOB, THUNMNAIL BLOB,"
                    + " ORIENTATION integer, PHOTO_M BLOB" + (form >= 3 ? ", DATETIME TEXT, LAT TEXT, N_S TEXT, LNG TEXT, E_W TEXT" : "") + ")");
        }
        if (form >= 4) {
            db.execSQL("CREATE TABLE activity(ID INTEGER PRIMARY KEY AUTOINCREMENT, ACTIVITY_TYPE TEXT)");
            db.execSQL("INSERT INTO activity(ACTIVITY_TYPE) VALUES('Rowing')");
        }
        for (int s = 0; s < 2; s++) {
            // In a fresh summary table AUTOINCREMENT gives IDs 1 and 2, which the SUMMARY_ID of s
            // + 1 below relies on.
            db.execSQL("INSERT INTO summary(STARTTIME_MS, STARTTIME, DURATION, DISTANCE) VALUES(1, ?, 60, 0.2)", new Object[]{START[s]});
            // Form 1 keeps each session in tables named after its STARTTIME; later forms share
            // workout and nmea.
            String w = form == 1 ? "workout_" + START[s] : "workout";
            String n = form == 1 ? "nmea_" + START[s] : "nmea";
            if (form == 1) {
                db.execSQL("CREATE TABLE " + w + workout);
                db.execSQL("CREATE TABLE " + n + nmea);
            }
            for (int i = 0; i < POINTS[s]; i++) {
                // Fix i has timestamp 1000 × i and running distance 0.1 × i, so session 0's three
                // fixes end at 0.2.
                db.execSQL("INSERT INTO " + w + "(SUMMARY_ID, TIMESTAMP, LATITUDE, LONGITUDE, ALTIUDE, SPEED, DISTANCE) VALUES(?, ?, 48, 11, 100, 5, ?)",
                        new Object[]{s + 1, 1000 * i, 0.1 * i});
            }
            for (int i = 0; i < NMEA[s]; i++) {
                db.execSQL("INSERT INTO " + n + "(SUMMARY_ID, TIMESTAMP, SENTENCE) VALUES(?, ?, '$GPGGA')", new Object[]{s + 1, 1000 * i});
            }
        }
        db.close();
    }
}
