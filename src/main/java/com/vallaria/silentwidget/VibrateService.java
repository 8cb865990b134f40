/*
 * Runs when the widget button is tapped. It gives a short haptic pulse when the system
 * haptic-feedback setting is on, then stores true under IS_USER_CMD and starts UpdateService.
 * UpdateService reads that flag to cycle the ringer mode and redraw the icon.
 */
package com.vallaria.silentwidget;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;

public class VibrateService extends Service {
	public static String TAGFULL = "SilentWidget.VibrateService";
	/**
	 * Pulse length passed to Vibrator.vibrate, in milliseconds.
	 */
	public final static int VIBRATE_TIME = 40;
	public static Vibrator vibrator = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		HandleCommand();
		stopSelf();
		return START_STICKY;
	}

	public void HandleCommand() {
		vibrator = (Vibrator) getApplicationContext().getSystemService(
				Context.VIBRATOR_SERVICE);// for haptic

		try {
			int haptic = Settings.System.getInt(getContentResolver(),
					Settings.System.HAPTIC_FEEDBACK_ENABLED);
			// Only the value 1 counts as enabled; if the setting is missing,
			// SettingNotFoundException skips the pulse.
			if (haptic == 1) {
				if (vibrator == null) {
					vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				}
				
				if (vibrator != null) {
					vibrator.vibrate(VIBRATE_TIME);
				}
			}
		} catch (Settings.SettingNotFoundException e) {
			Log.e(TAGFULL, e.getMessage());
			// otherwise, don't vibrate
		}

		// set the user command to true
		SharedPreferences settings = getSharedPreferences(
				Definitions.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		Log.d(TAGFULL, "onReceiver(): Set user command to true");
		// commit writes synchronously, so the flag is stored before UpdateService starts and reads
		// it.
		editor.putBoolean(Definitions.IS_USER_CMD, true).commit();

		startService(new Intent(this, UpdateService.class));
	}
}
