/*
 * Moves workout.db and photo files between the app's private storage and external storage.
 * restoreDatabase copies a chosen file over workout.db by way of a side file. deleteDatabase
 * removes workout.db and then calls WorkoutDatabase2.setupDatabase. backupDatabases copies named
 * databases out to given paths. Files written this way are handed to scanFiles so the Android
 * media scanner indexes them. Photo backup and restore copy each non-directory item that
 * FileUtil.listFolderItems returns for the "jpg" argument.
 */
package com.norritec.db;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.norritec.fm.FileItem;
import com.norritec.gpsloggerpro.Myapp;
import com.norritec.gpsloggerpro.R;
import com.norritec.misc.AlertHelper;
import com.norritec.misc.FileCopyUtil;
import com.norritec.misc.FileUtil;

import java.io.File;
import java.util.ArrayList;

public class DbFileManager
{
    //restore database from specified file
    /**
     *
     * @param context
     * @param filename
     * @param show_msg      true  : show toast
     *                      false : not show toast
     */
    static public int restoreDatabase(Context context, String filename, boolean show_msg)
    {
        // Returns 0 on success, -2 when the source file is missing, and -1 when storage is not
        // mounted or the copy or rename fails; the no-storage case keeps this initial value.
        int ret = -1;

        // This toast shows even when show_msg is false, as does the missing-file toast below;
        // show_msg controls only the success and failure toasts.
        if (FileUtil.isExternalStorageMounted() == false)
        {
            Toast.makeText(context, R.string.SDCardNotFound, Toast.LENGTH_LONG).show();
        } else
        {
            //sdcard found
            if (FileUtil.fileExists(filename))
            {
                //database file found
                File file_in = new File(filename);
                File file_out = context.getDatabasePath("workout.db");

                // The copy goes to a side file first, so a failed copy leaves the old file in place.
                File file_tmp = new File(file_out.getPath() + ".restore");
                // Any nonzero copy result stays in ret, is returned to the caller and skips the
                // rename.
                ret = FileCopyUtil.copyFile(file_in, file_tmp);
                if (ret == 0)
                {
                    //delete old file, then the copy takes its place
                    file_out.delete();
                    // If the rename fails after the delete, the copied data remains in the
                    // .restore file; ret becomes -1 so the failure toast shows.
                    if (!file_tmp.renameTo(file_out)) ret = -1;
                }
                if (ret == 0)
                {
                    if (show_msg)
                        Toast.makeText(context, "Database file is restored", Toast.LENGTH_SHORT).show();
                } else
                {
                    if (show_msg)
                        Toast.makeText(context, "Fail in restore process", Toast.LENGTH_SHORT).show();
                }
            } else
            {
                // database file not found
                Toast.makeText(context, "DB file is not found in SDcard", Toast.LENGTH_SHORT).show();
                ret = -2;
            }
        }
        return ret;
    }


    //delete database
    /**
     *
     * @param context
     * @param out_msg   true: no Toast
     *                  false: show Toast
     */
    static public void deleteDatabase(Context context, boolean out_msg)
    {
        // out_msg works the opposite way to show_msg in restoreDatabase: true suppresses the
        // toasts.
        String filename = "workout.db";
        File file_out = context.getDatabasePath(filename);

        if (FileUtil.fileExists(file_out.getAbsolutePath()))
        {
            boolean ret = file_out.delete();
            Log.v("gpsloggerapp","Delete_DB : workout.db" );
            if (ret == true)
            {
                if (!out_msg)
                    Toast.makeText(context, "Delete DB file is completed", Toast.LENGTH_SHORT).show();
            } else
            {
                if (!out_msg)
                    Toast.makeText(context, "Fail to delete DB file ", Toast.LENGTH_SHORT).show();
            }
        }
        // Runs in every case after the delete attempt, whether or not a file existed or was
        // removed.
        WorkoutDatabase2.setupDatabase(context, true);      //init database here
    }


    static public void clearDatabase(Context context, boolean out_msg)
    {

    }

    /**
     * Use android Mediascanner to scan the file
     *
     * @param context
     * @param scan_file ex:     {"/sdcard/gpslogger_pro/aaaa.txt", "/sdcard/gpslogger_pro/bbb.txt" };
     */
    static public void scanFiles(Context context, String[] scan_file)
    {
        // The listener only logs each scanned path and the content Uri the scanner gives it; that
        // Uri is null when scanning failed.
        MediaScannerConnection.OnScanCompletedListener l = new MediaScannerConnection.OnScanCompletedListener()
        {
            @Override
            public void onScanCompleted(String path, Uri uri)
            {
                Log.i("scanner", "scanned" + path + ":");
                Log.i("scanner", "->uri=" + uri);
            }
        };
        // scanFile returns at once; the scan finishes later and the listener is called once per
        // path.
        MediaScannerConnection.scanFile(context, scan_file, null, l);
    }

    /**
     * Backup database to multiple files in SDCard
     */
    static public void backupDatabases(Context context, Activity a, String[] filenames, String[] output_filepath)
    {
        // filenames[i] names a database in the app's database directory and output_filepath[i] is
        // the full path it is copied to.
        int ret = -1;

        if (FileUtil.isExternalStorageMounted() == false)
        {
            Toast.makeText(context, R.string.SDCardNotFound, Toast.LENGTH_LONG).show();
            return;
        }
        // Arrays of different lengths return with no copy, toast or alert.
        if (filenames.length != output_filepath.length) return;


        for (int i = 0; i < filenames.length; i++)
        {
            String name = output_filepath[i];
            File file_in = context.getDatabasePath(filenames[i]);
            File file_out = new File(name);

            //delete old file first
            file_out.delete();

            String scan_file[] = {name, name};

            Log.i("gpsloggerapp", "src : " + file_in.getAbsolutePath() + "\r\n" + "dst : " + name);
            int copy_ret = FileCopyUtil.copyFile(file_in, file_out);
            // A failed copy keeps its result, so a later copy that succeeds cannot hide it.
            if (i == 0 || ret == 0) ret = copy_ret;

            // Each output path is scanned whether or not its copy succeeded.
            scanFiles(context, scan_file);

        }

        // The success alert appears only when every copy succeeded. With no files, ret stays -1
        // and the failure alert appears.
        if (ret == 0)
        {
            // The message names a fixed folder rather than the output_filepath values.
            AlertHelper.showAlert(context, a, context.getString(R.string.app_name), context.getString(R.string.DB_BACKUP_MSG) + " \"SDCard\\GPSLogger_Pro\"");
        } else
        {
            AlertHelper.showAlert(context, a, context.getString(R.string.app_name), context.getString(R.string.FAIL_TO_BACKUP));
        }
    }

    /**
     * Copies each listed item from the app's files directory to dir, ignoring copy results, then
     * scans all the destination paths in one scanFiles call. Directory items are skipped and not
     * descended into.
     */
    static public void backupPhotos(Context context, String dir)
    {
        ArrayList<FileItem> filelist = new ArrayList<>();
        ArrayList<String> exlist = new ArrayList<>();
        String srcdir = Myapp.getFilesDirPath(context);
        FileUtil.listFolderItems(srcdir, "jpg", exlist, filelist);
        ArrayList<String> files_to_scan = new ArrayList<>();

        for (int i = 0; i < filelist.size(); i++)
        {
            FileItem item = filelist.get(i);
            if (item.isDirectory == false)
            {
                File sf = new File(srcdir + "/" + item.name);
                File df = new File(dir + "/" + item.name);
                FileCopyUtil.copyFile(sf, df);
                files_to_scan.add(dir + "/" + item.name);

            }
        }
        String[] scan_file = new String[files_to_scan.size()];
        scan_file = files_to_scan.toArray(scan_file);
        scanFiles(context, scan_file);


    }

    /**
     * Copies the listed items from srcdir into the app's files directory. It returns 0 whatever
     * the copies report, and unlike backupPhotos it runs no media scan.
     */
    static public int restorePhotos(Context context, String srcdir)
    {
        ArrayList<FileItem> filelist = new ArrayList<>();
        ArrayList<String> exlist = new ArrayList<>();
        String dstdir = Myapp.getFilesDirPath(context);
        FileUtil.listFolderItems(srcdir, "jpg", exlist, filelist);

        for (int i = 0; i < filelist.size(); i++)
        {
            FileItem item = filelist.get(i);
            if (item.isDirectory == false)
            {
                File sf = new File(srcdir + "/" + item.name);
                File df = new File(dstdir + "/" + item.name);
                FileCopyUtil.copyFile(sf, df);
                Log.v("gpsloggerapp", "Restore photo file=" + item.name);
            }
        }
        return 0;
    }

}
