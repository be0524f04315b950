package com.norritec.fm;

public class PathUtils {
    /**
     * /sdcard/folder/file.txt  returns -> txt
     *
     * @param filename file name or path
     * @return: the extension without the dot. can be empty
     */
    public static String getExtension(String filename) {
        String file_ext;
        // Uses the last dot, so "a.tar.gz" gives "gz". A dot inside a folder name also counts when
        // the file itself has no extension.
        int dot = filename.lastIndexOf(".");
        if (dot != -1)
            file_ext = filename.substring(dot + 1);
        else
            file_ext = "";
        return file_ext;
    }

    /**
     * /sdcard/folder/file.txt  returns -> file.txt
     *
     * @param path full path
     * @return extracted filename from path
     */
    public static String getFileNameFromPath(String path) {
        String file_name;
        // Without a slash the result is empty, not the input.
        int slash = path.lastIndexOf("/");
        if (slash != -1)
            file_name = path.substring(slash + 1, path.length());
        else
            file_name = "";
        return file_name;
    }

    /**
     * e.g /sdcard/folder/file.txt  -> /sdcard/folder
     *
     * @param path full path
     * @return the part before the last slash, or empty if there is no slash
     */
    public static String getParentPath(String path) {
        // For "/file.txt" the slash is at index 0, so the result is "".
        int slash = path.lastIndexOf("/");
        String parent;
        if (slash != -1)
            parent = path.substring(0, slash);
        else
            parent = "";
        return parent;
    }

    /**
     * e.g /sdcard/folder  -> /sdcard
     * /sdcard -> /
     *
     * @param path full path
     * @return the parent path, keeping the root; the path itself if there is no slash
     */
    public static String getParentPathKeepRoot(String path) {
        int slash = path.lastIndexOf("/");
        String parent;
        if (slash != -1) {
            // A slash at index 0 means the parent is the root, so "/" is kept instead of returning
            // an empty string.
            if (slash == 0)
                parent = path.substring(0, 1);
            else
                parent = path.substring(0, slash);
        } else
            parent = path;
        return parent;
    }
}
