/*
 * Monthly totals of one year for the sessions that match the filter passed by activity_history
 * under "filterData". It starts at the current year; the previous and next buttons change the
 * year, and showYear draws the twelve monthly distances (km) and durations (hours) as bar charts.
 */
package com.norritec.history;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norritec.chart.BarChart;
import com.norritec.data.FilterData;
import com.norritec.db.SummaryTotals;
import com.norritec.db.WorkoutDatabase;
import com.norritec.gpsloggerpro.R;
import com.norritec.misc.Logout;

import java.util.ArrayList;
import java.util.Calendar;

public class activity_statistic extends AppCompatActivity {
    Context context = this;
    FilterData filterData;
    int year;

    TextView yearView, distanceTitleView, durationTitleView;
    Button prevYearButton, nextYearButton;
    BarChart distanceChart, durationChart;

    public void bindViews() {
        yearView = findViewById(R.id.tv_year);
        distanceTitleView = findViewById(R.id.tv_distance_title);
        durationTitleView = findViewById(R.id.tv_duration_title);
        prevYearButton = findViewById(R.id.btn_prevYear);
        nextYearButton = findViewById(R.id.btn_nextYear);
        distanceChart = findViewById(R.id.barChart_distance);
        durationChart = findViewById(R.id.barChart_duration);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logout.logVerbose("gpsloggerapp", "");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistic);
        bindViews();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            filterData = bundle.getParcelable("filterData");
        }
        // Without the extra, the filter saved in preferences is used.
        if (filterData == null) {
            filterData = new FilterData(context);
        }

        year = Calendar.getInstance().get(Calendar.YEAR);

        distanceTitleView.setText(getString(R.string.DISTANCE) + " (" + getString(R.string.KM) + ")");
        durationTitleView.setText(getString(R.string.DURATION) + " (" + getString(R.string.HOUR) + ")");
        // Bars start at 0, and the top of the scale follows the largest month.
        distanceChart.setMinValue(0);
        durationChart.setMinValue(0);
        distanceChart.setYLabel(getString(R.string.KM));
        durationChart.setYLabel(getString(R.string.HOUR));

        prevYearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                year--;
                showYear();
            }
        });
        nextYearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                year++;
                showYear();
            }
        });

        showYear();
    }

    /**
     * Reads the twelve monthly sums of the year under the filter's condition; summary distances
     * are in km and durations in seconds.
     */
    public void showYear() {
        yearView.setText(String.format("%d", year));

        // false gives the bare condition, which getMonthlyTotals joins with AND.
        ArrayList<SummaryTotals> totals = WorkoutDatabase.getMonthlyTotals(context, year, filterData.buildSqlFilter(false));

        ArrayList<Float> distances = new ArrayList<>();
        ArrayList<Float> durations = new ArrayList<>();
        for (int i = 0; i < totals.size(); i++) {
            distances.add((float) totals.get(i).distance);
            durations.add((float) (totals.get(i).duration / 3600));
        }

        distanceChart.setValues(distances);
        durationChart.setValues(durations);
        distanceChart.invalidate();
        durationChart.invalidate();
    }
}
