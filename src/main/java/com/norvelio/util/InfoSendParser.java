package com.norvelio.util;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.norvelio.tab.TabManager;

/**
 * Gathers the device information that TabManager keeps: the line number (empty when it can't be
 * read), the device's Android id and the app's version code. The code names no address to send
 * them to, so nothing is sent.
 */
public class InfoSendParser {
	private final String TAG = "InfoSendParser";

	public InfoSendParser(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			TabManager.phone_no = tm.getLine1Number();
		} catch (Exception e) {
			Log.d(TAG, "phone_no : " + e);
		}
		if (TabManager.phone_no == null) TabManager.phone_no = "";
		TabManager.uuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			TabManager.app_version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			Log.d(TAG, "app_version : " + e);
		}
	}
}
