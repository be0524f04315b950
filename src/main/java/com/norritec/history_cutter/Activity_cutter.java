/*
 * Lets the user trim points from a saved workout and then save the result. onCreate loads the
 * points for the summary passed in the intent into one ArrayList. The list adapter, the cut step
 * and SaveWorkoutTask all share that list, so the cuts made by deleteRange are what gets saved.
 * Saving runs SaveWorkoutTask, which updates the same summary object and signals handler when it
 * is done; the activity then returns that summary with RESULT_OK.
 */
package com.norritec.history_cutter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.norritec.db.SummaryData;
import com.norritec.db.WorkoutData;
import com.norritec.db.WorkoutDatabase2;
import com.norritec.gpsloggerpro.Myapp;
import com.norritec.gpsloggerpro.R;
import com.norritec.main.DialogListeners;
import com.norritec.misc.Logout;

import java.util.ArrayList;

public class Activity_cutter extends AppCompatActivity {
    Context context = this;
    final String tag = "gpsloggerapp";
    Myapp app;

    SummaryData summary;
    /**
     * The same list instance is handed to CutterAdapter and SaveWorkoutTask. Edits must change it
     * in place; replacing the reference would leave the adapter showing the old list.
     */
    public ArrayList<WorkoutData> workouts = new ArrayList<>();
    ProgressDialog progressDialog;

    CutterAdapter adapter;
    ListView listView;

    TextView dateTimeView, distanceView, durationView, speedView;
    Handler handler;

    public void initViews() {
        dateTimeView = findViewById(R.id.tv_datetime);
        distanceView = findViewById(R.id.tv_distance_value);
        durationView = findViewById(R.id.tv_duration_value);
        speedView = findViewById(R.id.tv_speed_name);
        listView = findViewById(R.id.lv);

        WorkoutData tmpWorkoutData = new WorkoutData();
        // A blank WorkoutData is built only to get the speed unit label for the column header.
        speedView.setText(getString(R.string.SPEED) + "\r\n" + tmpWorkoutData.getSpeedUnitLabel(context));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logout.logVerbose(tag, "");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutter);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initViews();
        app = (Myapp) context.getApplicationContext();
        setTitle(getString(R.string.CUTTER));

        // Default result, so leaving without saving reports cancellation; only finishWithResult
        // replaces it.
        setResult(RESULT_CANCELED);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            summary = bundle.getParcelable("selectedSummary");
        }
        // Without a summary there is no id to load or save under, so the activity closes at once.
        if (summary == null) {
            Log.e(tag, "onCreate: selectedSummary is missing");
            finish();
            return;
        }

        //read workout data
        workouts = WorkoutDatabase2.getWorkouts(context, summary.getId());

        //connect list adapter and list view
        adapter = new CutterAdapter(context, workouts);
        listView.setAdapter(adapter);

        showSummary();

        // Any non-null message, such as the one SaveWorkoutTask posts after writing, ends the
        // activity with the result.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg != null) {
                    Log.d(tag, "handleMessage: ");
                    finishWithResult();
                }
            }
        };


        // Created once and handed to each SaveWorkoutTask, which shows and dismisses it.
        progressDialog = new ProgressDialog(context);
    }

    public void showSummary() {
        dateTimeView.setText(summary.getDateTimeText());
        distanceView.setText(summary.formatDistance(context, true));
        durationView.setText(summary.formatDuration());
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_cutter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_save:
                startSave();
                break;
            case R.id.menu_cutter:
                showCutDialog();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    public void startSave() {
        new SaveWorkoutTask(context, this, progressDialog, workouts, summary, handler).execute("");
    }

    /**
     * Cuts only when the dialog reports ACTION_CUT. The dialog's indices are already 0-based and
     * lie within the list size at the time it was opened.
     */
    public void showCutDialog() {
        final CutterDialog dialog = new CutterDialog();
        dialog.init(context, this, getString(R.string.CUT), workouts.size());
        dialog.show();
        dialog.setListener(new DialogListeners.ChoiceListener() {
            @Override
            public void onChoice(String varStr, int action) {
                if (action == CutterDialog.ACTION_CUT) {
                    deleteRange(dialog.getStartIndex(), dialog.getEndIndex());
                }
            }
        });
    }

    /**
     * Removes the inclusive range start to end. Iterating downward keeps the lower indices in
     * place: for five points with start 1 and end 3, it removes index 3, then 2, then 1, leaving
     * the original points 0 and 4.
     */
    public void deleteRange(int start, int end) {
        for (int i = end; i >= start; i--) {
            Log.d(tag, "delete_range: " + i);
            workouts.remove(i);
        }

        // The adapter reads this same list, so notifying it is enough to refresh the rows.
        adapter.notifyDataSetChanged();
    }



    /**
     * Returns the summary object, which SaveWorkoutTask has updated in place, under the same key
     * it was received with.
     */
    public void finishWithResult() {
        Bundle conData = new Bundle();
        conData.putParcelable("selectedSummary", summary);
        Intent intent = new Intent();
        intent.putExtras(conData);
        setResult(RESULT_OK, intent);
        finish();
    }
}
