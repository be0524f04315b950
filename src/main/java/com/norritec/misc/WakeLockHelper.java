package com.norritec.misc;

import android.app.Service;
import android.content.Context;
import android.os.PowerManager;

public class WakeLockHelper
{
    /**
     * keep the CPU running while the service logs, the screen may turn off
     * @param service   service that holds the lock
     * @param wakeLock  lock held so far, may be null
     * @return the given lock if it is held, otherwise a newly acquired partial wake lock
     */
    public static PowerManager.WakeLock acquireWakeLock(Service service, PowerManager.WakeLock wakeLock)
    {
        if ((wakeLock != null) && (wakeLock.isHeld()))
            return wakeLock;

        PowerManager pm = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "gpsloggerapp:WakeLock");
        wakeLock.acquire();
        return wakeLock;
    }
}
