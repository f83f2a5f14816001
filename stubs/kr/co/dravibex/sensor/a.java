/*
 * Stand-in for the Dravibex ad engine's microphone level sensor (the ad service is not rebuilt here).
 * It records nothing and reports nothing.
 */
package kr.co.dravibex.sensor;

import android.content.Context;

public class a {

	public a(Context context, c listener) {
	}

	/** Starts listening. */
	public void a() {
	}

	/** Stops listening. */
	public void b() {
	}
}
