/*
 * Runs a database maintenance screen. Its button handlers clear the workout database and private
 * photos, back both up into a timestamped folder under the app directory, restore them from a
 * backup chosen in a file picker, and email a captured logcat file to support. The file work is
 * done by DbFileManager, FileUtil and FileCopyUtil; the activity gathers paths and shows dialogs
 * or toasts. Picker results arrive through onActivityResult, where the request code decides which
 * import, copy or restore routine receives the selected path.
 */
package com.norritec.database;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.norritec.db.DbFileManager;
import com.norritec.fm.FileItem;
import com.norritec.fm.fileManager_activity;
import com.norritec.gpsloggerpro.Myapp;
import com.norritec.gpsloggerpro.R;
import com.norritec.misc.AlertHelper;
import com.norritec.misc.FileCopyUtil;
import com.norritec.misc.FileUtil;
import com.norritec.misc.LogcatRecorder;
import com.norritec.misc.Logout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class Activity_database extends AppCompatActivity {
    Context context = this;
    Myapp app;
    /**
     * These request codes are passed to startActivityForResult and matched in onActivityResult, so
     * each must stay distinct.
     */
    final int requestOpenFile = 1000;
    final int requestCopyPhotos = 1001;
    final int requestImportDb = 1002;
    final int requestRestoreDb = 1003;

    public void initLayout() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logout.logVerbose("gpsloggerapp", "");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_database);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        initLayout();

        // app is taken from the application context only here, so it stays null until onCreate
        // runs.
        app = (Myapp) context.getApplicationContext();
    }

    /**
     * Makes the same restore call as importDatabase, with the flag set to true, and serves
     * requestOpenFile results.
     */
    public void handleSelectedFile(String szFullPath) {
        DbFileManager.restoreDatabase(context, szFullPath, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // a cancelled picker may return no intent
        String szFullPath = (data != null) ? data.getStringExtra("FILENAME") : null;
        // Turning null into an empty string lets every case below use a single emptiness test.
        if (szFullPath == null) szFullPath = "";

        // Every branch acts only on RESULT_OK with a non-empty path. requestOpenFile and
        // requestImportDb both restore the database with the flag true, while requestRestoreDb
        // goes through restoreDatabase, which also restores photos.
        switch (requestCode) {
            case requestOpenFile:
                if (resultCode == Activity.RESULT_OK && !szFullPath.equals("")) {
                    handleSelectedFile(szFullPath);
                }
                break;
            case requestCopyPhotos:
                if (resultCode == Activity.RESULT_OK && !szFullPath.equals(""))
                {
                    copyPhotosFromSd(szFullPath);
                }
                break;
            case requestImportDb:
                if (resultCode == Activity.RESULT_OK && !szFullPath.equals(""))
                {
                    importDatabase(szFullPath);
                }
                break;
            case requestRestoreDb:
                if (resultCode == Activity.RESULT_OK && szFullPath.length()!=0)
                {
                    restoreDatabase(szFullPath);
                }
                break;
        }
    }

    // delete jpg photos from private folder
    public void deletePhotos(boolean bShowError)
    {
        ArrayList<String> extlist = new ArrayList<>();
        ArrayList<FileItem> fileitem = new ArrayList<>();
        boolean ret;
        int i;

        String path = Myapp.getFilesDirPath(context);

        // FileUtil.listFolderItems fills fileitem using the jpg filter. Directory entries are
        // skipped below, so only files are deleted.
        FileUtil.listFolderItems(path, "jpg", extlist, fileitem);
        for (i=0;i<fileitem.size();i++)
        {
            FileItem f = fileitem.get(i);
            if (f.isDirectory)
            {
                // do nothing
            } else {
                String full_path = path + "/" + f.name;
                File file = new File(full_path);
                ret = file.delete();
                Log.i("gpsloggerapp", "Delete " + f.name + " -> " + (ret ? "OK" : "fail"));
            }
        }
        // The toast shows only when bShowError is false. Its count is fileitem.size(), covering
        // every listed item whether or not delete() succeeded. The clear-database dialog passes
        // true, so no toast appears there.
        if (!bShowError) {
            String photo_del = fileitem.size() + " photos are deleted (private folder)";
            Toast.makeText(context, photo_del, Toast.LENGTH_SHORT).show();
        }
    }

    public void OnBtnSupport_Click(View view)
    {
        String log_path = Myapp.getAppDirectory()  + "/log.txt";
        // join() blocks the UI thread until LogcatRecorder finishes, so the log file is complete
        // before it is attached. An interrupt is only printed, and the email is still sent.
        Thread t = new Thread(new LogcatRecorder(log_path, 5));
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        File f = new File(log_path);
        String[] files = new String[2];
        files[0] = f.getAbsolutePath();
        files[1] =  f.getAbsolutePath();
        FileCopyUtil.scanFiles(context, files);

        String szEmail="support@app.example";
        // The subject carries the app version info from FileCopyUtil and the body is empty, so the
        // log file is the only content.
        String szSubject = FileCopyUtil.getAppVersionInfo(context);
        String szBodyText="";
        String szAttachmentPath = f.getAbsolutePath();
        FileCopyUtil.sendEmail(context, new String[]{szEmail}, szSubject, szBodyText, szAttachmentPath);
    }

    public void OnBtn_Clear_DB_Click(View v) {
        Log.v("gpsloggerapp", "OnBtn_Clear_DB_Click");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle( getString(R.string.app_name));
        String str = getString(R.string.DB_CLEAR_ASK);
        builder.setMessage(str);
        builder.setPositiveButton(
                context.getResources().getString(R.string.YES),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The dialog closes first, then the database and the private photos are
                        // both removed after a single confirmation.
                        dialog.cancel();
                        clearDatabase();
                        deletePhotos(true);
                    }
                });

        builder.setNegativeButton(
                context.getResources().getString(R.string.NO),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    public void clearDatabase()
    {
        DbFileManager.deleteDatabase(context, true);
    }

    /*
    Copy the jpg photos found in the folder of the selected file to the private folder
     */
    public void copyPhotosFromSd(String szFullPath)
    {
        String[] files;
        int i;

        // get all photo filenames from sdcard
        String szSource = FileCopyUtil.getParentPath(szFullPath);
        // Photos come from the folder that contains the chosen file, matching the backup layout
        // where photos sit beside workout.db.
        files = FileUtil.listFileNames(szSource, "jpg");

        // copy file one by one
        String szDest = Myapp.getFilesDirPath(context);
        // Files are copied under the same names into the private files folder. The toast reports
        // how many names were listed, not how many copies succeeded.
        for (i=0; i<files.length; i++)
        {
            File source = new File (szSource + "/" + files[i]);
            File dest = new File(szDest + "/" + files[i]);
            FileCopyUtil.copyFile(source, dest);
        }
        Toast.makeText(context, files.length + " images copied from SD to private folder", Toast.LENGTH_SHORT).show();
    }

    public void importDatabase(String filename)
    {
        DbFileManager.restoreDatabase(context, filename, true);
    }

    /*
    backup workout database file to -> [app directory]/backup_[date-time]
     */
    public void OnBtn_backupDB_click(View view)
    {
        long current_time = System.currentTimeMillis();
        // The pattern yyyy-MM-dd_HHmmss uses only characters that are valid in folder names and is
        // fixed-width, so backup folders sort by time.
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
        String name =  simpleDate.format(current_time ) ;
        String dirname = Myapp.getAppDirectory() + "/backup_" + name;
        FileUtil.createFolder(dirname);

        // backup only 1 database
        String db_backup_path = dirname + "/workout.db";
        // The source and destination arrays are parallel, so entry 0 of each names the same
        // database. The photos then go into this same folder, which is where restoreDatabase later
        // looks for them via the parent path.
        DbFileManager.backupDatabases(context, this, new String[]{"workout.db"}, new String[]{db_backup_path});

        // back up photos into the backup folder
        DbFileManager.backupPhotos(context, dirname);
    }

    /* restore database / photos from SD card
        Pick a database, copy photos from backup folder not .zip file */
    public void OnBtn_restoreDB_Click(View view)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(getString(R.string.DATABASE_RESTORE))
                .setIcon(R.drawable.ic_launcher)
                .setMessage(getString(R.string.DATABASE_RESTORE_ASK))
                .setPositiveButton(
                        context.getResources().getString(R.string.YES),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // The picker starts with requestRestoreDb, a db filter and the app
                                // directory as its starting path, so its result is routed to
                                // restoreDatabase.
                                Intent intent = new Intent(context, fileManager_activity.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("TYPE", 2);
                                bundle.putString("FILTER", "db");
                                bundle.putString("TITLE", getString(R.string.DATABASE_RESTORE));
                                bundle.putString("DEF_FILE_OR_PATH", Myapp.getAppDirectory());
                                bundle.putInt("FLAG", 1);
                                bundle.putInt("APP_ICON_ID", R.drawable.ic_launcher);
                                bundle.putString("APP_NAME", getString(R.string.app_name));
                                bundle.putString("SDCARD_FOLDER", "GPSLogger_Pro");

                                intent.putExtras(bundle);
                                startActivityForResult(intent, requestRestoreDb);
                            }
                        })
                .setNegativeButton(
                        context.getResources().getString(R.string.NO),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                .setCancelable(true)
                .show();
    }

    public void restoreDatabase(String db_filename)
    {
        Log.v("gpsloggerapp", "db path = " + db_filename);
        // The flag is false here, unlike the import path. A return of 0 is treated as success
        // below.
        int ret = DbFileManager.restoreDatabase(context, db_filename, false);
        String db_parent = FileCopyUtil.getParentPath(db_filename);
        Log.v("gpsloggerapp", "Restore path=" + db_parent);

        // Photos are restored from the database's folder even when the database restore returned
        // an error.
        DbFileManager.restorePhotos(context, db_parent);

        if (ret== 0)
        {
            AlertHelper.showAlert(context, this, getString(R.string.DATABASE_RESTORE), getString(R.string.DATABASE_RESTORE_COMPLETE));
        }else
        {
            AlertHelper.showAlert(context, this, getString(R.string.DATABASE_RESTORE), getString(R.string.DATABASE_RESTORE_ERROR));
        }

    }
}
