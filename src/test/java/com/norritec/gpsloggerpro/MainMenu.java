package com.norritec.gpsloggerpro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Test helper: starts the app as a user does (GPS, storage allowed and mounted) and picks a menu item. */
public class MainMenu {
    /** Starts the main screen as the launcher does on a phone and runs what it posts. */
    public static ActivityController<MainActivity> launch() {
        // A phone has GPS; without it the main screen closes at once.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Opens the main screen with storage allowed and mounted, and lets its start tasks end. */
    public static MainActivity start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The start's backup and optimize tasks run in turn on the main thread, so they end
        // (with their progress dialogs) before the test goes on.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return launch().get();
    }

    /** Returns the intent the main screen starts for the menu item. */
    public static Intent open(int menuItemId) {
        MainActivity main = start();
        shadowOf(main).clickMenuItem(menuItemId);
        return shadowOf(main).getNextStartedActivity();
    }
}
