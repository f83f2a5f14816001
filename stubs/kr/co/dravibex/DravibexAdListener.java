/*
 * Stand-in for the Dravibex ad engine's ad listener (the ad service is not rebuilt here).
 */
package kr.co.dravibex;

import com.mocoplex.adlib.AdError;

import kr.co.dravibex.DravibexConstans.AdEvent;
import kr.co.dravibex.DravibexConstans.AdStatus;

public interface DravibexAdListener {
	void onReceiveAd();

	void onFailedToReceiveAd(AdError error);

	void onReceivedInteraction(String placementID);

	void onChangeStatus(AdStatus status);

	void onReceiveEvent(AdEvent event);
}
