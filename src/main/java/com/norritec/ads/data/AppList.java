package com.norritec.ads.data;

import android.util.Log;

import com.norritec.more_app.AppEntry;
import com.norritec.more_app.R;

import java.util.ArrayList;

public class AppList {
    /**
     * A public, mutable list; the activity reads its size and indexes into it directly.
     */
    public ArrayList<AppEntry> apps;
    boolean englishOnly;
    final String logTag = "ads";

    public AppList(boolean englishOnly_param) {
        apps = new ArrayList<>();
        englishOnly = englishOnly_param;
        loadAll();
        Log.v(logTag, "ads=" + apps.size());
    }

    /**
     * With englishOnly true, 20 of the 22 entries are kept, since both entries in addExpenseApps
     * are flagged false, so index 0 is GPS Logger Lite. With it false, index 0 is the first
     * expense entry and every later index moves up by 2.
     */
    public void loadAll() {
        addExpenseApps(apps);
        addLoggerApps(apps);
        addSecurityApps(apps);
        addElectronicsApps(apps);
        addPuzzleApps(apps);
        addScoreApps(apps);
        addMathApps(apps);
        addUtilityApps(apps);
        addEasyExpenseApp(apps);
    }

    public void addExpenseApps(ArrayList<AppEntry> list) {
        addApp(list, false, R.drawable.moreapp_octoexpense, "八達通記帳", "用NFC讀取八達通卡的餘額及記帳", "com.example.octo_expense");

        // The package com.example.easyexpense is listed twice, here flagged non-English and in
        // addEasyExpenseApp flagged English, so with englishOnly false it takes up two indexes.
        addApp(list, false, R.drawable.moreapp_easyexpense, "超簡易記帳", "記錄收入和支出,計算月結餘", "com.example.easyexpense");
    }

    public void addLoggerApps(ArrayList<AppEntry> list) {
        addApp(list, true, R.drawable.moreapp_gpsloggerlite72, "GPS Logger Lite", "Log gps data into SD card", "com.example.gpsloggerlite");

        addApp(list, true, R.drawable.moreapp_nmeatool72, "NMEA Tools", "Log raw NMEA sentences into SD card", "com.example.nmeapaserpro");

        addApp(list, true, R.drawable.moreapp_gsensordebug72, "G-Sensor Logger", "Log accelerometer data CSV file", "com.example.gsensor_debug");
    }

    public void addSecurityApps(ArrayList<AppEntry> list) {
        addApp(list, true, R.drawable.moreapp_sesuredel, "Secure delete", "Deleted files CANNOT be recovered", "com.example.securedelete");

        addApp(list, true, R.drawable.moreapp_creditcard72, "Credit Card Verifier", "To check validity of credit card", "com.example.creditcardverifier");
    }

    public void addElectronicsApps(ArrayList<AppEntry> list) {
        addApp(list, true, R.drawable.moreapp_8051studio, "8051 Studio", "8051 demo project and code wizard", "com.example.C8051_studio");

        addApp(list, true, R.drawable.moreapp_avr_tutorial, "AVR Tutorial", "AVR demo project and code wizard", "com.example.atmega_tutoriallite");

        addApp(list, true, R.drawable.moreapp_timer_555, "Timer 555 Calculator", "NE555 astable & monostable circuit", "com.example.timer555calculator");

        addApp(list, true, R.drawable.moreapp_eecalculator, "EE calculator", "Electronic circuit calculators", "com.example.eecalculator");

        addApp(list, true, R.drawable.moreapp_rccircuit, "RC Circuit", "Calculate R,C by cutoff frequency ", "com.example.rccircuit");

        addApp(list, true, R.drawable.moreapp_lccircuit, "LC Circuit", "Calculate L and C by resonant freq", "com.example.lccircuit");
    }

    public void addPuzzleApps(ArrayList<AppEntry> list) {
        addApp(list, true, R.drawable.moreapp_2048, "2048 (5x5)", "Puzzle game", "com.example.number2048");

        addApp(list, true, R.drawable.moreapp_puzzle65536, "65536", "Puzzle game", "com.example.number65536");
    }

    public void addScoreApps(ArrayList<AppEntry> list) {
        addApp(list, true, R.drawable.moerapp_bowling, "My Bowling", "Record bowling score/ pin location", "com.example.mybowling");

        addApp(list, true, R.drawable.moreapp_archery, "Archery Score Keeper", "Keep track archery score", "com.example.archery");
    }

    public void addMathApps(ArrayList<AppEntry> list) {
        addApp(list, true, R.drawable.moreapp_linearequation, "Linear Equations", "Solver linear equations", "com.example.linearequation");

        addApp(list, true, R.drawable.moreapp_quadratic, "Quadratic Equations", "Solve quadratic equation", "com.example.quadratic");
    }

    public void addUtilityApps(ArrayList<AppEntry> list) {
        addApp(list, true, R.drawable.moreapp_cubetimer72, "Cube Timer", "Records time for magic cube", "com.example.cubetimer");

        addApp(list, true, R.drawable.moreapp_sdrefresh72, "SD Refresh", "Refresh files in SDCard", "com.example.sdrefresh");
    }

    public void addEasyExpenseApp(ArrayList<AppEntry> list) {
        addApp(list, true, R.drawable.moreapp_easyexpense, "Easy Expese", "Keep track of income and expense", "com.example.easyexpense");
    }

    public void addApp(ArrayList<AppEntry> list, boolean b_english, int iconId, String appName, String description, String packageName) {
        if (englishOnly) {
            if (b_english) {
                list.add(new AppEntry(iconId, appName, description, "market://details?id=" + packageName, packageName));
            }
        } else {
            list.add(new AppEntry(iconId, appName, description, "market://details?id=" + packageName, packageName));
        }
    }

}
