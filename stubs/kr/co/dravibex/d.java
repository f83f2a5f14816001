/*
 * Stand-in for the Dravibex ad engine's menu input callback (the ad service is not rebuilt here).
 * 0 = close, 1 = replay, 2 = sound toggle.
 */
package kr.co.dravibex;

public interface d {
	void a(int inputType);
}
