package com.norritec.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.norritec.db.SessionDb;
import com.norritec.gpsloggerpro.Recording;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;

/**
 * The service nothing in the app starts: LogServiceLite_api24, started by its intent, records
 * fixes and NMEA into session_tmp.db like LogServicePro_api24. (LogServiceLite, its pre-24 twin,
 * adds a GpsStatus listener, which Robolectric refuses above API 30; only API 35 is at hand.)
 */
@RunWith(RobolectricTestRunner.class)
public class LogServiceLiteRecordTest {

    @Test
    public void recordsTheFixesAndSentencesItIsFed() {
        Application app = Recording.app();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = Recording.locationManager();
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

        List<double[]> rows = Recording.rows("SELECT TIMESTAMP, LATITUDE FROM workout ORDER BY ID");
        assertEquals(3, rows.size());
        for (int i = 0; i < rows.size(); i++) {
            assertEquals(t0 + i * 2000L, rows.get(i)[0], 0);
            assertEquals(51.5 + i * 0.001, rows.get(i)[1], 1e-9);
        }
        assertEquals(1, Recording.count("summary"));
        assertEquals(3, Recording.count("nmea"));
    }
}
