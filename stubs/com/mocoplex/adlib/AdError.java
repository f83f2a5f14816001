/*
 * Stand-in for the Adlib ad SDK's AdError (the ad service is not rebuilt here).
 * The errors the Dravibex loader tells apart; the stand-ins only ever report NO_AD.
 */
package com.mocoplex.adlib;

public enum AdError {
	DRAVIBEX_NOT_READY_FOR_PLAY,
	DRAVIBEX_NO_PAK,
	NO_AD,
	NETWORK_ERROR
}
