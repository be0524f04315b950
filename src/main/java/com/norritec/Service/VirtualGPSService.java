/*
 * Runs as a started Android service that fakes a GPS logger. A Timer fires every intervalSec
 * seconds, and each tick calls recordLocation and then recordNmea. recordLocation picks a point by
 * pathIndex (0 for a random walk, 1 for a RoutePoints replay, anything else for SimulatedRoute)
 * and stamps it with a simulated clock. It then decides by distance whether the point counts as
 * saved and broadcasts it; recordNmea broadcasts the next canned sentence with the same time. Both
 * methods queue rows in one of two lists per table and hand each full list to a new thread that
 * writes it to session_tmp.db. onStartCommand builds the routes, database and timer before any
 * tick runs, and onDestroy stops the timer and flushes the active lists.
 */
package com.norritec.Service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.norritec.data.NMEAData;
import com.norritec.db.CGPSPoint;
import com.norritec.db.CGPSPoint_cum;
import com.norritec.db.DbUtil;
import com.norritec.db.SessionDb;
import com.norritec.db.SummaryData;
import com.norritec.db.WorkoutData;
import com.norritec.db.WorkoutDbOpenHelper;
import com.norritec.gpsloggerpro.MainActivity;
import com.norritec.gpsloggerpro.R;
import com.norritec.misc.Logout;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself with LocationManager as a location and NMEA listener in onStartCommand, and
 * removes itself in onDestroy.
 */
public class VirtualGPSService extends Service implements GpsStatus.Listener, GpsStatus.NmeaListener, LocationListener {
    Context context = this;
    final String logTag = "gpslogger_service";
    /**
     * Static, so every instance of the service shares this reference; it stays null until
     * onStartCommand fetches the system service.
     */
    static LocationManager locationManager = null;
    Timer timer = null;
    final int timerPeriodMillis = 1000;
    /**
     * These settings are filled first from preferences and then from the start intent. intervalSec
     * sets both the timer period and the step of the simulated clock.
     */
    int intervalSec = 0;
    boolean logNmea;
    int pathIndex;
    /**
     * Position given to both route objects at start, so a restarted service can resume a route
     * part-way.
     */
    int restoreIndex;
    /**
     * Read only from preferences, never from the intent; getDistanceThreshold maps it to metres.
     */
    int distanceIntervalIndex;

    /**
     * startTimeMillis and baseTimeMillis stay at the service start. simulatedTimeMillis starts
     * there and moves by exactly intervalSec * 1000 per tick, however late the timer actually
     * fires.
     */
    long startTimeMillis;
    long baseTimeMillis;
    long simulatedTimeMillis;

    public LocalBinder binder;          // for activity -service communication

    /**
     * Random-walk position, read only when pathIndex is 0.
     */
    double latitude, longitude, altitude;
    Random random;
    RoutePoints replayRoute;
    SimulatedRoute simulatedRoute;
    NmeaSentences nmeaSource;

    NotificationCompat.Builder notificationBuilder;
    NotificationManager notificationManager;

    WorkoutDbOpenHelper dbHelper;
    SQLiteDatabase database;

    CGPSPoint_cum cumulativePoint;      // cumulative distance since last saved Latlon

    // vars for multi-thread save to DB
    final int workoutBatchSize = 12;
    /**
     * Together with workoutBatchSize above, the number of queued rows at which a list is handed to
     * a save thread: 12 workout points or 20 NMEA records.
     */
    final int nmeaBatchSize = 20;
    /**
     * True while ticks append to the father list. Each handoff flips it, so the two lists take
     * turns as the fill target and the save target.
     */
    boolean workoutFatherActive = true;
    ArrayList<WorkoutData> workoutFatherList = new ArrayList<>();
    ArrayList<WorkoutData> workoutSonList = new ArrayList<>();
    boolean nmeaFatherActive = true;
    ArrayList<NMEAData> nmeaFatherList = new ArrayList<>();
    ArrayList<NMEAData> nmeaSonList = new ArrayList<>();
    /**
     * Hold the most recently started NMEA save threads, each replaced by the next one; the workout
     * save threads are not kept.
     */
    Thread nmeaFatherThread, nmeaSonThread;

    public VirtualGPSService() {
        binder = new LocalBinder();
    }

    @Override
    public void onCreate() {
        Logout.logVerbose(logTag,"");
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logout.logVerbose(logTag,"");
        // Returning null refuses binding, so the service reaches clients only through the
        // broadcasts sent in recordLocation and recordNmea.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logout.logVerbose(logTag,"");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Log.v(logTag, "VirtualGPSService : onDestroy");

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // cancelAll removes the logging notification posted with id 1000 in onStartCommand, along
        // with any other notification this app has showing.
        notificationManager.cancelAll();

        // Still null if onStartCommand never ran, so the guard skips unregistering.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager.removeNmeaListener(this);
        }

        // The timer is cancelled before the flush so no new ticks are scheduled to append to the
        // lists while saveAllPending writes and clears them.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        saveAllPending();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v(logTag, "VirtualGPSService : onStart");

        // Preferences are loaded before the intent is read. Intent extras therefore override the
        // saved values, and a null intent keeps the last saved values.
        loadPreferences();          // get current filter interval

        if (intent != null) {
            // These defaults apply only when an extra is absent. pathIndex defaults to 0 (random
            // walk) here but to 1 (replay) when it comes from preferences.
            intervalSec = intent.getIntExtra("IntervalInSec", 4);
            logNmea = intent.getBooleanExtra("bLogNMEA", false);
            pathIndex = intent.getIntExtra("PathIndex", 0);
            restoreIndex = intent.getIntExtra("RestoreIndex", 0);

            Log.v(logTag, "service onStartCommand() - intent " + String.format("(interval=%d, logNMEA=%d, pathindex=%d, restoreIndex=%d),", intervalSec, (logNmea) ? 1 : 0, pathIndex, restoreIndex));

        } else {
            Log.v(logTag, "service onStartCommand() - internt is null, use preference");
        }

        // Persists the effective settings, so a later start with a null intent reuses the same
        // interval, mode and route position.
        savePreferences();

        // Both routes are rebuilt on every start command and placed at restoreIndex, though only
        // the one chosen by pathIndex is stepped. The NMEA source starts from its own default
        // position.
        replayRoute = new RoutePoints();
        replayRoute.setIndex(restoreIndex);
        simulatedRoute = new SimulatedRoute();
        simulatedRoute.setIndex(restoreIndex);
        nmeaSource = new NmeaSentences();
        Log.v(logTag, "service: restoreindex=" + restoreIndex);

        // Seeded from the clock, so each start produces a different random walk.
        random = new Random(System.currentTimeMillis());


        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (locationManager != null) {
            // Requests real GPS updates at the chosen interval with no minimum distance.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, intervalSec * 1000, 0.0f, this);

            if (logNmea) {
                locationManager.addNmeaListener(this);
            }
        }

        // Opens a fresh helper on session_tmp.db. The writable database it returns is shared by
        // the tick code, the save threads and saveAllPending.
        dbHelper = new WorkoutDbOpenHelper(context, "session_tmp.db", null, 1);
        database = dbHelper.getWritableDatabase();

        // if summary table has no record, insert one
        int cnt = DbUtil.countRows(context, "session_tmp.db", "summary", " id> 0");
        if (cnt == 0) {
            SummaryData data = new SummaryData(System.currentTimeMillis());
            long id = SessionDb.insertSummary(context, database, data);
            Log.v(logTag, "insert summary id=" + id);
        }

        // All three clocks start at the same instant. recordLocation adds one interval before
        // first use, so the first point is stamped start + 4000 ms with the default interval of 4.
        startTimeMillis = System.currentTimeMillis();
        baseTimeMillis = startTimeMillis;
        simulatedTimeMillis = baseTimeMillis;

        // Starting point of the random walk; altitude starts at 0 and drifts from there.
        latitude = 22.3904;
        longitude = 113.9735;
        altitude = 0;

        timer = new Timer();
        // The period comes from intervalSec; scheduleAtFixedRate throws when the period is not
        // positive, so a zero interval cannot start the timer. The first tick runs at once, so the
        // clock and the start point are set above.
        timer.scheduleAtFixedRate(timerTask, 0, intervalSec * 1000);

        // bring up notification
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Tapping the notification opens MainActivity. FLAG_UPDATE_CURRENT lets a repeated start
        // reuse the matching PendingIntent with this intent's data.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(pendingIntent)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.LOGGING_PROCESS));
        Notification notification = notificationBuilder.build();

        // Issue the notification
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is fixed at 1000, so a repeated start replaces the notification instead of adding
        // a second one.
        notificationManager.notify(/*notification id*/1000, notification);

        // START_STICKY asks the system to restart the service after it is killed and call
        // onStartCommand with a null intent, which is why the settings are kept in preferences.
        return START_STICKY;
    }

    public class LocalBinder extends Binder {

    }

    //Create a new TimerTask
    TimerTask timerTask = new TimerTask() {
        // Each tick splits the wall-clock time since start into hours, minutes, seconds and
        // milliseconds; 3725.5 s elapsed gives hour 1, minute 2, sec 5 and subsec 500. The point
        // is then recorded on the timer thread, before the NMEA sentence.
        @Override
        public void run() {
            long timeElapsedMillis = System.currentTimeMillis() - startTimeMillis;
            float second = timeElapsedMillis / 1000f;

            long hour = (long) (second / 3600);
            second -= (3600 * hour);

            long minute = (long) (second / 60);
            second -= (60 * minute);

            long sec = (long) second;
            second -= sec;

            long subsec = (long) (second * 1000);

            String time = String.format("%02d:%02d:%02d", hour, minute, sec);

            recordLocation();
            recordNmea();
        }
    };


    /**
     * Builds this tick's point, decides whether it counts as saved, broadcasts it, and queues it
     * when saved. A tick where the chosen route is out of points returns early with nothing
     * broadcast or queued, after the simulated clock has already moved on.
     */
    public void recordLocation() {
        boolean save_flag = false;
        WorkoutData data = null;
        CGPSPoint curPoint = null;

        // nextInt() % 100 keeps the sign of nextInt, so each offset lies in -99..99 millionths of
        // a degree (57 gives +0.000057), and altitude moves by -9..9. The jitter runs on every
        // tick, but only mode 0 reads it.
        latitude += ((random.nextInt() % 100) / 1000000.0);
        longitude += ((random.nextInt() % 100) / 1000000.0);
        altitude += (random.nextInt() % 10);

        // Simulated time moves by one interval per tick; recordNmea stamps its sentence with the
        // same time.
        simulatedTimeMillis += intervalSec * 1000;

        // pathIndex 0 uses the random walk, 1 replays RoutePoints, and any other value steps
        // SimulatedRoute.
        if (pathIndex == 0) {
            data = new WorkoutData();
            data.setPoint(simulatedTimeMillis, latitude, longitude, altitude);

            curPoint = new CGPSPoint(context);
            curPoint.set(simulatedTimeMillis, latitude, longitude, altitude);
        } else if (pathIndex == 1) {
            if (!replayRoute.isAtEnd()) {
                replayRoute.advance();
                data = new WorkoutData();
                data.setPoint(simulatedTimeMillis, replayRoute.getLatitude(), replayRoute.getLongitude(), replayRoute.getAltitude());

                curPoint = new CGPSPoint(context);
                curPoint.set(simulatedTimeMillis, replayRoute.getLatitude(), replayRoute.getLongitude(), replayRoute.getAltitude());
            } else {
                // At the end of the replay no point is built this tick; the tick ends here and the
                // route restarts from the first point.
                replayRoute.setIndex(0);
                return;
            }
        } else {            // simulation
            if (!simulatedRoute.isFinished()) {
                // advance runs before the reads, so from index 0 the first point emitted is index
                // 1. After index 16, advance wraps to 0 and the loop goes on with index 0.
                simulatedRoute.advance();
                data = new WorkoutData();
                data.setPoint(simulatedTimeMillis, simulatedRoute.getLatitude(), simulatedRoute.getLongitude(), simulatedRoute.getAltitude());

                curPoint = new CGPSPoint(context);
                curPoint.set(simulatedTimeMillis, simulatedRoute.getLatitude(), simulatedRoute.getLongitude(), simulatedRoute.getAltitude());

            } else {
                // When the index is out of range no point is made this tick (it ends here) and the
                // route restarts at 0; advance() already wraps, so this is reached only when
                // restoreIndex starts past the end.
                simulatedRoute.setIndex(0);
                return;
            }
        }


        // Threshold in metres; 0 means every point is marked saved and the tracker is never reset.
        int threshold = getDistanceThreshold();
        // The first point of a service run creates the distance tracker and is always flagged for
        // saving.
        if (cumulativePoint == null) {
            cumulativePoint = new CGPSPoint_cum(context, curPoint);
            save_flag = true;
        } else {
            cumulativePoint.updateDistanceFrom(curPoint);
        }

        if (threshold == 0) {
            save_flag = true;
        } else {
            // With a 10 m threshold, a tracker distance of 11 saves the point and resetTo makes it
            // the new reference; a distance of 8 leaves the point only broadcast, not queued.
            if (cumulativePoint.distance >= threshold) {
                save_flag = true;
                cumulativePoint.resetTo(curPoint);
            } else {
                Log.v(logTag, "disance < thresdhold --> skipped");
            }

        }

        // broadcast message to MainActivity
        Intent intent = new Intent();
        // The receiver gets every point, saved or not; bAddDataFlag tells it whether this one was
        // queued for the database.
        intent.setAction("ACTION_GPS_gpslogger_virtual");
        intent.putExtra("TIME", curPoint.time);
        intent.putExtra("LATITUDE", curPoint.latitude);
        intent.putExtra("LONGITUDE", curPoint.longitude);
        intent.putExtra("ALTITUDE", curPoint.altitude);
        intent.putExtra("ACCURACY", 3f);            // for test, simulated acuracy = 3
        intent.putExtra("bAddDataFlag", save_flag);

        sendBroadcast(intent);


        // send satInfo
        Intent statusIntent = new Intent();
        // Satellite counts are constants, sent once for each point broadcast.
        statusIntent.setAction("ACTION_STATUS_gpslogger_virtual");
        statusIntent.putExtra("SatInFix", 8);                               // 8 sat in fix
        statusIntent.putExtra("NoOfSat", 20);                               // 20 sat in view
        sendBroadcast(statusIntent);

        // save to database

        long size = 0;

        // collect records in batches and save each full batch to DB from a background thread
        if (save_flag) {
            // size stays 0 when the point is not saved, so an unsaved tick never starts a batch
            // save.
            if (workoutFatherActive) {
                workoutFatherList.add(data);
                size = workoutFatherList.size();
            } else {
                workoutSonList.add(data);
                size = workoutSonList.size();
            }
        }

        // A full batch flips the active list before the save thread starts, so later ticks append
        // to the other list while this one is written and cleared; the flip waits until the other
        // list's own save has cleared it.
        if (size >= workoutBatchSize && (workoutFatherActive ? workoutSonList : workoutFatherList).isEmpty()) {
            // time consumes on save DB
            if (workoutFatherActive) {
                // Example: the father list reaches 12 while the son list is empty. The flag flips
                // first, and the thread writes and clears the father list while ticks fill the son
                // list. If the father list is still not empty when the son list reaches 12, the
                // son list grows past 12 and the check repeats on each saved point.
                workoutFatherActive = false;

                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        long t0 = System.currentTimeMillis();
                        SessionDb.saveWorkouts(context, database, workoutFatherList, -1);

                        long t1 = System.currentTimeMillis();
                        Log.v(logTag, String.format("time for save DB (father) : %d ms", (t1 - t0)));

                        // Clearing after the write is what allows the next flip, since the flip
                        // condition waits for this list to be empty.
                        workoutFatherList.clear();
                    }
                };

                new Thread(r).start();

            } else {
                workoutFatherActive = true;
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        long t0 = System.currentTimeMillis();
                        SessionDb.saveWorkouts(context, database, workoutSonList, -1);

                        long t1 = System.currentTimeMillis();
                        Log.v(logTag, String.format("time for save DB (son) : %d ms", (t1 - t0)));

                        workoutSonList.clear();
                    }
                };

                new Thread(r).start();
            }
        }

    }

    /**
     * Broadcasts the current canned NMEA sentence, stamped with the simulated time recordLocation
     * just set, then steps to the next one. It queues an entry on every tick with no distance
     * filter, using the same two-list handoff as recordLocation with batches of 20.
     */
    public void recordNmea() {
        NMEAData data = null;

        // broadcast message to MainActivity
        Intent intent = new Intent();
        intent.setAction("ACTION_NMEA_gpslogger_virtual");

        // At the end of the source the index returns to 0 and nothing is broadcast this tick; the
        // next tick starts again from the first sentence.
        if (!nmeaSource.isEnd()) {
            String nmea = nmeaSource.current();
            intent.putExtra("TIME", simulatedTimeMillis);
            intent.putExtra("NMEA", nmea);
            sendBroadcast(intent);
            nmeaSource.next();

            data = new NMEAData(simulatedTimeMillis, nmea);
        } else {
            nmeaSource.setIndex(0);
        }


        long size = 0;

        // There is no save flag here, so the active list grows by one entry on every tick.
        if (nmeaFatherActive) {
            nmeaFatherList.add(data);
            size = nmeaFatherList.size();
        } else {
            nmeaSonList.add(data);
            size = nmeaSonList.size();
        }


        // Same flip rule as for workouts. With 20 rows per batch and the default 4 s interval, a
        // batch is handed off about every 80 s.
        if (size >= nmeaBatchSize && (nmeaFatherActive ? nmeaSonList : nmeaFatherList).isEmpty()) {
            // time consumes on save DB
            if (nmeaFatherActive) {
                nmeaFatherActive = false;

                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        long t0 = System.currentTimeMillis();
                        SessionDb.saveNmeaData(context, database, nmeaFatherList, -1);

                        long t1 = System.currentTimeMillis();
                        Log.v(logTag, String.format("time for save nmea table (father) : %d ms", (t1 - t0)));

                        nmeaFatherList.clear();
                    }
                };

                nmeaFatherThread = new Thread(r);
                nmeaFatherThread.start();

            } else {
                nmeaFatherActive = true;
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        long t0 = System.currentTimeMillis();
                        SessionDb.saveNmeaData(context, database, nmeaSonList, -1);

                        long t1 = System.currentTimeMillis();
                        Log.v(logTag, String.format("time for save  nmea table (son) : %d ms", (t1 - t0)));

                        nmeaSonList.clear();
                    }
                };

                nmeaSonThread = new Thread(r);
                nmeaSonThread.start();
            }
        }
    }

    /**
     * These listener callbacks have empty bodies; every recorded point comes from the timer task.
     */
    @Override
    public void onGpsStatusChanged(int event) {
    }

    @Override
    public void onNmeaReceived(long timestamp, String s) {
    }


    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Flushes only the currently active list of each table, then clears those two lists; a list
     * that was handed to a save thread is left to that thread.
     */
    public void saveAllPending() {
        long t0 = System.currentTimeMillis();
        if (workoutFatherActive) {
            SessionDb.saveWorkouts(context, database, workoutFatherList, -1);
        } else {
            SessionDb.saveWorkouts(context, database, workoutSonList, -1);
        }
        long t1 = System.currentTimeMillis();
        // The size is logged after the save but before the clear below, so it is the number of
        // rows this flush wrote.
        Log.v(logTag, String.format("time for save DB : %d ms (last size = %d)", (t1 - t0), (workoutFatherActive) ? workoutFatherList.size() : workoutSonList.size()));

        long t2 = System.currentTimeMillis();
        if (nmeaFatherActive) {
            SessionDb.saveNmeaData(context, database, nmeaFatherList, -1);
        } else {
            SessionDb.saveNmeaData(context, database, nmeaSonList, -1);
        }
        long t3 = System.currentTimeMillis();
        Log.v(logTag, String.format("time for save DB nmea : %d ms (last size = %d)", (t3 - t2), (nmeaFatherActive) ? nmeaFatherList.size() : nmeaSonList.size()));

        (workoutFatherActive ? workoutFatherList : workoutSonList).clear();
        (nmeaFatherActive ? nmeaFatherList : nmeaSonList).clear();
    }

    /**
     * commit() writes synchronously on the calling thread, which is the main thread when called
     * from onStartCommand.
     */
    public void savePreferences() {
        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        pref.edit().putInt("service_IntervalInSec", intervalSec)
                .putBoolean("service_bLogNMEA", logNmea)
                .putInt("service_pathIndex", pathIndex)
                .putInt("service_restoreIndex", restoreIndex)
                .commit();
    }

    /**
     * Defaults: interval 4 s, NMEA off, replay route (pathIndex 1), position 0 and distance index
     * 4 (10 m). m_distance_interval_index is read from the same file under a key this service
     * never writes.
     */
    public void loadPreferences() {
        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        intervalSec = pref.getInt("service_IntervalInSec", 4);
        logNmea = pref.getBoolean("service_bLogNMEA", false);
        pathIndex = pref.getInt("service_pathIndex", 1);
        restoreIndex = pref.getInt("service_restoreIndex", 0);
        distanceIntervalIndex = pref.getInt("m_distance_interval_index", 4);

        Log.v(logTag, "distance_interval_index = " + distanceIntervalIndex);
    }

    //  SAVE only when travel distance >= this threshold
    public int getDistanceThreshold() {
        // Index 0 and anything above 7 fall through the switch and keep 0, which recordLocation
        // treats as saving every point; index 4 gives 10 m and index 9 gives 0.
        int distance = 0;
        switch (distanceIntervalIndex) {
            case 1: distance = 1; break;        // 1m
            case 2: distance = 2; break;        // 2m
            case 3: distance = 5; break;        // 5m
            case 4: distance = 10; break;       // 10m
            case 5: distance = 20; break;       // 20m
            case 6: distance = 50; break;       // 50m
            case 7: distance = 100; break;      // 100m
        }
        return distance;
    }
}
