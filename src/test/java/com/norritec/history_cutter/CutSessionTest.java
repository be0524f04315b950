/*
 * Opens the session cutter on a six-point session and cuts points 4 to 6 through the cut dialog,
 * then saves. It checks that the database and the summary returned in the result both hold the
 * shorter track's point count, duration and distance. Saving is not done by the time the menu
 * click returns, so the test polls until the activity finishes.
 */
package com.norritec.history_cutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.norritec.db.SavedSessions;
import com.norritec.db.SummaryData;
import com.norritec.db.WorkoutDatabase2;
import com.norritec.gpsloggerpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Cut a range of points from a session and save the shorter track with its totals. */
@RunWith(RobolectricTestRunner.class)
public class CutSessionTest {

    @Test
    public void cutsARangeAndSavesTheShorterTrack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SavedSessions.createDatabase(app);
        int id = SavedSessions.save(app, "2024-03-05 10:00", 6, "Running", "Home", "Park", "");
        SummaryData before = WorkoutDatabase2.getSummary(app, id);
        // Six points give five steps, and 300 s and 0.556 km fit 60 s and about 0.111 km per step.
        assertEquals(300.0, before.duration, 0.001);
        assertEquals(0.556, before.distance, 0.001);

        Activity_cutter cutter = Robolectric.buildActivity(Activity_cutter.class,
                new Intent(app, Activity_cutter.class).putExtra("selectedSummary", before)).setup().get();
        ListView list = cutter.findViewById(R.id.lv);
        // The list has one row per point.
        assertEquals(6, list.getAdapter().getCount());

        // Cut points 4 to 6 (counted from 1).
        shadowOf(cutter).clickMenuItem(R.id.menu_cutter);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_start)).setText("4");
        ((EditText) dialog.findViewById(R.id.et_end)).setText("6");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Points 4, 5 and 6 are removed inclusively, leaving points 1 to 3.
        assertEquals(3, list.getAdapter().getCount());

        shadowOf(cutter).clickMenuItem(R.id.menu_save);
        // Runs up to 100 rounds of 50 ms, idling the looper so the save's result can finish the
        // activity.
        for (int i = 0; i < 100 && !cutter.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(cutter.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cutter).getResultCode());
        SummaryData returned = shadowOf(cutter).getResultIntent().getParcelableExtra("selectedSummary");
        SummaryData saved = WorkoutDatabase2.getSummary(app, id);
        assertEquals(3, SavedSessions.count(app, "workout", "summary_id=" + id));
        assertEquals(3, saved.workoutSize);
        // Three points leave two steps: 2 x 60 s = 120 s and 2 x 0.111 km = 0.222 km.
        assertEquals(120.0, saved.duration, 0.001);
        assertEquals(0.222, saved.distance, 0.001);
        // The summary in the result intent must match what was written, so that the caller gets
        // the new totals.
        assertEquals(saved.duration, returned.duration, 0.001);
        assertEquals(saved.distance, returned.distance, 0.001);
    }
}
