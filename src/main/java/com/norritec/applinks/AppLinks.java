/*
 * Static helpers that start the app's side screens and outside apps from any Context: the
 * more-apps list, the bundled file manager opened on the GPSLogger_Pro folder, the store listing,
 * and a share chooser. Each builds an Intent and starts it at once. Only the store link catches a
 * launch failure.
 */
package com.norritec.applinks;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.norritec.fm.DialogUtils;
import com.norritec.fm.fileManager_activity;
import com.norritec.gpsloggerpro.R;
import com.norritec.misc.MarketUtil;
import com.norritec.more_app.Activity_moreapp;

public class AppLinks {

    static public void openMoreApps(Context context) {
        Intent it = new Intent(context, Activity_moreapp.class);
        Bundle b = new Bundle();

        // The target activity receives these values under the exact keys EN_APP and TITLE, so
        // renaming a key changes what it gets.
        b.putBoolean("EN_APP", true);
        b.putString("TITLE", context.getString(R.string.moreapp_dev));
        it.putExtras(b);
        context.startActivity(it);
    }

    static public void openFileManager(Context context) {
        Intent intent = new Intent(context, fileManager_activity.class);
        Bundle b = new Bundle();
        b.putInt("TYPE", 0);
        b.putString("FILTER", "*.*");
        b.putInt("APP_ICON_ID", R.drawable.ic_launcher);
        b.putString("APP_NAME", context.getString(R.string.app_name));
        // Same folder name that Activity_filelist builds its path from; keep the two in step.
        b.putString("SDCARD_FOLDER", "GPSLogger_Pro");
        intent.putExtras(b);
        context.startActivity(intent);
    }

    //Go to google market
    static public void openMarketPage(Context context) {
        Uri uri=Uri.parse("market://details?id="+context.getPackageName());
        Intent gotoMarket = new Intent(Intent.ACTION_VIEW,uri);
        try {
            // Runs before startActivity, so the rate flag is already set even when no store app
            // exists and the catch branch shows its message.
            MarketUtil.setRateApp(context,true);
            context.startActivity(gotoMarket);
        } catch (ActivityNotFoundException e) {
             DialogUtils.showMessageDialog(context, context.getString(R.string.CANNOT_LAUNCH_GOOGLE_PLAY));
        }
    }

    static public void shareApp(Context context) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_TEXT,"I would like to recommend you an application \""+ context.getString(R.string.app_name) + "\"\r\n https://play.google.com/store/apps/details?id=" + context.getPackageName());
        i.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        i.setType("text/plain");
        // createChooser makes the system ask which app to share with each time, instead of reusing
        // a default.
        context.startActivity(Intent.createChooser(i,"Share"));
    }
}
