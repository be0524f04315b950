/*
 * Drives the session photo screen through one session's photos on Robolectric. Two colored photos
 * are stored, browsed and one is deleted; then one comes from a camera intent and one from a
 * gallery intent, and the three are shared and exported. Each step reads back the database count
 * or the "( n / total )" label, so each action must finish before the next begins. Work the screen
 * does in the background is awaited with waitFor, which runs the main looper between checks. The
 * helpers addPhoto and share press the add and share dialogs' buttons in the order the screen
 * needs.
 */
package com.norritec.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.norritec.db.SavedSessions;
import com.norritec.db.SummaryData;
import com.norritec.db.WorkoutDatabase2;
import com.norritec.gpsloggerpro.Myapp;
import com.norritec.gpsloggerpro.R;
import com.norritec.misc.FileProviderRoots;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** A session's photos: browse, add from the camera or the gallery, delete, share, export. */
@RunWith(RobolectricTestRunner.class)
public class SessionPhotosTest {

    @Test
    public void browsesAddsDeletesSharesAndExportsPhotos() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider keeps the roots it has read, and roots cached by an earlier test would
        // point at that test's storage folders.
        FileProviderRoots.forget();
        // As on a device, Pictures lies in the external storage that the FileProvider serves.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        SavedSessions.createDatabase(app);
        final int id = SavedSessions.save(app, "2024-03-05 10:00", 5, "Running", "Home", "Park", "");
        // The color given to each photo is what the pixel checks below read back: red for the
        // first photo and blue for the second.
        SavedSessions.addPhoto(app, id, Color.RED);
        SavedSessions.addPhoto(app, id, Color.BLUE);
        SummaryData summary = WorkoutDatabase2.getSummary(app, id);

        final activity_history_photo photos = Robolectric.buildActivity(activity_history_photo.class,
                new Intent(app, activity_history_photo.class).putExtra("SelectedSummary", summary)).setup().get();
        final ImageView view = photos.findViewById(R.id.iv_myPhoto);
        // The image only appears after the screen's background work posts it, so the test waits
        // for the drawable instead of reading it at once.
        waitFor(() -> view.getDrawable() != null);
        assertTrue(label(photos).endsWith("( 1 / 2 )"));
        // Pixel (1,1) has a red value above 200 of 255, so the first stored photo, the red one, is
        // the one shown.
        assertTrue(Color.red(((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1)) > 200);

        // Browse to the second photo and delete it.
        photos.findViewById(R.id.btn_incIdx).performClick();
        // Swapping the image is asynchronous, so the label is read only once the blue photo's
        // pixel shows.
        waitFor(() -> Color.blue(((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1)) > 200);
        assertTrue(label(photos).endsWith("( 2 / 2 )"));
        photos.findViewById(R.id.btn_delete).performClick();
        // The delete asks first. The positive button confirms, and idling the looper lets the
        // removal and the relabel finish before the count is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, SavedSessions.count(app, "photo", "summary_id=" + id));
        // After one of two photos is deleted, the counter falls back to 1 of 1.
        assertTrue(label(photos).endsWith("( 1 / 1 )"));

        // Add one from the camera: the camera app writes the file it is given.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("camera", "Camera"));
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        // Registering a component with an ACTION_IMAGE_CAPTURE filter in the default category
        // gives the capture intent an activity to resolve to.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("camera", "Camera"), capture);
        addPhoto(photos, R.id.btn_takephoto);
        Intent camera = shadowOf(photos).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI's path starts with the root segment "/external/". Stripping it gives the
        // file under external storage, where a real camera app would write.
        File shot = new File(Environment.getExternalStorageDirectory(), output.getPath().replaceFirst("^/external/", ""));
        writeJpeg(shot, Color.GREEN);
        // RESULT_OK with no data intent is what a camera returns after writing to EXTRA_OUTPUT;
        // the screen then stores that file as the second photo.
        shadowOf(photos).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> SavedSessions.count(app, "photo", "summary_id=" + id) == 2);

        // Add one from the gallery.
        addPhoto(photos, R.id.btn_selectphoto);
        Intent gallery = shadowOf(photos).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File picked = new File(app.getCacheDir(), "picked.jpg");
        writeJpeg(picked, Color.YELLOW);
        // Unlike the camera, the gallery result carries the chosen picture as the data URI of its
        // intent.
        shadowOf(photos).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(() -> SavedSessions.count(app, "photo", "summary_id=" + id) == 3);
        // A counter of 3 / 3 shows that the newest photo is the one displayed.
        waitFor(() -> label(photos).endsWith("( 3 / 3 )"));

        // Share the current photo, then all of them.
        assertEquals(1, share(photos, R.id.rad_share_cur).size());
        assertEquals(3, share(photos, R.id.rad_share_all).size());

        // Export them to files named after the session.
        shadowOf(photos).clickMenuItem(R.id.menu_export);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Exported names are the session's date string plus a three-digit index counted from 1.
        // With three photos, waiting for _003 and then checking _001 covers both ends.
        final File exported = new File(Myapp.getAppDirectory(), summary.getDateString() + "_003.jpg");
        waitFor(() -> exported.length() > 0);
        assertTrue(new File(Myapp.getAppDirectory(), summary.getDateString() + "_001.jpg").length() > 0);
    }

    /**
     * Opens the add-picture dialog and presses the chosen source button; the caller then takes the
     * intent that was started.
     */
    private static void addPhoto(activity_history_photo photos, int button) {
        photos.findViewById(R.id.btn_addPic).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /**
     * Picks a choice in the share dialog, confirms it and waits for the chooser. The send intent
     * inside must be ACTION_SEND_MULTIPLE even for one photo, and its stream list is returned.
     */
    private static ArrayList<Uri> share(activity_history_photo photos, int choice) throws Exception {
        shadowOf(photos).clickMenuItem(R.id.menu_share);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(choice).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A lambda can only capture effectively final locals, so this one-element array carries
        // the intent out of the waitFor condition.
        final Intent[] chooser = new Intent[1];
        waitFor(() -> (chooser[0] = shadowOf(photos).getNextStartedActivity()) != null);
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        return send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    }

    private static String label(activity_history_photo photos) {
        return ((TextView) photos.findViewById(R.id.tv_datetime)).getText().toString();
    }

    private static void writeJpeg(File file, int color) throws Exception {
        // Writes an 80 x 60 JPEG of one solid color at quality 90, which is enough for the pixel
        // checks to read the color back.
        Bitmap bmp = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Runs the main looper while the screen's background tasks work, until the condition holds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs at most 200 rounds of 50 ms, about ten seconds. Idling before each check lets
        // results posted by background tasks reach the views.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
