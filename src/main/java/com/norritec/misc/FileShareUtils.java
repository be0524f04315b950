/*
 * Copies content from a content URI into a local file, asks the media scanner to index paths, and
 * opens share choosers for one or several local files. copyFileFromUri reports its outcome in an
 * android.os.Message instead of throwing: arg1 carries 1 or 0, and obj may carry an error text.
 * Both share methods turn paths into FileProvider content URIs under the same authority and grant
 * the receiver read access, so the files must lie under paths that provider exposes.
 */
package com.norritec.misc;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class FileShareUtils {
    /**
     * Hands the paths to MediaScannerConnection so media apps can see them; the callback only logs
     * each scanned path and the URI the scanner gave it.
     */
    public static void scanFiles(Context context, String[] path) {
        MediaScannerConnection.scanFile(context, path, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Log.i("scanner", "scanned" + path + ":");
                Log.i("scanner", "->uri=" + uri);
            }
        });
    }

    /**
     * Streams the whole content of the URI into destPath and returns a Message. arg1 is 1 on
     * success and 0 on any FileNotFoundException or IOException, and obj is set to the exception
     * message only when that message is non-null. The scanner runs on destPath in both cases.
     */
    public static Message copyFileFromUri(Context context, Uri uri, String destPath) {
        boolean bOK = false;
        int BUFF_LEN = 1024 * 4;
        byte buffer[] = new byte[BUFF_LEN];
        Message msg = new Message();

        File destFile = new File(destPath);
        //copy content from uri to destination file
        try (ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            // Resources close in reverse order: bout is flushed into fileOutputStream before that
            // closes, and the stream closes before the descriptor it reads from.
            FileInputStream fileInputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
            BufferedInputStream bin = new BufferedInputStream(fileInputStream);
            FileOutputStream fileOutputStream = new FileOutputStream(destFile);
            BufferedOutputStream bout = new BufferedOutputStream(fileOutputStream)) {

            destFile.createNewFile();
            int num;
            // read returns -1 at end of stream, which ends the loop. Each chunk of up to 4096
            // bytes is written with its exact length num, so a short last read adds no stale bytes
            // from the buffer.
            while ((num = bin.read(buffer)) > 0) {
                bout.write(buffer, 0, num);
            }

            bOK = true;

        } catch (FileNotFoundException e) {
            if (e.getMessage() != null) {
                Log.e("gpsloggerapp", "Error = " + e.getMessage());
                msg.obj = e.getMessage();
            }
            bOK = false;
        } catch (IOException e) {
            if (e.getMessage() != null) {
                Log.e("gpsloggerapp", "Error = " + e.getMessage());
                msg.obj = e.getMessage();
            }
            bOK = false;
        }

        scanFiles(context, new String[]{destPath, destPath});
        msg.arg1 = bOK ? 1 : 0;
        return msg;
    }

    //put file into share queue
    public static void shareFile(Context context, String filepath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        File file = new File(filepath);
        // getUriForFile throws IllegalArgumentException when the file lies outside the paths
        // configured for this authority.
        Uri u = FileProvider.getUriForFile(context, "com.norritec.gpsloggerpro.myfileprovider",file);



        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_STREAM, u);

        // Without this flag the receiving app could not open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        context.startActivity(Intent.createChooser(intent, "Share file using"));
    }


    public static void shareFiles(Context context, ArrayList<String> arrInputFilepath) {
        Intent intentSendMultipleFiles = new Intent();
        intentSendMultipleFiles.setAction(Intent.ACTION_SEND_MULTIPLE);
        ArrayList<Uri> uris = new ArrayList<Uri>();

        //convert from paths to Android friendly Parcelable Uri's
        for (int i = 0; i < arrInputFilepath.size(); i++) {
            String f = arrInputFilepath.get(i);
            File fileIn = new File(f);
            Uri u = FileProvider.getUriForFile(context, "com.norritec.gpsloggerpro.myfileprovider", fileIn);
            uris.add(u);
        }
        // A wildcard MIME type lets any app that accepts shared streams appear in the chooser,
        // whatever the mix of file types.
        intentSendMultipleFiles.setType("*/*");
        intentSendMultipleFiles.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intentSendMultipleFiles.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intentSendMultipleFiles, "Share file using"));
    }


}
