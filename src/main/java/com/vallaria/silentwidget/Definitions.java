/*
 * Holds the string constants the widget's classes share: the name of the private preferences file,
 * the preference keys for the flags and saved volume passed between them, and the log tag.
 */
package com.vallaria.silentwidget;

public class Definitions {
	public final static String REGISTER_RECEIVERS = "SILENT_REGISTER_RECEIVERS";
	public final static String SHUTDOWN_RECEIVER = "SILENT_SHUTDOWN_RECEIVERS";
	public static final String TAG = "SilentWidget";
	public static final String PREFS_NAME = "com.vallaria.silentwidget";
	public static final String LAST_RINGER_VOLUME = "SILENT_LAST_RINGER_VOLUME";
	public static final String IS_USER_CMD = "SILENT_IS_USER_CMD";
	public static final String INITIAL_UPDATE = "SILENT_IS_INIT_UPDATE";
	// custom commands
	public static final String RINGER_CMD = "com.vallaria.airplanewidget.RINGER_CMD";
}
