/*
 * Seeds three saved sessions, only the newest with a map thumbnail, NMEA rows and a photo, and
 * drives the history list. Rows are checked for order, month sections and marks. They are then
 * narrowed by a date filter and by a field filter that survives rebuilding the activity, and the
 * filter is cleared. The bare session's details screen takes a map snapshot that must come back as
 * its row's thumbnail. A long press deletes the newest session with its rows and file, and backup
 * and share are checked by the file and intents they produce. A second test checks the photo mark
 * under a locale with other digits.
 */
package com.norritec.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.support.v7.view.menu.ActionMenuItemView;

import com.norritec.db.SavedSessions;
import com.norritec.db.SummaryData;
import com.norritec.fm.fileManager_activity;
import com.norritec.gpsloggerpro.MainActivity;
import com.norritec.gpsloggerpro.MainMenu;
import com.norritec.gpsloggerpro.Myapp;
import com.norritec.gpsloggerpro.R;
import com.norritec.misc.FileProviderRoots;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Locale;

/** The history list, its filter, delete, backup, share and the map thumbnail. */
@RunWith(RobolectricTestRunner.class)
public class HistoryListTest {

    @Test
    public void listFiltersDeletesBacksUpSharesAndShowsTheSnapshot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The history screen is reached past storage and location gates, so storage is mounted and
        // both permissions granted before launching.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FileProviderRoots.forget();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        SavedSessions.createDatabase(app);
        // save returns the new session's id, which the delete checks use to look up its rows in
        // every table.
        int run = SavedSessions.save(app, "2024-03-05 10:00", 5, "Running", "Home", "Park", "Morning run");
        // The returned name is relative to the app's files directory, where the deletion check
        // looks for it.
        String thumb = SavedSessions.addMap(app, run);
        SavedSessions.addNmea(app, run, 3);
        SavedSessions.addPhoto(app, run, Color.RED);
        SavedSessions.save(app, "2024-02-20 09:00", 4, "Biking", "Park", "Home", "");
        // Empty sport type, places and note make this row hide those sections.
        SavedSessions.save(app, "2024-02-10 08:00", 3, "", "", "", "");

        // From the main screen's menu, through the storage and location gates.
        MainActivity main = MainMenu.launch().get();
        shadowOf(main).clickMenuItem(R.id.menu_history);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(activity_history.class.getName(), open.getComponent().getClassName());
        ActivityController<activity_history> controller = Robolectric.buildActivity(activity_history.class, open).setup();
        activity_history history = controller.get();

        // Rows newest first, with month sections, sport type, places, note, photo and NMEA marks and the thumbnail.
        assertEquals(3, rows(history));
        // Rows come back newest first, so position 0 is the session with the thumbnail, NMEA rows
        // and photo.
        View first = row(history, 0);
        assertEquals("2024-Mar", text(first, R.id.tv_sectionname));
        assertEquals("Running", text(first, R.id.tv_sporttype));
        assertEquals("Home", text(first, R.id.tv_origin));
        assertEquals("Park", text(first, R.id.tv_destination));
        assertEquals("Morning run", text(first, R.id.tv_note));
        assertEquals(View.VISIBLE, first.findViewById(R.id.imageView1).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.imageView2).getVisibility());
        assertEquals(192, ((BitmapDrawable) ((ImageView) first.findViewById(R.id.iv_gmap)).getDrawable()).getBitmap().getWidth());
        // A section header shows only where a row's month differs from the row above; the third
        // session shares the second's month, so its header is hidden.
        assertEquals("2024-Feb", text(row(history, 1), R.id.tv_sectionname));
        View last = row(history, 2);
        assertEquals(View.GONE, last.findViewById(R.id.ll_section).getVisibility());
        assertEquals(View.GONE, last.findViewById(R.id.ll_activity_type).getVisibility());
        assertEquals(View.GONE, last.findViewById(R.id.ll_origin).getVisibility());
        assertEquals(View.GONE, last.findViewById(R.id.imageView1).getVisibility());
        assertEquals(View.GONE, last.findViewById(R.id.imageView2).getVisibility());
        assertEquals("3", ((TextView) history.findViewById(R.id.tv_session_value)).getText().toString());
        assertEquals("0:09:00", ((TextView) history.findViewById(R.id.tv_duration_value)).getText().toString());

        // Filter by dates: February only.
        AlertDialog filter = openFilter(history);
        // DatePicker months start at zero, so month 1 is the second month of the year; the range
        // keeps the two sessions in that month and drops the newest.
        pickDate(filter, R.id.btn_dateStart, 2024, 1, 1);
        pickDate(filter, R.id.btn_dateEnd, 2024, 1, 29);
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(2, rows(history));
        assertEquals("2", ((TextView) history.findViewById(R.id.tv_session_value)).getText().toString());
        // The menu's filter icon switches to its "on" drawable while a filter is applied.
        assertFilterIcon(history, R.drawable.icon_filteron_blue);

        // Filter by sport type, note, origin and destination, and keep it for the next visit.
        filter = openFilter(history);
        ((CheckBox) filter.findViewById(R.id.cb_check0)).setChecked(false);
        for (int id : new int[]{R.id.cb_check1, R.id.cb_check2, R.id.cb_check3, R.id.cb_check4}) {
            ((CheckBox) filter.findViewById(id)).setChecked(true);
        }
        select(filter, R.id.spinner_sporttype, "Running");
        ((EditText) filter.findViewById(R.id.et_note)).setText("Morning");
        select(filter, R.id.spinnner_origin, "Home");
        select(filter, R.id.spinnner_dest, "Park");
        // Only the newest session matches type, note text, origin and destination together,
        // leaving one row.
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(1, rows(history));
        // The activity is destroyed and built again from the same intent; the single row
        // afterwards shows the filter is kept outside the activity instance.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(activity_history.class, open).setup();
        history = controller.get();
        assertEquals(1, rows(history));
        assertEquals("Morning run", text(row(history, 0), R.id.tv_note));

        // OFF clears the filter.
        openFilter(history).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The neutral button is OFF; all three rows return and the icon goes back to its off
        // drawable.
        assertEquals(3, rows(history));
        assertFilterIcon(history, R.drawable.icon_filteroff);

        // The details screen's map snapshot becomes the list's thumbnail.
        shadowOf(history.listView).performItemClick(2);
        // Position 2 is the bare session, whose summary arrives with an empty map file name since
        // no thumbnail was saved.
        Intent details = shadowOf(history).getNextStartedActivity();
        SummaryData bare = details.getParcelableExtra("SelectedSummary");
        assertEquals("", bare.mapFile);
        activity_historyDetails_tab tab = Robolectric.buildActivity(activity_historyDetails_tab.class, details).setup().get();
        // The capture button shows the progress bar until the snapshot is saved.
        tab.findViewById(R.id.ibtn_mapCapture).performClick();
        View progress = tab.findViewById(R.id.progressBar1);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Polls at most 200 rounds of 50 ms, idling the main looper so work the snapshot posts
        // back can run; the bar hides when it is done.
        for (int i = 0; i < 200 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The finished snapshot shows a dialog with the map-update message.
        assertEquals(tab.getString(R.string.GMAP_UPDATE), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Pausing and resuming the list reloads it, so the bare row now binds the saved snapshot
        // as its thumbnail.
        controller.pause().resume();
        ImageView map = row(history, 2).findViewById(R.id.iv_gmap);
        // One pixel is sampled and its red and blue channels compared within 3 levels, so small
        // scaling differences do not fail the check.
        int pixel = ((BitmapDrawable) map.getDrawable()).getBitmap().getPixel(10, 10);
        assertEquals(0xe5, Color.red(pixel), 3);
        assertEquals(0xdf, Color.blue(pixel), 3);

        // A long press deletes the session with its rows and thumbnail files.
        history.listView.getOnItemLongClickListener().onItemLongClick(history.listView, null, 0, 0);
        // Confirming the long press's dialog deletes the session at position 0, the newest one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, rows(history));
        // The session's rows in each child table, keyed by summary_id, and its summary row, keyed
        // by ID, must all be gone, along with its thumbnail file.
        for (String table : new String[]{"workout", "nmea", "photo"}) {
            assertEquals(table, 0, SavedSessions.count(app, table, "summary_id=" + run));
        }
        assertEquals(0, SavedSessions.count(app, "summary", "ID=" + run));
        assertFalse(new File(app.getFilesDir(), thumb).exists());

        // Back up workout.db.
        shadowOf(history).clickMenuItem(R.id.menu_backup);
        // The backup writes a copy named workout.db into the app directory, with the same length
        // as the live database.
        File backup = new File(Myapp.getAppDirectory(), "workout.db");
        assertEquals(app.getDatabasePath("workout.db").length(), backup.length());
        // Its dialog message opens with the backup text.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(history.getString(R.string.DB_BACKUP_MSG)));

        // Share a file picked in the file manager.
        history.findViewById(R.id.btn_share).performClick();
        // Share first opens the file manager; the path in its FILENAME result is what gets shared.
        Intent pick = shadowOf(history).getNextStartedActivity();
        assertEquals(fileManager_activity.class.getName(), pick.getComponent().getClassName());
        shadowOf(history).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("FILENAME", backup.getPath()));
        // The chosen file goes out as a SEND intent inside a chooser, with the file's URI as
        // EXTRA_STREAM.
        Intent chooser = shadowOf(history).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("workout.db", stream.getLastPathSegment());
    }

    /** Where the locale writes other digits (Persian here), a session's photos still show their mark. */
    @Test
    public void photoMarkWithLocaleDigits() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SavedSessions.createDatabase(app);
        // One session with one photo, which its row marks with imageView1.
        SavedSessions.addPhoto(app, SavedSessions.save(app, "2024-03-05 10:00", 5, "Running", "Home", "Park", ""), Color.RED);
        // Set before the activity is built, so the list is bound under a locale whose digits
        // differ.
        Locale.setDefault(new Locale("fa"));
        activity_history history = Robolectric.buildActivity(activity_history.class).setup().get();
        // The photo mark must show even though numbers render in other digits.
        assertEquals(View.VISIBLE, row(history, 0).findViewById(R.id.imageView1).getVisibility());
    }

    private static void assertFilterIcon(activity_history history, int drawable) {
        // Idles first so a pending menu refresh has drawn the current icon.
        shadowOf(Looper.getMainLooper()).idle();
        ActionMenuItemView filter = history.findViewById(R.id.menu_filter);
        // Compares the resource id the icon's drawable was created from, not its pixels.
        assertEquals(drawable, shadowOf(filter.getItemData().getIcon()).getCreatedFromResId());
    }

    private static AlertDialog openFilter(activity_history history) {
        shadowOf(history).clickMenuItem(R.id.menu_filter);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void pickDate(AlertDialog filter, int button, int y, int m, int d) {
        filter.findViewById(button).performClick();
        // The date button's picker is the newest dialog; updateDate takes a zero-based month.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(y, m, d);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the picked date reach the filter dialog before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void select(AlertDialog dialog, int spinnerId, String item) {
        Spinner spinner = dialog.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Items match by equals, so the text must be an entry of the spinner's adapter; with
            // no match the selection is left as it was.
            if (item.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
    }

    private static int rows(activity_history history) {
        // Counts the adapter's items, which reflect the current filter.
        return history.listView.getAdapter().getCount();
    }

    private static View row(activity_history history, int position) {
        // Builds a fresh row view with nothing to recycle, so it shows the adapter's current data
        // for that position.
        return history.listView.getAdapter().getView(position, null, history.listView);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
