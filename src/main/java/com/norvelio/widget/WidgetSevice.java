package com.norvelio.widget;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.norvelio.alarm.StaticVariable;

/**
 * Keeps the clock widgets current: on every minute tick it asks them to redraw.
 * ACTION_TIME_TICK reaches only receivers registered at run time, so it is registered here.
 */
public class WidgetSevice extends Service {
	private final String TAG = "WidgetSevice";
	private BroadcastReceiver mReceiver = null;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (mReceiver == null) {
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					Log.d(TAG, "time tick");
					sendBroadcast(new Intent(StaticVariable.ALARM_TIME_WIDGET_UPDATE));
				}
			};
			registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
