/*
 * Records five fixes, then tears down the screen and the logging service without Stop, and opens a
 * fresh MainActivity over the same session_tmp.db. The new screen is expected to show Stop instead
 * of Log and the stored point count, and to ask for the service again by itself. Five more fixes
 * then join the same session, so after Stop there is one summary with ten fixes and ten sentences,
 * in order.
 */
package com.norritec.gpsloggerpro;

import static com.norritec.gpsloggerpro.Recording.T0;
import static com.norritec.gpsloggerpro.Recording.count;
import static com.norritec.gpsloggerpro.Recording.feed;
import static com.norritec.gpsloggerpro.Recording.fix;
import static com.norritec.gpsloggerpro.Recording.locationManager;
import static com.norritec.gpsloggerpro.Recording.rows;
import static com.norritec.gpsloggerpro.Recording.sentences;
import static com.norritec.gpsloggerpro.Recording.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.norritec.Service.LogServicePro_api24;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

/** A new MainActivity over a session_tmp.db with rows picks the session up and logs on. */
@RunWith(RobolectricTestRunner.class)
public class ResumeSessionTest {

    @Test
    public void picksUpTheUnfinishedSessionAfterARestart() {
        // 2 s interval with NMEA logging on; the fixes below are 0.0001° (about 11.1 m) apart.
        Recording.settings(2, true, 0);
        Recording.grantLocation();
        ActivityController<MainActivity> first = MainMenu.launch();
        first.get().findViewById(R.id.btn_log).performClick();
        ServiceController<LogServicePro_api24> service = Recording.startedService(LogServicePro_api24.class);
        for (int i = 0; i < 5; i++) {
            shadowOf(locationManager()).simulateNmeaMessage("$GPGGA," + i, T0 + i * 2000L);
            feed(fix(i, 22.39 + i * 0.0001, 2));
        }
        // The app goes away with its service; what the service held is in session_tmp.db.
        first.pause().stop().destroy();
        // Destroyed without Stop, the service sends no stop request, so the session stays open in
        // session_tmp.db.
        service.destroy();

        MainActivity activity = MainMenu.launch().get();
        assertEquals(View.GONE, activity.findViewById(R.id.btn_log).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_stop).getVisibility());
        // The point count of the first run, 5, is restored from session_tmp.db.
        assertTrue(text(activity, R.id.tv2_btm).endsWith("(5)"));
        // No Log tap here: the intent taken is the one the relaunched screen sent on its own.
        service = Recording.startedService(LogServicePro_api24.class);
        for (int i = 5; i < 10; i++) {
            shadowOf(locationManager()).simulateNmeaMessage("$GPGGA," + i, T0 + i * 2000L);
            feed(fix(i, 22.39 + i * 0.0001, 2));
        }
        // The map track holds five points, though the session now has ten fixes.
        assertEquals(5, activity.googleMap.getPolylines().get(0).getPoints().size());
        activity.findViewById(R.id.iv_lock).performClick();
        activity.findViewById(R.id.btn_stop).performClick();
        service.destroy();

        // One session: its summary, the ten fixes in order, the ten sentences.
        assertEquals(1, count("summary"));
        // Rows are read by ID, so the fixes of both runs must be stored in feeding order: i = 0 to
        // 9 at T0 + i × 2000.
        List<double[]> fixes = rows("SELECT TIMESTAMP, LATITUDE FROM workout ORDER BY ID");
        assertEquals(10, fixes.size());
        for (int i = 0; i < 10; i++) {
            assertEquals(T0 + i * 2000L, fixes.get(i)[0], 0);
            assertEquals(22.39 + i * 0.0001, fixes.get(i)[1], 1e-9);
        }
        List<String> nmea = sentences();
        assertEquals(10, nmea.size());
        // Sorted by TIMESTAMP, the last sentence is the one fed with fix 9.
        assertEquals("$GPGGA,9", nmea.get(9));
    }
}
