/*
 * Stand-in for the Dravibex ad engine's GL contents view (the ad service is not rebuilt here).
 * No engine runs in it: notifications and touch areas are dropped.
 */
package kr.co.dravibex;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class DravibexContentsView extends GLSurfaceView {

	public DravibexContentsView(Context context) {
		super(context);
	}

	public void release() {
	}

	public void notify(String tag, String data) {
	}

	public void setTouchAdMode(float x, float y, float width, float height) {
	}
}
