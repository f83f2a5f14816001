/*
 * Hosts a content view inside a LinearLayout and sits between that content and the host app. The
 * flags for sound, menu and screen type live here, and every message to the content goes through
 * notifyContents. eventHandler runs on the main looper and handles two messages: 100 starts
 * playback and sends the sound state and screen layout, while 200 shows the menu buttons.
 * loadStateHandler maps triDLoader states to error events. Sensor readings come in through
 * sensorListener, menu input comes in through a(int), and events go out to the registered listener
 * through dispatchEvent.
 */
package kr.co.dravibex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mocoplex.adlib.adrra.trid.OnNotifyListener;
import com.mocoplex.adlib.adrra.trid.TriDLoader;

import kr.co.dravibex.DravibexConstans.ContentsEvent;
import kr.co.dravibex.DravibexConstans.DravibexType;
import kr.co.dravibex.DravibexConstans.MenuState;

public class DravibexViewLoader extends LinearLayout implements d {
	String contentsFile = "";
	String engineName = "";
	
    TriDLoader triDLoader;
    
	boolean played = false;
	/**
	 * updateScreenLayout treats any value other than ICON, BANNER or VIRTUAL as full screen.
	 */
	String screenType = "FULL"; // ICON, BANNER, FULL, VIRTUAL
	String contentsArg = "";
	String dataPath = "";
	
	DravibexContentsView contentsView;
	
	DravibexMenu menu;
	private DravibexViewListener dravibexListener;
	OnNotifyListener notifyListener;
	
	boolean contentsViewTop = true;
	
	boolean buttonShown = false;
	boolean vibrateMode = false;
	boolean muted = false;
	boolean soundRemoved = false;
	boolean mediaMuted = false;
	
	RelativeLayout rootLayout;
	
	kr.co.dravibex.sensor.b orientationSensor;
	kr.co.dravibex.sensor.a micSensor;
	
	MenuState menuState = MenuState.ALL;

	Context context = null;
	
	Handler eventHandler;
	Handler loadStateHandler;

	DravibexType contentsType = DravibexType.INTERSTITIAL;

	/**
	 * Vertical coordinate from the last "layout" message, passed to menu.a whenever the buttons
	 * are shown.
	 */
	float touchAdY = 0;

	public DravibexViewLoader(Context context) {
		super(context);

		this.context = context;

		// Bound to the main looper, so message 100 and the delayed 200 can be posted from any
		// thread and still touch views on the UI thread.
		eventHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 100:
					// Without a content view playback cannot start, so a forced-close error is
					// reported instead.
					if (contentsView == null) {
						dispatchEvent(ContentsEvent.FORCE_CLOSE_CONTENTS_ERROR);
					} else {
						dispatchEvent(ContentsEvent.PLAY_REQUEST);
						
						notifyContents("action", "play");
						
						// Sound is off if any of the three mute flags is set.
						notifyContents(
								"sound",
								(mediaMuted || muted || soundRemoved ? "off"
										: "on"));
						updateScreenLayout( screenType, contentsArg);
					}
					break;
				case 200:
					// buttonShown is set first so that a later "layout" message re-applies the
					// menu, and a DISABLE state clears it again.
					buttonShown = true;

					if (menu != null) {
						if (menuState == MenuState.DISABLE) {
							buttonShown = false;
						} else {
							// The close button is used for interstitial and home-section content
							// unless the state is CLOSE_EXCEPT.
							if (menuState != MenuState.CLOSE_EXCEPT
									&& (contentsType == DravibexType.INTERSTITIAL
											|| contentsType == DravibexType.INTERSTITIAL_OLD || contentsType == DravibexType.HOME_SECTION)) {
								menu.setClosePath("adlib/dravibex_btn_close.png");
							}

							// Replay and sound controls apply only to the two interstitial types,
							// and never when the state is CLOSE_ONLY.
							if (menuState != MenuState.CLOSE_ONLY
									&& (contentsType == DravibexType.INTERSTITIAL
											|| contentsType == DravibexType.INTERSTITIAL_OLD)) {
								menu.setReplayPath("adlib/dravibex_btn_replay.png");
								updateSoundState();
							}

							menu.a(touchAdY);
						}
					}
					break;
				}
			}
		};

		loadStateHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// States 0 and 1 are ignored and 2 is an engine error; 3 to 6 map to ERROR_DLL_1
				// through ERROR_DLL_4, and any other state maps to ERROR_DLL_9.
				int type = triDLoader.getState();

				if (type == 0 || type == 1) {
					// these states are not reported
				} else if (type == 2) {
					dispatchEvent(ContentsEvent.FORCE_CLOSE_ENGINE_ERROR);
				} else {
					switch (type) {
					case 3:
						dispatchEvent(ContentsEvent.ERROR_DLL_1);
						break;
					case 4:
						dispatchEvent(ContentsEvent.ERROR_DLL_2);
						break;
					case 5:
						dispatchEvent(ContentsEvent.ERROR_DLL_3);
						break;
					case 6:
						dispatchEvent(ContentsEvent.ERROR_DLL_4);
						break;
					default:
						dispatchEvent(ContentsEvent.ERROR_DLL_9);
						break;
					}
				}
			}
		};
	}

	public void onPause() {
		if (contentsView != null)
			contentsView.onPause();
	}

	public void onResume() {
		if (contentsView != null)  {
			contentsView.onResume();
			// Focus is requested only when it has been lost, and then a redraw is requested.
			if (!contentsView.isFocused()) {
				contentsView.requestFocus();
			}
			contentsView.requestRender();
		}

		if (menu != null)
			menu.a();
	}

	public void onDestroy() {
		if (contentsView != null) {
			// Teardown releases the content view, then the microphone and orientation sensors,
			// then drops the listener so no events are dispatched afterwards.
			contentsView.release();
			contentsView = null;
		}
		stopMic();
		stopOrientation();
		dravibexListener = null;
	}

	public void setContentsType(DravibexType type, String pub) {
		contentsType = type;
		// The screen type follows the enum's value, which updateScreenLayout reads later.
		screenType = type.getValue();
		contentsArg = pub;
	}

	public final boolean isReady() {
		// Returns false until triDLoader has been assigned.
		if (triDLoader != null)
			return triDLoader.ready();
		return false;
	}

	public void setDravibexLister(DravibexViewListener listener) {
		dravibexListener = listener;
	}

	public void setNotifyListener(OnNotifyListener listener) {
		notifyListener = listener;
	}

	public void setDravibexMenuState(MenuState state) {
		menuState = state;
	}

	public void setContentsViewTop(boolean value) {
		this.contentsViewTop = value;
	}

	public void setRemoveSound(boolean value) {
		soundRemoved = value;
	}

	public void setMediaMute(boolean value) {
		mediaMuted = value;
	}

	final void updateScreenLayout(String type, String pub) {
		screenType = type;
		contentsArg = pub;
		
		// Uses the current view size, which is 0 before layout.
		int width = getWidth();
		int height = getHeight();
		
		String engData;
		
		// ICON with pub "p" at 320x100 sends "ICON,p,320,100,1,1,0.3,0.3". BANNER and VIRTUAL
		// leave off the trailing fields, and any other type sends "FULL,320,100" without pub.
		if(type.equals("ICON")){
			engData = String.format("%s,%s,%s,%s,1,1,0.3,0.3", type, pub, String.valueOf( width), String.valueOf( height));
		}else if(type.equals("BANNER")){
			engData = String.format("%s,%s,%s,%s", type, pub, String.valueOf( width), String.valueOf( height));
		}else if(type.equals("VIRTUAL")){
			engData = String.format("%s,%s,%s,%s", type, pub, String.valueOf( width), String.valueOf( height));
		}else {
			engData = String.format("FULL,%s,%s", String.valueOf( width), String.valueOf( height));
		}
		
		notifyContents("screenLayout", engData);
	}

	final void stopOrientation() {
		// Does nothing when no orientation sensor is running.
		if (orientationSensor != null) {
			orientationSensor.b();
			orientationSensor = null;
		}
	}

	final void stopMic() {
		if (micSensor != null) {
			micSensor.b();
			micSensor = null;
		}
	}

	final void updateSoundState() {
		String path = "";
		// Vibrate mode shows its own icon whatever the muted flag says.
		if (vibrateMode) {
			path = "adlib/dravibex_vib_mode.png";
		} else {
			path = (muted) ? "adlib/dravibex_sound_off.png"
					: "adlib/dravibex_sound_on.png";
		}

		if (menu != null)
			menu.setSoundPath(path);

		// The icon reflects only muted and vibrateMode, but the content also goes silent when
		// mediaMuted or soundRemoved is set.
		notifyContents("sound", (mediaMuted || muted || soundRemoved ? "off"
				: "on"));
	}

	final void dispatchEvent(ContentsEvent event) {
		if (dravibexListener != null)
			dravibexListener.onTrigger(event);
	}

	public final void notifyContents(String tag, String data) {
		// Messages are dropped while there is no content view.
		if (contentsView != null) {
			contentsView.notify(tag, data);
		}
	}

	kr.co.dravibex.sensor.c sensorListener = new kr.co.dravibex.sensor.c() {

		@Override
		public final void a(String sensor, String message) {
			// Maps sensor names to content tags: ORIENTATION to gyro, ROTATION_VECTOR to
			// setSensorRotation and MIC to decibel; any other name is ignored.
			if (contentsView != null) {
				if (sensor.equals("ORIENTATION")) {
					notifyContents("gyro", message);
				} else if (sensor.equals("ROTATION_VECTOR")) {
					notifyContents("setSensorRotation", message);
				} else if (sensor.equals("MIC")) {
					notifyContents("decibel", message);
				}
			}
		}
	};

	@Override
	public final void a(int inputType) {
		// Input 0 closes, 1 replays and 2 toggles sound; other values do nothing.
		switch (inputType) {
		case 0:
			dispatchEvent(ContentsEvent.CLOSE_BUTTON);
			break;
		case 1:
			if (menu != null && eventHandler != null) {
				// Replay hides the menu and restarts the 3200 ms timer, removing any pending 200
				// so that only one show is queued.
				buttonShown = false;
				menu.b();

				if (eventHandler.hasMessages(200))
					eventHandler.removeMessages(200);

				eventHandler.sendEmptyMessageDelayed(200, 3200);
			}

			// The content is told to replay, then receives its sound state and screen layout
			// again, as on first play.
			notifyContents("Replay", "");
			notifyContents("sound", (mediaMuted || muted || soundRemoved ? "off"
					: "on"));
			updateScreenLayout(screenType, contentsArg);

			dispatchEvent(ContentsEvent.REPLAY);
			break;
		case 2:
			// Toggling clears vibrate mode, so the icon becomes plain on or off.
			vibrateMode = false;
			muted = !muted;
			updateSoundState();
			if (menu != null) {
				menu.a();
			}
			break;
		}
	}
	
}
