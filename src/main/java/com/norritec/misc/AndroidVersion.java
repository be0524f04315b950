package com.norritec.misc;

import android.os.Build;

public class AndroidVersion
{
    /**
     * @return true if use is on Marshmallow or newer (api 23)
     */
    public static boolean isAtLeastMarshmallow()
    {
        // PermissionUtil asks for permissions only when this returns true.
        return Build.VERSION.SDK_INT>=Build.VERSION_CODES.M;
    }
}
