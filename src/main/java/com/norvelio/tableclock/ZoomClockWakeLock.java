/*
 * Holds one process-wide wake lock in a static field, so one zoom clock activity can acquire it
 * and another can release it. Acquiring while a lock is held does nothing, and releasing clears
 * the field, so a repeated release is harmless.
 */
package com.norvelio.tableclock;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

//Used for holding wakelock between activities in zoomclock
public class ZoomClockWakeLock{
    private static final String TAG = "ZoomClockWakeLock";

    private static PowerManager.WakeLock sCpuWakeLock;

    static void acquireCpuWakeLock(Context context) {
        Log.v(TAG, "Acquiring cpu wake lock");
        if (sCpuWakeLock != null) {
        	Log.v(TAG,  "sCpuWakeLock != null");
            return;
        }
        				
        PowerManager pm = (PowerManager)
                context.getSystemService(Context.POWER_SERVICE);

        // The full wake lock keeps the screen on, ACQUIRE_CAUSES_WAKEUP turns it on at acquire
        // time, and ON_AFTER_RELEASE keeps it lit briefly after release.
        sCpuWakeLock = pm.newWakeLock(
        		PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
        		TAG);
        sCpuWakeLock.acquire();
    }

    static void releaseCpuLock() {
        Log.v(TAG, "Releasing cpu wake lock");
        if (sCpuWakeLock != null) {
            sCpuWakeLock.release();
            sCpuWakeLock = null;
        }
    }
}
