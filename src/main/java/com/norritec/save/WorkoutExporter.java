/*
 * Exports one stored workout, picked by its summary id, to files in the app directory in up to six
 * formats: tab-separated CSV, KML, GPX, raw NMEA text, TCX and fitlog. It runs as an AsyncTask.
 * onPreExecute shows a progress bar and a label, and doInBackground hands off to exportAll, which
 * opens the workout database, calls one writer for each bit set in exportFlags and closes the
 * database. onPostExecute hides the UI, gathers the paths of the files written and passes them to
 * the listener. The writers share the open database, the summary id and the per-format path
 * fields; each queries its own rows and records its path only once its file is fully written.
 */
package com.norritec.save;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norritec.data.TimeFormatter;
import com.norritec.db.CGPSPoint;
import com.norritec.db.CGPSPoint_cum;
import com.norritec.db.DistanceTracker;
import com.norritec.db.SummaryData;
import com.norritec.db.WorkoutDbOpenHelper;
import com.norritec.gpsloggerpro.Myapp;
import com.norritec.gpsloggerpro.R;
import com.norritec.misc.FileCopyUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The String parameter carries the base file name in params[0], progress values are row counts,
 * and there is no result. exportFlags picks the formats by bit: 1 KML, 2 GPX, 4 CSV, 8 NMEA, 16
 * TCX, 32 fitlog and 64 writeUnsupported. It is read only on the background thread, so it has to
 * be set before the task starts. For example, 0x05 writes a CSV and a KML file.
 */
public class WorkoutExporter extends AsyncTask<String, Integer, Void> {

    //region Public members
    public interface ExportListener {
        /**
         * finishExport calls this on the UI thread. It passes the absolute paths of the files that
         * were written, in the order CSV, KML, GPX, NMEA, TCX, fitlog, with requestCode 123. The
         * array is empty when no writer finished.
         */
        void onFinished(String[] filePaths, int requestCode);
    }
    //endregion

    //region Private members
    protected int exportFlags = 0;
    Context context;
    Activity activity;
    /**
     * Only the distance-marker part of writeKml reads this, to choose between kilometres, miles
     * and nautical miles.
     */
    Myapp app;
    int summaryId;
    /**
     * Supplies the TCX lap distance through formatDistanceMeters.
     */
    SummaryData summary;
    /**
     * Controls the KML line colour and whether data-point placemarks and distance markers are
     * written.
     */
    KMLSetting kmlSetting;
    private ExportListener listener;
    WorkoutDbOpenHelper dbHelper;
    /**
     * Opened at the start of exportAll and closed at its end; every writer queries through it, so
     * writers can only run in between.
     */
    SQLiteDatabase db;
    //endregion

    int progressMax = 0;
    /**
     * Each flag is set together with its path after a successful write; finishExport decides what
     * to report from the path fields, not from these flags.
     */
    boolean csvDone, gpxDone, kmlDone, nmeaDone, tcxDone, fitlogDone;
    /**
     * An empty string means the format was not written, either because it was not requested or
     * because its writer threw before finishing. finishExport skips empty entries.
     */
    String csvPath = "", gpxPath = "", kmlPath = "", nmeaPath = "", tcxPath = "", fitlogPath = "", extraPath = "";

    //region Constructors
    public WorkoutExporter(Context context, Activity activity, SummaryData summary, int summaryId, KMLSetting kmlSetting) {
        this.context = context;
        this.activity = activity;
        this.summary = summary;
        this.summaryId = summaryId;
        this.kmlSetting = kmlSetting;
        // The application context must be a Myapp instance, or this cast throws ClassCastException
        // when the exporter is constructed.
        this.app = (Myapp) context.getApplicationContext();
    }
    //endregion

    public void setListener(ExportListener listener) {
        // The listener is called unconditionally in finishExport, so it has to be set before the
        // task finishes.
        this.listener = listener;
    }

    /**
     * Runs on the UI thread before the background work. It reads progressMax only once, so any
     * maximum must be set before the task is executed. The activity's layout must contain both the
     * progressBar2 and saving_file_tv views.
     */
    @Override
    protected void onPreExecute() {
        //region Prepare UI for exporting
        ProgressBar pb = activity.findViewById(R.id.progressBar2);
        pb.setVisibility(View.VISIBLE);
        pb.setMax(progressMax);
        pb.setProgress(0);

        TextView tv = activity.findViewById(R.id.saving_file_tv);
        tv.setVisibility(View.VISIBLE);
        tv.setText(context.getString(R.string.SAVING));
        //endregion
    }

    //region Core Logic
    protected Void exportAll(String... params) {
        //region Open database
        dbHelper = new WorkoutDbOpenHelper(context, "workout.db", null, 1);
        // Runs on the background thread through doInBackground. The helper opens workout.db at
        // version 1, and the resulting db is shared by every writer below.
        db = dbHelper.getWritableDatabase();
        //endregion

        //region Export selected formats
        if (dbHelper != null && db != null) {
            // Each writer appends its own extension to this name. For example, "run1" becomes
            // run1.csv, run1.kml, run1.gpx, run1.txt, run1.tcx and run1.fitlog.
            String fileName = params[0]; // base file name without extension

            // The writers run in a fixed order (CSV, KML, GPX, NMEA, TCX, fitlog, then the last
            // one), whatever the numeric order of the bits. A failure in one writer is caught
            // inside it, so the later formats are still attempted.
            if ((exportFlags & 4) == 4)
                writeCsv(fileName);

            if ((exportFlags & 1) == 1)
                writeKml(fileName, true);

            if ((exportFlags & 2) == 2)
                writeGpx(fileName);

            if ((exportFlags & 8) == 8)
                writeNmea(fileName);

            if ((exportFlags & 0x10) == 16)
                writeTcx(fileName);

            if ((exportFlags & 0x20) == 32)
                writeFitlog(fileName);

            // Bit 64 leads to writeUnsupported, which writes nothing and leaves extraPath empty.
            if ((exportFlags & 0x40) == 64)
                writeUnsupported(fileName);
            //endregion

            //region Close database
            db.close();
            // The database is closed only after the last writer, because every writer runs its own
            // queries through db.
            dbHelper.close();
            //endregion
        }
        //endregion

        return null;
    }

    /**
     * Builds a point from the cursor's current row without moving the cursor. A null cursor yields
     * a freshly constructed point with no row data. TIMESTAMP is read as a double and truncated to
     * long, so 1500.9 becomes 1500. The column names, including "ALTIUDE", must match the table as
     * they stand, or getColumnIndex returns -1.
     */
    public CGPSPoint readPoint(Cursor c) {
        CGPSPoint pt;
        if (c == null) {
            pt = new CGPSPoint(context);
        } else {
            pt = new CGPSPoint(context);
            pt.time = (long) c.getDouble(c.getColumnIndex("TIMESTAMP"));
            pt.latitude = c.getDouble(c.getColumnIndex("LATITUDE"));
            pt.longitude = c.getDouble(c.getColumnIndex("LONGITUDE"));
            pt.altitude = c.getDouble(c.getColumnIndex("ALTIUDE"));
            pt.speed = c.getDouble(c.getColumnIndex("SPEED"));
            pt.distance = c.getDouble(c.getColumnIndex("DISTANCE"));
        }
        return pt;
    }

    /**
     * Same as readPoint, but it first moves the cursor to row i and leaves it there. Callers that
     * go on to iterate therefore have to move back with moveToFirst, as writeKml does before each
     * pass.
     */
    public CGPSPoint readPointAt(Cursor c, int i) {
        CGPSPoint pt;
        if (c == null) {
            pt = new CGPSPoint(context);
        } else {
            c.moveToPosition(i);
            pt = new CGPSPoint(context);
            pt.time = (long) c.getDouble(c.getColumnIndex("TIMESTAMP"));
            pt.latitude = c.getDouble(c.getColumnIndex("LATITUDE"));
            pt.longitude = c.getDouble(c.getColumnIndex("LONGITUDE"));
            pt.altitude = c.getDouble(c.getColumnIndex("ALTIUDE"));
            pt.speed = c.getDouble(c.getColumnIndex("SPEED"));
            pt.distance = c.getDouble(c.getColumnIndex("DISTANCE"));
        }
        return pt;
    }

    /**
     * Returns "" for a null cursor or a NULL column, so callers can append the result directly.
     */
    public String readSentence(Cursor c) {
        if (c == null) return "";
        String s = c.getString(c.getColumnIndex("SENTENCE"));
        return s != null ? s : "";
    }
    //endregion

    //region Format Writers
    protected void writeCsv(String fileName) {
        // Writes a tab-separated text file in UTF-16LE with a byte order mark. Each row holds
        // time, latitude, longitude, altitude, the speed since the previous row and the running
        // total distance. Speed and distance are recomputed here from consecutive coordinates, not
        // read from the stored SPEED and DISTANCE columns.
        new File(Myapp.getAppDirectory()).mkdirs();
        Cursor c;
        // This first query serves only to read row 0, whose unit labels go into the header line.
        CGPSPoint pt_start = readPointAt(c = db.rawQuery("SELECT * FROM workout where summary_id=" + summaryId, null), 0);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = dateFormat.format(summary.timestamp);


        String filename = fileName + ".csv";
        try {
            int i = 0;
            File file = new File(Myapp.getAppDirectory() + "/" + filename);
            // createNewFile leaves an existing file in place, and FileOutputStream then truncates
            // it, so an earlier export with the same name is overwritten.
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            // The bytes 0xFF 0xFE are the UTF-16 little-endian byte order mark. They are written
            // raw, before the writer is wrapped around the stream, because the UTF-16LE charset
            // itself emits no mark.
            byte bom[] = new byte[2];    // Add BOM for file
            bom[0] = -1;
            bom[1] = -2;
            fos.write(bom);
            OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-16LE");
            // Columns are separated by tabs and rows end with CRLF.
            String sp1 = "\t";
            osw.append(context.getString(R.string.TIME) + sp1 + context.getString(R.string.LATITIUDE) + sp1 + context.getString(R.string.LONGITUDE) + sp1 + context.getString(R.string.ALTITUDE) + " (" + pt_start.altitudeUnitLabel(context) + ")" + sp1 + context.getString(R.string.SPEED) + " (" + pt_start.speedUnitLabel(context) + ")" + sp1 + context.getString(R.string.TOT_DIST) + " (" + pt_start.distanceUnitLabel(context) + ")" + "\r\n");
            double prevLatitiude = 0, prevLongitude = 0;
            // A fresh query positioned before the first row for the main pass, since readPointAt
            // left the earlier cursor at row 0.
            c = db.rawQuery("SELECT * FROM workout where summary_id=" + summaryId, null);
            String line = null;
            String speed = null;
            long prevTimeStamp = 0;
            // d_total is kept in units of 1000 m, and speed_ms in meters per second.
            double d_total = 0, dd, speed_ms = 0;

            if (c.moveToFirst()) {
                do {
                    // Progress is published at rows 50, 100, 150 and so on, never at row 0.
                    if (i != 0 && i % 50 == 0) {
                        publishProgress(i);
                    }

                    CGPSPoint pt = readPoint(c);
                    double s_time = pt.time / 1000.0;    // in seconds
                    String s_latitiude = pt.latitudeText();
                    String s_longitude = pt.longitudeText();
                    String s_altitude = pt.altitudeText();

                    // The first row has no previous point, so its speed and distance columns are
                    // fixed at 0.0 and 0.000.
                    if (i == 0) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        line = sdf.format(pt.time) + sp1 + s_latitiude + sp1 + s_longitude + sp1 + s_altitude + sp1 + "0.0" + sp1 + "0.000" + "\r\n";
                    } else {
                        // dd is the distance in meters from the previous row's coordinates to this
                        // row's.
                        dd = pt.greatCircleDistance(prevLatitiude, prevLongitude, pt.latitude, pt.longitude);    //[m]
                        // Two rows with the same timestamp get speed 0 instead of dividing by a
                        // zero interval, which in double arithmetic would give Infinity or NaN.
                        if (prevTimeStamp != pt.time) {
                            // Timestamps are in milliseconds, so multiplying by 1000 gives meters
                            // per second. For example, 250 m over 50,000 ms gives 250 × 1000 /
                            // 50000 = 5.0 m/s.
                            speed_ms = dd * 1000.0 / (pt.time - prevTimeStamp);
                            speed = pt.formatSpeedKmh(speed_ms);
                        } else {
                            speed = pt.formatSpeedKmh(0);
                        }
                        // Continuing the example, 250 m adds 0.25 to the running total.
                        d_total = d_total + dd / 1000.0;    // total distance in units ( 1 unit = 1000 m)
                        String total_dist = pt.distanceValueText(d_total);

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        line = sdf.format(pt.time) + sp1 + s_latitiude + sp1 + s_longitude + sp1 + s_altitude + sp1 + speed + sp1 + total_dist + "\r\n";
                    }
                    osw.append(line);    // append new line
                    // The previous values are updated only after the line is written, so the next
                    // row measures from this one.
                    prevLatitiude = pt.latitude;
                    prevLongitude = pt.longitude;
                    prevTimeStamp = pt.time;
                    i++;
                } while (c.moveToNext());
            }
            osw.close();
            fos.close();
            Log.v("AyncTask CSV", "write completed");
            // This is reached only when every row and the close succeeded. An exception leaves
            // csvPath empty, so the partial file is not reported.
            csvPath = file.getAbsolutePath();
            csvDone = true;
        } catch (Exception e) {
            Log.e("AyncTask Error", e.getMessage());
        }

        if (c != null) c.close();
    }

    protected void writeKml(String fileName, boolean save) {
        // Saves the configured locale and switches the default to US, so that String.format writes
        // a period as the decimal separator. A comma would break the comma-separated coordinate
        // tuples.
        Locale myLocale = context.getResources().getConfiguration().locale;
        Locale.setDefault(Locale.US);
        new File(Myapp.getAppDirectory()).mkdirs();
        Cursor c;
        CGPSPoint pt_start = readPointAt(c = db.rawQuery("SELECT * FROM workout where summary_id=" + summaryId, null), 0);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = dateFormat.format(summary.timestamp);

        String filename = fileName + ".kml";
        try {
            int i = 0;
            File file = new File(Myapp.getAppDirectory() + "/" + filename);
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            OutputStreamWriter osw = new OutputStreamWriter(fos);

            osw.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
            osw.append("<kml xmlns=\"http://www.opengis.net/kml/2.2\"\r\n");
            osw.append("  xmlns:gx=\"http://www.google.com/kml/ext/2.2\"\r\n");
            osw.append("  xmlns:kml=\"http://www.opengis.net/kml/2.2\"\r\n");
            osw.append("  xmlns:atom=\"http://www.w3.org/2005/Atom\">\r\n");
            osw.append("<Document>");
            osw.append("<name>" + fileName + "</name>\r\n");
            osw.append("<description>" + "</description>\r\n");

            // One LineString placemark carries the whole track, drawn with the colour kmlSetting
            // supplies and a width of 3.
            osw.append("<Style id=\"lineStyle\">" + "<LineStyle>" + "<color>" + kmlSetting.formatColor(0xc0) + "</color>" + "<width>3</width>" + "</LineStyle>" + "</Style>\r\n");

            osw.append("<Placemark>" + "<name></name>" + "\r\n");
            osw.append("<styleUrl>#lineStyle</styleUrl>" + "\r\n");
            osw.append("<LineString><tessellate>1</tessellate>" + "\r\n");
            osw.append("<coordinates>" + "\r\n");

            i = 0;
            c = db.rawQuery("SELECT * FROM workout where summary_id=" + summaryId, null);
            if (c.moveToFirst()) {
                do {

                    CGPSPoint pt = readPoint(c);
                    Double latitude = pt.latitude;
                    Double longitude = pt.longitude;
                    Double altitude = pt.altitude;

                    // KML tuples are longitude,latitude,altitude. Coordinates use six decimals and
                    // altitude uses two.
                    osw.append(String.format("\t\t\t%.6f,%.6f,%.2f\r\n", longitude, latitude, altitude));
                    i++;
                } while (c.moveToNext());
            }
            osw.append("</coordinates>\r\n");

            osw.append("</LineString>\r\n");
            osw.append("</Placemark>" + "\r\n");    //line placemark

            //Start/end marker style
            osw.append("<Style id=\"flag_marker\">" + "\r\n" + "<IconStyle>\r\n" + "\t" + "<scale>1.2</scale>" + "\t\t" + "<Icon>\r\n\t\t\t<href>http://maps.google.com/mapfiles/kml/shapes/flag.png</href>\r\n\t\t</Icon>\r\n" + "\t\t<hotSpot x=\"0.5\" y=\"0\" xunits=\"fraction\" yunits=\"fraction\"/>\r\n" + "</IconStyle>" + "\r\n" + "<LabelStyle><color>ff00ffff</color>" + "</LabelStyle>\r\n" + "<BalloonStyle><text>$[description]</text></BalloonStyle>" + "\r\n" + "<ListStyle></ListStyle>\r\n</Style>\r\n");
            // man_marker styles the start placemark and flag_marker the end one. Both balloons
            // show the $[description] text, which is the HTML table each placemark supplies in
            // CDATA.
            osw.append("<Style id=\"man_marker\">" + "\r\n" + "<IconStyle>\r\n" + "\t" + "<scale>1.2</scale>\r\n" + "\t\t<Icon>\r\n" + "\t\t\t<href>http://maps.google.com/mapfiles/kml/shapes/man.png</href>\r\n" + "\t\t</Icon>\r\n" + "\t\t<hotSpot x=\"0.5\" y=\"0\" xunits=\"fraction\" yunits=\"fraction\"/>\r\n" + "</IconStyle>" + "\r\n" + "<LabelStyle><color>ff00ffff</color>" + "</LabelStyle>\r\n" + "<BalloonStyle><text>$[description]</text></BalloonStyle>" + "\r\n" + "<ListStyle></ListStyle>\r\n</Style>\r\n");

            //datapoint style
            osw.append("<Style id=\"sn_placemark_circle\">" + "\r\n" + "<IconStyle><color>99ffffff</color><scale>0.6</scale>" + "<Icon><href>http://maps.google.com/mapfiles/kml/shapes/placemark_circle.png</href></Icon></IconStyle>" + "\r\n" + "<BalloonStyle><text>$[description]</text></BalloonStyle>" + "\r\n" + "<ListStyle></ListStyle>\r\n</Style>\r\n" + "<Style id=\"sh_placemark_circle_highlight\">" + "\r\n" + "<IconStyle><color>99ffffff</color><scale>0.6</scale>\r\n" + "\t<Icon><href>http://maps.google.com/mapfiles/kml/shapes/placemark_circle_highlight.png</href></Icon>\r\n" + "</IconStyle>" + "\r\n" + "<BalloonStyle><text>$[description]</text></BalloonStyle>" + "\r\n" + "<ListStyle></ListStyle>\r\n</Style>\r\n" + "<StyleMap id=\"msn_placemark_circle\">\r\n" + "<Pair><key>normal</key><styleUrl>#sn_placemark_circle</styleUrl></Pair>\r\n" + "<Pair><key>highlight</key><styleUrl>#sh_placemark_circle_highlight</styleUrl></Pair>\r\n" + "</StyleMap>\r\n");


            //distance_mark_style
            osw.append("<Style id=\"Distance_mark\">" + "<IconStyle>" + "<scale>1.0</scale>" + "<Icon><href>http://maps.google.com/mapfiles/kml/paddle/pink-blank.png</href></Icon>" + "<hotSpot x=\"0.5\" y=\"0\" xunits=\"fraction\" yunits=\"fraction\" />" + "</IconStyle>" + "<LabelStyle>" + "<color>ff00ffff</color>" + "</LabelStyle>" + "<BalloonStyle><text>$[description]</text>" + "\t\t" + "</BalloonStyle>" + "</Style>");

            // Reading by position moves the cursor to the last row. pt_first.time is the base for
            // the elapsed time shown on each data point.
            CGPSPoint pt_first, pt_last;
            pt_first = readPointAt(c, 0);
            pt_last = readPointAt(c, c.getCount() - 1);

            // The Data folder is always written; it stays empty when showDataPoint is off.
            osw.append("<Folder><name>Data</name><open>0</open>\r\n");
            i = 0;
            long prevtime = 0;
            double prevLatitude = 0.0, prevLongitude = 0.0, d_total = 0, dd;
            String speed = null;

            if (kmlSetting.showDataPoint) {
                if (c.moveToFirst()) {
                    do {

                        if (i != 0 && i % 50 == 0) {
                            publishProgress(i);
                        }

                        CGPSPoint pt = readPoint(c);

                        // The first row only seeds the previous position and time and gets no
                        // placemark, since the start marker covers it.
                        if (i == 0) {
                            i++;
                            prevtime = pt.time;
                            prevLatitude = pt.latitude;
                            prevLongitude = pt.longitude;
                            continue;
                        }
                        // The last row gets no data placemark because the end marker covers it.
                        // The continue goes straight to moveToNext, which fails on the last row
                        // and ends the loop.
                        if (i == c.getCount() - 1) continue;
                        // Segment distance and speed are worked out as in writeCsv, with the same
                        // zero-interval guard below.
                        dd = pt.greatCircleDistance(prevLatitude, prevLongitude, pt.latitude, pt.longitude);    //[m]
                        prevLatitude = pt.latitude;
                        prevLongitude = pt.longitude;
                        if (prevtime != pt.time) {
                            double speed_value = 1000.0 * dd / (pt.time - prevtime);
                            speed = pt.formatSpeedKmh(speed_value);
                        } else {
                            speed = pt.formatSpeedKmh(0);
                        }
                        prevtime = pt.time;
                        d_total = d_total + dd / 1000.0;    // total distance in units ( 1 unit = 1000 m)
                        String total_dist = pt.distanceValueText(d_total);
                        osw.append("<Placemark><name></name>" + "\r\n");

                        // The balloon table shows the elapsed time since the first point, the
                        // altitude, the speed of the segment ending here, the running distance and
                        // the clock time.
                        osw.append("<description><![CDATA[" + "<table border=\"0\" width=\"250\"><tr><td width=\"50%\"><font face=\"Arial\" size=5><b>" + TimeFormatter.formatElapsed(pt.time, pt_first.time) + "</b></td><td></td><td></td></tr>" + "<tr><td></td><td></td><td></td></tr><tr><td>" + context.getString(R.string.ALTITUDE) + " (" + pt.altitudeUnitLabel(context) + ")</td><td>:</td><td>" + pt.altitudeText() + "</td></tr>" + "<tr><td>" + context.getString(R.string.SPEED) + " (" + pt.speedUnitLabel(context) + ")</td><td>:</td><td>" + speed + "</td></tr>" + "<tr><td>" + context.getString(R.string.DISTANCE) + " (" + pt.distanceUnitLabel(context) + ")</td><td>:</td><td>" + total_dist + "</td></tr>" + "<tr><td></td><td></td><td></td></tr>" + "<tr><td>" + context.getString(R.string.TIME) + "</td><td>:</td><td>" + pt.formatTime() + "</td></tr>" + "]]></description>\r\n");

                        osw.append("<LookAt><longitude>" + pt.longitudeDegrees() + "</longitude><latitude>" + pt.latitudeDegrees() +

                                "</latitude><altitude>0</altitude><range>637</range><tilt>0</tilt><heading>0</heading><altitudeMode>relativeToGround</altitudeMode>" + "<gx:altitudeMode>relativeToSeaFloor</gx:altitudeMode></LookAt>");

                        // The style map switches between the normal and highlighted circle icons.
                        osw.append("<styleUrl>#msn_placemark_circle</styleUrl><Point><coordinates>" + pt.getCoordinatesText() + ",0</coordinates></Point>" + "</Placemark>\r\n");
                        i++;

                    } while (c.moveToNext());
                }
            }
            osw.append("</Folder>\r\n");    // end of Data point

            if (kmlSetting.showDistanceMarker) {
                //region Distance markers (in 1 km or 1 miles or 1 nautical miles)
                //normally, there will have a marker for distance 1,2,3,4, etc
                boolean ismetric = app.isMetric();
                // cum starts from the first point and accumulates distance through addPoint for
                // every later row.
                CGPSPoint_cum cum = null;

                // These two lists run in parallel: entry k pairs a marker point with the
                // whole-unit number it labels.
                List<CGPSPoint> listDistPoints = new ArrayList<>();
                List<Integer> listDistNo = new ArrayList<>();
                // pointno is the next whole unit to mark, starting at 1.
                int pointno = 1;

                osw.append("<Folder>" + "<name>" + context.getString(R.string.DISTANCE_MARKER) + "</name>" + "<open>0</open>");
                i = 0;
                if (c.moveToFirst()) {
                    do {
                        if (i != 0 && i % 50 == 0) {
                            publishProgress(i);
                        }
                        CGPSPoint pt = readPoint(c);
                        if (cum == null)
                            cum = new CGPSPoint_cum(context, pt);    // first datapoint
                        else    // other datapoints
                            cum.addPoint(pt);
                        // A marker is dropped at the first point whose cumulative distance is at
                        // or past the next whole unit, but only if it lands within 0.05 of that
                        // unit. For example, at 1.03 km the marker goes in and the next target
                        // becomes 2. A point that jumps from 0.98 to 1.07 misses marker 1, and the
                        // next target still becomes 2.
                        if (ismetric) {
                            if (cum.getDistanceKm() >= pointno) {
                                if (Math.abs(cum.getDistanceKm() - pointno) < 0.05) {
                                    listDistPoints.add(pt);
                                    listDistNo.add(pointno);
                                }
                                pointno++;
                            }
                        } else    // imperial or nautical miles
                        {
                            // When the app is not metric, imperial chooses miles and anything else
                            // chooses nautical miles.
                            if (app.isImperial()) {
                                if (cum.getDistanceMiles() >= pointno) {
                                    if (Math.abs(cum.getDistanceMiles() - pointno) < 0.05) {
                                        listDistPoints.add(pt);
                                        listDistNo.add(pointno);
                                    }
                                    pointno++;
                                }
                            } else {
                                if (cum.getDistanceNauticalMiles() >= pointno) {
                                    if (Math.abs(cum.getDistanceNauticalMiles() - pointno) < 0.05) {
                                        listDistPoints.add(pt);
                                        listDistNo.add(pointno);
                                    }
                                    pointno++;
                                }
                            }
                        }
                        i++;
                    } while (c.moveToNext());
                }
                double d = cum.getDistanceKm();
                Log.v("gpsloggerapp", "distance marker count=" + listDistPoints.size());
                // Writes one placemark per collected point, in increasing distance.
                for (int k = 0; k < listDistPoints.size(); k++) {
                    CGPSPoint pt = listDistPoints.get(k);

                    osw.append("<Placemark><name></name>" + "\r\n");
                    // The label is the whole unit the marker stands for, not the distance actually
                    // measured at that point.
                    osw.append("<description><![CDATA[" + "<table border=\"0\" width=\"250\"><tr><td width=\"50%\"><font face=\"Arial\" size=5><b>" + listDistNo.get(k) + " " + pt.distanceUnitLabel(context) + "</b></td><td></td><td></td></tr>");

                    // Speed and distance here come from the point's own formatSpeed and
                    // formatDistance, not from the segment values computed in the data-point pass.
                    osw.append("<tr><td width=\"50%\"><font face=\"Arial\" size=5><b>" + TimeFormatter.formatElapsed(pt.time, pt_first.time) + "</b></td><td></td><td></td></tr>" + "<tr><td></td><td></td><td></td></tr><tr><td>" + context.getString(R.string.ALTITUDE) + " (" + pt.altitudeUnitLabel(context) + ")</td><td>:</td><td>" + pt.altitudeText() + "</td></tr>" + "<tr><td>" + context.getString(R.string.SPEED) + " (" + pt.speedUnitLabel(context) + ")</td><td>:</td><td>" + pt.formatSpeed() + "</td></tr>" + "<tr><td>" + context.getString(R.string.DISTANCE) + " (" + pt.distanceUnitLabel(context) + ")</td><td>:</td><td>" + pt.formatDistance() + "</td></tr>" + "<tr><td></td><td></td><td></td></tr>" + "<tr><td>" + context.getString(R.string.TIME) + "</td><td>:</td><td>" + pt.formatTime() + "</td></tr>" + "]]></description>\r\n");

                    osw.append("<LookAt><longitude>" + pt.longitudeDegrees() + "</longitude><latitude>" + pt.latitudeDegrees() +
                            "</latitude><altitude>0</altitude><range>637</range><tilt>0</tilt><heading>0</heading><altitudeMode>relativeToGround</altitudeMode>" + "<gx:altitudeMode>relativeToSeaFloor</gx:altitudeMode></LookAt>");

                    osw.append("<styleUrl>#Distance_mark</styleUrl><Point><coordinates>" + pt.getCoordinatesText() + ",0</coordinates></Point>" + "</Placemark>\r\n");
                }
                osw.append("</Folder>");
                //endregion
            }    // end of expand folder

            //region start/end point marker
            c.moveToFirst();
            // Re-reads the endpoints, since the passes above moved the cursor.
            pt_first = readPointAt(c, 0);
            pt_last = readPointAt(c, c.getCount() - 1);
            // s is the fallback speed text, used when the first and last times are equal.
            String s = pt_last.formatSpeed();
            String dist = pt_last.formatDistance();

            // Computes an average speed over the whole track as the last point's distance times
            // 1,000,000 divided by the elapsed milliseconds. For example, distance 5.0 over
            // 1,800,000 ms passes 5.0e6 / 1.8e6 ≈ 2.78 to formatSpeedKmh. Equal times would divide
            // by zero, so the point's own speed text is used instead.
            if (pt_last.time != pt_first.time)
                speed = pt_last.formatSpeedKmh(pt_last.distance * 1000.0 * 1000.0 / (pt_last.time - pt_first.time));
            else
                speed = s;

            //start marker point
            osw.append("<Placemark><name>[" + pt_first.formatTime() + "]</name>" + "\r\n");

            // The start balloon shows a fixed elapsed time of 00:00:00, the altitude and the clock
            // time, with no speed or distance rows.
            osw.append("<description><![CDATA[" + "<table border=\"0\" width=\"250\"><tr><td width=\"50%\"><font face=\"Arial\" size=5><b>00:00:00</b></td><td></td><td></td></tr>" + "<tr><td></td><td></td><td></td></tr><tr><td>" + context.getString(R.string.ALTITUDE) + " (" + pt_first.altitudeUnitLabel(context) + ")</td><td>:</td><td>" + pt_first.altitudeText() + "</td></tr>"
                    + "<tr><td></td><td></td><td></td></tr>"
                    + "<tr><td>" + context.getString(R.string.TIME) + "</td><td>:</td><td>" + pt_first.formatTime() + "</td></tr>" + "]]></description>\r\n");

            osw.append("<LookAt><longitude>" + pt_first.longitudeDegrees() + "</longitude><latitude>" + pt_first.latitudeDegrees() +
                    "</latitude><altitude>0</altitude><range>637</range><tilt>0</tilt><heading>0</heading><altitudeMode>relativeToGround</altitudeMode>" + "<gx:altitudeMode>relativeToSeaFloor</gx:altitudeMode></LookAt>");
            osw.append("<styleUrl>#man_marker</styleUrl><Point><coordinates>" + pt_first.getCoordinatesText() + ",0</coordinates></Point>" + "</Placemark>\r\n");

            //end marker point
            osw.append("<Placemark><name>" + TimeFormatter.formatElapsed(pt_last.time, pt_first.time) + "</name>" + "\r\n");

            // The end balloon repeats the elapsed time used as the placemark name and adds the
            // average speed from above and the last point's distance.
            osw.append("<description><![CDATA[" + "<table border=\"0\" width=\"250\"><tr><td width=\"50%\"><font face=\"Arial\" size=5><b>" + TimeFormatter.formatElapsed(pt_last.time, pt_first.time) + "</b></td><td></td><td></td></tr>" + "<tr><td></td><td></td><td></td></tr><tr><td>" + context.getString(R.string.ALTITUDE) + " (" + pt_last.altitudeUnitLabel(context) + ")</td><td>:</td><td>" + pt_last.altitudeText() + "</td></tr>" + "<tr><td>" + context.getString(R.string.SPEED) + " (" + pt_last.speedUnitLabel(context) + ")</td><td>:</td><td>" + speed + "</td></tr>" + "<tr><td>" + context.getString(R.string.DISTANCE) + " (" + pt_last.distanceUnitLabel(context) + ")</td><td>:</td><td>" + dist + "</td></tr>" + "<tr><td></td><td></td><td></td></tr>"
                    + "<tr><td>" + context.getString(R.string.TIME) + "</td><td>:</td><td>" + pt_last.formatTime() + "</td></tr>" + "]]></description>\r\n");

            osw.append("<LookAt><longitude>" + pt_last.longitudeDegrees() + "</longitude><latitude>" + pt_last.latitudeDegrees() +
                    "</latitude><altitude>0</altitude><range>637</range><tilt>0</tilt><heading>0</heading><altitudeMode>relativeToGround</altitudeMode>" + "<gx:altitudeMode>relativeToSeaFloor</gx:altitudeMode></LookAt>");
            osw.append("<styleUrl>#flag_marker</styleUrl><Point><coordinates>" + pt_last.getCoordinatesText() + ",0</coordinates></Point>" + "</Placemark>\r\n");
            //endregion

            osw.append("</Document></kml>");
            osw.close();
            fos.close();
            Log.v("AyncTask KML", "write completed");

            // The path is recorded only after the whole document has been written and closed.
            kmlPath = file.getAbsolutePath();
            kmlDone = true;
        } catch (Exception e) {
            Log.e("AyncTask KML Error", e.getMessage());
        }

        if (c != null) c.close();
        // This runs after the try block, so the locale is restored even when writing throws inside
        // it.
        Locale.setDefault(myLocale);
    }

    protected void writeGpx(String fileName) {
        // Switches to the US locale for the same reason as writeKml, restoring the original at the
        // end.
        Locale myLocale = context.getResources().getConfiguration().locale;
        Locale.setDefault(Locale.US);
        new File(Myapp.getAppDirectory()).mkdirs();
        Cursor c;
        // Row 0 supplies the time used in the track name.
        CGPSPoint pt_start = readPointAt(c = db.rawQuery("SELECT * FROM workout where summary_id=" + summaryId, null), 0);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = dateFormat.format(summary.timestamp);

        String filename = fileName + ".gpx";
        try {
            int i = 0;
            File file = new File(Myapp.getAppDirectory() + "/" + filename);
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            OutputStreamWriter osw = new OutputStreamWriter(fos);
            osw.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>" + "\r\n");
            osw.append("<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" creator=\"GPSLog\" version=\"1.1\"" + "\r\n");
            osw.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" + "\r\n");
            osw.append("xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\"" + "\r\n");
            osw.append("xmlns:gpxtpx=\"http://www.garmin.com/xmlschemas/TrackPointExtension/v1\">" + "\r\n");
            // A single track named "1 (yyyy-MM-dd HH:mm:ss)", formatted from the first point's
            // time in the device's default time zone, with one segment holding every row.
            osw.append(String.format("<trk>\r\n<name>1 (%s)</name>\r\n<number>1</number>\r\n<trkseg>\r\n", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(pt_start.time)));
            i = 0;
            c = db.rawQuery("SELECT * FROM workout where summary_id=" + summaryId, null);
            if (c.moveToFirst()) {
                do {
                    if (i != 0 && i % 50 == 0) {
                        publishProgress(i);
                    }

                    CGPSPoint pt = readPoint(c);
                    Double latitude = pt.latitude;
                    Double longitude = pt.longitude;
                    Double altitude = pt.altitude;

                    // Latitude and longitude are written with six decimals and elevation with one.
                    osw.append(String.format("<trkpt lat=\"%.6f\" lon=\"%.6f\"><ele>%.1f</ele>", latitude, longitude, altitude));
                    // Each point's time is written as ISO text in UTC through TimeFormatter,
                    // unlike the local-time track name.
                    osw.append(String.format("<time>%s</time></trkpt>\r\n", TimeFormatter.toIsoUtc(pt.time)));
                    i++;
                } while (c.moveToNext());
            }

            osw.append("</trkseg>\r\n</trk>\r\n");
            osw.append("<extensions></extensions>\r\n");
            osw.append("</gpx>");
            osw.close();
            fos.close();
            Log.v("AyncTask GPX", "write completed");
            // The path is recorded only after the file has been fully written.
            gpxPath = file.getAbsolutePath();
            gpxDone = true;
        } catch (Exception e) {
            Log.e("AyncTask GPX Error", e.getMessage());
        }

        if (c != null) c.close();
        Locale.setDefault(myLocale);
    }

    protected void writeNmea(String fileName) {
        // c starts as null so the close check at the end still works when an exception happens
        // before the query runs.
        Cursor c = null;
        new File(Myapp.getAppDirectory()).mkdirs();
        // The NMEA export uses the .txt extension.
        String filename = fileName + ".txt";
        try {
            int i = 0;
            File file = new File(Myapp.getAppDirectory() + "/" + filename);
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            // The sentences are encoded as windows-1252 rather than in the platform default
            // charset.
            OutputStreamWriter osw = new OutputStreamWriter(fos, "windows-1252");
            i = 0;
            // Reads the nmea table rather than the workout table, still filtered by summary id.
            c = db.rawQuery("SELECT * FROM nmea where summary_id=" + summaryId, null);
            if (c.moveToFirst()) {
                do {
                    // Each stored sentence is appended verbatim, with nothing added between
                    // sentences, so line breaks appear only if the stored text contains them.
                    String s = readSentence(c);
                    osw.append(s);
                    // This writer publishes progress after appending the row, while the others
                    // publish before it.
                    if (i != 0 && i % 50 == 0) {
                        publishProgress(i);
                    }
                    i++;
                } while (c.moveToNext());
            }
            osw.close();
            fos.close();
            Log.v("AyncTask nmea", "write completed");
            nmeaPath = file.getAbsolutePath();
            nmeaDone = true;
        } catch (Exception e) {
            Log.e("AyncTask nmea Error", e.getMessage());
        }
        if (c != null) c.close();
    }

    protected void writeTcx(String fileName) {
        // Uses the US locale while formatting, restoring the original after the try block.
        Locale myLocale = context.getResources().getConfiguration().locale;
        Locale.setDefault(Locale.US);
        new File(Myapp.getAppDirectory()).mkdirs();
        Cursor c;
        // Row 0 supplies both the activity Id and the lap start time.
        CGPSPoint pt_start = readPointAt(c = db.rawQuery("SELECT * FROM workout where summary_id=" + summaryId, null), 0);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = dateFormat.format(summary.timestamp);

        String filename = fileName + ".tcx";
        try {
            int i = 0;

            File file = new File(Myapp.getAppDirectory() + "/" + filename);
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            OutputStreamWriter osw = new OutputStreamWriter(fos);
            osw.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?>\r\n");
            osw.append("<TrainingCenterDatabase xmlns=\"http://www.garmin.com/xmlschemas/TrainingCenterDatabase/v2\"\r\n");
            osw.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" \r\n");
            osw.append("xsi:schemaLocation=\"http://www.garmin.com/xmlschemas/TrainingCenterDatabase/v2 \r\n");
            osw.append("http://www.garmin.com/xmlschemas/TrainingCenterDatabasev2.xsd\">\r\n");
            osw.append("<Activities>\r\n");
            osw.append("<Activity Sport=\"Other\">\r\n");

            osw.append(String.format("<Id>%s</Id>\r\n", TimeFormatter.toIsoUtc(pt_start.time)));
            osw.append(String.format("<Lap StartTime=\"%s\">\r\n", TimeFormatter.toIsoUtc(pt_start.time)));

            c = db.rawQuery("SELECT * FROM workout where summary_id=" + summaryId, null);
            // Both branches read the last row, since with a single row index 0 equals count - 1.
            CGPSPoint pt_end = (c.getCount() == 1) ? readPointAt(c, 0) : readPointAt(c, c.getCount() - 1);

            // The lap duration is the elapsed time between the first and last rows, in seconds.
            osw.append("<TotalTimeSeconds>" + TimeFormatter.formatElapsedSeconds(pt_end.time, pt_start.time) + "</TotalTimeSeconds>\r\n");
            // The lap distance comes from the summary record, not from summing the points.
            osw.append("<DistanceMeters>" + summary.formatDistanceMeters(context) + "</DistanceMeters>\r\n");
            osw.append("<Calories>0</Calories>\r\n");
            osw.append("<Intensity>Active</Intensity>\r\n");
            osw.append("<TriggerMethod>Distance</TriggerMethod>\r\n");
            osw.append("\t<Track>\r\n");

            // Fed every point with its index; the distance it reports after each point becomes
            // that trackpoint's DistanceMeters.
            DistanceTracker distTracker = new DistanceTracker();
            i = 0;
            c = db.rawQuery("SELECT * FROM workout where summary_id=" + summaryId, null);
            if (c.moveToFirst()) {
                do {
                    if (i != 0 && i % 50 == 0) {
                        publishProgress(i);
                    }
                    // readPointAt moves to row i, which is already the cursor's position because i
                    // starts at 0 and rises with each moveToNext, so the loop is not disturbed.
                    CGPSPoint pt = readPointAt(c, i);
                    distTracker.addPoint(pt, i);
                    osw.append("\t\t<Trackpoint>\r\n");
                    osw.append("\t\t\t<Time>" + TimeFormatter.toIsoUtc(pt.time) + "</Time>\r\n");
                    osw.append("\t\t\t<Position>\r\n");
                    // %f writes six decimals.
                    osw.append(String.format("\t\t\t\t<LatitudeDegrees>%f</LatitudeDegrees>\r\n", pt.latitude));
                    osw.append(String.format("\t\t\t\t<LongitudeDegrees>%f</LongitudeDegrees>\r\n", pt.longitude));
                    osw.append("\t\t\t</Position>\r\n");
                    osw.append(String.format("\t\t\t<AltitudeMeters>%f</AltitudeMeters>\r\n", pt.altitude));
                    osw.append(String.format("\t\t\t<DistanceMeters>%f</DistanceMeters>\r\n", distTracker.getDistance()));

                    osw.append("\t\t\t<SensorState>Present</SensorState>\r\n");
                    osw.append("\t\t</Trackpoint>\r\n");

                    i++;
                } while (c.moveToNext());
            }
            osw.append("</Track>\r\n");
            osw.append("</Lap>\r\n");
            osw.append("</Activity>\r\n");
            osw.append("</Activities>\r\n");
            osw.append("</TrainingCenterDatabase>");

            osw.close();
            fos.close();
            Log.v("AyncTask TCX", "write completed");
            tcxPath = file.getAbsolutePath();
            tcxDone = true;
        } catch (Exception e) {
            Log.e("AyncTask TCX Error", e.getMessage());
        }

        if (c != null) c.close();
        Locale.setDefault(myLocale);
    }

    protected void writeFitlog(String fileName) {
        // Uses the US locale while formatting, restoring the original after the try block.
        Locale myLocale = context.getResources().getConfiguration().locale;
        Locale.setDefault(Locale.US);
        new File(Myapp.getAppDirectory()).mkdirs();
        Cursor c;
        CGPSPoint pt_start = readPointAt(c = db.rawQuery("SELECT * FROM workout where summary_id=" + summaryId, null), 0);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = dateFormat.format(summary.timestamp);

        String filename = fileName + ".fitlog";
        try {
            int i = 0;

            File file = new File(Myapp.getAppDirectory() + "/" + filename);
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            OutputStreamWriter osw = new OutputStreamWriter(fos);

            osw.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n");
            osw.append("<FitnessWorkbook xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\r\n");
            osw.append("xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\r\n");
            osw.append("xmlns=\"http://www.zonefivesoftware.com/xmlschemas/FitnessLogbook/v2\">" + "\r\n" + "<AthleteLog>" + "\r\n");

            osw.append(String.format("<Activity StartTime=\"%s\">\r\n", TimeFormatter.toIsoUtc(pt_start.time)));
            osw.append(String.format("<Track StartTime=\"%s\">\r\n", TimeFormatter.toIsoUtc(pt_start.time)));

            i = 0;
            c = db.rawQuery("SELECT * FROM workout where summary_id=" + summaryId, null);
            if (c.moveToFirst()) {
                do {
                    if (i != 0 && i % 50 == 0) {
                        publishProgress(i);
                    }

                    CGPSPoint pt = readPoint(c);
                    double latitude = pt.latitude;
                    double longitude = pt.longitude;
                    double altitude = pt.altitude;

                    // tm is the time in seconds since the first point. For example, a point 90,500
                    // ms after the start gives 90.500000, and the first point gives 0.000000.
                    osw.append(String.format("\t<pt tm=\"%f\" lat=\"%f\" lon=\"%f\" ele=\"%f\" />\r\n", (double) (pt.time - pt_start.time) / 1000.0, latitude, longitude, altitude));
                    i++;
                } while (c.moveToNext());
            }

            osw.append("</Track>\r\n");
            osw.append("</Activity>\r\n");
            osw.append("</AthleteLog>\r\n");
            osw.append("</FitnessWorkbook>\r\n");
            osw.close();
            fos.close();
            Log.v("AyncTask Fitlog", "write completed");
            fitlogPath = file.getAbsolutePath();
            fitlogDone = true;
        } catch (Exception e) {
            Log.e("AyncTask Fitlog Error", e.getMessage());
        }

        if (c != null) c.close();
        Locale.setDefault(myLocale);
    }

    /**
     * Requested by bit 64. It writes no file and leaves extraPath empty.
     */
    protected void writeUnsupported(String fileName) {
    }
    //endregion

    //region Progress + Finish
    protected void updateProgress(Integer... values) {
        // Runs on the UI thread through onProgressUpdate. The bar advances by a fixed 50 per call,
        // the interval at which writers publish, rather than jumping to the reported row number.
        int count = values[0].intValue();
        ProgressBar pb = activity.findViewById(R.id.progressBar2);
        int progress = pb.getProgress() + 50;
        pb.setProgress(progress);
    }

    protected void finishExport(Void v) {
        // Runs on the UI thread once the background pass is over. It hides the saving UI, collects
        // every non-empty path, asks FileCopyUtil to scan them and reports them to the listener.
        ProgressBar pb = activity.findViewById(R.id.progressBar2);
        pb.setVisibility(View.GONE);

        TextView tv = activity.findViewById(R.id.saving_file_tv);
        tv.setVisibility(View.GONE);

        // The list order (CSV, KML, GPX, NMEA, TCX, fitlog, extra) is the order the listener
        // receives, whatever order the bits were set in.
        List<String> files = new ArrayList<>();
        if (csvPath.length() != 0) files.add(csvPath);
        if (kmlPath.length() != 0) files.add(kmlPath);
        if (gpxPath.length() != 0) files.add(gpxPath);
        if (nmeaPath.length() != 0) files.add(nmeaPath);
        if (tcxPath.length() != 0) files.add(tcxPath);
        if (fitlogPath.length() != 0) files.add(fitlogPath);
        if (extraPath.length() != 0) files.add(extraPath);

        String[] paths = new String[files.size()];
        paths = files.toArray(paths);

        // Zero or several paths are passed to scanFiles as they are. A single path is passed as a
        // two-element array holding that path twice.
        if (paths.length != 1) {
            FileCopyUtil.scanFiles(context, paths);
        } else {
            String[] scanPaths = new String[2];
            scanPaths[0] = paths[0];
            scanPaths[1] = paths[0];
            FileCopyUtil.scanFiles(context, scanPaths);
        }
        // The listener receives 123 as the request code on every call.
        listener.onFinished(paths, 123);
    }
    //endregion

    @Override
    protected Void doInBackground(String... params) {
        // Runs on the background thread; every writer and all database access happen inside this
        // call.
        return exportAll(params);
    }

    @Override
    protected void onPostExecute(Void v) {
        // Runs on the UI thread after doInBackground returns.
        finishExport(v);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Runs on the UI thread once for each publishProgress call made by a writer.
        updateProgress(values);
    }
}
