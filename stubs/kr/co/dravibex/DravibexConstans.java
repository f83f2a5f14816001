/*
 * Stand-in for the Dravibex ad engine's constants (the ad service is not rebuilt here).
 * Only the constants the loaders name.
 */
package kr.co.dravibex;

public class DravibexConstans {

	public enum DravibexType {
		VIRTUAL("VIRTUAL"),
		ICON("ICON"),
		BANNER("BANNER"),
		INTERSTITIAL("INTERSTITIAL"),
		INTERSTITIAL_OLD("INTERSTITIAL_OLD"),
		HOME_SECTION("HOME_SECTION");

		private final String value;

		DravibexType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	public enum IconAlign {
		LEFT
	}

	public enum VRAlign {
		DEFAULT("DEFAULT");

		private final String value;

		VRAlign(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	public enum AdStatus {
	}

	public enum AdEvent {
	}

	public enum MenuState {
		ALL,
		DISABLE,
		CLOSE_EXCEPT,
		CLOSE_ONLY
	}

	/** The value set on an event (for example the action of CONTENTS_ACTION) is read by the listener in onTrigger. */
	public enum ContentsEvent {
		FORCE_CLOSE_CONTENTS_ERROR,
		PLAY_REQUEST,
		FORCE_CLOSE_ENGINE_ERROR,
		ERROR_DLL_1,
		ERROR_DLL_2,
		ERROR_DLL_3,
		ERROR_DLL_4,
		ERROR_DLL_9,
		CLOSE_BUTTON,
		REPLAY,
		LOADING_COMPLETE,
		PLAY_COMPLETE,
		CONTENTS_CLOSE,
		CONTENTS_ACTION,
		CONTENTS_EXPAND_START,
		CONTENTS_EXPAND_COMPLETE,
		GYRO_START,
		GYRO_STOP,
		MIC_START,
		MIC_STOP,
		VR_START,
		VR_STOP;

		private String value;

		public void setValue(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}
}
