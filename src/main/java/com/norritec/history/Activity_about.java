/*
 * An about screen that shows the app name with its version and a bundled HTML features page, and
 * offers share, rate and more-apps links. A long press on the title opens a prompt for a code
 * built from the current time; a matching code opens a maintenance dialog that deletes, backs up
 * or restores workout.db, empties session_tmp.db tables and moves private photos. Every backup and
 * restore goes through fileManager_activity, which is started with a request code and a Bundle of
 * picker options. onActivityResult then reads the returned FILENAME and sends it, by request code,
 * to the matching backup or restore method. Photos move between the private files directory
 * (Myapp.getFilesDirPath) and the shared app directory (Myapp.getAppDirectory).
 */
package com.norritec.history;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norritec.applinks.AppLinks;
import com.norritec.db.DbFileManager;
import com.norritec.db.DbUtil;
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
import java.util.Calendar;

public class Activity_about extends AppCompatActivity {
    Context context = this;
    /**
     * Request codes for startActivityForResult. onActivityResult switches on them, so each value
     * must stay distinct.
     */
    final int REQUEST_RESTORE_DB = 1000;
    final int REQUEST_RESTORE_PHOTOS = 1001;
    final int REQUEST_BACKUP_DB = 1002;
    final int REQUEST_RESTORE_DB_FILE = 1003;
    /**
     * optimizationLayout and the three database buttons are hidden during start-up by initViews
     * and onCreate.
     */
    LinearLayout optimizationLayout;
    Button clearDbButton, backupDbButton, restoreDbButton;
    TextView titleView;
    /**
     * Application object whose debugSessionTmpDb flag is read and written by the maintenance
     * dialog's checkbox.
     */
    Myapp app;

    @Override
    protected void onPause() {
        Logout.logVerbose("gpsloggerapp", "");
        super.onPause();
    }

    @Override
    protected void onResume() {
        Logout.logVerbose("gpsloggerapp", "");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        Logout.logVerbose("gpsloggerapp", "");
        super.onDestroy();
    }

    /**
     * Must run after setContentView, because findViewById searches the inflated layout and would
     * return null before it. It also hides the clear, backup and restore buttons that are bound to
     * the OnBtn_* handlers further down.
     */
    public void initViews() {
        titleView = findViewById(R.id.tv_appname);
        optimizationLayout = findViewById(R.id.ll_optimization);
        clearDbButton = findViewById(R.id.btn_clear_db);
        backupDbButton = findViewById(R.id.btn_backup_db);
        restoreDbButton = findViewById(R.id.btn_restore_db);
        clearDbButton.setVisibility(View.GONE);
        backupDbButton.setVisibility(View.GONE);
        restoreDbButton.setVisibility(View.GONE);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logout.logVerbose("gpsloggerapp", "");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        //   set to portrait mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initViews();
        app = (Myapp) context.getApplicationContext();

        // If the package lookup fails, verCode stays empty and the title reads as the app name
        // followed by a bare " v".
        String verCode = "";
        try {
            verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.v("get version", e.getMessage());
        }
        titleView.setText(getString(R.string.app_name) + " v" + verCode);
        // A long press is the only path in this class to the code prompt and, through it, to the
        // maintenance dialog. Returning true consumes the event so no normal click follows.
        titleView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showPasswordDialog();
                return true;
            }
        });


        optimizationLayout.setVisibility(View.GONE);
        loadFeaturesPage();
    }

    public void loadFeaturesPage() {
        WebView webView = findViewById(R.id.webView1);
        // JavaScript and zoom controls are enabled for the local asset page features.htm only; no
        // remote URL is loaded here.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.loadUrl("file:///android_asset/features.htm");
    }

    // share app
    public void OnBtnShare_Click(View view) {
        AppLinks.shareApp(context);
    }

    // rate app
    public void OnBtnRate_Click(View view) {
        AppLinks.openMarketPage(context);
    }

    // other app
    public void OnBtnMoreApp_Click(View view) {
        AppLinks.openMoreApps(context);
    }

    /**
     * The dialog has only an OK button. A wrong code simply closes it with no message, and only an
     * exact match continues to showDeleteRestoreDialog.
     */
    public void showPasswordDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_password, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.app_name));
        builder.setView(layout);
        final EditText passwordEdit = layout.findViewById(R.id.et_password);

        builder.setPositiveButton(context.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The expected code is the local time as HHmm, zero padded: 9:05 gives "0905" and
                // 14:30 gives "1430". It is computed when OK is pressed, so the typed code must
                // match the minute of the press, not the minute the dialog opened.
                long tm = System.currentTimeMillis();

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(tm);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                String keynum = String.format("%02d%02d", hour, minute);
                String pass = passwordEdit.getText().toString().trim();

                // compareTo returning 0 means exact string equality. Surrounding whitespace was
                // trimmed from the input first, so " 0905 " still matches.
                if (pass.compareTo(keynum) == 0) {
                    showDeleteRestoreDialog();
                }
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Every button in this dialog first cancels the dialog and then runs its action. Backup,
     * restore and photo import continue later in onActivityResult, after the picker returns.
     */
    public void showDeleteRestoreDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_delete_restore_db, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.app_name));
        builder.setView(layout);
        Button btnDelete = layout.findViewById(R.id.btn_delete_db);
        Button btnBackup = layout.findViewById(R.id.btn_backup_db);
        Button btnRestore = layout.findViewById(R.id.btn_restore_db);
        Button btnCopyPhotoTemp = layout.findViewById(R.id.btn_copy_temp_photo);
        Button btnDelPhoto = layout.findViewById(R.id.btn_del_photo);
        Button btnCopySdDir = layout.findViewById(R.id.btn_copy_SD_photo);
        CheckBox checkBox = layout.findViewById(R.id.cb_dump_session_tmp_db);
        // The checkbox starts from app.debugSessionTmpDb and writes back on every change, so a
        // toggle takes effect at once with no confirm step.
        checkBox.setChecked(app.debugSessionTmpDb);
        final AlertDialog alert = builder.create();

        btnBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.cancel();
                startBackupDbPicker(context);
            }
        });


        btnRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.cancel();
                startRestoreDbPicker();
            }
        });

        // There is no confirmation prompt: the steps run straight away in this order. The database
        // is deleted, the private photos are deleted with a toast, the database is cleared, and
        // finally four session_tmp.db tables are emptied.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.cancel();
                DbFileManager.deleteDatabase(context, false);
                deletePrivatePhotos(false);

                DbFileManager.clearDatabase(context, false);
                //  clear session_tmp.db
                Log.v("gpsloggerapp", "Clear all rows in session_tmp.db");
                // The where clause " id>0" matches every row with a positive id, which empties
                // each of the four tables.
                DbUtil.deleteWhere(context, "session_tmp.db", "summary", " id>0");
                DbUtil.deleteWhere(context, "session_tmp.db", "workout", " id>0");
                DbUtil.deleteWhere(context, "session_tmp.db", "photo", " id>0");
                DbUtil.deleteWhere(context, "session_tmp.db", "nmea", " id>0");
            }
        });

        btnCopyPhotoTemp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.cancel();
                copyPhotosToSdcard();
            }
        });

        btnDelPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.cancel();
                deletePrivatePhotos(false);
            }
        });

        btnCopySdDir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.cancel();
                startRestorePhotoPicker();
            }
        });

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cb, boolean checked) {
                Log.v("gpsloggerapp", "checkbox is " + (checked ? "CHECKED" : "UNCHECKED"));
                app.debugSessionTmpDb = checked;
            }
        });
        alert.show();
    }

    /**
     * Opens the file manager in read mode (TYPE 2), filtered to .db files and starting in the app
     * directory. The chosen path comes back through REQUEST_RESTORE_DB.
     */
    public void startRestoreDbPicker() {
        Intent in = new Intent(context, fileManager_activity.class);
        Bundle b = new Bundle();
        b.putInt("TYPE", 2); //   1=save file 2=open_read
        b.putString("FILTER", "db");
        b.putString("TITLE", getString(R.string.DBASE_RESTORE));
        b.putString("DEF_FILE_OR_PATH", Myapp.getAppDirectory());
        b.putInt("FLAG", 1);
        b.putInt("APP_ICON_ID", R.drawable.ic_launcher);
        b.putString("APP_NAME", getString(R.string.app_name));
        b.putString("SDCARD_FOLDER", "GPSLogger_Pro");
        in.putExtras(b);
        startActivityForResult(in, REQUEST_RESTORE_DB);
    }

    /**
     * Passes true as the third argument. restoreDbFromFile passes false instead and also restores
     * photos.
     */
    public void restoreDb(String filename) {
        DbFileManager.restoreDatabase(context, filename, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // A missing FILENAME extra, or no intent from a cancelled picker, becomes "", so each case
        // below only has to test for an empty name along with RESULT_OK.
        String filename = (imageReturnedIntent != null) ? imageReturnedIntent.getStringExtra("FILENAME") : null;
        if (filename == null) {
            filename = "";
        }

        switch (requestCode) {
            case REQUEST_RESTORE_DB:
                // A cancelled picker or an empty name leaves everything untouched.
                if (resultCode == RESULT_OK && !filename.equals("")) {
                    restoreDb(filename);
                }
                break;

            case REQUEST_RESTORE_PHOTOS:
                if (resultCode == RESULT_OK && !filename.equals("")) {
                    restorePhotosFromSd(filename);
                }
                break;
            // This picker was opened in save mode (TYPE 1), so filename is the destination that
            // backupWorkoutDb writes workout.db to.
            case REQUEST_BACKUP_DB:
                if (resultCode == RESULT_OK && !filename.equals("")) {
                    backupWorkoutDb(filename);
                }
                break;

            case REQUEST_RESTORE_DB_FILE:
                if ((resultCode == RESULT_OK) && (filename.length() != 0)) {
                    restoreDbFromFile(filename);
                }
                break;
        }   //   end switch
    }

    /**
     * Copies each non-directory entry that listFolderItems returns for the "jpg" filter from the
     * private files directory to the app directory under the same name. It then asks the media
     * scanner to index the copies. The toast count is the number of copies attempted.
     */
    public void copyPhotosToSdcard() {
        ArrayList<FileItem> fileItemlist = new ArrayList<>();
        ArrayList<String> folderNameList = new ArrayList<>();
        String src_path = Myapp.getFilesDirPath(context);
        String destpath = Myapp.getAppDirectory();

        FileUtil.listFolderItems(src_path, "jpg", folderNameList, fileItemlist);
        ArrayList<String> destFileList = new ArrayList<>();
        //  copy all photo files to the app folder on the SD card

        for (int i = 0; i < fileItemlist.size(); i++) {
            FileItem item = fileItemlist.get(i);
            if (item.isDirectory == false) {
                File source = new File(src_path + "/" + item.name);
                File dest = new File(destpath + "/" + item.name);
                FileCopyUtil.copyFile(source, dest);
                destFileList.add(destpath + "/" + item.name);
            }
        }

        //   scan all files so they can be viewed in the explorer
        scanMediaFiles(destFileList.toArray(new String[destFileList.size()]));
        Toast.makeText(context, destFileList.size() + " images copied from private folder to SDCARD", Toast.LENGTH_SHORT).show();
    }

    /**
     * bQuiet suppresses the toast. The clear-database flow passes true, and the maintenance dialog
     * passes false.
     */
    public void deletePrivatePhotos(boolean bQuiet) {
        ArrayList<FileItem> fileItemlist = new ArrayList<>();
        ArrayList<String> folderNameList = new ArrayList<>();
        String src_path = Myapp.getFilesDirPath(context);

        FileUtil.listFolderItems(src_path, "jpg", folderNameList, fileItemlist);

        for (int i = 0; i < fileItemlist.size(); i++) {
            FileItem item = fileItemlist.get(i);
            if (item.isDirectory == false) {
                File src = new File(src_path + "/" + item.name);
                // Each delete result is logged, and a failed delete does not stop the loop.
                boolean result = src.delete();
                Log.i("gpsloggerapp", "Delete " + item.name + " -> " + (result ? "OK" : "fail"));
            }
        }
        if (!bQuiet) {
            // The number shown is fileItemlist.size(), the count of listed entries rather than of
            // successful deletes.
            Toast.makeText(context, fileItemlist.size() + " photos are deleted (private folder)", Toast.LENGTH_SHORT).show();
        }
    }

    //   Let the media scanner pick up the given files
    public void scanMediaFiles(String[] filenames) {
        // scanFile runs asynchronously; its callback only logs each scanned path and the URI it
        // got.
        MediaScannerConnection.scanFile(this, filenames, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
                Log.i("scanner", "scanned" + path + ":");
                Log.i("scanner", "->uri=" + uri);
            }
        });
    }

    /**
     * Records logcat into log.txt in the app directory on a worker thread. join blocks the UI
     * thread until the recorder finishes, which ensures the file is written before it is scanned
     * and handed to sendEmail as an attachment path. An interrupt during join only prints the
     * stack trace, and the email still follows.
     */
    public void OnBtnSupport_Click(View view) {
        String fullpath = Myapp.getAppDirectory() + "/log.txt";

        Thread t = new Thread(new LogcatRecorder(fullpath, 5));
        t.start();

        try {
            t.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        File f = new File(fullpath);
        String[] str = {f.getAbsolutePath(), f.getAbsolutePath()};
        FileCopyUtil.scanFiles(context, str);

        String[] RECIPIENTS = {"support@mail.example"};
        FileCopyUtil.sendEmail(context, RECIPIENTS, FileCopyUtil.getAppVersionInfo(context), "", f.getAbsolutePath());
    }

    //   Menu handlers
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_about, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share, rate and more apps reuse the button handlers, passing a null View, which those
        // handlers never read. Unknown items go to super, and handled ones return true.
        switch (item.getItemId()) {
            case R.id.menu_share:
                OnBtnShare_Click(null);
                break;
            case R.id.menu_filemanager:
                AppLinks.openFileManager(context);
                break;
            case R.id.menu_rate:
                OnBtnRate_Click(null);
                break;
            case R.id.menu_moreapp:
                OnBtnMoreApp_Click(null);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Asks for confirmation first. YES deletes the database through clearDb and then removes the
     * private photos quietly; NO only closes the dialog.
     */
    public void OnBtn_Clear_DB_Click(View view) {
        Log.v("gpsloggerapp", "OnBtn_Clear_DB_Click");

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.DB_CLEAR_ASK));
        builder.setPositiveButton(context.getResources().getString(R.string.YES), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                clearDb();
                deletePrivatePhotos(true);
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.NO), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    public void clearDb() {
        DbFileManager.deleteDatabase(context, true);
    }

    //   Show picker
    public void startRestorePhotoPicker() {
        Intent in = new Intent(context, fileManager_activity.class);
        Bundle b = new Bundle();
        b.putInt("TYPE", 2); //   1=save file 2=open_read
        b.putString("FILTER", "jpg");
        b.putString("TITLE", getString(R.string.RESTORE));
        b.putString("DEF_FILE_OR_PATH", Myapp.getAppDirectory());
        b.putInt("FLAG", 1);
        b.putInt("APP_ICON_ID", R.drawable.ic_launcher);
        b.putString("APP_NAME", getString(R.string.app_name));
        b.putString("SDCARD_FOLDER", "GPSLogger_Pro");
        in.putExtras(b);
        startActivityForResult(in, REQUEST_RESTORE_PHOTOS);
    }

    /**
     * Copies each jpg name listed in the folder given by getParentPath into the private files
     * directory under the same name. The toast reports how many names were listed.
     */
    public void restorePhotosFromSd(String filename) {
        String sd_dir = FileCopyUtil.getParentPath(filename);
        String[] sd_photo_list = FileUtil.listFileNames(sd_dir, "jpg");
        String dest_path = Myapp.getFilesDirPath(context);

        for (int i = 0; i < sd_photo_list.length; i++) {
            String src_filename = sd_dir + "/" + sd_photo_list[i];
            String dest_filename = dest_path + "/" + sd_photo_list[i];

            File src = new File(src_filename);
            File dest = new File(dest_filename);
            FileCopyUtil.copyFile(src, dest);
        }
        Toast.makeText(context, sd_photo_list.length + " images copied from SD to private folder", Toast.LENGTH_SHORT).show();
    }

    //   Show workout.db backup file picker
    public void startBackupDbPicker(Context context) {
        Intent in = new Intent(context, fileManager_activity.class);
        Bundle b = new Bundle();
        b.putInt("TYPE", 1); //   1=save file 2=open_read
        b.putString("FILTER", "db");
        b.putString("TITLE", getString(R.string.RESTORE));
        b.putString("DEF_FILE_OR_PATH", Myapp.getAppDirectory());
        b.putInt("FLAG", 1);
        b.putInt("APP_ICON_ID", R.drawable.ic_launcher);
        b.putString("APP_NAME", getString(R.string.app_name));
        b.putString("SDCARD_FOLDER", "GPSLogger_Pro");
        in.putExtras(b);
        startActivityForResult(in, REQUEST_BACKUP_DB);
    }

    /**
     * Calls backupDatabases with index-paired arrays, workout.db as the source and the chosen
     * filename as the destination, so workout.db is written to the picked file.
     */
    public void backupWorkoutDb(String filename) {
        DbFileManager.backupDatabases(context, this, new String[]{"workout.db"}, new String[]{filename});
    }

    /**
     * Creates a folder named backup_ plus the current time formatted as yyyy-MM-dd_HHmmss, then
     * puts workout.db and the photos into it. Two presses within the same second target the same
     * folder.
     */
    public void OnBtn_backupDB_click(View view) {
        long tm = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
        String folder = Myapp.getAppDirectory() + "/backup_" + sdf.format(tm);
        FileUtil.createFolder(folder);

        String dest_db = folder + "/workout.db";
        DbFileManager.backupDatabases(context, this, new String[]{"workout.db"}, new String[]{dest_db});
        DbFileManager.backupPhotos(context, folder);
    }

    /**
     * Confirms first; YES opens the read-mode .db picker, whose result arrives as
     * REQUEST_RESTORE_DB_FILE.
     */
    public void OnBtn_restoreDB_Click(View view) {
        new android.app.AlertDialog.Builder(context)
                .setTitle(getString(R.string.DATABASE_RESTORE))
                .setIcon(R.drawable.ic_launcher)
                .setMessage(getString(R.string.DATABASE_RESTORE_ASK))
                .setPositiveButton(context.getResources().getString(R.string.YES), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        Intent in = new Intent(context, fileManager_activity.class);
                        Bundle b = new Bundle();
                        b.putInt("TYPE", 2); //   1=save file 2=open_read
                        b.putString("FILTER", "db");
                        b.putString("TITLE", getString(R.string.DATABASE_RESTORE));
                        b.putString("DEF_FILE_OR_PATH", Myapp.getAppDirectory());
                        b.putInt("FLAG", 1);
                        b.putInt("APP_ICON_ID", R.drawable.ic_launcher);
                        b.putString("APP_NAME", getString(R.string.app_name));
                        b.putString("SDCARD_FOLDER", "GPSLogger_Pro");
                        in.putExtras(b);
                        startActivityForResult(in, REQUEST_RESTORE_DB_FILE);
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.NO), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setCancelable(true)
                .show();
    }

    /**
     * Restores the database with the flag set to false, then restores photos from the picked
     * file's parent folder, the layout that OnBtn_backupDB_click produces. Only the database
     * result decides the message: 0 means success, and the photo restore's outcome is not checked.
     */
    public void restoreDbFromFile(String filename) {
        Log.v("gpsloggerapp", "db path = " + filename);
        int db_result = DbFileManager.restoreDatabase(context, filename, false);
        String photo_path = FileCopyUtil.getParentPath(filename);
        Log.v("gpsloggerapp", "Restore path=" + photo_path);
        DbFileManager.restorePhotos(context, photo_path);

        if (db_result == 0) {
            AlertHelper.showAlert(context, this, getString(R.string.DATABASE_RESTORE), getString(R.string.DATABASE_RESTORE_COMPLETE));
        } else {
            AlertHelper.showAlert(context, this, getString(R.string.DATABASE_RESTORE), getString(R.string.DATABASE_RESTORE_ERROR));
        }
    }
}
