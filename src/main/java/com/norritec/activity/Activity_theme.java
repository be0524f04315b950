/*
 * Edits custom text and background colors with six seek bars, three channels for each color, and
 * previews them on a demo text over a demo layout. It starts from the colors currently held in
 * app.theme and repaints the preview whenever a bar changes. On Back it stores both colors as
 * "#RRGGBB" strings, selects theme index 3 and finishes. The activity result is left as
 * RESULT_CANCELED.
 */
package com.norritec.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norritec.gpsloggerpro.Myapp;
import com.norritec.gpsloggerpro.R;
import com.norritec.misc.ColorChannels;

public class Activity_theme extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
    Context context = this;
    SeekBar redSeek, greenSeek, blueSeek, bgRedSeek, bgGreenSeek, bgBlueSeek;
    TextView demoText;
    LinearLayout demoLayout;

    /**
     * Each bar ranges from 0 to 255, which is one byte per color channel.
     */
    public void initViews() {
        demoLayout = findViewById(R.id.ll_demo);
        demoText = findViewById(R.id.tv_text);

        redSeek = findViewById(R.id.seekBar1);
        greenSeek = findViewById(R.id.seekBar2);
        blueSeek = findViewById(R.id.seekBar3);
        bgRedSeek = findViewById(R.id.seekBar4);
        bgGreenSeek = findViewById(R.id.seekBar5);
        bgBlueSeek = findViewById(R.id.seekBar6);

        redSeek.setOnSeekBarChangeListener(this);
        greenSeek.setOnSeekBarChangeListener(this);
        blueSeek.setOnSeekBarChangeListener(this);
        bgRedSeek.setOnSeekBarChangeListener(this);
        bgGreenSeek.setOnSeekBarChangeListener(this);
        bgBlueSeek.setOnSeekBarChangeListener(this);

        redSeek.setMax(255);
        greenSeek.setMax(255);
        blueSeek.setMax(255);
        bgRedSeek.setMax(255);
        bgGreenSeek.setMax(255);
        bgBlueSeek.setMax(255);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        setResult(RESULT_CANCELED);

        initViews();
        loadColors();
    }


    /**
     * An empty stored string leaves that part of the preview as the layout defines it. The bars
     * then use fallback values: 0 for the text color and 0xFFFFFF for the background.
     */
    public void loadColors() {
        Myapp app = (Myapp) context.getApplicationContext();
        String text_color = app.theme.getTextColor();
        String bg_color = app.theme.getBackgroundColor();
        int textColor = 0;
        int bgColor = 0xFFFFFF;
        if (text_color.length() != 0) {
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
            textColor = Color.parseColor(text_color);
            demoText.setTextColor(textColor);
        }

        if (bg_color.length() != 0) {
            bgColor = Color.parseColor(bg_color);
            demoLayout.setBackgroundColor(bgColor);
        }
        // The bars are split into channels with ColorChannels. Each setProgress that changes a
        // value fires onProgressChanged, which repaints the preview from all six bars.
        redSeek.setProgress(ColorChannels.red(textColor));
        greenSeek.setProgress(ColorChannels.green(textColor));
        blueSeek.setProgress(ColorChannels.blue(textColor));

        bgRedSeek.setProgress(ColorChannels.red(bgColor));
        bgGreenSeek.setProgress(ColorChannels.green(bgColor));
        bgBlueSeek.setProgress(ColorChannels.blue(bgColor));
    }

    /**
     * Ignores which bar moved and whether the user moved it. Both colors are rebuilt from all six
     * bars, and Color.rgb always gives opaque colors.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int red, green, blue;
        int text_color, bg_color;

        red = redSeek.getProgress();
        green = greenSeek.getProgress();
        blue = blueSeek.getProgress();
        text_color = Color.rgb(red, green, blue);

        red = bgRedSeek.getProgress();
        green = bgGreenSeek.getProgress();
        blue = bgBlueSeek.getProgress();
        bg_color = Color.rgb(red, green, blue);

        demoLayout.setBackgroundColor(bg_color);
        demoText.setTextColor(text_color);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back on key-down saves and finishes instead of running the default back handling.
        // Returning true consumes the event.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    saveAndExit();
                    return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    public void saveAndExit() {
        String text_color, bg_color;
        int red, green, blue;

        red = redSeek.getProgress();
        green = greenSeek.getProgress();
        blue = blueSeek.getProgress();
        // %02X writes two uppercase hex digits per channel. For example, red 255, green 128 and
        // blue 0 give "#FF8000", a form that Color.parseColor reads back in loadColors.
        text_color = String.format("#%02X%02X%02X", red, green, blue);

        red = bgRedSeek.getProgress();
        green = bgGreenSeek.getProgress();
        blue = bgBlueSeek.getProgress();
        bg_color = String.format("#%02X%02X%02X", red, green, blue);

        Myapp app = (Myapp) context.getApplicationContext();
        // Index 3 is the theme choice for which setting_activity shows the Set button that opens
        // this screen.
        app.theme.setThemeIndex(3);
        app.theme.setCustomColors(text_color, bg_color);
        this.finish();
    }
}
