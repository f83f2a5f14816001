/*
 * Receives tag and data messages from the content and turns them into state changes on the
 * DravibexViewLoader it was built with. A null tag or data is treated as empty, and a message with
 * either part empty is ignored. Any other message is first passed to the loader's notifyListener
 * and is then handled by tag: play states, actions, expansion, layout, sensors and direct landing.
 * Most branches end in dispatchEvent, so the host listener sees each step, and the method always
 * returns 0.
 */
package kr.co.dravibex;

import android.content.Context;
import android.media.AudioManager;

import com.mocoplex.adlib.adrra.trid.OnNotifyListener;

import kr.co.dravibex.DravibexConstans.ContentsEvent;
import kr.co.dravibex.DravibexConstans.DravibexType;
import kr.co.dravibex.DravibexConstans.MenuState;

final class DravibexViewLoaderNotifyListener implements OnNotifyListener {
	final DravibexViewLoader viewLoader;

	DravibexViewLoaderNotifyListener(DravibexViewLoader viewLoader) {
		this.viewLoader = viewLoader;
	}

	@Override
	public final int onNotify(String tag, String data) {
		
		String t = tag;
		String d = data;
		if(tag == null) 		t = "";
		if(data == null) 		d = "";

		// Both parts must be non-empty; tag "play" with empty data does nothing and does not even
		// reach notifyListener.
		if(!t.equals("") && !d.equals("")) {
			if(viewLoader.notifyListener != null){
				viewLoader.notifyListener.onNotify(t, d);
			}

			if (t.equals("play")) {
				// On "tap" the ringer mode sets the flags: silent mutes, vibrate mutes and shows
				// the vibrate icon, and normal unmutes.
				if (d.equals("tap")) {
					viewLoader.played = true;
					int ringerMode = ((AudioManager) viewLoader.context.getSystemService( Context.AUDIO_SERVICE)).getRingerMode();
					if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
						viewLoader.vibrateMode = false;
						viewLoader.muted = true;
					} else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
						viewLoader.vibrateMode = true;
						viewLoader.muted = true;
					} else if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
						viewLoader.vibrateMode = false;
						viewLoader.muted = false;
					}
					
					// Music that is already playing forces muted on, whatever the ringer mode.
					boolean hasMusic = ((AudioManager) viewLoader.context.getSystemService( Context.AUDIO_SERVICE)).isMusicActive();
					if (hasMusic) {
						viewLoader.muted = true;
					}
					viewLoader.notifyContents( "sound", (viewLoader.mediaMuted || viewLoader.muted  || viewLoader.soundRemoved ? "off" : "on"));
				} else if (d.equals("ready")) {
					viewLoader.played = true;
					int ringerMode = ((AudioManager) viewLoader.context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
					if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
						viewLoader.vibrateMode = false;
						viewLoader.muted = true;
					} else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
						viewLoader.vibrateMode = true;
						viewLoader.muted = true;
					} else if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
						viewLoader.vibrateMode = false;
						viewLoader.muted = false;
					}

					boolean hasMusic = ((AudioManager) viewLoader.context.getSystemService( Context.AUDIO_SERVICE)).isMusicActive();
					if (hasMusic) {
						viewLoader.muted = true;
					}
					viewLoader.dispatchEvent( ContentsEvent.LOADING_COMPLETE);
					
					// Playback starts at once, and the buttons appear 3200 ms later through
					// message 200.
					viewLoader.eventHandler.sendEmptyMessage(100);
					viewLoader.eventHandler.sendEmptyMessageDelayed(200, 3200);
				} else if (d.equals("end")) {
					viewLoader.dispatchEvent(ContentsEvent.PLAY_COMPLETE);
				} else if (d.equals("getDataPath")) {
					// Replies with the stored data path plus an engineData parameter.
					viewLoader.notifyContents("getData", viewLoader.dataPath + "&engineData=data.json" );
				} else if (d.equals("showButton")) {
					// Runs the same menu setup as message 200 in the view loader, but immediately.
					viewLoader.buttonShown = true;

					if (viewLoader.menu != null) {
						if (viewLoader.menuState == MenuState.DISABLE) {
							viewLoader.buttonShown = false;
						} else {
							if (viewLoader.menuState != MenuState.CLOSE_EXCEPT
									&& (viewLoader.contentsType == DravibexType.INTERSTITIAL
											|| viewLoader.contentsType == DravibexType.INTERSTITIAL_OLD || viewLoader.contentsType == DravibexType.HOME_SECTION)) {
								viewLoader.menu.setClosePath("adlib/dravibex_btn_close.png");
							}

							if (viewLoader.menuState != MenuState.CLOSE_ONLY
									&& (viewLoader.contentsType == DravibexType.INTERSTITIAL
											|| viewLoader.contentsType == DravibexType.INTERSTITIAL_OLD)) {
								viewLoader.menu
										.setReplayPath("adlib/dravibex_btn_replay.png");
								viewLoader.updateSoundState();
							}

							viewLoader.menu.a(viewLoader.touchAdY);
						}
					}
				} else if (d.equals("getDeviceInfo")) {
					// The device info sent back is the device model name.
					viewLoader.notifyContents("deviceInfo", android.os.Build.MODEL);
				}
			} else if (t.equals("actn")) {
				if (d.equals("close")) {
					viewLoader.dispatchEvent(ContentsEvent.CONTENTS_CLOSE);
				} else {
					// CONTENTS_ACTION is a single enum constant, so each action overwrites the
					// value left by the previous one.
					ContentsEvent event = ContentsEvent.CONTENTS_ACTION;
					event.setValue(d);
					viewLoader.dispatchEvent( event);
				}
			} else if (t.equals("expend")) {
				// Only "start" and "complete" are reported; other data is ignored.
				if (d.equals("start")) {
					viewLoader.dispatchEvent(ContentsEvent.CONTENTS_EXPAND_START);
				} else if (d.equals("complete")) {
					viewLoader.dispatchEvent( ContentsEvent.CONTENTS_EXPAND_COMPLETE);
				}
			} else if (t.equals("layout")) {
				// Expects four comma-separated floats such as "0,120,320,50", of which the second
				// becomes touchAdY; any other count is ignored.
				String[] pointStrings = d.split(",");
				if (pointStrings.length == 4) {
					viewLoader.contentsView.setTouchAdMode(
							Float.valueOf(pointStrings[0]),
							Float.valueOf(pointStrings[1]),
							Float.valueOf(pointStrings[2]),
							Float.valueOf(pointStrings[3]));

					viewLoader.touchAdY = Float.valueOf(pointStrings[1]);
					// When the buttons are already shown, the menu is re-applied at the new
					// vertical position.
					if (viewLoader.buttonShown) {
						if (viewLoader.menu != null) {
							if (viewLoader.menuState == MenuState.DISABLE) {
								viewLoader.buttonShown = false;
							} else {
								if (viewLoader.menuState != MenuState.CLOSE_EXCEPT
										&& (viewLoader.contentsType == DravibexType.INTERSTITIAL
												|| viewLoader.contentsType == DravibexType.INTERSTITIAL_OLD || viewLoader.contentsType == DravibexType.HOME_SECTION)) {
									viewLoader.menu.setClosePath("adlib/dravibex_btn_close.png");
								}

								if (viewLoader.menuState != MenuState.CLOSE_ONLY
										&& (viewLoader.contentsType == DravibexType.INTERSTITIAL
												|| viewLoader.contentsType == DravibexType.INTERSTITIAL_OLD)) {
									viewLoader.menu.setReplayPath("adlib/dravibex_btn_replay.png");
									viewLoader.updateSoundState();
								}

								viewLoader.menu.a(viewLoader.touchAdY);
							}
						}
					}
				}
			} else if (t.equals("point")) {
				// point messages are ignored
			} else if (t.equals("gyro")) {
				if (d.equals("on")) {
					// Any running orientation sensor is stopped first; gyro and vr share this
					// single slot, so only one runs at a time.
					viewLoader.stopOrientation();
					viewLoader.orientationSensor = new kr.co.dravibex.sensor.b(
							viewLoader.context,
							"ORIENTATION",
							viewLoader.sensorListener);
					viewLoader.orientationSensor.a();
					viewLoader.dispatchEvent( ContentsEvent.GYRO_START );
				} else if (d.equals("off")) {
					viewLoader.stopOrientation();
					viewLoader.dispatchEvent( ContentsEvent.GYRO_STOP );
				}
			} else if (t.equals("mic")) {
				if (d.equals("on")) {
					// The old microphone sensor is stopped before a new one starts.
					viewLoader.stopMic();
					viewLoader.micSensor = new kr.co.dravibex.sensor.a(viewLoader.context, viewLoader.sensorListener);
					viewLoader.micSensor.a();
					viewLoader.dispatchEvent(ContentsEvent.MIC_START);
				} else if (d.equals("off")) {
					viewLoader.stopMic();
					viewLoader.dispatchEvent(ContentsEvent.MIC_STOP);
				}
			} else if (t.equals("vr")) {
				if (d.equals("on")) {
					viewLoader.stopOrientation();
					// Uses the same orientation slot as gyro, but with ROTATION_VECTOR readings.
					viewLoader.orientationSensor = new kr.co.dravibex.sensor.b(
							viewLoader.context,
							"ROTATION_VECTOR",
							viewLoader.sensorListener);

					viewLoader.orientationSensor.a();
					viewLoader.dispatchEvent( ContentsEvent.VR_START );
				} else if (d.equals("off")) {
					viewLoader.stopOrientation();
					viewLoader.dispatchEvent( ContentsEvent.VR_STOP );
				}
			} else if (t.equals("directLanding")) {
				// Reported the same way as an "actn" message other than close.
				ContentsEvent event = ContentsEvent.CONTENTS_ACTION;
				event.setValue(d);
				viewLoader.dispatchEvent( event );
			}
		}

		return 0;
	}

}
