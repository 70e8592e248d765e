/*
 * Holds the key names, default values and preferences file name that the viewer settings dialog
 * reads and writes through SharedPreferences, so both sides use identical strings.
 */
package com.mitatix.stickfighter.data;

public class Settings 
{
	public static final String FRAME_DURATION_IN_MILLIS_KEY = "FrameDurationInMillis";
	/**
	 * With no stored value, the viewer dialog shows 50 and places its seek bar at progress 49.
	 */
	public static final int FRAME_DURATION_MILLIS_DEFAULT = 50;
	public static final String SHOULD_REPEAT_KEY = "ShouldRepeat";
	public static final boolean SHOULD_REPEAT_DEFAULT = false;
	public static final String INTERPOLATED_FRAMES_COUNT_KEY = "InterpolatedFramesCount";
	public static final int INTERPOLATED_FRAMES_COUNT_DEFAULT = 3;
	public static final String PREFERENCES_FILE_NAME = "StickFighterPreferences";
}
