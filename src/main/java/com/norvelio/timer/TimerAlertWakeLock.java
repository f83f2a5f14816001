package com.norvelio.timer;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

/**
 * Manages wake locks necessary for Timer Alert Activity to execute properly.
 */
public class TimerAlertWakeLock {
	private static final String TAG = "TimerAlertWakeLock";

	/**
	 * There is a single shared lock. Repeated acquires are ignored, so one release frees it.
	 */
	private static PowerManager.WakeLock sCpuWakeLock;

	/**
	 * Take a lock on the CPU to prevent it to go into power-save mode.
	 *
	 * @param context Context
	 */
	public static void acquireCpuWakeLock(Context context) {
		Log.v(TAG, "Acquiring cpu wake lock");
		if (sCpuWakeLock != null) {
			Log.v(TAG, "sCpuWakeLock != null");
			return;
		}

		PowerManager pm =
				(PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK keeps the screen on and ACQUIRE_CAUSES_WAKEUP turns it on.
		// ON_AFTER_RELEASE keeps the screen lit briefly after release.
		sCpuWakeLock = pm.newWakeLock(
				PowerManager.FULL_WAKE_LOCK |
						PowerManager.ACQUIRE_CAUSES_WAKEUP |
						PowerManager.ON_AFTER_RELEASE, TAG);
		sCpuWakeLock.acquire();
	}

	/**
	 * Release the CPU lock.
	 */
	public static void releaseCpuLock() {
		Log.v(TAG, "Releasing cpu wake lock");
		if (sCpuWakeLock != null) {
			sCpuWakeLock.release();
			sCpuWakeLock = null;
		}
	}

}
