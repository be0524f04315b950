/*
 * Edits the note, activity type, and origin and destination places of one workout summary passed
 * in under "Summary". onCreate only fetches the summary; onResume rebuilds both spinners from the
 * database and selects the summary's current values, so returning from the type or location
 * editors shows their changes. saveForm copies the widgets back into the summary, and Done stores
 * it with updateSummary and returns it under the same key. The activity type lives in the sportType
 * field, place ids in originPlaceId and destPlaceId, and place names in originName and destName.
 */
package com.norritec.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.norritec.data.ActivityTypeData;
import com.norritec.data.PlaceData;
import com.norritec.db.ActivityTypeDao;
import com.norritec.db.SummaryData;
import com.norritec.db.WorkoutDatabase;
import com.norritec.gpsloggerpro.Myapp;
import com.norritec.gpsloggerpro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Activity_history_edit extends AppCompatActivity {
    Context context = this;
    Myapp app;

    EditText noteEditText;
    Spinner activitySpinner, originSpinner, destSpinner;
    ArrayList<ActivityTypeData> activityTypes = new ArrayList<ActivityTypeData>();
    ArrayList<PlaceData> places = new ArrayList<PlaceData>();
    SummaryData summary;

    public void bindViews() {
        activitySpinner = findViewById(R.id.spinner_activity);
        noteEditText = findViewById(R.id.et_note);
        originSpinner = findViewById(R.id.spinnner_origin);
        destSpinner = findViewById(R.id.spinnner_dest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_edit);

        app = (Myapp) context.getApplicationContext();
        // Leaving any way other than Done reports RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);
        bindViews();

        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        if (b != null) {
            // onResume and saveForm use summary without a null check, so the starting intent must
            // carry it.
            summary = b.getParcelable("Summary");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        //read activity spinner
        activityTypes.clear();
        activityTypes = ActivityTypeDao.getAllActivityTypes(context);
        Collections.sort(activityTypes, new ActivityTypeData.ActivityTypeNameComparator());

        List<String> list = new ArrayList<String>();
        for (int i = 0; i < activityTypes.size(); i++) {
            list.add(activityTypes.get(i).typeName);
        }
        // The blank first entry shifts every type down one place. Spinner position p therefore
        // maps to activityTypes index p-1, and position 0 means no type.
        list.add(0, "");    // blank entry

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        activitySpinner.setAdapter(adapter);

        int pos = 0;
        if (summary.getSportType() > 0) {
            for (int i = 0; i < activityTypes.size(); i++) {
                // Example: types sorted as Bike id 3 and Run id 1, with a count of 1, give the
                // spinner list blank, Bike, Run. The match at i=1 selects position 2, Run. A count
                // of zero or less, or one matching no type, leaves position 0.
                if (summary.getSportType() == (int) activityTypes.get(i).typeId) {
                    pos = i + 1;
                }

            }
        }
        activitySpinner.setSelection(pos);
        noteEditText.setText(summary.note);

        //read place list
        //find origin and dest index
        places = WorkoutDatabase.getAllPlaces(context);
        PlaceData p = new PlaceData(-1L, "");
        // Prepending a blank place with id -1 keeps place_list and places index-aligned with the
        // spinners, so a selected position reads its PlaceData directly.
        places.add(0, p);

        List<String> place_list = new ArrayList<String>();
        for (int i = 0; i < places.size(); i++) {
            place_list.add(places.get(i).placeName);
        }

        ArrayAdapter<String> placeAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, place_list);
        placeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        originSpinner.setAdapter(placeAdapter);
        // Both spinners share one adapter and always offer the same choices.
        destSpinner.setAdapter(placeAdapter);

        int origin_idx = 0, dest_idx = 0;
        for (int i = 0; i < place_list.size(); i++) {
            // A stored id that matches no place leaves the blank entry selected, and an id of -1
            // matches the blank entry itself.
            if (places.get(i).placeId == summary.originPlaceId) {
                origin_idx = i;
            }
            if (places.get(i).placeId == summary.destPlaceId) {
                dest_idx = i;
            }
        }
        originSpinner.setSelection(origin_idx);
        destSpinner.setSelection(dest_idx);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_history_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b = true;

        switch (item.getItemId()) {
            case R.id.menu_done:
                OnBtnDone_Click(null);
                break;
            default:
                b = super.onOptionsItemSelected(item);
                break;
        }
        return b;
    }

    public void saveForm() {
        summary.note = noteEditText.getText().toString().trim();
        int itemPosition = activitySpinner.getSelectedItemPosition();
        if (itemPosition == 0) {
            // -1 records no activity type; onResume's count check treats it as none and selects
            // position 0.
            summary.sportType = -1;
        } else {
            summary.sportType = (int) activityTypes.get(itemPosition - 1).typeId;
        }

        summary.originPlaceId = places.get(originSpinner.getSelectedItemPosition()).placeId;
        summary.destPlaceId = places.get(destSpinner.getSelectedItemPosition()).placeId;
        summary.originName = places.get(originSpinner.getSelectedItemPosition()).placeName;
        summary.destName = places.get(destSpinner.getSelectedItemPosition()).placeName;
    }

    // done button
    public void OnBtnDone_Click(View view) {
        saveForm();
        WorkoutDatabase.updateSummary(context, summary);
        Bundle b = new Bundle();
        b.putParcelable("Summary", summary);
        Intent returnIntent = new Intent();
        returnIntent.putExtras(b);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    public void OnBtnActivity_modify_Click(View view) {
        // Saves the current choices into summary first, because onResume reselects from summary on
        // return and would otherwise discard them.
        saveForm();
        Intent it = new Intent(context, Activity_SportType_modify.class);
        startActivity(it);
    }

    /**
     * Saves the current choices into summary first, as OnBtnActivity_modify_Click does, because
     * onResume reselects from summary on return.
     */
    public void OnBtnLocation_modify_Click(View view) {
        saveForm();
        Intent it = new Intent(context, Activity_location_edit.class);
        startActivity(it);
    }
}
