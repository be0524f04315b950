/*
 * Records GPS fixes, and optionally NMEA sentences, into a temporary SQLite session database
 * ("session_tmp.db") while broadcasting each fix, sentence and satellite count to other
 * components. onStartCommand loads and stores the logging options, makes sure a summary row
 * exists, and registers the location listener plus NMEA and status listeners. It uses the
 * GpsStatus listeners below API 24 (N) and OnNmeaMessageListener with GnssStatus.Callback from N
 * on, then posts a notification or, from API 26, runs in the foreground. Fixes pass a distance
 * threshold before buffering, and both fixes and NMEA sentences use a pair of lists: one fills
 * while the other is written in one batch on a background thread. onDestroy unregisters
 * everything, writes what is left in the active lists, waits briefly for the NMEA save threads and
 * releases the wake lock.
 */
package com.norritec.Service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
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
import com.norritec.misc.ChannelNotificationHelper;
import com.norritec.misc.Logout;
import com.norritec.misc.MarketUtil;
import com.norritec.misc.WakeLockHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class LogServicePro_api24 extends Service implements LocationListener {
    /**
     * Used wherever a Context is passed, including inside the save runnables, which cannot use
     * this for the service.
     */
    Context context = this;
    /**
     * Static, so it belongs to the class rather than to one service instance; it is assigned in
     * onStartCommand, and onDestroy null-checks it in case no start command ever ran.
     */
    static LocationManager locationManager = null;
    final String logTag = "gps_service_pro_24";
    /**
     * These listener fields are filled by the instance initializer blocks at the end of the class,
     * so they already exist when onStartCommand registers them.
     */
    GpsStatus.NmeaListener nmeaListener;
    GpsStatus.Listener gpsStatusListener;
    @TargetApi(24)
    OnNmeaMessageListener nmeaMessageListener;
    @TargetApi(24)
    private GnssStatus.Callback gnssStatusCallback;
    //NOTE: Android OReo SDK level 26 to implement foreground service
    final int OREO_SDK_LEVEL = 26;
    /**
     * Acquired through WakeLockHelper in onStartCommand and released in onDestroy by
     * releaseWakeLock.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * The same id is used for notify below API 26 and for startForeground from API 26; onDestroy
     * removes the notification with cancelAll.
     */
    final int NOTIFICATION_ID = 1000;
    /**
     * Seconds between requested fixes; multiplied by 1000 for requestLocationUpdates, so 4 becomes
     * a 4000 ms minimum time.
     */
    int intervalInSec = 0;
    long startTimeMillis;
    NotificationCompat.Builder notificationBuilder;

    NotificationManager notificationManager;

    long lastStartTimeMillis;
    /**
     * Null until the first fix arrives; afterwards it holds the point that distances are measured
     * from, and it is reset to each fix that gets kept.
     */
    CGPSPoint_cum cumulativeTrack;
    /**
     * Index into the table in getDistanceThreshold, stored under "m_distance_interval_index" in
     * the "pref" preferences.
     */
    int distanceIntervalIndex;

    /**
     * A fix list is handed to a save thread once it holds 50 kept fixes; NMEA sentences use 100.
     */
    final int workoutBatchSize = 50;      // insert mult rows to speed up
    final int nmeaBatchSize = 100;
    /**
     * True while new fixes go into workoutBufferFather, false while they go into workoutBufferSon;
     * flipped each time a full list is handed to a save thread.
     */
    boolean useFatherWorkoutBuffer = true;
    ArrayList<WorkoutData> workoutBufferFather = new ArrayList<>();
    ArrayList<WorkoutData> workoutBufferSon = new ArrayList<>();
    boolean useFatherNmeaBuffer = true;
    boolean logNmea;
    ArrayList<NMEAData> nmeaBufferFather = new ArrayList<>();
    ArrayList<NMEAData> nmeaBufferSon = new ArrayList<>();
    /**
     * Kept so onDestroy can join them; the workout save threads are started without a stored
     * reference.
     */
    Thread nmeaFatherThread, nmeaSonThread;
    /**
     * Created only on the API 26+ path of onStartCommand; buildNotification returns null while
     * this is null.
     */
    private ChannelNotificationHelper notificationHelper = null;

    //========================================================================================
    //     Section :   service override functions
    //========================================================================================
    public LogServicePro_api24() {
        super();
    }

    @Override
    public void onCreate() {
        Log.d(logTag, "service : onCreate: ");
        super.onCreate();
    }

    //========================================================================================
    //     IBinder
    //========================================================================================
    public class LocalBinder extends Binder {
    }
    public LocalBinder binder = new LocalBinder();

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(logTag, "service : onUnbind: ");

        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so binding gives clients no interface; the service is driven through
        // onStartCommand.
        Logout.logVerbose(logTag, "");
        return null;
    }

    /**
     * Removes the channels named "default" and "second"; it reads the notificationManager field,
     * which must be assigned first, as onDestroy does just before calling it.
     */
    @TargetApi(OREO_SDK_LEVEL)
    public void deleteNotificationChannels() {
        if (Build.VERSION.SDK_INT >= OREO_SDK_LEVEL) {
            notificationManager.deleteNotificationChannel("default");
            notificationManager.deleteNotificationChannel("second");
        }
    }

    @Override
    public void onDestroy() {
        Log.d(logTag, "service : onDestroy: ");
        // Fetched again here so the field is set even if onStartCommand never ran on this
        // instance.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        if (Build.VERSION.SDK_INT >= OREO_SDK_LEVEL) {
            deleteNotificationChannels();
        }

        // Uses the same API N check as onStartCommand, so the listeners removed are the ones that
        // branch registered.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (locationManager != null) {
                locationManager.removeUpdates(this);
                locationManager.removeNmeaListener(nmeaListener);
                locationManager.removeGpsStatusListener(gpsStatusListener);
            }
        } else {
            if (locationManager != null) {
                locationManager.removeUpdates(this);
                locationManager.removeNmeaListener(nmeaMessageListener);
                locationManager.unregisterGnssStatusCallback(gnssStatusCallback);
            }
        }

        // A fresh helper on the same file; flushBuffers writes only the lists currently being
        // filled, while any list already handed off is saved by its own thread.
        WorkoutDbOpenHelper workoutDbOpenHelper = new WorkoutDbOpenHelper(context, "session_tmp.db", null, 1);
        SQLiteDatabase sqLiteDatabase = workoutDbOpenHelper.getWritableDatabase();
        flushBuffers(sqLiteDatabase);

        // Each join waits at most 1000 ms; an interrupt skips the remaining join but the database
        // is still closed below.
        try {
            if (nmeaFatherThread !=null && nmeaFatherThread.isAlive())
            {
                nmeaFatherThread.join(1000);    // wait 1000ms
            }
            if (nmeaSonThread !=null && nmeaSonThread.isAlive())
            {
                nmeaSonThread.join(1000);    // wait 1000ms
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Closed only after the flush and the joins, since flushBuffers uses this connection.
        sqLiteDatabase.close();
        workoutDbOpenHelper.close();
        releaseWakeLock();

        super.onDestroy();
    }

    /**
     * Reads the logging options from the intent, makes sure the temporary session has a summary row,
     * starts the location updates and shows the logging notification.
     */
    @Override
    @TargetApi(OREO_SDK_LEVEL)
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v(logTag, "GPSService : onStartCommand");
        // Loading first means that when the intent is null, as on a START_STICKY restart, the
        // stored interval and NMEA flag remain in effect; savePrefs then writes whichever values
        // won.
        loadPrefs();
        if (intent != null) {
            // Defaults to 4 seconds and no NMEA logging when the extras are absent.
            intervalInSec = intent.getIntExtra("IntervalInSec", 4);
            logNmea = intent.getBooleanExtra("bLogNMEA", false);
        }
        savePrefs();
        Log.v(logTag, "Logging interval=" + intervalInSec + " LogNMEA=" + (logNmea ? "1" : "0"));

        // The current field is passed in and replaced by whatever the helper returns.
        wakeLock = WakeLockHelper.acquireWakeLock(this, wakeLock);
        WorkoutDbOpenHelper workoutDbOpenHelper = new WorkoutDbOpenHelper(context, "session_tmp.db", null, 1);
        SQLiteDatabase sqLiteDatabase = workoutDbOpenHelper.getWritableDatabase();

        // Only rows with id > 0 are counted; a summary row is inserted only when there is none, so
        // repeated start commands keep adding to the same session.
        int nsession = DbUtil.countRows(context, "session_tmp.db", "summary", " id> 0");
        if (nsession == 0) {
            SummaryData summary = new SummaryData(System.currentTimeMillis());
            long id = SessionDb.insertSummary(context, sqLiteDatabase, summary);
            Log.v(logTag, "insert summary id=" + id);
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (locationManager != null) {
                // Minimum distance is 0, so the provider delivers fixes by time only and distance
                // filtering is done in onLocationChanged.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, intervalInSec * 1000, 0, this);
                // The NMEA listener is registered only when logging NMEA, so handleNmeaSentence
                // never runs otherwise; the status listener is registered either way.
                if (logNmea) {
                    locationManager.addNmeaListener(nmeaListener);
                }
                locationManager.addGpsStatusListener(gpsStatusListener);
            }
        } else {
            if (locationManager != null) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, intervalInSec * 1000, 0, this);
                if (logNmea) {
                    locationManager.addNmeaListener(nmeaMessageListener);
                }
                locationManager.registerGnssStatusCallback(gnssStatusCallback);
            }
        }
        startTimeMillis = System.currentTimeMillis();
        lastStartTimeMillis = startTimeMillis;

        // Below API 26 a plain notification is posted with notify; from API 26 the channel helper
        // builds it and startForeground is called, which is skipped if buildNotification returns
        // null.
        if (Build.VERSION.SDK_INT < OREO_SDK_LEVEL) {
            final PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    0, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.icon_gps_notify)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.LOGGING_PROCESS));

            final Notification notification = notificationBuilder.build();
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(NOTIFICATION_ID, notification);
        } else {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationHelper = new ChannelNotificationHelper(context);
            Notification notification = buildNotification(1100, getString(R.string.app_name), getString(R.string.LOGGING_PROCESS));
            if (notification != null) {
                startForeground(NOTIFICATION_ID, notification);
            }
        }

        sqLiteDatabase.close();
        workoutDbOpenHelper.close();
        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again with a null intent, which is why that case is handled above.
        return Service.START_STICKY;
    }


    /**
     * Called by both NMEA listeners on the thread that delivers their callbacks; every sentence is
     * broadcast at once, then buffered for the database.
     */
    public void handleNmeaSentence(long timeinMillis, String nmeaSentence) {
        Intent my_intent = new Intent();
        my_intent.setAction("ACTION_NMEA_gpsloggerpro");
        my_intent.putExtra("TIME", timeinMillis);
        my_intent.putExtra("NMEA", nmeaSentence);
        sendBroadcast(my_intent);
        NMEAData data = new NMEAData(timeinMillis, nmeaSentence);
        long currentBufferSize = 0;

        if (useFatherNmeaBuffer) {
            nmeaBufferFather.add(data);
            currentBufferSize = nmeaBufferFather.size();
        } else {
            nmeaBufferSon.add(data);
            currentBufferSize = nmeaBufferSon.size();
        }
        // At 100 entries the active buffer is handed to a background thread and the flag flips, so
        // sentence 101 already lands in the other buffer while the first 100 are written. The
        // thread clears its buffer only after the save, and the flip waits until the other buffer
        // has been emptied that way.
        if (currentBufferSize >= nmeaBatchSize && (useFatherNmeaBuffer ? nmeaBufferSon : nmeaBufferFather).isEmpty()) {
            if (useFatherNmeaBuffer) {
                useFatherNmeaBuffer = false;
                // Each save thread opens its own helper and connection to the same file instead of
                // sharing one with the caller.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        long start_ms = System.currentTimeMillis();
                        WorkoutDbOpenHelper workoutDbOpenHelper = new WorkoutDbOpenHelper(context, "session_tmp.db", null, 1);
                        SQLiteDatabase sqLiteDatabase = workoutDbOpenHelper.getWritableDatabase();
                        SessionDb.saveNmeaData(context, sqLiteDatabase, nmeaBufferFather, -1);
                        sqLiteDatabase.close();
                        workoutDbOpenHelper.close();
                        Log.v(logTag, String.format("time for save nmea table (father) : %d ms", System.currentTimeMillis() - start_ms));
                        nmeaBufferFather.clear();
                    }
                };
                nmeaFatherThread = new Thread(runnable);
                nmeaFatherThread.start();
            } else {
                useFatherNmeaBuffer = true;
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        long start_ms = System.currentTimeMillis();
                        WorkoutDbOpenHelper workoutDbOpenHelper = new WorkoutDbOpenHelper(context, "session_tmp.db", null, 1);
                        SQLiteDatabase sqLiteDatabase = workoutDbOpenHelper.getWritableDatabase();
                        SessionDb.saveNmeaData(context, sqLiteDatabase, nmeaBufferSon, -1);
                        sqLiteDatabase.close();
                        workoutDbOpenHelper.close();
                        Log.v(logTag, String.format("time for save  nmea table (son) : %d ms", System.currentTimeMillis() - start_ms));
                        nmeaBufferSon.clear();
                    }
                };
                nmeaSonThread = new Thread(runnable);
                nmeaSonThread.start();
            }
        }
    }

    /**
     * Every fix is broadcast with a flag saying whether it was kept; only kept fixes are buffered
     * for the database.
     */
    @Override
    public void onLocationChanged(Location location) {
        WorkoutData workoutData = new WorkoutData();
        workoutData.setPoint(location.getTime(), location.getLatitude(), location.getLongitude(), location.getAltitude());
        Log.d(logTag, "service : onLocationChanged: lat=" + location.getLatitude() + ", lng=" + location.getLongitude());
        boolean bAddData = false;

        // Test distance threshold
        CGPSPoint currentPoint = new CGPSPoint(context);
        int distThreshold = 0;
        currentPoint.set(workoutData.startTime, workoutData.latitude, workoutData.longitude, workoutData.altitude);
        distThreshold = getDistanceThreshold();

        // The very first fix creates the reference point and is always kept, whatever the
        // threshold.
        if (cumulativeTrack == null) {
            cumulativeTrack = new CGPSPoint_cum(context, currentPoint);
            bAddData = true;
        } else {
            cumulativeTrack.updateDistanceFrom(currentPoint);
        }

        // A threshold of 0 keeps every fix. With index 4 the threshold is 10: a fix is kept only
        // once cumulativeTrack.distance reaches 10, and resetTo then makes that fix the new
        // reference.
        if (distThreshold == 0) {
            bAddData = true;
        } else {
            if (cumulativeTrack.distance >= distThreshold) {
                bAddData = true;
                cumulativeTrack.resetTo(currentPoint);
            } else {
                Log.v(logTag, "disance < thresdhold --> skipped");
            }
        }

        // Sent for skipped fixes too, so listeners can show the live position while bAddDataFlag
        // tells them it was not stored.
        Intent my_intent = new Intent();
        my_intent.setAction("ACTION_GPS_gpsloggerpro");
        my_intent.putExtra("TIME", location.getTime());
        my_intent.putExtra("LATITUDE", location.getLatitude());
        my_intent.putExtra("LONGITUDE", location.getLongitude());
        my_intent.putExtra("ALTITUDE", location.getAltitude());
        my_intent.putExtra("ACCURACY", location.getAccuracy());
        my_intent.putExtra("bAddDataFlag", bAddData);
        sendBroadcast(my_intent);

        // Stays 0 for a skipped fix, so a skipped fix can never trigger a batch save.
        long currentBufferSize = 0;
        if (bAddData == true) {
            if (useFatherWorkoutBuffer) {
                workoutBufferFather.add(workoutData);
                currentBufferSize = workoutBufferFather.size();
            } else {
                workoutBufferSon.add(workoutData);
                currentBufferSize = workoutBufferSon.size();
            }
        }

        // The same two-list handoff as for NMEA sentences, at 50 kept fixes: the active list goes
        // to a save thread and new fixes land in the other one.
        if (currentBufferSize >= workoutBatchSize && (useFatherWorkoutBuffer ? workoutBufferSon : workoutBufferFather).isEmpty()) {
            if (useFatherWorkoutBuffer) {
                useFatherWorkoutBuffer = false;
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        long start_ms = System.currentTimeMillis();
                        WorkoutDbOpenHelper workoutDbOpenHelper = new WorkoutDbOpenHelper(context, "session_tmp.db", null, 1);
                        SQLiteDatabase sqLiteDatabase = workoutDbOpenHelper.getWritableDatabase();
                        SessionDb.saveWorkouts(context, sqLiteDatabase, workoutBufferFather, -1);
                        sqLiteDatabase.close();
                        workoutDbOpenHelper.close();
                        Log.v(logTag, String.format("time for save DB (father) : %d ms", System.currentTimeMillis() - start_ms));
                        workoutBufferFather.clear();
                    }
                };
                // Not stored in a field, so onDestroy cannot join this thread.
                new Thread(runnable).start();
            } else {
                useFatherWorkoutBuffer = true;
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        long start_ms = System.currentTimeMillis();
                        WorkoutDbOpenHelper workoutDbOpenHelper = new WorkoutDbOpenHelper(context, "session_tmp.db", null, 1);
                        SQLiteDatabase sqLiteDatabase = workoutDbOpenHelper.getWritableDatabase();
                        SessionDb.saveWorkouts(context, sqLiteDatabase, workoutBufferSon, -1);
                        sqLiteDatabase.close();
                        workoutDbOpenHelper.close();
                        Log.v(logTag, String.format("time for save DB (son) : %d ms", System.currentTimeMillis() - start_ms));
                        workoutBufferSon.clear();
                    }
                };
                new Thread(runnable).start();
            }
        }
    }

    /**
     * Required by LocationListener; provider enable, disable and status changes are ignored.
     */
    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Used only below API N, through gpsStatusListener; it reads the current GpsStatus from the
     * static locationManager on each event.
     */
    public void handleGpsStatus(int event) {
        GpsStatus gps_status;
        Intent my_intent;
        gps_status = locationManager.getGpsStatus(null);
        switch (event) {
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                int tff = gps_status.getTimeToFirstFix();
                break;

            // Counts every listed satellite and those used in the fix: with 9 listed and 6 used,
            // SatInFix is 6 and NoOfSat is 9. The broadcast matches handleGnssStatus, so receivers
            // get one format on both paths.
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                Iterable<GpsSatellite> list = gps_status.getSatellites();
                Iterator<GpsSatellite> satellites = list.iterator();
                int max_sat = 0;
                int cur_sat = 0;
                for (GpsSatellite sat : locationManager.getGpsStatus(null).getSatellites()) {
                    if (sat.usedInFix()) {
                        cur_sat++;
                    }
                    max_sat++;
                }
                my_intent = new Intent();
                my_intent.setAction("ACTION_STATUS_gpsloggerpro");
                my_intent.putExtra("SatInFix", cur_sat);
                my_intent.putExtra("NoOfSat", max_sat);
                sendBroadcast(my_intent);
                break;

            default:
                break;
        }
    }

    /**
     * Writes only the buffer currently being filled for each kind; the other one is handed to a
     * save thread when it fills. The caller owns sqLiteDatabase and closes it. The two lists
     * written are emptied at the end; a list a save thread holds is left to that thread.
     */
    public void flushBuffers(SQLiteDatabase sqLiteDatabase) {
        // Each timing covers one save call; the sizes logged are taken before the lists are
        // cleared at the end, so they are the counts just written.
        long start_ms = System.currentTimeMillis();
        if (useFatherWorkoutBuffer) {
            SessionDb.saveWorkouts(context, sqLiteDatabase, workoutBufferFather, -1);
        } else {
            SessionDb.saveWorkouts(context, sqLiteDatabase, workoutBufferSon, -1);
        }
        long end_ms = System.currentTimeMillis();
        long int_ms = end_ms - start_ms;

        int last_buffer_size = useFatherWorkoutBuffer ? workoutBufferFather.size() : workoutBufferSon.size();

        Log.v(logTag, String.format("time for save DB : %d ms (last size = %d)", int_ms, last_buffer_size));

        start_ms = System.currentTimeMillis();
        if (useFatherNmeaBuffer) {
            SessionDb.saveNmeaData(context, sqLiteDatabase, nmeaBufferFather, -1);
        } else {
            SessionDb.saveNmeaData(context, sqLiteDatabase, nmeaBufferSon, -1);
        }
        end_ms = System.currentTimeMillis();
        int_ms = end_ms - start_ms;
        last_buffer_size = useFatherNmeaBuffer ? nmeaBufferFather.size() : nmeaBufferSon.size();
        Log.v(logTag, String.format("time for save DB nmea : %d ms (last size = %d)", int_ms, last_buffer_size));

        (useFatherWorkoutBuffer ? workoutBufferFather : workoutBufferSon).clear();
        (useFatherNmeaBuffer ? nmeaBufferFather : nmeaBufferSon).clear();
    }

    /**
     * Releases only a lock that is still held, then drops the reference so a later acquire starts
     * from null.
     */
    public void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Interval and NMEA flag go through MarketUtil; the distance index is written with commit,
     * which stores it before returning.
     */
    public void savePrefs() {
        SharedPreferences prefs;
        prefs = getSharedPreferences("pref", MODE_PRIVATE);
        MarketUtil.setTimeInterval(context, intervalInSec);
        MarketUtil.setLogNmea(context, logNmea);
        prefs.edit().putInt("m_distance_interval_index", distanceIntervalIndex).commit();
    }

    /**
     * A missing "m_distance_interval_index" gives index 0, which getDistanceThreshold maps to 0,
     * so every fix is kept.
     */
    public void loadPrefs() {
        intervalInSec = MarketUtil.getTimeInterval(context);
        logNmea = MarketUtil.getLogNmea(context);
        SharedPreferences prefs = getSharedPreferences("pref", MODE_PRIVATE);
        distanceIntervalIndex = prefs.getInt("m_distance_interval_index", 0);
        Log.d(logTag, "service :load_pref: time intervale=" + intervalInSec + ", distIntervalIdx=" + distanceIntervalIndex + ",NMEA=" + (logNmea ? 1 : 0));

    }

    /**
     * Indexes 1 to 7 map to 1, 2, 5, 10, 20, 50 and 100; index 0 and any other value give 0. For
     * example, index 3 yields 5, the minimum cumulativeTrack.distance before a fix is kept.
     */
    public int getDistanceThreshold() {
        int distThresHold = 0;
        switch (distanceIntervalIndex) {
            case 1:
                distThresHold = 1;
                break;
            case 2:
                distThresHold = 2;
                break;
            case 3:
                distThresHold = 5;
                break;
            case 4:
                distThresHold = 10;
                break;
            case 5:
                distThresHold = 20;
                break;
            case 6:
                distThresHold = 50;
                break;
            case 7:
                distThresHold = 100;
                break;
        }
        return distThresHold;

    }

    //============================================================================================
    //      Section : for android API >= 16
    //============================================================================================
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public Notification buildNotification(int notification_code, String title, String content) {
        Notification notification = null;
        Notification.Builder builder = null;
        if (notificationHelper != null) {
            switch (notification_code) {
                case 1100:// Foreground App Started
                    builder = notificationHelper.buildNotification(title, content);
                    break;
                default:
                    break;
            }
            if (builder != null) {
                notification = builder.build();
            }
        }
        return notification;
    }

    /**
     * The API 24 counterpart of handleGpsStatus, counting by index up to getSatelliteCount: 12
     * satellites with 8 used in the fix broadcasts SatInFix 8 and NoOfSat 12.
     */
    @TargetApi(24)
    public void handleGnssStatus(GnssStatus status) {
        int satellite_count_usedinfix = 0;
        int satellite_count = status.getSatelliteCount();
        for (int i = 0; i < satellite_count; i++) {
            if (status.usedInFix(i)) {
                satellite_count_usedinfix++;
            }
        }

        Intent my_intent;
        my_intent = new Intent();
        my_intent.setAction("ACTION_STATUS_gpsloggerpro");
        my_intent.putExtra("SatInFix", satellite_count_usedinfix);
        my_intent.putExtra("NoOfSat", satellite_count);
        sendBroadcast(my_intent);
    }

    //======================= Callback =====================================================
    { // NMEA listener for api <24. deprecated
        // These instance initializer blocks run when the service object is constructed, before
        // onCreate, so every listener field is set before onStartCommand registers it.
        nmeaListener = new GpsStatus.NmeaListener() {
            @Override
            public void onNmeaReceived(long timestamp, String nmea) {
                handleNmeaSentence(timestamp, nmea);
            }
        };
    }
    { // GPS Status
        // Forwards every status event, but handleGpsStatus broadcasts only on satellite status
        // events.
        gpsStatusListener = new GpsStatus.Listener() {
            @Override
            public void onGpsStatusChanged(int event) {
                handleGpsStatus(event);
            }
        };
    }
    { // NMEA listener for api >=24
        // OnNmeaMessageListener passes the message before the timestamp, the reverse of
        // handleNmeaSentence, so the arguments are swapped here.
        nmeaMessageListener = new OnNmeaMessageListener() {
            @Override
            public void onNmeaMessage(String message, long timestamp) {
                handleNmeaSentence(timestamp, message);
            }
        };
    }
    { // GnssStatus
        // Start, stop and first fix are only logged; satellite updates go to handleGnssStatus for
        // the broadcast.
        gnssStatusCallback = new GnssStatus.Callback() {
            @Override
            public void onStarted() {
                Log.i(logTag, "GNSS Callback Started");
            }

            @Override
            public void onStopped() {
                Log.i(logTag, "GNSS Callback Stopped");
            }

            @Override
            public void onFirstFix(int ttffMillis) {
                Log.i(logTag, "On First Fix???");
            }

            @Override
            public void onSatelliteStatusChanged(GnssStatus status) {
                handleGnssStatus(status);
            }
        };
    }
}
