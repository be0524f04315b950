package com.norritec.gpsloggerpro;

import static com.norritec.gpsloggerpro.Recording.app;
import static com.norritec.gpsloggerpro.Recording.idle;
import static com.norritec.gpsloggerpro.Recording.rows;
import static com.norritec.gpsloggerpro.Recording.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.google.android.gms.maps.model.LatLng;
import com.norritec.Service.VirtualGPSService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The debug dialog picks VirtualGPSService and its path; each path records fixes and NMEA. */
@RunWith(RobolectricTestRunner.class)
public class VirtualGpsTest {

    // First points of RoutePoints (path 1) and SimulatedRoute (path 2); both start by advancing to index 1.
    static final double[] ROUTE_LAT = {40.7681, 40.7712, 40.7745, 40.7775};
    static final double[] SIMULATED_LAT = {51.5099444, 51.5105187, 51.5133097, 51.5101180};

    @Test
    public void recordsEachPathChosenInTheDebugDialog() throws Exception {
        Recording.settings(1, true, 0);
        Recording.grantLocation();
        MainActivity activity = MainMenu.launch().get();

        for (int path : new int[]{0, 2, 1}) {
            // The debug button's dialog: tick "Virtual GPS", pick the path, OK.
            activity.findViewById(R.id.ibtn_debug).performClick();
            AlertDialog debug = (AlertDialog) ShadowDialog.getLatestDialog();
            ((CheckBox) debug.findViewById(R.id.cb_virtualGPS)).setChecked(true);
            ((Spinner) debug.findViewById(R.id.spinner_pathindex)).setSelection(path);
            debug.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();

            activity.findViewById(R.id.btn_log).performClick();
            ServiceController<VirtualGPSService> service = Recording.startedService(VirtualGPSService.class);
            // The timer ticks once a second; the replayed route (20 points) is run past its end.
            int points = path == 1 ? 21 : 3;
            for (long end = System.currentTimeMillis() + 60000; activity.TotalGPSCount < points; ) {
                assertTrue(System.currentTimeMillis() < end);
                Thread.sleep(100);
                idle();
            }
            assertEquals("8  / 20 ", text(activity, R.id.tv1_btm));
            activity.findViewById(R.id.iv_lock).performClick();
            activity.findViewById(R.id.btn_stop).performClick();
            service.destroy();

            List<double[]> fixes = rows("SELECT TIMESTAMP, LATITUDE, LONGITUDE FROM workout ORDER BY TIMESTAMP");
            List<double[]> nmea = rows("SELECT TIMESTAMP FROM nmea ORDER BY TIMESTAMP");
            assertTrue(fixes.size() >= points);
            List<LatLng> track = activity.googleMap.getPolylines().get(0).getPoints();
            for (int i = 0; i < 3; i++) {
                // One fix and one sentence per tick, at the same simulated time, one interval apart.
                assertEquals(fixes.get(0)[0] + i * 1000, fixes.get(i)[0], 0);
                assertEquals(fixes.get(i)[0], nmea.get(i)[0], 0);
                assertEquals(fixes.get(i)[1], track.get(i).latitude, 1e-9);
                if (path == 0) {
                    assertEquals(22.3904, fixes.get(i)[1], 0.0001 * (i + 1));
                } else {
                    assertEquals((path == 1 ? ROUTE_LAT : SIMULATED_LAT)[i + 1], fixes.get(i)[1], 1e-9);
                }
            }
            if (path == 1) {
                // Past the route's 20th point the replay starts again from the first points.
                assertEquals(ROUTE_LAT[1], fixes.get(19)[1], 1e-9);
                assertEquals(ROUTE_LAT[2], fixes.get(20)[1], 1e-9);
            }
            if (path != 1) {
                // Discard, so the next path starts an empty session.
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                idle();
            }
        }

        // A restart over the unfinished session starts the same kind of service from the stored choice.
        MainMenu.launch();
        Intent restarted = shadowOf(app()).getNextStartedService();
        assertEquals(VirtualGPSService.class.getName(), restarted.getComponent().getClassName());
        assertEquals(1, restarted.getIntExtra("PathIndex", -1));
    }
}
