package com.norritec.gpsloggerpro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Test helper: starts the app as a user does (GPS, storage allowed and mounted) and picks a menu item. */
public class MainMenu {
    /** Opens the main screen and lets its start tasks end. */
    public static MainActivity start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A phone has GPS; without it the main screen closes at once.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        // The start's backup and optimize tasks run in turn on the main thread, so they end
        // (with their progress dialogs) before the test goes on.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Returns the intent the main screen starts for the menu item. */
    public static Intent open(int menuItemId) {
        MainActivity main = start();
        shadowOf(main).clickMenuItem(menuItemId);
        return shadowOf(main).getNextStartedActivity();
    }
}
