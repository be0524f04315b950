/*
 * Holds which of three display lines are visible and which item type each of six display slots
 * shows, stored in the shared "pref" preferences file. The Context constructor loads these values,
 * and saveToPrefs commits them and logs what was saved. The Parcel constructor and writeToParcel
 * carry both arrays between components. Line i uses key Line(i+1) and slot i uses key
 * GPSItem(i+1), so the keys in loadFromPrefs and saveToPrefs must stay identical.
 */
package com.norritec.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class GPSShowItemsData implements Parcelable
{

    /**
     * Holds three entries, one per display line; loadFromPrefs and saveToPrefs use indexes 0 to 2.
     */
    public boolean[] lineVisible = new boolean[3];
    /**
     * Holds six entries, one per display slot, each an integer item type code that is stored and
     * restored unchanged.
     */
    public int[] itemTypes=new int[6];

    /**
     * createBooleanArray and createIntArray return arrays sized by what was written. After
     * unparceling, the lengths follow the sender's arrays and not the 3 and 6 from the field
     * initializers.
     */
    public GPSShowItemsData(Parcel in)
    {
        // order must match the order in writeToParcel
        lineVisible=in.createBooleanArray();
        itemTypes=in.createIntArray();
    }
    public GPSShowItemsData(  Context ctx)
    {
        loadFromPrefs(ctx);
    }


    public static final Parcelable.Creator<GPSShowItemsData> CREATOR =new Parcelable.Creator<GPSShowItemsData>()
    {
        @Override
        public GPSShowItemsData createFromParcel(Parcel in)
        {
            return readFromParcel(in);
        }
        public GPSShowItemsData[] newArray(int size)
        {
            return createArray(size);
        }
        public GPSShowItemsData readFromParcel(Parcel in)
        {
            return new GPSShowItemsData(in);
        }
        public GPSShowItemsData[] createArray(int size)
        {
            return new GPSShowItemsData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBooleanArray(lineVisible);
        dest.writeIntArray(itemTypes);
    }


    public void loadFromPrefs(Context ctx)
    {
        final String PREF_LINE1="Line1";
        final String PREF_LINE2="Line2";
        final String PREF_LINE3="Line3";
        final String PREF_ITEM1="GPSItem1";
        final String PREF_ITEM2="GPSItem2";
        final String PREF_ITEM3="GPSItem3";
        final String PREF_ITEM4="GPSItem4";
        final String PREF_ITEM5="GPSItem5";
        final String PREF_ITEM6="GPSItem6";
        final String PREFERENCES="pref";


        SharedPreferences pref = ctx.getSharedPreferences(PREFERENCES, ctx.MODE_PRIVATE);

        lineVisible[0] = pref.getBoolean(PREF_LINE1, true);
        lineVisible[1] = pref.getBoolean(PREF_LINE2, true);
        lineVisible[2] = pref.getBoolean(PREF_LINE3, false);

        itemTypes[0] = pref.getInt(PREF_ITEM1, 1);
        itemTypes[1] = pref.getInt(PREF_ITEM2, 0);
        itemTypes[2] = pref.getInt(PREF_ITEM3, 5);
        itemTypes[3] = pref.getInt(PREF_ITEM4, 6);
        itemTypes[4] = pref.getInt(PREF_ITEM5, 2);
        itemTypes[5] = pref.getInt(PREF_ITEM6, 3);
    }

    public void saveToPrefs(Context ctx)
    {
        final String PREF_LINE1="Line1";
        final String PREF_LINE2="Line2";
        final String PREF_LINE3="Line3";
        final String PREF_ITEM1="GPSItem1";
        final String PREF_ITEM2="GPSItem2";
        final String PREF_ITEM3="GPSItem3";
        final String PREF_ITEM4="GPSItem4";
        final String PREF_ITEM5="GPSItem5";
        final String PREF_ITEM6="GPSItem6";
        final String PREFERENCES="pref";

        SharedPreferences pref = ctx.getSharedPreferences(PREFERENCES, ctx.MODE_PRIVATE);

        // All nine values go into one editor and one commit, so they are stored together. commit
        // blocks until the file is written.
        pref.edit().putBoolean(PREF_LINE1, lineVisible[0])
                .putBoolean(PREF_LINE2, lineVisible[1])
                .putBoolean(PREF_LINE3, lineVisible[2])
                .putInt(PREF_ITEM1, itemTypes[0])
                .putInt(PREF_ITEM2, itemTypes[1])
                .putInt(PREF_ITEM3, itemTypes[2])
                .putInt(PREF_ITEM4, itemTypes[3])
                .putInt(PREF_ITEM5, itemTypes[4])
                .putInt(PREF_ITEM6, itemTypes[5])
                .commit();

        // Logs at verbose level under the tag gpsloggerapp, the same string as
        // PreferenceData.logTag.
        Log.v("gpsloggerapp","Save pref Lines["+ lineVisible[0] + "," + lineVisible[1] + "," + lineVisible[2]+"]");
        Log.v("gpsloggerapp","Save pref Items["+ itemTypes[0] + "," + itemTypes[1] + "," + itemTypes[2] + "," + itemTypes[3] + "," +  itemTypes[4]  + "," + itemTypes[5]+"]");


    }

}
