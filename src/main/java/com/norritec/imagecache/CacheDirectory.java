/*
 * Picks an image cache folder, a named folder on external storage when that storage is mounted and
 * the app cache directory otherwise, and creates it if missing.
 */
package com.norritec.imagecache;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class CacheDirectory {

    private File cacheDir;

    /**
     * Chooses an external or internal cache directory based on storage availability.
     */
    public CacheDirectory(Context context) {
        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            cacheDir = new File(Environment.getExternalStorageDirectory(), "TTImages_cache");
        } else {
            cacheDir = context.getCacheDir();
        }

        if (!cacheDir.exists()) cacheDir.mkdirs();
    }
}
