/*
 * Stores app settings as typed values in the private SharedPreferences file "pref", with each
 * getter and setter sharing one key. A getter returns its default when the key was never written:
 * LaunchCount 1, RateApp false, ShowHideItems 0x0000A9, TimeInterval 1, LogNMEA false. Every
 * setter saves with commit(), which writes synchronously before returning.
 */
package com.norritec.misc;

import android.content.Context;

public class MarketUtil
{
    /**
     * @param activity context
     * @return launch count stored in preferences
     */
    public static int getLaunchCount(Context activity)
    {return activity.getSharedPreferences("pref", Context.MODE_PRIVATE).getInt("LaunchCount", 1);
    }

    /**
     * FileCopyUtil.shouldShowRateDialog tests this count modulo 3. Starting from the default 1,
     * the checks at 1 and 2 increment it, and the dialog is offered once it reaches 3 and the
     * network is connected.
     */
    public static void setLaunchCount(Context activity, int launch_count)
    {activity.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putInt("LaunchCount", launch_count).commit();
    }

    public static boolean getRateApp(Context activity)
    {return activity.getSharedPreferences("pref", Context.MODE_PRIVATE).getBoolean("RateApp", false);
    }

    /**
     * Once this is true, shouldShowRateDialog returns false and stops incrementing the launch
     * count.
     */
    public static void setRateApp(Context activity, boolean rate_app)
    {activity.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putBoolean("RateApp", rate_app).commit();
    }

    public static int getShowHideItems(Context activity)
    {return activity.getSharedPreferences("pref", Context.MODE_PRIVATE).getInt("ShowHideItems", 0x0000A9);
    }

    public static void setShowHideItems(Context activity, int show_hide_items)
    {activity.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putInt("ShowHideItems", show_hide_items).commit();
    }

    public static int getTimeInterval(Context activity)
    {return activity.getSharedPreferences("pref", Context.MODE_PRIVATE).getInt("TimeInterval", 1);
    }

    public static void setTimeInterval(Context activity, int time_interval)
    {activity.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putInt("TimeInterval", time_interval).commit();
    }

    public static boolean getLogNmea(Context activity)
    {return activity.getSharedPreferences("pref", Context.MODE_PRIVATE).getBoolean("LogNMEA", false);
    }

    public static void setLogNmea(Context activity, boolean lognmea)
    {activity.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putBoolean("LogNMEA", lognmea).commit();
    }


}
