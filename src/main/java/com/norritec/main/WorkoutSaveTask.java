/*
 * Copies a recorded session from the temporary session database into the permanent workout
 * database on a background thread while a progress dialog shows the percentage done. The
 * background run opens both databases and may first back up the session file. It then requests a
 * map snapshot and inserts a placeholder summary row to get its id. Next it copies NMEA rows and
 * workout rows in chunks tagged with that id, recomputing speed and distance per point, and then
 * rewrites the summary with totals, links start and end places and stores photos. Fields carry
 * summaryId, row counters and place objects between steps, so addSummaryRecord must run before the
 * copies and createPlaces before updatePlaces; on completion the dialog is dismissed, photo paths
 * are media-scanned and the listener is notified.
 */
package com.norritec.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.norritec.data.NMEAData;
import com.norritec.data.PlaceData;
import com.norritec.db.ActivityTypeDao;
import com.norritec.db.CGPSPoint;
import com.norritec.db.CGPSPoint_cum;
import com.norritec.db.DbUtil;
import com.norritec.db.SessionDb;
import com.norritec.db.SummaryData;
import com.norritec.db.WorkoutData;
import com.norritec.db.WorkoutDatabase;
import com.norritec.db.WorkoutDbOpenHelper;
import com.norritec.gpsloggerpro.Myapp;
import com.norritec.gpsloggerpro.R;
import com.norritec.misc.BitmapLoader;
import com.norritec.misc.ExifBundler;
import com.norritec.misc.FileCopyUtil;
import com.norritec.misc.ImageSaver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class WorkoutSaveTask extends AsyncTask<String, Integer, Void> {
    /**
     * Invoked on the main thread from onWriteFinished; setListener must be called before the task
     * finishes, since the callback is used there directly.
     */
    public interface SaveCallback {
        void onSaved(String filename, int size);
    }
    Context context;
    Activity activity;
    ProgressDialog progressDialog;
    private SaveCallback callback;
    WorkoutDbOpenHelper workoutHelper , sessionHelper;
    SQLiteDatabase writableDb, sessionDb;
    long startTimeMs,elapsedMs;
    /**
     * pendingItems is set in onPreExecute from the in-memory lists; the dialog percentage is
     * driven by totalRows and copiedRows instead.
     */
    int pendingItems=0,pendingPhotos=0;
    int pointCount=0;
    /**
     * Stays -1 until addSummaryRecord inserts the placeholder row; every copied NMEA, workout and
     * photo row is saved under this id.
     */
    int summaryId = -1;
    int sportTypeId;
    String label = "";
    SummaryData summary;
    String notes;
    PlaceData startPlace,endPlace;

    /**
     * totalRows is the session row count taken before copying; copiedRows grows by each chunk's
     * size, and updateProgressMessage divides the two.
     */
    long totalRows,copiedRows;
    double progress,percentPerChunk;
    ArrayList<CGPSPoint> points = new ArrayList<>();
    ArrayList<NMEAData> nmeaList = new ArrayList<>();
    ArrayList<String> photoPaths = new ArrayList<>();
    String mapImagePath, mapImageLargePath;
    GoogleMap googleMap;
    /**
     * Rows fetched per query through limit and offset clauses, so the session tables are read 120
     * rows at a time.
     */
    int chunkSize = 120;
    int snapshotDelayMs;
    /**
     * Only its start point time is read, to stamp the final summary row.
     */
    CGPSPoint_cum runningStats;
    int totalPointCount;
    String sportTypeName;
    String startPlaceName,endPlaceName;

    //constructor of class. This is called by activity calling AsyncTask.
    public WorkoutSaveTask(Context context, Activity act, ProgressDialog progressDialog, ArrayList<CGPSPoint> points, ArrayList<NMEAData> nmeaList, String mapImagePath, String mapImageLargePath,SummaryData summary, String notes, ArrayList<String> photoPaths, int snapshotDelayMs,GoogleMap googleMap, CGPSPoint_cum runningStats,int totalPointCount,String sportTypeName, String startPlaceName, String endPlaceName)
    {
        this.context=context;
        this.activity=act;
        this.progressDialog=progressDialog;

        this.points=points;
        this.nmeaList=nmeaList;
        this.mapImagePath=mapImagePath;
        this.mapImageLargePath=mapImageLargePath;

        this.summary=summary;
        this.notes=notes;
        this.photoPaths=photoPaths;
        this.snapshotDelayMs = snapshotDelayMs;
        this.googleMap=googleMap;
        this.runningStats = runningStats;
        this.totalPointCount = totalPointCount;
        this.sportTypeName = sportTypeName ;
        this.startPlaceName = startPlaceName ;
        this.endPlaceName = endPlaceName ;
    }

    public void setListener(SaveCallback cb)
    {
        callback = cb;
    }
    @Override
    protected void onPreExecute()
    {

        pendingItems = points.size()+nmeaList.size();
        progressDialog.setTitle(context.getString(R.string.SAVING) + "...");
        progressDialog.setMessage("");
        progressDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
        progressDialog.show();
        // Paired with elapsedMs in onWriteFinished to log the whole save duration.
        startTimeMs = System.currentTimeMillis();
    }

    @Override
    protected Void doInBackground(String... params)
    {
        // Runs on the worker thread; the database work never touches the dialog directly and
        // reports only through publishProgress.
        return saveAll(params);
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
        // Runs on the main thread, so the dialog message can be changed here.
        updateProgressMessage(values);
    }

    @Override
    protected void onPostExecute(Void result)
    {
        onWriteFinished(result);
    }

    protected Void saveAll(String ... params) {
        workoutHelper = new WorkoutDbOpenHelper(context, "workout.db", null, 1);
        writableDb = workoutHelper.getWritableDatabase();
        // If the permanent database cannot be opened the task ends here, before the session
        // database is opened or any row is copied.
        if ((workoutHelper == null) || (writableDb == null)) return null;

        sessionHelper = new WorkoutDbOpenHelper(context, "session_tmp.db", null, 1);
        sessionDb = sessionHelper.getWritableDatabase();

        // Done before any reads so the backup file holds the session data exactly as recorded.
        backupSessionDb();

        // Only rows with id above 0 are counted; for example 1000 workout rows plus 200 NMEA rows
        // give totalRows 1200.
        totalRows = DbUtil.countRowsIn(context, sessionDb, "workout"," where id > 0 ") + DbUtil.countRowsIn(context, sessionDb, "nmea"," where id > 0 ");
        // With 1200 rows this is 120 * 100 / 1200 = 10 percent per chunk.
        percentPerChunk = (double)chunkSize * 100.0 /totalRows;
        progress = 0;
        copiedRows = 0;

        // Only requests the snapshot; the image files are written later when the map calls back,
        // which may happen after saveAll has returned.
        takeMapSnapshot();
        // Must come before the copy steps, because they read summaryId to tag each row.
        addSummaryRecord();

        copyNmeaRows();
        // The place objects created here are the ones whose placeId values updatePlaces writes
        // into the summary row.
        createPlaces();

        long start_tm = System.currentTimeMillis();
        copyWorkoutRows();
        long workout_elapse = System.currentTimeMillis() - start_tm;
        double d1 = workout_elapse/1000.0 ;
        Log.v("gpsloggerapp", "Elapse write DB = " + d1 + " s");

        updatePlaces(summaryId, startPlace, endPlace) ;
        copyPhotos();

        // Both databases are closed only after photos are stored, since copyPhotos reads the
        // session database and writes the workout database.
        writableDb.close();
        workoutHelper.close();
        sessionHelper.close();
        sessionDb.close();

        return null;
    }
    public void takeMapSnapshot()
    {
        // An empty path skips both the delay and the snapshot request.
        if (mapImagePath.length()!=0) {
            if (snapshotDelayMs!=0) {
                long t1 = System.currentTimeMillis();
                // Spins on the worker thread until snapshotDelayMs has passed, delaying every
                // later step of the save by that amount.
                while( (System.currentTimeMillis() - t1) < snapshotDelayMs) {
                    // wait for fixed duration
                }
            }
            final GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
                Bitmap snapshot;

                @Override
                public void onSnapshotReady(Bitmap snapshot) {
                    this.snapshot = snapshot;
                    // The large copy is scaled to 1024x768 and saved to mapImageLargePath; the
                    // thumbnail goes to mapImagePath.
                    ImageSaver.saveScaledBitmap(context, mapImageLargePath, snapshot, 1024, 768, false);
                    ImageSaver.saveThumbnail(context, mapImagePath, snapshot, false);
                }
            };
            // The map is asked on the main thread, as the map requires.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    googleMap.snapshot(callback);
                }
            });
        }

    }
    protected void copyPhotos()
    {
        // Replaces the list given to the constructor with the session's photo table, and
        // onWriteFinished later scans this same list.
        this.photoPaths = SessionDb.Read_Photos_Table(context,sessionDb);
        if (photoPaths.size()==0) return ;

        for (int i=0; i< photoPaths.size(); i++){
            String f = photoPaths.get(i);

            // process original path
            Bitmap bm_l = BitmapLoader.decodeSampledBitmap(f,2048,1536);
            // Each photo is decoded three times with bounds of 2048x1536, 1024x768 and 192x192,
            // giving the large, medium and thumbnail blobs.
            Bitmap bm_m = BitmapLoader.decodeSampledBitmap(f,1024,768);
            Bitmap bm_t = BitmapLoader.decodeSampledBitmap(f,192,192);
            int orientation = readOrientation(f);

            // read exif from original path
            Bundle bundle = new Bundle();
            ExifBundler.readExif(f, bundle);
            // Each photo is inserted in its own transaction, so photos already stored stay
            // committed if a later one fails.
            insertPhoto(bm_l, bm_m, bm_t, summaryId, orientation, bundle);
        }
    }
    public byte[] compressJpeg(Bitmap myimage) {
        // Conversion
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 90 JPEG; the returned array is what gets stored as a blob column.
        myimage.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        byte[] bytearray = stream.toByteArray();
        return bytearray;
    }
    public int readOrientation(String photo_name) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(photo_name);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If the file can't be read or the tag is absent, orientation falls back to 0.
        int orientation = (exif == null) ? 0 : exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
        return orientation;
    }

    public void insertPhoto(Bitmap photo, Bitmap photo_m, Bitmap thumbnail, int summary_id, int orientation, Bundle bd) {
        byte[] photo_byte = compressJpeg(photo);
        byte[] thunmnail_byte = compressJpeg(thumbnail);
        byte[] photo_m_byte = compressJpeg(photo_m);
        String date_time = bd.getString("DateTime");
        String lat = bd.getString("GPSLatitude");
        String n_s = bd.getString("GPSLatitudeRef");
        String lng = bd.getString("GPSLongitude");
        String e_w = bd.getString("GPSLongitudeRef");
        // Missing EXIF tags become empty strings because SQLiteStatement.bindString does not
        // accept null.
        if (date_time==null) { date_time="";}
        if (lat==null) { lat="";}
        if (n_s==null) { n_s="";}
        if (lng==null) { lng="";}
        if (e_w==null) { e_w="";}

        String str = "insert into photo (SUMMARY_ID, PHOTO ,THUNMNAIL, ORIENTATION, PHOTO_M,DATETIME,LAT,N_S,LNG,E_W) values(?,?,?,?,?,?,?,?,?,?)";
        SQLiteStatement statement = writableDb.compileStatement(str);
        writableDb.beginTransaction();
        try {
            statement.clearBindings();
            statement.bindLong(1, summary_id);
            statement.bindBlob(2, photo_byte);
            statement.bindBlob(3, thunmnail_byte);
            statement.bindLong(4, orientation);
            statement.bindBlob(5, photo_m_byte);
            statement.bindString(6, date_time);
            statement.bindString(7, lat);
            statement.bindString(8, n_s);
            statement.bindString(9, lng);
            statement.bindString(10, e_w);

            statement.execute();
            statement.close();
            // Marked successful only after execute returns; an exception skips this and
            // endTransaction rolls the insert back.
            writableDb.setTransactionSuccessful();
        } finally {
            writableDb.endTransaction();
        }
    }
    protected void copyNmeaRows()
    {
        long offset=0,start_tm;
        start_tm = System.currentTimeMillis();
        String criterion="";

        String str_condition = String.format(" limit %d ",chunkSize);

        while (true) {
            // loop: load NMEA data
            String str_offset = String.format(" offset %d", offset);
            // Pages through the table with offsets 0, 120, 240 and so on; each chunk is written
            // under summaryId before the next is read.
            ArrayList<NMEAData> data = SessionDb.Read_NMEA_Table_V2(context,sessionDb, criterion,str_condition, str_offset);
            // An empty chunk means every row has been read, which ends the copy.
            if (data.size()==0) return ;

            // loop:bulk save NMEA
            SessionDb.saveNmeaData(context, writableDb, data, summaryId);
            // The offset advances by rows actually read, so a short final chunk of, say, 40 rows
            // is followed by one empty query that stops the loop.
            offset = offset + data.size();

            copiedRows = copiedRows + data.size() ;
            String msg_db = String.format("copy nmea, limit %d, offset %d ", chunkSize, offset);
            Log.v("gpsloggerapp", msg_db );

            // Progress is published at most once per second, however many chunks finish in
            // between.
            if ((System.currentTimeMillis() - start_tm) > 1000) {
                start_tm = System.currentTimeMillis();
                publishProgress(0);
            }

        }
    }
    private void addSummaryRecord()
    {
        ArrayList<SummaryData> summarys = SessionDb.loadSummaries(context);

        Log.v("gpsloggerapp", "Add_Summary_Record() - session_tmp.db : # session =  " + summarys.size());
        // With no session summary the method returns early and summaryId remains -1.
        if (summarys.size()==0) return ;

        SummaryData d = summarys.get(0);
        // Looks up the sport type by name, adding it if absent, so the summary stores its numeric
        // id.
        sportTypeId = (int) ActivityTypeDao.getOrInsertActivityId(context,writableDb,sportTypeName);
        //create a dummy summary record
        String notefilename = FileCopyUtil.getFileName(mapImagePath);
        // Passing -1 makes upsertSummary insert a row with zero totals; its new row id becomes
        // summaryId for all later steps.
        summaryId = (int)upsertSummary(
                -1, d.timestamp, d.dateString, 0, 0, 0, 0, 0, 0,
                sportTypeId, notefilename, notes, FileCopyUtil.getFileName(mapImageLargePath),
                false, 0, 0);
    }
    public void copyWorkoutRows()
    {
        ArrayList<WorkoutData> data = new ArrayList<>();
        CGPSPoint ptnew;
        CGPSPoint_cum nstats = null;
        long offset=0,start_tm;
        boolean first = true;
        start_tm = System.currentTimeMillis();
        String str_condition = String.format(" limit %d ",chunkSize);

        while (true) {
            // loop: load workout from DB
            String str_offset = String.format(" offset %d ", offset);
            data = SessionDb.Read_Workout_Table_V2(context, sessionDb, "", str_condition, str_offset);
            if (data.size()==0) break;


            // loop:bulk save workouts
            for (int i = 0; i< data.size(); i++) {
                // Points are fed into one running stats object across all chunks, so distance
                // keeps accumulating from the first point of the session rather than restarting
                // per chunk.
                ptnew = data.get(i).toGpsPoint(context);

                // The first point seeds the stats; every later point is added to them.
                if (first) {
                    nstats = new CGPSPoint_cum(context,ptnew) ;
                    first = false;
                } else
                    nstats.addPoint(ptnew);

                // modify workout
                WorkoutData wk = data.get(i);
                // The stored speed and distance are replaced with values recomputed from the
                // running stats at this point.
                wk.speed = nstats.currentSpeedKmh();
                wk.distance = nstats.getDistanceKm();
                data.set(i,wk);
            }
            SessionDb.saveWorkouts(context, writableDb, data, summaryId);

            // loop:post processing
            offset = offset + data.size();

            copiedRows = copiedRows + data.size() ;
            String msg_db = String.format("copy workout, limit %d, offset %d ", chunkSize, offset);
            Log.v("gpsloggerapp", msg_db );

            if ((System.currentTimeMillis() - start_tm) > 1000){
                start_tm=System.currentTimeMillis();
                publishProgress(0);
            }
        }

        // update summary
        String tmstring = new SimpleDateFormat("yyyyMMddHHmmss").format(runningStats.startPoint.time);
        double duration = nstats.getElapsedSeconds();
        double distance = nstats.distanceKmRounded();
        double avg_speed = nstats.averageSpeedKmh();
        double ascent = nstats.ascent;
        double descent = nstats.descent;

        // Counts rows actually written under this summary id, so the stored sizes reflect the
        // permanent database.
        String where = String.format(" where summary_id=%d", summaryId);
        int nmea_size = DbUtil.countRowsIn(context, writableDb, "nmea", where);
        int workout_size = DbUtil.countRowsIn(context, writableDb, "workout", where);

        // update summary
        upsertSummary(
                summaryId, runningStats.startPoint.time, tmstring, duration, distance, avg_speed, ascent, descent, 0,
                sportTypeId, FileCopyUtil.getFileName(mapImagePath), notes, FileCopyUtil.getFileName(mapImageLargePath),
                nmea_size==0?false:true, workout_size, nmea_size
        );

    }

    private long upsertSummary(int summary_id, long timeStamp, String ts_format, double duration, double distance,
                               double avgspeed, double ascent, double descent, double calorie,
                               int sport_type, String gmap_fname, String note, String gmap_large_fname,
                               boolean nmea_flag, int workout_size, int nmea_size) {
        long row = -1;

        if (writableDb == null) return row;
        ContentValues initialValues = new ContentValues();
        initialValues.put("STARTTIME_MS", timeStamp);
        initialValues.put("STARTTIME", ts_format);
        initialValues.put("DURATION", duration);
        // Rounds to three decimals: 12.3456 becomes 12345.6 + 0.5 = 12346.1, truncated to 12346,
        // then 12.346.
        distance = ((int) (distance * 1000.0 + 0.5)) / 1000.0 ;
        initialValues.put("DISTANCE", distance);
        // Rounds to one decimal: 8.26 becomes 82.6 + 0.5 = 83.1, truncated to 83, then 8.3.
        avgspeed = ((int) (avgspeed * 10.0 + 0.5)) / 10.0 ;
        initialValues.put("AVG_SPEED", avgspeed);
        initialValues.put("ELEVATION_GAIN", ascent);
        initialValues.put("ELEVATION_LOSS", descent);
        initialValues.put("CALORIE", calorie);
        initialValues.put("SPORTTYPE", sport_type);
        initialValues.put("GMAP", gmap_fname);
        initialValues.put("NOTE", note);
        initialValues.put("GMAP_L", gmap_large_fname);
        initialValues.put("NMEA", nmea_flag);
        initialValues.put("WORKOUT_SIZE", workout_size);
        initialValues.put("NMEA_SIZE", nmea_size);

        // An id of -1 inserts and returns the new row id; any other id updates that row and
        // returns the id unchanged.
        if (summary_id == -1) {
            row = writableDb.insert("summary", null, initialValues);
        } else {
            row = summary_id;
            writableDb.update("summary", initialValues, "ID=" + summary_id, null);
        }
        return row;
    }

    public void backupSessionDb()
    {
        // The backup is made only when the application object's debugSessionTmpDb flag is set.
        boolean debugSessionDbTmp = ((Myapp)context.getApplicationContext()).debugSessionTmpDb;
        if (debugSessionDbTmp) {
            Log.v("gpsloggerapp", "generate session_tmp.db");
            String root = Environment.getExternalStorageDirectory().toString();
            // A timestamp prefix gives each backup its own file name, so earlier backups are not
            // overwritten.
            String sd_db = new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis());
            String sd_tmp_dbbak_fullpath = root + "/GPSLogger_Pro/" + sd_db + "_session_tmp.db";
            String dt = context.getDatabasePath("session_tmp.db").toString();
            File session_tmp_db = new File(dt);
            File session_tmp_db_bak = new File(sd_tmp_dbbak_fullpath);
            FileCopyUtil.copyFile(session_tmp_db, session_tmp_db_bak);
            // Scanning makes the copied file visible to other apps that browse storage.
            FileCopyUtil.scanFiles(context, new String[] { sd_tmp_dbbak_fullpath, sd_tmp_dbbak_fullpath});
        }
    }
    public void createPlaces()
    {
        // create 2 new place , generate placeID
        startPlace = new PlaceData();
        startPlace.placeName=startPlaceName;
        endPlace = new PlaceData();
        endPlace.placeName=endPlaceName;

        WorkoutDatabase.savePlace(context,startPlace);
        WorkoutDatabase.savePlace(context,endPlace);
    }
    /**
     * Writes only the two place columns, leaving the totals from copyWorkoutRows untouched.
     */
    private long updatePlaces(int summary_id, PlaceData p1, PlaceData p2) {
        long row = -1;

        if (writableDb == null) return row;
        ContentValues initialValues = new ContentValues();
        initialValues.put("PLACE_ID_START", p1.placeId);
        initialValues.put("PLACE_ID_END", p2.placeId);
        writableDb.update("summary", initialValues, "ID=" + summary_id, null);

        row = summary_id;

        return row;
    }
    protected void updateProgressMessage(Integer ... progress)
    {
        double p=0;
        String message="";
        // With totalRows at 0 the message is left as it was, avoiding a division by zero.
        if (totalRows!=0) {
            p = (double)copiedRows * 100.0 / totalRows;
            // Capped at 100 because copiedRows counts every copied row while totalRows counts only
            // rows with id above 0; 600 of 1200 shows "50.00 %".
            if (p > 100) p = 100;
            message = String.format("%.2f %%", p);
            progressDialog.setMessage(message);
        }
    }

    //this is called when doInBackground() is finished
    protected void onWriteFinished(Void result)
    {
        elapsedMs = System.currentTimeMillis() - startTimeMs;
        Log.v("gpsloggerapp","Benchmark write DB = " + elapsedMs + " ms");
        // The dialog is dismissed only while its activity is still alive.
        if (!activity.isFinishing()) {
            dismissProgress();
        }
        String[] p = new String[photoPaths.size()];
        p = photoPaths.toArray(p);
        // Photo files are scanned so they show up in media apps once the save ends.
        FileCopyUtil.scanFiles(context,p);

        callback.onSaved("abc",123);

    }
    public void dismissProgress()
    {
        // Safe to call with no dialog or one already closed.
        if (progressDialog == null) return;
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
