/*
 * Builds an AlertDialog that edits a KMLSetting in place: three seek bars for hue, saturation and
 * value recompute the color and write it into setting.color on every change, while the two
 * checkboxes are copied into the setting only when OK is pressed. Callers run init() to inflate
 * the view, wire the bars and seed them from the current color, then show() to attach the buttons.
 * Both buttons dismiss the dialog and report RESULT_OK or RESULT_CANCEL to the listener set
 * through setResultListener(), which must be set before either button is tapped. Because the color
 * changes live, callers should pass a copy they can discard on cancel.
 */
package com.norritec.save;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.norritec.gpsloggerpro.R;
import com.norritec.main.DialogListeners;

public class KMLSettingDialog {

    Context context;
    String title;
    /**
     * Hue is in whole degrees 0 to 360; saturation and value run 0 to 1024, standing for 0.0 to
     * 1.0.
     */
    int hue = 180, saturation = 1024, value = 1024;   //  in 10 bit
    KMLSetting setting;

    Activity activity;
    AlertDialog.Builder dialogBuilder;
    View dialogView;
    /**
     * Result codes handed to the ChoiceListener as its second argument.
     */
    public static int RESULT_OK = 0;
    public static int RESULT_CANCEL = 1;

    Button colorButton;
    CheckBox distMarkerCheck;
    CheckBox dataPointCheck;
    SeekBar hueBar, saturationBar, valueBar;

    private   DialogListeners.ChoiceListener  resultListener;

    public void setResultListener(DialogListeners.ChoiceListener listener) {
        this.resultListener = listener;
    }

    public void init(Context ctx, Activity act, String title,  KMLSetting setting) {
        this.context = ctx;
        this.activity = act;
        this.title = title;
        this.setting = setting;


        dialogBuilder = new AlertDialog.Builder(ctx);
        dialogBuilder.setTitle(title);
        dialogView = act.getLayoutInflater().inflate(R.layout.dialog_kml_setting,null);
        dialogBuilder.setView(dialogView);

        colorButton = dialogView.findViewById(R.id.btn_linecolor);
        distMarkerCheck = dialogView.findViewById(R.id.cb_dist_marker);
        dataPointCheck = dialogView.findViewById(R.id.cb_data_point);
        hueBar = dialogView.findViewById(R.id.seekBar1);
        saturationBar = dialogView.findViewById(R.id.seekBar2);
        valueBar = dialogView.findViewById(R.id.seekBar3);

        // These maxima match the ranges of hue, saturation and value used by loadHsv() and
        // updateColor().
        hueBar.setMax(360);
        saturationBar.setMax(1024);
        valueBar.setMax(1024);

        Drawable dr = ctx.getResources().getDrawable(R.drawable.hue_bar);

        hueBar.setProgressDrawable( dr );
        // Each bar stores its progress in the matching field and rebuilds the color; this also
        // fires for setProgress() calls made by loadHsv(), not only for user drags.
        hueBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                hue = progress;
                updateColor();
            }

            @Override
            public void onStartTrackingTouch(SeekBar sb) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar sb) {

            }
        });

        saturationBar.setOnSeekBarChangeListener(  new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                saturation = progress;
                updateColor();
            }

            @Override
            public void onStartTrackingTouch(SeekBar sb) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar sb) {

            }
        });

        valueBar.setOnSeekBarChangeListener(  new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                value = progress;
                updateColor();
            }

            @Override
            public void onStartTrackingTouch(SeekBar sb) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar sb) {

            }
        });

        // Runs after the listeners are attached, so setting the bars' positions also passes
        // through updateColor().
        loadHsv();
    }

    public void show() {
        updateViews();
        // Placeholder listeners make AlertDialog create the buttons; the real handlers are
        // attached after show(), when getButton() returns them.
        dialogBuilder.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialogBuilder.setNegativeButton(context.getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        } );

        final AlertDialog dialog = dialogBuilder.create();
        // The back key cannot close the dialog, so it ends only through the two buttons and the
        // listener always hears a result.
        dialog.setCancelable(false);
        dialog.show();

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the checkbox states are copied here; the color was already written by
                // updateColor() while the bars moved.
                setting.showDistanceMarker = distMarkerCheck.isChecked();
                setting.showDataPoint = dataPointCheck.isChecked();

                dialog.dismiss();
                // The option string is always empty; only the result code carries meaning.
                resultListener.onChoice("", KMLSettingDialog.RESULT_OK);
            }
        });

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                resultListener.onChoice("", KMLSettingDialog.RESULT_CANCEL);
            }
        });

        // Keeps button labels in their own casing on platform levels that default to all caps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
        }
    }

    public void updateViews() {
        // Forces full alpha so the button shows the color even when the stored alpha is low.
        colorButton.setBackgroundColor(0xFF000000 | setting.color);
        distMarkerCheck.setChecked(setting.showDistanceMarker);
        dataPointCheck.setChecked(setting.showDataPoint);

        // Rewrites setting.color from the current hue, saturation and value fields.
        updateColor();
    }

    public void loadHsv() {
        float[] hsv = new float[3];
        Color.colorToHSV(setting.color, hsv);
        // Fractions are scaled to the 0 to 1024 range and truncated, e.g. saturation 0.5 gives 512
        // and hue 180.7 gives 180.
        hue = (int) hsv[0];
        saturation = (int) ( 1024 * hsv[1]);
        value = (int) ( 1024 * hsv[2]);

        hueBar.setProgress(hue);
        saturationBar.setProgress(saturation);
        valueBar.setProgress(value);
    }

    public void updateColor() {
        float arr[] = new float[3];
        arr[0] = hue;
        arr[1] = (float) ( saturation / 1024.0);
        arr[2] = (float) ( value / 1024.0);

        // HSVToColor returns a fully opaque color, so after any update setting.color carries alpha
        // 0xFF.
        int color= Color.HSVToColor(arr);
        colorButton.setBackgroundColor(color);
        setting.color = color;
    }

}
