/*
 * Plays three sessions through the stop dialog on one Recording. The first is discarded, the
 * second is saved with a note, sport type and two places, and the third checks the place picker.
 * Saved values are read back from workout.db by joining summary with activity and place, and
 * session_tmp.db is checked empty between sessions. A second test saves the same place name twice
 * and counts open SQLite databases around the second save.
 */
package com.norritec.gpsloggerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.norritec.data.PlaceData;
import com.norritec.db.SavedSessions;
import com.norritec.db.WorkoutDatabase;
import com.norritec.history.activity_history;
import com.norritec.misc.OpenFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/** A recorded session is stopped and saved from the stop dialog into workout.db. */
@RunWith(RobolectricTestRunner.class)
public class SaveSessionTest {

    @Test
    public void stopAndSaveStoresTheSession() {
        Recording r = new Recording();
        MainActivity main = r.start();
        // NMEA logging is switched on in the app object, so each r.fix sentence is stored;
        // NMEA_SIZE below counts them.
        main.app.setLogNmea(true);
        // A session that is discarded leaves nothing behind.
        r.log();
        r.fix(1600000000000L, 40, 10, 0);
        r.stop();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button discards the session: workout, nmea and summary in session_tmp.db
        // must all be empty.
        assertEquals(0, sessionRows());

        r.log();
        long t0 = 1700000000000L;
        double[] alt = {100, 110, 105, 120};
        // Four fixes 10 s apart, each 0.001° (about 111.2 m) north of the last, with altitudes
        // from alt.
        for (int i = 0; i < 4; i++) r.fix(t0 + i * 10000, 48 + i * 0.001, 11, alt[i]);
        r.stop();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_note)).setText("Morning ride");
        ((EditText) dialog.findViewById(R.id.et_sporttype)).setText("Cycling");
        ((EditText) dialog.findViewById(R.id.et_origin)).setText("Home");
        ((EditText) dialog.findViewById(R.id.et_dest)).setText("Office");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        r.awaitSaved();

        SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("workout.db").getPath(), null, 0);
        Cursor s = db.rawQuery("SELECT s.*, a.ACTIVITY_TYPE, p1.PLACE AS P1, p2.PLACE AS P2 FROM summary s"
                + " JOIN activity a ON a.ID = s.SPORTTYPE JOIN place p1 ON p1.ID = s.PLACE_ID_START"
                + " JOIN place p2 ON p2.ID = s.PLACE_ID_END", null);
        assertEquals(1, s.getCount());
        s.moveToFirst();
        long id = s.getLong(s.getColumnIndexOrThrow("ID"));
        assertEquals(t0, s.getLong(s.getColumnIndexOrThrow("STARTTIME_MS")));
        assertEquals(new SimpleDateFormat("yyyyMMddHHmmss").format(t0), s.getString(s.getColumnIndexOrThrow("STARTTIME")));
        // Duration runs from the first to the last fix: 3 × 10 s = 30.
        assertEquals(30, s.getDouble(s.getColumnIndexOrThrow("DURATION")), 0);
        // 3 × 111.2 m ≈ 333.6 m, stored in km.
        assertEquals(0.334, s.getDouble(s.getColumnIndexOrThrow("DISTANCE")), 0.002);
        // 0.334 km over 30 s is 0.0111 km/s × 3600 ≈ 40.0 km/h.
        assertEquals(40.0, s.getDouble(s.getColumnIndexOrThrow("AVG_SPEED")), 0.2);
        // Altitudes 100, 110, 105, 120 rise by 10 and 15 (gain 25) and fall by 5, which is stored
        // as −5.
        assertEquals(25, s.getDouble(s.getColumnIndexOrThrow("ELEVATION_GAIN")), 0.001);
        assertEquals(-5, s.getDouble(s.getColumnIndexOrThrow("ELEVATION_LOSS")), 0.001);
        assertEquals("Cycling", s.getString(s.getColumnIndexOrThrow("ACTIVITY_TYPE")));
        assertEquals("Morning ride", s.getString(s.getColumnIndexOrThrow("NOTE")));
        assertEquals("Home", s.getString(s.getColumnIndexOrThrow("P1")));
        assertEquals("Office", s.getString(s.getColumnIndexOrThrow("P2")));
        // One workout row and one nmea row per r.fix call.
        assertEquals(4, s.getInt(s.getColumnIndexOrThrow("WORKOUT_SIZE")));
        assertEquals(4, s.getInt(s.getColumnIndexOrThrow("NMEA_SIZE")));
        String dir = Myapp.getFilesDirPath(main);
        // GMAP and GMAP_L hold file names relative to the app's files directory.
        assertTrue(new File(dir, s.getString(s.getColumnIndexOrThrow("GMAP"))).length() > 0);
        assertTrue(new File(dir, s.getString(s.getColumnIndexOrThrow("GMAP_L"))).length() > 0);
        // Both map images are closed once written.
        assertEquals(0, OpenFiles.on(new File(dir, s.getString(s.getColumnIndexOrThrow("GMAP"))))
                + OpenFiles.on(new File(dir, s.getString(s.getColumnIndexOrThrow("GMAP_L")))));
        s.close();

        // This session's workout rows by time; the last one carries the point speed and the
        // running distance.
        Cursor w = db.rawQuery("SELECT SPEED, DISTANCE FROM workout WHERE SUMMARY_ID = ? ORDER BY TIMESTAMP", new String[]{"" + id});
        assertEquals(4, w.getCount());
        w.moveToLast();
        // Each 111.2 m step takes 10 s, so the point speed is 11.12 m/s, again 40.0 km/h, and the
        // running distance equals the total.
        assertEquals(40.0, w.getDouble(0), 0.2);
        assertEquals(0.334, w.getDouble(1), 0.002);
        w.close();
        assertEquals(4, Recording.count(db, "nmea WHERE SUMMARY_ID = " + id));
        db.close();

        // OK on the message starts a fresh session.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the OK tap posted before the session tables are counted.
        Recording.idle();
        assertEquals(0, sessionRows());

        activity_history history = Robolectric.buildActivity(activity_history.class).setup().get();
        // The history list shows only the saved session; the discarded one left nothing.
        assertEquals(1, ((ListView) history.findViewById(R.id.listView1)).getAdapter().getCount());

        // With saved places, the next stop keeps the session's own addresses (none found here)
        // until a place is picked.
        r.log();
        r.fix(t0 + 100000, 48, 11, 100);
        r.stop();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText origin = dialog.findViewById(R.id.et_origin);
        // Origin and destination stay empty, since no address was found for this fix, although
        // Home and Office are now saved.
        assertEquals("", origin.getText().toString());
        assertEquals("", ((EditText) dialog.findViewById(R.id.et_dest)).getText().toString());
        Spinner places = dialog.findViewById(R.id.spinner_origin);
        // Picking item 1 of the origin spinner is expected to copy that item's text into the
        // origin field.
        places.setSelection(1);
        Recording.idle();
        assertEquals(places.getAdapter().getItem(1), origin.getText().toString());
    }

    /** A session whose origin is a known place closes the database that saving the place opened. */
    @Test
    public void savingAKnownPlaceLeavesNoDatabaseOpen() {
        SavedSessions.createDatabase(Recording.app());
        WorkoutDatabase.savePlace(Recording.app(), new PlaceData(-1, "Home"));
        // Open databases are counted after the first save, so only the second save is measured.
        int open = openDatabases();
        PlaceData again = new PlaceData(-1, "Home");
        WorkoutDatabase.savePlace(Recording.app(), again);
        // The second PlaceData, sent with placeId -1, is expected to come back with ID 1, that of
        // the Home row already saved.
        assertEquals(1, again.placeId);
        assertEquals(open, openDatabases());
    }

    static int openDatabases() {
        // getActiveDatabases is a hidden static method of SQLiteDatabase, so it is called by
        // reflection; closed entries are filtered out.
        ArrayList<SQLiteDatabase> all = ReflectionHelpers.callStaticMethod(SQLiteDatabase.class, "getActiveDatabases");
        return (int) all.stream().filter(SQLiteDatabase::isOpen).count();
    }

    static int sessionRows() {
        // Sums the three session tables of session_tmp.db; zero means nothing of a session is
        // left.
        return Recording.count("workout") + Recording.count("nmea") + Recording.count("summary");
    }
}
