/*
 * Saves sessions straight into the database and opens their details screen. The first test taps
 * the only row of the history list and checks that the details map draws the saved points as one
 * polyline, with a marker on the last. It then follows each menu item to the screen it starts and
 * the id it passes. It also runs the real edit screen so its result updates both the subtitle and
 * the list row. The second test taps a map page's lock and capture buttons before its map-ready
 * callback has run, then starts a snapshot and destroys the screen before it ends; the summary
 * must still gain its map file.
 */
package com.norritec.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.norritec.activity.Activity_history_edit;
import com.norritec.db.SavedSessions;
import com.norritec.db.SummaryData;
import com.norritec.db.WorkoutDatabase2;
import com.norritec.gpsloggerpro.Myapp;
import com.norritec.gpsloggerpro.R;
import com.norritec.history_cutter.Activity_cutter;
import com.norritec.save.save_activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SessionDetailsTest {

    @Test
    public void tappedSessionShowsItsTrackLeadsOnAndShowsAnEdit() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        SavedSessions.createDatabase(c);
        // save stores the session with its note and track points in order and returns the id that
        // each screen opened below must carry.
        int id = SavedSessions.save(c, c.getString(R.string.ACT_RUNNING), "20240512080000", 1800, 5.2,
                "Lake loop", new double[]{47.1, 8.1}, new double[]{47.2, 8.2}, new double[]{47.3, 8.3});

        ActivityController<activity_history> historyController = Robolectric.buildActivity(activity_history.class).setup();
        activity_history history = historyController.get();
        ListView list = history.findViewById(R.id.listView1);
        // The click is made with a freshly bound row view for position 0, the only session.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent opened = shadowOf(history).getNextStartedActivity();
        assertEquals(activity_historyDetails_tab.class.getName(), opened.getComponent().getClassName());

        activity_historyDetails_tab details = Robolectric.buildActivity(activity_historyDetails_tab.class, opened).setup().get();
        // Idling lets the map page's ready callback run before its map is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Page 0 of the pager is the map page.
        GoogleMap map = ((DetailMapFragment) details.pagerAdapter.getItem(0)).googleMap;
        assertEquals(1, map.getPolylines().size());
        assertEquals(Arrays.asList(new LatLng(47.1, 8.1), new LatLng(47.2, 8.2), new LatLng(47.3, 8.3)),
                map.getPolylines().get(0).getPoints());
        // One marker, placed at the last track point.
        assertEquals(1, map.getMarkers().size());
        assertEquals(new LatLng(47.3, 8.3), map.getMarkers().get(0).getPosition());

        ShadowActivity screen = shadowOf(details);
        screen.clickMenuItem(R.id.menu_photo);
        Intent photo = screen.getNextStartedActivity();
        assertEquals(activity_history_photo.class.getName(), photo.getComponent().getClassName());
        assertEquals(id, ((SummaryData) photo.getParcelableExtra("SelectedSummary")).getId());

        screen.clickMenuItem(R.id.menu_cutter);
        // The cutter and the edit screen are started for a result, the photo and export screens
        // are not; the cutter reads the summary under a key spelled with a lower-case s.
        ShadowActivity.IntentForResult cut = screen.getNextStartedActivityForResult();
        assertEquals(Activity_cutter.class.getName(), cut.intent.getComponent().getClassName());
        assertEquals(id, ((SummaryData) cut.intent.getParcelableExtra("selectedSummary")).getId());

        screen.clickMenuItem(R.id.menu_export);
        Intent export = screen.getNextStartedActivity();
        assertEquals(save_activity.class.getName(), export.getComponent().getClassName());
        // Export receives only the session id, as an int extra.
        assertEquals(id, export.getIntExtra("SummaryID", -1));

        screen.clickMenuItem(R.id.menu_edit);
        ShadowActivity.IntentForResult edit = screen.getNextStartedActivityForResult();
        assertEquals(Activity_history_edit.class.getName(), edit.intent.getComponent().getClassName());

        // The real edit screen changes the note and returns the summary.
        Activity_history_edit editor = Robolectric.buildActivity(Activity_history_edit.class, edit.intent).setup().get();
        ((EditText) editor.findViewById(R.id.et_note)).setText("Lake loop, windy");
        shadowOf(editor).clickMenuItem(R.id.menu_done);
        // The editor's result code and intent are handed to the details screen as if the editor
        // had returned.
        screen.receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Lake loop, windy", details.getSupportActionBar().getSubtitle());

        // Back on the list, the row shows the new note.
        historyController.pause().resume();
        TextView note = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_note);
        assertEquals("Lake loop, windy", note.getText().toString());
    }

    /** Lock and capture tapped before the map is ready, and a snapshot that ends after the screen is left. */
    @Test
    public void buttonsBeforeTheMapAndASnapshotAfterLeaving() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        SavedSessions.createDatabase(c);
        SavedSessions.save(c, "", "20240512080000", 60, 0.1, "", new double[]{47.1, 8.1}, new double[]{47.2, 8.2});
        // The fresh database gives the only saved session id 1.
        SummaryData summary = WorkoutDatabase2.getSummary(c, 1);
        Intent open = new Intent(c, activity_historyDetails_tab.class).putExtra("SelectedSummary", summary);

        // A page added as the pager adds it, tapped before its map-ready callback has run.
        DetailMapFragment page = new DetailMapFragment();
        Robolectric.buildActivity(activity_historyDetails_tab.class, open).setup().get()
                .getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        assertNull(page.googleMap);
        // The lock flag lives on the application object; the tap must flip it.
        boolean locked = ((Myapp) c).googleMapLock;
        page.lockButton.performClick();
        page.captureButton.performClick();
        // Idling runs the map-ready callback; the track is still drawn after the early taps.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(!locked, ((Myapp) c).googleMapLock);
        assertEquals(1, page.googleMap.getPolylines().size());

        ActivityController<activity_historyDetails_tab> left = Robolectric.buildActivity(activity_historyDetails_tab.class, open).setup();
        // Idle so the map is ready before capture.
        shadowOf(Looper.getMainLooper()).idle();
        View progress = left.get().findViewById(R.id.progressBar1);
        left.get().findViewById(R.id.ibtn_mapCapture).performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The screen is destroyed while the snapshot is still running.
        left.pause().stop().destroy();
        // Polls at most 200 rounds of 50 ms until the stored summary has a map file name.
        for (int i = 0; i < 200 && WorkoutDatabase2.getSummary(c, 1).mapFile.isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // A final wait and idle let any work posted after the name was stored finish.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertFalse(WorkoutDatabase2.getSummary(c, 1).mapFile.isEmpty());
    }
}
