package com.vallaria.silentwidgetlib;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Widget provider: every update, and removal of the last widget, is handed to UpdateService.
 */
public class SilentWidgetProvider extends AppWidgetProvider
{
	// Tags to show up in ADB logcat so we can search for them, filter them, kill them,
	// etc.
	public static String TAGFULL = Definitions.TAG + ".SilentWidgetProvider";
	public static int widgetId = 0;
	public MyBroadcastReceiver myReceiver = null;

	public SilentWidgetProvider()
	{
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		Log.d(TAGFULL, "onUpdate(), ID count: " + appWidgetIds.length);

		// Set a pref flag - initial update complete - either this is the first time the user installed and configred
		// or the user un-hid it, and we have to do it initially again
		SharedPreferences settings = context.getSharedPreferences(Definitions.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = null;
		if (settings != null)
		{
			editor = settings.edit();
			if (editor != null)
			{
				Log.d(TAGFULL, "onEnabled - Do initial update & register receiver");
				editor.putBoolean(Definitions.INITIAL_UPDATE, true);
				// commit() writes synchronously, so the flag is stored before the service is
				// started below.
				editor.commit();
			}
		}

		// This will initially update the widget at startup.
		context.startService(new Intent(context, UpdateService.class));
	}

    // When the user removes a widget we get this call.  Once no widget of this provider is left,
    // the service is told to shut off the receivers.
	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		super.onDeleted(context, appWidgetIds);
		Log.d(TAGFULL, "onDeleted()");
		
		// See if the widget is still hoding ay widget ID.
		AppWidgetManager appManager = AppWidgetManager.getInstance(context);
		// An empty array is taken to mean no widget of this provider remains.
		int[] boundIds = appManager.getAppWidgetIds(new ComponentName(context, getClass()));
		if (boundIds.length > 0)
		{
			// More widgets still exist - don't tell the sevrice to shut off the listeners and delete the
			// notification object
			Log.d(TAGFULL, "More widgets left - not removing listeners");
		}
		else
		{
			// No more widgets - kill the listeners
			Log.d(TAGFULL, "No more widgets left - removing listeners and notification object");
			
			// Set hte preference to say to shut off the listeners.
			SharedPreferences settings = context.getSharedPreferences(Definitions.PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = null;
			if (settings != null)
			{
				editor = settings.edit();
			}
			
			if (editor != null)
			{
				// Set preferences accordingly to stop the receiver
				Log.d(TAGFULL, "Put boolean to stop the receiver");
				// Committed synchronously before the service starts, so the stored flag is in
				// place when it runs.
				editor.putBoolean(Definitions.SHUTDOWN_RECEIVER, true).commit();

				// Execute the UpdateService intent
				context.startService(new Intent(context, UpdateService.class));
			}
		}
	}
}
