package com.norritec.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norritec.gpsloggerpro.R;
import com.norritec.main.DialogListeners;

public class MessageDialog {
    Context context;
    Activity activity;
    String title;
    String message = "";
    String positiveText = "";
    String negativeText = "";
    String neutralText = "";
    TextView messageView;
    View dialogView;
    AlertDialog.Builder builder;

    public static int buttonPositive = 0;
    public static int buttonNegative = 1;
    public static int buttonNeutral = 2;
    private DialogListeners.ChoiceListener listener;

    /**
     * Registers a listener for user choices made in the dialog.
     *
     * @param listener callback invoked when the user presses a button
     */
    public void setListener(DialogListeners.ChoiceListener listener) {
        this.listener = listener;
    }


    /**
     * Configures the dialog with title, message, buttons, and an optional icon.
     *
     * @param context           context used for building the dialog
     * @param activity          host activity for inflating custom view
     * @param title             dialog title
     * @param message           message displayed in the dialog
     * @param sPositive         text for the positive button
     * @param sNegative         text for the negative button
     * @param sNeutral          text for the neutral button
     * @param iconResId          resource id of the icon (0 for none)
     */
    public void setup(Context context, Activity activity, final String title, String message, String sPositive, String sNegative, String sNeutral, int iconResId) {
        this.context = context;
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.positiveText = sPositive;
        this.negativeText = sNegative;
        this.neutralText = sNeutral;
        builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        if (iconResId != 0) {
            builder.setIcon(iconResId);
        }

        /* Get custom view */
        LayoutInflater inflater = activity.getLayoutInflater();
        dialogView = inflater.inflate(R.layout.dialog_icon_generic, null);
        messageView = dialogView.findViewById(R.id.tv_msg);
        messageView.setText(message);
        builder.setView(dialogView);
    }

    /**
     * Hook invoked before the dialog is displayed; subclasses can override.
     */
    public void beforeShow() {

    }

    /**
     * Displays the configured dialog with optional positive/negative/neutral buttons.
     */
    public void show() {

        beforeShow();
        /* positive button is always added; its click is handled after show()*/
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                /* dummy for the positive button*/
            }
        });
        // An empty string means no negative button is added; a null text would throw here, as
        // would a null neutral text below.
        if (negativeText.length() != 0) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

        }
        if (neutralText.length() != 0) {
            builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

        }

        // Showing a dialog for a finishing activity is skipped entirely, so no listener callback
        // fires in that case.
        if (!activity.isFinishing()) {
            final AlertDialog diag = builder.create();
            // Not cancelable, so the back key or an outside touch cannot close it without one of
            // the buttons reporting a choice.
            diag.setCancelable(false);
            diag.show();

            // Replacing the button's click listener after show() puts dismissal under this code's
            // control; each handler dismisses first, then reports the choice index.
            diag.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    diag.dismiss();

                    if (listener != null) {
                        listener.onChoice("", buttonPositive);
                    }
                }
            });


            // getButton returns null for a button that was never added, so this line depends on
            // negativeText being non-empty.
            diag.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    diag.dismiss();
                    if (listener != null) {
                        listener.onChoice("", buttonNegative);
                    }
                }
            });

            // Likewise depends on neutralText being non-empty, since no neutral button exists
            // otherwise.
            diag.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    diag.dismiss();
                    if (listener != null) {
                        listener.onChoice("", buttonNeutral);
                    }
                }
            });

            // setAllCaps exists only from API 14; the guard keeps button text in the case it was
            // given.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                diag.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
                diag.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
                diag.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);

            }
        }

    }
}
