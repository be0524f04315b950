/*
 * Records GPS fixes, and NMEA sentences when enabled, into the temporary session database
 * "session_tmp.db", and broadcasts every fix, sentence and satellite count to the app.
 * onStartCommand loads and saves the settings, makes sure a summary row exists, registers this
 * object with the location manager and shows the logging notification. The callbacks fill one of
 * two alternating buffers per data kind. When the active buffer reaches its batch size, a new
 * thread writes it and clears it while the other buffer takes new data. onDestroy unregisters the
 * callbacks, writes what is left in the active buffers, waits briefly for the NMEA writers and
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
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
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

/**
 * Implements the location, NMEA and GPS status callbacks itself, so the same instance is
 * registered with the location manager in onStartCommand and removed again in onDestroy.
 */
public class LogServicePro extends Service implements GpsStatus.Listener, GpsStatus.NmeaListener, LocationListener {

    /**
     * Static, so it is shared by every instance of the service. It is set in onStartCommand,
     * checked in onDestroy and used directly by onGpsStatusChanged, which is only registered after
     * it is set.
     */
    static LocationManager locationManager = null;
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    Context context = this;
    final String logTag = "gps_service_pro_14";
    final int apiLevelOreo = 26;
    /**
     * The same id is used for notify on older devices and for startForeground on newer ones.
     */
    final int notificationId = 1000;
    long startTimeMillis;
    long lastStartTimeMillis;

    /**
     * Seconds between GPS updates. It is converted to milliseconds when updates are requested, so
     * the default of 4 becomes 4000 ms.
     */
    int intervalInSec = 0;
    boolean logNmea;
    /**
     * Number of stored points that triggers a background write of the active workout buffer.
     */
    final int workoutBatchSize = 50;

    // Two buffers alternate: one collects new points while the other is written to the database on a worker thread.
    boolean useFirstWorkoutBuffer = true;
    ArrayList<WorkoutData> workoutBufferFirst = new ArrayList<>();
    ArrayList<WorkoutData> workoutBufferSecond = new ArrayList<>();

    /**
     * NMEA sentences come far more often than stored points, so their buffer flushes at 100
     * instead of 50.
     */
    final int nmeaBatchSize = 100;
    boolean useFirstNmeaBuffer = true;
    ArrayList<NMEAData> nmeaBufferFirst = new ArrayList<>();
    ArrayList<NMEAData> nmeaBufferSecond = new ArrayList<>();
    /**
     * Acquired in onStartCommand through WakeLockHelper and released in onDestroy.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Index from 0 to 7 into the table in getDistanceThreshold. It is persisted under
     * "m_distance_interval_index".
     */
    int distanceIntervalIndex;
    /**
     * Stays null until the first fix arrives. After that it is compared with the distance
     * threshold to decide which fixes are stored.
     */
    CGPSPoint_cum cumulativeTrack;

    /**
     * Kept in fields, unlike the workout writers, so that onDestroy can join the NMEA writer
     * threads.
     */
    Thread nmeaFatherThread;
    Thread nmeaSonThread;
    /**
     * Created only on API 26 and above. While it is null, buildNotification returns null.
     */
    private ChannelNotificationHelper notificationHelper = null;

    @Override
    public void onCreate() {
        Log.d(logTag, "service : onCreate: ");
        super.onCreate();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(logTag, "service : onUnbind: ");
        return super.onUnbind(intent);
    }


    @Override
    public IBinder onBind(Intent intent) {
        Logout.logVerbose(logTag, "");
        return null;
    }

    public class LocalBinder extends Binder {
    }

    public LocalBinder binder = new LocalBinder();



    /**
     * Removes the channels "default" and "second". It needs notificationManager to be set first,
     * which onDestroy does just before calling it.
     */
    @TargetApi(apiLevelOreo)
    public void deleteNotificationChannels() {
        if (Build.VERSION.SDK_INT >= apiLevelOreo) {
            notificationManager.deleteNotificationChannel("default");
            notificationManager.deleteNotificationChannel("second");
        }
    }

    @Override
    public void onDestroy() {
        Log.d(logTag, "service : onDestroy: ");

        SQLiteDatabase db;
        WorkoutDbOpenHelper summaryDbOpenHelper;
        // Fetched here because the field is otherwise only set in onStartCommand, and cancelAll
        // and deleteNotificationChannels both need it.
        notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);

        notificationManager.cancelAll();

        if (Build.VERSION.SDK_INT >= apiLevelOreo) {
            deleteNotificationChannels();
        }

        // Stops all three callbacks before the final write, so nothing new is added to the buffers
        // after this point.
        if (locationManager != null) {
            locationManager.removeUpdates(LogServicePro.this);
            locationManager.removeNmeaListener(LogServicePro.this);
            locationManager.removeGpsStatusListener(LogServicePro.this);
        }

        summaryDbOpenHelper = new WorkoutDbOpenHelper(context, "session_tmp.db", null, 1);
        db = summaryDbOpenHelper.getWritableDatabase();
        // Only the active buffers are written here. An inactive buffer that is still full belongs
        // to its writer thread.
        saveBuffersToDatabase(db);

        try {
            // Each join waits at most 1000 ms, so this step can hold onDestroy for about two
            // seconds.
            if ((nmeaFatherThread != null) && (nmeaFatherThread.isAlive())) {
                nmeaFatherThread.join(1000);
            }

            if ((nmeaSonThread != null) && (nmeaSonThread.isAlive())) {
                nmeaSonThread.join(1000);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Closed only after the joins, because the writer threads open their own helpers on the
        // same database file.
        db.close();
        summaryDbOpenHelper.close();

        releaseWakeLock();

        super.onDestroy();
    }


    @TargetApi(apiLevelOreo)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        SQLiteDatabase db;
        WorkoutDbOpenHelper summaryDbOpenHelper;

        Log.v(logTag, "GPSService : onStartCommand");

        // Stored settings are loaded first and intent extras then override them. Saving afterwards
        // lets a later start with no extras reuse them. An intent that lacks the IntervalInSec
        // extra still gets 4, not the stored value.
        loadPreferences();

        if (intent != null) {
            intervalInSec = intent.getIntExtra("IntervalInSec", 4);
            logNmea = intent.getBooleanExtra("bLogNMEA", false);

        }

        savePreferences();


        Log.v(logTag, "Logging interval=" + intervalInSec + " LogNMEA=" + (logNmea ? "1" : "0"));
        // The current lock is passed to the helper and the result replaces it.
        wakeLock = WakeLockHelper.acquireWakeLock(this, wakeLock);

        summaryDbOpenHelper = new WorkoutDbOpenHelper(context, "session_tmp.db", null, 1);
        db = summaryDbOpenHelper.getWritableDatabase();


        // A summary row is inserted only when no row with id > 0 exists, so a restart keeps the
        // existing session summary.
        int rowCount_tmp = DbUtil.countRows(context, "session_tmp.db", "summary", " id> 0");
        if (rowCount_tmp == 0) {
            SummaryData summary = new SummaryData(System.currentTimeMillis());
            Log.v(logTag, "insert summary id=" + SessionDb.insertSummary(context, db, summary));
        }


        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);


        if (locationManager != null) {
            // The minimum distance is 0, so the platform delivers every timed fix and distance
            // filtering is left to onLocationChanged.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, intervalInSec * 1000, 0, LogServicePro.this);
            // The NMEA listener is added only when NMEA logging is on. The status listener is
            // always added so satellite counts are broadcast.
            if (logNmea) {
                locationManager.addNmeaListener(LogServicePro.this);
            }

            locationManager.addGpsStatusListener(LogServicePro.this);
        }

        startTimeMillis = System.currentTimeMillis();
        lastStartTimeMillis = startTimeMillis;

        // Below API 26 a plain notification that opens MainActivity is posted with notify. From
        // API 26 on, a channel notification makes the service a foreground service. If
        // buildNotification returns null there, startForeground is skipped.
        if (Build.VERSION.SDK_INT < apiLevelOreo) {

            Intent notificationIntent = new Intent(this, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.icon_gps_notify)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.LOGGING_PROCESS));



            Notification notification = notificationBuilder.build();

            notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId, notification);
        } else
        {
            notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);

            notificationHelper=new ChannelNotificationHelper(context);
            Notification notification = buildNotification(1100, getString(R.string.app_name),getString(R.string.LOGGING_PROCESS));
            if (notification != null) {
                startForeground(notificationId, notification);
            }


        }



        db.close();
        summaryDbOpenHelper.close();
        // START_STICKY asks the system to restart the service after it is killed. Such a restart
        // can pass a null intent, which the null check above handles.
        return START_STICKY;
    }


    @Override
    public void onNmeaReceived(long timestamp, String sentence) {
        // Worked example: if the second buffer still holds its 100 sentences when the first
        // reaches 100, the first keeps growing past 100. The flip then happens on the first
        // sentence that arrives after the second buffer is cleared.
        long nmeaBuf_size = 0;
        Intent intent = new Intent();
        intent.setAction("ACTION_NMEA_gpsloggerpro");
        intent.putExtra("TIME", timestamp);
        intent.putExtra("NMEA", sentence);
        sendBroadcast(intent);

        NMEAData nmeaData = new NMEAData(timestamp, sentence);
        if (useFirstNmeaBuffer) {
            nmeaBufferFirst.add(nmeaData);
            nmeaBuf_size = nmeaBufferFirst.size();
        } else {
            nmeaBufferSecond.add(nmeaData);
            nmeaBuf_size = nmeaBufferSecond.size();
        }

        // When the active buffer reaches 100, the other buffer becomes active before the writer
        // thread starts. The full buffer is cleared only after its write finishes, so the flip
        // waits until the other buffer has been written and emptied.
        if (nmeaBuf_size >= nmeaBatchSize && (useFirstNmeaBuffer ? nmeaBufferSecond : nmeaBufferFirst).isEmpty()) {
            // The flag is flipped before the thread starts, so sentences that arrive during the
            // write go to the other buffer.
            if (useFirstNmeaBuffer) {
                useFirstNmeaBuffer = false;
                Runnable runnableFirst = new Runnable() {
                    @Override
                    public void run() {
                        SQLiteDatabase db;
                        WorkoutDbOpenHelper summaryDbOpenHelper;

                        long dbStartTime = System.currentTimeMillis();

                        summaryDbOpenHelper = new WorkoutDbOpenHelper(context, "session_tmp.db", null, 1);
                        db = summaryDbOpenHelper.getWritableDatabase();

                        SessionDb.saveNmeaData(context, db, nmeaBufferFirst, -1);

                        db.close();
                        summaryDbOpenHelper.close();

                        long dbFinishTime = System.currentTimeMillis();
                        Log.v(logTag, String.format("time for save nmea table (father) : %d ms", (dbFinishTime - dbStartTime)));

                        nmeaBufferFirst.clear();
                    }
                };

                // Replaces any earlier reference, so onDestroy can only join the latest writer of
                // each buffer.
                nmeaFatherThread = new Thread(runnableFirst);
                nmeaFatherThread.start();
            } else {
                useFirstNmeaBuffer = true;
                Runnable runnableSecond = new Runnable() {
                    @Override
                    public void run() {
                        SQLiteDatabase db;
                        WorkoutDbOpenHelper summaryDbOpenHelper;

                        long dbStartTime = System.currentTimeMillis();

                        summaryDbOpenHelper = new WorkoutDbOpenHelper(context, "session_tmp.db", null, 1);
                        db = summaryDbOpenHelper.getWritableDatabase();

                        SessionDb.saveNmeaData(context, db, nmeaBufferSecond, -1);

                        db.close();
                        summaryDbOpenHelper.close();

                        long dbFinishTime = System.currentTimeMillis();
                        Log.v(logTag, String.format("time for save  nmea table (son) : %d ms", (dbFinishTime - dbStartTime)));
                        nmeaBufferSecond.clear();
                    }
                };

                nmeaSonThread = new Thread(runnableSecond);
                nmeaSonThread.start();
            }
        }


    }

    @Override
    public void onLocationChanged(final Location location) {


        long workoutBuf_size = 0;
        boolean bAddDataFlag = false;
        WorkoutData workout = new WorkoutData();
        workout.setPoint(location.getTime(), location.getLatitude(), location.getLongitude(), location.getAltitude());
        Log.d(logTag, "service : onLocationChanged: lat=" + location.getLatitude() + ", lng=" + location.getLongitude());

        CGPSPoint currentPoint = new CGPSPoint(context);
        currentPoint.set(workout.startTime, workout.latitude, workout.longitude, workout.altitude);
        int distThr = getDistanceThreshold();

        // The first fix after the service starts is always stored and becomes the starting point
        // of the cumulative track.
        if (cumulativeTrack == null) {
            cumulativeTrack = new CGPSPoint_cum(context, currentPoint);
            bAddDataFlag = true;
        } else {
            // Later fixes go through updateDistanceFrom before the track's distance field is
            // compared with the threshold.
            cumulativeTrack.updateDistanceFrom(currentPoint);
        }


        // A point is stored only once the distance travelled reaches the chosen threshold
        if (distThr == 0) {
            // A threshold of 0, which is index 0 and the default, stores every fix.
            bAddDataFlag = true;
        } else {
            // Example: at index 3 the threshold is 5, so a distance of 3.2 is skipped and 5.4 is
            // stored. resetTo is called only on a stored point, so the next comparison starts from
            // a point that was kept.
            if (cumulativeTrack.distance >= distThr) {
                bAddDataFlag = true;
                cumulativeTrack.resetTo(currentPoint);
            } else {
                Log.v(logTag, "disance < thresdhold --> skipped");
            }
        }

        // Sent for skipped fixes as well, so receivers must check bAddDataFlag to tell which fixes
        // were stored.
        Intent workoutIntent = new Intent();
        workoutIntent.setAction("ACTION_GPS_gpsloggerpro");
        workoutIntent.putExtra("TIME", location.getTime());
        workoutIntent.putExtra("LATITUDE", location.getLatitude());
        workoutIntent.putExtra("LONGITUDE", location.getLongitude());
        workoutIntent.putExtra("ALTITUDE", location.getAltitude());
        workoutIntent.putExtra("ACCURACY", location.getAccuracy());
        workoutIntent.putExtra("bAddDataFlag", bAddDataFlag);
        sendBroadcast(workoutIntent);


        if (bAddDataFlag) {

            if (useFirstWorkoutBuffer) {
                workoutBufferFirst.add(workout);
                workoutBuf_size = workoutBufferFirst.size();
            } else {
                workoutBufferSecond.add(workout);
                workoutBuf_size = workoutBufferSecond.size();
            }
        }


        // The size stays 0 for a skipped fix, so a flush can only follow an added point, and only
        // once the other buffer's own write has emptied it.
        if (workoutBuf_size >= workoutBatchSize && (useFirstWorkoutBuffer ? workoutBufferSecond : workoutBufferFirst).isEmpty())
        {

            // Same flip-then-write scheme as the NMEA buffers, with a batch size of 50. These
            // threads are not kept in fields.
            if (useFirstWorkoutBuffer) {
                useFirstWorkoutBuffer = false;
                Runnable runnableFirst = new Runnable() {
                    @Override
                    public void run() {
                        SQLiteDatabase db;
                        WorkoutDbOpenHelper summaryDbOpenHelper;
                        long dbStartTime = System.currentTimeMillis();

                        summaryDbOpenHelper = new WorkoutDbOpenHelper(context, "session_tmp.db", null, 1);
                        db = summaryDbOpenHelper.getWritableDatabase();

                        SessionDb.saveWorkouts(context, db, workoutBufferFirst, -1);

                        db.close();
                        summaryDbOpenHelper.close();

                        long dbFinishTime = System.currentTimeMillis();
                        Log.v(logTag, String.format("time for save DB (father) : %d ms", (dbFinishTime - dbStartTime)));

                        workoutBufferFirst.clear();
                    }
                };

                Thread thread = new Thread(runnableFirst);
                thread.start();
            } else {
                useFirstWorkoutBuffer = true;
                Runnable runnableSecond = new Runnable() {
                    @Override
                    public void run() {
                        SQLiteDatabase db;
                        WorkoutDbOpenHelper summaryDbOpenHelper;

                        long dbStartTime = System.currentTimeMillis();

                        summaryDbOpenHelper = new WorkoutDbOpenHelper(context, "session_tmp.db", null, 1);
                        db = summaryDbOpenHelper.getWritableDatabase();

                        SessionDb.saveWorkouts(context, db, workoutBufferSecond, -1);

                        db.close();
                        summaryDbOpenHelper.close();

                        long dbFinishTime = System.currentTimeMillis();
                        Log.v(logTag, String.format("time for save DB (son) : %d ms", (dbFinishTime - dbStartTime)));
                        workoutBufferSecond.clear();
                    }
                };


                Thread thread2 = new Thread(runnableSecond);
                thread2.start();
            }

        }

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }


    @Override
    public void onGpsStatusChanged(int event) {
        GpsStatus status = locationManager.getGpsStatus(null);

        switch (event) {
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                status.getTimeToFirstFix();
                break;
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                status.getSatellites().iterator();
                int count = 0;
                int satsInFix = 0;
                Iterable<GpsSatellite> arSats = locationManager.getGpsStatus(null).getSatellites();
                GpsSatellite s = null;

                Iterator<GpsSatellite> it = arSats.iterator();
                while (it.hasNext()) {
                    s = it.next();
                    if (s.usedInFix()) {

                        satsInFix++;
                    }
                    count++;
                }
                Intent statusIntent = new Intent();
                statusIntent.setAction("ACTION_STATUS_gpsloggerpro");
                statusIntent.putExtra("SatInFix", satsInFix);
                statusIntent.putExtra("NoOfSat", count);
                sendBroadcast(statusIntent);

                break;
        }
    }

    /**
     * Saves only the currently active buffer of each kind and then clears those two. Any inactive
     * buffer still being written by a thread is left to that thread and is not written again here.
     */
    public void saveBuffersToDatabase(SQLiteDatabase db) {
        // The caller supplies and closes the database. onDestroy passes it in before joining the
        // writer threads.
        long dbStartTime = System.currentTimeMillis();

        if (useFirstWorkoutBuffer) {
            SessionDb.saveWorkouts(context, db, workoutBufferFirst, -1);
        } else {
            SessionDb.saveWorkouts(context, db, workoutBufferSecond, -1);
        }

        long dbFinishTime = System.currentTimeMillis();
        // The size is logged before the clear below, so it is the number of points just written.
        Log.v(logTag, String.format("time for save DB : %d ms (last size = %d)", (dbFinishTime - dbStartTime), useFirstWorkoutBuffer ? workoutBufferFirst.size() : workoutBufferSecond.size()));


        dbStartTime = System.currentTimeMillis();
        if (useFirstNmeaBuffer) {
            SessionDb.saveNmeaData(context, db, nmeaBufferFirst, -1);
        } else {
            SessionDb.saveNmeaData(context, db, nmeaBufferSecond, -1);
        }

        dbFinishTime = System.currentTimeMillis();
        Log.v(logTag, String.format("time for save DB nmea : %d ms (last size = %d)", (dbFinishTime - dbStartTime), useFirstNmeaBuffer ? nmeaBufferFirst.size() : nmeaBufferSecond.size()));

        (useFirstWorkoutBuffer ? workoutBufferFirst : workoutBufferSecond).clear();
        (useFirstNmeaBuffer ? nmeaBufferFirst : nmeaBufferSecond).clear();
    }



    /**
     * Releases only a lock that is actually held, and nulls the field so a second call does
     * nothing.
     */
    public void releaseWakeLock() {
        if ((wakeLock != null) && (wakeLock.isHeld())) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * The interval and the NMEA flag go through MarketUtil, while the distance index goes to the
     * "pref" file. commit writes synchronously before the service goes on.
     */
    public void savePreferences() {
        SharedPreferences settings = getSharedPreferences("pref", MODE_PRIVATE);
        MarketUtil.setTimeInterval(context, intervalInSec);
        MarketUtil.setLogNmea(context, logNmea);

        settings.edit().putInt("m_distance_interval_index", distanceIntervalIndex).commit();
    }

    /**
     * When nothing is stored, the distance index defaults to 0, which means every fix is stored.
     */
    public void loadPreferences() {
        intervalInSec = MarketUtil.getTimeInterval(context);
        logNmea = MarketUtil.getLogNmea(context);
        SharedPreferences settings = getSharedPreferences("pref", MODE_PRIVATE);
        distanceIntervalIndex = settings.getInt("m_distance_interval_index", 0);

        Log.d(logTag, "service :load_pref: time intervale=" + intervalInSec + ", distIntervalIdx=" + distanceIntervalIndex
                + ",NMEA=" + (logNmea ? 1 : 0));
    }


    /**
     * Maps index 0 to 7 onto thresholds of 0, 1, 2, 5, 10, 20, 50 and 100. Any other index falls
     * through to 0. For example, index 4 gives 10.
     */
    public int getDistanceThreshold() {
        int d = 0;
        switch (distanceIntervalIndex) {
            case 0:
                d = 0;
                break;
            case 1:
                d = 1;
                break;
            case 2:
                d = 2;
                break;
            case 3:
                d = 5;
                break;
            case 4:
                d = 10;
                break;
            case 5:
                d = 20;
                break;
            case 6:
                d = 50;
                break;
            case 7:
                d = 100;
                break;
        }
        return d;
    }

    @TargetApi(16)
    public Notification buildNotification(int type, String title, String body) {
        Notification notification = null;
        if (notificationHelper != null) {
            Notification.Builder builder;
            switch (type) {
                case 1100:
                    builder = notificationHelper.buildNotification(title, body);
                    break;
                default:
                    builder = null;
                    break;
            }

            if (builder != null) {
                notification = builder.build();
            }
        }
        return notification;
    }

}
