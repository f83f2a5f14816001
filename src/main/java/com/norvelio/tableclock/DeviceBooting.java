/*
 * Broadcast receiver whose onReceive has an empty body, so no broadcast delivered to it leads to
 * any action.
 */
package com.norvelio.tableclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class DeviceBooting extends BroadcastReceiver {
	private String action = "";
	public static final String TAG = "DeviceBooting"; 
	private static SharedPreferences mSharedPreferences;
	public static final String KEY_BATTERY_CAPACITY = "battery_capacity";
	private int battery_capacity_default = 0;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
