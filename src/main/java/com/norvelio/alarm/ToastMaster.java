package com.norvelio.alarm;

import android.widget.Toast;

/**
 * Keeps one toast on screen: a new one cancels the one shown before.
 */
public class ToastMaster {

	private static Toast sToast = null;

	public static void setToast(Toast toast) {
		if (sToast != null)
			sToast.cancel();
		sToast = toast;
	}
}
