/*
 * Holds the KML track display options (line color, distance markers, data points), reading them
 * from the private "pref" shared preferences and writing them back. The Context constructor loads
 * stored values at once; save() reloads a fresh copy through hasChanged() and writes only when a
 * field differs. Instances can also travel in a Parcel, but the Parcel constructor leaves context
 * null, so loadPrefs() and getDescription() only work on instances built with a Context.
 */
package com.norritec.save;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.norritec.gpsloggerpro.R;
import com.norritec.misc.ColorChannels;

public class KMLSetting implements Parcelable {
    /**
     * Null for instances rebuilt from a Parcel.
     */
    Context context;
    public  int color;
    public  boolean showDistanceMarker;
    public  boolean showDataPoint;

    public KMLSetting(Context context) {
        this.context=context;
        loadPrefs();
    }

    public KMLSetting copy(Context ctx) {
        // The new instance first loads stored prefs, then its three fields are overwritten, so the
        // copy matches this object rather than what is stored.
        KMLSetting s2 = new KMLSetting(ctx);
        s2.color = color;
        s2.showDataPoint = showDataPoint;
        s2.showDistanceMarker = showDistanceMarker;
        return s2;
    }

    public void loadPrefs() {
        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        color = pref.getInt("color", 0x8000FFFF);
        showDistanceMarker = pref.getBoolean("bShowDistanceMarker", true);
        showDataPoint = pref.getBoolean("bShowDataPoint", false);
    }

    public void save(Context context) {
        // Compares against freshly loaded prefs so an unchanged setting causes no write.
        boolean changed = hasChanged(context);
        if (!changed) return;

        SharedPreferences.Editor edit = context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
        edit.putInt("color", color)
                .putBoolean("bShowDistanceMarker", showDistanceMarker)
                .putBoolean("bShowDataPoint", showDataPoint)
                .commit();
    }

    public  boolean hasChanged(Context ctx) {
        // The constructor reads the stored values, so this compares the current fields with what
        // is on disk.
        KMLSetting setting_orig = new KMLSetting(ctx);
        return (setting_orig.color != color || setting_orig.showDataPoint != showDataPoint || setting_orig.showDistanceMarker != showDistanceMarker);
    }

    /**
     * Returns an empty string when both options are off; needs a non-null context.
     */
    public String getDescription() {
        String s = "";
        if ( (showDistanceMarker==false) && (showDataPoint==false) ) {
            s = "";
        }

        // The comma goes in only when both are enabled, e.g. "Distance markers,Data points".
        if (showDistanceMarker) {
            s += context.getString(R.string.DISTANCE_MARKER);
        }

        if (showDataPoint) {
            s += (showDistanceMarker ? "," : "") + context.getString(R.string.DATA_POINT);
        }
        return s;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(color);
        // Booleans go out as 1 or 0, in the same order the Parcel constructor reads them back.
        dest.writeInt( (showDistanceMarker==true) ? 1 : 0);
        dest.writeInt( (showDataPoint==true) ? 1 : 0);
    }

    public static final Creator<KMLSetting> CREATOR= new Creator<KMLSetting>() {
        @Override
        public KMLSetting createFromParcel(Parcel in) {
            return createFromParcelHelper(in);
        }

        @Override
        public KMLSetting[] newArray(int size) {
            return createArray(size);
        }

        public KMLSetting createFromParcelHelper(Parcel in) {
            return new KMLSetting(in);
        }

        public KMLSetting[] createArray(int size){
            return new KMLSetting[size];
        }
    };

    /**
     * Reads color, distance marker, then data point, matching writeToParcel; any value other than
     * 1 reads as false.
     */
    public KMLSetting(Parcel in) {
        color = in.readInt();
        int iValue = in.readInt();
        showDistanceMarker = (iValue == 1);

        iValue = in.readInt();
        showDataPoint = (iValue == 1);
    }

    public String formatColor(int alpha) {
        // The packed int is printed as eight zero-padded uppercase hex digits, e.g. 0x00FF00
        // becomes "0000FF00".
        int iColor = ColorChannels.packArgb(color, alpha);
        return String.format("%08X", iColor);
    }
}
