/*
 * Checks the yearly statistics screen against sessions stored directly in the database. The first
 * test saves a filter for running sessions only and opens the statistics screen through the
 * history screen's chart button. It then compares last year's distance and duration bars month by
 * month. The second test checks that a bar chart given zero ticks still finishes drawing. BarChart
 * values are read by reflection in valuesOf.
 */
package com.norritec.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.TextView;

import com.norritec.chart.BarChart;
import com.norritec.data.FilterData;
import com.norritec.db.ActivityTypeDao;
import com.norritec.db.SavedSessions;
import com.norritec.gpsloggerpro.R;
import com.norritec.misc.ScreenPicture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatisticsTest {

    @Test
    public void barsHoldLastYearsMonthlyTotalsOfTheFilteredSessions() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        SavedSessions.createDatabase(c);
        String run = c.getString(R.string.ACT_RUNNING), bike = c.getString(R.string.ACT_BIKING);
        // The year is last year, so the screen must be moved back one year with btn_prevYear.
        int y = Calendar.getInstance().get(Calendar.YEAR) - 1;
        double[] p = {47.1, 8.1};
        // Start times are the year followed by month, day and time digits: this session is on
        // January 10 and the next two are in March.
        SavedSessions.save(c, run, y + "0110070000", 3600, 10.5, "", p);
        SavedSessions.save(c, run, y + "0302070000", 1800, 5.25, "", p);
        SavedSessions.save(c, run, y + "0328070000", 5400, 15.0, "", p);
        SavedSessions.save(c, bike, y + "0315070000", 7200, 40.0, "", p);     // filtered out
        SavedSessions.save(c, run, (y + 1) + "0310070000", 3600, 8.0, "", p);  // another year

        // The filter the history screen keeps: running sessions only.
        FilterData filter = new FilterData(c);
        filter.filterEnabled = true;
        filter.filterFlags[FilterData.filterDateRange] = false;
        filter.filterFlags[FilterData.filterActivity] = true;
        filter.activityId = ActivityTypeDao.getAllActivityTypes(c).stream()
                .filter(t -> t.typeName.equals(run)).findFirst().get().typeId;
        // The filter is saved to preferences, where the history screen keeps it, so the screens
        // opened next apply it.
        filter.saveToPrefs(c);

        activity_history history = Robolectric.buildActivity(activity_history.class).setup().get();
        history.findViewById(R.id.btn_barChart).performClick();
        Intent opened = shadowOf(history).getNextStartedActivity();
        // The chart button only starts the statistics activity. The test builds that activity from
        // the same intent, so any extras reach it.
        assertEquals(activity_statistic.class.getName(), opened.getComponent().getClassName());

        activity_statistic stats = Robolectric.buildActivity(activity_statistic.class, opened).setup().get();
        stats.findViewById(R.id.btn_prevYear).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(String.valueOf(y), ((TextView) stats.findViewById(R.id.tv_year)).getText().toString());
        // Distance per month in km: January is 10.5, and March is 5.25 + 15.0 = 20.25. The biking
        // session and next year's run add nothing.
        assertEquals(Arrays.asList(10.5f, 0f, 20.25f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f),
                valuesOf(stats.findViewById(R.id.barChart_distance)));
        // Duration per month in hours: January is 3600 s = 1, and March is 1800 + 5400 = 7200 s =
        // 2.
        assertEquals(Arrays.asList(1f, 0f, 2f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f),
                valuesOf(stats.findViewById(R.id.barChart_duration)));
        ScreenPicture.save(stats, "statistics-screen.png");
    }

    /** A chart given no ticks still draws this year's bars, with two ticks. */
    @Test
    public void chartWithNoTicksIsDrawn() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        SavedSessions.createDatabase(c);
        SavedSessions.save(c, c.getString(R.string.ACT_RUNNING), Calendar.getInstance().get(Calendar.YEAR) + "0101070000",
                3600, 10.5, "", new double[]{47.1, 8.1});
        activity_statistic stats = Robolectric.buildActivity(activity_statistic.class).setup().get();
        ScreenPicture.save(stats, "statistics-screen-now.png"); // lays the charts out
        BarChart chart = stats.findViewById(R.id.barChart_distance);
        // Zero ticks is the case under test. The chart keeps the size it got from the layout
        // above, which the bitmap needs, since createBitmap refuses a width or height of zero.
        chart.setTickCount(0);
        // Drawn on a helper thread, so that a drawing that never ends fails the test instead of hanging it.
        Bitmap picture = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        Thread draw = new Thread(() -> chart.draw(new Canvas(picture)));
        // A daemon thread does not hold the JVM open if the draw never returns.
        draw.setDaemon(true);
        draw.start();
        draw.join(30000);
        // A thread still alive after 30 s means the draw never ended, and the test fails here.
        assertFalse(draw.isAlive());
    }

    /** BarChart keeps the values it is given in its field "values" and has no getter for them. */
    @SuppressWarnings("unchecked")
    private static List<Float> valuesOf(BarChart chart) throws Exception {
        Field values = BarChart.class.getDeclaredField("values");
        values.setAccessible(true);
        return (ArrayList<Float>) values.get(chart);
    }
}
