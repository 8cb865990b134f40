package com.vallaria.silentwidgetlib;

/**
 * Shared preference keys and action strings. All settings live in the one preferences file named
 * by PREFS_NAME.
 */
public class Definitions
{
	// Tag used to filter debug messages
	public static final String TAG = "SilentWidget";

	// The preferences used to save settings.
	public static final String PREFS_NAME = "com.vallaria.silentwidget";
	
    public static final String RINGER_CMD = "com.vallaria.airplanewidget.RINGER_CMD";
    public static final String REGISTER_RECEIVERS = "SILENT_REGISTER_RECEIVERS";
    public static final String SHUTDOWN_RECEIVER = "SILENT_SHUTDOWN_RECEIVERS";
    public static final String IS_USER_CMD = "SILENT_IS_USER_CMD"; // use internally only to set user btn clicks
    public static final String INITIAL_UPDATE = "SILENT_IS_INIT_UPDATE";
    public static final String LAST_RINGER_VOLUME = "SILENT_LAST_RINGER_VOLUME";
    /**
     * Both flags are set together when a click moves from vibrate to silent. Each later non-user
     * update clears one, so SILENT stays shown for two updates.
     */
    public static final String USER_CMD_WAITING_SILENT_1_LOLLIPOP = "USER_CMD_WAITING_SILENT_1_LOLLIPOP";
    public static final String USER_CMD_WAITING_SILENT_2_LOLLIPOP = "USER_CMD_WAITING_SILENT_2_LOLLIPOP";
    public static final String LAST_RINGER_CMD_LOLLIPOP = "LAST_RINGER_CMD_LOLLIPOP";
}
