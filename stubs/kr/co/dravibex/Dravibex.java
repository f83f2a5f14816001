/*
 * Stand-in for the Dravibex ad engine's base loader (the ad service is not rebuilt here).
 * It shows no ad: every load reports AdError.NO_AD to the listener in h, nothing is ever ready
 * to play, and downloads, playing and sound do nothing.
 */
package kr.co.dravibex;

import android.content.Context;
import android.widget.FrameLayout;

import com.mocoplex.adlib.AdError;

import kr.co.dravibex.DravibexConstans.DravibexType;

public class Dravibex {
	protected Context b;
	protected FrameLayout e;
	protected DravibexAdListener h;
	protected DravibexType g;
	protected String c_3;
	protected String w;
	protected boolean t;
	protected boolean s;
	protected boolean q;
	protected boolean z;
	protected boolean B;
	protected boolean C;

	public Dravibex(Context context) {
		b = context;
	}

	public Dravibex(Context context, FrameLayout layout) {
		b = context;
		e = layout;
	}

	public void addFlickerView(Context context) {
	}

	public void mediaMute(boolean isMute) {
	}

	public void loadAd(String publisherId, DravibexType type) {
		c_3 = publisherId;
		g = type;
		z = false;
		if (h != null) {
			h.onFailedToReceiveAd(AdError.NO_AD);
		}
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void downloadEngine(String playCode, DravibexDownloadListener listener) {
	}

	/** Destroys the current ad. */
	protected void a() {
		z = false;
	}

	protected void a(boolean value) {
	}

	/** Cleans up after a failed load. */
	protected void b() {
		z = false;
	}

	/** Starts playing into e; never reached, as no ad is ever ready. */
	protected void c() {
	}
}
