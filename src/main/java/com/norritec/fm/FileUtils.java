/*
 * Static file-system helpers for the file browser. listFilesFiltered fills the caller's list with
 * FileItems for one folder and creates the folder if it is missing. It keeps readable subfolders
 * and files whose extension matches a comma-separated filter unless their name is excluded.
 * deleteFile and renameFile check existence first and report the outcome. The other methods wrap
 * single File and Environment checks.
 */
package com.norritec.fm;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class FileUtils {

    public static boolean isSdCardMounted() {
        String status = Environment.getExternalStorageState();
        return (status.equals(Environment.MEDIA_MOUNTED));
    }

    public static void listFilesFiltered(String folder, String strFilter, ArrayList<String> excludeFileList, ArrayList<FileItem> fileList) {
        // A filter such as "gpx,kml" is split on commas with no trimming, so "gpx, kml" yields "
        // kml", which is compared as it stands.
        String[] filterStrings = strFilter.split(",");
        FileItem f;
        boolean fileOK;

        // The list is cleared first, so a folder that cannot be listed leaves the caller with an
        // empty list.
        fileList.clear();
        File destDir = new File(folder);

        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        // File.listFiles returns null when the path cannot be read as a directory.
        File[] lst = destDir.listFiles();

        if (lst == null) {
            Log.v("SDCard", "FileList[] =null");
            return;
        }
        for (File s : lst) {
            String filename = s.getName();

            //1. handle filter 
            if (strFilter.compareToIgnoreCase("*.*") != 0) {
                String extension = PathUtils.getExtension(filename);
                fileOK = false;
                for (int i = 0; i < filterStrings.length; i++) {
                    String s1 = filterStrings[i];
                    if (extension.compareToIgnoreCase(s1) == 0) {
                        fileOK = true;
                        break;
                    }
                }
            } else {
                fileOK = true;
            }


            //2. Handle exclude file
            for (int i = 0; i < excludeFileList.size(); i++) {
                if (filename.compareToIgnoreCase(excludeFileList.get(i)) == 0) {
                    fileOK = false;
                    break;
                }
            }

            //3. check for directory and file
            if (new File(s.getAbsolutePath()).isDirectory()) {
                File dir = new File(s.getAbsolutePath());
                File[] lst1 = dir.listFiles();
                boolean can_read = dir.canRead();
                // Unreadable folders are skipped without any entry.
                if (lst1 == null || !can_read) {
                    continue;
                }
                f = new FileItem();
                f.setDirInfo(filename, s.lastModified(), lst1.length);
                fileList.add(f);
            } else {
                if (fileOK) {
                    f = new FileItem();
                    f.setFileInfo(filename, s.lastModified(), s.length());
                    fileList.add(f);
                }
            }
        }
    }

    public static boolean deleteFile(String filename) {
        // Returns false both for a missing file and for a failed delete.
        if (fileExists(filename) == false) return false;
        File f = new File(filename);
        return f.delete();
    }

    /**
     * Renames a file.
     * @param txtFilename   original filename
     * @param newFileName   new filename
     * @return -1 if the original file is missing, -2 if the new file already exists, -3 if the
     * rename fails, else 0
     */
    public static int renameFile(String txtFilename, String newFileName) {
        if (fileExists(txtFilename) == false) {
            return -1;
        }
        // An existing target is never overwritten; the caller gets -2 instead.
        if (fileExists(newFileName) == true) {
            return -2;
        }
        File f = new File(txtFilename);
        File f_new = new File(newFileName);
        if (!f.renameTo(f_new)) return -3;
        return 0;
    }

    /**
     * This function will check if given filename exists.
     *
     * @param filename File name including file path
     * @return True if file exists.
     */
    public static boolean fileExists(String filename) {
        File f = new File(filename);
        return f.exists();
    }

    public static boolean isDirectory(String path) {
        File f = new File(path);
        return f.isDirectory();
    }
}
