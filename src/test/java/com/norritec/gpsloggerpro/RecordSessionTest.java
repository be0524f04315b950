/*
 * Drives one recording end to end on Robolectric. Settings are stored, Log is tapped, the
 * permission prompt is answered, and the logging service the screen asks for is built from its own
 * intent and started. Fixes, NMEA sentences and a satellite status are pushed through the shadow
 * LocationManager, then the six live fields and the map track are read back. After Stop the rows
 * in session_tmp.db are checked one by one, and the screen is closed to see that its clock stops.
 * A second test checks that a fix and a sentence can travel together in one Intent.
 */
package com.norritec.gpsloggerpro;

import static com.norritec.gpsloggerpro.Recording.T0;
import static com.norritec.gpsloggerpro.Recording.app;
import static com.norritec.gpsloggerpro.Recording.count;
import static com.norritec.gpsloggerpro.Recording.feed;
import static com.norritec.gpsloggerpro.Recording.fix;
import static com.norritec.gpsloggerpro.Recording.idle;
import static com.norritec.gpsloggerpro.Recording.locationManager;
import static com.norritec.gpsloggerpro.Recording.rows;
import static com.norritec.gpsloggerpro.Recording.sentences;
import static com.norritec.gpsloggerpro.Recording.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.norritec.Service.LogServicePro_api24;
import com.norritec.data.NMEAData;
import com.norritec.db.CGPSPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.List;

/** Log -> location gate -> LogServicePro_api24 -> fixes and NMEA into session_tmp.db and onto the screen. */
@RunWith(RobolectricTestRunner.class)
public class RecordSessionTest {

    @Test
    public void logsKeptFixesAndNmeaAndShowsThem() {
        Recording.settings(2, true, 3);    // 2 s interval, NMEA on, 5 m distance filter
        ActivityController<MainActivity> main = MainMenu.launch();
        MainActivity activity = main.get();

        // Log without the location permission asks for it and starts nothing.
        activity.findViewById(R.id.btn_log).performClick();
        // The request is read before any grant, so this checks the first permission that Log asked
        // for.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // No service intent is queued yet, so startedService below takes the one sent after the
        // grant.
        assertNull(shadowOf(app()).getNextStartedService());
        Recording.grantLocation();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        ServiceController<LogServicePro_api24> service = Recording.startedService(LogServicePro_api24.class);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The 2 s interval stored by settings reaches the GPS request as 2 × 1000 = 2000 ms.
        assertEquals(2000, shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());

        // 60 fixes 11.1 m apart are kept (two batches' worth); one 1 m off the last is shown, not kept.
        int kept = 60;
        for (int i = 0; i < kept; i++) {
            // Each sentence pair shares its fix's time, with RMC 1 ms later, so ORDER BY TIMESTAMP
            // in sentences() puts GGA first.
            shadowOf(locationManager()).simulateNmeaMessage("$GPGGA," + i, T0 + i * 2000L);
            shadowOf(locationManager()).simulateNmeaMessage("$GPRMC," + i, T0 + i * 2000L + 1);
            feed(fix(i, 22.39 + i * 0.0001, 2));
        }
        // Fix 59 lies at 22.39 + 59 × 0.0001 = 22.3959; this one is 0.000009° (about 1 m) further
        // north and has altitude 10 + 60 = 70.
        feed(fix(kept, 22.3959 + 0.000009, 2));
        // Satellites 1 and 2 are marked used in the fix and satellite 3 is not, which the first
        // field shows as 2 of 3.
        shadowOf(locationManager()).simulateGnssStatus(new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 1, 30, 40, 100, true, true, true, false, 0, false, 0)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 2, 30, 40, 100, true, true, true, false, 0, false, 0)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 3, 20, 10, 200, false, false, false, false, 0, false, 0)
                .build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));    // the duration clock ticks

        // The six live fields: satellites, duration (point count), speed, distance, lat/lng, altitude.
        assertEquals("2  / 3 ", text(activity, R.id.tv1_btm));
        // The count in brackets is 60, not 61, so the 1 m fix was not counted.
        assertTrue(text(activity, R.id.tv2_btm).endsWith("(" + kept + ")"));
        // 0.0001° of latitude is about 11.12 m, covered every 2 s: 5.56 m/s × 3.6 = 20.0 km/h.
        assertEquals("20.0", text(activity, R.id.tv3_btm));
        // 59 gaps × 11.12 m ≈ 656 m, shown in km; the 1 m step to the unkept fix is not added.
        assertEquals("0.656 ", text(activity, R.id.tv4_btm));
        // Latitude and the 70.0 altitude come from the last fix, although it was not kept.
        assertEquals("22.395909", text(activity, R.id.tv5_top).substring(0, 9));
        assertEquals("70.0", text(activity, R.id.tv6_btm));
        List<LatLng> track = activity.googleMap.getPolylines().get(0).getPoints();
        // The polyline holds only kept fixes, so its last point is fix 59 at 22.3959.
        assertEquals(kept, track.size());
        assertEquals(22.3959, track.get(kept - 1).latitude, 1e-9);

        // Unlock and stop: the service is stopped and writes what it still holds.
        activity.findViewById(R.id.iv_lock).performClick();
        activity.findViewById(R.id.btn_stop).performClick();
        // Stop must ask the system to stop the service; destroy then plays the system's part,
        // after which the wake lock is expected to be released.
        assertEquals(LogServicePro_api24.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // One summary row and one workout row per kept fix; the column names are used as the
        // schema spells them.
        assertEquals(1, count("summary"));
        List<double[]> rows = rows("SELECT TIMESTAMP, LATITUDE, LONGITUDE, ALTIUDE FROM workout ORDER BY ID");
        assertEquals(kept, rows.size());
        for (int i = 0; i < kept; i++) {
            // Timestamp, latitude, longitude and altitude (10 + i) must match what fix(i, …, 2)
            // built, in feeding order.
            assertEquals(T0 + i * 2000L, rows.get(i)[0], 0);
            assertEquals(22.39 + i * 0.0001, rows.get(i)[1], 1e-9);
            assertEquals(113.97, rows.get(i)[2], 1e-9);
            assertEquals(10 + i, rows.get(i)[3], 1e-9);
        }
        List<String> sentences = sentences();
        // Two sentences per fix: 60 × 2 = 120, from GGA 0 first to RMC 59 last.
        assertEquals(2 * kept, sentences.size());
        assertEquals("$GPGGA,0", sentences.get(0));
        assertEquals("$GPRMC,59", sentences.get(2 * kept - 1));

        // Closing the screen stops its duration clock: nothing is left queued on the main thread.
        main.pause().stop().destroy();
        idle();
        // A zero duration from the looper shadow here means no task is left scheduled.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /** A fix or an NMEA sentence put in an Intent extra claims no file descriptors, so the Intent can be sent. */
    @Test
    public void fixesAndSentencesGoInIntents() {
        for (int i = 0; i < 16; i++) {
            // Each intent carries a new CGPSPoint and an NMEAData; the 16 rounds repeat the check
            // with different times and sentence text.
            Intent intent = new Intent().putExtra("point", new CGPSPoint(app()))
                    .putExtra("nmea", new NMEAData(T0 + i, "$GPGGA," + i));
            assertFalse(intent.hasFileDescriptors());
        }
    }
}
