/*
 * Shows a scrollable, sectioned catalogue of apps and opens the store details page of whichever
 * entry is tapped. onCreate reads the EN_APP and TITLE extras. Each add...Section method then
 * builds one AppSection through addApp, which filters entries by the enOnly flag, and appends it
 * to the shared sections list only if it ended up non-empty. That list is passed to
 * AppListAdapter. Both the adapter and the click handler map a flat list position back to a
 * section and entry with AppSection.findPosition.
 */
package com.norritec.more_app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class Activity_moreapp extends AppCompatActivity {
    Context context = this;
    AppListAdapter adapter = null;
    String title = "";
    /**
     * When true, addApp keeps only entries flagged as English; it must be set before any section
     * is built, which onCreate does.
     */
    boolean enOnly;

    /**
     * add 1 app to arraylist. Set enOnly=true to get only EN app
     */
    public void addApp(ArrayList<AppEntry> list, boolean en, int icon, String title, String desc, String pkg) {
        if (enOnly) {
            if (en) {
                list.add(new AppEntry(icon, title, desc, "market://details?id=" + pkg));
            }
        } else {
            list.add(new AppEntry(icon, title, desc, "market://details?id=" + pkg));
        }
    }
    /**
     * Filled by the section builders in onCreate and shared by reference with the adapter, so its
     * contents when the adapter is set are what the list shows.
     */
    ArrayList<AppSection> sections = new ArrayList<AppSection>();
    AppEntry selectedApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moreapp_activity_moreapp);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // get data from intent
        Bundle extras = getIntent().getExtras();
        // Defaults to English-only when the activity is started with no extras at all. When extras
        // exist but lack EN_APP, Bundle.getBoolean returns false, so every app is listed.
        enOnly = true;
        if (extras != null) {
            enOnly = extras.getBoolean("EN_APP");  //show only EN app
        }

        // A missing TITLE extra, or no extras at all, falls back to the string resource.
        title = extras != null ? extras.getString("TITLE") : null;
        if (title == null) {
            title = getString(R.string.MOREAPP_MORE_APP);
        }

        // Each call appends at most one section, so this order sets the order on screen. With
        // enOnly true the Hong Kong section has no entries and is skipped.
        addUtilitiesSection();
        addSportsSection();
        addDataLoggerSection();
        addFinanceSection();
        addElectronicsSection();
        addHongKongSection();
        addGameSection();
        addMathsSection();
        addMiscSection();


        final ListView listView = findViewById(R.id.moreapp_lv);
        // The adapter keeps this same list rather than a copy, so it reads whatever sections holds
        // at the time it draws.
        adapter = new AppListAdapter(this, sections);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = listView.getItemAtPosition(position);
                Log.v("Listview", "select " + position);
                // Converts the flat row index into a section index and an offset inside it. This
                // is the same mapping the adapter uses to draw that row, so the tapped row and the
                // opened app match.
                ItemPosition itempos = AppSection.findPosition(sections, position);

                // the selected app
                selectedApp = sections.get(itempos.sectionIndex).getItems().get(itempos.positionInSection);
                // Uri to open
                Uri uri = Uri.parse(selectedApp.url);
                // ACTION_VIEW on a market: URI is resolved by whichever installed app handles that
                // scheme.
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                try {
                    // If no installed app handles the URI, startActivity throws
                    // ActivityNotFoundException, and a long toast is shown instead.
                    context.startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, getString(R.string.MOREAPP_CANNOT_LAUNCH_GOOGLE_PLAY),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        // Shows either the TITLE extra or the default string chosen above.
        setTitle(title);
    }

    /**
     * Every entry here is passed with en=false, so this section appears only when enOnly is false.
     */
    public void addHongKongSection() {
        AppSection s = new AppSection("香港");
        ArrayList<AppEntry> list = new ArrayList<AppEntry>();
        addApp(list, false, R.drawable.moreapp_hkid72, "香港身份證驗証器", "檢查香港身份證號碼是否正確", "com.example.hkidverifier");
        s.setItems(list);
        // An empty section is never added, so every listed section has a first entry to carry its
        // header row in the adapter.
        if (list.size() != 0) {
            sections.add(s);
        }
    }

    /**
     * All three entries are flagged English, so this section is added in both modes.
     */
    public void addDataLoggerSection() {
        AppSection s = new AppSection("Data Logger");
        ArrayList<AppEntry> list = new ArrayList<AppEntry>();
        addApp(list, true, R.drawable.moreapp_gpsloggerlite72, "GPS Logger Lite", "Log gps data into SD card", "com.example.gpsloggerlite");
        addApp(list, true, R.drawable.moreapp_nmeatool72, "NMEA Tools", "Log raw NMEA sentences into SD card", "com.example.nmeapaserpro");
        addApp(list, true, R.drawable.moreapp_gsensordebug72, "G-Sensor Logger", "Log accelerometer data CSV file", "com.example.gsensor_debug");
        s.setItems(list);
        if (list.size() != 0) {
            sections.add(s);
        }
    }

    public void addUtilitiesSection() {
        AppSection s = new AppSection("Utilities");
        ArrayList<AppEntry> list = new ArrayList<AppEntry>();
        addApp(list, true, R.drawable.moreapp_sesuredel, "Secure delete", "Delete files\r\n*** Deleted files CANNOT be recovered ***", "com.example.securedelete");
        addApp(list, true, R.drawable.moreapp_cubetimer72, "Cube Timer", "Records the time for completion of Rubik 3x3x3, 4x4x4 etc.", "com.example.cubetimer");
        s.setItems(list);
        if (list.size() != 0) {
            sections.add(s);
        }
    }

    /**
     * Several descriptions here embed CRLF line breaks and bullet characters; the adapter passes
     * them unchanged to the description TextView.
     */
    public void addElectronicsSection() {
        AppSection s = new AppSection("Electronics");
        ArrayList<AppEntry> list = new ArrayList<AppEntry>();

        addApp(list, true, R.drawable.moreapp_8051, "8051 tutorial", "21 projects with C source code\r\n" +
                "• 8051 C language\r\n" +
                "• Baud calculator\r\n" +
                "• Auto generate C source code of timer mode 0,1,2\r\n" +
                "• Generate data pattern of 8x8 LED matrix\r\n" +
                "• 21 projects including LED, buzzer, key switch, external interrupt, 7-segment display, 8x8 led matrix, timer (mode 0,1,2), 4x4 keypad, piano, serial debug monitor, 16x2 LCM, eeprom,etc\r\n", "com.example.C8051_tutoriallite");
        addApp(list, true, R.drawable.moreapp_8051studio, "8051 Studio", "Generate C source code by a few clicks\r\n" +
                "• Support led, key switch, keypad, LCM, etc\r\n" +
                "• Fast timer 0,1 setting\r\n" +
                "• Pin conflict detection\r\n", "com.example.C8051_studiopro");

        addApp(list, true, R.drawable.moreapp_avr_tutorial, "AVR Tutorial", "Generate C source code by a few clicks\r\n" +
                "• Support led, key switch, keypad, LCM, etc\r\n" +
                "• Fast timer, uart setting\r\n" +
                "• Pin conflict detection\r\n", "com.example.atmega_tutoriallite");
        addApp(list, true, R.drawable.moreapp_timer_555, "Timer 555 Calculator", "Calculate 555 astable and monostable circuit", "com.example.timer555calculator");
        addApp(list, true, R.drawable.moreapp_eecalculator, "EE calculator", "Collection of basic electronic calculators\r\n" +
                "• Resistor in series / parallel\r\n" +
                "• Ratio R1/R2, voltage divider\r\n" +
                "• Ohm's Law calculation\r\n" +
                "• Star-delta conversion\r\n" +
                "• RC charging circuit\r\n" +
                "• RC, RL, LC Filter\r\n" +
                "• Timer 555 circuit\r\n", "com.example.eecalculator");
        addApp(list, true, R.drawable.moreapp_regulator, "Voltage Regulator", "• To find out resistors making a desired output voltage\r\n" +
                "• Calculate resistor values / output voltage\r\n" +
                "• Export result to CSV file\r\n","com.example.regulator");
        addApp(list, true, R.drawable.moreapp_rccircuit, "RC Circuit", "1.Calculate time constant by R and\n2. Calculate cutoff frequency by resistor and capacitor values", "com.example.rccircuit");
        addApp(list, true, R.drawable.moreapp_lccircuit, "LC Circuit", "Calculate resonant frequency by capacitor and inductor values", "com.example.lccircuit");

        s.setItems(list);
        if (list.size() != 0) {
            sections.add(s);
        }
    }

    public void addGameSection() {
        AppSection s = new AppSection("Game");
        ArrayList<AppEntry> list = new ArrayList<AppEntry>();
        addApp(list, true, R.drawable.moreapp_2048, "2048 (5x5)", "Puzzle game", "com.example.number2048");
        addApp(list, true, R.drawable.moreapp_puzzle65536, "65536", "Puzzle game", "com.example.number65536");

        s.setItems(list);
        if (list.size() != 0) {
            sections.add(s);
        }
    }

    public void addSportsSection() {
        AppSection s = new AppSection("Sports");
        ArrayList<AppEntry> list = new ArrayList<AppEntry>();
        addApp(list, true, R.drawable.moreapp_sportstracker, "My Sports Tracker", "Record tracks of your sports such as running, hiking, biking etc", "com.example.mysportstracker");
        addApp(list, true, R.drawable.moerapp_bowling, "My Bowling", "Record bowling score or pin location in database", "com.example.mybowling");
        addApp(list, true, R.drawable.moreapp_archery, "Archery Score Keeper", "Keep track score of each session", "com.example.archery");
        s.setItems(list);
        if (list.size() != 0) {
            sections.add(s);
        }
    }

    public void addMathsSection() {
        AppSection s = new AppSection("Maths");
        ArrayList<AppEntry> list = new ArrayList<AppEntry>();
        addApp(list, true, R.drawable.moreapp_linearequation, "Linear Equations", "Solver linear equations", "com.example.linearequation");
        addApp(list, true, R.drawable.moreapp_quadratic, "Quadratic Equations", "Solve quadratic equations showing real roots and complex roots", "com.example.quadratic");
        addApp(list, true, R.drawable.moreapp_cubic_eq72, "Cubic Equations", "Solve cubic equations showing real roots and complex roots", "com.example.cubicequation");

        s.setItems(list);
        if (list.size() != 0) {
            sections.add(s);
        }
    }

    public void addMiscSection() {
        AppSection s = new AppSection("Misc.");
        ArrayList<AppEntry> list = new ArrayList<AppEntry>();
        addApp(list, true, R.drawable.moreapp_creditcard72, "Credit Card Verifier", "To check validity of credit card number", "com.example.creditcardverifier");
        addApp(list, true, R.drawable.moreapp_sdrefresh72, "SD Refresh", "Refresh files in SDCard", "com.example.sdrefresh");

        s.setItems(list);
        if (list.size() != 0) {
            sections.add(s);
        }
    }

    /**
     * Like most builders, it adds only English-flagged entries, so whether it appears does not
     * depend on enOnly.
     */
    public void addFinanceSection() {
        AppSection s = new AppSection("Finance");
        ArrayList<AppEntry> list = new ArrayList<AppEntry>();
        addApp(list, true, R.drawable.moreapp_easyexpense, "Easy Expese", "• Keep tracks of income and expense\r\n" +
                "• Customize income and expense categories\r\n" +
                "• Report generation\r\n" +
                "• Export to CSV file\r\n", "com.example.easyexpense");

        s.setItems(list);
        if (list.size() != 0) {
            sections.add(s);
        }
    }

}
