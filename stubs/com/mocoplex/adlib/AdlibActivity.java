/*
 * Stand-in for the Adlib ad SDK's AdlibActivity (the ad service is not rebuilt here).
 * A plain Activity: it keeps the key and the ad container id it is given and shows no ad.
 */
package com.mocoplex.adlib;

import android.app.Activity;
import android.os.Bundle;

public class AdlibActivity extends Activity {

	protected AdlibManager _amanager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_amanager = new AdlibManager(null);
		_amanager.onCreate(this);
	}

	public void setAdlibKey(String key) {
		_amanager = new AdlibManager(key);
		_amanager.onCreate(this);
	}

	public void setAdsContainer(int viewId) {
		_amanager.setAdsContainer(viewId);
	}
}
