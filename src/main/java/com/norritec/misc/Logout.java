package com.norritec.misc;

import android.util.Log;

/**
 * Wrapper for android.util.Log. Has "enabled" flag that can disable all logging output.
 */
public class Logout
{
    private static boolean enabled=true;
    /**
     * If {@link #enabled} is true, send a {@code VERBOSE} message prefixed with the caller's
     * file name, method name and line number, followed by {@code msg}.
     * @param TAG
     *          The tag (prefix) for the debug message.
     *
     * @param msg
     *          The debug message.
     */

    public static void logVerbose(String TAG,String msg)
    {
        if (enabled)
            Log.v(TAG, getCallerTag() + msg);
    }

    private static int getCallerLineNumber()
    {
        // Frame 5 is the method that called logVerbose, past the stack-walking frames, this
        // helper, getCallerTag and logVerbose. Adding or removing a wrapper level shifts the frame
        // that gets reported.
        return Thread.currentThread().getStackTrace()[5].getLineNumber();
    }

    private static String getCallerClassName()
    {
        String className = Thread.currentThread().getStackTrace()[5].getFileName();
        // Drops the five characters of ".java", so "MainActivity.java" gives "MainActivity".
        className = className.substring(0, className.length() - 5);
        return className;
    }

    private static String getCallerMethodName()
    {
        return Thread.currentThread().getStackTrace()[5].getMethodName();
    }

    private static String getCallerTag()
    {
        return "[" + getCallerClassName() + "." + getCallerMethodName() + "()-" + getCallerLineNumber() + "]" + ": ";
    }
}
