package com.vallaria.silentwidget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

/**
 * Each start does one pass and then stops itself. The pass applies a pending button toggle, then
 * redraws every instance of the widget.
 */
public class UpdateService extends Service {
	public MyBroadcastReceiver myReceiver = null;
	public static String TAGFULL = "SilentWidget.UpdateService";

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
		AudioManager am = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);

		SharedPreferences settings = getSharedPreferences(
				Definitions.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = null;
		if (settings != null) {
			editor = settings.edit();
		}

		boolean unregister = settings.getBoolean(
				Definitions.SHUTDOWN_RECEIVER, false);

		// do any changing of ringtone mode if a command came from the button
		// press
		if (settings.getBoolean(Definitions.IS_USER_CMD, false)) {
			Log.d("TAG", "User command to change ringtone mdoe");
			// clean up
			settings.edit().putBoolean(Definitions.IS_USER_CMD, false).commit();

			// get the current ringer mode
			int ringerMode = am.getRingerMode();
			int newIconId = -1;
			int newState = -1;

			// The volume is saved only when leaving normal mode. LAST_RINGER_VOLUME then holds the
			// ring volume from before vibrate or silent.
			if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
				// store the current ringer volume
				int curVolume = am.getStreamVolume(AudioManager.STREAM_RING);
				settings.edit()
						.putInt(Definitions.LAST_RINGER_VOLUME, curVolume)
						.commit();
			}

			// cycle from silent on -> vibrate -> silent off
			switch (ringerMode) {
			case AudioManager.RINGER_MODE_NORMAL:
				// switch to vibrate
				newIconId = R.drawable.silentvibrate;
				newState = AudioManager.RINGER_MODE_VIBRATE;
				am.setRingerMode(newState);
				break;

			case AudioManager.RINGER_MODE_VIBRATE:
				// turn the ringer completely off
				newIconId = R.drawable.silentoff;
				newState = AudioManager.RINGER_MODE_SILENT;
				am.setRingerMode(newState);
				break;

			case AudioManager.RINGER_MODE_SILENT:
				// set back to normal ringing
				newIconId = R.drawable.silenton;
				newState = AudioManager.RINGER_MODE_NORMAL;
				am.setRingerMode(newState);
				break;
			}

			// Both stay -1 when the current mode is none of the three, so nothing is changed or
			// broadcast. From Jelly Bean MR1 on, the system's own broadcast is left to stand.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1
					&& (newIconId >= 0) && (newState >= 0)) {
				Log.d(TAGFULL, "going to broadcast ringer mode changed");
				Intent intent = new Intent(
						AudioManager.RINGER_MODE_CHANGED_ACTION);
				intent.putExtra(AudioManager.EXTRA_RINGER_MODE, newState);
				// The extra carries the new mode. Being sticky, the broadcast is also delivered to
				// receivers registered later.
				sendStickyBroadcast(intent);
			}
		}

		// build an update that holds the updated widget contents
		RemoteViews updateViews = buildUpdate(this);
		if (updateViews != null) {
			try {
				// clicking the button starts the vibrate service, which
				// requests the ringer mode change
				Log.d(TAGFULL, "Set the pending intent for the silent button");
				Intent outIntent = new Intent(this, VibrateService.class);
				// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent. A
				// tap then always starts VibrateService.
				PendingIntent out = PendingIntent.getService(this, 0,
						outIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				updateViews.setOnClickPendingIntent(R.id.ImageView01, out);
			} catch (Exception ex) {
				Log.e(TAGFULL,
						"Error setting onclick handlers: " + ex.getMessage());
			}

			try {
				// identify this widget provider
				ComponentName myWidget = new ComponentName(this,
						SilentWidgetProvider.class);
				if (myWidget != null) {
					AppWidgetManager manager = AppWidgetManager
							.getInstance(this);
					if ((manager != null) && (updateViews != null)) {
						Log.i(TAGFULL, "Going to update the app widget");
						// Updating by ComponentName applies the same views to every instance of
						// this provider.
						manager.updateAppWidget(myWidget, updateViews);
					} else {
						Log.d(TAGFULL, "Couldn't call updateAppWidget()");
					}
				} else {
					Log.d(TAGFULL, "Couldn't get a "
							+ "ComponentName object for this instance");
				}
			} catch (Exception e) {
				Log.e("AirplaneWidget", "Update Service failed to start", e);
			}
		}
	}

	@Override
	public void onDestroy() {
		Log.d(TAGFULL, "onDestroy()");
		super.onDestroy();
	}

	/**
	 * The icon is chosen from the ringer mode read now, after any toggle above.
	 */
	public RemoteViews buildUpdate(Context context) {
		Log.d(TAGFULL, "calling buildUpdate()");
		AudioManager am = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);

		RemoteViews updateViews = new RemoteViews(context.getPackageName(),
				R.layout.silentwidget_layout);

		// get the current ringer mode
		int iconId = -1;
		int ringerMode = am.getRingerMode();
		switch (ringerMode) {
		case AudioManager.RINGER_MODE_NORMAL:
			iconId = R.drawable.silenton;
			break;

		case AudioManager.RINGER_MODE_VIBRATE:
			iconId = R.drawable.silentvibrate;
			break;

		case AudioManager.RINGER_MODE_SILENT:
			iconId = R.drawable.silentoff;
			break;
		}

		Log.d(TAGFULL, "Which ringer mode are we in?: "
				+ ringerMode);
		updateViews.setImageViewResource(R.id.ImageView01, iconId);
		return updateViews;
	}
}
