/*
 * Wraps the inherited ad base class with a listener-facing API. The typed load methods set the
 * placement alignment and then funnel into loadAd, which assigns this object to h before
 * delegating. Each callback does its local handling and then forwards to the external adListener.
 * For virtual ads with retry enabled, results schedule a reload through a one-shot Timer whose
 * task posts to reloadHandler, which reloads as VIRTUAL. pauseAd and resumeAd are paired through
 * pendingResume, so banner and icon ads load again after a pause.
 */
package kr.co.dravibex;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;

import com.mocoplex.adlib.AdError;

import java.util.Timer;
import java.util.TimerTask;

import kr.co.dravibex.DravibexConstans.AdEvent;
import kr.co.dravibex.DravibexConstans.AdStatus;
import kr.co.dravibex.DravibexConstans.DravibexType;
import kr.co.dravibex.DravibexConstans.IconAlign;
import kr.co.dravibex.DravibexConstans.VRAlign;

public class DravibexLoader extends Dravibex implements DravibexAdListener {
	protected boolean vrTestMode = false;
	protected boolean retryVirtual = false;
	protected Timer timer;
	protected TimerTask timerTask;

	private DravibexAdListener adListener;
	/**
	 * Set by pauseAd and consumed once by resumeAd.
	 */
	private boolean pendingResume = false;

	/**
	 * The no-argument Handler binds to the constructing thread's looper, so the Timer thread hands
	 * the reload back to that thread instead of loading on its own.
	 */
	private Handler reloadHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			// Reloads only when both inherited fields are non-null, and always forces the type to
			// VIRTUAL.
			if (c_3 != null && b != null) {
				g = DravibexType.VIRTUAL;
				DravibexLoader.this.loadAd(c_3, g);
			}
		}
	};

	public DravibexLoader(Context context, DravibexAdListener listener) {
		super(context);
		resetFlags();
		adListener = listener;
	}

	public DravibexLoader(Context context, DravibexAdListener listener,
			FrameLayout bannerLayout) {
		super(context, bannerLayout);
		resetFlags();
		adListener = listener;
	}

	private void resetFlags() {
		t = false;
		s = false;
	}

	public void setAdListener(DravibexAdListener adListener) {
		this.adListener = adListener;
	}

	public boolean isVRTestMode() {
		return vrTestMode;
	}

	public void setVRTestMode(boolean vrTestMode) {
		this.vrTestMode = vrTestMode;
	}

	public void setAutoPlay(boolean autoPlay){
		B = autoPlay;
	}

	public void addFlickerView(Context context) {
		super.addFlickerView(context);
	}

	public void waitingForDownload(boolean value) {
		C = value;
	}

	public void mediaMute(boolean isMute) {
		super.mediaMute(isMute);
	}

	public void loadIconAd(String publisherId, IconAlign alignValue) {
		// A null alignment falls back to LEFT, and the enum name is stored here rather than a
		// getValue() result.
		w = (alignValue != null) ?
				alignValue.name() : IconAlign.LEFT.name();
		loadAd(publisherId, DravibexType.ICON);
	}

	public void loadBannerAd(String publisherId) {
		// Banners always use the fixed "BOTTOM" alignment.
		w = "BOTTOM";
		loadAd(publisherId, DravibexType.BANNER);
	}

	public void loadVirtualAd(String publisherId, VRAlign alignValue) {
		// Virtual ads store the enum's getValue() result, defaulting to VRAlign.DEFAULT.
		w = (alignValue != null) ?
				alignValue.getValue() :
				    VRAlign.DEFAULT.getValue();
		loadAd(publisherId, DravibexType.VIRTUAL);
	}


	public void loadVirtualAd(String publisherId, VRAlign alignValue, boolean retry) {
		// Only this overload writes retryVirtual, so the flag stays in force for later loads made
		// through the other overload.
		retryVirtual = retry;
		loadVirtualAd(publisherId, alignValue);
	}

	public void loadAd(String publisherId, DravibexType type) {
		// Assigns this object to h before every load, whichever public method started it.
		h = this;
		super.loadAd(publisherId, type);
	}

	public void resumeAd() {
		super.onResume();
		if (pendingResume) {
			// Only banner and icon ads with a non-empty publisher id are reloaded, and
			// pendingResume is cleared in every case.
			if (c_3 != null && !c_3.equals("") && g != null
					&& (g == DravibexType.BANNER || g == DravibexType.ICON)) {
				loadAd(c_3, g);
			}
			pendingResume = false;
		}
	}

	public void pauseAd() {
		super.onPause();
		// Marks that the next resumeAd should try a reload.
		pendingResume = true;
		// When q is false, banner and icon ads go through a(false) instead of being destroyed;
		// every other case calls destroyAd.
		if (q == false) {
			if (g == DravibexType.BANNER || g == DravibexType.ICON) {
				a(false);
			} else {
				destroyAd();
			}
		} else {
			destroyAd();
		}
	}

	public void destroyAd() {
		// Besides the inherited teardown, this also cancels any pending virtual reload.
		super.a();
		cancelReload();
	}

	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	public void downloadEngine(String playCode, DravibexDownloadListener cb){
		super.downloadEngine(playCode, cb);
	}


	public void play(FrameLayout dravibexLayout) {
		// If z is false this only reports DRAVIBEX_NOT_READY_FOR_PLAY, and does nothing at all when
		// no listener is set.
		if (z == false) {
			if (adListener != null) {
				adListener.onFailedToReceiveAd(AdError.DRAVIBEX_NOT_READY_FOR_PLAY);
			}
		} else {
			e = dravibexLayout;
			c();
		}
	}

	public void onReceiveAd() {
		// With retry on, a successful virtual load schedules the next refresh using the minute
		// count returned by the platform call.
		if (retryVirtual && this.g == DravibexType.VIRTUAL) {
			scheduleReload(com.mocoplex.adlib.platform.c.a().h_2.z());
		}
		if (adListener != null) {
			adListener.onReceiveAd();
		}
	}

	public void onFailedToReceiveAd(AdError error) {
		if (retryVirtual && this.g == DravibexType.VIRTUAL) {
			// Only DRAVIBEX_NO_PAK, NO_AD and NETWORK_ERROR schedule a retry; any other error
			// calls b() instead.
			if (error.equals(AdError.DRAVIBEX_NO_PAK)
					|| (error.equals(AdError.NO_AD)
							|| error.equals( AdError.NETWORK_ERROR))
					) {
				scheduleReload(com.mocoplex.adlib.platform.c.a().h_2.z());
			} else {
				b();
			}
		} else {
			// Outside retry mode, b() runs only when C, which waitingForDownload sets, is false.
			if (!this.C) {
				b();
			}
		}

		if (adListener != null) {
			adListener.onFailedToReceiveAd(error);
		}
	}

	public void onReceivedInteraction(String placementID) {
		if (adListener != null) {
			adListener.onReceivedInteraction(placementID);
		}
	}

	public void onChangeStatus(AdStatus status) {
		if (adListener != null) {
			adListener.onChangeStatus(status);
		}
	}

	public void onReceiveEvent(AdEvent event) {
		if (adListener != null) {
			adListener.onReceiveEvent(event);
		}
	}

	private void scheduleReload(int minutes) {
		// cancelReload also drops timerTask, so a fresh task is always built here; a TimerTask
		// cannot be scheduled twice.
		cancelReload();

		if (timerTask == null) {
			timerTask = new TimerTask() {
				public final void run() {
					reloadHandler.sendEmptyMessage( 0);
				}
			};
		}

		timer = new Timer();

		// Zero or negative intervals fall back to 5 minutes.
		if (minutes <= 0) {
			minutes = 5;
		}

		// For example, 5 minutes gives 5 * 60 * 1000 = 300000 ms, while test mode replaces any
		// value with 20000 ms.
		int time = minutes * 60 * 1000;
		if (this.vrTestMode) {
			time = 20000;
		}
		timer.schedule(timerTask, time);
	}

	private void cancelReload() {
		// Clearing both references lets the next scheduleReload build a new Timer and TimerTask.
		try {
			if (timer != null) {
				timer.cancel();
				timer.purge();
				timer = null;
			}

			if (timerTask != null) {
				timerTask = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
