/*
 * Stand-in for the Adlib ad SDK's 3-D engine notify listener (the ad service is not rebuilt here).
 */
package com.mocoplex.adlib.adrra.trid;

public interface OnNotifyListener {
	int onNotify(String tag, String data);
}
