package com.norritec.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.norritec.db.SessionDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * Job 2, the service nothing in the app starts: LogServiceLite_api24, started by its intent, records
 * fixes and NMEA into session_tmp.db like LogServicePro_api24. (LogServiceLite, its pre-24 twin,
 * adds a GpsStatus listener, which Robolectric refuses above API 30; only API 35 is at hand.)
 */
@RunWith(RobolectricTestRunner.class)
public class LogServiceLiteRecordTest {

    @Test
    public void recordsTheFixesAndSentencesItIsFed() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SessionDb.createAllTables(app);    // as MainActivity does on start
        long t0 = 1700000000000L;

        Intent intent = new Intent(app, LogServiceLite_api24.class).putExtra("IntervalInSec", 2).putExtra("bLogNMEA", true);
        ServiceController<LogServiceLite_api24> service =
                Robolectric.buildService(LogServiceLite_api24.class, intent).create().startCommand(0, 1);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        for (int i = 0; i < 3; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(51.5 + i * 0.001);
            fix.setLongitude(-0.19);
            fix.setTime(t0 + i * 2000L);
            fix.setElapsedRealtimeNanos((i + 1) * 2000_000_000L);
            shadowOf(lm).simulateLocation(fix);
            shadowOf(lm).simulateNmeaMessage("$GPGGA," + i, t0 + i * 2000L);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent last = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            last = sent.getAction().equals("ACTION_GPS_gpsloggerlite") ? sent : last;    // each fix is broadcast
        }
        assertEquals(51.502, last.getDoubleExtra("LATITUDE", 0), 1e-9);
        service.destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("session_tmp.db").getPath(), null, 0);
        Cursor c = db.rawQuery("SELECT TIMESTAMP, LATITUDE FROM workout ORDER BY ID", null);
        assertEquals(3, c.getCount());
        for (int i = 0; c.moveToNext(); i++) {
            assertEquals(t0 + i * 2000L, c.getDouble(0), 0);
            assertEquals(51.5 + i * 0.001, c.getDouble(1), 1e-9);
        }
        c.close();
        assertEquals(1, count(db, "summary"));
        assertEquals(3, count(db, "nmea"));
        db.close();
    }

    static int count(SQLiteDatabase db, String table) {
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }
}
