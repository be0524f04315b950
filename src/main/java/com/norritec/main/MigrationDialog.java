/*
 * Shows a non-cancelable dialog after database migration, offering OK, Explore and Cancel, with a
 * don't-show-again checkbox. init must run before show, since show uses the builder and the views
 * that init creates. show builds the dialog and then replaces each button's click handler. Each
 * handler reports through listener.onChoice with OK_RESULT, EXPLORE_RESULT or CANCEL_RESULT. The
 * OK and Explore handlers first copy the checkbox state into dontShowAgain.
 */
package com.norritec.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norritec.gpsloggerpro.R;

public class MigrationDialog {
    public static int OK_RESULT = 0;
    public static int EXPLORE_RESULT = 1;
    public static int CANCEL_RESULT = 2;

    Context context;
    Activity activity;
    String message;
    AlertDialog.Builder builder;
    View v;
    TextView tv_msg;
    CheckBox cb_donotshow;
    /**
     * Public result that the listener reads after OK_RESULT or EXPLORE_RESULT; Cancel does not
     * update it.
     */
    public boolean dontShowAgain;
    private DialogListeners.ChoiceListener listener;

    public MigrationDialog() {

    }

    public void setListener(DialogListeners.ChoiceListener listener) {
        this.listener = listener;
    }

    public void init(Context c, Activity a, String s) {
        context = c;
        activity = a;
        message = s;

        //inflate dialog_migration.xml
        builder = new AlertDialog.Builder(context);
        // The passed string becomes the title, while the body text always comes from
        // MIGRATION_THANKS.
        builder.setTitle(s);

        LayoutInflater inflater = a.getLayoutInflater();
        // Inflated with a null parent, because setView hands the view to the dialog, which
        // supplies its own container.
        v = inflater.inflate(R.layout.dialog_migration, null);
        builder.setView(v);

        tv_msg = v.findViewById(R.id.tv_msg);
        cb_donotshow = v.findViewById(R.id.cb_notshow);

        //set text
        tv_msg.setText(context.getString(R.string.MIGRATION_THANKS));
        cb_donotshow.setText(context.getString(R.string.DONT_SHOW_AGAIN));
    }

    public void onPrepare() {

    }

    public void show() {
        onPrepare();
        // The placeholder listeners make the builder create all three buttons. The real handlers
        // are attached after show, because AlertDialog creates its buttons only when shown. A View
        // listener set this way also replaces the dialog's automatic dismiss, so each handler
        // calls dismiss itself.
        builder.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        builder.setNeutralButton(context.getString(R.string.EXPLORE), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        builder.setNegativeButton(context.getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();

        //positive
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dontShowAgain = cb_donotshow.isChecked();
                dialog.dismiss();
                listener.onChoice("", OK_RESULT);
            }
        });

        // Negative
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel skips reading the checkbox, so a ticked box has no effect when the user
                // cancels.
                dialog.dismiss();
                listener.onChoice("", CANCEL_RESULT);

            }
        });

        //Neutral
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dontShowAgain = cb_donotshow.isChecked();
                dialog.dismiss();
                listener.onChoice("", EXPLORE_RESULT);
            }
        });

        // setAllCaps exists from API 14. Turning it off shows the labels with the casing of their
        // string resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
        }
    }

}
