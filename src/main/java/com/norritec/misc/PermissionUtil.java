/*
 * Turns an app-defined request code into a pair of runtime permissions and asks the activity for
 * them. Code 1000 requests storage access, code 1002 requests location access, and any other code
 * shows a toast instead. showSettingsDialog shows a dialog that only its buttons can close. Its
 * positive button opens this app's page in the system settings, where permissions can be changed
 * by hand.
 */
package com.norritec.misc;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.norritec.gpsloggerpro.R;

public class PermissionUtil
{
    @TargetApi(Build.VERSION_CODES.M)
    public static void requestPermissions(Context context, Activity activity, int permission_id, int return_id)
    {
        String[] permissions = null;
        // Any code other than these two leaves permissions null.
        switch (permission_id)
        {
            case 1000:      // storage permissions
                permissions = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE};
                break;

            case 1002:      // location permissions
                permissions = new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION};
                break;
        }

        if (permissions == null)
        {
            String message = "other permissions not yet implement";
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
        else
        {
            // Below API 23 nothing is requested, so no permission result arrives from this call.
            if (AndroidVersion.isAtLeastMarshmallow())
            {
                // The outcome is delivered to the activity's onRequestPermissionsResult, tagged
                // with return_id so the activity can tell this request apart.
                activity.requestPermissions(permissions, return_id);
            }
        }
    }


    public static void showSettingsDialog(Context context, Activity activity, int message_id)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage(context.getString(message_id));
        builder.setPositiveButton(context.getString(R.string.SETTING), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
                // The "package:" URI built from this activity's package name selects this app's
                // own details page.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        });

        builder.setNegativeButton(context.getResources().getString(R.string.NOT_NOW), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });
        // Back presses and outside taps cannot dismiss the dialog, so only SETTING or NOT_NOW
        // closes it.
        builder.setCancelable(false);
        builder.create().show();
    }
}
