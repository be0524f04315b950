package com.norritec.misc;

import android.content.Context;

public class DontShowAgainPrefs
{
    /**
     * @param activity context
     * @return "don't show again" flag stored in preferences
    */
    public static boolean getDontShowAgain(Context activity)
    {
        // Uses the same "pref" file as MarketUtil. The flag reads false until it is first set.
        return activity.getSharedPreferences("pref", Context.MODE_PRIVATE).getBoolean("bDontShowAgain", false);
    }

    /**
     * set Dont Show Again
     * @param activity context
     * @param bDontshowagain flag to store
    */
    public static void setDontShowAgain(Context activity, boolean bDontshowagain)
    {
        // commit() blocks until the value is written.
        activity.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putBoolean("bDontShowAgain", bDontshowagain).commit();
    }


}
