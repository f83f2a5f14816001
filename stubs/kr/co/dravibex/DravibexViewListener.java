/*
 * Stand-in for the Dravibex ad engine's view listener (the ad service is not rebuilt here).
 */
package kr.co.dravibex;

import kr.co.dravibex.DravibexConstans.ContentsEvent;

public interface DravibexViewListener {
	void onTrigger(ContentsEvent event);
}
