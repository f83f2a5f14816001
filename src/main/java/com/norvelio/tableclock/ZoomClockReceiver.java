/*
 * Reacts to power broadcasts while the plug zoom clock flag in SharedDB is on, which is the
 * default. Connecting power launches ZoomClock, and disconnecting sends the KILL_ZOOM_ACTION
 * broadcast for a listener to close it. The flag is reread on every broadcast, so a change made in
 * TableClockSettings applies to the next plug event.
 */
package com.norvelio.tableclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norvelio.util.SharedDB;

public class ZoomClockReceiver extends BroadcastReceiver implements StaticVariable{
	private final String TAG = "ZoomClockReceiver";
	private boolean use_plug_zoom_clock_on_off = false; 
	
	private static final String USE_PLUG_ZOOM_CLOCK = "use_plug_zoom_clock";
	@Override
	public void onReceive(Context context, Intent intent) {
		use_plug_zoom_clock_on_off = SharedDB.getBoolean(context, USE_PLUG_ZOOM_CLOCK, true);
		Log.d(TAG, "use_plug_zoom_clock_on_off : " + use_plug_zoom_clock_on_off);
		if(use_plug_zoom_clock_on_off) {
			if(intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
			
				Intent zoom_action =
					new Intent(context, ZoomClock.class);
				zoom_action.putExtra("action_power_connected", 10000);
				// NEW_TASK is needed to start an activity from a receiver's context; SINGLE_TOP
				// reuses a ZoomClock already on top instead of stacking another.
				zoom_action.setFlags(
						Intent.FLAG_ACTIVITY_NEW_TASK // 요것이 새로운 태스크에서 실행되도록 합니다
						| Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_NO_USER_ACTION
				);

			
				context.startActivity(zoom_action);
			}
			if(intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
				String action = intent.getAction();
				
				Intent kill_action =
					new Intent();
				kill_action.setAction("com.norvelio.tableclock.KILL_ZOOM_ACTION");
			
				context.sendBroadcast(kill_action);
			}
		}
	}
	
}
