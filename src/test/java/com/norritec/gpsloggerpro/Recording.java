package com.norritec.gpsloggerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.norritec.Service.LogServicePro_api24;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Records sessions as a user does: settings, the main screen, Log, GPS fixes through the logging
 * service it starts, Stop; and reads what the recording wrote.
 */
public final class Recording {
    static final long T0 = 1700000000000L;
    MainActivity activity;
    ServiceController<LogServicePro_api24> service;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static LocationManager locationManager() {
        return app().getSystemService(LocationManager.class);
    }

    /** Stores what the settings screen stores and turns the GPS provider on. */
    static void settings(int intervalSec, boolean logNmea, int distanceIndex) {
        app().getSharedPreferences("pref", 0).edit().putInt("TimeInterval", intervalSec).putBoolean("LogNMEA", logNmea)
                .putInt("m_distance_interval_index", distanceIndex).commit();
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    static void grantLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Opens the main screen with location, storage and camera allowed and GPS on; waits for the start-up database work. */
    MainActivity start() {
        grantLocation();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activity = MainMenu.launch().get();
        waitFor(() -> !activity.mProgressDialog.isShowing());
        return activity;
    }

    /** Taps Log and runs the logging service that the screen starts. */
    void log() {
        activity.findViewById(R.id.btn_log).performClick();
        service = startedService(LogServicePro_api24.class);
        idle();
    }

    /** Builds the service the app asked for, from the intent it sent, and starts it. */
    static <T extends Service> ServiceController<T> startedService(Class<T> type) {
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(type, started).create().startCommand(0, 1);
    }

    /** A fix i intervals after T0 at the given latitude (longitude 113.97, altitude 10 + i). */
    static Location fix(int i, double latitude, int intervalSec) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(113.97);
        l.setAltitude(10 + i);
        l.setAccuracy(4f);
        l.setTime(T0 + i * intervalSec * 1000L);
        l.setElapsedRealtimeNanos((i + 1) * intervalSec * 1000_000_000L);
        return l;
    }

    /** Feeds one GPS fix a second after the last, with an NMEA sentence before it. */
    void fix(long time, double lat, double lng, double alt) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(locationManager()).simulateNmeaMessage("$GPGGA," + time + ",fix*00", time);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setTime(time);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAltitude(alt);
        l.setAccuracy(5);
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        feed(l);
    }

    static void feed(Location fix) {
        shadowOf(locationManager()).simulateLocation(fix);
        idle();
    }

    /** Unlocks, taps Stop, and lets the service end as the system does on stopService. */
    void stop() {
        activity.findViewById(R.id.iv_lock).performClick();
        activity.findViewById(R.id.btn_stop).performClick();
        boolean stopped = false;
        for (Intent i; (i = shadowOf(app()).getNextStoppedService()) != null; ) {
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

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Rows of a query on session_tmp.db, each as its columns' values. */
    public static List<double[]> rows(String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("session_tmp.db").getPath(), null, 0);
        Cursor c = db.rawQuery(sql, null);
        List<double[]> rows = new ArrayList<>();
        while (c.moveToNext()) {
            double[] row = new double[c.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                row[i] = c.getDouble(i);
            }
            rows.add(row);
        }
        c.close();
        db.close();
        return rows;
    }

    static List<String> sentences() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("session_tmp.db").getPath(), null, 0);
        Cursor c = db.rawQuery("SELECT SENTENCE FROM nmea ORDER BY TIMESTAMP, ID", null);
        List<String> sentences = new ArrayList<>();
        while (c.moveToNext()) {
            sentences.add(c.getString(0));
        }
        c.close();
        db.close();
        return sentences;
    }

    /** Count of the rows of a table in session_tmp.db. */
    public static int count(String table) {
        return (int) rows("SELECT COUNT(*) FROM " + table).get(0)[0];
    }

    /** Count of the rows of from (a table, with a WHERE clause if any) in an open database. */
    static int count(SQLiteDatabase db, String from) {
        Cursor c = db.rawQuery("SELECT count(*) FROM " + from, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }
}
