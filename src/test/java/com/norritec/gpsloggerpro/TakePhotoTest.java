/*
 * Takes a photo in a running session through a camera app registered on the shadow package
 * manager, then follows it into workout.db. The test builds a JPEG with EXIF time and GPS tags,
 * writes it through the Uri that the app put in the capture intent, and answers with RESULT_OK.
 * One row is expected in photo_name. After the session is saved, the photo row joined to its
 * summary must hold three sizes of the image and the EXIF text.
 */
package com.norritec.gpsloggerpro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/** A photo taken during a session is kept in session_tmp.db and saved with the session. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TakePhotoTest {

    @Test
    public void photoTakenDuringSessionIsSavedWithIt() throws Exception {
        Recording r = new Recording();
        MainActivity main = r.start();
        // The device's camera app and its Pictures folder.
        ComponentName cameraApp = new ComponentName("com.camera", "com.camera.Capture");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(Recording.app().getPackageManager()).addActivityIfNotPresent(cameraApp);
        // The filter needs CATEGORY_DEFAULT for the implicit capture intent to resolve to this
        // activity.
        shadowOf(Recording.app().getPackageManager()).addIntentFilterForActivity(cameraApp, capture);
        // The public directory is pointed at the external storage root, and Pictures is created
        // there so the folder exists.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        r.log();
        r.fix(1700000000000L, 48, 11, 100);
        r.fix(1700000010000L, 48.001, 11, 100);

        main.findViewById(R.id.ibtn_camera).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_takephoto).performClick();
        // The app started the camera for a result; the intent is kept so it can be answered later.
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri uri = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri comes from the app's FileProvider, so the camera writes through the
        // content resolver, not a file path.
        assertEquals("com.norritec.gpsloggerpro.myfileprovider", uri.getAuthority());
        // The camera app writes the picture, with its EXIF values, through the Uri it was given.
        File shot = File.createTempFile("shot", ".jpg");
        try (OutputStream out = new FileOutputStream(shot)) {
            // A blank 2048 × 1536 JPEG at quality 80; the stored widths below are compared with
            // 2048.
            Bitmap.createBitmap(2048, 1536, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        ExifInterface exif = new ExifInterface(shot.getPath());
        exif.setAttribute(ExifInterface.TAG_DATETIME, "2023:11:14 22:13:20");
        // EXIF stores coordinates as rationals for degrees, minutes and seconds: 48°0'0" N and
        // 11°0'0" E, the same spot as the fixes.
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "48/1,0/1,0/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "11/1,0/1,0/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
        exif.saveAttributes();
        try (OutputStream out = Recording.app().getContentResolver().openOutputStream(uri)) {
            Files.copy(shot.toPath(), out);
        }
        // The result data is null, so the app has to read the file it named in EXTRA_OUTPUT.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        Recording.idle();
        // session_tmp.db's photo_name table records the one photo taken.
        assertEquals(1, Recording.count("photo_name"));

        r.stop();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        r.awaitSaved();

        SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("workout.db").getPath(), null, 0);
        Cursor p = db.rawQuery("SELECT p.* FROM photo p JOIN summary s ON s.ID = p.SUMMARY_ID", null);
        assertEquals(1, p.getCount());
        p.moveToFirst();
        // The full image keeps width 2048; PHOTO_M is half of it (1024) and THUNMNAIL an eighth
        // (256).
        assertEquals(2048, width(p.getBlob(p.getColumnIndexOrThrow("PHOTO"))));
        assertEquals(1024, width(p.getBlob(p.getColumnIndexOrThrow("PHOTO_M"))));
        assertEquals(256, width(p.getBlob(p.getColumnIndexOrThrow("THUNMNAIL"))));
        // The EXIF strings are stored as read, with no conversion.
        assertEquals("2023:11:14 22:13:20", p.getString(p.getColumnIndexOrThrow("DATETIME")));
        assertEquals("48/1,0/1,0/1", p.getString(p.getColumnIndexOrThrow("LAT")));
        assertEquals("N", p.getString(p.getColumnIndexOrThrow("N_S")));
        assertEquals("11/1,0/1,0/1", p.getString(p.getColumnIndexOrThrow("LNG")));
        assertEquals("E", p.getString(p.getColumnIndexOrThrow("E_W")));
        p.close();
        db.close();
    }

    static int width(byte[] jpeg) {
        // Decodes the stored JPEG bytes; the NATIVE graphics mode makes the decoded width real.
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth();
    }
}
