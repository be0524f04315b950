/*
 * Application-wide holder for the logger's user settings: unit and coordinate formats, map type,
 * save file type, show/hide flags, time interval, NMEA logging, several toggles, plus
 * GPSShowItemsData and themeData objects. onCreate sets defaults and creates itemsData and theme,
 * which loadPreferences and savePreferences both dereference, so those run only after onCreate.
 * Settings persist to the "pref" SharedPreferences, partly through MarketUtil helpers. The same
 * state can also travel in a Parcel (writeToParcel and the Parcel constructor must keep the same
 * field order) and in a Bundle through saveState and restoreState. Static helpers build storage
 * paths.
 */
package com.norritec.gpsloggerpro;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.norritec.data.GPSShowItemsData;
import com.norritec.data.PreferenceData;
import com.norritec.data.themeData;
import com.norritec.misc.MarketUtil;

import java.util.Locale;

public class Myapp extends Application implements Parcelable {
    /**
     * The ordinals of these enums are what the Parcel, the Bundle and the "MapType" preference
     * store, so reordering constants changes what stored values mean.
     */
    public enum UnitFormat {METRIC, IMPERIAL, NAUTICAL};
    public enum LatLngFormat {FORMAT_DEG, FORMAT_MIN, FORMAT_SEC};
    public enum MapType {MAP_NORMAL, MAP_TERRAIN, MAP_SATELLITE};

    private UnitFormat unitFormat;
    private LatLngFormat latLngFormat;
    private MapType mapType;
    /**
     * Held as a byte but stored as an int in preferences and the Bundle, then cast back.
     */
    private byte saveFileType;
    private int showHideFlags;
    private int timeInterval;
    private boolean logNmea;

    /**
     * Set in the field initializer so onCreate can pass this instance as a Context when reading
     * the default locale.
     */
    Context application = this;
    public boolean debugSessionTmpDb;
    public boolean showAccuracy;
    /**
     * These defaults apply only until loadPreferences runs, which uses false for a missing
     * "bGoogleMapLock" or "bChartLock" key.
     */
    public boolean googleMapLock = true;
    public boolean chartLock = true;
    public boolean createThumbnailOnSaving = true;
    public boolean removeExif;
    public int distanceIntervalIndex;
    String defaultPathname = "";

    public GPSShowItemsData itemsData;
    public themeData theme;
    public Locale locale;

    @Override
    public void onCreate()
    {
        super.onCreate();

        locale = PreferenceData.getDefaultLocale(application);
        unitFormat = UnitFormat.METRIC;
        latLngFormat = LatLngFormat.FORMAT_DEG;
        mapType = MapType.MAP_NORMAL;
        itemsData = new GPSShowItemsData(this);
        theme = new themeData();
        Log.v("gpsloggerapp", "Myapp");
    }

    /**
     * No-argument constructor used when the platform creates the Application; fields stay at their
     * initializers until onCreate.
     */
    public Myapp() {
        super();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any enum value that is not 0 or
     * 1 becomes the last constant, e.g. 2 or 7 gives NAUTICAL, FORMAT_SEC or MAP_SATELLITE.
     */
    public Myapp(Parcel in) {
        super();
        int unitFormatType = in.readInt();
        if (unitFormatType == 0) {
            unitFormat = UnitFormat.METRIC;
        } else if (unitFormatType == 1) {
            unitFormat = UnitFormat.IMPERIAL;
        } else {
            unitFormat = UnitFormat.NAUTICAL;
        }
        int latLngFormatType = in.readInt();
        if (latLngFormatType == 0) {
            latLngFormat = LatLngFormat.FORMAT_DEG;
        } else if (latLngFormatType == 1) {
            latLngFormat = LatLngFormat.FORMAT_MIN;
        } else {
            latLngFormat = LatLngFormat.FORMAT_SEC;
        }
        int mapTypeValue = in.readInt();
        if (mapTypeValue == 0) {
            mapType = MapType.MAP_NORMAL;
        } else if (mapTypeValue == 1) {
            mapType = MapType.MAP_TERRAIN;
        } else {
            mapType = MapType.MAP_SATELLITE;
        }
        saveFileType = in.readByte();
        showHideFlags = in.readInt();
        timeInterval = in.readInt();
        // Booleans travel as ints; only 1 reads as true.
        logNmea = in.readInt() == 1;
        defaultPathname = in.readString();
        // The class loader of each type is passed so the nested Parcelable can be recreated.
        itemsData = in.readParcelable(GPSShowItemsData.class.getClassLoader());
        theme = in.readParcelable(themeData.class.getClassLoader());
        googleMapLock = in.readInt() == 1;
        chartLock = in.readInt() == 1;
        createThumbnailOnSaving = in.readInt() == 1;
        removeExif = in.readInt() == 1;
        debugSessionTmpDb = in.readInt() == 1;
        distanceIntervalIndex = in.readInt();
        showAccuracy = in.readInt() == 1;
    }

    /**
     * Lets the Parcel framework rebuild instances through the Parcel constructor.
     */
    public static final Creator<Myapp> CREATOR = new Creator<Myapp>() {
        @Override
        public Myapp createFromParcel(Parcel in) {
            return new Myapp(in);
        }

        @Override
        public Myapp[] newArray(int size) {
            return new Myapp[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Enums are written as ordinals, matching the 0/1/other decoding in the Parcel
        // constructor.
        dest.writeInt(unitFormat.ordinal());
        dest.writeInt(latLngFormat.ordinal());
        dest.writeInt(mapType.ordinal());
        dest.writeByte(saveFileType);
        dest.writeInt(showHideFlags);
        dest.writeInt(timeInterval);
        dest.writeInt(logNmea ? 1 : 0);
        dest.writeString(defaultPathname);
        dest.writeParcelable(itemsData, flags);
        dest.writeParcelable(theme, flags);
        dest.writeInt(googleMapLock ? 1 : 0);
        dest.writeInt(chartLock ? 1 : 0);
        dest.writeInt(createThumbnailOnSaving ? 1 : 0);
        dest.writeInt(removeExif ? 1 : 0);
        dest.writeInt(debugSessionTmpDb ? 1 : 0);
        dest.writeInt(distanceIntervalIndex);
        dest.writeInt(showAccuracy ? 1 : 0);
    }

    public void setLatLngFormat(LatLngFormat fmt) {
        this.latLngFormat = fmt;
    }

    public LatLngFormat getLatLngFormat() {
        return latLngFormat;
    }

    public void setUnitFormat(UnitFormat f) {
        this.unitFormat = f;
    }

    public UnitFormat getUnitFormat() {
        return unitFormat;
    }

    public boolean isMetric() {
        return (unitFormat == UnitFormat.METRIC);
    }

    public boolean isImperial() {
        return (unitFormat == UnitFormat.IMPERIAL);
    }

    public void setSaveFileType(byte b) {
        this.saveFileType = b;
    }

    public byte getSaveFileType() {
        return this.saveFileType;
    }

    public boolean isLogNmea() {
        return logNmea;
    }

    public void setLogNmea(boolean v) {
        this.logNmea = v;
    }

    /**
     * Returns 0, 1 or 2 in MapType declaration order.
     */
    public int getMapType() {
        return mapType.ordinal();
    }

    /**
     * Unlike the Parcel and Bundle decoders, an out-of-range value falls back to MAP_NORMAL, e.g.
     * setMapType(7) gives MAP_NORMAL.
     */
    public void setMapType(int t) {
        switch (t) {
            case 0:
                mapType = MapType.MAP_NORMAL;
                break;
            case 1:
                mapType = MapType.MAP_TERRAIN;
                break;
            case 2:
                mapType = MapType.MAP_SATELLITE;
                break;
            default:
                mapType = MapType.MAP_NORMAL;
                break;
        }
    }

    public int getShowHideFlags() {
        return showHideFlags;
    }

    public void setShowHideFlags(int v) {
        this.showHideFlags = v;
    }

    public int getTimeInterval() {
        return timeInterval;
    }

    public void setTimeInterval(int t) {
        this.timeInterval = t;
    }

    /**
     * Reads every setting from the "pref" file except the show/hide flags, time interval and NMEA
     * flag, which come from MarketUtil, and itemsData and theme, which load themselves.
     */
    public void loadPreferences() {
        SharedPreferences prefs = getSharedPreferences("pref", MODE_PRIVATE);
        String latLngFormatName = prefs.getString("LatLngFormat", "FORMAT_DEG");
        // An unrecognized stored name leaves latLngFormat unchanged, whereas an unrecognized unit
        // name falls to NAUTICAL.
        if (latLngFormatName.equals("FORMAT_DEG")) {
            latLngFormat = LatLngFormat.FORMAT_DEG;
        } else if (latLngFormatName.equals("FORMAT_MIN")) {
            latLngFormat = LatLngFormat.FORMAT_MIN;
        } else if (latLngFormatName.equals("FORMAT_SEC")) {
            latLngFormat = LatLngFormat.FORMAT_SEC;
        }

        String unitFormatName = prefs.getString("unitFormat", "METRIC");
        if (unitFormatName.equals("METRIC")) {
            unitFormat = UnitFormat.METRIC;
        } else if (unitFormatName.equals("IMPERIAL")) {
            unitFormat = UnitFormat.IMPERIAL;
        } else {
            unitFormat = UnitFormat.NAUTICAL;
        }

        // Stored as an int with default 1; values outside the byte range wrap, e.g. 300 becomes
        // 44.
        saveFileType = (byte) prefs.getInt("SaveFileType", 1);
        showHideFlags = MarketUtil.getShowHideItems(this);
        timeInterval = MarketUtil.getTimeInterval(this);
        logNmea = MarketUtil.getLogNmea(this);
        itemsData.loadFromPrefs(this);
        theme.loadPreferences(this);
        int t = prefs.getInt("MapType", 0);
        // A stored value outside 0 to 2 leaves mapType as it was.
        switch (t) {
            case 0:
                mapType = MapType.MAP_NORMAL;
                break;
            case 1:
                mapType = MapType.MAP_TERRAIN;
                break;
            case 2:
                mapType = MapType.MAP_SATELLITE;
                break;
        }
        googleMapLock = prefs.getBoolean("bGoogleMapLock", false);
        chartLock = prefs.getBoolean("bChartLock", false);
        createThumbnailOnSaving = prefs.getBoolean("bCreateThumbnailOnSaving", true);
        removeExif = prefs.getBoolean("b_removeEXIF", false);
        debugSessionTmpDb = prefs.getBoolean("b_debugSessionTmpDB", false);
        distanceIntervalIndex = prefs.getInt("m_distance_interval_index", 0);
        showAccuracy = prefs.getBoolean("b_showAccuracy", true);
    }

    /**
     * Preferences are opened through the activity while MarketUtil, itemsData and theme write
     * through the given context. Each commit writes synchronously, and its success result is not
     * checked.
     */
    public void savePreferences(Activity activity, Context context) {
        SharedPreferences prefs = activity.getSharedPreferences("pref", MODE_PRIVATE);
        String latLngFormatName;
        String unitFormatName;

        if (latLngFormat == LatLngFormat.FORMAT_DEG) {
            latLngFormatName = "FORMAT_DEG";
        } else if (latLngFormat == LatLngFormat.FORMAT_MIN) {
            latLngFormatName = "FORMAT_MIN";
        } else {
            latLngFormatName = "FORMAT_SEC";
        }
        if (unitFormat == UnitFormat.METRIC) {
            unitFormatName = "METRIC";
        } else if (unitFormat == UnitFormat.IMPERIAL) {
            unitFormatName = "IMPERIAL";
        } else {
            unitFormatName = "NAUTICAL";
        }
        // Key names match those read in loadPreferences; the byte widens to an int, so -1 is
        // stored as -1.
        prefs.edit().putString("LatLngFormat", latLngFormatName).putString("unitFormat", unitFormatName).putInt("SaveFileType", saveFileType).commit();
        MarketUtil.setShowHideItems(context, showHideFlags);
        MarketUtil.setTimeInterval(context, timeInterval);
        MarketUtil.setLogNmea(context, logNmea);
        itemsData.saveToPrefs(context);
        theme.savePreferences(context);
        // Stored as an ordinal, read back by the switch in loadPreferences.
        prefs.edit().putInt("MapType", mapType.ordinal()).commit();
        prefs.edit()
                .putBoolean("bGoogleMapLock", googleMapLock)
                .putBoolean("bChartLock", chartLock)
                .putBoolean("bCreateThumbnailOnSaving", createThumbnailOnSaving)
                .putBoolean("b_removeEXIF", removeExif)
                .putBoolean("b_debugSessionTmpDB", debugSessionTmpDb)
                .putInt("m_distance_interval_index", distanceIntervalIndex)
                .putBoolean("b_showAccuracy", showAccuracy)
                .commit();

    }

    /**
     * Return the GPSLogger_Pro folder on external storage
     *
     * @return app directory
     */
    public static String getAppDirectory() {
        // Builds the path string only; it does not create the folder.
        return Environment.getExternalStorageDirectory().toString() + "/GPSLogger_Pro";
    }

    /**
     * Return the app's internal files directory
     *
     * @return absolute path of the files directory
     */
    public static String getFilesDirPath(Context ctx) {
        return ctx.getFilesDir().getAbsolutePath();
    }

    public static String getPicturesDirPath() {
        // Shared public pictures directory on external storage, not app-private.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    }

    /**
     * Bundle keys differ from the preference keys. debugSessionTmpDb and showAccuracy are not
     * written, so restoreState leaves those two fields as they are.
     */
    public void saveState(Bundle outState) {
        outState.putInt("eunitFormat", unitFormat.ordinal());
        outState.putInt("elatlngFormat", latLngFormat.ordinal());
        outState.putInt("mapFormat", mapType.ordinal());
        outState.putInt("byteSaveFileFormat", saveFileType);
        outState.putInt("showHideByte", showHideFlags);
        outState.putInt("m_timeInterval", timeInterval);
        outState.putInt("bLogNMEA", logNmea ? 1 : 0);
        outState.putString("strDefaultPathname", defaultPathname);
        outState.putParcelable("Itemsdata", itemsData);
        outState.putParcelable("theme", theme);
        outState.putInt("bGoogleMapLock", googleMapLock ? 1 : 0);
        outState.putInt("bChartLock", chartLock ? 1 : 0);
        outState.putInt("bCreateThumbnailOnSaving", createThumbnailOnSaving ? 1 : 0);
        outState.putInt("b_removeEXIF", removeExif ? 1 : 0);
        outState.putInt("m_distance_interval_index", distanceIntervalIndex);
    }

    public void restoreState(Bundle savedInstanceState) {
        // getInt returns 0 for a missing key, so an empty Bundle yields METRIC, FORMAT_DEG and all
        // toggles false.
        int unitFormatType = savedInstanceState.getInt("eunitFormat");
        if (unitFormatType == 0) {
            unitFormat = UnitFormat.METRIC;
        } else if (unitFormatType == 1) {
            unitFormat = UnitFormat.IMPERIAL;
        } else {
            unitFormat = UnitFormat.NAUTICAL;
        }

        int latLngFormatType = savedInstanceState.getInt("elatlngFormat");
        if (latLngFormatType == 0) {
            latLngFormat = LatLngFormat.FORMAT_DEG;
        } else if (latLngFormatType == 1) {
            latLngFormat = LatLngFormat.FORMAT_MIN;
        } else {
            latLngFormat = LatLngFormat.FORMAT_SEC;
        }
        int mapTypeValue = savedInstanceState.getInt("mapFormat");
        if (mapTypeValue == 0) {
            mapType = MapType.MAP_NORMAL;
        } else if (mapTypeValue == 1) {
            mapType = MapType.MAP_TERRAIN;
        } else {
            mapType = MapType.MAP_SATELLITE;
        }
        saveFileType = (byte) savedInstanceState.getInt("byteSaveFileFormat");
        showHideFlags = savedInstanceState.getInt("showHideByte");
        timeInterval = savedInstanceState.getInt("m_timeInterval");
        logNmea = savedInstanceState.getInt("bLogNMEA") == 1;
        defaultPathname = savedInstanceState.getString("strDefaultPathname");
        // getParcelable returns null when the key is missing, replacing the existing itemsData and
        // theme objects with null.
        itemsData = savedInstanceState.getParcelable("Itemsdata");
        theme = savedInstanceState.getParcelable("theme");
        googleMapLock = savedInstanceState.getInt("bGoogleMapLock") == 1;
        chartLock = savedInstanceState.getInt("bChartLock") == 1;
        createThumbnailOnSaving = savedInstanceState.getInt("bCreateThumbnailOnSaving") == 1;
        removeExif = savedInstanceState.getInt("b_removeEXIF") == 1;
        distanceIntervalIndex = savedInstanceState.getInt("m_distance_interval_index");
    }

    /**
     * Writes only the distance interval index, under the same key that loadPreferences reads.
     */
    public void saveDistanceInterval(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("pref", MODE_PRIVATE);
        prefs.edit().putInt("m_distance_interval_index", distanceIntervalIndex).commit();
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Temp directory
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public static String getTempDirPath() {
        // Temporary folder inside the app directory from getAppDirectory, with a dot-prefixed
        // name.
        return Environment.getExternalStorageDirectory().toString() + "/GPSLogger_Pro/.temp";
    }
}
