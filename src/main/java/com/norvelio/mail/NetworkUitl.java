package com.norvelio.mail;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether a network is connected before the feedback mail is sent.
 */
public class NetworkUitl {
	public static final int CONNECTED = 1;
	public static final int NOT_CONNECTED = 2;

	public static int checkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NOT_CONNECTED;
		}
		return CONNECTED;
	}
}
