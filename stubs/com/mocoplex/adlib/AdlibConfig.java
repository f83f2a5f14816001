/*
 * Stand-in for the Adlib ad SDK's AdlibConfig (the ad service is not rebuilt here).
 * It records which handler class each ad platform is bound to; nothing loads them.
 */
package com.mocoplex.adlib;

import java.util.HashMap;
import java.util.Map;

public class AdlibConfig {

	private static final AdlibConfig INSTANCE = new AdlibConfig();

	private final Map<String, String> platforms = new HashMap<String, String>();

	public static AdlibConfig getInstance() {
		return INSTANCE;
	}

	public void bindPlatform(String platform, String handlerClassName) {
		platforms.put(platform, handlerClassName);
	}
}
