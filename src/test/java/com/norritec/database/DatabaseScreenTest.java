/*
 * Drives the database screen through one full cycle of its buttons and dialogs. It opens the
 * screen from the main menu intent and adds one saved session with a photo. It then backs up,
 * clears, restores and imports, checking workout.db row counts and the files on disk after each
 * step. Dialogs and picker results arrive through the main looper, so each click is followed by
 * idling that looper before the latest dialog is read. A second test calls the backup directly
 * with two destinations to check which outcome the final message reports.
 */
package com.norritec.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.norritec.db.DbFileManager;
import com.norritec.db.DbUtil;
import com.norritec.db.SavedSessions;
import com.norritec.fm.fileManager_activity;
import com.norritec.gpsloggerpro.MainMenu;
import com.norritec.gpsloggerpro.Myapp;
import com.norritec.gpsloggerpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The database screen from the main menu: back up, clear, restore, support log. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseScreenTest {

    /**
     * Runs the work queued on the main looper, such as dialogs and callbacks, which otherwise
     * stays pending while the test goes on.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the text of whichever AlertDialog was shown last, so each call must come after the
     * idle that lets the step's dialog appear.
     */
    private static String lastMessage() {
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void backsUpClearsRestoresAndMailsTheLog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The menu id is turned into an intent, and the next line checks that it targets
        // Activity_database before the activity is built from that same intent, so the menu
        // routing is tested too.
        Intent start = MainMenu.open(R.id.menu_database);
        assertEquals(Activity_database.class.getName(), start.getComponent().getClassName());
        Activity_database screen = Robolectric.buildActivity(Activity_database.class, start).setup().get();

        // One saved session and its photo.
        File photo = SavedSessions.addBareRowAndPhoto(app);

        // Back up: a dated folder holds workout.db and the photo.
        screen.findViewById(R.id.btn_backup_db).performClick();
        idle();
        // Backup folders are found by the backup_ prefix, so the count of one holds only if no
        // earlier folder with that prefix is in the app directory.
        File[] folders = new File(Myapp.getAppDirectory()).listFiles((d, n) -> n.startsWith("backup_"));
        assertEquals(1, folders.length);
        // The name is backup_ plus a date and a six-digit time, for example
        // backup_2024-05-01_100000.
        assertTrue(folders[0].getName().matches("backup_\\d{4}-\\d\\d-\\d\\d_\\d{6}"));
        File backup = new File(folders[0], "workout.db");
        assertTrue(backup.length() > 0);
        assertTrue(new File(folders[0], "p1.jpg").exists());
        // Only the start is compared, so any text the screen appends after the fixed message does
        // not matter.
        assertTrue(lastMessage().startsWith(app.getString(R.string.DB_BACKUP_MSG)));

        // Clear after the question: the session and the photo are gone.
        screen.findViewById(R.id.btn_clear_db).performClick();
        idle();
        // Clearing first asks, and nothing is deleted until the positive button below is pressed.
        assertEquals(app.getString(R.string.DB_CLEAR_ASK), lastMessage());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The where text " id>0" counts every session row, so zero means the summary table has no
        // sessions left.
        assertEquals(0, DbUtil.countRows(app, "workout.db", "summary", " id>0"));
        // Clearing removes the photo file in the files folder as well as the rows.
        assertFalse(photo.exists());

        // Restore: yes, the file manager opens on .db files, and its answer brings both back.
        screen.findViewById(R.id.btn_restore_db).performClick();
        // The first dialog asks for confirmation, and only its positive button starts the file
        // picker.
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(fileManager_activity.class.getName(), pick.getComponent().getClassName());
        // These are the mode and extension-filter extras the picker is started with.
        assertEquals(2, pick.getIntExtra("TYPE", 0));
        assertEquals("db", pick.getStringExtra("FILTER"));
        // The result is fed back through the screen's result handling as if the file manager had
        // returned the backup's path.
        shadowOf(screen).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().putExtra("FILENAME", backup.getPath()));
        idle();
        // Both the row and the photo come back from the backup folder.
        assertEquals(1, DbUtil.countRows(app, "workout.db", "summary", " id>0"));
        assertTrue(photo.exists());
        assertEquals(app.getString(R.string.DATABASE_RESTORE_COMPLETE), lastMessage());

        // Import: the picked file's sessions come in, and the file is left as it was.
        screen.clearDatabase();
        // Import is driven by calling onActivityResult with the screen's import request code,
        // which skips the picker. After the clear, a count of one shows that the backup's session
        // came in.
        screen.onActivityResult(screen.requestImportDb, android.app.Activity.RESULT_OK,
                new Intent().putExtra("FILENAME", backup.getPath()));
        assertEquals(1, DbUtil.countRows(app, "workout.db", "summary", " id>0"));

        // Support: logcat is a device program; the test writes the file it would write.
        File log = new File(Myapp.getAppDirectory(), "log.txt");
        // One logcat-style line is enough, since the checks below look only at the path attached
        // to the mail.
        try (FileOutputStream out = new FileOutputStream(log)) {
            out.write("01-01 00:00:00.000 V/gpsloggerapp: line\n".getBytes());
        }
        screen.findViewById(R.id.btn_support).performClick();
        idle();
        // The mail intent is wrapped in a chooser, and the SENDTO intent itself travels as the
        // chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertArrayEquals(new String[]{"support@app.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(app.getString(R.string.app_name)));
        assertEquals(Uri.parse("file://" + log.getAbsolutePath()), mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** A backup to several places reports the failure of an earlier copy, though the last one succeeds. */
    @Test
    public void backupReportsAFailedCopyOfSeveral() {
        Application app = RuntimeEnvironment.getApplication();
        Activity_database screen = Robolectric.buildActivity(Activity_database.class, MainMenu.open(R.id.menu_database)).setup().get();
        String dir = Myapp.getAppDirectory();
        // Both sources are workout.db. The first destination is inside a folder that does not
        // exist, so that copy fails, while the second one writes into the app directory.
        DbFileManager.backupDatabases(app, screen, new String[]{"workout.db", "workout.db"},
                new String[]{dir + "/no_such_folder/workout.db", dir + "/workout.db"});
        idle();
        // The failure message still shows after the successful last copy, so an earlier failure is
        // not replaced by a later success.
        assertEquals(app.getString(R.string.FAIL_TO_BACKUP), lastMessage());
    }
}
