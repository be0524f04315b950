package com.norritec.misc;

import android.os.Environment;

public class StorageUtil
{
    /**
     * Checks if the external storage is mounted
     *
     * @return true if the external storage is mounted and false otherwise
     */
    public static boolean isExternalStorageMounted()
    {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts. A read-only mount and every other state give false.
        if (state.equals(Environment.MEDIA_MOUNTED))
            return true;
        else
            return false;
    }
}
