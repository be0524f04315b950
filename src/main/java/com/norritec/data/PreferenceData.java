/*
 * Keeps the chosen language as an index read from the "pref" preferences file, with -1 meaning
 * automatic, and resolves that setting into a settings index. resolveLocaleIndex returns the
 * stored index when one is set. Otherwise it takes the current configuration locale and maps its
 * language to an index, using the country as well for Chinese. getLocale and getDefaultLocale read
 * the first configuration locale, using the locale list on Android N and later and the single
 * locale field before that. Only localeIndex is carried through the Parcel.
 */
package com.norritec.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.Locale;

public class PreferenceData implements Parcelable {

   /**
    * Index into the language setting list; it is -1 when the preference key is missing.
    */
   int localeIndex;
    /**
     * Public and not final, so any class can change the tag used by the log call in
     * resolveLocaleIndex.
     */
    public static  String logTag="gpsloggerapp";

    public PreferenceData(Parcel in)
    {
        // order must match the order in writeToParcel
        localeIndex=in.readInt();
    }
    public PreferenceData(  Context ctx)
    {
        loadFromPrefs(ctx);
    }


    public static final Parcelable.Creator<PreferenceData> CREATOR =new Parcelable.Creator<PreferenceData>()
    {
        @Override
                public PreferenceData createFromParcel(Parcel in)
        {
            return readFromParcel(in);
        }
        public PreferenceData[] newArray(int size)
        {
            return createArray(size);
        }
        public PreferenceData readFromParcel(Parcel in)
        {
            return new PreferenceData(in);
        }
        public PreferenceData[] createArray(int size)
        {
            return new PreferenceData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(localeIndex);
    }


    public void loadFromPrefs(Context ctx)
    {
        final String PREF_LOCALE_IDX="PREF_LOCALE_NEW";
        final String PREFERENCES="pref";


        SharedPreferences pref = ctx.getSharedPreferences(PREFERENCES, ctx.MODE_PRIVATE);
        localeIndex=pref.getInt(PREF_LOCALE_IDX,-1);    // def = auto
    }


    public Locale getLocale(Context ctx)
    {
        Locale l;
        // Configuration.getLocales exists from API 24 (N); older versions offer only the single
        // Configuration.locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)    // Nough API level
        {
            ctx.getResources().getConfiguration().getLocales();
            l = ctx.getResources().getConfiguration().getLocales().get(  0);

        }
        else
        {
            l= ctx.getResources().getConfiguration().locale;
        }
        return l;
    }

    /**
     * A static version of getLocale with the same body, for callers that have no instance.
     */
    public  static Locale getDefaultLocale(Context ctx)
    {
        Locale l;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)    // Nough API level
        {
            ctx.getResources().getConfiguration().getLocales();
            l = ctx.getResources().getConfiguration().getLocales().get(  0);

        }
        else
        {
            l= ctx.getResources().getConfiguration().locale;
        }
        return l;
    }

    /**
     * match locale against supported locale list
     *
     * @return locale index
     */
    public int resolveLocaleIndex(Context ctx) {
        int ret_idx = -1;

        //--- language -----------------
        if (localeIndex!=-1) return localeIndex;  // use preference
        // This point is reached only when no preference is stored, so the locale from the current
        // configuration decides the result.
        Locale l=getLocale(ctx);
        // The three arrays are parallel: position i pairs a language code with a country and a
        // result index.
        String[] localeString = {"en", "de", "fr", "it", "es", "pt", "ja", "zh", "zh"};     // locale string
        String[] localeCountry = {"US", "DE", "FR", "IT", "ES", "PT", "", "TW", "CN"};     // default country
        int[] locale_idx = {0, 1, 2, 3, 4, 5, 8, 6, 7};    // Setting item index. Auto  =-1, traditional =6, simplified =7

        String lang = l.getLanguage();
        String country = l.getCountry();

        // Position 7 is the first zh entry. If the language is zh, the loop returns there, so
        // position 8 never produces a match.
        final int IDX_CHINESE=7;

        Log.d(logTag,"get_matched_locale_idx: Lang=" + lang + ", country=" + country);


        //--- check if locale found ------------------------------=
        for (int i = 0; i < localeString.length; i++) {
            if (i==IDX_CHINESE)    // Chinese
            {
                if (lang.compareToIgnoreCase(localeString[i]) == 0) {
                    // Example: language zh with country TW returns locale_idx[7] = 6
                    // (traditional). zh with CN or no country returns locale_idx[8] = 7
                    // (simplified).
                    if ((country.compareToIgnoreCase("HK") == 0) ||
                            (country.compareToIgnoreCase("MO") == 0) ||
                            (country.compareToIgnoreCase("TW") == 0)

                            ) {
                        return  locale_idx[i] ;  // traditional Chinese
                    } else return locale_idx[i+1];     // simplified Chinese
                }
            }
            else   // not Chinese
            {
                // Example: language fr returns locale_idx[2] = 2, and ja returns locale_idx[6] =
                // 8.
                if (lang.compareToIgnoreCase(localeString[i]) == 0) return locale_idx[i]; // found , ret index
            }

        }
        //---------- check END-------------------------------------

        ret_idx = localeIndex;
        // No language matched, so the stored localeIndex is returned, and on this path it is
        // always -1.
        return ret_idx;
    }

}
