package com.norritec.gpsloggerpro;

import static org.junit.Assert.assertEquals;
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
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/** Steps the recording tests share: settings, the main screen, the service it starts, session_tmp.db. */
final class Recording {
    static final long T0 = 1700000000000L;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static LocationManager locationManager() {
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

    static MainActivity openMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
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

    static void feed(Location fix) {
        shadowOf(locationManager()).simulateLocation(fix);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Rows of a query on session_tmp.db, each as its columns' values. */
    static List<double[]> rows(String sql) {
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

    static int count(String table) {
        return (int) rows("SELECT COUNT(*) FROM " + table).get(0)[0];
    }
}
