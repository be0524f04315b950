/*
 * Runs the main screen of a GPS logger. It starts and stops a real or virtual logging service, and
 * MyReceiver receives that service's broadcasts of positions, NMEA sentences and satellite status.
 * Each recorded position goes into GPSList and a running CGPSPoint_cum total, then redraws the map
 * marker, the trail and six configurable status fields. Stopping opens a session dialog: discard
 * wipes the temporary session database, and keep runs WorkoutSaveTask, sometimes only after the
 * map is framed on a sampled track and a three-second Timer fires. Actions that need location or
 * storage permission are parked in iLocation_Action or iMenu_Action and run once permission is
 * granted. Screen state survives through onSaveInstanceState and restoreState, and an unfinished
 * session is resumed from session_tmp.db in onCreate.
 */
package com.norritec.gpsloggerpro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.norritec.applinks.AppLinks;
import com.norritec.activity.setting_activity;
import com.norritec.data.GPSPointEx;
import com.norritec.data.GPSShowItemsData;
import com.norritec.data.NMEAData;
import com.norritec.database.Activity_database;
import com.norritec.db.CGPSPoint;
import com.norritec.db.CGPSPoint_cum;
import com.norritec.db.DbUtil;
import com.norritec.db.SessionDb;
import com.norritec.db.SummaryData;
import com.norritec.db.WorkoutData;
import com.norritec.db.WorkoutDatabase2;
import com.norritec.dialog.MessageDialog;
import com.norritec.faq.Activity_faq;
import com.norritec.history.Activity_about;
import com.norritec.history.activity_history;
import com.norritec.main.BackupMigrationTask;
import com.norritec.main.DebugHelper;
import com.norritec.main.DialogListeners;
import com.norritec.main.MigrationDialog;
import com.norritec.main.MigrationTask;
import com.norritec.main.StopSessionDialog;
import com.norritec.main.TakePhotoDialog;
import com.norritec.main.WorkoutSaveTask;
import com.norritec.misc.AlertHelper;
import com.norritec.misc.AndroidVersion;
import com.norritec.misc.DontShowAgainPrefs;
import com.norritec.misc.FileCopyUtil;
import com.norritec.misc.FileUtil;
import com.norritec.misc.ImageSaver;
import com.norritec.misc.Logout;
import com.norritec.misc.NoMediaUtil;
import com.norritec.misc.PermissionUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens for clicks on its own buttons. All session state lives in fields shared by click
 * handlers, dialog listeners, the broadcast receiver and LogTimerTask. Receiver callbacks arrive
 * on the main thread, and the timer task posts back to it through runOnUiThread, so every field is
 * touched from a single thread.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    //Our map
    GoogleMap googleMap;

    //Polyline used to draw path
    Polyline route_line;
    //Marker placed on map showing current position
    Marker now_marker;
    //Circle showing accuracy
    Circle accuracy_circle;

    /**
     * For Status Field items
     */
    TextView tv1_top, tv1_btm, tv2_top, tv2_btm, tv3_top, tv3_btm, tv4_top, tv4_btm, tv5_top, tv5_btm, tv6_top, tv6_btm;
    LinearLayout toolbar_layout;
    /**
     * Spinner made visible while a delayed save is pending in onTempMapLoaded; runSaveTask hides
     * it again.
     */
    ProgressBar progress;

    //check gps
    static LocationManager locationManager = null;


    /**
     * Snapshot of the log interval taken in OpenSettings, so onActivityResult can compare it with
     * the value after the settings screen closes.
     */
    int timeInterval_Org;    //log interval in second

    //for progress bar
    ProgressDialog mProgressDialog;

    String logTag = "gpsloggerapp";

    //cumulative data of the current session
    CGPSPoint_cum gpspt_cum;

    /**
     * Both context and appctx refer to this activity itself; the application object is reached
     * through appctx.getApplicationContext().
     */
    Context context = this;
    Context appctx = this;
    /**
     * Registered in onCreate and unregistered in onDestroy, so broadcasts are handled only while
     * this activity exists.
     */
    MyReceiver gpsReceiver;
    //For Timer
    Timer timer_log;
    /**
     * Timer and task exist only between onTempMapLoaded and onLogTimerEnd (or onDestroy), and they
     * delay the save by three seconds.
     */
    LogTimerTask task;


    //for log runnable timer
    Runnable runLogTimer;
    /**
     * Wall-clock milliseconds at which the session began; on startup recovery it is taken from the
     * first stored summary, so the shown duration includes time the app was closed.
     */
    private long startTime;
    private long elapsedTime;
    /**
     * Runs runLogTimer on the main thread, which allows it to write to the TextViews directly.
     */
    private Handler handlerTimer = new Handler();

    //For Setting Activivity
    int byteShowHideItem_Org;


    //At most 100 data point is kept for drawing path
    final int MAX_DISPLAY_PT_SIZE = 100;
    /**
     * Last known state of the GPS provider, read from LocationManager.isProviderEnabled.
     */
    boolean bGPSEnabled = false;    //enable / disable GPS
    /**
     * Holds only recent points: onLocationUpdate trims it to MAX_DISPLAY_PT_SIZE - 1 while keeping
     * index 0, so its size is not the session's point count (TotalGPSCount is).
     */
    ArrayList<CGPSPoint> GPSList = new ArrayList<CGPSPoint>();    //array of GPS data
    ArrayList<NMEAData> NMEAList = new ArrayList<NMEAData>();      //array of NMEA sentence
    PolylineOptions polylineOptions;

    /**
     * Vertices of route_line. update_map_fields appends the newest GPSList point to it on every
     * call, and onLocationUpdate trims it the same way as GPSList.
     */
    List<LatLng> latlngList;   //for showing track trail, every time GPS fix

    /**
     * True once a start time has been taken. While it stays true, a new start of logging keeps the
     * existing startTime, and OnBtnDelete_Click clears it so the next session starts from zero.
     */
    boolean bLogTimer = false;

    //For Function Button
    ImageButton ibtnDebug;
    Button btnLog;
    ImageView ibtnCamera;
    Button btnPauseResume;
    Button btnStop;
    ImageView ivLock;
    ImageButton ibtnFollowPath;

    //For Save
    ArrayList<SummaryData> summaryList = new ArrayList<SummaryData>();


    //For Workout_data, rough data for initial drawing on Bound
    ArrayList<WorkoutData> tempList = new ArrayList<WorkoutData>();


    final int PATH1 = 1;
    final int PATH2 = 2;
    final int PATH1_PATH2 = 3;

    final int TIMED_TASK_TIMEOUT_SECOND = 26;

    //For Save
    boolean bLogging = false;
    /**
     * Paths of photos taken during the session, appended when the camera returns and handed to
     * WorkoutSaveTask.
     */
    ArrayList<String> photoFileList = new ArrayList<String>();  //List to store all photo file name
    /**
     * Set by createImageFile just before the camera starts, and read back in onActivityResult and
     * scanMediaFile once the camera returns.
     */
    String strTempPhotoPathname = "";                     //Store the location of latest taken photo
    /**
     * Image files made in OnBtnSave_Click when thumbnails are enabled and the network is
     * connected; empty strings tell the save task there are none.
     */
    String strGMAPPathname = "";
    String strGMAPPathname_L = "";
    /**
     * While true the service keeps sending positions but onLocationUpdate drops them, so paused
     * time adds no points.
     */
    boolean bPaused = false;
    /**
     * Starts locked; Pause/Resume and Stop ignore taps while it is true, and each of them locks
     * again after acting, so every use needs a fresh unlock.
     */
    boolean bLocked = true;


    //For DebugHelper
    boolean bVirtualGPS = false;


    //request code for Activities
    final int ACTION_MENU_CAMERA = 0;   //menu action
    final int ACTION_MENU_HISTORY = 1;
    final int ACTION_MENU_DATABASE = 2;
    final int ACTION_MENU_ABOUT = 3;

    //request code for request permission
    final int MYPERMISSION_REQUEST_STORAGE = 2000;
    /**
     * Request codes handed to PermissionUtil.requestPermissions and matched again in
     * onRequestPermissionsResult.
     */
    final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 2001;
    final int MY_PERMISSIONS_REQUEST_LOCATION = 2002;
    /**
     * Storage-gated action waiting for a permission result; set before the permission check so the
     * result callback knows what to run.
     */
    int iMenu_Action = 0;


    final int ACTION_LOG = 200;
    final int ACTION_HISTORY = 201;
    /**
     * Location-gated action waiting for a permission result, read by runLocationAction.
     */
    int iLocation_Action = 0;
    /**
     * Three rows of two status fields each; field i sits in row i / 2, so fields 4 and 5 share row
     * 2.
     */
    LinearLayout ll_line[] = new LinearLayout[3];
    LinearLayout ll_item[] = new LinearLayout[6];

    private final int NMEA_BUFFER_NUMBER = 5;

    //For Display Items
    boolean[] bLine = new boolean[3];
    /**
     * Type code shown in each of the six fields: 0 duration, 1 satellites, 2 lat/lng, 3 altitude,
     * 4 accuracy, 5 speed, 6 total distance, 7 max speed, following the titles set in
     * reset_ItemValue.
     */
    int[] iGpsItem = new int[6];

    double total_dist = 0;

    //For Current Log Recording Point
    GPSPointEx gpspt_ex = null;

    //For pre-Save
    SummaryData presave_summary = null;

    /**
     * Note and activity type chosen in the stop dialog, passed to WorkoutSaveTask.
     */
    String strNote_Photo = "";
    String strActivityTypeData_Photo = "";
    int iSnapshotDelay = 0;


    //GPS and NMEA data
    int noOfNMEA = 0;
    /**
     * Counts every recorded point of the session, unlike the trimmed GPSList; shown in brackets
     * after the duration. On startup it is set to the number of rows left in session_tmp.db.
     */
    int TotalGPSCount = 0;

    /**
     * Camera target used at zoom 0 when the map first becomes ready.
     */
    private LatLng defaultLatlng = new LatLng( 39, -100 );
    /**
     * Origin and destination texts taken from the stop dialog for the save task.
     */
    String strOrigin;
    String strDestination;
    /**
     * Virtual route selection sent to VirtualGPSService as PathIndex; loadPrefs defaults it to
     * oneIndex.
     */
    int pathIndex;
    final int zeroIndex = 0;
    /**
     * Trimming removes this index, which keeps element 0 as the fixed start of the trail.
     */
    final int oneIndex = 1;

    long row;
    /**
     * Set to 1 in onSaveInstanceState and to 0 in onCreate and refreshAfterLoad.
     */
    int stateFlag;
    /**
     * True only when onCreate restores a bundle; update_map_fields reads it once to place the
     * marker at gpspt_cum.endPoint when no points were restored.
     */
    boolean setMarker_after_restore;
    /**
     * True on a fresh start; while set, each map update moves the camera to the newest point.
     */
    boolean bFollowPath;
    Myapp app;


    /**
     * find view for the widget in layout
     */
    public void findViews() {
        // Must run before any method that touches a view; initVariables calls it first, and each
        // clickable view is routed to onClick.
        ibtnDebug = findViewById( R.id.ibtn_debug );
        ibtnDebug.setOnClickListener( this );
        btnLog = findViewById( R.id.btn_log );
        btnLog.setOnClickListener( this );
        ibtnCamera = findViewById( R.id.ibtn_camera );
        ibtnCamera.setOnClickListener( this );
        btnPauseResume = findViewById( R.id.btn_pauseResume );
        btnPauseResume.setOnClickListener( this );
        btnStop = findViewById( R.id.btn_stop );
        btnStop.setOnClickListener( this );
        ivLock = findViewById( R.id.iv_lock );
        ivLock.setOnClickListener( this );

        // Row containers whose visibility UpdateLineVisibility sets from bLine.
        ll_line[0] = findViewById( R.id.ll_line0 );
        ll_line[1] = findViewById( R.id.ll_line1 );
        ll_line[2] = findViewById( R.id.ll_line2 );

        ll_item[0] = findViewById( R.id.ll_item1 );
        ll_item[1] = findViewById( R.id.ll_item2 );
        ll_item[2] = findViewById( R.id.ll_item3 );
        ll_item[3] = findViewById( R.id.ll_item4 );
        ll_item[4] = findViewById( R.id.ll_item5 );
        ll_item[5] = findViewById( R.id.ll_item6 );


        // Top TextViews hold a field's title and bottom ones its value; several methods index them
        // in pairs by field number.
        tv1_top = findViewById( R.id.tv1_top );
        tv1_btm = findViewById( R.id.tv1_btm );

        tv2_top = findViewById( R.id.tv2_top );
        tv2_btm = findViewById( R.id.tv2_btm );

        tv3_top = findViewById( R.id.tv3_top );
        tv3_btm = findViewById( R.id.tv3_btm );

        tv4_top = findViewById( R.id.tv4_top );
        tv4_btm = findViewById( R.id.tv4_btm );

        tv5_top = findViewById( R.id.tv5_top );
        tv5_btm = findViewById( R.id.tv5_btm );

        tv6_top = findViewById( R.id.tv6_top );
        tv6_btm = findViewById( R.id.tv6_btm );

        toolbar_layout = findViewById( R.id.ll_toolbar );
        progress = findViewById( R.id.progressBar1 );
        // Hidden until a delayed save is pending.
        progress.setVisibility( ProgressBar.GONE );
        ibtnFollowPath = findViewById( R.id.ibtn_follow_path );
        ibtnFollowPath.setOnClickListener( this );
    }

    /**
     * button listener
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Each branch compares against a stored view reference, so a tap runs exactly one handler.
        if (v == ibtnFollowPath) {
            onFollow_path_click();
        }
        if (v == ibtnDebug) {
            OnBtn_Debug_AddPoint_Click( v );
        }
        if (v == btnPauseResume) {
            OnBtnPauseResume_Click( v );
        }
        if (v == btnLog) {
            OnBtnLog_Click( v );
        }
        if (v == ivLock) {
            OnBtnLock_Click( v );
        }
        if (v == btnStop) {
            OnBtnStop_Click( v );
        }
        if (v == ibtnCamera) {
            OnBtnCamera_Click( v );
        }
    }

    /**
     * Init variable
     */
    private void initVariables() {
        // Order matters: views must exist before ResetSession and reset_ItemValues write to them.
        // ResetSession runs while iGpsItem is still all zeros, so all six fields first show
        // Duration; loadSettings then loads the real types, and the final reset_ItemValues
        // relabels the fields to match.
        findViews();
        app.loadPreferences();
        onLevelChanged( app.getShowHideFlags() );
        ResetSession();

        // The debug button stays hidden, so OnBtn_Debug_AddPoint_Click is reached only if the view
        // is made visible elsewhere.
        ibtnDebug.setVisibility( View.GONE );
        loadSettings();
        UpdateLineVisibility();

        reset_ItemValues();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Logout.logVerbose( logTag, "" );
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_main );
        // Locked to portrait, so rotation does not recreate the activity; restoreState still runs
        // when the system rebuilds it.
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        //init all view
        app = (Myapp) appctx.getApplicationContext();
        // Created before initVariables because ResetSession calls gpspt_ex.reset().
        gpspt_ex = new GPSPointEx( appctx );
        presave_summary = new SummaryData( appctx );

        initVariables();

        if (FileUtil.isExternalStorageMounted()) {
            FileUtil.createExternalFolder( "GPSLogger_Pro" );
        }
        // googleMap stays null until onMapReady runs; drawing after a restore waits for that
        // callback because it needs the map.
        MapsInitializer.initialize( getApplicationContext() );
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById( R.id.map );
        mapFragment.getMapAsync( new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                googleMap = map;
                CameraPosition target = new CameraPosition.Builder().target( defaultLatlng ).zoom( 0 ).build();
                googleMap.animateCamera( CameraUpdateFactory.newCameraPosition( target ) );

                Log.d( logTag, "onMapReady: " );
                if (savedInstanceState != null) {
                    // Only after a bundle restore: redraws the saved trail and restarts logging on
                    // the new map instance.
                    refresh_after_restore();
                }
                applyMapType();
            }
        } );


        // latlngList has to exist before restoreState, which appends the saved vertices into it;
        // polylineOptions may be replaced by the bundled copy.
        polylineOptions = new PolylineOptions();
        latlngList = new ArrayList<LatLng>();


        stateFlag = 0;
        if (savedInstanceState != null)      //Restore fired
        {
            setMarker_after_restore = true;
            restoreState( savedInstanceState );
        } else {
            setMarker_after_restore = false;
            // Makes sure log.txt exists in the app directory on a fresh start; a failure to create
            // it is ignored.
            String logfile = Myapp.getAppDirectory() + "/log.txt";
            File file = new File( logfile );
            try                        //Create the log file
            {
                if (FileUtil.fileExists( logfile ) == false) {
                    file.createNewFile();
                }
            } catch (Exception e) {
            }

            bFollowPath = true;
        }

        // Overwritten below by the recovered row count.
        row = 0;

        //For displaying timing
        runLogTimer = new Runnable() {
            @Override
            public void run() {
                elapsedTime = System.currentTimeMillis() - startTime;
                showElapsed( elapsedTime );
                handlerTimer.postDelayed( this, 5 );
            }
        };
        // Optional rating prompt: OK opens the market page, and Cancel lets FileCopyUtil record
        // the refusal.
        if (FileCopyUtil.shouldShowRateDialog( context ) == true) {

            new AlertDialog.Builder( context )
                    .setTitle( getString( R.string.app_name ) )
                    .setIcon( R.drawable.gpslogger_pro_72 )
                    .setMessage( getString( R.string.RATE_DESC ) )
                    .setPositiveButton( context.getResources().getString( R.string.OK ),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AppLinks.openMarketPage( context );
                                }
                            } )
                    .setNegativeButton( getString( R.string.CANCEL ),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    FileCopyUtil.onRateDialogCancelled( context );
                                }
                            } )
                    .setCancelable( true )
                    .show();
        }

        // Asks the media scanner to index config.txt so it shows over USB; the same path is passed
        // twice.
        String configFilePathname = Environment.getExternalStorageDirectory().toString() + "/GPSLogger_Pro/config.txt";
        FileCopyUtil.scanFiles( appctx, new String[]{configFilePathname, configFilePathname} );

        // Hidden temp folder, plus a .nomedia marker that keeps gallery apps from indexing the app
        // directory.
        FileUtil.createFolder( Myapp.getAppDirectory() + "/.temp" );
        NoMediaUtil.createNoMediaFile( appctx, Myapp.getAppDirectory() + "/.nomedia" );

        //Register receiver
        gpsReceiver = new MyReceiver();
        // One receiver handles the real and the virtual service; each sends position, NMEA and
        // status actions.
        IntentFilter filter = new IntentFilter();
        filter.addAction( "ACTION_NMEA_gpsloggerpro" );
        filter.addAction( "ACTION_GPS_gpsloggerpro" );
        filter.addAction( "ACTION_STATUS_gpsloggerpro" );
        filter.addAction( "ACTION_NMEA_gpslogger_virtual" );
        filter.addAction( "ACTION_GPS_gpslogger_virtual" );
        filter.addAction( "ACTION_STATUS_gpslogger_virtual" );
        // From API 33 a runtime receiver must state whether it is exported; older levels use the
        // two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver( gpsReceiver, filter, Context.RECEIVER_NOT_EXPORTED );
        } else {
            registerReceiver( gpsReceiver, filter );
        }

        // Single progress dialog shared by the backup, migration and save tasks; dismissProgress
        // closes it in onDestroy.
        mProgressDialog = new ProgressDialog( context );
        // Shows the idle set of buttons unless a restore already set bLogging.
        onLoggingChanged(bLogging);

        //auto Recovery from database
        SessionDb.createAllTables( appctx );
        int nCount = DbUtil.countRows( appctx, "session_tmp.db", "workout", " id>0" );
        Log.v( logTag, "MainActivity.onCreate( ) - row in workout table = " + nCount );
        // The recovered row count becomes the displayed point count; for example 240 leftover rows
        // show as "(240)" after the duration.
        TotalGPSCount = nCount;
        row = nCount;
        if (nCount != 0) {
            ArrayList<SummaryData> cs = SessionDb.loadSummaries( appctx );
            Log.v( logTag, "MainActivity.onCreate( ) - row in summary table  = " + cs.size() );
            // Resuming also needs a summary row: its starttime becomes startTime, so reopening 30
            // minutes after a 10:00 start shows 00:30:00.
            if (cs.size() != 0) {
                CGPSPoint pt = SessionDb.get_order_workout_row( appctx, "workout" );
                if (pt != null) {
                    onLatLngUpdate( pt.latitude, pt.longitude );
                }
                SummaryData d1 = cs.get( 0 );
                Log.v( logTag, "MainActivity.onCreate( ) - workout start at = " + d1.formatShortDate( appctx ) );

                long nElapsed = System.currentTimeMillis() - d1.timestamp;
                startTime = d1.timestamp;
                showElapsed( nElapsed );
                // Restores bVirtualGPS and pathIndex so the same kind of service is restarted.
                loadPrefs();
                // Forced false so toggleLogging takes its start branch; passing true keeps the
                // recovered startTime.
                bLogging = false;
                toggleLogging( true );
            }
        }

        WorkoutDatabase2.ensureSummaryTable( context );
        // Shows the first-run message only when no workouts are saved yet; updateFollowIcon
        // matches the button to bFollowPath.
        showFirstRunDialog();
        updateFollowIcon();
    }

    @Override
    protected void onPause() {
        Logout.logVerbose( logTag, "" );
        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
        Logout.logVerbose( logTag, "" );
        // GPS availability is checked again on every resume, since the user may have turned
        // location off in system settings.
        checkGPS();
        WorkoutDatabase2.ensureSummaryTable( context );
        // Runs the backup migration each resume; refreshAfterLoad applies colors, map type and the
        // schema check once it reports completion.
        BackupMigrationTask t = new BackupMigrationTask( appctx, this, mProgressDialog );
        t.execute( "" );
        t.setCallback(new BackupMigrationTask.BackupCallback(){

                          @Override
                          public void onBackupDone(String filename, int size) {
                              refreshAfterLoad();
                          }
                      }
        );
    }

    /**
     * Theme colors, map type and the summary schema check run together after backup migration.
     */
    public void refreshAfterLoad() {
        applyColors();
        applyMapType();
        startOptimizeTask();
        stateFlag = 0;
    }

    /**
     * set map type to map
     */
    public void applyMapType() {
        // Maps the stored setting 0, 1, 2 to normal, terrain and satellite, and any other value to
        // normal; does nothing until the map is ready.
        int maptype = app.getMapType();
        if (googleMap != null) {
            switch (maptype) {

                case 0:
                    googleMap.setMapType( GoogleMap.MAP_TYPE_NORMAL );
                    break;
                case 1:
                    googleMap.setMapType( GoogleMap.MAP_TYPE_TERRAIN );
                    break;
                case 2:
                    googleMap.setMapType( GoogleMap.MAP_TYPE_SATELLITE );
                    break;
                default:
                    googleMap.setMapType( GoogleMap.MAP_TYPE_NORMAL );
                    break;
            }
        }
    }


    /**
     * Activity Lifecycle
     */
    @Override
    protected void onDestroy() {
        Logout.logVerbose( logTag, "" );
        // The receiver goes first so no broadcast reaches a dying activity; saveSettings copies
        // field choices into app before app.savePreferences writes them.
        unregisterReceiver( gpsReceiver );
        saveSettings();
        app.savePreferences( this, context );

        // Cancelling the pending save timer keeps onLogTimerEnd from running a save on a destroyed
        // activity.
        if (timer_log != null) {
            timer_log.cancel();
            timer_log = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        // The duration clock reposts itself; it stops with the screen.
        handlerTimer.removeCallbacks( runLogTimer );


        super.onDestroy();
        dismissProgress();
    }

    public void dismissProgress() {
        // Dismisses only when it is showing, so repeated calls have no effect.
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * apply theme color
     */
    public void applyColors() {
        // The text fallback is opaque black. Color.parseColor throws on a malformed string, which
        // is why each parse falls back to a fixed value.
        int default_color = 0x00ffffe0;
        int nBgColor = 0xff000000;
        TextView[] tv_array = new TextView[]{
                tv1_top, tv1_btm, tv2_top, tv2_btm, tv3_top, tv3_btm, tv4_top, tv4_btm, tv5_top, tv5_btm, tv6_top, tv6_btm
        };
        // Theme colors are color strings such as "#00ff00", which parses to 0xff00ff00.
        String theme_textcolor = app.theme.getTextColor();
        String theme_bgcolor = app.theme.getBackgroundColor();

        //background
        for (int i = 0; i < 3; i++) {
            int color;
            try {
                color = Color.parseColor( theme_bgcolor );
            } catch (Exception e) {
                color = default_color;
            }
            // Only the three row containers get the background; the items inside inherit it
            // visually.
            ll_line[i].setBackgroundColor(color);
        }
        //textcolor
        for (int i = 0; i < tv_array.length; i++) {
            int color;
            try {
                color = Color.parseColor( theme_textcolor );
            } catch (Exception e) {
                color = nBgColor;
            }
            tv_array[i].setTextColor(color);
        }
    }

    /**
     * reset all textview items to their titles and default values
     */
    public void reset_ItemValues() {
        // Gives every field the title of its type and a placeholder such as "---", used at startup
        // and when a session is cleared.
        for (int i=0; i < ll_item.length; i++)  {
            reset_ItemValue( i );
        }
    }

    /**
     * Indices outside 0..5 return without change. Altitude and Accuracy both take the altitude
     * unit label, and a type code outside 0..7 leaves the field untouched.
     */
    public void reset_ItemValue(int col_idx) { //textview index , save in gpsitem
        TextView [] tv_top = {
                tv1_top, tv2_top, tv3_top, tv4_top, tv5_top, tv6_top
        };
        TextView [] tv_btm = {
                tv1_btm, tv2_btm, tv3_btm, tv4_btm, tv5_btm, tv6_btm
        };
        CGPSPoint pt = new CGPSPoint( appctx );
        // The range check comes after the arrays and pt are built, so those are created even for a
        // rejected index.
        if ((col_idx < 0) || (col_idx >= 6)) {
            return;
        }
        switch (iGpsItem[col_idx]) {
            case 0:
                tv_top[col_idx].setText( getString( R.string.DURATION ) );
                tv_btm[col_idx].setText( "00:00:00" );
                break;
            case 1:
                tv_top[col_idx].setText( getString( R.string.SATELLITE ) );
                tv_btm[col_idx].setText( "---" );
                break;
            case 2:       //title "Lat , Lng" , textbottom= data
                tv_top[col_idx].setText( getString( R.string.LATLNG_SHORT ) );
                tv_btm[col_idx].setText( "---" );
                break;
            case 3:       //title "Altitude" , textbottom= data
                tv_top[col_idx].setText( getString( R.string.ALTITUDE ) + " (" + pt.altitudeUnitLabel( appctx ) + ")" );
                tv_btm[col_idx].setText( "---" );
                break;
            case 4:       //title "Accuracy" , textbottom= data
                tv_top[col_idx].setText( getString( R.string.ACCURACY ) + " (" + pt.altitudeUnitLabel( appctx ) + ")" );
                tv_btm[col_idx].setText( "---" );
                break;
            case 5:       //title "Speed" , textbottom= data
                tv_top[col_idx].setText( getString( R.string.SPEED ) + " (" + pt.speedUnitLabel( appctx ) + ")" );
                tv_btm[col_idx].setText( "---" );
                break;
            case 6:       //title "Total Dist" , textbottom= data
                tv_top[col_idx].setText( getString( R.string.TOT_DIST ) + " (" + pt.distanceUnitLabel( appctx ) + ")" );
                tv_btm[col_idx].setText( "---" );
                break;
            case 7:       //title "Max speed" , textbottom= data
                tv_top[col_idx].setText( getString( R.string.MAX_SPEED ) + " (" + pt.speedUnitLabel( appctx ) + ")" );
                tv_btm[col_idx].setText( "---" );
                break;

            default:
                break;
        }
    }

    /**
     * Reset all value in panel
     */
    public void ResetSession() {
        // Clears the panel for a new session: updateTime refreshes the clock only while logging,
        // checkGPS may call finish() on a device without location, and gpspt_ex loses its
        // readings.
        updateTime();
        checkGPS();
        total_dist = 0;
        gpspt_ex.reset();
        reset_ItemValues();
    }


    /**
     * Hands the current session objects to DebugHelper; when it completes, its resulting flag,
     * counter, totals and path index are copied back through applyVirtualPath.
     */
    public void OnBtn_Debug_AddPoint_Click(View v) {
        final DebugHelper dh = new DebugHelper();
        dh.showDialog( appctx, this, GPSList, NMEAList, gpspt_cum, gpspt_ex, googleMap, route_line, polylineOptions, now_marker, latlngList, TotalGPSCount, bVirtualGPS, pathIndex, new DebugHelper.CompletionListener() {
            @Override
            public void onComplete(int nSelected) {
                applyVirtualPath( dh.virtualGps, dh.pointCount, dh.cumulative, dh.pathIndex );
            }

        } );
    }

    /**
     * Adopts values produced by DebugHelper, redraws map and fields, and persists bVirtualGPS and
     * pathIndex so startup recovery uses them.
     */
    public void applyVirtualPath(boolean virtualgps, int nrow, CGPSPoint_cum prt_cum, int id) {
        bVirtualGPS = virtualgps;
        TotalGPSCount = nrow;
        gpspt_cum = prt_cum;
        pathIndex = id;

        updateTime();
        update_map_fields();
        refresh_ItemValues();
        savePrefs();
    }

    /**
     * Prepares the map image for a save. bLogging is cleared, and a subsample of the session
     * points is loaded with the two limits below.
     */
    public void loadTempBounds() {//load bound
        bLogging = false;
        tempList.clear();


        final int SHORT_WORKOUT_FAILOVER = 3600;
        final int SHORT_WORKOUT_THRESHOLD = 32;

        tempList = SessionDb.Read_Workout_Table_V2_subsample(appctx,SHORT_WORKOUT_FAILOVER,SHORT_WORKOUT_THRESHOLD);

        Log.v(logTag, " PreSave_Set_bound_and_maploaded : tempList size() = "+tempList.size());

        // With no sampled points there is nothing to frame, so the save runs at once.
        if (tempList.size() == 0) {
            runSaveTask();
        } else {//need to set bound
            // The map type is forced to normal for the image; the save-completed dialog later
            // restores the user's chosen type.
            googleMap.setMapType( GoogleMap.MAP_TYPE_NORMAL );

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int i = 0; i < tempList.size(); i++) {
                WorkoutData wdata = tempList.get( i );
                builder.include( new LatLng( wdata.getLatitude(), wdata.getLongitude() ) );
            }

            // Fits all sampled points with 50 pixels of padding; onMapLoaded waits for tiles
            // before the track is drawn.
            googleMap.moveCamera( CameraUpdateFactory.newLatLngBounds( builder.build(), 50 ) );

            googleMap.setOnMapLoadedCallback( new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    onTempMapLoaded();
                }
            } );
        }
    }

    /**
     * Draws the sampled track, then waits three seconds before saving. scheduleAtFixedRate would
     * repeat every 3000 ms, but onLogTimerEnd cancels the timer on its first run, so the save runs
     * once.
     */
    public void onTempMapLoaded() {
        drawWorkoutPath( tempList );
        tempList.clear();

        //save after 3 seconds
        timer_log = new Timer();
        task = new LogTimerTask();
        timer_log.scheduleAtFixedRate( task , 3000, 3000 );
        progress.setVisibility( ProgressBar.VISIBLE );
    }

    /**
     * The argument is ignored; updateButtons reads the bLogging field.
     */
    public void onLoggingChanged(boolean bLog) {
        updateButtons();
    }

    public void updateButtons() {
        // Looked up on each call because this container is not kept in a field.
        final LinearLayout ll_lock = findViewById( R.id.ll_lock );
        // While logging, Log is hidden and Pause/Resume, Stop, lock, camera and follow controls
        // show; otherwise only Log remains.
        if (bLogging) {
            btnLog.setVisibility( View.GONE );
            btnPauseResume.setVisibility( View.VISIBLE );
            btnStop.setVisibility( View.VISIBLE );
            ivLock.setVisibility( View.VISIBLE );
            ll_lock.setVisibility( View.VISIBLE );
            ivLock.setImageResource( bLocked ? R.drawable.icon_lock_white : R.drawable.icon_unlock_white );
            // Locked controls are drawn in grey so it is plain that taps will be ignored until
            // unlocked.
            if (bLocked) {
                btnStop.setBackgroundColor( Color.rgb( 232, 232, 232 ) );
                btnPauseResume.setBackgroundColor( Color.rgb( 232, 232, 232 ) );
                btnStop.setTextColor( Color.rgb( 180, 180, 180 ) );
                btnPauseResume.setTextColor( Color.rgb( 180, 180, 180 ) );
            } else {
                btnStop.setBackgroundColor( Color.rgb( 255, 68, 68 ) );
                btnPauseResume.setBackgroundColor( Color.rgb( 255, 187, 51 ) );
                btnStop.setTextColor( Color.rgb( 255, 255, 255 ) );
                btnPauseResume.setTextColor( Color.rgb( 255, 255, 255 ) );
            }
            // The label shows the action a tap would perform: Resume while paused, Pause
            // otherwise.
            btnPauseResume.setText( bPaused ? getString( R.string.RESUME ) : getString( R.string.PAUSE ) );
            ibtnCamera.setVisibility( bLogging ? View.VISIBLE : View.GONE );
            ibtnFollowPath.setVisibility( bLogging ? View.VISIBLE : View.GONE );
        } else {
            btnLog.setVisibility( View.VISIBLE );
            btnPauseResume.setVisibility( View.GONE );
            btnStop.setVisibility( View.GONE );
            ivLock.setVisibility( View.GONE );
            ibtnCamera.setVisibility( View.GONE );
            ll_lock.setVisibility( View.GONE );
            ibtnFollowPath.setVisibility( View.GONE );
        }
    }

    /**
     * Toggling redraws the buttons so their grey or colored look follows the lock state.
     */
    public void OnBtnLock_Click(View v) {
        bLocked = !bLocked;
        updateButtons();
    }

    /**
     * Ignored while locked. It toggles pausing and relocks, so pausing and resuming each need an
     * unlock first.
     */
    public void OnBtnPauseResume_Click(View v) {
        if (!bLocked) {
            bPaused = !bPaused;
            bLocked = true;
            updateButtons();
        }
    }

    /**
     * Ignored while locked. Both services are stopped because either kind may be running; the
     * session dialog then decides between saving and discarding.
     */
    public void OnBtnStop_Click(View v) {
        if (!bLocked) {
            bPaused = false;
            bLocked = true;
            stopLogService();
            stopVirtualService();
            bLogging = false;
            onLoggingChanged( bLogging );
            showSessionPauseDialog();
        }
    }

    public void showGPSOffDialog() {
        // Not cancelable, so the user must choose; Activate opens the system location settings
        // screen.
        new AlertDialog.Builder( appctx )
                .setTitle( appctx.getString( R.string.app_name ) )
                .setIcon( R.drawable.ic_launcher )
                .setMessage( appctx.getString( R.string.GPS_OFF ) )
                .setPositiveButton( appctx.getString( R.string.ACTIVATE ),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                //start settings screen
                                Intent it = new Intent( android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS );
                                startActivity( it );
                            }
                        } )
                .setNegativeButton( appctx.getString( R.string.CANCEL ),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        } )
                .setCancelable( false )
                .show();
    }

    /**
     * Goes through the location permission gate; ACTION_LOG ends in toggleLogging(false).
     */
    public void OnBtnLog_Click(View v) {
        startActionWithLocation( ACTION_LOG );
    }

    /**
     * Starts logging when idle and stops it when active. bRestore true keeps the existing
     * startTime for a recovered session. With the GPS provider off it only shows the settings
     * dialog and stays idle.
     */
    public void toggleLogging(boolean bRestore) {
        updateTime();
        if (!bLogging) {//START Log feature
            locationManager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
            bGPSEnabled = locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
            if (!bGPSEnabled) {             //If GPS is disabled
                showGPSOffDialog();
            } else {
                // startTime is taken only on the first start since the last clear, and never when
                // restoring.
                if (bLogTimer == false)        //Timer is not running
                {
                    if (bRestore == false) {
                        startTime = System.currentTimeMillis();
                    }
                    bLogTimer = true;
                }

                // Removing pending callbacks before posting prevents two runLogTimer chains, which
                // would each repost every 5 ms.
                handlerTimer.removeCallbacks( runLogTimer );
                handlerTimer.postDelayed( runLogTimer, 0 );

                bLogging = true;
                onLoggingChanged( bLogging );

                // bVirtualGPS selects which service produces positions; both report through the
                // same receiver.
                if (bVirtualGPS == false) {
                    startLogService();
                } else {
                    Start_Virtual_LogService();
                }
            }
        } else {//STOP Log feature
            // Same stop path as the Stop button, but without the lock check.
            stopLogService();
            stopVirtualService();
            bLogging = false;
            onLoggingChanged( bLogging );
            showSessionPauseDialog();
        }
    }

    /**
     * Discard wipes the session through OnBtnDelete_Click. Any other result copies origin,
     * destination, note and sport type from the dialog and goes on to save.
     */
    public void showSessionPauseDialog() {
        final StopSessionDialog dlg = new StopSessionDialog();
        dlg.init( appctx, this, getString( R.string.SESSION_PAUSE ), gpspt_cum );
        dlg.show();
        dlg.setListener( new DialogListeners.ChoiceListener() {
            @Override
            public void onChoice(String response, int nResult) {
                if (nResult == StopSessionDialog.DISCARD_RESULT) {
                    bLogging = false;
                    onLoggingChanged( bLogging );
                    OnBtnDelete_Click( null );
                } else {
                    bLogging = false;
                    onLoggingChanged( bLogging );
                    strOrigin = dlg.origin;
                    strDestination = dlg.dest;
                    setNoteAndActivity( dlg.note ,dlg.sportType);
                }
            }
        } );
    }

    /**
     * Stores the dialog's note and activity type, then starts the save path.
     */
    public void setNoteAndActivity(String note, String sporttype) {
        strNote_Photo = note;
        strActivityTypeData_Photo = sporttype;
        OnBtnSave_Click( null );
    }

    /**
     * An empty session (no workout rows, or no running totals) is wiped and reported instead of
     * saved. Offline, or with thumbnails off, the save runs at once with empty image paths;
     * otherwise two image files are created and the map is framed first by loadTempBounds.
     */
    public void OnBtnSave_Click(View v) {//Before save make sure there is data in the workout table
        int nCount = DbUtil.countRows( appctx, "session_tmp.db", "workout", " id > 0 " );//row count in workout database
        if ((nCount == 0) || (gpspt_cum == null)) {
            OnBtnDelete_Click( null );
            AlertHelper.showAlert( context, this, getString( R.string.SAVE ), getString( R.string.NO_DATA_TO_SAVE ) );
        } else {
            if (!FileCopyUtil.isNetworkConnected( appctx )) {
                strGMAPPathname = "";
                strGMAPPathname_L = "";
                runSaveTask();
            } else {
                if (app.createThumbnailOnSaving == true) {
                    try {
                        strGMAPPathname = ImageSaver.createImageFile( Myapp.getFilesDirPath( appctx ) );
                        strGMAPPathname_L = ImageSaver.createImageFile( Myapp.getFilesDirPath( appctx ) );
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        strGMAPPathname = "";
                        strGMAPPathname_L = "";
                    }
                    loadTempBounds();
                } else {
                    strGMAPPathname = "";
                    strGMAPPathname_L = "";
                    runSaveTask();
                }
            }
        }
    }

    /**
     * Passes the whole session to WorkoutSaveTask. When the save finishes, the OK button releases
     * the summary id, wipes the session and restores the user's map type, which loadTempBounds had
     * switched to normal.
     */
    public void runSaveTask() {
        progress.setVisibility( ProgressBar.GONE );
        WorkoutSaveTask t = new WorkoutSaveTask( appctx, this, mProgressDialog, GPSList, NMEAList, strGMAPPathname, strGMAPPathname_L, presave_summary, strNote_Photo, photoFileList, iSnapshotDelay, googleMap, gpspt_cum, TotalGPSCount, strActivityTypeData_Photo, strOrigin, strDestination );
        t.execute( "" );
        t.setListener(new WorkoutSaveTask.SaveCallback() {
                          @Override
                          public void onSaved(String filename, int size) {
                              new AlertDialog.Builder( appctx )
                                      .setTitle( appctx.getString( R.string.app_name ) )
                                      .setIcon( R.drawable.gpslogger_pro_72 )
                                      .setMessage( appctx.getString( R.string.SAVE_COMPLETED ) )
                                      .setPositiveButton( appctx.getResources().getString( R.string.OK ),
                                              new DialogInterface.OnClickListener() {
                                                  @Override
                                                  public void onClick(DialogInterface dialog, int which) {
                                                      dialog.cancel();
                                                      presave_summary.setId( -1 );    //Release id field
                                                      OnBtnDelete_Click( null );
                                                      switch (app.getMapType()) {
                                                          case 0:
                                                              googleMap.setMapType( GoogleMap.MAP_TYPE_NORMAL );
                                                              break;
                                                          case 1:
                                                              googleMap.setMapType( GoogleMap.MAP_TYPE_TERRAIN );
                                                              break;
                                                          case 2:
                                                              googleMap.setMapType( GoogleMap.MAP_TYPE_SATELLITE );
                                                              break;
                                                          default:
                                                              googleMap.setMapType( GoogleMap.MAP_TYPE_NORMAL );
                                                              break;
                                                      }
                                                  }
                                              } )
                                      .setCancelable( false )
                                      .show();
                          }
                      }

        );
    }

    /**
     * cancel everything
     *
     * @param v : view right now, not used
     */
    public void OnBtnDelete_Click(View v) {
        GPSList.clear();
        NMEAList.clear();      //array of NMEA sentence

        updateTime();
        ResetSession();
        if (route_line != null) {
            googleMap.clear();
            if (now_marker != null) {
                now_marker.remove();
            }
            if (route_line != null) {
                route_line.remove();
            }

            route_line = null;
            now_marker = null;
            latlngList.clear();

            if (accuracy_circle != null) {
                accuracy_circle.remove();
            }
            accuracy_circle = null;
        }

        // Stops the duration clock and clears bLogTimer so the next start takes a fresh startTime.
        handlerTimer.removeCallbacks( runLogTimer );
        bLogTimer = false;

        photoFileList.clear();
        if (presave_summary.getId() != -1) {
        }
        // An id of -1 marks the summary as not attached to a saved record.
        presave_summary.setId( -1 );
        noOfNMEA = 0;
        TotalGPSCount = 0;
        gpspt_cum = null;


        toolbar_layout.setVisibility( View.VISIBLE );   //show toolbar

        //Recreate Database
        appctx.getDatabasePath("session_tmp.db").delete();
        SessionDb.createAllTables(appctx); //recreate db
        Log.v(logTag, "Delete all data in session_tmp.db");
    }

    /**
     * Update elapsedTime Text
     */
    private void updateTime() {
        if (bLogging) {
            elapsedTime = System.currentTimeMillis() - startTime;
            showElapsed( elapsedTime );
        }
    }

    /**
     * check if GPS sensor is available and GPS provider is enabled
     */
    private void checkGPS() {
        // GPS present in the Device?
        if (context.getPackageManager().hasSystemFeature( PackageManager.FEATURE_LOCATION ) == false) {
            //No GPS Found
            AlertHelper.showAlert( context, this, getString( R.string.MESSAGE ), getString( R.string.NO_GPS_SENSOR ) );
            // finish() does not return early, so the provider check below still runs.
            finish();
        }
        locationManager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
        // isProviderEnabled reports the user setting; the value is kept in bGPSEnabled.
        bGPSEnabled = locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );        //Found GPS but check if it is enabled
        onGPSEnableChange( bGPSEnabled );
    }

    /**
     * Function called when gps enable or disable
     *
     * @param benable
     */
    private void onGPSEnableChange(boolean benable) {
    }

    public void onNMEAChanged(long ntime, String nmea) {
    }

    /**
     * working function when GPS data changed
     */
    public void onLocationUpdate(long ntime, double nlatitude, double nlongitude, double naltitude, float naccuracy) {
        if ((bPaused == false) && (bLogging == true)) {

            //Update GPS point
            CGPSPoint pt = new CGPSPoint( appctx );
            pt.time = ntime;
            pt.latitude = nlatitude;
            pt.longitude = nlongitude;
            pt.altitude = naltitude;
            // Added before the map is updated, because update_map_fields draws from the last
            // GPSList entry.
            GPSList.add( pt );

            Log.d( logTag, "onLocationChangeEx: time=" + ntime + ", lat=" + nlatitude + ", lng=" + nlongitude );
            //Show current reading on the panel
            gpspt_ex.setPosition( nlatitude, nlongitude, naltitude );
            gpspt_ex.setAccuracy( naccuracy );

            //Update gpspt_cum data
            if (gpspt_cum == null) {
                // The first point seeds the running totals; later points are added to them.
                gpspt_cum = new CGPSPoint_cum( appctx, pt );
            } else {
                gpspt_cum.addPoint( pt );
            }

            //Update GPSPtEx cum data
            gpspt_ex.setSpeed( gpspt_cum.speed );
            gpspt_ex.updateMaxSpeed( gpspt_cum.speed );
            gpspt_ex.setDistance( gpspt_cum.distance / 1000.0 );


            updateTime();    //update elapsed time on screen
            update_map_fields();
            refresh_ItemValues();

            //Update the re-coded pt cumulative data to GPSList.
            CGPSPoint pt_new = GPSList.get( GPSList.size() - 1 );
            // Running distance in metres becomes km, e.g. 2500 m gives 2.5; speed in m/s times 3.6
            // gives km/h, e.g. 5 m/s gives 18.
            pt_new.distance = gpspt_cum.distance / 1000.0;   //unit=km
            pt_new.speed = gpspt_cum.speed * 3.6;
            GPSList.set( GPSList.size() - 1, pt_new ); //changed the newest data

            // Counts every recorded point, including those later trimmed from the lists.
            TotalGPSCount++;
            // With 100 entries, index 1 is removed once leaving 99, so the start point at index 0
            // stays and the trail keeps the most recent 98 after it.
            while (latlngList.size() >= MAX_DISPLAY_PT_SIZE)    //remove 2nd oldest element
            {
                latlngList.remove( oneIndex );    //index 0 should not be removed to keep the starting point is fixed
            }
            while (GPSList.size() >= MAX_DISPLAY_PT_SIZE)    //remove 2nd oldest element
            {
                GPSList.remove( oneIndex );    //index 0 should not be removed to keep the starting point is fixed
            }

        }
    }

    /**
     * update GoogleMap contents
     */
    public void update_map_fields() {
        CGPSPoint pt = new CGPSPoint( appctx );
        int GPSListSize = GPSList.size();


        // Width and color are set on each call, but an existing route_line keeps the options it
        // was created with.
        polylineOptions.width( 10 );
        polylineOptions.color( 0x80FEFEF0 );

        if (GPSList.size() > 0) {
            CGPSPoint pt_new = GPSList.get( GPSList.size() - 1 );
            if (now_marker == null) {
                now_marker = googleMap.addMarker( new MarkerOptions().position( new LatLng( pt_new.latitude, pt_new.longitude ) ).icon( BitmapDescriptorFactory.defaultMarker(
                        BitmapDescriptorFactory.HUE_MAGENTA ) ) );
            } else {
                now_marker.setPosition( new LatLng( pt_new.latitude, pt_new.longitude ) );
            }

            LatLng latLng = new LatLng( pt_new.latitude, pt_new.longitude );
            latlngList.add( latLng );

            // The circle radius, in metres, is gpspt_ex.accuracy, filled from the broadcast's
            // ACCURACY extra.
            if (app.showAccuracy) {
                if (accuracy_circle == null) {
                    CircleOptions circle_opt = new CircleOptions()
                            .center( new LatLng( pt_new.latitude, pt_new.longitude ) )
                            .radius( gpspt_ex.accuracy )
                            .strokeColor( 0xff8ebde7 )
                            .fillColor( 0x408ebde7 )
                            .strokeWidth( 8 );
                    accuracy_circle = googleMap.addCircle( circle_opt );
                } else {
                    accuracy_circle.setCenter( new LatLng( pt_new.latitude, pt_new.longitude ) );
                    accuracy_circle.setRadius( gpspt_ex.accuracy );
                }
            }
        }
        // After a restore GPSList can be empty, so the marker is placed at the last recorded point
        // held by gpspt_cum; the flag is cleared so this happens once.
        if (setMarker_after_restore == true) {   //setMarker_after_restore = true only after the state is restored
            setMarker_after_restore = false;
            if ((GPSList.size() == 0) && (gpspt_cum != null)) {
                CGPSPoint pt_new = gpspt_cum.endPoint;
                if (now_marker == null) {
                    now_marker = googleMap.addMarker( new MarkerOptions().position( new LatLng( pt_new.latitude, pt_new.longitude ) ).icon( BitmapDescriptorFactory.defaultMarker(
                            BitmapDescriptorFactory.HUE_MAGENTA ) ) );
                } else {
                    now_marker.setPosition( new LatLng( pt_new.latitude, pt_new.longitude ) );
                }
            }
        }

        // The polyline is created once per map and then only gets its point list replaced, so
        // clearing latlngList empties the drawn trail.
        if (route_line == null) {
            route_line = googleMap.addPolyline( polylineOptions );
        }

        route_line.setPoints( latlngList );


        if (bFollowPath) {
            float current_zoom = googleMap.getCameraPosition().zoom;
            // Zooms in to at least 17 and never zooms out: a current zoom of 12 becomes 17, and 18
            // stays 18.
            float new_zoom = (current_zoom < 17) ? 17 : current_zoom;
            if (GPSList.size() == 0) {
                return;
            }
            CGPSPoint pt_new = GPSList.get( GPSList.size() - 1 );
            CameraPosition target = new CameraPosition.Builder().target( new LatLng( pt_new.latitude, pt_new.longitude ) ).zoom( new_zoom ).build();
            googleMap.animateCamera( CameraUpdateFactory.newCameraPosition( target ) );
        }
    }


    /**
     * Menu function
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate( R.menu.main, menu );
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final Context context = this;
        if (item.getItemId() == R.id.menu_setting) {
            OpenSettings( context );
            return true;
        }
        if (item.getItemId() == R.id.menu_add) {
            addLine();
            return true;
        }
        if (item.getItemId() == R.id.menu_history) {
            openHistory( context );
            return true;
        }
        if (item.getItemId() == R.id.menu_gps) {
            Intent it = new Intent( android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS );
            startActivity( it );
            return true;
        }
        if (item.getItemId() == R.id.menu_database) {
            openDatabase();
            return true;
        }


        if (item.getItemId() == R.id.menu_faq) {
            openFaq();
            return true;
        }
        if (item.getItemId() == R.id.menu_about) {
            openAbout( context );
            return true;
        }
        return super.onOptionsItemSelected( item );
    }

    /**
     * Setting Activity
     *
     * @param ctx
     */
    public void OpenSettings(Context ctx) {
        byteShowHideItem_Org = app.getShowHideFlags();
        timeInterval_Org = app.getTimeInterval();
        Intent it = new Intent( this, setting_activity.class );
        startActivityForResult( it, 1 );
    }

    /**
     * show the time with format hh:mm:ss followed by the GPS point count.
     * Assume elapsedTime millisecond is positive.
     *
     * @param ntime    input time in millisecond
     */
    void showElapsed(long ntime) {
        float elapsedTime = (float) (ntime / 1000.0);
        float temp = elapsedTime;
        long hr = (long) (temp / 3600);               //Get hour
        long min = (long) ((temp - 3600 * hr) / 60.0);  //Get minute
        long sec = (long) (temp - 3600 * hr - 60 * min);  //integer second
        long millisec = (long) ((temp - 3600 * hr - 60 * min - sec) * 1000);  //Millisecond

        // Written only to the fields whose type is Duration.
        String s = String.format( "%02d:%02d:%02d", hr, min, sec ) + " (" + TotalGPSCount + ")";
        setDurationText( s );
    }


    /**
     * Yes clears the point lists and finishes; More opens the developer's app list; No leaves
     * everything as it is.
     */
    public void confirmExit() {
        final MessageDialog dlg = new MessageDialog();
        dlg.setup( appctx, this, getString( R.string.app_name ), getString( R.string.EXIT_PROGRAM ), getString( R.string.OK ), getString( R.string.CANCEL ), getString( R.string.MORE_APP ), R
                .drawable.gpslogger_pro_72 );
        dlg.show();
        dlg.setListener( new DialogListeners.ChoiceListener() {
            @Override
            public void onChoice(String response, int nResult) {
                if (nResult == MessageDialog.buttonPositive) //yes
                {
                    GPSList.clear();
                    NMEAList.clear();
                    finish();
                } else if (nResult == MessageDialog.buttonNeutral) //more app
                {
                    AppLinks.openMoreApps( appctx );
                } else if (nResult == MessageDialog.buttonNegative) //no
                {

                }
            }
        } );
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Only the key-down of Back is consumed, so the exit dialog opens once per press; all
        // other keys go to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK: {
                    confirmExit();

                    return true;
                }
            }
        }
        return super.dispatchKeyEvent( event );
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 comes from settings: unit labels and values are redrawn because units may have
        // changed.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                refresh_ItemValues();
                int show_hide_flag = app.getShowHideFlags();
                int timeinterval = app.getTimeInterval();

                if (timeInterval_Org != timeinterval) {  //log time interval is changed
                }

            } else {
                Log.w( logTag, "Unknown Activity Result! " + resultCode );
            }
        }
        // Code 2 comes from the camera: on success the photo path is kept in memory and in the
        // session database, indexed by the media scanner and shown briefly.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                Log.i( logTag, "take phone return " );
                photoFileList.add( strTempPhotoPathname );
                SessionDb.add_photo_file_name(appctx, strTempPhotoPathname );
                scanMediaFile();
                Toast.makeText( appctx, FileCopyUtil.getFileName( strTempPhotoPathname ), Toast.LENGTH_SHORT ).show();
            }
        }
    }

    public void onLevelChanged(int new_level) {
    }

    /**
     * History needs two gates in turn: storage first (runStorageAction calls requestHistory), then
     * location (runLocationAction starts the history screen).
     */
    public void openHistory(Context ctx) {
        startActionWithStorage( ACTION_MENU_HISTORY );
    }

    public void requestHistory() {
        startActionWithLocation( ACTION_HISTORY );

    }


    public void openAbout(Context ctx) {
        startActionWithStorage( ACTION_MENU_ABOUT );
    }

    public void startAbout() {
        startActivity( new Intent( appctx, Activity_about.class ) );

    }

    /**
     * Button Function here
     *
     * @param v
     */
    public void OnBtnCamera_Click(View v) {
        startActionWithStorage( ACTION_MENU_CAMERA );
    }

    public void showCameraDialog() {
        TakePhotoDialog takePhotoDlg = new TakePhotoDialog();
        takePhotoDlg.init( appctx, this, getString( R.string.app_name ) );
        takePhotoDlg.show();
        takePhotoDlg.setListener( new DialogListeners.ChoiceListener() {

            @Override
            public void onChoice(String response, int nResult) {
                if (nResult == TakePhotoDialog.TAKE_PHOTO_RESULT) {
                    capturePhoto();
                }
            }
        } );
    }

    /**
     * Launches only when some app can handle the capture intent and the target file exists. From
     * API 23 a FileProvider content URI with read permission is passed; earlier levels use a plain
     * file URI. Request code 2 brings the result back.
     */
    public void capturePhoto() {
        Intent takePictureIntent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
        if (takePictureIntent.resolveActivity( getPackageManager() ) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    takePictureIntent.putExtra( MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile( appctx, "com.norritec.gpsloggerpro.myfileprovider", photoFile ) );
                    takePictureIntent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
                    startActivityForResult( takePictureIntent, 2 );
                } else {
                    takePictureIntent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile( photoFile ) );
                    startActivityForResult( takePictureIntent, 2 );
                }
            }
        }
    }

    /**
     * create temporially photo file
     *
     * @return
     * @throws IOException
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat( "yyyyMMdd_HHmmss" ).format( new Date() );
        String imageFileName = "" + "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES );
        File image = File.createTempFile(
                imageFileName,  // prefix
                ".jpg",         // suffix
                storageDir      // directory
        );

        // Save a file: path for use with ACTION_VIEW intents
        strTempPhotoPathname = image.getAbsolutePath();

        Log.v( "PHOTO", "image file location = " + image.getAbsolutePath() );
        return image;
    }

    /**
     * Broadcasts a media-scan request so gallery apps list the new photo.
     */
    private void scanMediaFile() {
        // scan media file
        Intent mediaScanIntent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE );
        File f = new File( strTempPhotoPathname );
        Uri contentUri = Uri.fromFile( f );
        mediaScanIntent.setData( contentUri );
        this.sendBroadcast( mediaScanIntent );
    }

    /**
     * item view click
     */
    public void OnLL_Item1_Click(View v) {
        showItemDialog( 0 );
    }

    public void OnLL_Item2_Click(View v) {
        showItemDialog( 1 );
    }

    public void OnLL_Item3_Click(View v) {
        showItemDialog( 2 );
    }

    public void OnLL_Item4_Click(View v) {
        showItemDialog( 3 );
    }

    public void OnLL_Item5_Click(View v) {
        showItemDialog( 4 );
    }

    public void OnLL_Item6_Click(View v) {
        showItemDialog( 5 );
    }

    /**
     * Preselects the field's current type. Change stores the checked type, defaulting to 0
     * (Duration) if none is checked; Delete hides the whole row item_number / 2, e.g. field 3
     * hides row 1 with fields 2 and 3.
     */
    public void showItemDialog(final int item_number) {    //item number 0~5, row number is itemnumber/2.
        LayoutInflater inflater = this.getLayoutInflater();
        View popupView = inflater.inflate( R.layout.dialog_display_items, null );


        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder( appctx );
        dialogBuilder.setView( popupView );
        final RadioGroup rgroup = popupView.findViewById( R.id.radioGroup1 );

        int[] rdbtn_id_array = {R.id.radio0, R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4, R.id.radio5, R.id.radio6, R.id.radio7};
        RadioButton rdbtn[] = new RadioButton[rdbtn_id_array.length];
        for (int i = 0; i < rdbtn_id_array.length; i++) {
            rdbtn[i] = popupView.findViewById( rdbtn_id_array[i] );
        }

        switch (iGpsItem[item_number]) {
            case 0:
                rdbtn[0].setChecked( true );
                break;
            case 1:
                rdbtn[1].setChecked( true );
                break;
            case 2:
                rdbtn[2].setChecked( true );
                break;
            case 3:
                rdbtn[3].setChecked( true );
                break;
            case 4:
                rdbtn[4].setChecked( true );
                break;
            case 5:
                rdbtn[5].setChecked( true );
                break;
            case 6:
                rdbtn[6].setChecked( true );
                break;
            case 7:
                rdbtn[7].setChecked( true );
                break;
        }


        dialogBuilder.setPositiveButton( getString( R.string.CHANGE ), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                int nChecked = 0;
                switch (rgroup.getCheckedRadioButtonId()) {
                    case R.id.radio0:
                        nChecked = 0;
                        break;
                    case R.id.radio1:
                        nChecked = 1;
                        break;
                    case R.id.radio2:
                        nChecked = 2;
                        break;
                    case R.id.radio3:
                        nChecked = 3;
                        break;
                    case R.id.radio4:
                        nChecked = 4;
                        break;
                    case R.id.radio5:
                        nChecked = 5;
                        break;
                    case R.id.radio7:
                        nChecked = 7;
                        break;
                    case R.id.radio6:
                        nChecked = 6;
                        break;
                }
                setItemType( item_number, nChecked );
            }
        } );
        dialogBuilder.setNegativeButton( getString( R.string.DELETE ), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                int row_number = item_number / 2;
                Log.v( logTag, "gps item idx=" + item_number + " , ll_row=" + row_number );
                setLineVisible( row_number, false );
                UpdateLineVisibility();
            }
        } );
        AlertDialog b = dialogBuilder.create();
        b.show();
    }

    /**
     * set a gps line visible or hidden
     *
     * @param idx
     * @param visible
     */
    public void setLineVisible(int idx, boolean visible) {
        bLine[idx] = visible;
    }

    /**
     * Applies bLine to the three rows; call it after changing any flag.
     */
    public void UpdateLineVisibility() { //show the gps line item with visible=true
        for (int i = 0; i < 3; i++) {
            if (bLine[i] == true) {
                ll_line[i].setVisibility( View.VISIBLE );
            } else {
                ll_line[i].setVisibility( View.GONE );
            }
        }
    }

    /**
     * Indices outside 0..5 are ignored; a valid one redraws all fields with its new type.
     */
    public void setItemType(int selected_col, int sel_itemtype) {
        if ((selected_col < 0) || (selected_col >= 6)) {
            return;
        }
        iGpsItem[selected_col] = sel_itemtype;
        refresh_ItemValues();
    }

    /**
     * Rewrites titles and values for types 2 to 7; types 0 and 1 are written by setDurationText
     * and setSatelliteText instead. An empty value text leaves the previous text, such as "---",
     * in place.
     */
    public void refresh_ItemValues() {
        TextView[] tv_top = {tv1_top, tv2_top, tv3_top, tv4_top, tv5_top, tv6_top};
        TextView[] tv_btm = {tv1_btm, tv2_btm, tv3_btm, tv4_btm, tv5_btm, tv6_btm};
        CGPSPoint pt = new CGPSPoint( appctx );


        for (int i = 0; i < 6; i++) {
            switch (iGpsItem[i]) {
                case 2:
                    tv_top[i].setText( gpspt_ex.getLatitudeText() );
                    tv_btm[i].setText( gpspt_ex.getLongitudeText() );
                    break;
                case 3:
                    tv_top[i].setText( getString( R.string.ALTITUDE ) + " (" + pt.altitudeUnitLabel( appctx ) + ")" );
                    tv_btm[i].setText( gpspt_ex.getAltitudeText() );
                    break;
                case 4:
                    tv_top[i].setText( getString( R.string.ACCURACY ) + " (" + pt.altitudeUnitLabel( appctx ) + ")" );
                    tv_btm[i].setText( gpspt_ex.getAccuracyText() );
                    break;
                case 5:
                    tv_top[i].setText( getString( R.string.SPEED ) + " (" + pt.speedUnitLabel( appctx ) + ")" );
                    String s = gpspt_ex.getSpeedText();
                    if (s.length() != 0) {
                        tv_btm[i].setText( s );
                    }
                    break;
                case 6:
                    tv_top[i].setText( getString( R.string.TOT_DIST ) + " (" + pt.distanceUnitLabel( appctx ) + ")" );
                    String t = gpspt_ex.getDistanceText();
                    if (t.length() != 0) {
                        tv_btm[i].setText( t );
                    }
                    break;
                case 7:
                    tv_top[i].setText( getString( R.string.MAX_SPEED ) + " (" + pt.speedUnitLabel( appctx ) + ")" );
                    String u = gpspt_ex.getMaxSpeedText();
                    if (u.length() != 0) {
                        tv_btm[i].setText( u );
                    }
                    break;
            }
        }
    }

    /**
     * Set satellite number to text box
     *
     * @param s
     */
    public void setSatelliteText(String s) {
        TextView[] tv_top = {tv1_top, tv2_top, tv3_top, tv4_top, tv5_top, tv6_top};
        TextView[] tv_btm = {tv1_btm, tv2_btm, tv3_btm, tv4_btm, tv5_btm, tv6_btm};

        for (int i = 0; i < 6; i++) {
            switch (iGpsItem[i]) {
                case 1:
                    tv_top[i].setText( getString( R.string.SATELLITE ) );
                    tv_btm[i].setText( s );
                    break;
            }
        }
    }

    /**
     * set duration text
     */
    public void setDurationText(String s) {
        TextView[] tv_top = {tv1_top, tv2_top, tv3_top, tv4_top, tv5_top, tv6_top};
        TextView[] tv_btm = {tv1_btm, tv2_btm, tv3_btm, tv4_btm, tv5_btm, tv6_btm};

        for (int i = 0; i < 6; i++) {
            switch (iGpsItem[i]) {
                case 0:    //Duration
                    tv_top[i].setText( getString( R.string.DURATION ) );
                    tv_btm[i].setText( s );
                    break;
            }
        }
    }

    /**
     * show the first hidden line view
     */
    public void addLine() {
        for (int i = 0; i < 3; i++) {
            if (bLine[i] == false) {
                bLine[i] = true;
                break;
            }
        }
        UpdateLineVisibility();
    }

    /**
     * set Item variables from myapp variables
     */
    public void loadSettings() {
        // Copies row and type choices from the app-wide settings into the local arrays.
        GPSShowItemsData data = app.itemsData;
        for (int i = 0; i < 3; i++) {
            bLine[i] = data.lineVisible[i];
        }
        for (int i = 0; i < 6; i++) {
            iGpsItem[i] = data.itemTypes[i];
        }
    }

    /**
     * update myapp variable after Item values changed
     */
    public void saveSettings() {
        // Writes local choices back to app.itemsData; onDestroy calls this before
        // app.savePreferences so the choices persist.
        for (int i = 0; i < 3; i++) {
            app.itemsData.lineVisible[i] = bLine[i];
        }
        for (int i = 0; i < 6; i++) {
            app.itemsData.itemTypes[i] = iGpsItem[i];
        }
    }


    /**
     * Checks the summary table schema and runs MigrationTask only when the NMEA column, the
     * WORKOUT_SIZE column or every index is missing; the three flags tell the task what to add.
     */
    public void startOptimizeTask() {
        ArrayList<String> columns = WorkoutDatabase2.getColumnNames( appctx, "summary" );
        boolean bFoundNMEAColumn = false;
        boolean bFoundIndex = false;
        boolean bFoundSizeColumn = false;  //for WORKOUT_SIZE

        for (int i = 0; i < columns.size(); i++) {
            if (columns.get( i ).equals( "NMEA" )) {
                bFoundNMEAColumn = true;
            }
            if (columns.get( i ).equals( "WORKOUT_SIZE" )) {
                bFoundSizeColumn = true;
            }

        }
        if (WorkoutDatabase2.getIndexNames( appctx ).size() != 0) {
            bFoundIndex = true;
        } else {
            bFoundIndex = false;
        }

        if ((bFoundNMEAColumn == false) || (bFoundIndex == false) || (bFoundSizeColumn == false)) {
            MigrationTask t = new MigrationTask( appctx, this, mProgressDialog,bFoundNMEAColumn, bFoundIndex, bFoundSizeColumn );
            t.execute( "" );
            t.setCallback(new MigrationTask.MigrationCallback() {
                              @Override
                              public void onMigrationDone(String filename, int size) {
                                  Log.v( logTag, "Optimizing complete" );
                              }
                          }

            );
        }
    }

    /**
     * draw a path with an array of workoutdata info
     *
     * @param list
     */
    public void drawWorkoutPath(ArrayList<WorkoutData> list) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        PolylineOptions popt = new PolylineOptions();
        popt.width( 25 );
        popt.color( -1032128 );

        for (int i = 0; i < list.size(); i++) {
            WorkoutData wdata = list.get( i );
            popt.add( new LatLng( wdata.getLatitude(), wdata.getLongitude() ) );
            builder.include( new LatLng( wdata.getLatitude(), wdata.getLongitude() ) );

        }
        route_line = googleMap.addPolyline( popt );

        //remove the accuracy circle
        if (accuracy_circle != null) {
            accuracy_circle.remove();
            accuracy_circle = null;
        }

        googleMap.moveCamera( CameraUpdateFactory.newLatLngBounds( builder.build(), 50 ) );
    }


    /**
     * Runs on the Timer's own thread, so the work is posted to the UI thread where the map and
     * views may be touched.
     */
    class LogTimerTask extends TimerTask {
        @Override
        public void run() {
            MainActivity.this.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.onLogTimerEnd();
                }
            } );
        }
    }

    /**
     * The timer is cancelled before saving so the fixed-rate schedule does not run a second save
     * three seconds later.
     */
    public void onLogTimerEnd() {
        Log.v( logTag, "timer end" );
        if (timer_log != null) {
            timer_log.cancel();
            timer_log = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        runSaveTask();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {//Called before the activity may be destroyed (like rotating), state is restored in onCreate( )


        Logout.logVerbose( logTag, "" );
        app.saveState( outState );
        long currentTime = System.currentTimeMillis();

        stateFlag = 1;

        NMEAList.clear();
        GPSList.clear();

        outState.putBoolean( "bGPSEnabled", bGPSEnabled );
        outState.putParcelableArrayList( "GPSList", GPSList );
        outState.putParcelableArrayList( "NMEAList", NMEAList );
        outState.putBoolean( "bLogTimer", bLogTimer );
        outState.putLong( "startTime", startTime );
        outState.putLong( "elapsedTime", elapsedTime );

        //For Setting Activivity
        outState.putInt( "byteShowHideItem_Org", byteShowHideItem_Org );
        outState.putInt( "timeInterval_Org", timeInterval_Org );
        outState.putParcelableArrayList( "summaryList", summaryList );

        //For Save
        outState.putBoolean( "bLogging", bLogging );
        outState.putStringArrayList( "photoFileList", photoFileList );
        outState.putString( "strTempPhotoPathname", strTempPhotoPathname );
        outState.putString( "strGMAPPathname", strGMAPPathname );
        outState.putBoolean( "bPaused", bPaused );
        outState.putBoolean( "bLocked", bLocked );
        outState.putString( "strNote", strNote_Photo );
        outState.putString( "strActivityTypeData", strActivityTypeData_Photo );
        outState.putString( "strGMAPPathname_L", strGMAPPathname_L );

        //For GPS items
        outState.putIntArray( "gpsItems", iGpsItem );
        outState.putBooleanArray( "gpsLine", bLine );


        //For GPSPointEx
        outState.putParcelable( "gpsPtEx", gpspt_ex );
        outState.putBoolean( "bVirtualGPS", bVirtualGPS );
        outState.putParcelable( "preSave_Summary", presave_summary );

        //Total NMEA counting
        outState.putInt( "TotalNMEA_SentenceCount", noOfNMEA );
        outState.putInt( "TotalGPSCount", TotalGPSCount );


        //Polyline
        outState.putParcelable( "polylineOpt", polylineOptions );

        outState.putParcelable( "gpsPt_cum", gpspt_cum );
        outState.putInt( "pathIndex", pathIndex );
        outState.putBoolean( "bFollowPath", bFollowPath );

        outState.putParcelableArrayList( "tempList", tempList );

        // Copied into an ArrayList because putParcelableArrayList takes only that type.
        ArrayList latlng_arr = new ArrayList();
        latlng_arr.addAll( latlngList );
        outState.putParcelableArrayList( "latlngList", latlng_arr );


        app.savePreferences( this, context );


        Log.v( logTag, "GPSList.size()=" + GPSList.size() );
        Log.v( logTag, "NMEAList.size()=" + NMEAList.size() );
        Log.v( logTag, "summaryList.size()=" + summaryList.size() );
        Log.v( logTag, "tempList.size()=" + tempList.size() );
        Log.v( logTag, "latlngList.size()=" + latlngList.size() );
        Log.v( logTag, "log interval=" + app.getTimeInterval() );

        // Called after all puts so the framework saves the view hierarchy into the same bundle.
        super.onSaveInstanceState( outState );
    }

    /**
     * Runs inside onCreate before the map exists; map drawing waits for refresh_after_restore in
     * onMapReady. A missing key gives null or zero.
     */
    public void restoreState(final Bundle savedInstanceState) {//get called inside onCreate
        Logout.logVerbose( logTag, "MainActivity() -> Restore_state() ..." );
        app.restoreState( savedInstanceState );

        bGPSEnabled = savedInstanceState.getBoolean( "bGPSEnabled" );
        GPSList = savedInstanceState.getParcelableArrayList( "GPSList" );
        NMEAList = savedInstanceState.getParcelableArrayList( "NMEAList" );
        bLogTimer = savedInstanceState.getBoolean( "bLogTimer" );
        startTime = savedInstanceState.getLong( "startTime" );
        elapsedTime = savedInstanceState.getLong( "elapsedTime" );

        //For Setting Activivity
        byteShowHideItem_Org = savedInstanceState.getInt( "byteShowHideItem_Org" );
        timeInterval_Org = savedInstanceState.getInt( "timeInterval_Org" );
        summaryList = savedInstanceState.getParcelableArrayList( "summaryList" );

        //For Save
        bLogging = savedInstanceState.getBoolean( "bLogging" );
        photoFileList = savedInstanceState.getStringArrayList( "photoFileList" );
        strTempPhotoPathname = savedInstanceState.getString( "strTempPhotoPathname" );
        strGMAPPathname = savedInstanceState.getString( "strGMAPPathname" );
        bPaused = savedInstanceState.getBoolean( "bPaused" );
        bLocked = savedInstanceState.getBoolean( "bLocked" );
        strNote_Photo = savedInstanceState.getString( "strNote" );
        strActivityTypeData_Photo = savedInstanceState.getString( "strActivityTypeData" );
        strGMAPPathname_L = savedInstanceState.getString( "strGMAPPathname_L" );


        //For GPS items
        iGpsItem = savedInstanceState.getIntArray( "gpsItems" );
        bLine = savedInstanceState.getBooleanArray( "gpsLine" );


        //For GPSPointEx
        gpspt_ex = savedInstanceState.getParcelable( "gpsPtEx" );
        bVirtualGPS = savedInstanceState.getBoolean( "bVirtualGPS" );
        presave_summary = savedInstanceState.getParcelable( "preSave_Summary" );

        //Total NMEA counting
        noOfNMEA = savedInstanceState.getInt( "TotalNMEA_SentenceCount" );
        TotalGPSCount = savedInstanceState.getInt( "TotalGPSCount" );

        polylineOptions = savedInstanceState.getParcelable( "polylineOpt" );
        gpspt_cum = savedInstanceState.getParcelable( "gpsPt_cum" );
        pathIndex = savedInstanceState.getInt( "pathIndex" );

        bFollowPath = savedInstanceState.getBoolean( "bFollowPath" );

        tempList = savedInstanceState.getParcelableArrayList( "tempList" );
        ArrayList<LatLng> list = savedInstanceState.getParcelableArrayList( "latlngList" );
        // Appended into the empty list created in onCreate; a missing key returns null and is
        // skipped.
        if (list != null) {
            latlngList.addAll( list );
        }

        // Parcels carry no Context, so restored objects get the app context again before their
        // formatters are used.
        if (gpspt_ex != null) {
            gpspt_ex.setContext( appctx );
        }
        if (gpspt_cum != null) {
            gpspt_cum.setContext( appctx );
        }
        // The old polyline belonged to the previous map, so update_map_fields creates a new one on
        // the new map.
        route_line = null;

        Log.v( logTag, "GPSList.size()=" + GPSList.size() + ", latlngList size=" + latlngList.size() );
        Log.v( logTag, "log interval=" + app.getTimeInterval() );

    }


    /**
     * Called from onMapReady after a restore: redraws the map and fields, then restarts logging if
     * it was active.
     */
    public void refresh_after_restore() {
        updateTime();
        update_map_fields();
        UpdateLineVisibility();
        refresh_ItemValues();
        RestoreLogging();
    }

    /**
     * If logging was active when saved, it restarts the clock and the matching service; with the
     * provider off it only shows the settings dialog.
     */
    public void RestoreLogging() {
        updateTime();
        if (bLogging) {//START Log feature

            locationManager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
            bGPSEnabled = locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
            if (!bGPSEnabled) {//If GPS is disabled
                showGPSOffDialog();
            } else {
                handlerTimer.removeCallbacks( runLogTimer );
                handlerTimer.postDelayed( runLogTimer, 0 );
                if (bVirtualGPS == false) {
                    startLogService();
                } else {
                    Start_Virtual_LogService();
                }
            }
        }
    }

    @SuppressLint("NewApi")
    public void startLogService() {
        // Avoid starting service again if it is running, else it becomes multiple instances and will generate lots of NMEA data .
        String service_name = "com.norritec.Service.LogServicePro";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            service_name = "com.norritec.Service.LogServicePro_api24";
        }
        boolean bResult = FileCopyUtil.isServiceRunning( appctx, service_name );
        if (bResult == false) {
            int currentVersion = android.os.Build.VERSION.SDK_INT;
            if (currentVersion < android.os.Build.VERSION_CODES.O) {
                Intent it;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    it = new Intent( appctx, com.norritec.Service.LogServicePro.class );
                } else {
                    it = new Intent( appctx, com.norritec.Service.LogServicePro_api24.class );
                }
                it.putExtra( "IntervalInSec", app.getTimeInterval() );
                it.putExtra( "bLogNMEA", app.isLogNmea() );
                startService( it );
            } else {
                Intent it;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    it = new Intent( appctx, com.norritec.Service.LogServicePro.class );
                } else {
                    it = new Intent( appctx, com.norritec.Service.LogServicePro_api24.class );
                }
                it.putExtra( "IntervalInSec", app.getTimeInterval() );
                it.putExtra( "bLogNMEA", app.isLogNmea() );
                startForegroundService( it );
            }
        } else {
            Log.v( logTag, "Start_log_Service() - service is started, start service is skipped !!!" );
        }
    }

    /**
     * Stop LogService
     */
    public void stopLogService() {
        Intent it;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            it = new Intent( appctx, com.norritec.Service.LogServicePro.class );
        } else {
            it = new Intent( appctx, com.norritec.Service.LogServicePro_api24.class );
        }
        stopService( it );
    }

    /**
     * Start Virtual GPS Process
     */
    public void Start_Virtual_LogService() {
        // Avoid starting service again if it is running, else it becomes multiple instances and will generate lots of NMEA data .
        boolean bResult = FileCopyUtil.isServiceRunning( appctx, "com.norritec.Service.VirtualGPSService" );
        if (bResult == false) {
            Intent it = new Intent( appctx, com.norritec.Service.VirtualGPSService.class );
            it.putExtra( "IntervalInSec", app.getTimeInterval() );
            it.putExtra( "bLogNMEA", app.isLogNmea() );
            it.putExtra( "PathIndex", pathIndex );
            startService( it );
        } else {
            Log.v( logTag, "Start_virtual_log_Service() - service is started, start service is skipped !!!" );
        }
    }

    public void stopVirtualService() {
        Intent it = new Intent( appctx, com.norritec.Service.VirtualGPSService.class );
        stopService( it );
    }

    public void savePrefs() {
        // commit() writes synchronously, so the values are on disk before the method returns.
        SharedPreferences preferences = getSharedPreferences( "pref", MODE_PRIVATE );
        preferences.edit().putBoolean( "bVirtualGPS", bVirtualGPS ).putInt( "pathIndex", pathIndex ).commit();
    }

    /**
     * Defaults are a real GPS and path index 1 when nothing has been stored yet.
     */
    public void loadPrefs() {
        SharedPreferences preferences = getSharedPreferences( "pref", MODE_PRIVATE );
        bVirtualGPS = preferences.getBoolean( "bVirtualGPS", false );
        pathIndex = preferences.getInt( "pathIndex", oneIndex );
    }

    public void onLatLngUpdate(double latitude, double longitude) {
    }

    public void openFaq() {
        startActivity( new Intent( appctx, Activity_faq.class ) );
    }

    public void showFirstRunDialog() {
        // Shown only when workout.db holds no saved summaries and the user has not opted out. OK and
        // Explore store the opt-out checkbox; Explore also opens the first FAQ page in the user's
        // language through Activity_faq.
        int nCount = DbUtil.countRows( appctx, "workout.db", "summary", " id>0" );
        boolean bSkipFlag = DontShowAgainPrefs.getDontShowAgain( appctx );
        if ((bSkipFlag == false) && (nCount == 0)) {
            final MigrationDialog dlg = new MigrationDialog();
            dlg.init( appctx, this, "Message" );
            dlg.show();
            dlg.setListener(new DialogListeners.ChoiceListener() {

                                @Override
                                public void onChoice(String response, int nResult) {
                                    if (nResult == MigrationDialog.OK_RESULT) {
                                        Log.v( logTag, "dont show again flag = " + (dlg.dontShowAgain == true ? "checked" : "not checked") );
                                        DontShowAgainPrefs.setDontShowAgain( appctx, dlg.dontShowAgain );
                                    }
                                    if (nResult == MigrationDialog.EXPLORE_RESULT) {
                                        Log.v( logTag, "dont show again flag = " + (dlg.dontShowAgain == true ? "checked" : "not checked") );
                                        DontShowAgainPrefs.setDontShowAgain( appctx, dlg.dontShowAgain );

                                        startActivity( new Intent( appctx, Activity_faq.class ).putExtra( Activity_faq.EXTRA_SPECIFY_POS, 0 ) );
                                    }
                                }
                            }
            );
        }
    }

    /**
     * The action is stored first so the permission callback can run it. Before API 23 permissions
     * are granted at install, so it runs at once.
     */
    public void startActionWithLocation(int nAction) {
        iLocation_Action = nAction;
        if (AndroidVersion.isAtLeastMarshmallow()) {
            if (checkCallingOrSelfPermission( Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED) {
                // Precise location access granted.
                runLocationAction();
            } else {
                PermissionUtil.requestPermissions( appctx, this, 1002, MY_PERMISSIONS_REQUEST_LOCATION );
            }
        } else {
            runLocationAction();
        }
    }

    /**
     * Same pattern as startActionWithLocation, for write access to external storage.
     */
    public void startActionWithStorage(int nAction) {
        iMenu_Action = nAction;
        if (AndroidVersion.isAtLeastMarshmallow()) {
            if (checkCallingOrSelfPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED) {
                runStorageAction();
            } else {
                //ask the permission
                PermissionUtil.requestPermissions( appctx, this, 1000, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE );
            }
        } else {
            runStorageAction();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], final int[] grantResults) {
        switch (requestCode) {
            case MYPERMISSION_REQUEST_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (!((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))) {
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                        return;    //skip shouldShowRequestPermissionRationale( ) for android 5.x and earlier
                    }
                    if (shouldShowRequestPermissionRationale( Manifest.permission.WRITE_EXTERNAL_STORAGE )) {
                        AlertHelper.showAlert( appctx, this, "", getString( R.string.PERMISSION_STORAGE_FIRST ) );
                    } else {
                        PermissionUtil.showSettingsDialog( appctx, this, R.string.PERMISSION_STORAGE_POST_SETTING );
                    }
                }
                break;
            }
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    runStorageAction();
                } else {
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                        return;    //skip shouldShowRequestPermissionRationale( ) for android 5.x and earlier
                    }
                    if (shouldShowRequestPermissionRationale( Manifest.permission.WRITE_EXTERNAL_STORAGE )) {
                        AlertHelper.showAlert( appctx, this, "", getString( R.string.PERMISSION_STORAGE_FIRST ) );
                    } else {
                        PermissionUtil.showSettingsDialog( appctx, this, R.string.PERMISSION_STORAGE_POST_SETTING );
                    }
                }
                break;
            }
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    runLocationAction();
                } else {
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                        return;    //skip shouldShowRequestPermissionRationale( ) for android 5.x and earlier
                    }
                    if (shouldShowRequestPermissionRationale( Manifest.permission.ACCESS_FINE_LOCATION )) {
                        AlertHelper.showAlert( appctx, this, "", getString( R.string.PERMISSION_LOCATION_FIRST ) );
                    } else {
                        PermissionUtil.showSettingsDialog( appctx, this, R.string.PERMISSION_LOCATION_POST_SETTING );
                    }
                }
                break;
            }

            default:
                break;
        }
    }


    /**
     * Runs the stored location-gated action; other values do nothing.
     */
    public void runLocationAction() {
        switch (iLocation_Action) {
            case ACTION_LOG:
                toggleLogging( false );
                break;
            case ACTION_HISTORY:
                startHistoryActivity();
                break;
        }
    }

    /**
     * Runs the stored storage-gated action; history continues to the location gate through
     * requestHistory.
     */
    public void runStorageAction() {
        switch (iMenu_Action) {
            case ACTION_MENU_CAMERA:
                showCameraDialog();
                break;
            case ACTION_MENU_HISTORY:
                requestHistory();
                break;
            case ACTION_MENU_DATABASE:
                startDatabaseActivity();
                break;
            case ACTION_MENU_ABOUT:
                startAbout();
                break;
        }
    }

    public void openDatabase() {
        startActionWithStorage( ACTION_MENU_DATABASE );
    }

    public void startDatabaseActivity() {
        Intent it = new Intent( appctx, Activity_database.class );
        startActivity( it );
    }

    public void startHistoryActivity() {
        Intent it = new Intent( appctx, activity_history.class );
        startActivity( it );
    }

    /**
     * Toggles camera following for later map updates and swaps the button icon to match.
     */
    public void onFollow_path_click() {
        Log.d( logTag, "onFollow_path_click: " );
        bFollowPath = !bFollowPath;
        updateFollowIcon();
    }

    public void updateFollowIcon() {
        ibtnFollowPath.setImageDrawable( ContextCompat.getDrawable( appctx, bFollowPath ? R.drawable.icon_follow_path : R.drawable.icon_not_follow_path ) );
    }

    //receives NMEA, location and satellite status from the log services
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Intent extra contain long and string values
            String act = intent.getAction();
            if (act.compareTo( "ACTION_NMEA_gpsloggerpro" ) == 0)    //NMEA data
            {
                long ntime = intent.getLongExtra( "TIME", 0 );
                String nmea = intent.getStringExtra( "NMEA" );
                onNMEAChanged( ntime, nmea );
            }
            if (act.compareTo( "ACTION_NMEA_gpslogger_virtual" ) == 0)    //NMEA data
            {
                long ntime = intent.getLongExtra( "TIME", 0 );
                String nmea = intent.getStringExtra( "NMEA" );
                onNMEAChanged( ntime, nmea );
            }

            if (act.compareTo( "ACTION_GPS_gpsloggerpro" ) == 0)    //coordinate data
            {
                long ntime = intent.getLongExtra( "TIME", 0 );
                double nlat = intent.getDoubleExtra( "LATITUDE", 0 );
                double nlong = intent.getDoubleExtra( "LONGITUDE", 0 );
                double naltitude = intent.getDoubleExtra( "ALTITUDE", 0 );
                float naccuracy = intent.getFloatExtra( "ACCURACY", 0 );
                // bAddDataFlag defaults to true. When false, the position only refreshes the
                // displayed reading and nothing is recorded.
                if (intent.getBooleanExtra( "bAddDataFlag", true )) {
                    onLocationUpdate( ntime, nlat, nlong, naltitude, naccuracy );
                } else {
                    gpspt_ex.setPosition( nlat, nlong, naltitude );
                    refresh_ItemValues();
                }
            }
            if (act.compareTo( "ACTION_GPS_gpslogger_virtual" ) == 0)    //coordinate data
            {
                long ntime = intent.getLongExtra( "TIME", 0 );
                double nlat = intent.getDoubleExtra( "LATITUDE", 0 );
                double nlong = intent.getDoubleExtra( "LONGITUDE", 0 );
                double naltitude = intent.getDoubleExtra( "ALTITUDE", 0 );
                float naccuracy = intent.getFloatExtra( "ACCURACY", 0 );
                if (intent.getBooleanExtra( "bAddDataFlag", true )) {
                    onLocationUpdate( ntime, nlat, nlong, naltitude, naccuracy );
                } else {
                    gpspt_ex.setPosition( nlat, nlong, naltitude );
                    refresh_ItemValues();
                }
            }


            if (act.compareTo( "ACTION_STATUS_gpsloggerpro" ) == 0)    //virtual & normal
            {
                int nSatellite = intent.getIntExtra( "SatInFix", 0 );
                int nTotalSatellite = intent.getIntExtra( "NoOfSat", 0 );
                // A total of zero means no satellite data yet and is skipped; 7 in use of 12 shows
                // as "7  / 12 ".
                if (nTotalSatellite != 0) {
                    setSatelliteText( String.format( "%d  / %d ", nSatellite, nTotalSatellite ) );
                }
            }

            if (act.compareTo( "ACTION_STATUS_gpslogger_virtual" ) == 0)    //virtual & normal
            {
                int nSatellite = intent.getIntExtra( "SatInFix", 0 );
                int nTotalSatellite = intent.getIntExtra( "NoOfSat", 0 );
                if (nTotalSatellite != 0) {
                    setSatelliteText( String.format( "%d  / %d ", nSatellite, nTotalSatellite ) );
                }
            }

            if (act.compareTo( "ACTION_GPS_gpsloggerlite_limitation" ) == 0) {

            }
        }
    }

}
