/*
 * Settings screen that fills its widgets from Myapp and writes them back when Back is pressed.
 * saveSettings copies each widget's state into Myapp, then savePreferences persists it and the
 * result is set to OK. The interval spinner shows labels in seconds, and intervalToIndex and
 * indexToInterval convert between stored seconds and spinner positions. A theme choice goes to
 * app.theme as soon as it is picked and the preview is updated. Index 3 shows a Set button that
 * opens Activity_theme, and its colors reach the preview when this screen resumes.
 */
package com.norritec.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.norritec.gpsloggerpro.Myapp;
import com.norritec.gpsloggerpro.R;

import java.util.ArrayList;

public class setting_activity extends AppCompatActivity {
    Context context = this;
    Spinner intervalSpinner, themeSpinner, distanceSpinner;
    /**
     * Filled in onCreate from the ten interval values, each followed by the localized word for
     * seconds, for example "15 " plus SECOND.
     */
    ArrayList<String> intervalLabels = new ArrayList<String>();

    CheckBox logNmeaBox;
    LinearLayout demoLayout;
    Button setButton;
    TextView demoText;

    /**
     * Request code passed when starting Activity_theme.
     */
    final int themeRequestCode = 1000;
    RadioGroup mapTypeGroup;
    CheckBox snapshotBox, removeExifBox, accuracyBox;

    Myapp app;

    /**
     * Runs after onCreate and again when returning from Activity_theme, which may have changed the
     * custom colors.
     */
    @Override
    protected void onResume() {
        super.onResume();

        updateDemoColors();
    }

    /**
     * The three coordinate radio buttons get their format pattern added to the label.
     */
    public void initViews() {
        ((RadioButton) findViewById(R.id.rad_deg)).setText(getString(R.string.DEGREE) + " (ddd.ddddd)");
        ((RadioButton) findViewById(R.id.rad_min)).setText(getString(R.string.MINUTE) + " (ddd mm.mmmmm)");
        ((RadioButton) findViewById(R.id.rad_sec)).setText(getString(R.string.SECOND) + " (ddd mm ss.ss)");
        intervalSpinner = findViewById(R.id.spinner_interval);
        logNmeaBox = findViewById(R.id.cb_logNMEA);
        themeSpinner = findViewById(R.id.spinner_theme);
        setButton = findViewById(R.id.btn_set);
        demoLayout = findViewById(R.id.ll_demo);
        demoText = findViewById(R.id.tv_text);
        mapTypeGroup = findViewById(R.id.radioGroup_maptype);
        snapshotBox = findViewById(R.id.cb_gmap_snapshot);
        removeExifBox = findViewById(R.id.cb_removeEXIF);
        distanceSpinner = findViewById(R.id.spinner_distance_interval);
        accuracyBox = findViewById(R.id.cb_accuracy);
    }

    /**
     * Converts seconds to a position in the spinner's value array. A value not in that array falls
     * back to index 3, which is 4 seconds. For example, 10 gives 5 and 7 gives 3.
     */
    public int intervalToIndex(int interval) {
        //array = {"1","2","3","4","5","10","15","20","30","60"};
        int idx = 3;
        switch (interval) {
            case 1:
                idx = 0;
                break;
            case 2:
                idx = 1;
                break;
            case 3:
                idx = 2;
                break;
            case 4:
                idx = 3;
                break;
            case 5:
                idx = 4;
                break;
            case 10:
                idx = 5;
                break;
            case 15:
                idx = 6;
                break;
            case 20:
                idx = 7;
                break;
            case 30:
                idx = 8;
                break;
            case 60:
                idx = 9;
                break;
        }
        return idx;
    }

    /**
     * Converts a spinner position back to seconds, with 4 for any index outside 0..9. For example,
     * 5 gives 10 and -1 gives 4.
     */
    public int indexToInterval(int index) {
        //array = {"1","2","3","4","5","10","15","20","30","60"};
        int intervals = 4;
        switch(index) {
            case 0:
                intervals = 1;
                break;
            case 1:
                intervals = 2;
                break;
            case 2:
                intervals = 3;
                break;
            case 3:
                intervals = 4;
                break;
            case 4:
                intervals = 5;
                break;
            case 5:
                intervals = 10;
                break;
            case 6:
                intervals = 15;
                break;
            case 7:
                intervals = 20;
                break;
            case 8:
                intervals = 30;
                break;
            case 9:
                intervals = 60;
                break;
        }
        return intervals;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);

        int interval_select;
        // The order of this array must match the switch tables in intervalToIndex and
        // indexToInterval.
        String[] array = {"1", "2", "3", "4", "5", "10", "15", "20", "30", "60"};
        ArrayAdapter<String> adapter;

        setResult(RESULT_CANCELED);
        initViews();

        app = (Myapp) this.context.getApplicationContext();

        findViewById(R.id.ScrollView1).setScrollbarFadingEnabled(false);

        for (int i = 0; i < array.length; i++) {
            intervalLabels.add(array[i] + " " + getString(R.string.SECOND));
        }
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, intervalLabels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        intervalSpinner.setAdapter(adapter);

        interval_select = app.getTimeInterval();
        // The stored interval in seconds becomes a spinner position before it is selected.
        interval_select = intervalToIndex(interval_select);
        intervalSpinner.setSelection(interval_select);
        // distanceIntervalIndex is stored as a spinner position and is used as one directly.
        distanceSpinner.setSelection(app.distanceIntervalIndex);
        themeSpinner.setSelection(app.theme.getThemeIndex());

        // After a theme selection, the listener updates the Set button's visibility, app.theme and
        // the preview.
        themeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                onThemeSpinnerChanged(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // app must be assigned first, because loadSettings reads every value from it.
        loadSettings();
    }

    /**
     * Writes the index to app.theme at once, before Back saves anything else. Only index 3 shows
     * the Set button.
     */
    public void onThemeSpinnerChanged(int index) {
        if (index == 3) {
            setButton.setVisibility(View.VISIBLE);
        } else {
            setButton.setVisibility(View.GONE);
        }
        app.theme.setThemeIndex(index);
        updateDemoColors();
    }

    /**
     * Each radio group writes to app only when one of its known buttons is checked, so an
     * unmatched check leaves the stored value unchanged. A map type with no matching button falls
     * back to 0.
     */
    public void saveSettings() {
        int interval_index;
        Myapp.UnitFormat uFormat;

        RadioGroup rg;

        rg = findViewById(R.id.radioGroup_unit);
        switch (rg.getCheckedRadioButtonId()) {
            case R.id.rad_metric:
                uFormat = Myapp.UnitFormat.METRIC;
                app.setUnitFormat(uFormat);
                break;
            case R.id.rad_imperial:
                uFormat = Myapp.UnitFormat.IMPERIAL;
                app.setUnitFormat(uFormat);
                break;
            case R.id.rad_nautical:
                uFormat = Myapp.UnitFormat.NAUTICAL;
                app.setUnitFormat(uFormat);
                break;
        }

        Myapp.LatLngFormat latlng_format;
        rg = findViewById(R.id.radioGroup_latlng);
        switch (rg.getCheckedRadioButtonId()) {
            case R.id.rad_deg:
                latlng_format = Myapp.LatLngFormat.FORMAT_DEG;
                app.setLatLngFormat(latlng_format);
                break;
            case R.id.rad_min:
                latlng_format = Myapp.LatLngFormat.FORMAT_MIN;
                app.setLatLngFormat(latlng_format);
                break;
            case R.id.rad_sec:
                latlng_format = Myapp.LatLngFormat.FORMAT_SEC;
                app.setLatLngFormat(latlng_format);
                break;
        }

        // The show/hide flags are written as 0 on every save.
        app.setShowHideFlags(0);
        interval_index = intervalSpinner.getSelectedItemPosition();
        // The variable is reused to hold seconds, converted from the spinner position.
        interval_index = indexToInterval(interval_index);
        app.setTimeInterval(interval_index);
        app.setLogNmea(logNmeaBox.isChecked());

        // The variable is reused again, this time for the theme spinner position.
        interval_index = themeSpinner.getSelectedItemPosition();
        app.theme.setThemeIndex(interval_index);

        // Map types are 0 for normal, 1 for terrain and 2 for satellite.
        switch(mapTypeGroup.getCheckedRadioButtonId()) {
            case R.id.radio_normal:
                app.setMapType(0);
                break;
            case R.id.radio_terrain:
                app.setMapType(1);
                break;
            case R.id.radio_satellite:
                app.setMapType(2);
                break;
            default:
                app.setMapType(0);
        }
        app.createThumbnailOnSaving = snapshotBox.isChecked();
        app.removeExif = removeExifBox.isChecked();
        app.distanceIntervalIndex = distanceSpinner.getSelectedItemPosition();
        // The new index is assigned before saveDistanceInterval is called with the context.
        app.saveDistanceInterval(context);
        app.showAccuracy = accuracyBox.isChecked();
    }


    /**
     * Sets the radio groups and check boxes from app, while the spinners are set in onCreate. The
     * unit group has no default branch, so an unmatched format leaves the layout's own checked
     * state. The coordinate group and map type fall back to degrees and normal.
     */
    public void loadSettings() {
        Myapp.UnitFormat uFormat;
        Myapp.LatLngFormat latlng_format;
        RadioGroup rg;

        rg = findViewById(R.id.radioGroup_unit);
        uFormat = app.getUnitFormat();
        switch (uFormat) {
            case METRIC:
                rg.check(R.id.rad_metric);
                break;
            case IMPERIAL:
                rg.check(R.id.rad_imperial);
                break;
            case NAUTICAL:
                rg.check(R.id.rad_nautical);
                break;
        }

        rg = findViewById(R.id.radioGroup_latlng);
        latlng_format = app.getLatLngFormat();
        switch (latlng_format) {
            case FORMAT_DEG:
                rg.check(R.id.rad_deg);
                break;
            case FORMAT_MIN:
                rg.check(R.id.rad_min);
                break;
            case FORMAT_SEC:
                rg.check(R.id.rad_sec);
                break;
            default:
                rg.check(R.id.rad_deg);
        }

        app.getShowHideFlags();

        logNmeaBox.setChecked(app.isLogNmea());

        switch(app.getMapType()) {
            case 0:
                mapTypeGroup.check(R.id.radio_normal);
                break;
            case 1:
                mapTypeGroup.check(R.id.radio_terrain);
                break;
            case 2:
                mapTypeGroup.check(R.id.radio_satellite);
                break;
            default:
                mapTypeGroup.check(R.id.radio_normal);
        }

        snapshotBox.setChecked(app.createThumbnailOnSaving);
        removeExifBox.setChecked(app.removeExif);
        accuracyBox.setChecked(app.showAccuracy);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back on key-down saves and finishes instead of running the default back handling, and
        // the event is consumed.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    saveAndFinish();
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void saveAndFinish() {
        app.getUnitFormat();
        app.getLatLngFormat();

        // Widget values have to reach app before savePreferences persists them.
        saveSettings();
        app.savePreferences(this, this);
        // This is the only place that sets RESULT_OK.
        setResult(RESULT_OK, new Intent());
        finish();

    }

    /**
     * Starts Activity_theme with themeRequestCode. Its changes reach this screen's preview through
     * onResume.
     */
    public void onBtnSetTheme_Click(View v) {
        startActivityForResult(new Intent(context, Activity_theme.class), themeRequestCode);
    }

    /**
     * An empty stored string leaves that part of the preview unchanged. Color.parseColor throws
     * IllegalArgumentException on a string it cannot parse.
     */
    public void updateDemoColors() {
        String text_color, bg_color;
        text_color = app.theme.getTextColor();
        bg_color = app.theme.getBackgroundColor();

        if (text_color.length() != 0) {
            demoText.setTextColor(Color.parseColor(text_color));
        }

        if (bg_color.length() != 0) {
            demoLayout.setBackgroundColor(Color.parseColor(bg_color));
        }
    }
}
