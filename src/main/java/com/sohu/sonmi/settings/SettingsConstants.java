/*
 * Holds the shared-preferences file name and keys for the app settings, plus the lock's numeric
 * limits and interval choices.
 */
package com.sohu.sonmi.settings;

public class SettingsConstants {
	public static final String PREFERENCE_SETTINGS = "com.sohu.sonmiSETTING";

	public static final String PREFEENCE_KEY_GUARD_ENABLE = "KEY_GUARD_ENABLE";

	public static final String PREFEENCE_KEY_GUARD_PWD = "KEY_GUARD_PWD";

	public static final String PREFERENCE_AUTO_UPLOAD = "AUTO_UPLOAD";

	public static final String PREFEENCE_KEY_GUARD_NEW_FEATURE = "KEY_GUARD_NEW_FEATURE";

	public static final String PREFEENCE_KEY_GUARD_INTERVAL = "KEY_GUARD_INTERVAL";

	public static final String PREFEENCE_ONLY_WIFI = "ONLY_WIFI";

	public static final int KEY_GUARD_MAX_RETRY_COUNT = 5;

	/**
	 * The four interval choices are a count times 1000: 2000, 30000, 60000 and 300000. The
	 * interval screen stores one of them and matches the stored value against all four, so they
	 * must stay distinct.
	 */
	public static final int KEY_GUARD_INTERVAL_NOW = 2 * 1000;

	public static final int KEY_GUARD_INTERVAL_ONE = 30 * 1000;

	public static final int KEY_GUARD_INTERVAL_TWO = 60 * 1000;

	public static final int KEY_GUARD_INTERVAL_THREE = 300 * 1000;

	public static final int KEY_GUARD_FRAME_RATE = 800;
}
