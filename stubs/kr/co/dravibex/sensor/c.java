/*
 * Stand-in for the Dravibex ad engine's sensor callback (the ad service is not rebuilt here).
 * a(sensor, message): sensor is "ORIENTATION", "ROTATION_VECTOR" or "MIC".
 */
package kr.co.dravibex.sensor;

public interface c {
	void a(String sensor, String message);
}
