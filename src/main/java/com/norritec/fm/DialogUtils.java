/*
 * Two static helpers show a one-off message. One is a plain dialog whose title is the text and
 * whose only content is an OK button. The other is an AlertDialog with a title, a message, an
 * optional icon and an OK button that must be tapped.
 */
package com.norritec.fm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

public class DialogUtils {

    public static void showMessageDialog(Context context, String text) {
        final Button btn = new Button(context);
        btn.setText("OK");
        final Dialog dialog = new Dialog(context);
        dialog.setTitle(text);
        dialog.setContentView(btn);
        dialog.show();
        // The listener is attached after show(); tapping the button dismisses the dialog it is the
        // content of.
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public static void showAlertDialog(Context ctx, String title, String msg, int icon) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(title);
        builder.setMessage(msg);
        // An icon id of 0 means no icon is set.
        if (icon != 0) {
            builder.setIcon(icon);
        }

        builder.setPositiveButton(ctx.getResources().getString(R.string.fm_OK),

                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        // Not cancelable, so the back button and outside taps do not close it; only the positive
        // button does.
        builder.setCancelable(false);
        builder.show();

    }
}
