/*
 * Exercises the PIN lock on Robolectric: creating a PIN from the settings page, being asked for it
 * on start and after time away, changing it, turning the lock off, logout after five wrong
 * entries, and the screen-on receiver. Each test starts from a logged-in user with KeyGuardManager
 * logged out. PINs are entered through type, which then advances the looper past the check delay.
 */
package com.sohu.sonmi.keyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sohu.sonmi.R;
import com.sohu.sonmi.SonmiActivity;
import com.sohu.sonmi.SplashActivity;
import com.sohu.sonmi.TestUsers;
import com.sohu.sonmi.login.LoginActivity;
import com.sohu.sonmi.settings.KeyGuardSettingsActivity;
import com.sohu.sonmi.settings.SettingsUtil;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.StubRunner;

@RunWith(StubRunner.class)
public class KeyGuardTest {

	/**
	 * Indexed by digit value, so type maps the character '7' to KEYS[7]; the order must stay 0
	 * through 9.
	 */
	private static final int[] KEYS = { R.id.key_guard_btn_0, R.id.key_guard_btn_1, R.id.key_guard_btn_2,
			R.id.key_guard_btn_3, R.id.key_guard_btn_4, R.id.key_guard_btn_5, R.id.key_guard_btn_6,
			R.id.key_guard_btn_7, R.id.key_guard_btn_8, R.id.key_guard_btn_9 };
	private Context app;

	@Before
	public void setUp() {
		// A fresh logged-in user, then the lock's static state reset, so no PIN state from an
		// earlier test applies.
		TestUsers.loggedIn("kim");
		KeyGuardManager.logout();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// The lock's state is static: leave none of it to the next test.
		KeyGuardManager.logout();
	}

	/**
	 * J16: a PIN made from the settings page is asked on start and after the lock delay away, not
	 * before it; a wrong PIN is refused.
	 */
	@Test
	public void pinAskedOnStartAndAfterTheDelayAway() throws Exception {
		SonmiActivity first = Robolectric.buildActivity(SonmiActivity.class).setup().get();
		// Fragment tag "2" holds the settings page, the third of the main screen's pages.
		View page = first.getSupportFragmentManager().findFragmentByTag("2").getView();
		page.findViewById(R.id.keyguard_iv_layout).performClick();
		PwdKeyGuardBaseActivity create = next(first);
		// Creating a PIN asks for it twice; the screen has closed once both entries are made.
		type(create, "1234");
		type(create, "1234");
		assertTrue(create.isFinishing());

		// With a PIN now set, a new main screen starts the lock screen at once.
		ActivityController<SonmiActivity> main = Robolectric.buildActivity(SonmiActivity.class).setup();
		PwdKeyGuardBaseActivity lock = next(main.get());
		assertEquals(PwdKeyGuardActivity.class, lock.getClass());
		type(lock, "1234");
		assertTrue(lock.isFinishing());

		main.pause().stop();
		// The time away is slept in real time, 500 ms longer than the configured delay, so the
		// restart falls after it.
		Thread.sleep(SettingsUtil.getKeyGuardInterval(app) + 500);
		main.restart().resume();
		lock = next(main.get());
		type(lock, "4321");
		assertFalse(lock.isFinishing());
		assertEquals(View.VISIBLE, lock.findViewById(R.id.key_guard_inputtips_error).getVisibility());
		// Advancing 800 ms lets the screen's delayed handling of the wrong entry finish before the
		// next PIN is typed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		type(lock, "1234");
		assertTrue(lock.isFinishing());

		// A 30 s delay chosen in the settings: 2.5 s away asks nothing.
		KeyGuardSettingsActivity settings = Robolectric.buildActivity(KeyGuardSettingsActivity.class)
				.setup().get();
		settings.findViewById(R.id.key_guard_settings_interval).performClick();
		// The interval row opens a chooser screen, and its first option is tapped.
		next(settings).findViewById(R.id.key_guard_interval_one_rb).performClick();
		main.pause().stop();
		Thread.sleep(2500);
		main.restart().resume();
		assertNull(shadowOf(main.get()).getNextStartedActivity());
	}

	/** J16: the PIN is changed, then the lock turned off, from the lock settings. */
	@Test
	public void pinChangedThenLockTurnedOff() throws Exception {
		SettingsUtil.setKeyGuardPwd(app, "1234");
		SettingsUtil.setKeyGuardEnable(app, true);
		KeyGuardSettingsActivity settings = Robolectric.buildActivity(KeyGuardSettingsActivity.class)
				.setup().get();
		settings.findViewById(R.id.key_guard_settings_change).performClick();
		PwdKeyGuardBaseActivity change = next(settings);
		type(change, "0000");
		// After a wrong old PIN, and once the 800 ms have passed, the prompt still asks for the
		// old PIN.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		assertEquals(app.getString(R.string.key_guard_tips_input_old), tips(change));
		// The change takes the old PIN, then the new PIN twice.
		type(change, "1234");
		type(change, "5678");
		type(change, "5678");
		assertTrue(change.isFinishing());
		assertEquals("5678", SettingsUtil.getKeyGuardPwd(app));

		long now = SystemClock.uptimeMillis();
		// A single ACTION_DOWN at (0, 0) toggles the switch here; turning the lock off does not
		// act at once but starts a PIN check for a result.
		settings.findViewById(R.id.key_guard_settings_control_swb).dispatchTouchEvent(
				MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Intent disable = shadowOf(settings).getNextStartedActivityForResult().intent;
		PwdKeyGuardActivity confirm = Robolectric.buildActivity(PwdKeyGuardActivity.class, disable).setup().get();
		type(confirm, "5678");
		// The confirm screen's result is fed back to the settings screen by hand, as Robolectric
		// does not route it between separately built activities.
		shadowOf(settings).receiveResult(disable, shadowOf(confirm).getResultCode(),
				shadowOf(confirm).getResultIntent());
		assertFalse(SettingsUtil.isKeyGuardEnable(app));
		// Turning the lock off also clears the stored PIN to an empty string.
		assertEquals("", SettingsUtil.getKeyGuardPwd(app));
		// Opened again with the lock off, it offers no change of PIN.
		settings = Robolectric.buildActivity(KeyGuardSettingsActivity.class).setup().get();
		assertEquals(View.GONE, settings.findViewById(R.id.key_guard_settings_change_layout).getVisibility());
	}

	/** J16: each wrong PIN is counted, and the fifth logs out to the login screen. */
	@Test
	public void fiveWrongPinsLogOut() throws Exception {
		SettingsUtil.setKeyGuardPwd(app, "1234");
		SettingsUtil.setKeyGuardEnable(app, true);
		PwdKeyGuardActivity lock = Robolectric.buildActivity(PwdKeyGuardActivity.class).setup().get();
		for (int i = 1; i <= 5; i++) {
			type(lock, "9999");
			// The error line shows the running count, formatted with i, from 1 to 5.
			assertEquals(app.getString(R.string.key_guard_exceederrorcount_title, i),
					((TextView) lock.findViewById(R.id.key_guard_inputtips_error)).getText().toString());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		}
		assertEquals(LoginActivity.class.getName(),
				shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
		assertTrue(lock.isFinishing());
		assertEquals("", SettingsUtil.getKeyGuardPwd(app));
	}

	/** J16: a screen turned on while the lock is up opens no second lock; once unlocked, it does. */
	@Test
	public void screenOnOpensTheLockOnce() throws Exception {
		SettingsUtil.setKeyGuardPwd(app, "1234");
		SettingsUtil.setKeyGuardEnable(app, true);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Takes the splash's own first start out of the queue, so the checks below see only what
		// the screen-on broadcast starts.
		shadowOf(splash).getNextStartedActivity();
		PwdKeyGuardBaseActivity lock = next(Robolectric.buildActivity(SonmiActivity.class).setup().get());
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, PwdKeyGuardActivity.class);
		// The task list is faked to have the lock screen on top, the case in which screen on must
		// open no second lock.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		// Starts caused by the broadcast are read from the splash, so the lock is expected to be
		// launched through it.
		assertNull(shadowOf(splash).getNextStartedActivity());
		type(lock, "1234");
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PwdKeyGuardActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	/** Starts the screen that the activity asked for. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T next(Activity host) throws Exception {
		// Pops the host's next started intent; a host that started nothing gives null here, and
		// the next line then throws.
		Intent next = shadowOf(host).getNextStartedActivity();
		Class<T> c = (Class<T>) Class.forName(next.getComponent().getClassName());
		return Robolectric.buildActivity(c, next).setup().get();
	}

	/** Taps the PIN's digits on the keypad; the screen checks them 200 ms after the fourth. */
	private static void type(Activity keypad, String pin) {
		for (char c : pin.toCharArray()) {
			// Only digit characters fit; any other character indexes outside KEYS.
			keypad.findViewById(KEYS[c - '0']).performClick();
		}
		// Advances the looper by just that delay, so the PIN has been checked when this returns.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	private static String tips(Activity keypad) {
		return ((TextView) keypad.findViewById(R.id.key_guard_inputtips)).getText().toString();
	}
}
