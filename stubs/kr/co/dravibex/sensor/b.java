/*
 * Stand-in for the Dravibex ad engine's orientation sensor (the ad service is not rebuilt here).
 * sensorName is "ORIENTATION" or "ROTATION_VECTOR". It registers nothing and reports nothing.
 */
package kr.co.dravibex.sensor;

import android.content.Context;

public class b {

	public b(Context context, String sensorName, c listener) {
	}

	/** Starts listening. */
	public void a() {
	}

	/** Stops listening. */
	public void b() {
	}
}
