/*
 * Asks for a 1-based range of points to cut and exposes it as 0-based indices. init builds the
 * view and must run before show. show attaches the button handlers only after the dialog is
 * displayed, so that invalid input can leave it open. The caller reads getStartIndex and
 * getEndIndex inside its ChoiceListener callback, so setListener must be called before the user
 * presses a button.
 */
package com.norritec.history_cutter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.norritec.gpsloggerpro.R;
import com.norritec.history.FilterDialog;
import com.norritec.main.DialogListeners;
import com.norritec.misc.FileCopyUtil;

public class CutterDialog {
    public static int ACTION_CUT = 0;
    public static int ACTION_OTHER = 1;

    Context context;
    Activity activity;
    String title;
    View dialogView;
    AlertDialog.Builder dialogBuilder;
    EditText startEdit, endEdit;


    int count;
    /**
     * Set only when the positive button accepts the input; both stay 0 until then.
     */
    int startIndex, endIndex; //0-based
    final int defaultCount = 5;

    private DialogListeners.ChoiceListener listener;

    public void setListener(DialogListeners.ChoiceListener listener) {
        this.listener = listener;
    }


    public void initViews(View view) {
        startEdit = view.findViewById(R.id.et_start);
        endEdit = view.findViewById(R.id.et_end);

        // Start defaults to the first point, and the hints show the allowed 1-based range, for
        // example 1 ~ 120 for 120 points.
        startEdit.setText("1");
        startEdit.setHint("1 ~ " + count);
        endEdit.setHint("1 ~ " + count);

    }

    /**
     * count is the number of points and sets the upper bound of the accepted range.
     */
    public void init(Context context, Activity activity, String title, int count) {
        this.context = context;
        this.activity = activity;
        this.title = title;
        this.count = count;

        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(title);
        LayoutInflater inflater = activity.getLayoutInflater();
        dialogView = inflater.inflate(R.layout.dialog_cutter, null);
        dialogBuilder.setView(dialogView);

        initViews(dialogView);
    }

    public void show() {
        onDialogCreated();
        final AlertDialog dialog;
        // An empty handler still makes the button exist; its real click handler is attached after
        // show.
        dialogBuilder.setPositiveButton(context.getString(R.string.CUT), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        dialogBuilder.setNegativeButton(context.getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        dialog = dialogBuilder.create();
        // Not cancelable, so the dialog closes only through its two buttons.
        dialog.setCancelable(false);
        dialog.show();

        // the positive button is handled here so that invalid input keeps the dialog open
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty fields leave the dialog open without any message.
                if ((startEdit.getText().toString().trim().length() == 0) || (endEdit.getText().toString().trim().length() == 0))
                    return;
                String start_str = startEdit.getText().toString().trim();
                String end_str = endEdit.getText().toString().trim();

                // Unparsable text becomes 0, which turns into -1 below and is rejected.
                startIndex = FileCopyUtil.parseIntOrDefault(start_str, 0);
                endIndex = FileCopyUtil.parseIntOrDefault(end_str, 0);

                // A reversed range is accepted: 7 and 3 become 3 and 7.
                if (startIndex > endIndex) {
                    int tmp = startIndex;
                    startIndex = endIndex;
                    endIndex = tmp;
                }

                // For example, 3 and 7 become 2 and 6; with count 5, index 6 is out of range and
                // the dialog stays open.
                startIndex--; //1 based -> 0 based
                endIndex--;

                if (startIndex < 0 || startIndex >= count)
                    return;
                if (endIndex < 0 || endIndex >= count)
                    return;

                dialog.dismiss();

                // The listener is told only after both indices have passed the checks above.
                listener.onChoice("", FilterDialog.ACTION_APPLY);
            }
        });

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Cancel also notifies the listener, with a different action value.
                listener.onChoice("", FilterDialog.ACTION_CANCEL);
            }
        });


        // Keeps the button labels in their written case on API 14 and later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
        }


    }

    public void onDialogCreated() {

    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }
}
