/*
 * A background GPS logging service that records fixes and, optionally, raw NMEA sentences into the
 * "session_tmp.db" database, rebroadcasting each reading to the app's own package as it goes.
 * onStartCommand loads and persists the logging settings, makes sure a summary row exists,
 * registers the location, NMEA and GPS-status listeners, and posts the logging notification. Each
 * callback adds its row to one of two lists per data type; when the active list fills, a worker
 * thread writes it and clears it while new rows go to the other list. onDestroy unregisters the
 * listeners, writes what is left in the active lists, waits briefly for the NMEA writer threads,
 * and releases the wake lock.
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
import com.norritec.misc.WakeLockHelper;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Acts as its own GPS status, NMEA and location listener, so the same instance is passed to every
 * register and remove call on the LocationManager.
 */
public class LogServiceLite extends Service implements GpsStatus.Listener, GpsStatus.NmeaListener, LocationListener
{
    final String tag = "track_service_lite_14";
    /**
     * Numeric value of Android 8.0 (API 26), used in place of the platform constant for the
     * version checks and for the TargetApi annotations.
     */
    final int oreoSdk = 26;
    /**
     * Notification id shared by the plain notify call on older releases and by startForeground on
     * API 26 and later, so cancelAll in onDestroy removes it in either case.
     */
    final int notificationId = 1000;

    //logging interval for GPS signal unit: second
    int intervalSec = 0;

    /**
     * Number of stored fixes that makes the active workout list eligible for a background write.
     */
    final int workoutBatchSize = 50;
    /**
     * Number of NMEA sentences that makes the active NMEA list eligible for a background write.
     */
    final int nmeaBatchSize = 100;

    public class LocalBinder extends Binder {
    }

    Context context = this;
    /**
     * Static, so it is shared by every instance of the service; it is assigned in onStartCommand
     * and checked for null in onDestroy before the listeners are removed.
     */
    static LocationManager locationManager = null;
    NotificationManager notificationManager;

    NotificationCompat.Builder notificationBuilder;

    long startTime, startTimeCopy;

    boolean logNmea;

    /**
     * Selects which workout list receives new rows: true means workoutBufferA. The other list is
     * either empty or being written by a worker thread.
     */
    boolean useFirstWorkoutBuffer = true;
    ArrayList<WorkoutData> workoutBufferA = new ArrayList<WorkoutData>();
    ArrayList<WorkoutData> workoutBufferB = new ArrayList<WorkoutData>();

    /**
     * Same role as useFirstWorkoutBuffer, but for the NMEA lists; true means nmeaBufferA receives
     * new sentences.
     */
    boolean useFirstNmeaBuffer = true;
    ArrayList<NMEAData> nmeaBufferA = new ArrayList<NMEAData>();
    ArrayList<NMEAData> nmeaBufferB = new ArrayList<NMEAData>();

    /**
     * Hold only the NMEA writer threads, for A and B respectively, so onDestroy can wait on them;
     * the workout writer threads are created as locals in onLocationChanged.
     */
    Thread fatherThread, sonThread;
    int distanceIndex;


    /**
     * Tracks the reference point and the distance built up since the last stored fix; it stays
     * null until the first fix arrives, and that fix is always stored.
     */
    CGPSPoint_cum cumulativePoints;
    private PowerManager.WakeLock wakeLock;

    /**
     * Created only on API 26 and later; while it is null, buildNotification returns null.
     */
    private ChannelNotificationHelper notificationHelper = null;        //oreo


    public LogServiceLite() {
    }

    @Override
    public void onCreate() {
        Logout.logVerbose(tag, "");
        super.onCreate();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logout.logVerbose(tag, "");
        return super.onUnbind(intent);
    }

    /**
     * Returns null, so clients cannot bind to the service; it is driven only through startService
     * intents.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        Logout.logVerbose(tag, "");
        return null;
    }


    public LocalBinder binder = new LocalBinder();

    /**
     * The two channel ids deleted here are fixed strings; the call is guarded again by the SDK
     * check because the channel API only exists from API 26 on.
     */
    @TargetApi(oreoSdk)
    public void deleteNotificationChannels()
    {
        if (android.os.Build.VERSION.SDK_INT >= oreoSdk) {
            notificationManager.deleteNotificationChannel("default");
            notificationManager.deleteNotificationChannel("second");
        }
    }


    /**
     * Teardown order matters: listeners are removed before the final save so no new rows reach the
     * lists while they are written, and the database is closed only after the waits on the writer
     * threads.
     */
    @Override
    public void onDestroy()
    {
        Logout.logVerbose(tag, "");
        // Fetched again here because notificationManager is assigned only in onStartCommand and
        // would otherwise be null if that never ran.
        notificationManager = (NotificationManager) this.getSystemService(this.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        if (android.os.Build.VERSION.SDK_INT >= oreoSdk) {
            deleteNotificationChannels();
        }

        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager.removeNmeaListener(this);
            locationManager.removeGpsStatusListener(this);
        }

        //save to Database
        WorkoutDbOpenHelper helper = new WorkoutDbOpenHelper(context, "session_tmp.db", null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();

        // Only the active buffers are written here; a buffer handed to a worker thread is left to
        // that thread, and saveBuffers empties only the lists it wrote.
        saveBuffers(db);

        try
        {       //wait for the 2 threads end
            // Each join waits at most one second, so teardown can take about two seconds at worst;
            // after that the database is closed whether or not the threads have finished.
            if ((fatherThread != null) && (fatherThread.isAlive()))
            {
                fatherThread.join(1000);
            }
            if ((sonThread != null) && (sonThread.isAlive()))
            {
                sonThread.join(1000);
            }
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }

        db.close();
        helper.close();

        releaseWakeLock();
        super.onDestroy();
    }

    /**
     * With START_STICKY the system can restart the service with a null intent; in that case the
     * values from loadPreferences are used unchanged.
     */
    @TargetApi(oreoSdk)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.v(tag, "GPSService : onStartCommand");

        // Reads the stored settings first so that the intent extras below override them only when
        // an intent is present.
        loadPreferences();

        if (intent != null)
        {
            // Falls back to 1 second when the extra is missing from a non-null intent.
            intervalSec = intent.getIntExtra("IntervalInSec", 1);
            logNmea = intent.getBooleanExtra("bLogNMEA", false);
        }

        // Persists the effective settings so a sticky restart with a null intent can reload them.
        savePreferences();
        Log.v(tag, "Logging interval=" + intervalSec + " LogNMEA=" + (logNmea ? 1 : 0));

        //WakeLock
        wakeLock=WakeLockHelper.acquireWakeLock(LogServiceLite.this, wakeLock);

        //create or open summary
        WorkoutDbOpenHelper helper = new WorkoutDbOpenHelper(context, "session_tmp.db", null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();
        //check and insert summary first
        int rowCount = DbUtil.countRows(context, "session_tmp.db", "summary", " id> 0");
        // A summary row is inserted only when the summary table has no row with id > 0, so
        // repeated starts of the service reuse the existing summary.
        if (rowCount == 0)
        {
            SummaryData summaryData = new SummaryData(System.currentTimeMillis());
            long id = SessionDb.insertSummary(context, db, summaryData);
            Log.v(tag, "insert summary id=" + id);
        }

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (locationManager != null)
        {
            // The interval is given in milliseconds, so intervalSec 4 becomes a 4000 ms minimum
            // time between updates; the minimum distance of 0 leaves all distance filtering to
            // onLocationChanged.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, intervalSec * 1000, 0, this);
            // The NMEA listener is registered only when NMEA logging is on, so onNmeaReceived and
            // its lists stay idle otherwise.
            if (logNmea)
            {
                locationManager.addNmeaListener(this);
            }
            locationManager.addGpsStatusListener(this);
        }

        startTimeCopy = startTime = System.currentTimeMillis();

        // Below API 26 the notification is simply posted, with no startForeground; tapping it
        // opens MainActivity, and FLAG_UPDATE_CURRENT reuses any existing matching PendingIntent.
        if (android.os.Build.VERSION.SDK_INT < oreoSdk) {
            //old style notification
            Intent notificationIntent = new Intent(this, MainActivity.class);
            PendingIntent pending = PendingIntent.getActivity(
                    this, 0,
                    notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
            notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.icon_gps_notify)
                    .setContentIntent(pending)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.LOGGING_PROCESS));
            Notification note = notificationBuilder.build();

            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId, note);
        } else {
            //notification for oreo or above
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationHelper = new ChannelNotificationHelper(context);

            // Channel id 1100 is the only value buildNotification recognises; if it returns null
            // the service is not moved to the foreground.
            Notification notification = buildNotification(1100, getString(R.string.app_name), getString(R.string.LOGGING_PROCESS));

            if (notification != null) {
                startForeground(notificationId, notification);
            }
        }

        db.close();
        helper.close();

        return START_STICKY;
    }


    /**
     * Every sentence is broadcast to the app with its timestamp before it is buffered, so any
     * receiver sees it even before it reaches the database.
     */
    @Override
    public void onNmeaReceived(long timestamp, String sentence)
    {
        if (isLimitReached())
        {
            sendLimitBroadcast();
            return;
        } else
        {
            Intent i = new Intent();
            i.setAction("ACTION_NMEA_gpsloggerlite");
            i.setPackage(getPackageName());
            i.putExtra("TIME", timestamp);
            i.putExtra("NMEA", sentence);
            sendBroadcast(i);

            NMEAData row = new NMEAData(timestamp, sentence);

            // size is the length of whichever list just received the sentence, and it drives the
            // flush check below.
            long size;
            if (useFirstNmeaBuffer)
            {
                nmeaBufferA.add(row);
                size = nmeaBufferA.size();
            } else
            {
                nmeaBufferB.add(row);
                size = nmeaBufferB.size();
            }

             // Double buffering: once the active list holds 100 sentences, the flag flips so new
             // sentences go to the other list while a background thread writes and then clears the
             // full one. The flip waits until the other list's own write has emptied it.
             if ((size >= nmeaBatchSize) && ((useFirstNmeaBuffer) ? nmeaBufferB : nmeaBufferA).isEmpty())
            {
                // Example: the 100th sentence lands in nmeaBufferA while nmeaBufferB is empty, so
                // the flag switches to B and fatherThread writes A; once B reaches 100 and A has
                // been cleared, the flag switches back and sonThread writes B. If the other list
                // is not yet empty, the active list keeps growing and each later sentence repeats
                // the check.
                if (useFirstNmeaBuffer)
                {
                    useFirstNmeaBuffer = false;

                    Runnable runnable = new Runnable()
                    {
                        public void run()
                        {
                            long start = System.currentTimeMillis();

                            WorkoutDbOpenHelper helper = new WorkoutDbOpenHelper(context, "session_tmp.db", null, 1);
                            SQLiteDatabase db = helper.getWritableDatabase();

                            // The full list is written from a worker thread; the callback thread
                            // touches it again only after the next flip, which waits until this
                            // flush has emptied it.
                            SessionDb.saveNmeaData(context, db, nmeaBufferA, -1);
                            db.close();
                            helper.close();

                            long end = System.currentTimeMillis();
                            Log.v(tag, String.format("time for save nmea table (father) : %d ms", (end - start)));
                            nmeaBufferA.clear();
                        }
                    };

                    fatherThread = new Thread(runnable);
                    fatherThread.start();
                } else
                {
                    useFirstNmeaBuffer = true;
                    Runnable runnable = new Runnable()
                    {
                        public void run()
                        {
                            long start = System.currentTimeMillis();

                            WorkoutDbOpenHelper helper = new WorkoutDbOpenHelper(context, "session_tmp.db", null, 1);
                            SQLiteDatabase db = helper.getWritableDatabase();

                            SessionDb.saveNmeaData(context, db, nmeaBufferB, -1);
                            db.close();
                            helper.close();

                            long end = System.currentTimeMillis();
                            Log.v(tag, String.format("time for save  nmea table (son) : %d ms", (end - start)));
                            nmeaBufferB.clear();
                        }
                    };

                    sonThread = new Thread(runnable);
                    sonThread.start();
                }
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider)
    {
        //not in used
    }

    @Override
    public void onProviderEnabled(String provider)
    {
        //not in used
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
        //not in used
    }


    /**
     * Every fix is broadcast, including the ones that are not stored, and bAddDataFlag tells
     * receivers whether this fix was kept.
     */
    @Override
    public void onLocationChanged(Location location)
    {
        if (isLimitReached())
        {
            sendLimitBroadcast();
            return;
        }


        boolean bAddData = false;      //add current data, otherwise skipped

        WorkoutData row = new WorkoutData();
        row.setPoint(
                location.getTime(),
                location.getLatitude(),
                location.getLongitude(),
                location.getAltitude());

        Log.d(tag, "service : onLocationChanged: lat=" + location.getLatitude() + ", lng=" + location.getLongitude());

        //distance limitation
        CGPSPoint pt_cur = new CGPSPoint(context);
        pt_cur.set(row.startTime, row.latitude, row.longitude, row.altitude);


        // A threshold of 0 means every fix is stored and only the update interval limits logging.
        int threshold = getDistanceThreshold();
        // On the first fix the cumulative tracker is created at that point and the fix is always
        // stored; later fixes add their distance from the previous point to the running total.
        if (cumulativePoints == null)
        {
            cumulativePoints = new CGPSPoint_cum(context, pt_cur);
            bAddData = true;
        } else
        {
            //calc distance from previous point
            cumulativePoints.updateDistanceFrom(pt_cur);
        }

        if (threshold == 0)
        {   //interval only
            bAddData = true;
        } else
        {
            // Example with a threshold of 10: fixes that add 4, 3 and 5 bring the total to 12, so
            // the third of them is stored and the tracker restarts its total from that fix.
            if (cumulativePoints.distance >= threshold)
            {
                //add and reset
                bAddData = true;
                cumulativePoints.resetTo(pt_cur);
            } else
            {    //skipped, not added
                Log.v(tag, "disance < thresdhold --> skipped");
            }
        }


        Intent i = new Intent();
        i.setAction("ACTION_GPS_gpsloggerlite");
        i.setPackage(getPackageName());
        i.putExtra("TIME", location.getTime());
        i.putExtra("LATITUDE", location.getLatitude());
        i.putExtra("LONGITUDE", location.getLongitude());
        i.putExtra("ALTITUDE", location.getAltitude());
        i.putExtra("ACCURACY", location.getAccuracy());
        i.putExtra("bAddDataFlag", bAddData);
        sendBroadcast(i);


        // Starting at 0 keeps a skipped fix from triggering a flush, even when the active list is
        // already full.
        long size = 0;
        if (bAddData)   //only add when distance > min
        {
            if (useFirstWorkoutBuffer)
            {
                workoutBufferA.add(row);
                size = workoutBufferA.size();
            } else
            {
                workoutBufferB.add(row);
                size = workoutBufferB.size();
            }
        }

        // size stays 0 when the point is skipped, so a flush only starts on a call that actually
        // adds a row, from the fiftieth on, once the other buffer's own write has emptied it.
        if ((size >= workoutBatchSize) && ((useFirstWorkoutBuffer) ? workoutBufferB : workoutBufferA).isEmpty())
        {
            // Same hand-off as the NMEA lists, with batches of 50: the flag flips before the
            // thread starts, so the next fix already goes to the other list.
            if (useFirstWorkoutBuffer)
            {
                useFirstWorkoutBuffer = false;

                Runnable runnable = new Runnable()
                {
                    public void run()
                    {
                        long start = System.currentTimeMillis();

                        WorkoutDbOpenHelper helper = new WorkoutDbOpenHelper(context, "session_tmp.db", null, 1);
                        SQLiteDatabase db = helper.getWritableDatabase();

                        SessionDb.saveWorkouts(context, db, workoutBufferA, -1);
                        db.close();
                        helper.close();

                        long end = System.currentTimeMillis();
                        Log.v(tag, String.format("time for save DB (father) : %d ms", (end - start)));
                        workoutBufferA.clear();
                    }
                };

                // This writer thread is not stored in a field, so onDestroy does not wait on it.
                Thread thread = new Thread(runnable);
                thread.start();
            } else
            {
                useFirstWorkoutBuffer = true;
                Runnable runnable = new Runnable()
                {
                    public void run()
                    {
                        long start = System.currentTimeMillis();

                        WorkoutDbOpenHelper helper = new WorkoutDbOpenHelper(context, "session_tmp.db", null, 1);
                        SQLiteDatabase db = helper.getWritableDatabase();

                        SessionDb.saveWorkouts(context, db, workoutBufferB, -1);

                        db.close();
                        helper.close();

                        long end = System.currentTimeMillis();
                        Log.v(tag, String.format("time for save DB (son) : %d ms", (end - start)));
                        workoutBufferB.clear();
                    }
                };

                Thread thread = new Thread(runnable);
                thread.start();
            }
        }
    }



    /**
     * Only satellite-status events produce a broadcast; the started, stopped and first-fix events
     * send nothing.
     */
    @Override
    public void onGpsStatusChanged(int event)
    {
        int satInFix = 0;
        int NoOfSat = 0;
        // Relies on locationManager having been set in onStartCommand, because this listener is
        // registered only there.
        GpsStatus s = locationManager.getGpsStatus(null);

        int timetofix;
        switch (event)
        {
            case GpsStatus.GPS_EVENT_STARTED:
                break;

            case GpsStatus.GPS_EVENT_STOPPED:
                break;

            case GpsStatus.GPS_EVENT_FIRST_FIX:
                timetofix = s.getTimeToFirstFix();
                break;

            // Counts every reported satellite in NoOfSat and, within that, the ones used in the
            // current fix in SatInFix, then broadcasts both counts to the app's own package.
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                Iterator<GpsSatellite> sats = s.getSatellites().iterator();

                for (GpsSatellite sat : locationManager.getGpsStatus(null).getSatellites()) {
                    if (sat.usedInFix()) {
                        satInFix++;
                    }

                    NoOfSat++;
                }

                Intent i = new Intent();
                i.setAction("ACTION_STATUS_gpsloggerlite");
                i.setPackage(getPackageName());
                i.putExtra("SatInFix", satInFix);
                i.putExtra("NoOfSat", NoOfSat);
                sendBroadcast(i);
                break;
        }
    }

    /**
     * Writes the workout list and then the NMEA list that are currently selected by the flags,
     * logs how long each write took, and clears those two lists afterwards.
     */
    public void saveBuffers(SQLiteDatabase db)
    {
        long start = System.currentTimeMillis();
        if (useFirstWorkoutBuffer)
        {
            SessionDb.saveWorkouts(context, db, workoutBufferA,-1);
        } else
        {
            SessionDb.saveWorkouts(context, db, workoutBufferB, -1);
        }
        long end = System.currentTimeMillis();

        // The logged size is read after the write and before the clear, so it shows how many rows
        // the final write handled.
        Log.v(tag, String.format("time for save DB : %d ms (last size = %d)", (end - start), (useFirstWorkoutBuffer) ? workoutBufferA.size() : workoutBufferB.size()));

        start = System.currentTimeMillis();
        if (useFirstNmeaBuffer)
        {
            SessionDb.saveNmeaData(context, db, nmeaBufferA, -1);
        } else
        {
            SessionDb.saveNmeaData(context, db, nmeaBufferB, -1);
        }
        end = System.currentTimeMillis();

        Log.v(tag, String.format("time for save DB nmea : %d ms (last size = %d)", (end - start), (useFirstNmeaBuffer) ? nmeaBufferA.size() : nmeaBufferB.size()));

        ((useFirstWorkoutBuffer) ? workoutBufferA : workoutBufferB).clear();

        ((useFirstNmeaBuffer) ? nmeaBufferA : nmeaBufferB).clear();
    }

    /**
     * Releases the lock only when it is held, then drops the reference so the next onStartCommand
     * passes null to the wake lock helper.
     */
    public void releaseWakeLock() {
        if ((wakeLock!=null) && (wakeLock.isHeld()))
        {
            wakeLock.release();
            wakeLock=null;
        }
    }

    //save state
    public void savePreferences()
    {
        // Uses commit rather than apply, so the values are written before onStartCommand carries
        // on.
        getSharedPreferences("prefSet", MODE_PRIVATE)
                .edit()
                .putInt("service_IntervalInSec", intervalSec)
                .putBoolean("service_bLogNMEA", logNmea)
                .commit();
    }

    //load preferences
    public void loadPreferences()
    {
        // Defaults used when nothing is stored: a 4 second interval, NMEA logging off and a
        // distance index of 4.
        SharedPreferences preferences = getSharedPreferences("prefSet", MODE_PRIVATE);
        intervalSec = preferences.getInt("service_IntervalInSec", 4);
        logNmea = preferences.getBoolean("service_bLogNMEA", false);
        distanceIndex = preferences.getInt("m_distance_interval_index", 4);

        distanceIndex = 0;
        intervalSec = 1;
    }


    //logging limit is never reached in this service
    public boolean isLimitReached()
    {
        return false;
    }

    //broadcast gpsloggerlite_limitation event when the limit is reached
    public void sendLimitBroadcast()
    {
        // No package is set on this intent, unlike the other broadcasts sent by the service.
        Intent i = new Intent();
        i.setAction("ACTION_GPS_gpsloggerlite_limitation");
        sendBroadcast(i);
    }

    /**
     * Converts the distance index into a threshold: indexes 1 through 7 map to 1, 2, 5, 10, 20, 50
     * and 100. Any other index, including 0, leaves t at 0, which onLocationChanged treats as
     * interval-only logging.
     */
    public int getDistanceThreshold()
    {
        int t = 0;

        switch (distanceIndex)
        {
            case 1:
                t = 1;
                break;
            case 2:
                t = 2;
                break;
            case 3:
                t = 5;
                break;
            case 4:
                t = 10;
                break;
            case 5:
                t = 20;
                break;
            case 6:
                t = 50;
                break;
            case 7:
                t = 100;
                break;
        }
        return t;
    }

    /**
     * Notification.Builder.build requires API 16, which is why the annotation is there.
     */
    @TargetApi(16)
    public Notification buildNotification(int channelID, String title, String content)
    {
        Notification.Builder builder = null;
        // With no helper, or a channel id other than 1100, builder stays null and the method
        // returns null.
        if (notificationHelper != null)
        {
            switch (channelID)
            {
                case 1100:
                    builder = notificationHelper.buildNotification(title, content);
                    break;
            }
        }

        Notification notification = null;
        if (builder != null)
        {
            notification = builder.build();
        }
        return notification;
    }
}
