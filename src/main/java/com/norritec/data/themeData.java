/*
 * Holds a display theme as one of four enum types, plus two color strings that only the custom
 * type uses, and resolves them to hex color strings. Instances pass between components as a
 * Parcelable, which writes both strings and then the enum ordinal. They persist to the private
 * "pref" SharedPreferences under ThemeIndex, TextColor and BackgroundColor. savePreferences first
 * loads the stored values into a fresh instance and writes only when they differ.
 */
package com.norritec.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class themeData implements Parcelable {
    public enum ThemeType {THEME_TYPE_DEFAULT, THEME_TYPE_BLACK, THEME_TYPE_WHITE, THEME_TYPE_CUSTOM};
    String textColor="";                                           // used by the custom theme
    String backgroundColor="";                                     // used by the custom theme
    /**
     * The no-arg constructor sets this to THEME_TYPE_DEFAULT. Preferences and parcels store it as
     * its ordinal, so reordering the enum changes what stored indexes mean.
     */
    ThemeType themeType ;

    public static final Creator<themeData> CREATOR
            = new Creator<themeData>() {
        public themeData createFromParcel(Parcel in) {
            return new themeData(in);
        }

        public themeData[] newArray(int size) {
            return new themeData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(textColor);
        dest.writeString(backgroundColor);
        // The write order must match the read order in themeData(Parcel): text color, background
        // color, then ordinal.
        dest.writeInt(themeType.ordinal());
    }

    public themeData()
    {
        themeType = ThemeType.THEME_TYPE_DEFAULT;
    }

    // parcel part
    public themeData(Parcel in) {
        textColor = in.readString();
        backgroundColor = in.readString();
        // The int maps to the enum in ordinal order. Any value outside 0–3 leaves themeType
        // unassigned.
        switch (in.readInt())
        {
            case 0:
                themeType = ThemeType.THEME_TYPE_DEFAULT;
                break;
            case 1:
                themeType = ThemeType.THEME_TYPE_BLACK;
                break;
            case 2:
                themeType = ThemeType.THEME_TYPE_WHITE;
                break;
            case 3:
                themeType = ThemeType.THEME_TYPE_CUSTOM;
                break;
        }
    }

    public String getTextColor()
    {
        String color="";

        // Fixed themes ignore textColor. Only THEME_TYPE_CUSTOM returns the stored string, which
        // is empty for a new instance that has not had custom colors set.
        switch (themeType)
        {
            case THEME_TYPE_DEFAULT:
                color = "#000000";
                break;
            case THEME_TYPE_BLACK:
                color = "#000000";
                break;
            case THEME_TYPE_WHITE:
                color = "#FFFFFF";
                break;
            case THEME_TYPE_CUSTOM:
                color = textColor;
                break;
        }

        return color;
    }

    public String getBackgroundColor()
    {
        String bg_color="";

        switch (themeType)
        {
            case THEME_TYPE_DEFAULT:
                bg_color = "#FFFFE0";
                break;
            case THEME_TYPE_BLACK:
                bg_color = "#FFFFFF";
                break;
            case THEME_TYPE_WHITE:
                bg_color = "#000000";
                break;
            case THEME_TYPE_CUSTOM:
                bg_color = backgroundColor;
                break;
        }
        return bg_color;
    }

    public int getThemeIndex()              // get theme index from theme type value
    {
        return themeType.ordinal();
    }

    public void setThemeIndex(int theme_idx)
    {
        // An out-of-range index is ignored and keeps the current type, so a bad stored value
        // leaves DEFAULT on a freshly constructed instance.
        if (theme_idx<0) return;
        if (theme_idx>=4) return;

        if (theme_idx==0)
        {
            themeType = ThemeType.THEME_TYPE_DEFAULT;
            return;
        }
        if (theme_idx==1)
        {
            themeType = ThemeType.THEME_TYPE_BLACK;
            return;
        }
        if (theme_idx==2)
        {
            themeType = ThemeType.THEME_TYPE_WHITE;
            return;
        }
        if (theme_idx==3)
        {
            themeType = ThemeType.THEME_TYPE_CUSTOM;
            return;
        }
    }

    public void setCustomColors(String textColor2, String bgColor2)
    {
        // Colors are accepted only while the type is custom, so call setThemeIndex(3) first;
        // otherwise the call has no effect.
        if (themeType==ThemeType.THEME_TYPE_CUSTOM)
        {
            textColor = textColor2;
            backgroundColor = bgColor2;
        }
    }

    /**
     * Ignores this and compares the two arguments field by field. The custom color strings are
     * compared even for fixed themes.
     */
    public boolean isSameTheme(themeData t1, themeData t2)
    {
        if (t1.themeType != t2.themeType) return false;
        if (!t1.textColor.equals(t2.textColor)) return false;
        if (!t1.backgroundColor.equals(t2.backgroundColor)) return  false;

        return true;
    }

    public void loadPreferences(Context ctx)
    {
        SharedPreferences prefs = ctx.getSharedPreferences("pref", Context.MODE_PRIVATE);

        // get theme index from preferences
        int theme_index = prefs.getInt("ThemeIndex", 0);
        setThemeIndex(theme_index);

        // The colors are read whatever the theme type, bypassing setCustomColors, so a fixed theme
        // still carries the stored custom strings. The defaults equal the DEFAULT theme's colors.
        textColor = prefs.getString("TextColor", "#000000");
        backgroundColor = prefs.getString("BackgroundColor", "#FFFFE0");

        Log.v("gpsloggerapp", "GetPref : Theme=" + theme_index + " textColor=" + textColor + " bg=" + backgroundColor);
    }

    public void savePreferences(Context ctx) {
        themeData t = new themeData();
        t.loadPreferences(ctx);

        // Comparing against a freshly loaded copy skips the write when nothing has changed.
        // commit() then writes synchronously.
        if (isSameTheme(this, t))     // do not save if same color scheme
        {
            Log.v("gpsloggerapp", "Same theme data. do not save");
            return;
        }

        int theme_idx = getThemeIndex();
        SharedPreferences prefs = ctx.getSharedPreferences("pref", Context.MODE_PRIVATE);
        prefs.edit().putInt("ThemeIndex", theme_idx)
                .putString("TextColor", textColor)
                .putString("BackgroundColor", backgroundColor)
                .commit();
        Log.v("gpsloggerapp", "SetPref : Theme=" + theme_idx + " textColor=" + textColor + " bg=" + backgroundColor);
    }

}
