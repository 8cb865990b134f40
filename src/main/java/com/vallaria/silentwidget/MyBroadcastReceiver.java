/*
 * Reacts to system broadcasts by starting UpdateService, which redraws the widget icon from the
 * current ringer mode. On screen-on it first stores true under REGISTER_RECEIVERS in the
 * preferences file. On a ringer-mode change it only starts the service. Any other action is just
 * logged.
 */
package com.vallaria.silentwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.PowerManager;
import android.util.Log;

public class MyBroadcastReceiver extends BroadcastReceiver {
	public static String TAG = "MyBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		Intent myIntent = (Intent) intent.clone();
		// Stays null if no preferences object is returned; the later putBoolean would then throw
		// and land in the catch below.
		SharedPreferences.Editor editor = null;
		SharedPreferences settings = context.getSharedPreferences(
				Definitions.PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			editor = settings.edit();
		}

		Log.d(TAG, "Intent Received: " + myIntent.getAction());
		try {
			// Calling equals on getAction() means an intent with a null action throws
			// NullPointerException, which the catch handles.
			if (myIntent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				Log.d(TAG, "Intent: Screen on");

				// flag that the receivers need to be registered
				editor.putBoolean(Definitions.REGISTER_RECEIVERS, true)
						.commit();
				context.startService(new Intent(context, UpdateService.class));
			} else if (myIntent.getAction().equals(
					AudioManager.RINGER_MODE_CHANGED_ACTION)) {
				// Before Jelly Bean MR1 UpdateService sends this action itself after a button press,
				// later the system does, so a toggle also leads here.
				context.startService(new Intent(context, UpdateService.class));
			} else {
				Log.d(TAG, "Unknown broadcast received: "
						+ myIntent.toString());
			}
		} catch (Exception e) {
			// Every exception from either branch ends here and is only logged, so onReceive always
			// returns normally.
			Log.d("MyMonitorService",
					"Exception in MyMonitorService: " + e.getMessage());
			System.out.println("Message: " + e.getMessage());
			System.out.println("Stack trace: " + e.getStackTrace().toString());
		}
	}
}
