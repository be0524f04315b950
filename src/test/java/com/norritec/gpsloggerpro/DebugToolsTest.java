package com.norritec.gpsloggerpro;

import static com.norritec.gpsloggerpro.Recording.app;
import static com.norritec.gpsloggerpro.Recording.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;

import com.google.android.gms.maps.model.LatLng;
import com.norritec.db.CGPSPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/** The debug dialog's sample-data tools: places, random points and NMEA, the date, generated workouts. */
@RunWith(RobolectricTestRunner.class)
public class DebugToolsTest {

    @Test
    public void addsSampleDataThroughTheDebugDialog() {
        Recording.settings(1, true, 0);
        MainActivity activity = MainMenu.start();

        // Hong Kong (10 points), London (17), Berlin (12): each lands in the session's points and on the track.
        double[] firstLat = {22.3927425, 51.5099444, 52.4889086};
        int[] counts = {10, 27, 39};
        for (int place = 1; place <= 3; place++) {
            tool(activity, R.id.spinner_place, place, R.id.btn_place);
            assertEquals(counts[place - 1], activity.TotalGPSCount);
            assertEquals(counts[place - 1], activity.GPSList.size());
            assertEquals(firstLat[place - 1], activity.GPSList.get(place == 1 ? 0 : counts[place - 2]).latitude, 1e-9);
        }
        // The track drawn runs through the points in order (repeated vertices draw nothing).
        List<LatLng> track = new ArrayList<>(activity.googleMap.getPolylines().get(0).getPoints());
        for (int i = track.size() - 1; i > 0; i--) {
            if (track.get(i).equals(track.get(i - 1))) track.remove(i);
        }
        assertEquals(39, track.size());
        for (int i = 0; i < 39; i++) {
            assertEquals(activity.GPSList.get(i).latitude, track.get(i).latitude, 1e-9);
            assertEquals(activity.GPSList.get(i).longitude, track.get(i).longitude, 1e-9);
        }
        assertTrue(activity.GPSList.get(38).distance > 0);

        // Change the date to 2020-03-15; the dialog shows it and random points start on it.
        debugDialog(activity).findViewById(R.id.btn_debugtime).performClick();
        idle();
        AlertDialog date = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) date.findViewById(R.id.datePicker1)).updateDate(2020, 2, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog debug = debugDialog(activity);
        assertTrue(((Button) debug.findViewById(R.id.btn_debugtime)).getText().toString().startsWith("Debug time : 2020-03-15 "));
        debug.cancel();

        // 100 random points one second apart, and five NMEA sentences.
        tool(activity, R.id.spinner_addpoints, 1, R.id.btn_points);
        assertEquals(139, activity.TotalGPSCount);
        CGPSPoint first = activity.GPSList.get(39);
        assertEquals("2020-03-15", new SimpleDateFormat("yyyy-MM-dd").format(first.time));
        assertEquals(first.time + 99000, activity.GPSList.get(138).time);
        assertEquals(5, activity.NMEAList.size());
        assertTrue(activity.NMEAList.get(0).sentence.startsWith("$GPGSA"));

        // Generate 2 sessions of 3600 points into workout.db (with 5 NMEA rows a point, as NMEA logging is on),
        // not into the running session's session_tmp.db.
        debug = debugDialog(activity);
        ((Spinner) debug.findViewById(R.id.spinner_workout)).setSelection(1);
        ((Spinner) debug.findViewById(R.id.spinner_points)).setSelection(0);
        debug.findViewById(R.id.btn_gen).performClick();
        Recording.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Gen debug workout completed!".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("workout.db").getPath(), null, 0);
        assertEquals(2, Recording.count(db, "summary"));
        assertEquals(2, Recording.count(db, "summary WHERE WORKOUT_SIZE = 3600 AND NMEA_SIZE = 18000 AND DURATION = 3599"));
        assertEquals(7200, Recording.count(db, "workout WHERE SUMMARY_ID IN (SELECT ID FROM summary)"));
        assertEquals(36000, Recording.count(db, "nmea WHERE SUMMARY_ID IN (SELECT ID FROM summary)"));
        db.close();
        assertEquals(0, Recording.count("workout"));
    }

    static AlertDialog debugDialog(MainActivity activity) {
        activity.findViewById(R.id.ibtn_debug).performClick();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks position in the debug dialog's spinner and taps the tool's button. */
    static void tool(MainActivity activity, int spinner, int position, int button) {
        AlertDialog debug = debugDialog(activity);
        ((Spinner) debug.findViewById(spinner)).setSelection(position);
        debug.findViewById(button).performClick();
        idle();
    }
}
