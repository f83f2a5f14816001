/*
 * Stand-in for the Adlib ad SDK's platform settings holder (the ad service is not rebuilt here).
 * a() gives the one instance; h_2.z() is the virtual-ad reload interval in minutes. No server sets it,
 * so it stays 0 and the loader falls back to its own default.
 */
package com.mocoplex.adlib.platform;

public class c {

	public static class Settings {
		public int z() {
			return 0;
		}
	}

	private static final c INSTANCE = new c();

	public final Settings h_2 = new Settings();

	public static c a() {
		return INSTANCE;
	}
}
