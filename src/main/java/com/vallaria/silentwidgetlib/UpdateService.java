package com.vallaria.silentwidgetlib;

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

import com.vallaria.silentwidget.R;

/**
 * Runs once per start: toggles the ringer if a click set IS_USER_CMD, then redraws the icon and
 * re-arms the click handler before stopping itself.
 */
public class UpdateService extends Service 
{
	public static String TAGFULL = Definitions.TAG + ".UpdateService";
	public MyBroadcastReceiver myReceiver = null;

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

    /**
     * Cycles NORMAL -> VIBRATE -> SILENT -> NORMAL and returns the mode set, or -1 if none was
     * set. On Lollipop and later the cycle starts from the mode stored in
     * LAST_RINGER_CMD_LOLLIPOP, and uses the AudioManager only when nothing is stored.
     */
    int handleUserCommand() throws Exception
    {
		SharedPreferences settings = getSharedPreferences(Definitions.PREFS_NAME, Context.MODE_PRIVATE);

    	// Get the ringer service so we can handle users' ringer requests	    
	    final AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	    int newRingerMode = -1;
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
	    	int lastRingerMode = settings.getInt(Definitions.LAST_RINGER_CMD_LOLLIPOP, -1);
			if (lastRingerMode == -1)
			{
				// If not stored in prefs, get from audio manager
				lastRingerMode = am.getRingerMode();
				Log.d(TAGFULL, "-1 from prefs - get from AM as : " + lastRingerMode);
			}
			
	    	switch (lastRingerMode)
	    	{
	    	case AudioManager.RINGER_MODE_NORMAL:
	    		newRingerMode = AudioManager.RINGER_MODE_VIBRATE;
	    		break;
	    	case AudioManager.RINGER_MODE_SILENT:
	    		newRingerMode = AudioManager.RINGER_MODE_NORMAL;
	    		break;
	    	case AudioManager.RINGER_MODE_VIBRATE:
	    		newRingerMode = AudioManager.RINGER_MODE_SILENT;
		    	// Switching to SILENT arms both waiting flags, so handleUpdate keeps SILENT shown
		    	// for the next two non-user updates.
		    	settings.edit().putBoolean(Definitions.USER_CMD_WAITING_SILENT_1_LOLLIPOP, true).putBoolean(Definitions.USER_CMD_WAITING_SILENT_2_LOLLIPOP, true).commit();
	    		break;
	    	default:
	    		Log.e(TAGFULL,"Shouldn't get default case for lollipop");
	    		// An unknown stored mode aborts the toggle. HandleCommand catches this, and the
	    		// ringer is left unchanged.
	    		throw new Exception("Invalid ringer state for Lollipop+: " + lastRingerMode);
	    	}

			Log.d(TAGFULL, "handleUserCommand(): L New RingerMode: " + newRingerMode);
	    	// Stored before setRingerMode runs, so the next click continues the cycle from this
	    	// mode.
	    	settings.edit().putInt(Definitions.LAST_RINGER_CMD_LOLLIPOP, newRingerMode).commit();
		}

	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
				// Before Lollipop the live mode is read each time. An unknown mode leaves
				// newRingerMode at -1, and nothing is set.
				int	currentMode = am.getRingerMode();
				switch (currentMode)
				{
				case AudioManager.RINGER_MODE_NORMAL:
					newRingerMode = AudioManager.RINGER_MODE_VIBRATE;
					break;
				case AudioManager.RINGER_MODE_SILENT:
					newRingerMode = AudioManager.RINGER_MODE_NORMAL;
					break;
				case AudioManager.RINGER_MODE_VIBRATE:
					newRingerMode = AudioManager.RINGER_MODE_SILENT;
					break;
				}
		}
		
		// Set the new ringer mode
		if (newRingerMode != -1)
			am.setRingerMode(newRingerMode);
    	
	    return newRingerMode;
    }

    public void HandleCommand()
    {
		// Load preferences to see whether the user asked for a ringer change
		SharedPreferences settings = getSharedPreferences(Definitions.PREFS_NAME, Context.MODE_PRIVATE);


		// If the user clicked the widget, clear the flag and switch to the next ringer mode.
		boolean userCommand = settings.getBoolean(Definitions.IS_USER_CMD, false);
		if (userCommand)
		{
			Log.d("TAG", "User command to change ringtone mode");
			// Cleared before toggling, so a later start that comes from the ringer broadcast only
			// redraws the icon.
			settings.edit().putBoolean(Definitions.IS_USER_CMD, false).commit();
			int newRingerMode = -1;
			try
			{
				newRingerMode = handleUserCommand();
			}
			catch (Exception e)
			{
				Log.e(TAGFULL, e.getMessage());
			}

			// Before Jellybean MR1, send a sticky AM changed intent, because we use this to then
			// broadcast that the ringer changed - this is relevant when triggering from some de4vice
			// that changes ringer periodically like typical BT apps do.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 &&
					newRingerMode >= 0)
			{
				// Reached only when a mode was actually set. The -1 from a failed or skipped
				// toggle is never broadcast.
				Log.d(TAGFULL,"going to broadcast ringer mode changed");
				// Finally send a message so other people know the ringer mode changed
				Intent i =  new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION);
				i.putExtra(AudioManager.EXTRA_RINGER_MODE, newRingerMode);
				sendStickyBroadcast(i);
			}
		}
		
		// Build the update that holds the new widget icon
		RemoteViews updateViews = buildUpdate(this, userCommand);
		if (updateViews != null)
		{
			// Build an update that holds the updated widget contents
			try
			{
				Log.d(TAGFULL, "Set the pending intent for the silent button");
				// When the widget icon is pushed, launch the vibrate service
				Intent vibrateSvc = new Intent(this, VibrateService.class);
				// A click starts VibrateService, which sets IS_USER_CMD and starts this service
				// again. The intent is rebuilt on every update, because FLAG_ONE_SHOT lets each
				// one fire only once.
				PendingIntent pending = PendingIntent.getService(this, 0, vibrateSvc, PendingIntent.FLAG_ONE_SHOT);
				updateViews.setOnClickPendingIntent(R.id.ImageView01, pending);
			}
			catch (Exception e)
			{
				Log.e(TAGFULL, "Error setting onclick handlers: " + e.getMessage());
			}

			try
			{
				ComponentName thisWidget = new ComponentName(this, SilentWidgetProvider.class);
				AppWidgetManager manager = AppWidgetManager.getInstance(this);
				if (manager != null && updateViews != null)
				{
					Log.i(TAGFULL, "Going to update the app widget");
					// Every widget instance of SilentWidgetProvider gets the same views.
					manager.updateAppWidget(thisWidget, updateViews);
				}
				else
				{
					Log.d(TAGFULL, "Couldn't call updateAppWidget()");
				}
			}
			catch (Exception e)
			{
				Log.e("AirplaneWidget", "Update Service failed to start", e);
			}
		}
    }
	
	
    public UpdateService()
	{
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	static class RingerModeIds
	{
		int newRingerMode;
		int previousRingerMode;
		int newIconId;
	}

	/**
	 * Returns the drawable for the mode to show, or -1 when the mode matches none of the three.
	 */
	int handleUpdate(boolean userCommand)
	{
		int newIconId = -1;
		int newRingerMode = -1;
		
		SharedPreferences settings = getSharedPreferences(Definitions.PREFS_NAME, Context.MODE_PRIVATE);

		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// After the user switches from vibrate to SILENT, the following non-user updates still
		// report SILENT for two steps, so the switch isn't undone right away.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Seeds the stored mode on first run, so handleUserCommand has a starting point.
			if (settings.getInt(Definitions.LAST_RINGER_CMD_LOLLIPOP, -1) == -1)
				settings.edit().putInt(Definitions.LAST_RINGER_CMD_LOLLIPOP, am.getRingerMode()).commit();

			// For Lollipop, if the user sent the command and it's was silent - its good - keep it on silent
			if (userCommand && settings.getBoolean(Definitions.USER_CMD_WAITING_SILENT_1_LOLLIPOP, false) && am.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
				// A click that just set SILENT shows SILENT without consuming a waiting flag.
				newRingerMode = AudioManager.RINGER_MODE_SILENT;
				Log.d(TAGFULL, "User Command for Silent");
			}
			// If the update was not from user and we were waiting for a SILENT -> reset the flag and set to SILENT
			else if (!userCommand && settings.getBoolean(Definitions.USER_CMD_WAITING_SILENT_1_LOLLIPOP, false)) {
				// Non-user updates after the switch clear flag 1 first, then flag 2. The third
				// update falls through to the live mode.
				settings.edit().putBoolean(Definitions.USER_CMD_WAITING_SILENT_1_LOLLIPOP, false).commit();
				newRingerMode = AudioManager.RINGER_MODE_SILENT;
				Log.d(TAGFULL, "Reset SILENT TRIGGER - Step 1 - set to silent");
			}
			// handle the 2nd step of the workflow, we still need to set it as SILENT, rather than NORMAL
			else if (!userCommand && settings.getBoolean(Definitions.USER_CMD_WAITING_SILENT_2_LOLLIPOP, false)) {
				settings.edit().putBoolean(Definitions.USER_CMD_WAITING_SILENT_2_LOLLIPOP, false).commit();
				Log.d(TAGFULL, "Reset NORMAL TRIGGER - Step 2 - set to silent");
				newRingerMode = AudioManager.RINGER_MODE_SILENT;
			}
			// Finally - otherwise clear the waiting for silent flags (whichever were set wont be)
			// and use the ringer mode thats returned from getRingerMode
			else
			{
				settings.edit().putBoolean(Definitions.USER_CMD_WAITING_SILENT_1_LOLLIPOP, false).
						putBoolean(Definitions.USER_CMD_WAITING_SILENT_2_LOLLIPOP, false).
						commit();
				// Remember what the manager reports, so the next user click toggles from that state
				newRingerMode = am.getRingerMode();

				Log.d(TAGFULL, "handleUpdate: !userCommand: getRingerMode()->" + newRingerMode);
				// Storing the reported mode lets the next click toggle from what the system
				// actually shows.
				settings.edit().putInt(Definitions.LAST_RINGER_CMD_LOLLIPOP, newRingerMode).commit();
			}
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			// Before Lollipop the icon always follows the live mode.
			newRingerMode = am.getRingerMode();
		}
			
		switch (newRingerMode)
		{
			case AudioManager.RINGER_MODE_SILENT:
				Log.d(TAGFULL, "Update icon to SILENT");
				newIconId = R.drawable.silentoff;
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				Log.d(TAGFULL, "Update icon to VIBRATE");
				newIconId = R.drawable.silentvibrate;
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				Log.d(TAGFULL, "Update icon to ON");
				newIconId = R.drawable.silenton;
				break;
		default:
			break;
		}
		
		return newIconId;
	}

	   // This method is called to build the update for the app's widget.
    public RemoteViews buildUpdate(Context context, boolean userCommand)
    {
    	// Getet the remote views
        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.silentwidget_layout);
        
    	// Pick the icon for the current ringer mode.
        int newIconId = handleUpdate(userCommand);
        updateViews.setImageViewResource(R.id.ImageView01, newIconId);

        return updateViews;
    }

}
