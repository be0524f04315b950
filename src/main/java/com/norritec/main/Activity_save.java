/*
 * Lets the user pick an activity type from a spinner and type a note. Each resume reloads the
 * types from ActivityTypeDao, with a blank entry first. The note text is kept in noteText so it
 * survives a trip to the type-modify screen: onPause and the modify button both store it through
 * readNote, and onResume puts it back after rebuilding the spinner. onCreate presets the result to
 * cancelled.
 */
package com.norritec.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.norritec.activity.Activity_SportType_modify;
import com.norritec.data.ActivityTypeData;
import com.norritec.db.ActivityTypeDao;
import com.norritec.gpsloggerpro.Myapp;
import com.norritec.gpsloggerpro.R;

import java.util.ArrayList;
import java.util.List;

public class Activity_save extends AppCompatActivity {
    Context context = this;
    Myapp app;
    Spinner activitySpinner;
    ArrayList<ActivityTypeData> activityTypes = new ArrayList<>();
    EditText noteEdit;
    String noteText = "";

    public void findViews() {
        activitySpinner = findViewById(R.id.spinner_activity);
        noteEdit = findViewById(R.id.et_note);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        app = (Myapp) context.getApplicationContext();
        // Presets the result so that leaving the screen by the back button reports RESULT_CANCELED
        // to the caller.
        setResult(RESULT_CANCELED);
        // Must follow setContentView, because findViewById searches the inflated layout; called
        // earlier, both view fields would be null.
        findViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        activityTypes.clear();
        // The DAO returns a new list that replaces the field, so every resume shows types added or
        // renamed in the modify screen.
        activityTypes = ActivityTypeDao.getAllActivityTypes(context);

        //insert default activity
        ActivityTypeData default_a = new ActivityTypeData(-1, "");
        // The blank type with id -1 fills position 0, so spinner position i always maps to
        // activityTypes.get(i), and position 0 means no type chosen.
        activityTypes.add(0, default_a);

        List<String> spinnerArray = new ArrayList<>();
        for (int i = 0; i < activityTypes.size(); i++) {
            spinnerArray.add(activityTypes.get(i).typeName);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        activitySpinner.setAdapter(adapter);

        // Restores the note saved by readNote when the screen was paused (e.g. for the type-modify
        // screen), since onResume runs again on return.
        noteEdit.setText(noteText);
    }

    @Override
    protected void onPause() {
        super.onPause();
        readNote();
    }

    public void readNote() {
        noteText = noteEdit.getText().toString().trim();

    }

    public void OnBtnSave_Click(View view) {

    }

    public void OnBtnActivity_modify_Click(View view) {
        // Captures the note before the other screen opens, so the onResume that follows on return
        // can restore it.
        readNote();
        Intent intent = new Intent(context, Activity_SportType_modify.class);
        startActivity(intent);
    }
}
