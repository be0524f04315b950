/*
 * Builds a debug dialog that feeds synthetic GPS data into lists and map path objects handed in by
 * the caller, and can start a bulk generation of saved workouts. showDialog copies every argument
 * into fields, then each button closes the dialog and runs one generator. Fixed place routes and
 * random walks go through addPoint, which appends a CGPSPoint, advances the running cumulative
 * totals, updates the live gpsPoint and appends a LatLng to the map path. Results come back
 * through the caller's lists and through the public fields cumulative, pointCount, pathIndex and
 * virtualGps, which are current when CompletionListener.onComplete fires. The static debugTime is
 * shared by all instances and sets the start time of random walks.
 */
package com.norritec.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.norritec.data.GPSPointEx;
import com.norritec.data.NMEAData;
import com.norritec.db.CGPSPoint;
import com.norritec.db.CGPSPoint_cum;
import com.norritec.gpsloggerpro.Myapp;
import com.norritec.gpsloggerpro.R;
import com.norritec.misc.AlertHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class DebugHelper {
    /**
     * Log tag for the date-change dialog only; generateWorkout logs under its own tag.
     */
    final String logTag = "debugdialog";
    Context context;
    Activity activity;
    ArrayList<CGPSPoint> points;
    /**
     * Running totals fed by addPoint. If the caller passed null, they are created from the first
     * point, so the caller's reference then differs and this public field holds the live object.
     */
    public CGPSPoint_cum cumulative;
    ArrayList<NMEAData> nmeaData;
    GPSPointEx gpsPoint;
    /**
     * Spinner position of the path; changed only by applySettings through the OK button.
     */
    public int pathIndex;
    public boolean virtualGps;
    GoogleMap map;
    Polyline polyline;
    PolylineOptions polylineOptions;
    Marker marker;
    List<LatLng> latLngs;
    /**
     * Static, so a date picked in one dialog carries over to later DebugHelper instances. It is
     * set once when the class loads and serves as the first timestamp of every random walk.
     */
    static long debugTime = System.currentTimeMillis();
    /**
     * Starts from the value the caller passed in and grows by one for each point appended through
     * addPoint.
     */
    public int pointCount;

    /**
     * All arguments are stored before any button can run, since every generator below works on
     * these fields. The lists are changed in place through these references.
     */
    public void showDialog(Context context, Activity mainActivity, ArrayList<CGPSPoint> debugPoints,
                           ArrayList<NMEAData> debugNmeaPoints, CGPSPoint_cum cumulative,
                           GPSPointEx gpsPoint, GoogleMap debugMap, Polyline polyline,
                           PolylineOptions polylineOptions, Marker marker, List<LatLng> latLngs,
                           int pointCount, boolean virtualGps, int pathIndex, CompletionListener listener) {
        this.context = context;
        this.activity = mainActivity;
        points = debugPoints;
        this.nmeaData = debugNmeaPoints;
        this.cumulative = cumulative;
        this.gpsPoint = gpsPoint;
        map = debugMap;
        this.polyline = polyline;
        this.polylineOptions = polylineOptions;
        this.marker = marker;
        this.latLngs = latLngs;
        this.pointCount = pointCount;
        this.virtualGps = virtualGps;
        this.pathIndex = pathIndex;

        final LayoutInflater inflater = mainActivity.getLayoutInflater();
        View content = inflater.inflate(R.layout.debug_add_data_point, null);
        AlertDialog.Builder dialog_builder = new AlertDialog.Builder(context);
        dialog_builder.setTitle("Debug : Add data points");
        dialog_builder.setView(content);

        Button btn_place = content.findViewById(R.id.btn_place);
        final Spinner spinner_place = content.findViewById(R.id.spinner_place);
        Button btn_add = content.findViewById(R.id.btn_points);
        final Spinner spinner_add = content.findViewById(R.id.spinner_addpoints);
        Button btn_debug_time = content.findViewById(R.id.btn_debugtime);
        Button btn_reset = content.findViewById(R.id.btn_7);
        final Spinner spinner_workout = content.findViewById(R.id.spinner_workout);
        final Spinner spinner_points = content.findViewById(R.id.spinner_points);
        Button btn_gen = content.findViewById(R.id.btn_gen);

        CheckBox cb_virtualgps = content.findViewById(R.id.cb_virtualGPS);
        cb_virtualgps.setChecked(virtualGps);

        SimpleDateFormat sdf_time;
        sdf_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The label shows debugTime as it is now; after the date dialog changes it, the text only
        // updates the next time showDialog runs.
        btn_debug_time.setText("Debug time : " + sdf_time.format(debugTime));

        final Spinner spinner_path = content.findViewById(R.id.spinner_pathindex);
        spinner_path.setSelection(pathIndex);

        // OK commits the path index and the virtual GPS checkbox. The generator buttons cancel the
        // dialog instead, so they never apply these two settings.
        dialog_builder.setPositiveButton(context.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                applySettings(spinner_path.getSelectedItemPosition(),
                        cb_virtualgps.isChecked());
                listener.onComplete(0);
            }
        });
        // Created before the button listeners are attached because each listener closes this same
        // dialog before doing its work.
        final AlertDialog dialog = dialog_builder.create();

        // add sample points of the selected place
        btn_place.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // Position 0 matches no case, so nothing is added but onComplete still fires;
                // positions 1 to 3 each pick a fixed route.
                int idx = spinner_place.getSelectedItemPosition();
                switch (idx) {
                    case 1:
                        addHongKongPoints();
                        break;
                    case 2:
                        addLondonPoints();
                        break;
                    case 3:
                        addBerlinPoints();
                        break;
                }
                listener.onComplete(0);
            }
        });

        // add random points
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                int ppoint_count;

                // Positions 1 to 4 map to 100, 1000, 3600 and 7200 random points, each followed by
                // one batch of five NMEA rows; position 0 adds nothing but still calls onComplete.
                int idx = spinner_add.getSelectedItemPosition();
                switch (idx) {
                    case 1:
                        ppoint_count = 100;
                        addRandomPoints(ppoint_count);
                        addNmeaSentences();
                        break;

                    case 2:
                        ppoint_count = 1000;
                        addRandomPoints(ppoint_count);
                        addNmeaSentences();
                        break;
                    case 3:
                        ppoint_count = 3600;
                        addRandomPoints(ppoint_count);
                        addNmeaSentences();

                        break;
                    case 4:
                        ppoint_count = 7200;
                        addRandomPoints(ppoint_count);
                        addNmeaSentences();
                        break;
                }
                listener.onComplete(0);
            }
        });

        // change debug time
        btn_debug_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // The main dialog is not reopened afterwards, and this button makes no
                // CompletionListener call.
                showChangeDateDialog();
            }
        });

        // gen workout
        btn_gen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                int idx_workout = spinner_workout.getSelectedItemPosition();
                int idx_point = spinner_points.getSelectedItemPosition();
                // Only the spinner positions are passed; generateWorkout turns them into session
                // and point counts.
                generateWorkout(idx_workout, idx_point);
            }
        });

        dialog.show();
    }

    /**
     * Called from the OK button; stores both values in the public fields for the caller to read
     * after onComplete.
     */
    public void applySettings(int pathIndex, boolean virtualGps) {
        this.pathIndex = pathIndex;
        this.virtualGps = virtualGps;

    }

    public void addHongKongPoints() {

        // Ten points, 15000 ms apart, so the route spans 135 s from the current time; the third
        // argument of addPoint is the altitude.
        long ts = System.currentTimeMillis();        // millisecond
        int timestamp_inc = 15000;  // 15 seconds
        addPoint(22.3927425, 113.9762127, 0, ts);
        ts += timestamp_inc;
        addPoint(22.3925169, 113.9762798, 5, ts);
        ts += timestamp_inc;
        addPoint(22.3923184, 113.9763334, 8, ts);
        ts += timestamp_inc;
        addPoint(22.3921622, 113.9763737, 10, ts);
        ts += timestamp_inc;
        addPoint(22.3921101, 113.9761618, 12, ts);
        ts += timestamp_inc;
        addPoint(22.3920581, 113.9759526, 14, ts);
        ts += timestamp_inc;
        addPoint(22.3920060, 113.9757407, 8, ts);
        ts += timestamp_inc;
        addPoint(22.3919341, 113.9754698, 4, ts);
        ts += timestamp_inc;
        addPoint(22.3921374, 113.9754134, 2, ts);
        ts += timestamp_inc;
        addPoint(22.3923383, 113.9753544, 0, ts);
        ts += timestamp_inc;
    }

    public void addLondonPoints() {
        // Altitudes are random integers from 0 to 9, and seeding with the clock gives a different
        // profile on each call.
        Random rand = new Random(System.currentTimeMillis());
        long ts = System.currentTimeMillis();
        int timestamp_inc = 15000;  // 15 seconds
        double[] latitude_data = {51.5099444, 51.5105187, 51.5133097, 51.5101180, 51.5063652, 51.5050563,
                51.5039344, 51.5041080, 51.5032665, 51.5021846, 51.5021579, 51.5017037, 51.5013565, 51.5022647,
                51.5055638, 51.5065522, 51.5097174};
        double[] longtitude_data = {-0.1910162, -0.1831841, -0.1584434, -0.1564693, -0.1518989, -0.1508689,
                -0.1510620, -0.1521349, -0.1532507, -0.1665115, -0.1746011, -0.1745152, -0.1814461, -0.1874757,
                -0.1891278, -0.1894069, -0.1910377};

        // Both arrays are read with the same index, so they must stay the same length. With 17
        // entries each, this adds 17 points spanning 240 s.
        for (int i = 0; i < latitude_data.length; i++) {
            addPoint(latitude_data[i], longtitude_data[i], rand.nextInt(10), ts);
            ts += timestamp_inc;
            latLngs.add(new LatLng(latitude_data[i], longtitude_data[i]));            // track on map
        }
    }

    public void addBerlinPoints() {
        long ts = System.currentTimeMillis();        // millisecond
        int timestamp_inc = 15000;  // 15 seconds
        // Twelve points, 15000 ms apart, spanning 165 s from the current time.
        addPoint(52.4889086, 13.4078908, 0, ts);
        ts += timestamp_inc;
        addPoint(52.4871708, 13.4214520, 5, ts);
        ts += timestamp_inc;
        addPoint(52.4866219, 13.4232545, 8, ts);
        ts += timestamp_inc;
        addPoint(52.4821399, 13.4232759, 10, ts);
        ts += timestamp_inc;
        addPoint(52.4818916, 13.4210657, 12, ts);
        ts += timestamp_inc;
        addPoint(52.4802581, 13.4210873, 14, ts);
        ts += timestamp_inc;
        addPoint(52.4800490, 13.4188341, 8, ts);
        ts += timestamp_inc;
        addPoint(52.4826757, 13.4062170, 4, ts);
        ts += timestamp_inc;
        addPoint(52.4853806, 13.4068394, 2, ts);
        ts += timestamp_inc;
        addPoint(52.4860993, 13.4073114, 0, ts);
        ts += timestamp_inc;
        addPoint(52.4870270, 13.4082556, 5, ts);
        ts += timestamp_inc;
        addPoint(52.4885688, 13.4076977, 8, ts);
        ts += timestamp_inc;
    }

    /**
     * Order matters: the point is appended first and cumulative absorbs it next, so the speed and
     * distance copied back describe this latest point.
     */
    public void addPoint(double latitude, double longtitude, double altitdue, long timestamp) {
        CGPSPoint pt = new CGPSPoint(context);
        pt.time = timestamp;
        pt.latitude = latitude;
        pt.longitude = longtitude;
        pt.altitude = altitdue;
        points.add(pt);

        // calculate cumulative/speed
        if (cumulative == null) {
            // The first point seeds the totals; each later point goes through addPoint on the
            // existing object.
            cumulative = new CGPSPoint_cum(context, pt);
        } else {
            cumulative.addPoint(pt);
        }
        gpsPoint.setPosition(latitude, longtitude, altitdue);
        gpsPoint.setAccuracy(3.0f);
        // The same speed is passed unchanged to the live display point and also offered as a new
        // maximum.
        gpsPoint.setSpeed(cumulative.speed);
        gpsPoint.updateMaxSpeed(cumulative.speed);
        // cumulative.distance is divided by 1000 both here and for the stored point, so the two
        // get the same scaled value.
        gpsPoint.setDistance(cumulative.distance / 1000.0);
        CGPSPoint pt2 = points.get(points.size() - 1);
        pt2.distance = cumulative.distance / 1000.0;
        // The stored speed is multiplied by 3.6, the factor from metres per second to km/h; for
        // example 5.0 becomes 18.0.
        pt2.speed = cumulative.speed * 3.6;
        // pt2 is the object just added, so this set leaves the list size unchanged and only
        // rewrites the last slot.
        points.set(points.size() - 1, pt2);

        // update paths
        pointCount++;
        // pointCount and latLngs grow in step with the point list, keeping the map path aligned
        // with the points.
        latLngs.add(new LatLng(pt2.latitude, pt2.longitude));            // track on map
    }

    public void addNmeaSentences() {
        String str_test[] = {
                "$GPGSA,A,1,,,,,,,,,,,,,,,*1E\r\n",
                "$GPVTG,,T,,M,,N,,K,N*2C\r\n",
                "$GPGSV,3,1,18,02,50,001,,04,09,090,,05,60,288,,06,38,057,*7E\r\n",
                "$GPGSV,3,2,18,10,43,025,,12,28,260,,13,07,039,,15,03,202,*75\r\n",
                "$GLGSV,2,2,18,83,62,019,,67,00,000,,68,48,012,*5B\r\n"
        };
        // Timestamps start at the current time and step by 1000 ms per sentence, so the five rows
        // span 4 s. A single batch is added however many points were generated.
        long ts = System.currentTimeMillis();
        for (int i = 0; i < str_test.length; i++) {
            NMEAData nmea_row = new NMEAData();
            nmea_row.timestamp = ts + i * 1000;
            nmea_row.sentence = str_test[i];
            nmeaData.add(nmea_row);
        }
    }

    /**
     * Random walk: it starts at a random place and moves each coordinate by up to 0.0099999
     * degrees per step, one point per second from debugTime, with altitude 0.
     */
    public void addRandomPoints(int point_number) {
        Random rand = new Random(System.currentTimeMillis());
        long ts;
        double latitude, longtitude, altitude;

        // start point
        ts = debugTime;
        // The sign comes from nextInt(2), and the magnitude is nextInt(60) plus a fraction in
        // [0,1), so the start latitude lies strictly between -60 and 60. Longitude below uses 179,
        // which gives a range strictly between -179 and 179.
        latitude = (rand.nextInt(2) == 1 ? 1 : -1) * (rand.nextInt(60) + rand.nextFloat());
        longtitude = (rand.nextInt(2) == 1 ? 1 : -1) * (rand.nextInt(179) + rand.nextFloat());
        altitude = 0;

        for (int i = 0; i < point_number; i++) {
            // nextInt(100000) / 10000000.0 gives 0 to 0.0099999 degrees; for example 25000 yields
            // 0.0025.
            latitude += (rand.nextInt(2) == 1 ? 1 : -1) * rand.nextInt(100000) / 10000000.0;
            longtitude += (rand.nextInt(2) == 1 ? 1 : -1) * rand.nextInt(100000) / 10000000.0;
            addPoint(latitude, longtitude, altitude, ts);
            ts += 1000;
        }
    }

    /**
     * Only updates the static debugTime; nothing else reacts until a random walk or the main
     * dialog reads it again.
     */
    public void showChangeDateDialog() {
        final LayoutInflater inflater = activity.getLayoutInflater();
        View content = inflater.inflate(R.layout.debug_change_date, null);
        AlertDialog.Builder dialog_builder = new AlertDialog.Builder(context);
        dialog_builder.setTitle("Debug : change date");
        dialog_builder.setView(content);

        final DatePicker datePicker = content.findViewById(R.id.datePicker1);
        dialog_builder.setPositiveButton(context.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int day = datePicker.getDayOfMonth();
                int month = datePicker.getMonth();
                int year = datePicker.getYear();
                // getInstance supplies the current time of day, and set(year, month, day) replaces
                // only the date, so the time of day is kept. DatePicker months are 0-based like
                // Calendar's, so they pass straight through.
                Calendar c = Calendar.getInstance();
                c.set(year, month, day);

                debugTime = c.getTimeInMillis();
                SimpleDateFormat sdf_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Log.v(logTag, "Debug Date = " + sdf_time.format(debugTime));
            }
        });
        final AlertDialog dialog2 = dialog_builder.create();
        dialog2.show();
    }

    /**
     * Maps spinner positions to counts. A position with no case keeps the defaults of 1 session
     * and 3600 points. For example, positions 3 and 1 give 10 sessions of 7200 points, 72000
     * points in all.
     */
    public void generateWorkout(int idx_workout, int idx_point) {
        Log.v("gpsloggerapp", "add workout=" + idx_workout + ", points=" + idx_point);
        int session_no = 1;
        int point_per_session = 3600;


        switch (idx_workout) {
            case 0:
                session_no = 1;
                break;
            case 1:
                session_no = 2;
                break;
            case 2:
                session_no = 5;
                break;
            case 3:
                session_no = 10;
                break;
            case 4:
                session_no = 20;
                break;
            case 5:
                session_no = 50;
                break;
            case 6:
                session_no = 100;
                break;
            case 7:
                session_no = 200;
                break;
            case 8:
                session_no = 200;
                break;
            case 9:
                session_no = 1000;
                break;
        }

        switch (idx_point) {
            case 0:
                point_per_session = 3600;
                break;
            case 1:
                point_per_session = 7200;
                break;
            case 2:
                point_per_session = 10800;
                break;
            case 3:
                point_per_session = 14400;
                break;
            case 4:
                point_per_session = 18000;
                break;
            case 5:
                point_per_session = 108000;
                break;
        }

        // The app-level NMEA logging flag is what SessionSaveTask receives as virtualGps, and it
        // decides whether NMEA rows are written for each session.
        Myapp myapp = (Myapp) context.getApplicationContext();
        SessionSaveTask task = new SessionSaveTask(context, session_no, point_per_session, myapp.isLogNmea());
        // The empty string argument is not read by the background work.
        task.execute("");

        // The listener is attached on the UI thread right after execute. onSaved is delivered
        // later from onPostExecute on that same thread, so it cannot run before this method
        // returns.
        task.setListener(new SessionSaveTask.SaveListener() {
            @Override
            public void onSaved(String filename, int count) {
                String strMsg = "Gen debug workout completed!";
                AlertHelper.showAlert(context, activity, context.getString(R.string.app_name), strMsg);
            }
        });


    }

    /**
     * Every call in this class passes 0 as point_idx.
     */
    public interface CompletionListener {
        void onComplete(int point_idx);
    }

}
