/*
 * Drives the about screen opened from the main menu and checks its title and bundled page. It then
 * checks the share, more-apps, rate and support buttons by the intents they start, with the rate
 * button also tried where no activity can handle its link. A long press on the title opens a code
 * prompt, which typeCode fills in. maintenance types the current hour and minute to reach the
 * maintenance dialog, taps one button and answers any file manager it starts. The maintenance
 * steps must run in this order, since each relies on what earlier ones left: the backup copy feeds
 * the later restore, and the photo copy made before the delete feeds the final photo copy back.
 */
package com.norritec.history;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.norritec.db.DbUtil;
import com.norritec.db.SavedSessions;
import com.norritec.fm.fileManager_activity;
import com.norritec.gpsloggerpro.MainMenu;
import com.norritec.gpsloggerpro.Myapp;
import com.norritec.gpsloggerpro.R;
import com.norritec.more_app.Activity_moreapp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

/** The about screen from the main menu, its links and the maintenance dialog. */
@RunWith(RobolectricTestRunner.class)
public class AboutScreenTest {
    /**
     * Set once the activity is built in the test; both helpers read it, so they can only be called
     * after that.
     */
    private Activity_about about;

    /**
     * Runs the tasks queued on the main looper, so clicks, dialogs and results posted by the
     * activity take effect before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long press on the title, the code typed as given, OK. */
    private AlertDialog typeCode(String code) {
        about.findViewById(R.id.tv_appname).performLongClick();
        idle();
        // The long press has just shown the prompt, so it is the newest dialog here.
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.et_password)).setText(code);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // With the right code this is the maintenance dialog; with a wrong one it is whatever
        // dialog was shown last, so the wrong-code check only looks for a missing maintenance
        // button.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Opens the maintenance dialog, taps one button and answers the file manager it starts. */
    private Intent maintenance(int button, String picked) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        // The code is the device clock as zero-padded hour then minute, so at 9:05 it is "0905".
        AlertDialog dialog = typeCode(String.format("%02d%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)));
        dialog.findViewById(button).performClick();
        idle();
        // Takes the next started activity, or null when the tapped button started none, as with
        // the delete and temp-photo buttons.
        Intent pick = shadowOf(about).getNextStartedActivity();
        if (picked != null) {
            assertEquals(fileManager_activity.class.getName(), pick.getComponent().getClassName());
            // Answers the picker with RESULT_OK and the chosen path under FILENAME, the way the
            // file manager hands a pick back.
            shadowOf(about).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("FILENAME", picked));
            idle();
        }
        return pick;
    }

    @Test
    public void showsLinksAndRunsTheMaintenanceDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent start = MainMenu.open(R.id.menu_about);
        assertEquals(Activity_about.class.getName(), start.getComponent().getClassName());
        // setup runs create, start and resume, so views and their listeners exist before any
        // click.
        about = Robolectric.buildActivity(Activity_about.class, start).setup().get();

        assertEquals(app.getString(R.string.app_name) + " v1.0", ((TextView) about.findViewById(R.id.tv_appname)).getText().toString());
        assertEquals("file:///android_asset/features.htm", shadowOf((WebView) about.findViewById(R.id.webView1)).getLastLoadedUrl());
        // Opening the asset throws an IOException when the page the web view loads is not bundled.
        app.getAssets().open("features.htm").close();

        about.findViewById(R.id.btn_share).performClick();
        // Share and support both wrap their real intent in a chooser, read back through
        // EXTRA_INTENT.
        Intent share = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.norritec.gpsloggerpro"));

        about.findViewById(R.id.btn_moreapp).performClick();
        Intent more = shadowOf(about).getNextStartedActivity();
        assertEquals(Activity_moreapp.class.getName(), more.getComponent().getClassName());
        assertTrue(more.getBooleanExtra("EN_APP", false));

        about.findViewById(R.id.btn_rate).performClick();
        assertEquals(Uri.parse("market://details?id=com.norritec.gpsloggerpro"), shadowOf(about).getNextStartedActivity().getData());
        // With activity checks on, Robolectric makes starting an intent that nothing resolves
        // fail, so the second tap takes the rate button's error path and shows its dialog.
        shadowOf(app).checkActivities(true); // no store app
        about.findViewById(R.id.btn_rate).performClick();
        idle();
        assertEquals(app.getString(R.string.CANNOT_LAUNCH_GOOGLE_PLAY), shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
        // Turned back off so the later buttons' intents start without needing a resolving
        // activity.
        shadowOf(app).checkActivities(false);

        File log = new File(Myapp.getAppDirectory(), "log.txt"); // logcat's file, written here in its place
        log.getParentFile().mkdirs();
        // An empty file is enough; the support mail only attaches its path.
        new FileOutputStream(log).close();
        about.findViewById(R.id.btn_support).performClick();
        Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(Uri.parse("file://" + log.getAbsolutePath()), mail.getParcelableExtra(Intent.EXTRA_STREAM));

        // A wrong code opens nothing more.
        assertNull(typeCode("x").findViewById(R.id.btn_delete_db));

        // Gives the later steps one summary row and one photo file to back up, delete and restore.
        File photo = SavedSessions.addBareRowAndPhoto(app);

        // Back up: the file manager in save mode names the copy.
        String copy = Myapp.getAppDirectory() + "/saved.db";
        assertEquals(1, maintenance(R.id.btn_backup_db, copy).getIntExtra("TYPE", 0));
        // A non-empty file at the picked path shows the backup wrote the database there.
        assertTrue(new File(copy).length() > 0);
        maintenance(R.id.btn_copy_temp_photo, null);
        // This copy is what the photo copy near the end brings back after the database delete
        // removes the photo.
        assertTrue(new File(Myapp.getAppDirectory(), "p1.jpg").exists());

        maintenance(R.id.btn_delete_db, null);
        assertEquals(0, DbUtil.countRows(app, "workout.db", "summary", " id>0"));
        assertFalse(photo.exists());

        // The restore picker is opened with TYPE 2, against 1 for the backup's save mode; reading
        // the backup back restores the single summary row.
        assertEquals(2, maintenance(R.id.btn_restore_db, copy).getIntExtra("TYPE", 0));
        assertEquals(1, DbUtil.countRows(app, "workout.db", "summary", " id>0"));
        // Backing out of the picker returns no intent and changes nothing.
        shadowOf(about).receiveResult(maintenance(R.id.btn_restore_db, null), Activity.RESULT_CANCELED, null);
        assertEquals(1, DbUtil.countRows(app, "workout.db", "summary", " id>0"));
        assertEquals("jpg", maintenance(R.id.btn_copy_SD_photo, Myapp.getAppDirectory() + "/p1.jpg").getStringExtra("FILTER"));
        assertTrue(photo.exists());

        maintenance(R.id.btn_del_photo, null);
        // The photo delete reports its count in a toast, here one file.
        assertFalse(photo.exists());
        assertEquals("1 photos are deleted (private folder)", ShadowToast.getTextOfLatestToast());
    }
}
