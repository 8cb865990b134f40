/*
 * Robolectric tests that drive the widget the way Android would: they place widgets, tap the icon,
 * report ringer changes made elsewhere, and delete widgets. They then check the ringer mode, the
 * drawable each widget shows, vibration, sticky broadcasts and stored preferences. Every action
 * goes through runServices, which keeps delivering broadcasts and running started services until
 * nothing new is started. The tests share the AudioManager, the SharedPreferences and the widget
 * shadow. Tests that fake an older SDK_INT depend on restoreSdk putting the real value back
 * afterwards.
 */
package com.vallaria.silentwidgetlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.widget.ImageView;

import com.vallaria.silentwidget.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProviderAppWidgetManager.class)
public class SilentWidgetTest
{
	/**
	 * Read when the test instance is built, before any test changes SDK_INT, so it holds the level
	 * Robolectric runs under.
	 */
	private final int sdk = Build.VERSION.SDK_INT;
	private Application app;
	private AudioManager am;
	private SharedPreferences prefs;
	/**
	 * This is the shadow configured above, so updates that address the provider reach every placed
	 * widget id.
	 */
	private ShadowAppWidgetManager widgets;

	@Before
	public void setUp()
	{
		app = RuntimeEnvironment.getApplication();
		am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		prefs = app.getSharedPreferences(Definitions.PREFS_NAME, Context.MODE_PRIVATE);
		widgets = shadowOf(AppWidgetManager.getInstance(app));
	}

	@After
	public void restoreSdk()
	{
		// Without this, a test faking KitKat or Jelly Bean would change which branch the code
		// takes in every later test.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
	}

	/** Plays Android: delivers pending broadcasts and runs each started service until none is left. */
	private int runServices() throws Exception
	{
		// The count lets tests check how many services one action caused, for example 1 on
		// placement and 0 for an unhandled action.
		int started = 0;
		for (;;)
		{
			// Idling first delivers queued broadcasts, so services started by a receiver, or by an
			// earlier service, are picked up on the next pass.
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(app).getNextStartedService();
			if (intent == null)
				return started;
			started++;
			// The class is found by resolving the intent, so each service the code starts must be
			// declared in the manifest the test uses.
			String name = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
			// The start id is the running count, so the Nth service started in one call gets id N.
			Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent)
					.create().startCommand(0, started);
		}
	}

	private int place() throws Exception
	{
		int id = widgets.createWidget(SilentWidgetProvider.class, R.layout.silentwidget_layout);
		runServices();
		return id;
	}

	private ImageView icon(int id)
	{
		return widgets.getViewFor(id).findViewById(R.id.ImageView01);
	}

	private int shown(int id)
	{
		// The resource id the drawable was created from, compared with the R.drawable constants.
		return shadowOf(icon(id).getDrawable()).getCreatedFromResId();
	}

	private void tap(int id) throws Exception
	{
		// performClick returns true only when a click listener exists, so this also checks that
		// the widget's click was set up.
		assertTrue(icon(id).performClick());
		runServices();
	}

	private void ringerChangedElsewhere(int mode) throws Exception
	{
		am.setRingerMode(mode);
		// The ringer is set directly and the broadcast is sent by hand, copying what the system
		// does after a change made outside the widget.
		app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION).putExtra(AudioManager.EXTRA_RINGER_MODE, mode));
		runServices();
	}

	@Test
	public void placingTheWidgetShowsTheRingerModeAndArmsTheClick() throws Exception
	{
		am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		int id = widgets.createWidget(SilentWidgetProvider.class, R.layout.silentwidget_layout);
		// The flag is expected to be set when the widget is created, before any service runs.
		assertTrue(prefs.getBoolean(Definitions.INITIAL_UPDATE, false));
		assertEquals(1, runServices());
		assertEquals(R.drawable.silentvibrate, shown(id));
		assertTrue(icon(id).hasOnClickListeners());
	}

	@Test
	public void tapCyclesTheRingerWithABuzzAndEveryWidgetFollows() throws Exception
	{
		int first = place();
		int second = place();
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

		tap(first);
		// The first tap goes from normal to vibrate. With haptic feedback not enabled in settings,
		// the test expects no vibration and an error logged by VibrateService.
		assertFalse(shadowOf(vibrator).isVibrating());
		assertTrue(ShadowLog.getLogsForTag(VibrateService.TAGFULL).stream().anyMatch(log -> log.type == Log.ERROR));
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, am.getRingerMode());
		assertEquals(R.drawable.silentvibrate, shown(first));
		assertEquals(R.drawable.silentvibrate, shown(second));

		// With haptic feedback enabled, the next tap should buzz for VIBRATE_TIME milliseconds
		// while it moves on from vibrate to silent.
		Settings.System.putInt(app.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
		tap(second);
		assertEquals(VibrateService.VIBRATE_TIME, shadowOf(vibrator).getMilliseconds());
		assertEquals(AudioManager.RINGER_MODE_SILENT, am.getRingerMode());
		assertEquals(R.drawable.silentoff, shown(first));

		tap(first);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, am.getRingerMode());
		assertEquals(R.drawable.silenton, shown(second));
	}

	@Test
	public void aRingerChangeElsewhereRedrawsTheIcon() throws Exception
	{
		int id = place();
		ringerChangedElsewhere(AudioManager.RINGER_MODE_SILENT);
		assertEquals(R.drawable.silentoff, shown(id));
	}

	@Test
	public void removingAWidgetAsksForShutdownOnlyWhenNoneRemains() throws Exception
	{
		// Id 99 was never placed, so after this delete no widget of the provider remains.
		Intent deleted = new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.setComponent(new ComponentName(app, SilentWidgetProvider.class))
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 99);
		app.sendBroadcast(deleted);
		assertEquals(1, runServices());
		assertTrue(prefs.getBoolean(Definitions.SHUTDOWN_RECEIVER, false));

		// The stored preferences are cleared, so if the key is absent afterwards, the delete made
		// while a widget was still placed wrote nothing.
		prefs.edit().clear().commit();
		place();
		app.sendBroadcast(deleted);
		assertEquals(0, runServices());
		assertFalse(prefs.contains(Definitions.SHUTDOWN_RECEIVER));
	}

	@Test
	public void onLollipopTheToggleRunsFromTheStoredModeAndSilentHoldsForTwoUpdates() throws Exception
	{
		int id = place();
		// On Lollipop and later the tap starts from this stored mode, not the live ringer: a
		// stored vibrate becomes silent.
		prefs.edit().putInt(Definitions.LAST_RINGER_CMD_LOLLIPOP, AudioManager.RINGER_MODE_VIBRATE).commit();
		tap(id);
		assertEquals(AudioManager.RINGER_MODE_SILENT, am.getRingerMode());
		assertEquals(R.drawable.silentoff, shown(id));

		// Even after reports of normal, the icon stays silent for two updates and only shows
		// normal on the third.
		ringerChangedElsewhere(AudioManager.RINGER_MODE_NORMAL);
		assertEquals(R.drawable.silentoff, shown(id));
		ringerChangedElsewhere(AudioManager.RINGER_MODE_NORMAL);
		assertEquals(R.drawable.silentoff, shown(id));
		ringerChangedElsewhere(AudioManager.RINGER_MODE_NORMAL);
		assertEquals(R.drawable.silenton, shown(id));
	}

	@Test
	public void onLollipopAnUnknownStoredModeLeavesTheRingerUnchanged() throws Exception
	{
		int id = place();
		// 7 matches none of the ringer constants, so the test expects the ringer to stay normal
		// and the icon to match it.
		prefs.edit().putInt(Definitions.LAST_RINGER_CMD_LOLLIPOP, 7).commit();
		tap(id);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, am.getRingerMode());
		assertEquals(R.drawable.silenton, shown(id));
	}

	@Test
	public void beforeLollipopTheToggleFollowsTheLiveModeAndBeforeJellyBeanMr1ItBroadcasts() throws Exception
	{
		IntentFilter ringerChanged = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
		int id = place();
		// Under a faked KitKat the tap follows the live vibrate mode and ignores the stored
		// SILENT. registerReceiver with a null receiver returns the last sticky broadcast, and
		// null means none was sent.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
		prefs.edit().putInt(Definitions.LAST_RINGER_CMD_LOLLIPOP, AudioManager.RINGER_MODE_SILENT).commit();
		am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		tap(id);
		assertEquals(AudioManager.RINGER_MODE_SILENT, am.getRingerMode());
		assertEquals(R.drawable.silentoff, shown(id));
		assertNull(app.registerReceiver(null, ringerChanged));

		// Below Jelly Bean MR1 the tap from silent to normal should also leave a sticky
		// ringer-changed broadcast carrying NORMAL.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN);
		tap(id);
		assertEquals(R.drawable.silenton, shown(id));
		assertEquals(AudioManager.RINGER_MODE_NORMAL,
				app.registerReceiver(null, ringerChanged).getIntExtra(AudioManager.EXTRA_RINGER_MODE, -1));
	}

	@Test
	public void theEarlierServiceTogglesWithoutStickingTheSystemRingerBroadcast() throws Exception
	{
		// This flag marks the start as a user command, so the older UpdateService toggles the
		// ringer from normal to vibrate.
		prefs.edit().putBoolean(Definitions.IS_USER_CMD, true).commit();
		Robolectric.buildService(com.vallaria.silentwidget.UpdateService.class).create().startCommand(0, 1);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, am.getRingerMode());
		assertNull(app.registerReceiver(null, new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION)));
	}

	@Test
	public void theReceiverLogsAndSurvivesAnotherAction() throws Exception
	{
		// Screen-on is not an action the receiver acts on, so no service starts, but it still
		// writes a log entry under its tag.
		new MyBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
		assertEquals(0, runServices());
		assertFalse(ShadowLog.getLogsForTag(MyBroadcastReceiver.TAG).isEmpty());
	}
}
