package com.norvelio.tableclock;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

//Used for holding wakelock between activities in zoomclock
public class ZoomClockWakeLock{
    private static final String TAG = "ZoomClockWakeLock";

    private static PowerManager.WakeLock sCpuWakeLock;

    /**
     * Raw flag value, combined below with ACQUIRE_CAUSES_WAKEUP to turn the screen on and
     * ON_AFTER_RELEASE.
     */
    private final static int FULL_WAKE_LOCK = 0X0000001a;

    static void acquireCpuWakeLock(Context context) {
        Log.v(TAG, "Acquiring cpu wake lock");
        // Only one lock is held at a time. A second acquire does nothing until releaseCpuLock
        // runs.
        if (sCpuWakeLock != null) {
        	Log.v(TAG,  "sCpuWakeLock != null");
            return;
        }
        final int d = FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE;
        				
        PowerManager pm = (PowerManager)
                context.getSystemService(Context.POWER_SERVICE);

        sCpuWakeLock = pm.newWakeLock(
        		d ,
        		TAG);
        sCpuWakeLock.acquire();
    }

    static void releaseCpuLock() {
        Log.v(TAG, "Releasing cpu wake lock");
        if (sCpuWakeLock != null) {
            sCpuWakeLock.release();
            // Clearing the field lets the next acquire create a new lock and makes a repeated
            // release do nothing.
            sCpuWakeLock = null;
        }
    }
}
