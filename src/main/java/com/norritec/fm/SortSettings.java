/*
 * Stores the file browser's sort field and direction in the private "pref" SharedPreferences file.
 * The sort field defaults to 0 and ascending defaults to true. The setters use commit, which
 * writes synchronously, so the values are saved when the setter returns.
 */
package com.norritec.fm;

import android.content.Context;
import android.content.SharedPreferences;

public class SortSettings {


    /**
     * @return sort order
     */
    public static int getSortingPref(Context mcontext) {
        SharedPreferences prefs = mcontext.getSharedPreferences("pref", Context.MODE_PRIVATE);
        return prefs.getInt("SortingPref", 0);
    }


    public static void setSortingPref(Context mcontext, int pref) {
        SharedPreferences prefs = mcontext.getSharedPreferences("pref", Context.MODE_PRIVATE);
        prefs.edit().putInt("SortingPref", pref).commit();
    }


    public static boolean isSortingAscending(Context mcontext) {
        SharedPreferences prefs = mcontext.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // The key is spelled "SortingAssending" and must match the setter's key exactly for stored
        // values to be read back.
        return prefs.getBoolean("SortingAssending", true);
    }

    public static void setSortingAscending(Context mcontext, boolean bvalue) {
        SharedPreferences prefs = mcontext.getSharedPreferences("pref", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("SortingAssending", bvalue).commit();
    }

}
