package com.vallaria.silentwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Each update marks an initial update. The last deletion sets the shutdown flag. Both then hand
 * off to UpdateService.
 */
public class SilentWidgetProvider extends AppWidgetProvider {
	public MyBroadcastReceiver myReceiver = null;
	public static int widgetId = 0;
	public static String TAGFULL = "SilentWidget.SilentWidgetProvider";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, 
			int[] appWidgetIds) 
	{
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		Log.d(TAGFULL, "onUpdate(), ID count: " + appWidgetIds.length);

		SharedPreferences.Editor editor = null;
		SharedPreferences settings = context.getSharedPreferences(
			Definitions.PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			editor = settings.edit();
			if (editor != null) {
				Log.d(TAGFULL, "onEnabled - Do initial update & register receiver");
				// set first time update + register receivers
				editor.putBoolean(Definitions.INITIAL_UPDATE, true);
				editor.commit();
			}
		}

		// refresh the widget contents
		context.startService(new Intent(context, UpdateService.class));
	}

	@Override
	public void onDeleted(Context context, int[] ids) {
		super.onDeleted(context, ids);
		Log.d(TAGFULL, "onDeleted()");

		// get the number of widget instances out there
		AppWidgetManager appManager = AppWidgetManager.getInstance(context);
		int[] boundWidgetIds = appManager.getAppWidgetIds(
			new ComponentName(context, getClass()));
		// The shutdown flag is written only when no instance of this provider remains. Remaining
		// widgets still need ringer updates.
		if (boundWidgetIds.length > 0) {
			// widgets are still in existence - don't make any changes
			Log.d(TAGFULL, "More widgets left - not removing listeners");
		}
		else {
			// notify that all widgets are gone - remove the intent receivers
			// and the notification icon from the screen
			Log.d(TAGFULL, "No more widgets left - " +
				"removing listeners and notification object");

			SharedPreferences settings = context.getSharedPreferences(
				Definitions.PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = null;
			if (settings != null) {
				editor = settings.edit();
			}

			if (editor != null) {
				Log.d(TAGFULL, "Put boolean to stop the receiver");
				// commit() is synchronous, so UpdateService, started next, reads the flag as true.
				editor.putBoolean(Definitions.SHUTDOWN_RECEIVER, true).commit();
				// do some cleanup
				context.startService(new Intent(context, UpdateService.class));
			}
		}
	}
}
