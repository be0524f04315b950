package com.norritec.ads.data;

import android.util.Log;

import com.norritec.more_app.AppEntry;
import com.norritec.more_app.R;

import java.util.ArrayList;

/**
 * Catalogue of promoted apps. The order of loadAll fixes the indexes used by the activity's rows
 * and tags.
 */
public class AppList {
    public ArrayList<AppEntry> apps;
    /**
     * When true, only entries marked English are kept.
     */
    boolean englishOnly;
    final String logTag = "ads";

    public AppList(boolean englishOnly_param) {
        apps = new ArrayList<>();
        englishOnly = englishOnly_param;
        loadAll();
        Log.v(logTag, "ads=" + apps.size());
    }

    public void loadAll() {
        addExpenseApps(apps);
        addLoggerApps(apps);
        addSecurityApps(apps);
        addElectronicsApps(apps);
        addPuzzleApps(apps);
        addScoreApps(apps);
        addMathApps(apps);
        addUtilityApps(apps);
        // This adds com.example.easyexpense a second time (English entry). Without englishOnly,
        // both entries appear, and indexOfPackage returns this later one.
        addEasyExpenseApp(apps);
    }

    public void addExpenseApps(ArrayList<AppEntry> list) {
        String p1 = "com.example.octo_expense";
        // Marked non-English, so it is left out whenever englishOnly is set.
        addApp(list, false, R.drawable.moreapp_octoexpense, "八達通記帳", "用NFC讀取八達通卡的餘額及記帳", p1);

        String p2 = "com.example.easyexpense";
        addApp(list, false, R.drawable.moreapp_easyexpense, "超簡易記帳", "記錄收入和支出,計算月結餘", p2);
    }

    public void addLoggerApps(ArrayList<AppEntry> list) {
        String p1 = "com.example.gpsloggerlite";
        addApp(list, true, R.drawable.moreapp_gpsloggerlite72, "GPS Logger Lite", "Log gps data into SD card", p1);

        String p2 = "com.example.nmeapaserpro";
        addApp(list, true, R.drawable.moreapp_nmeatool72, "NMEA Tools", "Log raw NMEA sentences into SD card", p2);

        String p3 = "com.example.gsensor_debug";
        addApp(list, true, R.drawable.moreapp_gsensordebug72, "G-Sensor Logger", "Log accelerometer data CSV file", p3);
    }

    public void addSecurityApps(ArrayList<AppEntry> list) {
        String p1 = "com.example.securedelete";
        addApp(list, true, R.drawable.moreapp_sesuredel, "Secure delete", "Deleted files CANNOT be recovered", p1);

        String p2 = "com.example.creditcardverifier";
        addApp(list, true, R.drawable.moreapp_creditcard72, "Credit Card Verifier", "To check validity of credit card", p2);
    }

    public void addElectronicsApps(ArrayList<AppEntry> list) {
        String p1 = "com.example.C8051_studio";
        addApp(list, true, R.drawable.moreapp_8051studio, "8051 Studio", "8051 demo project and code wizard", p1);

        String p2 = "com.example.atmega_tutoriallite";
        addApp(list, true, R.drawable.moreapp_avr_tutorial, "AVR Tutorial", "AVR demo project and code wizard", p2);

        String p3 = "com.example.timer555calculator";
        addApp(list, true, R.drawable.moreapp_timer_555, "Timer 555 Calculator", "NE555 astable & monostable circuit", p3);

        String p4 = "com.example.eecalculator";
        addApp(list, true, R.drawable.moreapp_eecalculator, "EE calculator", "Electronic circuit calculators", p4);

        String p5 = "com.example.rccircuit";
        addApp(list, true, R.drawable.moreapp_rccircuit, "RC Circuit", "Calculate R,C by cutoff frequency ", p5);

        String p6 = "com.example.lccircuit";
        addApp(list, true, R.drawable.moreapp_lccircuit, "LC Circuit", "Calculate L and C by resonant freq", p6);
    }

    public void addPuzzleApps(ArrayList<AppEntry> list) {
        String p1 = "com.example.number2048";
        addApp(list, true, R.drawable.moreapp_2048, "2048 (5x5)", "Puzzle game", p1);

        String p2 = "com.example.number65536";
        addApp(list, true, R.drawable.moreapp_puzzle65536, "65536", "Puzzle game", p2);
    }

    public void addScoreApps(ArrayList<AppEntry> list) {
        String p1 = "com.example.mybowling";
        addApp(list, true, R.drawable.moerapp_bowling, "My Bowling", "Record bowling score/ pin location", p1);

        String p2 = "com.example.archery";
        addApp(list, true, R.drawable.moreapp_archery, "Archery Score Keeper", "Keep track archery score", p2);
    }

    public void addMathApps(ArrayList<AppEntry> list) {
        String p1 = "com.example.linearequation";
        addApp(list, true, R.drawable.moreapp_linearequation, "Linear Equations", "Solver linear equations", p1);

        String p2 = "com.example.quadratic";
        addApp(list, true, R.drawable.moreapp_quadratic, "Quadratic Equations", "Solve quadratic equation", p2);
    }

    public void addUtilityApps(ArrayList<AppEntry> list) {
        String p1 = "com.example.cubetimer";
        addApp(list, true, R.drawable.moreapp_cubetimer72, "Cube Timer", "Records time for magic cube", p1);

        String p2 = "com.example.sdrefresh";
        addApp(list, true, R.drawable.moreapp_sdrefresh72, "SD Refresh", "Refresh files in SDCard", p2);
    }

    public void addEasyExpenseApp(ArrayList<AppEntry> list) {
        String p1 = "com.example.easyexpense";
        addApp(list, true, R.drawable.moreapp_easyexpense, "Easy Expese", "Keep track of income and expense", p1);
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
