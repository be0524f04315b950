/*
 * Opens the file list and the save screen directly by their intents on a freshly started app. The
 * first test picks a file and reads the path handed back, then edits sport types from the save
 * screen. It checks that the type list and the typed note survive the trip. The second test shows
 * that the file list stays empty when the app folder is a plain file. The save screen is held in
 * an ActivityController, so that its pause, stop, restart and resume can be stepped by hand.
 */
package com.norritec.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.norritec.activity.Activity_SportType_modify;
import com.norritec.activity.Activity_filelist;
import com.norritec.gpsloggerpro.MainMenu;
import com.norritec.gpsloggerpro.Myapp;
import com.norritec.gpsloggerpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** The two screens that nothing starts, each opened by its intent. */
@RunWith(RobolectricTestRunner.class)
public class FileListAndSaveTest {

    @Test
    public void fileListReturnsThePickAndSaveListsSportTypesKeepingTheNote() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainMenu.start(); // the app's first start: storage and workout.db with its sport types
        File picked = new File(Myapp.getAppDirectory(), "track.gpx");
        // createNewFile returns false for an existing file, so the assertion makes sure the file
        // is new.
        assertTrue(picked.createNewFile());

        Activity_filelist files = Robolectric.buildActivity(Activity_filelist.class, new Intent(app, Activity_filelist.class)).setup().get();
        ListView list = files.findViewById(R.id.listView1);
        int row = 0;
        while (!list.getAdapter().getItem(row).equals("track.gpx")) row++;
        shadowOf(list).performItemClick(row);
        assertEquals(Activity.RESULT_OK, shadowOf(files).getResultCode());
        // The pick comes back as the full path in the "result" extra, and the list finishes
        // itself.
        assertEquals(picked.getPath(), shadowOf(files).getResultIntent().getStringExtra("result"));
        assertTrue(files.isFinishing());

        ActivityController<Activity_save> save = Robolectric.buildActivity(Activity_save.class, new Intent(app, Activity_save.class)).setup();
        Spinner types = save.get().findViewById(R.id.spinner_activity);
        assertEquals(7, types.getAdapter().getCount()); // a blank choice and the six default types
        assertEquals("", types.getAdapter().getItem(0));
        assertEquals(app.getString(R.string.ACT_RUNNING), types.getAdapter().getItem(1));

        // Edit the types with a note typed: a new type shows on return and the note stays.
        ((EditText) save.get().findViewById(R.id.et_note)).setText(" morning ride ");
        save.get().findViewById(R.id.btn_activity_modify).performClick();
        Intent edit = shadowOf(save.get()).getNextStartedActivity();
        // The save screen is paused and stopped as it would be behind the types screen, so the
        // restart below runs the code that reloads the types on return.
        save.pause().stop();
        Activity_SportType_modify modify = Robolectric.buildActivity(Activity_SportType_modify.class, edit).setup().get();
        shadowOf(modify).clickMenuItem(R.id.menu_add);
        AlertDialog add = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.et_sporttype)).setText("Rowing");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the new type be written before the types screen closes.
        shadowOf(Looper.getMainLooper()).idle();
        modify.finish();
        save.restart().start().resume();
        // The new type is appended after the blank choice and the six defaults, at index 7.
        assertEquals(8, types.getAdapter().getCount());
        assertEquals("Rowing", types.getAdapter().getItem(7));
        // The note comes back without its leading and trailing spaces.
        assertEquals("morning ride", ((EditText) save.get().findViewById(R.id.et_note)).getText().toString());

        // A pause and resume without the types screen keeps the note typed since.
        ((EditText) save.get().findViewById(R.id.et_note)).setText("evening run");
        // A plain pause and resume must keep the note typed since, not bring back the one from
        // before the types screen.
        save.pause().resume();
        assertEquals("evening run", ((EditText) save.get().findViewById(R.id.et_note)).getText().toString());
    }

    @Test
    public void fileListIsEmptyWhenTheAppFolderCannotBeListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = new File(Myapp.getAppDirectory());
        folder.getParentFile().mkdirs();
        // Only the parent is created, and a file then takes the folder's place, so the folder
        // cannot be listed.
        assertTrue(folder.createNewFile());   // a plain file where the folder should be
        Activity_filelist files = Robolectric.buildActivity(Activity_filelist.class, new Intent(app, Activity_filelist.class)).setup().get();
        // Failing to list the folder shows up as an empty list.
        assertEquals(0, ((ListView) files.findViewById(R.id.listView1)).getAdapter().getCount());
    }
}
