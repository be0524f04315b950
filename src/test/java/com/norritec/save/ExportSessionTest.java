/*
 * Stores one session straight into workout.db before each test, then drives save_activity. That
 * screen lists the export kinds with checkboxes and has a description used as the file name, an
 * auto-upload toggle and an export button. The first test sets the KML options, exports every kind
 * and reads each file for every point, then checks the share chooser and the choices kept. The
 * second test checks where distance markers land on a sparse track. The third checks the overwrite
 * question and the kept choice of kind. Export runs in the background, so waitForExport polls
 * until the progress bar hides.
 */
package com.norritec.save;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;


import com.norritec.data.NMEAData;
import com.norritec.db.SessionDb;
import com.norritec.db.WorkoutData;
import com.norritec.db.WorkoutDatabase2;
import com.norritec.db.WorkoutDbOpenHelper;
import com.norritec.gpsloggerpro.Myapp;
import com.norritec.gpsloggerpro.R;
import com.norritec.misc.FileProviderRoots;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Locale;

/** Exporting a saved session from save_activity into the six file kinds. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ExportSessionTest {

    /**
     * The point count is shared by the setup and the per-point checks.
     */
    static final int POINTS = 12;
    Context context;
    int summaryId;

    /** A session in workout.db as WorkoutSaveTask leaves it: 12 points 100 m apart heading north, two NMEA sentences. */
    @Before
    public void saveSession() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FileProviderRoots.forget();
        context = RuntimeEnvironment.getApplication();
        // Creates workout.db and then adds the summary columns that the row inserted below sets.
        WorkoutDatabase2.setupDatabase(context, false);
        WorkoutDatabase2.addColumn(context, "summary", "NMEA integer");
        WorkoutDatabase2.addColumn(context, "summary", "WORKOUT_SIZE integer");
        WorkoutDatabase2.addColumn(context, "summary", "NMEA_SIZE integer");
        WorkoutDbOpenHelper helper = new WorkoutDbOpenHelper(context, "workout.db", null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues v = new ContentValues();
        // STARTTIME_MS is the first point's time, and each point follows 30 s after the one
        // before.
        v.put("STARTTIME_MS", 1500000000000L);
        v.put("STARTTIME", "20170714024000");
        v.put("DISTANCE", 1.1);
        v.put("NMEA", 1);
        v.put("WORKOUT_SIZE", POINTS);
        v.put("NMEA_SIZE", 2);
        // The id returned by insert is the summary id that the points and NMEA rows are saved
        // under and that the screen is opened with.
        summaryId = (int) db.insert("summary", null, v);
        ArrayList<WorkoutData> points = new ArrayList<>();
        for (int i = 0; i < POINTS; i++) {
            WorkoutData w = new WorkoutData();
            // Each point is 0.0009 degrees further north, about 100.1 m, at 121.5 east, with
            // elevation 10 + i m. So point 11 sits at 25.0099 with 21 m.
            w.setPoint(1500000000000L + i * 30000L, 25.0 + i * 0.0009, 121.5, 10 + i);
            // Cumulative distance in km, growing by 0.1 per point.
            w.distance = i * 0.1;
            points.add(w);
        }
        SessionDb.saveWorkouts(context, db, points, summaryId);
        ArrayList<NMEAData> nmea = new ArrayList<>();
        // The sentences are stored with their CRLF endings, which the .txt export must keep.
        for (String s : new String[]{"$GPGGA,024000,2500.000,N,12130.000,E,1,08*4A\r\n", "$GPRMC,024000,A,2500.000,N,12130.000,E*5B\r\n"}) {
            NMEAData n = new NMEAData();
            n.sentence = s;
            nmea.add(n);
        }
        SessionDb.saveNmeaData(context, db, nmea, summaryId);
        // The database is closed so that the screen opens it fresh.
        db.close();
        helper.close();
    }

    ActivityController<save_activity> open() {
        Intent intent = new Intent(context, save_activity.class).putExtra("SummaryID", summaryId);
        ActivityController<save_activity> c = Robolectric.buildActivity(save_activity.class, intent).setup();
        // Idling lets the data the screen loads after setup reach its list and fields.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    static void waitForExport(save_activity a) throws InterruptedException {
        View bar = a.findViewById(R.id.progressBar2);
        // The bar is visible while exporting. The loop waits at most 200 rounds of 50 ms, about
        // ten seconds, and then the bar must be gone.
        for (int t = 0; t < 200 && bar.getVisibility() == View.VISIBLE; t++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, bar.getVisibility());
    }

    static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void exportsEveryKindWithTheKmlSettingsAndSharesThem() throws Exception {
        ActivityController<save_activity> c = open();
        save_activity a = c.get();
        ListView list = a.findViewById(R.id.listView1);

        // KML row: the settings dialog, a blue line with distance markers and data points.
        list.performItemClick(list.getChildAt(0), 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBar1)).setProgress(240);
        ((CheckBox) dialog.findViewById(R.id.cb_dist_marker)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.cb_data_point)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Checks each box that is not already checked, so all six kinds are exported.
        for (int i = 0; i < list.getCount(); i++) {
            CheckBox cb = list.getChildAt(i).findViewById(R.id.save_chkbox);
            if (!cb.isChecked()) cb.performClick();
        }
        // Auto-upload on makes the export end with the share chooser.
        a.findViewById(R.id.toggleBtn_autoUpload).performClick();
        ((EditText) a.findViewById(R.id.desc_edit)).setText("run 1.5");
        a.findViewById(R.id.btn_export).performClick();
        waitForExport(a);

        String dir = Myapp.getAppDirectory() + "/run_1_5";
        String kml = read(dir + ".kml");
        // KML writes colors as aabbggrr, so the FF in the blue place makes C0FF0000 a blue line.
        assertTrue(kml.contains("<color>C0FF0000</color>"));
        for (int i = 0; i < POINTS; i++) {
            // Each point appears as lon,lat,ele, with six decimals for the coordinates and two for
            // the elevation.
            assertTrue(kml.contains(String.format(Locale.US, "121.500000,%.6f,%.2f", 25.0 + i * 0.0009, 10.0 + i)));
        }
        // The data-point style is used POINTS - 2 times, ten here.
        assertEquals(POINTS - 2, kml.split("#msn_placemark_circle</styleUrl>").length - 1);
        // The 1 km marker sits on the 11th point (10 x 100.1 m).
        assertTrue(kml.contains("<styleUrl>#Distance_mark</styleUrl><Point><coordinates>121.500000,25.009000,0"));

        String gpx = read(dir + ".gpx");
        String tcx = read(dir + ".tcx");
        String fitlog = read(dir + ".fitlog");
        byte[] csvBytes = Files.readAllBytes(new File(dir + ".csv").toPath());
        // The first two bytes are the byte order mark checked below, and the rest is decoded as
        // UTF-16LE.
        String csv = new String(csvBytes, 2, csvBytes.length - 2, StandardCharsets.UTF_16LE);
        for (int i = 0; i < POINTS; i++) {
            String lat = String.format(Locale.US, "%.6f", 25.0 + i * 0.0009);
            assertTrue(gpx.contains("<trkpt lat=\"" + lat + "\" lon=\"121.500000\"><ele>" + (10 + i) + ".0</ele>"));
            assertTrue(tcx.contains("<LatitudeDegrees>" + lat + "</LatitudeDegrees>"));
            // fitlog times are seconds since the start, at 30 s per point, so point 3 has
            // tm="90.000000".
            assertTrue(fitlog.contains(String.format(Locale.US, "<pt tm=\"%d.000000\" lat=\"%s\" lon=\"121.500000\" ele=\"%d.000000\" />", 30 * i, lat, 10 + i)));
            // CSV fields are tab separated: latitude, then longitude, then elevation.
            assertTrue(csv.contains("\t" + lat + "\t121.500000\t" + (10 + i) + ".0\t"));
        }
        // FF FE is the UTF-16 little-endian byte order mark.
        assertEquals((byte) 0xFF, csvBytes[0]);
        assertEquals((byte) 0xFE, csvBytes[1]);
        // The .txt export holds exactly the two NMEA sentences, in order.
        assertEquals("$GPGGA,024000,2500.000,N,12130.000,E,1,08*4A\r\n$GPRMC,024000,A,2500.000,N,12130.000,E*5B\r\n", read(dir + ".txt"));

        // Auto-upload on: the six files go to the share chooser through the FileProvider.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // There is one URI per exported file, and the second is the KML.
        assertEquals(6, uris.size());
        assertTrue(uris.get(1).getPath().endsWith("/GPSLogger_Pro/run_1_5.kml"));

        // The choices and the KML settings are kept.
        c.pause().stop().destroy();
        // 0x3F sets the six low bits, one per kind, since all six boxes were checked.
        assertEquals(0x3F, ((Myapp) context).getSaveFileType());
        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // Stored as ARGB, 0xFF0000FF is opaque blue, the same color as the KML line.
        assertEquals(0xFF0000FF, pref.getInt("color", 0));
        assertTrue(pref.getBoolean("bShowDistanceMarker", false));
        assertTrue(pref.getBoolean("bShowDataPoint", false));
    }

    @Test
    public void distanceMarkersGoOnPastOneThatNoPointIsNear() throws Exception {
        // Points 0, 0.6, 1.2, 1.8 and 2.02 km from the start: none near 1 km, one near 2 km.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("workout.db").getPath(), null, 0);
        db.delete("workout", "SUMMARY_ID = ?", new String[]{"" + summaryId});
        ArrayList<WorkoutData> points = new ArrayList<>();
        // These are north offsets in degrees; at about 111 km per degree they give the distances
        // above, so 0.01818 is 2.02 km.
        for (double north : new double[]{0, 0.0054, 0.0108, 0.0162, 0.01818}) {
            WorkoutData w = new WorkoutData();
            w.setPoint(1500000000000L + points.size() * 30000L, 25.0 + north, 121.5, 10);
            points.add(w);
        }
        SessionDb.saveWorkouts(context, db, points, summaryId);
        ContentValues v = new ContentValues();
        v.put("WORKOUT_SIZE", points.size());
        // WORKOUT_SIZE is set to match the five new rows, as the summary carries the point count.
        db.update("summary", v, "ID = ?", new String[]{"" + summaryId});
        db.close();
        ((Myapp) context).setSaveFileType((byte) 0x01);
        save_activity a = open().get();
        ((EditText) a.findViewById(R.id.desc_edit)).setText("sparse");
        a.findViewById(R.id.btn_export).performClick();
        waitForExport(a);

        String kml = read(Myapp.getAppDirectory() + "/sparse.kml");
        // There is exactly one marker: no point lies near 1 km, and the 2 km marker goes on the
        // 2.02 km point at 25.01818.
        assertEquals(1, kml.split("<styleUrl>#Distance_mark</styleUrl>").length - 1);
        assertTrue(kml.contains("<b>2 km</b>"));
        assertTrue(kml.contains("<styleUrl>#Distance_mark</styleUrl><Point><coordinates>121.500000,25.018180,0"));
    }

    @Test
    public void asksBeforeOverwritingAndKeepsTheChosenKinds() throws Exception {
        ((Myapp) context).setSaveFileType((byte) 0x02);
        File gpx = new File(Myapp.getAppDirectory() + "/run.gpx");
        gpx.getParentFile().mkdirs();
        // An existing run.gpx holding "old" makes the export ask before overwriting.
        Files.write(gpx.toPath(), "old".getBytes());
        save_activity a = open().get();
        ListView list = a.findViewById(R.id.listView1);
        for (int i = 0; i < list.getCount(); i++) {
            // Only row 1 starts checked, restored from the kinds that were stored.
            assertEquals(i == 1, ((CheckBox) list.getChildAt(i).findViewById(R.id.save_chkbox)).isChecked());
        }
        ((EditText) a.findViewById(R.id.desc_edit)).setText("run");
        a.findViewById(R.id.btn_export).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The question is the base name followed by the OVERWRITE text.
        assertEquals("run " + a.getString(R.string.OVERWRITE), shadowOf(ask).getMessage().toString());
        // The negative button cancels the export, and the old file stays as it was.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("old", read(gpx.getPath()));

        a.findViewById(R.id.btn_export).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitForExport(a);
        // The new GPX holds the last point, index 11, at 25.0099 with 21 m.
        assertTrue(read(gpx.getPath()).contains("<trkpt lat=\"25.009900\" lon=\"121.500000\"><ele>21.0</ele>"));
        // No KML is written, since only GPX was chosen.
        assertFalse(new File(Myapp.getAppDirectory() + "/run.kml").exists());
        // Auto-upload off: the end is a message, not the share chooser.
        assertEquals(a.getString(R.string.SAVE_COMPLETED), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }
}
