/*
 * Reacts to the system's ringer-mode-changed broadcast by logging the new mode and starting
 * UpdateService, which redraws the widget icon from the current ringer state; any other action is
 * only logged, and any exception is caught and logged.
 */
package com.vallaria.silentwidgetlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.PowerManager;
import android.util.Log;

public class MyBroadcastReceiver extends BroadcastReceiver
{
	public static String TAG = "MyBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		PowerManager pm;
		Intent myIntent;

		pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		myIntent = (Intent) intent.clone();

		SharedPreferences settings = context.getSharedPreferences(Definitions.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = null;
		if (settings != null)
		{
			editor = settings.edit();
		}

		try
		{
	        // A broadcast with no action makes this equals call throw, which the catch below logs
	        // instead of crashing the receiver.
	        if (myIntent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION))
			{
				final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				Log.d(TAG, "Intent: New Mode: " + am.getRingerMode());
				Log.d(TAG, "Extra new mode: " + myIntent.getExtras().getInt(AudioManager.EXTRA_RINGER_MODE));

				// No extras are passed, because UpdateService decides what to do from the shared
				// preference flags alone.
				context.startService(new Intent(context, UpdateService.class));
			}
			// All other cases - this is an unhandled intent.
			else
			{
				Log.d(TAG, "Unknown broadcast received: " + myIntent.toString());
			}

		}
		catch (Exception e)
		{
			Log.d("MyMonitorService", "Exception in MyMonitorService: " + e.getMessage());
			System.out.println("Message: " + e.getMessage());
			System.out.println("Stack trace: " + e.getStackTrace().toString());
		}
	}
}
