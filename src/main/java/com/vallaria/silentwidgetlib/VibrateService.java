/*
 * Runs when the widget icon is clicked. It gives a short vibration if system haptic feedback is
 * on, then marks the click as a user command in shared preferences and starts UpdateService. That
 * service reads and clears the flag, moves to the next ringer mode and redraws the icon.
 */
package com.vallaria.silentwidgetlib;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.util.Log;

public class VibrateService extends Service
{
	public static Vibrator vibrator = null;
	/**
	 * Vibration length in milliseconds, passed to Vibrator.vibrate.
	 */
	public static final int VIBRATE_TIME = 40;
	public static String TAGFULL = Definitions.TAG + ".VibrateService";

	@Override
	public IBinder onBind(Intent intent)
	{
		// We don't need to bind to this service
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	@Deprecated
	public void onStart(Intent intent, int startId)
	{
		HandleCommand();
		stopSelf();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		HandleCommand();
		stopSelf();

		return START_STICKY;
	}

	public void HandleCommand()
	{
        // Get the vibrator in case we have a vibrate click 
        vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);

        // Give haptic feedback for the click if the system has it enabled
        try
        {
            // If the haptic setting is absent, getInt throws and the vibration is skipped, but the
            // user-command flag is still set below.
            if (Settings.System.getInt(getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED) == 1)
            {
                // Falls back to the service's own context if the application context returned no
                // vibrator.
                if (vibrator == null)
                    vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

                if (null != vibrator)
                    vibrator.vibrate(VIBRATE_TIME);
            }
        }
        catch (SettingNotFoundException e)
        {
            Log.e(TAGFULL, e.getMessage());
        }
		
		SharedPreferences.Editor editor = getSharedPreferences(Definitions.PREFS_NAME, Context.MODE_PRIVATE).edit();
		Log.d(TAGFULL, "onReceiver(): Set user command to true");
		// commit writes synchronously, so the flag is stored before UpdateService starts and reads
		// it.
		editor.putBoolean(Definitions.IS_USER_CMD, true).commit();

		// Execute the update service intent
		startService(new Intent(this, UpdateService.class));
	}
}
