package com.norritec.misc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.norritec.gpsloggerpro.R;

public class AlertHelper
{
    /**
     * show a message box with an OK button on the activity
     * @param context  context, gives the OK text
     * @param activity activity the dialog shows on
     * @param title    title of the dialog
     * @param msg      message text
     */
    public static void showAlert(Context context, Activity activity, String title, String msg)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(context.getResources().getString(R.string.OK), null);
        builder.create().show();
    }
}
