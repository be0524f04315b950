/*
 * Records GPS fixes, and NMEA sentences when enabled, into the SQLite file session_tmp.db while
 * broadcasting each fix, sentence and satellite count to the rest of the app. onStartCommand loads
 * and persists settings, holds a wake lock, makes sure a summary row exists, registers location
 * listeners and posts the logging notification. Location and NMEA callbacks each append to one of
 * two buffers; when the active buffer fills and the other is empty, a flag switches buffers and a
 * background thread writes the full one. onDestroy removes the listeners, writes whatever sits in
 * the active buffers, briefly waits for NMEA writer threads and releases the wake lock.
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
import com.norritec.db.SummaryData;
import com.norritec.db.WorkoutData;
import com.norritec.db.SessionDb;
import com.norritec.db.WorkoutDbOpenHelper;
import com.norritec.db.DbUtil;
import com.norritec.gpsloggerpro.MainActivity;
import com.norritec.gpsloggerpro.R;
import com.norritec.misc.Logout;
import com.norritec.misc.ChannelNotificationHelper;
import com.norritec.misc.WakeLockHelper;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Acts as its own LocationListener, so onLocationChanged is the entry point for every GPS fix
 * requested in onStartCommand.
 */
public class LogServiceLite_api24 extends Service implements LocationListener {

    /**
     * Same object as the service; the writer runnables and database helpers use it as their
     * Context.
     */
    Context context = this;
    /**
     * Static, so it is shared by every instance; assigned in onStartCommand and read again by
     * onDestroy and handleGpsStatus.
     */
    static LocationManager locationManager = null;
    final String logTag = "track_service_lite_24";
    /**
     * API level that splits notification handling: below it a plain notification, at or above it a
     * channel-based foreground notification.
     */
    final int channelApiLevel = 26; //Android 8.0 (O)
    NotificationManager notificationManager;                    //global notification
    NotificationCompat.Builder notificationBuilder;
    long startTimeMillis;                                    //service start time in millisecond
    long serviceStartMillis;

    final int eventIntervalMs = 1000;   //msec
    /**
     * Seconds between requested fixes; multiplied by 1000 for requestLocationUpdates, so 1 gives a
     * 1000 ms minimum interval.
     */
    int loggingIntervalSec = 0;          // logging interval in sec

    /**
     * Once the active workout list reaches this size, a flush to the database is attempted.
     */
    final int workoutBatchSize = 50;     //length of workoutList before saving to database
    boolean logNmea;                   //IF true log NMEA data to database
    final int nmeaBatchSize = 100;
    private PowerManager.WakeLock wakeLock;
    /**
     * Null until the first fix arrives; afterwards its distance field is compared with the
     * distance threshold and it is reset to each point that is stored.
     */
    CGPSPoint_cum cumulativePoint;
    /**
     * Index into the metre table of getDistanceThreshold.
     */
    int distanceIntervalIndex;

    //Buffers
    boolean useFatherWorkoutList = true; //flag to use either father or son workout list to save workout data into memory
    /**
     * The two workout lists take turns: one receives new points while the other is written by a
     * background thread.
     */
    ArrayList<WorkoutData> workoutListFather = new ArrayList<>();        //ArrayList to store Workout data for storage
    ArrayList<WorkoutData> workoutListSon = new ArrayList<>();        //ArrayList to store Workout data for storage

    //Buffers
    boolean useFatherNmeaList = true; //flag to use either father or son nmea list to save NMEA data into memory
    /**
     * Same two-list scheme as the workout lists, used for NMEA sentences with a batch size of 100.
     */
    ArrayList<NMEAData> nmeaListFather = new ArrayList<>();        //ArrayList to store NMEA data for storage
    ArrayList<NMEAData> nmeaListSon = new ArrayList<>();        //ArrayList to store NMEA data for storage

    /**
     * References to the latest NMEA writer threads, kept so onDestroy can wait for them before
     * closing the database.
     */
    Thread fatherNmeaSaveThread;
    Thread sonNmeaSaveThread;

    /**
     * Created only on the API 26+ branch of onStartCommand; while it is null, buildNotification
     * returns null.
     */
    private ChannelNotificationHelper notificationHelper = null;

    @Override
    public void onCreate() {
        Logout.logVerbose(logTag, "");
        super.onCreate();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logout.logVerbose(logTag, "");
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logout.logVerbose(logTag, "");
        return null;        //onBind is allowed to return null
    }

    public LocalBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {

    }

    /**
     * Removes the two channels with ids "default" and "second"; the inner version check keeps the
     * call off older platforms that lack notification channels.
     */
    @TargetApi(channelApiLevel)
    public void deleteNotificationChannels() {
        if (Build.VERSION.SDK_INT >= channelApiLevel) {
            notificationManager.deleteNotificationChannel("default");

            notificationManager.deleteNotificationChannel("second");
        }
    }

    @Override
    public void onDestroy() {
        Logout.logVerbose(logTag, "");
        // Fetched here as well so the manager is non-null even if onStartCommand never ran.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        notificationManager.cancelAll();
        if (Build.VERSION.SDK_INT>=channelApiLevel) {
            deleteNotificationChannels();
        }

        // Must mirror the registration branch in onStartCommand: legacy NMEA and GpsStatus
        // listeners below Android N, the newer NMEA and GNSS callbacks from N on. The NMEA
        // listener is removed even when it was never added because logNmea was false.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.N) {
            if (locationManager != null) {
                locationManager.removeUpdates(this);
                locationManager.removeNmeaListener(nmeaListener);
                locationManager.removeGpsStatusListener(gpsStatusListener);
            }
        } else {
            if (locationManager!=null) {
                locationManager.removeUpdates(this);
                locationManager.removeNmeaListener(nmeaMessageListener);
                locationManager.unregisterGnssStatusCallback(gnssStatusCallback);
            }
        }

        //save data to disk
        WorkoutDbOpenHelper mydbHelper = new WorkoutDbOpenHelper(context,"session_tmp.db",null,1);
        // Opens its own connection; the writer threads open separate helpers on the same file.
        SQLiteDatabase db = mydbHelper.getWritableDatabase();
        // Writes whichever list of each kind is currently receiving data, then empties those two
        // lists; a list handed to a writer thread is left to that thread.
        saveRemainingData(db);

        //wait two nmea saving thread to complete
        try {
            // Each join waits at most one second, so shutdown is not blocked indefinitely; the
            // database is closed only after these waits.
            if (fatherNmeaSaveThread!=null && fatherNmeaSaveThread.isAlive())
                fatherNmeaSaveThread.join(1000);
            if (sonNmeaSaveThread!=null && sonNmeaSaveThread.isAlive())
                sonNmeaSaveThread.join(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        db.close();
        mydbHelper.close();

        // Released last, so the device stays awake while the final buffers are written.
        releaseWakeLock();

        super.onDestroy();

    }

    @TargetApi(channelApiLevel)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.v(logTag, "GPSService : onStartCommand");
        // Order matters: stored values are loaded first, intent extras override them, and the
        // result is persisted. After a sticky restart with a null intent, the values come from
        // loadSettings alone.
        loadSettings();
        if (intent != null) {
            // A missing extra falls back to a one-second interval.
            loggingIntervalSec = intent.getIntExtra("IntervalInSec", 1);
            logNmea = intent.getBooleanExtra("bLogNMEA", false);
        }
        saveSettings();

        Log.v(logTag, "Logging interval=" + loggingIntervalSec + " LogNMEA=" + (logNmea ? "1" : "0"));

        //WAKE LOCK
        wakeLock = WakeLockHelper.acquireWakeLock(this, wakeLock);

        //put insertSummary if required
        WorkoutDbOpenHelper mydbHelper = new WorkoutDbOpenHelper(context, "session_tmp.db",null, 1);
        SQLiteDatabase db = mydbHelper.getWritableDatabase();
        // A summary row is inserted only when none with a positive id exists, so restarts reuse
        // the existing session summary.
        int nRow = DbUtil.countRows(context,"session_tmp.db","summary"," id> 0");

        if (nRow == 0) {
            SummaryData mySum = new SummaryData(System.currentTimeMillis());
            long id = SessionDb.insertSummary(context,db,mySum);
            Log.v(logTag, "insert summary id=" + id);
        }

        //LOCATION MANAGER
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.N) {
            if (locationManager!=null) {
                // minDistance is 0, so the platform delivers fixes by time only; distance
                // filtering happens in onLocationChanged.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, loggingIntervalSec * 1000, 0, this);
                if (logNmea) {
                    locationManager.addNmeaListener(nmeaListener);
                }
                locationManager.addGpsStatusListener(gpsStatusListener);        //listen to GPS status changed
            }
        } else {
            if (locationManager!=null) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, loggingIntervalSec * 1000, 0, this);
                if (logNmea) {
                    locationManager.addNmeaListener(nmeaMessageListener);
                }
                locationManager.registerGnssStatusCallback(gnssStatusCallback);
            }
        }
        startTimeMillis = System.currentTimeMillis();
        serviceStartMillis = startTimeMillis;

        // Below API 26 the notification is simply posted with id 1000 and the service is not made
        // foreground. From API 26 the channel helper builds it and startForeground uses the same
        // id.
        if (Build.VERSION.SDK_INT < channelApiLevel) {
            PendingIntent pIntent;
            Notification notf;
            pIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, MainActivity.class),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.icon_gps_notify)
                    .setContentIntent(pIntent)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.LOGGING_PROCESS));
            notf = notificationBuilder.build();

            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(1000, notf);
        } else {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationHelper = new ChannelNotificationHelper(context);
            // 1100 is the only channel id that buildNotification maps to a builder; if it returns
            // null, startForeground is skipped.
            Notification notf = buildNotification(1100,getString(R.string.app_name), getString(R.string.LOGGING_PROCESS));
            if (notf!=null) {
                startForeground(1000, notf);
            }
        }
        db.close();
        mydbHelper.close();

        // The system may restart the service after it is killed, delivering a null intent, which
        // is why the intent is null-checked above.
        return Service.START_STICKY;
    }

    /**
     * Legacy NMEA callback, registered below Android N when NMEA logging is on.
     */
    GpsStatus.NmeaListener nmeaListener = new GpsStatus.NmeaListener() {

        public void onNmeaReceived(long timestamp, String nmea) {
            handleNmea(timestamp, nmea);
        }
    };

    @TargetApi(24)
    OnNmeaMessageListener nmeaMessageListener = new OnNmeaMessageListener() {
        @Override
        public void onNmeaMessage(String message, long timestamp) {
            handleNmea(timestamp, message);
        }
    };

    /**
     * Broadcasts each sentence to the app and then buffers it. Example: the father list reaches
     * 100 while the son list is empty, so the flag flips, a thread writes and clears the father
     * list, and new sentences fill the son list until it reaches 100 and the father list is empty
     * again. If the other list is still non-empty, the current list keeps growing and the check is
     * repeated on every add.
     */
    public void handleNmea(long timestamp, String nmea) {
        boolean rateLimitation = isRateLimited();
        if (rateLimitation == true) {
            broadcastLimitation();
        } else {
            Intent myi = new Intent();

            myi.setAction("ACTION_NMEA_gpsloggerlite");
            myi.setPackage(getPackageName());
            myi.putExtra("TIME", timestamp);
            myi.putExtra("NMEA", nmea);
            // setPackage limits delivery to receivers inside this app.
            sendBroadcast(myi);

            long sizeAfterAdd;
            NMEAData mData = new NMEAData(timestamp,nmea);

            if (useFatherNmeaList) {
                nmeaListFather.add(mData);
                sizeAfterAdd = nmeaListFather.size();
            } else {
                nmeaListSon.add(mData);
                sizeAfterAdd = nmeaListSon.size();
            }

            //when buffer is full, save to db(father or son)
            if (sizeAfterAdd >= nmeaBatchSize && (useFatherNmeaList ? nmeaListSon : nmeaListFather).isEmpty()) {
                // Flip the flag before starting the writer, so new sentences go to the other list
                // while this one is saved. The writer clears its list only after the save, so the
                // flip waits until the other list has been written and emptied.
                if (useFatherNmeaList) {
                    useFatherNmeaList = false;
                    //save data
                    Runnable saveThread = new Runnable() {
                        @Override
                        public void run() {
                            long t_start = System.currentTimeMillis();
                            // The writer opens and closes its own database helper rather than
                            // sharing the one used in onDestroy or onStartCommand.
                            WorkoutDbOpenHelper mydbHelper = new WorkoutDbOpenHelper(context,"session_tmp.db",null,1);
                            SQLiteDatabase db = mydbHelper.getWritableDatabase();
                            SessionDb.saveNmeaData(context,db, nmeaListFather, -1);
                            db.close();
                            mydbHelper.close();

                            long t_end = System.currentTimeMillis();
                            Log.v(logTag, String.format("time for save nmea table (father) : %d ms", t_end - t_start));
                            nmeaListFather.clear();
                        }
                    };
                    fatherNmeaSaveThread = new Thread(saveThread);
                    fatherNmeaSaveThread.start();
                } else {
                    useFatherNmeaList = true;
                    //save data
                    Runnable saveThread = new Runnable() {
                        @Override
                        public void run() {
                            long t_start = System.currentTimeMillis();
                            WorkoutDbOpenHelper mydbHelper = new WorkoutDbOpenHelper(context,"session_tmp.db",null,1);
                            SQLiteDatabase db = mydbHelper.getWritableDatabase();
                            SessionDb.saveNmeaData(context,db, nmeaListSon, -1);
                            db.close();
                            mydbHelper.close();

                            long t_end = System.currentTimeMillis();
                            Log.v(logTag, String.format("time for save  nmea table (son) : %d ms", t_end - t_start));
                            nmeaListSon.clear();
                        }
                    };
                    sonNmeaSaveThread = new Thread(saveThread);
                    sonNmeaSaveThread.start();
                }
            }
        }
    }

    /**
     * Every fix is broadcast along with bAddDataFlag, but only flagged fixes are buffered for the
     * database. The first fix is always flagged, because it creates cumulativePoint.
     */
    @Override
    public void onLocationChanged(Location location) {
        boolean rateLimitation = isRateLimited();
        if (rateLimitation == true) {
            broadcastLimitation();
        } else {
            WorkoutData wpt = new WorkoutData();
            CGPSPoint currentPoint;
            boolean bAddDataFlag = false;

            wpt.setPoint(location.getTime(), location.getLatitude(),
                    location.getLongitude(),
                    location.getAltitude());

            long sendTime = location.getTime();
            Log.d(logTag, "service : onLocationChanged: lat=" +
                    location.getLatitude() + ", lng=" +
                    location.getLongitude());
            currentPoint = new CGPSPoint(context);
            currentPoint.set(wpt.startTime, wpt.latitude, wpt.longitude, wpt.altitude);

            //calculate cumulated distance
            int threshold = getDistanceThreshold();
            if (cumulativePoint == null) {
                cumulativePoint = new CGPSPoint_cum(context, currentPoint);
                bAddDataFlag = true;
            } else {
                cumulativePoint.updateDistanceFrom(currentPoint);
            }

            // Example with index 4: the threshold is 10 m, so a fix is stored once the cumulative
            // point's distance is at least 10, and the point is then reset to that fix. A smaller
            // distance skips storage but still broadcasts.
            if (threshold == 0) {          //no distance threshold filter
                bAddDataFlag = true;
            } else if (cumulativePoint.distance >= threshold) {//at least moved threshold distance
                bAddDataFlag = true;
                cumulativePoint.resetTo(currentPoint);
            } else {
                Log.v(logTag, "disance < thresdhold --> skipped");
            }

            Intent myi = new Intent();

            myi.setAction("ACTION_GPS_gpsloggerlite");
            myi.setPackage(getPackageName());
            myi.putExtra("TIME", sendTime);
            myi.putExtra("LATITUDE", location.getLatitude());
            myi.putExtra("LONGITUDE", location.getLongitude());
            myi.putExtra("ALTITUDE", location.getAltitude());
            myi.putExtra("ACCURACY", location.getAccuracy());
            myi.putExtra("bAddDataFlag", bAddDataFlag);

            sendBroadcast(myi);

            // Stays 0 for skipped fixes, so a skipped fix never triggers a flush.
            long sizeAfterAdd = 0;
            if (bAddDataFlag) {
                if (useFatherWorkoutList) {
                    workoutListFather.add(wpt);
                    sizeAfterAdd = workoutListFather.size();
                } else {
                    workoutListSon.add(wpt);
                    sizeAfterAdd = workoutListSon.size();
                }
            }

            //when buffer is full, save to db(father or son)
            if (sizeAfterAdd >= workoutBatchSize && (useFatherWorkoutList ? workoutListSon : workoutListFather).isEmpty()) {
                if (useFatherWorkoutList) {
                    useFatherWorkoutList = false;
                    //save data
                    Runnable saveThread = new Runnable() {
                        @Override
                        public void run() {
                            long t_start = System.currentTimeMillis();
                            WorkoutDbOpenHelper mydbHelper = new WorkoutDbOpenHelper(context,"session_tmp.db",null,1);
                            SQLiteDatabase db = mydbHelper.getWritableDatabase();
                            SessionDb.saveWorkouts(context,db, workoutListFather, -1);
                            db.close();
                            mydbHelper.close();

                            long t_end = System.currentTimeMillis();
                            Log.v(logTag, String.format("time for save DB (father) : %d ms", t_end - t_start));
                            workoutListFather.clear();
                        }
                    };
                    Thread myt = new Thread(saveThread);
                    myt.start();

                } else {
                    useFatherWorkoutList = true;
                    //save data
                    Runnable saveThread = new Runnable() {
                        @Override
                        public void run() {
                            long t_start = System.currentTimeMillis();
                            WorkoutDbOpenHelper mydbHelper = new WorkoutDbOpenHelper(context,"session_tmp.db",null,1);
                            SQLiteDatabase db = mydbHelper.getWritableDatabase();
                            SessionDb.saveWorkouts(context,db, workoutListSon, -1);
                            db.close();
                            mydbHelper.close();

                            long t_end = System.currentTimeMillis();
                            Log.v(logTag, String.format("time for save DB (son) : %d ms", t_end - t_start));
                            workoutListSon.clear();
                        }
                    };
                    Thread myt = new Thread(saveThread);
                    myt.start();

                }
            }
        }
    }

    /**
     * Provider and status callbacks are required by LocationListener; the service takes no action
     * on them.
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
     * Legacy satellite-status listener, used only below Android N.
     */
    GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener(

    ) {
        @Override
        public void onGpsStatusChanged(int event) {
            handleGpsStatus(event);
        }
    };

    /**
     * Only the satellite-status event produces a broadcast: it counts all reported satellites and
     * those used in the fix. The first-fix event reads the time-to-first-fix and broadcasts
     * nothing, and other events fall through.
     */
    public void handleGpsStatus(int event) {
        GpsStatus gpsStatus = locationManager.getGpsStatus(null);
        Iterator<GpsSatellite> iterator;

        switch (event) {
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                int time = gpsStatus.getTimeToFirstFix();
                break;
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:

                iterator = gpsStatus.getSatellites().iterator();
                int count = 0;
                int count_inuse = 0;

                for (GpsSatellite gs : locationManager.getGpsStatus(null).getSatellites()) {
                    if (gs.usedInFix()) {
                        count_inuse++;
                    }
                    count++;
                }

                Intent myi = new Intent();

                myi.setAction("ACTION_STATUS_gpsloggerlite");
                myi.setPackage(getPackageName());
                myi.putExtra("SatInFix", count_inuse);
                myi.putExtra("NoOfSat", count);
                // Uses the same action and extra names as handleSatelliteStatus, so receivers get
                // identical data on both API paths.
                sendBroadcast(myi);
                break;
        }
    }
    @TargetApi(24)
    private android.location.GnssStatus.Callback gnssStatusCallback = new GnssStatus.Callback() {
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
            handleSatelliteStatus(status);
        }
    };

    /**
     * Writes the active workout list and active NMEA list through the caller's database, logs how
     * long each took and how many entries were written, then clears both active lists. The size is
     * logged before clearing.
     */
    public void saveRemainingData(SQLiteDatabase db) {
        long t_start = System.currentTimeMillis();
        if (useFatherWorkoutList) {
            SessionDb.saveWorkouts(context,db, workoutListFather, -1);
        } else {
            SessionDb.saveWorkouts(context,db, workoutListSon, -1);
        }
        long t_end = System.currentTimeMillis();
        Log.v(logTag, String.format("time for save DB : %d ms (last size = %d)", t_end - t_start, useFatherWorkoutList ? workoutListFather.size() : workoutListSon.size()));

        //save NMEA data
        t_start = System.currentTimeMillis();
        if (useFatherNmeaList) {
            SessionDb.saveNmeaData(context,db, nmeaListFather, -1);
        } else {
            SessionDb.saveNmeaData(context,db, nmeaListSon, -1);
        }
        t_end = System.currentTimeMillis();
        Log.v(logTag, String.format("time for save DB nmea : %d ms (last size = %d)", t_end - t_start, useFatherNmeaList ? nmeaListFather.size() : nmeaListSon.size()));

        (useFatherWorkoutList ? workoutListFather : workoutListSon).clear();
        (useFatherNmeaList ? nmeaListFather : nmeaListSon).clear();
    }


    /**
     * The field is set to null only after a held lock is released; a lock that is not held is left
     * in the field.
     */
    public void releaseWakeLock() {
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
                wakeLock = null;
            }
        }
    }

    /**
     * commit writes synchronously, so the values are on disk before onStartCommand goes on to
     * register listeners.
     */
    public void saveSettings() {

        SharedPreferences mySP = getSharedPreferences("prefSet",
                MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mySP.edit();

        mEditor.putInt("service_IntervalInSec", loggingIntervalSec);
        mEditor.putBoolean("service_bLogNMEA", logNmea);
        mEditor.commit(); // apply changes
    }

    /**
     * After this method, loggingIntervalSec is 1 and distanceIntervalIndex is 0 whatever was
     * stored, because both are reassigned after being read. Only the intent extras in
     * onStartCommand can still change the interval.
     */
    public void loadSettings() {
        SharedPreferences mySP = getSharedPreferences("prefSet",
                MODE_PRIVATE);

        // Read preference. If not exist , return default value
        loggingIntervalSec = mySP.getInt("service_IntervalInSec", 4);
        logNmea = mySP.getBoolean("service_bLogNMEA", false);

        distanceIntervalIndex = mySP.getInt("m_distance_interval_index", 4);  //10 meter filter,for store distance between two points which are more than 10 meters



        distanceIntervalIndex = 0;                                            //no distance interval
        loggingIntervalSec = 1;
    }

    //Rate limitation is disabled: always returns false
    public boolean isRateLimited() {
        boolean bLimited = false;


        return bLimited;
    }

    //Broadcast to other activities that rate limitation has occurred
    public void broadcastLimitation() {
        Intent myi = new Intent();

        myi.setAction("ACTION_GPS_gpsloggerlite_limitation");
        myi.setPackage(getPackageName());
        sendBroadcast(myi);
    }
    /**
     * Maps index 0 to 7 onto 0, 1, 2, 5, 10, 20, 50 and 100 metres; any other index gives 0, which
     * disables filtering. For example, index 3 gives 5 m.
     */
    public int getDistanceThreshold() {
        int threshold=0;

        switch (distanceIntervalIndex) {
            case 0:       //no filter          in meters
                threshold = 0;
                break;
            case 1:
                threshold = 1;
                break;
            case 2:
                threshold = 2;
                break;
            case 3:
                threshold = 5;
                break;
            case 4:
                threshold = 10;
                break;
            case 5:
                threshold = 20;
                break;
            case 6:
                threshold = 50;
                break;
            case 7:
                threshold = 100;
                break;
        }
        return threshold;
    }
    /**
     * Returns null when the channel helper was never created or the channel id is not 1100;
     * otherwise builds the notification from the helper's builder.
     */
    @TargetApi(16)
    public Notification buildNotification(int intChannelId, String title, String body)
    {
        Notification n=null;
        Notification.Builder builder = null;

        if (notificationHelper==null) {
            return null;
        }

        switch (intChannelId) {
            case 1100:
                builder = notificationHelper.buildNotification(title, body);
                break;
        }

        if (builder!=null) {
            n = builder.build();
        }
        return n;
    }
    /**
     * Counts satellites by index, checking usedInFix for each one, and broadcasts the total and
     * in-fix counts with the same extras as the legacy path.
     */
    @TargetApi(24)
    public void handleSatelliteStatus(GnssStatus status) {
        int count = status.getSatelliteCount();
        int count_inuse = 0;

        for (int i = 0; i < count; i++) {
            if (status.usedInFix(i)) {
                count_inuse++;
            }
        }
        Intent myi = new Intent();

        myi.setAction("ACTION_STATUS_gpsloggerlite");
        myi.setPackage(getPackageName());
        myi.putExtra("SatInFix", count_inuse);
        myi.putExtra("NoOfSat", count);
        sendBroadcast(myi);
    }

}
