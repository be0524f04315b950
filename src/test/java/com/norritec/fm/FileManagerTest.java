/*
 * Exercises the file manager as Activity_about starts it in three ways: open mode to pick a .db
 * for restore, save mode to name a backup, and view mode with rename, delete and open. Before each
 * test the app directory gets three files with chosen sizes and times, plus a tracks folder
 * holding t1.db. The helpers find list rows by name, click them or pick an entry from the
 * long-press menu, idling the main looper after each so that listings and dialogs settle. The
 * tall-screen qualifier lets the list lay out a child view for every row, which getChildAt in the
 * helpers relies on.
 */
package com.norritec.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norritec.gpsloggerpro.Myapp;
import com.norritec.history.Activity_about;
import com.norritec.misc.FileProviderRoots;
import com.norritec.misc.OpenFiles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The file manager, started by Activity_about in save, open and view modes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class FileManagerTest {

    /**
     * App directory path, set before each test and used to build every file path.
     */
    String dir;
    Activity_about about;

    @Before
    public void files() throws Exception {
        // Storage is marked mounted so the external storage root can be reached through the folder
        // spinner.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FileProviderRoots.forget();
        dir = Myapp.getAppDirectory();
        new File(dir + "/tracks").mkdirs();
        // Sizes and times differ so that each order is distinct: by name a, b, c; by size c (100),
        // a (200), b (300); by time a (1000), c (2000), b (3000).
        make("b.db", 300, 3000);
        make("a.db", 200, 1000);
        make("c.kml", 100, 2000);
        make("tracks/t1.db", 10, 1000);
        about = Robolectric.buildActivity(Activity_about.class).setup().get();
    }

    /**
     * Writes a zero-filled file of size bytes. The modified argument is in seconds and is
     * multiplied up to milliseconds, so 3000 becomes 3,000,000.
     */
    void make(String name, int size, long modified) throws Exception {
        File f = new File(dir + "/" + name);
        Files.write(f.toPath(), new byte[size]);
        f.setLastModified(modified * 1000);
    }

    /**
     * setup creates, starts and resumes the activity, and the idle lets posted listing work finish
     * before the caller reads the list.
     */
    ActivityController<fileManager_activity> startedBy(Intent started) {
        ActivityController<fileManager_activity> c = Robolectric.buildActivity(fileManager_activity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /**
     * Reads each adapter item's name in display order, folders included.
     */
    static List<String> names(fileManager_activity fm) {
        ListView list = fm.findViewById(R.id.lv_filelist);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) out.add(((FileItem) list.getItemAtPosition(i)).name);
        return out;
    }

    /**
     * The row's index is passed both as its position and as its id.
     */
    static void click(fileManager_activity fm, String name) {
        ListView list = fm.findViewById(R.id.lv_filelist);
        int i = names(fm).indexOf(name);
        list.performItemClick(list.getChildAt(i), i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A long press opens a list dialog. Item is an index into that list: 1 opens the rename dialog
     * and 2 the delete question in the tests below.
     */
    static void contextMenu(fileManager_activity fm, String name, int item) {
        ListView list = fm.findViewById(R.id.lv_filelist);
        list.getChildAt(names(fm).indexOf(name)).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        menu.performItemClick(menu.getChildAt(item), item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void browsesSortsAndHandsBackTheFileToOpenOrTheNameToSave() {
        // Open mode (restore): *.db files under the app folder.
        about.startRestoreDbPicker();
        ActivityController<fileManager_activity> c = startedBy(shadowOf(about).getNextStartedActivityForResult().intent);
        fileManager_activity fm = c.get();
        TextView path = fm.findViewById(R.id.tv_path);
        assertEquals(dir, path.getText().toString());
        // Open mode lists only .db files, with the folder first, so c.kml is hidden.
        assertEquals(List.of("tracks", "a.db", "b.db"), names(fm));

        Spinner sort = fm.findViewById(R.id.spinnerSort);
        // a.db is both smaller and older than b.db, so either sort puts it first. The sort button
        // reverses the direction, and the folder stays on top both ways.
        sort.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("tracks", "a.db", "b.db"), names(fm));
        fm.findViewById(R.id.ibtn_sort).performClick();
        assertEquals(List.of("tracks", "b.db", "a.db"), names(fm));
        // Position 3 keeps the descending direction, which puts the newer b.db first.
        sort.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("tracks", "b.db", "a.db"), names(fm));

        click(fm, "tracks");
        assertEquals(dir + "/tracks", path.getText().toString());
        assertEquals(List.of("t1.db"), names(fm));
        fm.findViewById(R.id.ibtn_updir).performClick();
        assertEquals(dir, path.getText().toString());
        Spinner jump = fm.findViewById(R.id.spinner_folder);
        // Position 2 jumps to the external storage root and position 1 back to the app directory.
        jump.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Environment.getExternalStorageDirectory().toString(), path.getText().toString());
        jump.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dir, path.getText().toString());

        click(fm, "a.db");
        // With a file selected, the button finishes with RESULT_OK and the full path in FILENAME.
        fm.findViewById(R.id.btn_opensave).performClick();
        assertTrue(fm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(fm).getResultCode());
        assertEquals(dir + "/a.db", shadowOf(fm).getResultIntent().getStringExtra("FILENAME"));

        // The sort (date, descending) is kept for the next start.
        c.destroy();
        about.startRestoreDbPicker();
        ActivityController<fileManager_activity> again = startedBy(shadowOf(about).getNextStartedActivityForResult().intent);
        assertEquals(3, ((Spinner) again.get().findViewById(R.id.spinnerSort)).getSelectedItemPosition());
        assertEquals(List.of("tracks", "b.db", "a.db"), names(again.get()));

        // Save mode (backup): a typed name gets the filter's extension, an existing file is asked about.
        about.startBackupDbPicker(about);
        fm = startedBy(shadowOf(about).getNextStartedActivityForResult().intent).get();
        ((EditText) fm.findViewById(R.id.et_filename2)).setText("b");
        fm.findViewById(R.id.btn_opensave).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("b.db " + fm.getString(R.string.fm_OVERWRITE), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dir + "/b.db", shadowOf(fm).getResultIntent().getStringExtra("FILENAME"));
    }

    @Test
    public void viewModeRenamesDeletesAndOpensAFile() {
        // The options menu item starts view mode with a plain start, not for a result, so the
        // intent is read from the started list.
        shadowOf(about).clickMenuItem(com.norritec.gpsloggerpro.R.id.menu_filemanager);
        fileManager_activity fm = startedBy(shadowOf(about).getNextStartedActivity()).get();
        TextView path = fm.findViewById(R.id.tv_path);
        assertEquals(dir, path.getText().toString());
        // View mode has no filter, so c.kml is listed as well.
        assertEquals(List.of("tracks", "a.db", "b.db", "c.kml"), names(fm));

        contextMenu(fm, "a.db", 1);
        EditText newName = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_newFilename);
        assertEquals("a.db", newName.getText().toString());
        newName.setText("z.db");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(dir + "/z.db").exists());
        assertFalse(new File(dir + "/a.db").exists());
        // The list is reloaded after the rename and keeps name order, so z.db comes last.
        assertEquals(List.of("tracks", "b.db", "c.kml", "z.db"), names(fm));
        // A rename the file system refuses (into a folder that is not there) says so.
        contextMenu(fm, "c.kml", 1);
        newName = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_newFilename);
        // The name points into a subfolder that does not exist, so the rename fails, a message
        // appears and the list is unchanged.
        newName.setText("old/c.kml");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(fm.getString(R.string.fm_FAIL_TO_RENAME), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(List.of("tracks", "b.db", "c.kml", "z.db"), names(fm));

        contextMenu(fm, "b.db", 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(dir + "/b.db").exists());
        assertEquals(List.of("tracks", "c.kml", "z.db"), names(fm));

        // Clicking a file in view mode opens a chooser around an ACTION_VIEW intent whose type
        // matches the .kml extension.
        click(fm, "c.kml");
        Intent chooser = shadowOf(fm).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().getPath().endsWith("/GPSLogger_Pro/c.kml"));
        assertEquals("application/vnd.google-earth.kml+xml", view.getType());
    }

    @Test
    public void aPictureThumbnailLeavesTheFileClosed() throws Exception {
        File photo = new File(dir + "/tracks/p.jpg");
        Bitmap bmp = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(about).clickMenuItem(com.norritec.gpsloggerpro.R.id.menu_filemanager);
        fileManager_activity fm = startedBy(shadowOf(about).getNextStartedActivity()).get();
        click(fm, "tracks");
        ListView list = fm.findViewById(R.id.lv_filelist);
        ImageView icon = list.getChildAt(names(fm).indexOf("p.jpg")).findViewById(R.id.imageView1);
        // The thumbnail shows up on the main thread only after a later idle, so the loop polls up
        // to 200 times at 50 ms, about ten seconds, until the icon is as wide as the 80-pixel
        // bitmap.
        for (int i = 0; i < 200 && icon.getDrawable().getIntrinsicWidth() != 80; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(80, icon.getDrawable().getIntrinsicWidth());
        // This is checked only after the thumbnail is showing, so the decode that produced it has
        // finished.
        assertEquals(0, OpenFiles.on(photo));
    }
}
