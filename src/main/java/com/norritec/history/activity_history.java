/*
 * Lists saved workout sessions from the summary table of workout.db, newest first, and shows
 * totals for the sessions that match the current filter. From this screen the user can open,
 * delete, share or back up sessions. onCreate opens the database and loads FilterData, then
 * reloadList fills the shared cursor that the adapter, updateSummary and getSummary all read.
 * onResume runs both again, so coming back from the detail or settings screens refreshes the list.
 * A changed filter replaces filterData, which onDestroy writes back to preferences after closing
 * the cursor and the database.
 */
package com.norritec.history;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norritec.activity.setting_activity;
import com.norritec.applinks.AppLinks;
import com.norritec.data.FilterData;
import com.norritec.data.NMEAData;
import com.norritec.data.UnitFormat;
import com.norritec.db.CGPSPoint;
import com.norritec.db.SummaryData;
import com.norritec.db.SummaryTotals;
import com.norritec.db.WorkoutDatabase;
import com.norritec.db.WorkoutDatabase2;
import com.norritec.db.WorkoutDbOpenHelper;
import com.norritec.fm.fileManager_activity;
import com.norritec.gpsloggerpro.Myapp;
import com.norritec.gpsloggerpro.R;
import com.norritec.main.DialogListeners;
import com.norritec.misc.AlertHelper;
import com.norritec.misc.FileShareUtils;
import com.norritec.misc.FileUtil;
import com.norritec.misc.Logout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

// show list of workout summary in sorted order.
public class activity_history extends AppCompatActivity {
    Myapp app;
    /**
     * dbHelper and database are opened once in onCreate and closed only in onDestroy. reloadList
     * queries through database, while deletes and totals go through WorkoutDatabase2 with the
     * context instead.
     */
    WorkoutDbOpenHelper dbHelper;
    SQLiteDatabase database;

    private AlertDialog.Builder alertBuilder;
    Context context = this;
    TextView distanceView, sessionValueView, durationView;
    SummaryData summary = new SummaryData(context);

    // data
    FilterData filterData;
    ArrayList<CGPSPoint> points = new ArrayList<>();
    ArrayList<NMEAData> nmeaList = new ArrayList<>();
    ListView listView;
    HistoryAdapter adapter;
    /**
     * Holds the result of the last summary query, or null when that query failed or returned no
     * rows, so every reader must check for null first.
     */
    Cursor cursor;
    private Menu menu;

    // req code
    final int settingsRequestCode = 1001;
    /**
     * onActivityResult matches this code to know that the result came from the file picker opened
     * by OnBtnShare_Click.
     */
    final int fileRequestCode = 1002;


    @Override
    protected void onPause() {
        Logout.logVerbose("gpsloggerapp", "");
        super.onPause();
    }

    @Override
    protected void onResume() {
        Logout.logVerbose("gpsloggerapp", "");
        super.onResume();
        // reloadList must run before updateSummary because the session count shown there is read
        // from the cursor that reloadList has just replaced.
        reloadList();

        updateSummary();
    }

    @Override
    protected void onDestroy() {
        Logout.logVerbose("gpsloggerapp", "");
        points.clear();
        nmeaList.clear();
        // The cursor is closed before the database it came from.
        if (cursor != null) {
            cursor.close();
        }
        database.close();
        dbHelper.close();
        // Saving the filter here means the next launch of this screen starts with the same filter.
        filterData.saveToPrefs(context);
        super.onDestroy();
    }

    public void bindViews() {
        distanceView = findViewById(R.id.tv_totalDist);
        sessionValueView = findViewById(R.id.tv_session_value);
        durationView = findViewById(R.id.tv_duration_value);
        listView = findViewById(R.id.listView1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logout.logVerbose("gpsloggerapp", "");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        bindViews();
        app = ((Myapp) context.getApplicationContext());
        // db
        dbHelper = new WorkoutDbOpenHelper(context, "workout.db", null, 1);
        database = dbHelper.getWritableDatabase();

        // List
        adapter = new HistoryAdapter(context, cursor, true);
        listView.setAdapter(adapter);

        // read filter data from preference
        filterData = new FilterData(context);

        /////////////////////////////////////////////////////////////////////////////////
        // List
        /////////////////////////////////////////////////////////////////////////////////
        reloadList();

        updateSummary();


        // On item click
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked position is used as a cursor row index, which works because the
                // adapter shows the same cursor in the same order.
                SummaryData summary = getSummary(i);

                // new bundle
                Bundle bundle = new Bundle();
                bundle.putParcelable("SelectedSummary", summary);

                // new intent
                Intent intent = new Intent(context, activity_historyDetails_tab.class).putExtras(bundle);

                // call intent
                startActivity(intent);

            }
        });


        // On item long click
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

                final SummaryData selected = getSummary(i);

                final int position = i;
                alertBuilder = new AlertDialog.Builder(context);
                alertBuilder.setTitle(getString(R.string.DELETE));
                alertBuilder.setMessage(String.format(getString(R.string.DELETE_FILE), selected.formatFullDate(context)));

                // yes
                alertBuilder.setPositiveButton(getString(R.string.YES), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int summary_id = selected.getId();

                        // Delete map image
                        if (selected.mapFile.length() != 0) {
                            String imageFullpath = Myapp.getFilesDirPath(context) + "/" + selected.mapFile;
                            File img1 = new File(imageFullpath);
                            img1.delete();
                            Log.v("gpsloggerapp", "Delete gmap image -> " + selected.mapFile);

                            String imageFullpath2 = Myapp.getFilesDirPath(context) + "/" + selected.largeMapFile;
                            File img2 = new File(imageFullpath2);
                            img2.delete();

                            Log.v("gpsloggerapp", "Delete gmap_L image -> " + selected.largeMapFile);
                        }


                        // The summary row is deleted by id, then its child rows in workout, nmea
                        // and photo are matched by summary_id. For example, id 7 gives the clause
                        // "summary_id=7".
                        WorkoutDatabase2.deleteRowById(context, "workout.db", "summary", selected.getId());
                        // workout
                        WorkoutDatabase2.deleteRows(context, "workout", String.format(Locale.US, "summary_id=%d", summary_id));

                        // nmea
                        WorkoutDatabase2.deleteRows(context, "nmea", String.format(Locale.US, "summary_id=%d", summary_id));

                        // photo
                        WorkoutDatabase2.deleteRows(context, "photo", String.format(Locale.US, "summary_id=%d", summary_id));

                        Logout.logVerbose("gpsloggerapp", "row" + position + " ID=" + selected.getId());

                        // reload list and update summary info
                        reloadList();
                        updateSummary();
                        dialog.cancel();

                    }
                });

                // no
                alertBuilder.setNegativeButton(getString(R.string.NO), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                AlertDialog alertDialog = alertBuilder.create();
                alertDialog.show();
                return true;
            }
        });

    }


    public void updateSummary() {
        SummaryTotals totals = new SummaryTotals();

        // calculate total summary info
        totals = WorkoutDatabase2.getSummaryTotals(context, filterData.buildSqlFilter(true));

        // With a null cursor, meaning no rows or a failed query, the session count shows 0.
        int session_count = 0;
        if (cursor != null) {
            session_count = cursor.getCount();
        }

        // display summary
        durationView.setText(UnitFormat.formatDuration(totals.duration));
        sessionValueView.setText(String.format("%d", session_count));

        distanceView.setText(UnitFormat.formatDistance(context, totals.distance, true));

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.history_menu, menu);
        // The menu is kept so updateFilterIcon can change the icon of item 0 later. Because it
        // reads this field, updateFilterIcon only works once this callback has run.
        this.menu = menu;
        updateFilterIcon();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; any other id is passed to the superclass.
        switch (item.getItemId()) {
            case R.id.menu_filter:
                showFilterDialog();
                break;
            case R.id.menu_filemanager:
                AppLinks.openFileManager(context);
                break;
            case R.id.menu_setting:
                openSettings(context);
                break;
            case R.id.menu_backup:
                backupDatabase();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    public void openStatistics() {
        Bundle bundle = new Bundle();
        // The current filter is passed on so the statistics screen works on the same set of
        // sessions.
        bundle.putParcelable("filterData", filterData);
        Intent intent = new Intent(this, activity_statistic.class);

        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void backupDatabase() {

        // With no external storage mounted, only a toast is shown and nothing is copied.
        if (FileUtil.isExternalStorageMounted() == false) {
            Toast.makeText(context, R.string.SDCardNotFound, Toast.LENGTH_LONG).show();
        } else {

            // The source is the live database file and the destination is workout.db in the app
            // directory.
            String db_dst_fullpath = Myapp.getAppDirectory() + "/workout.db";
            File src = context.getDatabasePath("workout.db");
            File dst = new File(db_dst_fullpath);
            // Any earlier backup is removed first, so the copy writes a new file.
            dst.delete();

            String[] file_list = new String[]{db_dst_fullpath, db_dst_fullpath};
            Log.i("gpsloggerapp", "src : " + src.getAbsolutePath() + "\r\n" + "dst : " + db_dst_fullpath);
            int result = copyFile(src, dst);
            // copyFile returns 0 on success and -1 on any open or I/O failure.
            if (result == 0) {
                AlertHelper.showAlert(context, this, getString(R.string.app_name), getString(R.string.DB_BACKUP_MSG) + " \"SDCard\\GPSLogger_Pro\"");
            } else {
                AlertHelper.showAlert(context, this, getString(R.string.app_name), getString(R.string.FAIL_TO_BACKUP));
            }

            // The media scan makes the backup file visible to other apps, and it runs whether or
            // not the copy succeeded.
            scanMedia(file_list);

        }
    }

    /**
     * Copies in 1024-byte chunks until read returns 0 or -1. It returns 0 when the whole copy
     * completes and -1 if either file cannot be opened or a read or write fails; the exception is
     * only printed.
     */
    public int copyFile(File srcFile, File dstFile) {

        int ret = 0;
        byte[] bytes = new byte[1024];
        // Both streams are closed on every path.
        try (InputStream is = new FileInputStream(srcFile);
             OutputStream os = new FileOutputStream(dstFile)) {
            int len = 0;
            while ((len = is.read(bytes)) > 0) {
                os.write(bytes, 0, len);
            }
        } catch (FileNotFoundException e) {
            ret = -1;
            e.printStackTrace();

        } catch (IOException e) {
            ret = -1;
            e.printStackTrace();
        }
        return ret;
    }

    public void scanMedia(String[] file_list) {
        // Passing null MIME types leaves the scanner to infer each file type. The callback only
        // logs the path and the resulting uri.
        MediaScannerConnection.scanFile(
                this,
                file_list,
                null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("scanner", "scanned" + path + ":");
                        Log.i("scanner", "->uri=" + uri);

                    }
                });
    }

    public void reloadList() {
        // The filter clause is joined directly after the table name, so the SQL is valid only if
        // the clause carries its own leading spacing and keyword. A bad clause throws inside the
        // try below and leaves the list empty.
        String filter = filterData.buildSqlFilter(true);
        try {
            if (cursor != null) {
                // The old cursor is closed before it is replaced.
                cursor.close();
            }
            String sql = "SELECT * FROM summary" + filter + " order by STARTTIME desc";
            cursor = database.rawQuery(sql, null);

            // An empty result is closed and sets cursor to null, so the count shows 0 and
            // getSummary returns a default SummaryData.
            if (cursor.moveToFirst() == false) {
                cursor.close();
                cursor = null;
            }


        } catch (Exception e) {
            Log.i("gpsloggerapp", e.getMessage());
            cursor = null;


        }
        // The adapter always receives the current cursor, including null, and is told to redraw.
        adapter.setCursor(cursor);
        adapter.notifyDataSetChanged();
        Log.v("gpsloggerapp", "count=" + adapter.getCount());
    }

    public void OnBtnExport_Click(View view) {

    }

    public void OnBtnShare_Click(View view) {

        Intent intent = new Intent(context, fileManager_activity.class);
        Bundle bundle = new Bundle();
        // The file manager reads these keys. The picked path comes back through onActivityResult
        // under fileRequestCode as the FILENAME extra.
        bundle.putInt("TYPE", 2);
        bundle.putString("FILTER", "*.*");   //show all file
        bundle.putString("TITLE", getString(R.string.SELECT_A_FILE)); // Title
        bundle.putString("DEF_FILE_OR_PATH", Myapp.getAppDirectory()); // start path
        bundle.putInt("FLAG", 1);
        bundle.putInt("APP_ICON_ID", R.drawable.ic_launcher);
        bundle.putString("APP_NAME", getString(R.string.app_name));
        bundle.putString("SDCARD_FOLDER", "GPSLogger_Pro");
        intent.putExtras(bundle);
        startActivityForResult(intent, fileRequestCode);
    }

    public void OnBtnCloud_Click(View view) {

    }

    public void OnBtnBarChart_Click(View view) {
        openStatistics();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        //---------------------------
        String filename = (data == null) ? null : data.getStringExtra("FILENAME");   // may be null for Dialog Cancel. we don't want to crash it.
        // A missing name becomes an empty string so the length check below needs no null test.
        String fname = "";
        if (filename != null) {
            fname = filename;
        }

        switch (requestCode) {
            case fileRequestCode: {
                // Only a non-empty name returned with RESULT_OK is shared; other request codes are
                // ignored.
                if ((fname.length() != 0) && (resultCode == Activity.RESULT_OK)) {
                    handleFile(fname);
                }
                break;
            }
        }
    }

    public void handleFile(String fname) {
        // The chosen file path is handed to FileShareUtils, which shares it.
        FileShareUtils.shareFile(context, fname);
    }


    public void openSettings(Context ctx) {
        Intent intent = new Intent(context, setting_activity.class);
        startActivity(intent);
    }

    /**
     * Fetches the summary information associated with the provided history index.
     *
     * @param historyIndex index for the historical summary request
     * @return summary data corresponding to the requested index
     */
    public SummaryData getSummary(int historyIndex) {
        SummaryData sum;

        // With no rows loaded, a default SummaryData built from the context is returned instead of
        // reading the cursor.
        if (cursor == null) {
            sum = new SummaryData(context);
        } else {
            // Moves the shared cursor to the requested row. Each column is then looked up by name,
            // so the values follow column names rather than table order.
            cursor.moveToPosition(historyIndex);
            sum = new SummaryData(
                    cursor.getInt(cursor.getColumnIndex("ID")),
                    cursor.getString(cursor.getColumnIndex("STARTTIME")),
                    cursor.getLong(cursor.getColumnIndex("STARTTIME_MS")),
                    cursor.getDouble(cursor.getColumnIndex("DURATION")),
                    cursor.getDouble(cursor.getColumnIndex("DISTANCE")),
                    cursor.getDouble(cursor.getColumnIndex("AVG_SPEED")),
                    cursor.getDouble(cursor.getColumnIndex("ELEVATION_GAIN")),
                    cursor.getDouble(cursor.getColumnIndex("ELEVATION_LOSS")),
                    cursor.getDouble(cursor.getColumnIndex("CALORIE")),
                    cursor.getInt(cursor.getColumnIndex("SPORTTYPE")),
                    cursor.getString(cursor.getColumnIndex("GMAP")),
                    cursor.getString(cursor.getColumnIndex("NOTE")),
                    cursor.getString(cursor.getColumnIndex("GMAP_L")),
                    (cursor.getInt(cursor.getColumnIndex("NMEA")) == 1),
                    cursor.getInt(cursor.getColumnIndex("WORKOUT_SIZE")),
                    cursor.getInt(cursor.getColumnIndex("NMEA_SIZE")));
            // The PLACE_ID_START and PLACE_ID_END values are stored in originPlaceId and destPlaceId.
            // Each is then looked up with WorkoutDatabase.getPlaceName, filling originName and
            // destName.
            sum.originPlaceId = cursor.getLong(cursor.getColumnIndex("PLACE_ID_START"));
            sum.destPlaceId = cursor.getLong(cursor.getColumnIndex("PLACE_ID_END"));

            sum.originName = WorkoutDatabase.getPlaceName(context, sum.originPlaceId);
            sum.destName = WorkoutDatabase.getPlaceName(context, sum.destPlaceId);
        }
        return sum;
    }

    public void updateFilterIcon() {
        // The blue filter-on icon is shown while filterEnabled is set; otherwise the filter-off
        // icon is shown.
        if (filterData.filterEnabled) {
            menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.icon_filteron_blue));
        } else {
            menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.icon_filteroff));
        }
    }

    public void showFilterDialog() {
        final FilterDialog dialog = new FilterDialog();
        dialog.init(context, this, getString(R.string.FILTER), filterData);
        dialog.show();

        // The listener is attached after show and passes the dialog's own filter object to
        // onFilterChanged.
        dialog.setFilterListener(new DialogListeners.ChoiceListener() {
            @Override
            public void onChoice(String s, int type) {
                onFilterChanged(type, dialog.filter);
            }
        });
    }

    public void onFilterChanged(int type, FilterData filterData_temp) {
        // a new filter is created from FilterDialog. Use this to override the old one.
        this.filterData = filterData_temp;
        updateFilterIcon();

        // filterData is replaced whatever the action, but the list and totals are only requeried
        // when the action is not ACTION_CANCEL.
        if (type != FilterDialog.ACTION_CANCEL) {
            Log.v("gpsloggerapp", "SQL query = " + filterData.buildSqlFilter(true));
            reloadList();
            updateSummary();
        }
    }
}
