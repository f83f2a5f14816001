/*
 * Stand-in for the Adlib ad SDK's 3-D engine loader (the ad service is not rebuilt here).
 * No engine is ever loaded: the state stays 0 (nothing to report) and it is never ready.
 */
package com.mocoplex.adlib.adrra.trid;

public class TriDLoader {

	public int getState() {
		return 0;
	}

	public boolean ready() {
		return false;
	}
}
