/*
 * Registers two notification channels when constructed and then builds notifications on the first
 * of them. The constructor creates "default" (default importance, private lock-screen visibility,
 * green light) and "second" (high importance, public visibility, blue light). buildNotification
 * then returns a builder tied to "default". Both registrations go through one NotificationManager
 * that is looked up lazily and cached in a field. Because the constructor registers the channels,
 * every builder from an instance names a channel that already exists.
 */
package com.norritec.misc;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;

import com.norritec.gpsloggerpro.R;

public class ChannelNotificationHelper extends ContextWrapper
{
    /**
     * Stays null until the first getNotificationManager call, which fills it once for reuse.
     */
    private NotificationManager notificationManager;
    //------------------------------------------------------------------
    // constructor to create notification channels
    //------------------------------------------------------------------

    /**
     * Constructor. called only when API >= 26
     * @param base context
     */
    @TargetApi(Build.VERSION_CODES.O)
    public ChannelNotificationHelper(Context base)
    {
        super(base);



        // channel ID: default
        NotificationChannel channel = new NotificationChannel
                ("default",getString(R.string.noti_channel_default),NotificationManager.IMPORTANCE_DEFAULT);

        channel.setLightColor(Color.GREEN);
        // VISIBILITY_PRIVATE hides the notification's content on a secure lock screen.
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        getNotificationManager().createNotificationChannel(channel);

        // channel ID: second
        channel = new NotificationChannel
                ("second", getString(R.string.noti_channel_second), NotificationManager.IMPORTANCE_HIGH);

        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        getNotificationManager().createNotificationChannel(channel);
    }

    /**
     * notification builder, use default channel
     * @param title     title of notification
     * @param body      body text
     * @return Notification.Builder object, can build() later
     */
    @TargetApi(Build.VERSION_CODES.O)
    public Notification.Builder buildNotification(String title,String body)
    {
        // The channel ID "default" must match the ID registered in the constructor.
        return new Notification.Builder(getApplicationContext(),"default")
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(getNotificationIcon())
                .setAutoCancel(true);
    }

    private int getNotificationIcon()
    {
        return android.R.drawable.stat_notify_chat;
    }

    /**
     * get NotificationManager from current service context
     *
     * @return NotificationManager object
     */
    private NotificationManager getNotificationManager()
    {
        // The lookup runs only on the first call; later calls return the cached manager.
        if (notificationManager == null)
        {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        return notificationManager;
    }

}
