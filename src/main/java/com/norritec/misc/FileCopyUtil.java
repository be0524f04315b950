package com.norritec.misc;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.norritec.gpsloggerpro.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCopyUtil
{
    /**
     * check network is connected
     *
     * @param context
     * @return true if connected to Internet, false otherwise
     */
    public static boolean isNetworkConnected(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo() returns null when there is no default network, and that counts as
        // not connected.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return ((networkInfo != null) && networkInfo.isConnected());
    }


    /**
     * check if Rate dialog should be shown on main screen
     *
     * @param context activity
     * @return true if dialog should be shown, false otherwise
     */
    public static boolean shouldShowRateDialog(Context context)
    {
        boolean bResult = false;

        boolean bConnected = isNetworkConnected(context);
        boolean bRate = MarketUtil.getRateApp(context);
        int LaunchCount = MarketUtil.getLaunchCount(context);
        Log.v("Util:", "bRate=" + bRate + " launchCnt=" + LaunchCount);
        // Once the app is rated, this always returns false and the count is left alone.
        if (bRate == false)
        {
            // The dialog is due on multiples of 3. Starting from the default 1, the third call is
            // the first to show it. At a multiple of 3 the count is not advanced here; only
            // onRateDialogCancelled moves it on, so it stays due on every call until then.
            if ((LaunchCount % 3) == 0)
            {
                // Offline on a due count returns false without advancing, so the dialog is offered
                // on the next connected call.
                if (bConnected)
                    bResult = true;
            }
            else
                MarketUtil.setLaunchCount(context, LaunchCount + 1);
        }
        return bResult;
    }

    /**
     * launch count increment on cancel click
     * @param context   context
     */
    public static void onRateDialogCancelled(Context context)
    {
        int launchCount= MarketUtil.getLaunchCount(context);
        launchCount++;
        MarketUtil.setLaunchCount(context,launchCount);
        Log.v("Util:", "rate dialog cancel , launchCnt=" + launchCount);
    }

    /**
     * get file extension without dot
     *
     * @param filename filename only, without path
     * @return extension without dot, eg "txt". "" if no extension
     */
    public static String getExtension(String filename)
    {
        String extension = "";

        // Only the text after the last dot counts: "a.tar.gz" gives "gz", "name." gives "" and
        // ".hidden" gives "hidden".
        int idx = filename.lastIndexOf(".");
        if (idx != -1)
        {
            extension = filename.substring(idx + 1);
        }
        return extension;
    }

    /**
     * get file name without extension
     *
     * @param filename string
     * @return filename without extension. Same as parameter, if no extension or dot in filename
     */
    public static String removeExtension(String filename)
    {
        String s = filename;
        // "a.tar.gz" gives "a.tar" and ".hidden" gives "".
        int idx = filename.lastIndexOf(".");
        if (idx != -1)
        {
            s = filename.substring(0, idx);
        }
        return s;
    }

    /**
     * parse filename from path "/mnt/sdcard/temp.txt"
     *
     * @param path absolute path, at least contains one /
     * @return string only,without path but with extension
     *   Return empty string if path is null
     */
    public static String getFileName(String path)
    {
        String filename = "";

        if (path == null)
            filename = "";
        else
        {
            // "/mnt/sdcard/temp.txt" gives "temp.txt". A path without "/" or one ending in "/"
            // gives "".
            int idx = path.lastIndexOf("/");
            if (idx != -1)
            {
                filename = path.substring(idx + 1, path.length());
            }
        }
        return filename;
    }

    /**
     * get parent folder of path, no terminating slash. Return "" if no slash in path
     *
     * @param path absolute path
     * @return path with the last item (file or folder) removed
     */
    public static String getParentPath(String path)
    {
        // "/mnt/sdcard/temp.txt" gives "/mnt/sdcard", and "/a" gives "".
        int idx = path.lastIndexOf("/");
        if (idx != -1)
        {
            String dir = path.substring(0, idx);
            return dir;
        }
        return "";
    }


    /**
     * String to int function with default return value
     * @param s             string to convert
     * @param default_value  default return value if fail to covert string to number
     * @return  converted int
     */

    public static int parseIntOrDefault(String s, int default_value)
    {
        int num = default_value;
        try
        {
            // null, empty, surrounding spaces, decimals and values beyond int range all throw
            // NumberFormatException, so each gives default_value.
            num = Integer.parseInt(s);
        }
        catch (NumberFormatException e)
        {

        }
        return num;
    }


    /**
     * copy source file to dest file
     *
     * @param src_file  source file object. Typically "/mnt/sdcard/src1.txt"
     * @param dest_file dest file object. Typically "/mnt/sdcard/f1/dest1.txt"
     * @return 0 if success, -1, if error
     */
    public static int copyFile(File src_file, File dest_file)
    {
        int result = 0;
        // 1 KB chunks. Only bytesread bytes are written, so a short final read is copied exactly.
        byte[] bytearray = new byte[1024];
        int bytesread = 0;

        try (InputStream is = new FileInputStream(src_file);                        // open input file for read
             // FileOutputStream truncates an existing dest_file. The destination folder must
             // already exist.
             OutputStream os = new FileOutputStream(dest_file))                     // open output file for writing. replace if exist
        {

            // read() returns -1 at end of file, which ends the loop.
            while ((bytesread = is.read(bytearray)) > 0)
            {
                os.write(bytearray, 0, bytesread);
            }
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
            result = -1;
        } catch (IOException e)
        {
            e.printStackTrace();
            result = -1;
        }
        return result;
    }


    /**
     * send email
     *
     * @param context      context
     * @param emailTo    email recipient , String []
     * @param emailSubject  subject
     * @param emailBody  body text
     * @param attach     attachment
     * @return always 0
     */
    public static int sendEmail(Context context, String[] emailTo, String emailSubject, String emailBody, String attach)
    {
        int nResult = 0;
        // ACTION_SENDTO with a bare "mailto:" URI limits the chooser to email apps.
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        i.putExtra(Intent.EXTRA_EMAIL, emailTo);
        i.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        i.putExtra(Intent.EXTRA_TEXT, emailBody);                                    // body text
        // The file is attached only if it exists and is readable. Otherwise the mail goes without
        // it and a line is logged.
        if (attach != null)                     // no attachment if null or empty
        {
            if (attach.length() != 0)
            {
                File file = new File(attach);
                if (file.exists() && file.canRead())
                {
                    i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + attach));
                }
                else {
                    Log.v("gpsloggerapp", "log.txt not exist or cannot read error");
                }
            }
        }

        try
        {
            // A chooser is always shown, even when one mail app is the default.
            context.startActivity(Intent.createChooser(i, "Choose an email client from..."));
            nResult = 0;
        }
        catch (android.content.ActivityNotFoundException ex)
        {
            // With no handler a toast appears. nResult is 0 in both outcomes.
            android.widget.Toast.makeText(context, "No email client installed.", Toast.LENGTH_LONG).show();
        }
        return nResult;
    }

    //----------------------------------------------------------------------
    // email support : get app version info
    //----------------------------------------------------------------------
    /**
     * get app name with device manufacturer, model and Android version, used in email
     *
     * @return app version information
     */
    public static String getAppVersionInfo(Context context)
    {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String version = android.os.Build.VERSION.RELEASE;

        String app_name = context.getString(R.string.app_name);
        // The result reads "app_name (MANUFACTURER_MODEL, VRELEASE)".
        String ver = app_name + " (" + manufacturer + "_" + model + ", V" + version + ")";
        return ver;
    }


    /**
     * call Media scanner to rebuild the android media database. Notify all sharing apps of new files
     *
     * @param context    context
     * @param file_path  paths of the files to scan
     */
    public static void scanFiles(Context context, String[] file_path)
    {
        MediaScannerConnection.OnScanCompletedListener mMediaScanCompletedListener = new MediaScannerConnection.OnScanCompletedListener()
        {
            @Override
            public void onScanCompleted(String path, Uri uri)
            {
                Log.i("scanner", "scanned" + path + ":");
                Log.i("scanner", "->uri=" + uri);
            }
        };
        // Scanning is asynchronous. With null MIME types the scanner infers each type from the
        // file extension. The listener only logs each result.
        MediaScannerConnection.scanFile(context, file_path, null, mMediaScanCompletedListener);

    }

    public static boolean isServiceRunning(Context context, String service_name)
    {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for every running service the caller can see. From API 26 this covers only the
        // app's own services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            // service_name must be the fully qualified class name.
            if (service_name.equals(service.service.getClassName()))
            {
                return true;
            }
        }
        return false;
    }
}
