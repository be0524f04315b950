package com.norritec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.norritec.Service.LogServicePro_api24;
import com.norritec.gpsloggerpro.MainActivity;
import com.norritec.gpsloggerpro.MainMenu;
import com.norritec.gpsloggerpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Settings changed from the main screen's menu reach the main screen and the logging service. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsAreKeptAndUsedByMainScreenAndService() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> mc = MainMenu.launch();
        MainActivity main = mc.get();
        assertFalse(main.isFinishing());

        shadowOf(main).clickMenuItem(R.id.menu_setting);
        Intent toSettings = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityController<setting_activity> sc = Robolectric.buildActivity(setting_activity.class, toSettings).setup();
        setting_activity set = sc.get();
        shadowOf(Looper.getMainLooper()).idle();

        ((RadioButton) set.findViewById(R.id.rad_imperial)).performClick();
        ((RadioButton) set.findViewById(R.id.rad_min)).performClick();
        ((Spinner) set.findViewById(R.id.spinner_interval)).setSelection(5);          // 10 s
        ((Spinner) set.findViewById(R.id.spinner_distance_interval)).setSelection(4); // 10 m
        ((CheckBox) set.findViewById(R.id.cb_logNMEA)).performClick();
        ((RadioButton) set.findViewById(R.id.radio_satellite)).performClick();
        ((CheckBox) set.findViewById(R.id.cb_gmap_snapshot)).performClick();
        ((CheckBox) set.findViewById(R.id.cb_removeEXIF)).performClick();
        ((CheckBox) set.findViewById(R.id.cb_accuracy)).performClick();
        ((Spinner) set.findViewById(R.id.spinner_theme)).setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();

        // Custom colours: Set opens the colour editor; Back there keeps the chosen colours.
        View setButton = set.findViewById(R.id.btn_set);
        assertEquals(View.VISIBLE, setButton.getVisibility());
        setButton.performClick();
        sc.pause().stop();
        Intent toTheme = shadowOf(set).getNextStartedActivityForResult().intent;
        ActivityController<Activity_theme> tc = Robolectric.buildActivity(Activity_theme.class, toTheme).setup();
        Activity_theme theme = tc.get();
        int[] rgb = {0x12, 0x34, 0x56, 0xAB, 0xCD, 0xEF};
        int[] bars = {R.id.seekBar1, R.id.seekBar2, R.id.seekBar3, R.id.seekBar4, R.id.seekBar5, R.id.seekBar6};
        for (int i = 0; i < 6; i++) {
            ((SeekBar) theme.findViewById(bars[i])).setProgress(rgb[i]);
        }
        back(theme);
        assertTrue(theme.isFinishing());
        sc.restart().resume();   // back on the settings screen
        assertEquals(0xFF123456, ((TextView) set.findViewById(R.id.tv_text)).getCurrentTextColor());

        back(set);
        assertTrue(set.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());

        SharedPreferences p = app.getSharedPreferences("pref", Context.MODE_PRIVATE);
        assertEquals("IMPERIAL", p.getString("unitFormat", ""));
        assertEquals("FORMAT_MIN", p.getString("LatLngFormat", ""));
        assertEquals(10, p.getInt("TimeInterval", 0));
        assertTrue(p.getBoolean("LogNMEA", false));
        assertEquals(2, p.getInt("MapType", 0));
        assertFalse(p.getBoolean("bCreateThumbnailOnSaving", true));
        assertTrue(p.getBoolean("b_removeEXIF", false));
        assertEquals(4, p.getInt("m_distance_interval_index", 0));
        assertFalse(p.getBoolean("b_showAccuracy", true));
        assertEquals(3, p.getInt("ThemeIndex", 0));
        assertEquals("#123456", p.getString("TextColor", ""));
        assertEquals("#ABCDEF", p.getString("BackgroundColor", ""));

        // Back on the main screen: units and lat/lng format on the live fields, colours, map type.
        shadowOf(main).receiveResult(toSettings, Activity.RESULT_OK, new Intent());
        mc.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        Intent fix = new Intent("ACTION_GPS_gpsloggerpro").putExtra("LATITUDE", 51.5)
                .putExtra("LONGITUDE", -0.25).putExtra("bAddDataFlag", false);
        app.sendBroadcast(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Speed (mi/h)", ((TextView) main.findViewById(R.id.tv3_top)).getText().toString());
        assertEquals("51\u00b030.000'N", ((TextView) main.findViewById(R.id.tv5_top)).getText().toString());
        assertEquals(0xFF123456, ((TextView) main.findViewById(R.id.tv1_top)).getCurrentTextColor());
        assertEquals(0xFFABCDEF, ((ColorDrawable) main.findViewById(R.id.ll_line0).getBackground()).getColor());

        // Logging starts the service with the interval and NMEA flag chosen.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        main.findViewById(R.id.btn_log).performClick();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LogServicePro_api24.class.getName(), service.getComponent().getClassName());
        assertEquals(10, service.getIntExtra("IntervalInSec", 0));
        assertTrue(service.getBooleanExtra("bLogNMEA", false));
        LogServicePro_api24 svc = Robolectric.buildService(LogServicePro_api24.class, service).create().startCommand(0, 1).get();
        assertEquals(10, svc.getDistanceThreshold());

        // The map shows satellite tiles and, with the accuracy circle off, a fix draws no circle.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        app.sendBroadcast(fix.putExtra("bAddDataFlag", true).putExtra("ACCURACY", 8f));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map[0].getMapType());
        assertEquals(1, map[0].getMarkers().size());
        assertTrue(map[0].getCircles().isEmpty());
    }
}
