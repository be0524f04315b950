package com.norritec.misc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.norritec.fm.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class FileUtil
{

    /**
     * Checks if the external storage is mounted
     *
     * @return true if the external storage is mounted and false otherwise
     */

    public static boolean isExternalStorageMounted()
    {
        // A read-only mount reports a different state and so returns false.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED))
        {
            // We can read and write the media
            return true;
        } else
            {
                return false;
            }
    }


    /**
     * create folder. eg /mnt/sdcard/_f1
     * @param foldername folder name e.g. _f1
     * @return true if created or already exists. false otherwise
     */
    public static boolean createExternalFolder(String foldername)
    {
       // The path is the external storage root, then "/", then foldername. For example "_f1" gives
       // "/mnt/sdcard/_f1". Nested names create every missing parent.
       File f=new File (Environment.getExternalStorageDirectory().toString() +"/" + foldername);
        // exists() is tested first because mkdirs() returns false for a folder that is already
        // there.
        return  f.exists() || f.mkdirs();
    }


    /**
     * create folder  eg /mnt/sdcard/_f1
     * @param foldername  absolute path /mnt/sdcard/<folder name>
     * @return true if created or already exists, false otherwise
     */
    public static boolean createFolder(String foldername)
    {
        File f = new File (foldername);

        // mkdirs() returns false for an existing folder, so existence is checked first and that
        // case counts as success.
        if (!f.exists())
        {
            if (f.mkdirs())
            {
                Log.v("CSDCard", "Create a folder " + foldername);
            }
            else
            {
                return false;
            }
        }
        return true;
    }



    /**
     * get all file names in a folder, order by modified time, newest first
     * @param folder path of folder
     * @param extension file extension(e.g. class). NULL or empty means all file
     * @return array of string
     */

    public static String [] listFileNames(String folder, String extension)
    {
        // Makes sure the folder exists before listing it. The result is ignored.
        createFolder(folder);

        File d = new File(folder);
        File[] list = d.listFiles();
        // listFiles returns null when the folder cannot be read; nothing is listed then.
        if (list == null) return new String[0];

        // Newest first: the larger lastModified sorts earlier. Arrays.sort is stable, so entries
        // with equal times keep the order listFiles gave.
        Arrays.sort(list, new Comparator()
        {
            @Override
            public int compare(Object object1, Object object2)
            {
                if (((File) object1).lastModified() > ((File) object2).lastModified())
                {
                    return -1;
                }
                else if (((File) object1).lastModified() < ((File) object2).lastModified())
                {
                    return +1;
                }
                else
                {
                    return 0;
                }
            }
        });


        ArrayList <String> vfiles = new ArrayList<String>();

        for (File f : list)
        {
            String filename=f.getName();
            String ext = "";

            // A null or empty extension keeps every entry, subfolders included.
            if (extension==null)
            {
                vfiles.add(filename);
            }
            else
            {
                if (extension.length()==0)
                {
                    vfiles.add(filename);
                }
                else
                {
                    // Pass the extension without the dot. The match ignores case, so "txt" matches
                    // "a.TXT".
                    ext = FileCopyUtil.getExtension(f.getAbsolutePath());

                    if (ext.compareToIgnoreCase(extension) == 0)
                    {
                        vfiles.add(filename);
                    }
                }
            }

        }
        // convert to String[] array
        String [] result = vfiles.toArray(new String[vfiles.size()]);
        return result;
    }



    /**
     * list all file and folder under a specified folder. Skip folder with no read access
     *
     * @param foldername the absolute path of the folder
     * @param filter     comma separated extensions to include, e.g. jpg,png. "*.*" means all files
     * @param excludes   file names to exclude, matched exactly (ignoring case)
     * @param vfiles     FileItem[] are stored here
     */
    static public void listFolderItems(String foldername, String filter, ArrayList<String> excludes, ArrayList<FileItem> vfiles)
    {
        // Each comma-separated piece is compared whole, so list extensions without dots or spaces,
        // e.g. "jpg,png".
        String[] pats = filter.split(",");      // file pattern to include
        // Previous contents of vfiles are discarded on every call.
        vfiles.clear();

        File d = new File(foldername);
        // A missing folder is created, so it lists as empty.
        if (!d.exists())
            d.mkdirs();

        File[] list = d.listFiles();
        // listFiles returns null when the folder cannot be read; vfiles stays empty.
        if (list == null) return;

        for (File f : list)
        {
            boolean bMatch = true;
            String filename = f.getName();

            // check file name match from filter
            if (filter.compareToIgnoreCase("*.*") != 0)         // pattern not (*.*)
            {
                bMatch = false;
                String ext = FileCopyUtil.getExtension(filename);

                for (int i = 0; i < pats.length; i++)
                {
                    if (ext.compareToIgnoreCase(pats[i]) == 0)  // match
                    {
                        bMatch = true;
                        break;
                    }
                }
            }

            // check file not in exclusion list
            for (int i = 0; i < excludes.size(); i++)
            {
                if (filename.compareToIgnoreCase(excludes.get(i)) == 0)
                {
                    bMatch = false;
                    break;
                }
            }

            // add matched file
            if (new File(f.getAbsolutePath()).isDirectory())   // directory, get number of file within
            {
                // Directories are added whatever the filter or exclusion list says. bMatch only
                // decides for plain files.
                File dd = new File(f.getAbsolutePath());
                File[] listfile = dd.listFiles();

                // listFiles() gives null for a folder that cannot be listed, and such folders are
                // left out. The stored count is the number of direct children.
                if ((listfile != null) && dd.canRead())   // exclude folder that have no read access
                {
                    long lastmodified = f.lastModified();
                    FileItem fi = new FileItem();
                    fi.setDirInfo(filename, lastmodified, listfile.length);
                    vfiles.add(fi);
                }
            }
            else
            {
                if (bMatch)     // file that match pattern only
                {
                    long lastmodified = f.lastModified();
                    long size = f.length();
                    FileItem fi = new FileItem();
                    fi.setFileInfo(filename, lastmodified, size);
                    vfiles.add(fi);
                }
            }
        }
    }


    /**
     * check if a file exists or not
     *
     * @param filename full path to file
     * @return true if exists, false if not
     */
    public static boolean fileExists(String filename)
    {
        File f = new File(filename);
        // Also true for a folder.
        return f.exists();
    }

    /**
     * give media scanner a filepath
     *
     * @param context  context
     * @param fileName path to file
     */
    public static void  notifyMediaScanner(Context context, String fileName)
    {
        File dest = new File(fileName);
        //Trigger the media scanner to update the library so the file shows up in Gallery
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

        scanFileIntent.setData(Uri.fromFile(dest));
        context.sendBroadcast(scanFileIntent);
        // The existence check only feeds the log line. The broadcast is sent either way.
        boolean bExist = dest.exists();
        Log.v("UpdateDB", "File:" + fileName + " exist=" + bExist);
    }

}
