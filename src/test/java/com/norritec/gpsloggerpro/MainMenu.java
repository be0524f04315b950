package com.norritec.gpsloggerpro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Test helper: starts the app as a user does (storage allowed and mounted) and picks a menu item. */
public class MainMenu {
    /** Returns the intent the main screen starts for the menu item. */
    public static Intent open(int menuItemId) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The start's backup and optimize tasks run in turn on the main thread, so they end
        // (with their progress dialogs) before the test goes on.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).clickMenuItem(menuItemId);
        return shadowOf(main).getNextStartedActivity();
    }
}
