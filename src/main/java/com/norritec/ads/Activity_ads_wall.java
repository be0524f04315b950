/*
 * Shows a list of other apps, with as many rows as fit the screen height, and changes which apps
 * appear on a timer. onCreate reads optional extras, builds AppList, works out the row count from
 * the display, creates the rows with addRow, fills them once with shuffleApps, and starts two
 * java.util.Timer tasks that hand their work to the UI thread. One task reshuffles the rows every
 * refreshInterval seconds; the other reveals the close button once. Each row carries its app index
 * as a view tag, and the click listener uses it to open that app's store URL.
 */
package com.norritec.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.norritec.ads.data.AppList;
import com.norritec.ads.data.ColorScheme;
import com.norritec.more_app.AppEntry;
import com.norritec.more_app.R;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity result stays RESULT_CANCELED unless OnImageClose_Click runs, which sets RESULT_OK
 * before finishing; the back key press is swallowed by dispatchKeyEvent.
 */
public class Activity_ads_wall extends Activity {
    Context context = this;
    ImageView[] icons;
    TextView[] titles,descriptions;
    LinearLayout[] rows,textLayouts;
    LinearLayout container;

    AppList appList;
    ColorScheme colorScheme;

    /**
     * Both arrays index into appList.apps. Before the first fill, assignedIndexes holds each row's
     * pinned preferred index or -1; after every shuffle it holds the row's current app.
     * shownIndexes holds the indexes picked in the current pass.
     */
    int[] assignedIndexes, shownIndexes;
    /**
     * True only until the first shuffleApps call finishes, so pinned packages keep their rows only
     * on the first fill.
     */
    boolean usePreferred;
    int count;

    LinearLayout closeButton;

    Timer shuffleTimer;
    ShuffleTask shuffleTask;
    Timer closeTimer;
    ShowCloseTask closeTask;
    Animation fadeIn;
    final String logTag = "ads";

    String[] preferPackages;
    /**
     * Guards timer creation and tells onDestroy whether shuffleTimer and shuffleTask exist.
     */
    boolean timersStarted = false;
    //delay in second
    int refreshInterval = 8;    //refresh every xx seconds
    /**
     * Seconds before the close button appears; 0 shows it at once. onCreate can override both
     * delays from intent extras.
     */
    int closeDelay = 4;          //enable close button
    /**
     * When true, AppList keeps only the entries flagged as English.
     */
    boolean englishOnly = true;


    public void findViews() {
        container = findViewById(R.id.ll_adswall);
        closeButton = findViewById(R.id.ll_close);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_adswall);
        findViews();
        // Starts as canceled so that leaving by any path other than OnImageClose_Click reports
        // RESULT_CANCELED to the caller.
        setResult(RESULT_CANCELED);


        Intent intent = getIntent();
        Bundle iparam = intent.getExtras();
        if (iparam != null) {
            // Each key falls back to the field's default when absent. preferPackages stays null
            // when no array is passed, which selects the unpinned branch below.
            closeDelay = iparam.getInt("DelayCloseButton", 4);
            refreshInterval = iparam.getInt("TimerIntervalChange", 8);
            preferPackages = iparam.getStringArray("PreferPackageArray");
            englishOnly = iparam.getBoolean("PackageEnglishOnly", true);
        }

        appList = new AppList(englishOnly);
        colorScheme = new ColorScheme(ColorScheme.Palette.LIGHT_GRAY);
        //======== count the number of items for vertical================
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float density = getResources().getDisplayMetrics().density;
        // Screen size in dp is pixels divided by density; for example, 1920 px at density 3.0
        // gives 640 dp.
        float height = metrics.heightPixels / density;
        float width = metrics.widthPixels / density;
        Log.v(logTag, "screen size=" + metrics.widthPixels + " x  " + metrics.heightPixels + "DP " + width + " x " + height);

        float app_closebtn_height = 32.0f;
        // Each slot is 65 dp because addRow stacks a 15 dp spacer above a 50 dp row, and 32 dp is
        // kept for the close button. For a 640 dp screen, (640 - 32) / 65 = 9.35, which truncates
        // to 9 rows; the result is then capped at 19 when the list holds the 20 English-only
        // entries.
        double app_row_height = 65.0;
        // At most one row fewer than the apps, so that the distinct-pick loop in shuffleApps,
        // which also avoids each row's last app, can always finish.
        count = Math.min((int) ((height - app_closebtn_height) / app_row_height), appList.apps.size() - 1);

        //install into screen
        icons = new ImageView[count];
        titles = new TextView[count];
        descriptions = new TextView[count];
        textLayouts = new LinearLayout[count];
        rows = new LinearLayout[count];
        assignedIndexes = new int[count];
        shownIndexes = new int[count];
        if (preferPackages == null) {
            // -1 marks an unpinned row. It never equals a real index, so on the first shuffle the
            // check against the row's previous app rejects nothing.
            for (int i = 0; i < count; i++) assignedIndexes[i] = -1;
            usePreferred = false;
        } else {
            // Only the first min(rows, preferred) slots are pinned. A preferred package not found
            // in the list leaves its slot at -1, and shuffleApps picks an app for it.
            int packageCount = Math.min(count, preferPackages.length);
            for (int i = 0; i < count; i++) {
                if (i < packageCount) {
                    assignedIndexes[i] = indexOfPackage(preferPackages[i]);
                } else assignedIndexes[i] = -1;
            }
            usePreferred = true;
        }
        // The same Animation object is started on every icon and text view at each shuffle.
        fadeIn = AnimationUtils.loadAnimation(this, R.anim.delta);
        for (int i = 0; i < count; i++) {
            addRow(i);
        }
        // Must run after addRow has created every row, because it writes into rows, icons, titles
        // and descriptions.
        shuffleApps();

        if (timersStarted == false) {
            timersStarted = true;

            //start timer for refreshing the list
            shuffleTimer = new Timer();
            shuffleTask = new ShuffleTask();
            // Timer tasks run on the timer's own thread, and ShuffleTask posts the work to the UI
            // thread. The first run comes after one full interval, which is 8000 ms with the
            // default. A refreshInterval of 0 or less makes scheduleAtFixedRate throw
            // IllegalArgumentException.
            shuffleTimer.scheduleAtFixedRate(shuffleTask, refreshInterval * 1000, refreshInterval * 1000);
        }
        if (closeDelay != 0) {
            closeButton.setVisibility(View.GONE);
            closeTimer = new Timer();
            closeTask = new ShowCloseTask();
            // Although scheduled at a fixed rate, showCloseButton cancels this timer on its first
            // run, so it fires once after closeDelay seconds.
            closeTimer.scheduleAtFixedRate(closeTask, closeDelay * 1000, closeDelay * 1000);
        } else {
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each call appends two views to the container: an empty 15 dp spacer, then a 50 dp horizontal
     * row holding a 44 dp icon and a vertical title/description column. The arrays need at least i
     * + 1 slots first. The texts stay empty until shuffleApps fills them, and every row shares
     * rowClickListener.
     */
    public void addRow(int i) {

        LinearLayout lr = new LinearLayout(this);
        lr.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, dpToPx(15));
        lr.setLayoutParams(lp);
        container.addView(lr);

        //==== row layout
        rows[i] = new LinearLayout(this);
        rows[i].setOrientation(LinearLayout.HORIZONTAL);
        lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(50));
        rows[i].setLayoutParams(lp);
        rows[i].setPadding(dpToPx(8), 0, dpToPx(8), 0);
        rows[i].setBackgroundColor(Color.TRANSPARENT);
        rows[i].setOnClickListener(rowClickListener);

        //===== icon
        icons[i] = new ImageView(context);
        lp = new LinearLayout.LayoutParams(dpToPx(44), dpToPx(44));
        lp.gravity = Gravity.CENTER_VERTICAL;
        icons[i].setLayoutParams(lp);
        rows[i].addView(icons[i]);
        // The child views are made non-focusable so that the row itself is the focus target.
        icons[i].setFocusable(false);

        //====== texts
        textLayouts[i] = new LinearLayout(context);
        textLayouts[i].setOrientation(LinearLayout.VERTICAL);
        lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        textLayouts[i].setLayoutParams(lp);
        textLayouts[i].setPadding(dpToPx(8), 0, 0, 0);
        rows[i].addView(textLayouts[i]);
        textLayouts[i].setFocusable(false);

        //===== title
        titles[i] = new TextView(context);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titles[i].setLayoutParams(lp);
        titles[i].setText("");
        titles[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        titles[i].setTypeface(null, Typeface.BOLD);
        textLayouts[i].addView(titles[i]);
        titles[i].setTextColor(colorScheme.getTextColor());
        titles[i].setFocusable(false);

        //========description
        descriptions[i] = new TextView(context);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        descriptions[i].setLayoutParams(lp);
        descriptions[i].setText("");
        descriptions[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        textLayouts[i].addView(descriptions[i]);

        descriptions[i].setTextColor(colorScheme.getTextColor());
        descriptions[i].setFocusable(false);

        container.addView(rows[i]);
    }

    /**
     * Scales dp by the display density and truncates the result; at density 2.75, 15 dp is 41.25
     * and becomes 41 px.
     */
    public int dpToPx(int dp) {
        Resources r = context.getResources();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return px;
    }

    /**
     * Seeding with the current time gives a different order on each call. The first pass picks an
     * index for each row; the second applies the background color, icon, texts and fade-in
     * animation to every row.
     */
    public void shuffleApps() {
        int size = appList.apps.size();
        Random randomGen = new Random(System.currentTimeMillis());
        for (int i = 0; i < count; i++) {
            if (usePreferred) {
                int prefCount = Math.min(count, preferPackages.length);
                // A pinned row whose package was found shows that app as it is. Pinned rows come
                // first, so later random picks are checked against them.
                if (i < prefCount && assignedIndexes[i] != -1) {
                    shownIndexes[i] = assignedIndexes[i];
                } else {
                    boolean bValid = false;
                    // Redraws until the index is not used by rows 0..i-1 and differs from this
                    // row's previous app in assignedIndexes[i]. For example, with size 20 and i =
                    // 3, if rows 0-2 show 4, 7 and 11 and this row last showed 2, any draw of 4,
                    // 7, 11 or 2 is redrawn.
                    while (bValid == false) {
                        shownIndexes[i] = randomGen.nextInt(size);
                        bValid = true;
                        for (int j = 0; j < i; j++) {
                            if (shownIndexes[i] == shownIndexes[j]) bValid = false;
                        }
                        if (assignedIndexes[i] == shownIndexes[i])
                            bValid = false;
                    }
                }
            } else {
                boolean bValid = false;
                while (bValid == false) {
                    shownIndexes[i] = randomGen.nextInt(size);
                    bValid = true;
                    for (int j = 0; j < i; j++) {
                        if (shownIndexes[i] == shownIndexes[j]) bValid = false;
                    }
                    if (assignedIndexes[i] == shownIndexes[i]) bValid = false;
                }
            }
            // Recording the pick here makes it the previous app that the next shuffle must avoid
            // for this row. The tag is the value rowClickListener reads.
            assignedIndexes[i] = shownIndexes[i];
            rows[i].setTag(shownIndexes[i]);
        }
        for (int i = 0; i < count; i++) {
            AppEntry an = appList.apps.get(shownIndexes[i]);
            rows[i].setBackgroundColor(colorScheme.getBackgroundColor());
            icons[i].setImageResource(an.iconRes);
            titles[i].setText(an.title);
            descriptions[i].setText(an.description);
            icons[i].startAnimation(fadeIn);
            titles[i].startAnimation(fadeIn);
            descriptions[i].startAnimation(fadeIn);
        }
        // Pinning applies only to the first fill; every timer refresh takes the fully random
        // branch.
        usePreferred = false;
    }

    //=================================================================================================
    public void OnImageClose_Click(View view) {
        // RESULT_OK lets the caller tell that the screen was closed through the close button.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timersStarted) {
            shuffleTimer.cancel();
            shuffleTask.cancel();
            timersStarted = false;
        }
        // closeTimer is null here once showCloseButton has run, because that method already
        // cancelled it.
        if (closeTimer != null) {
            if (closeTimer != null) closeTimer.cancel();
            if (closeTask != null) closeTask.cancel();
        }
    }

    /**
     * TimerTask.run executes on the Timer thread, so the reshuffle is posted with runOnUiThread,
     * since views may only be changed on the UI thread.
     */
    class ShuffleTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshApps();
                }
            });
        }
    }

    class ShowCloseTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showCloseButton();
                }
            });
        }
    }

    /**
     * Runs on the UI thread. It shows the button, then cancels and drops the close timer so it
     * fires no more and onDestroy skips it.
     */
    public void showCloseButton() {
        closeButton.setVisibility(View.VISIBLE);
        if (closeTask != null) closeTask.cancel();
        if (closeTimer != null) closeTimer.cancel();
        closeTask = null;
        closeTimer = null;
    }


    public void refreshApps() {
        shuffleApps();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 拦截按键事件
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        // Only the ACTION_DOWN of the back key is consumed; its up event and all other keys go to
        // the default dispatch.
        if ((action == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            //dispatch handled the event
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the Integer set in shuffleApps. Any value outside the bounds of
            // appList.apps returns without doing anything.
            int k = (int) view.getTag();
            if (k < 0 || k > appList.apps.size() - 1) return;
            AppEntry entry = appList.apps.get(k);
            AppLauncher.openUrl(context, entry.url);
        }
    };

    /**
     * Scans the whole list case-insensitively without stopping at a match, so it returns the last
     * matching index, or -1 if none. With englishOnly false, com.example.easyexpense appears
     * twice, and the index of the later, English entry is returned.
     */
    public int indexOfPackage(String p) {
        int found = -1;
        for (int i = 0; i < appList.apps.size(); i++) {
            if (p.equalsIgnoreCase(appList.apps.get(i).packageName)) found = i;
        }
        return found;
    }
}
