/*
 * Shows a non-cancelable dialog from the dialog_camera layout with a take-photo button and a
 * cancel button. The buttons report TAKE_PHOTO_RESULT or CANCEL_RESULT through listener.onChoice.
 * init inflates the layout and registers this object as the click listener of both buttons. show
 * creates and stores the dialog that onClick later dismisses, so show must run before either
 * button can be tapped.
 */
package com.norritec.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.norritec.gpsloggerpro.R;

public class TakePhotoDialog implements View.OnClickListener {
    public static int TAKE_PHOTO_RESULT = 0;
    public static int CANCEL_RESULT = 1;
    Context context;
    Activity activity;
    String title;
    AlertDialog.Builder builder;
    View v;
    Button takePhotoButton;
    Button cancelButton;
    AlertDialog dialog;
    private DialogListeners.ChoiceListener listener;

    public TakePhotoDialog() {

    }

    public void setListener(DialogListeners.ChoiceListener listener) {
        this.listener = listener;
    }

    public void init(Context ct, Activity a, String s) {
        context = ct;
        activity = a;
        title = s;

        builder = new AlertDialog.Builder(context);
        builder.setTitle(s);

        LayoutInflater inflater = a.getLayoutInflater();
        v = inflater.inflate(R.layout.dialog_camera, null);
        builder.setView(v);

        takePhotoButton = v.findViewById(R.id.btn_takephoto);
        cancelButton = v.findViewById(R.id.btn_cancel);

        // Both buttons share this object's onClick, which tells them apart by object identity.
        takePhotoButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public void onPrepare() {

    }

    public void show() {
        onPrepare();

        // Kept in a field because onClick, which runs outside show, needs it to dismiss the
        // dialog.
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();

        // The builder adds no positive or negative button; getButton returns the layout's hidden
        // ones, so these listeners are never reached.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onChoice("", StopSessionDialog.SAVE_RESULT);
            }
        });
        // Negative
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onChoice("", StopSessionDialog.DISCARD_RESULT);
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
        }
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed on any click routed here, but only the two known buttons lead to
        // a listener call.
        dialog.dismiss();
        if (view == takePhotoButton) {
            listener.onChoice("", TAKE_PHOTO_RESULT);
        } else if (view == cancelButton) {
            listener.onChoice("", CANCEL_RESULT);
        }
    }
}
