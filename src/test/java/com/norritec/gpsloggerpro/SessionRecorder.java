package com.norritec.gpsloggerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.norritec.Service.LogServicePro_api24;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Records a session as a user does: the main screen, Log, GPS fixes through the logging service, Stop. */
class SessionRecorder {
    final Application app = RuntimeEnvironment.getApplication();
    final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    MainActivity activity;
    ServiceController<LogServicePro_api24> service;

    /** Opens the main screen with location and storage allowed and GPS on; waits for the start-up database work. */
    MainActivity start() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !activity.mProgressDialog.isShowing());
        return activity;
    }

    /** Taps Log and runs the logging service that the screen starts. */
    void log() {
        activity.findViewById(R.id.btn_log).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LogServicePro_api24.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(LogServicePro_api24.class, started).create().startCommand(0, 1);
        idle();
    }

    /** Feeds one GPS fix, with an NMEA sentence before it. */
    void fix(long time, double lat, double lng, double alt) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(locationManager).simulateNmeaMessage("$GPGGA," + time + ",fix*00", time);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setTime(time);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAltitude(alt);
        l.setAccuracy(5);
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(l);
        idle();
    }

    /** Unlocks, taps Stop, and lets the service end as the system does on stopService. */
    void stop() {
        activity.findViewById(R.id.iv_lock).performClick();
        activity.findViewById(R.id.btn_stop).performClick();
        boolean stopped = false;
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            stopped |= i.getComponent().getClassName().equals(LogServicePro_api24.class.getName());
        }
        assertTrue(stopped);
        service.destroy();
        idle();
    }

    /** Waits until the save task reports SAVE_COMPLETED. */
    void awaitSaved() {
        String done = activity.getString(R.string.SAVE_COMPLETED);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && done.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds (background tasks post back to it). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
