/*
 * Stand-in for the Dravibex ad engine's button menu (the ad service is not rebuilt here).
 * No ad is shown, so it draws no buttons.
 */
package kr.co.dravibex;

public class DravibexMenu {

	public void setClosePath(String path) {
	}

	public void setReplayPath(String path) {
	}

	public void setSoundPath(String path) {
	}

	/** Shows the buttons at y. */
	public void a(float y) {
	}

	/** Refreshes the buttons. */
	public void a() {
	}

	/** Hides the buttons. */
	public void b() {
	}
}
