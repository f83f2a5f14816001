/*
 * Stand-in for the Adlib ad SDK's AdlibManager (the ad service is not rebuilt here).
 * It remembers its key and container and never loads an ad.
 */
package com.mocoplex.adlib;

import android.content.Context;

public class AdlibManager {

	public interface AdlibVersionCheckingListener {
	}

	private final String key;
	private int containerId;
	private AdlibAdViewContainer container;

	public AdlibManager(String key) {
		this.key = key;
	}

	public void onCreate(Context context) {
	}

	public void onDestroy(Context context) {
		destroyAdsContainer();
	}

	public void setAdsContainer(int viewId) {
		containerId = viewId;
	}

	public void bindAdsContainer(AdlibAdViewContainer view) {
		container = view;
	}

	public void setVersionCheckingListner(AdlibVersionCheckingListener listener) {
	}

	public void destroyAdsContainer() {
		container = null;
	}
}
