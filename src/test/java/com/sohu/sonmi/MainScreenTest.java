package com.sohu.sonmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sohu.sonmi.login.LoginActivity;
import com.sohu.sonmi.login.LoginUtils;
import com.sohu.sonmi.photouserguide.PhotoUserGuideFragment;

import java.awt.Color;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stub.Store;
import stub.StubRunner;

@RunWith(StubRunner.class)
public class MainScreenTest {

	/**
	 * J7: with a saved token the start opens the main screen: guide on first start, user card,
	 * page switching, avatar zoom, Menu key, quit dialog.
	 */
	@Test
	public void mainScreen() throws Exception {
		Store.User user = TestUsers.loggedIn("ann");
		user.nick = "Ann Lee";
		user.avatar = "https://photos.example/avatars/" + user.id + ".jpg";
		Store.get().putFile("photos.example/avatars/" + user.id + ".jpg", Store.jpeg(200, 200, Color.GREEN));
		LoginUtils.saveFirstStartFlag(RuntimeEnvironment.getApplication(), true);

		CoverActivity cover = Robolectric.buildActivity(CoverActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CoverActivity.TIME_OUT));
		Intent main = shadowOf(cover).getNextStartedActivity();
		assertEquals(SonmiActivity.class.getName(), main.getComponent().getClassName());
		final SonmiActivity activity = Robolectric.buildActivity(SonmiActivity.class, main).setup().get();

		// the guide covers the screen; each tap turns a page, the last one closes it
		assertTrue(activity.photoTimeUserGuideFragment.isVisible());
		ViewPager guidePager = (ViewPager) activity.findViewById(R.id.photo_user_guide_pager);
		int taps = 0;
		while (activity.photoTimeUserGuideFragment != null && taps < 5) {
			Fragment page = activity.getSupportFragmentManager().findFragmentByTag(
					"android:switcher:" + R.id.photo_user_guide_pager + ":" + guidePager.getCurrentItem());
			// the page's picture, inside the fragment manager's wrapper
			((ViewGroup) page.getView()).getChildAt(0).performClick();
			Waits.until(() -> true);
			taps++;
		}
		assertEquals(4, taps);
		assertNull(activity.findViewById(R.id.photo_user_guide_pager));
		// a later guide, the one-page place guide, shows its own page and closes on a tap
		activity.showUserGuideContent(PhotoUserGuideFragment.PHOTO_LOCATION_USER_GUIDE);
		Waits.until(() -> true);
		ImageView guidePage = (ImageView) ((ViewGroup) activity.getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.photo_user_guide_pager + ":0").getView()).getChildAt(0);
		assertEquals(R.drawable.user_guide_location_0, shadowOf(guidePage.getDrawable()).getCreatedFromResId());
		guidePage.performClick();
		Waits.until(() -> true);
		assertNull(activity.findViewById(R.id.photo_user_guide_pager));

		// the menu's user card comes from GET /user
		final TextView nick = (TextView) activity.findViewById(R.id.user_nick_tv);
		Waits.until(() -> "Ann Lee".equals(nick.getText().toString()));

		// each menu item shows its page alone
		int[] items = { R.id.album_rb, R.id.notification_rb, R.id.settings_rb };
		for (int i : new int[] { 1, 2, 0 }) {
			activity.getSlidingMenu().showMenu();
			activity.findViewById(items[i]).performClick();
			Waits.until(() -> true);
			for (int p = 0; p <= 2; p++) {
				Fragment f = activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(p));
				assertEquals(p == i, f.isVisible());
			}
			assertFalse(activity.getSlidingMenu().isMenuShowing());
		}

		// the avatar opens the zoom screen, which shows the avatar and closes on a tap
		activity.findViewById(R.id.avatar_iv).performClick();
		Intent zoom = shadowOf(activity).getNextStartedActivity();
		assertEquals(user.avatar, zoom.getStringExtra("AVATAR"));
		ZoomActivity zoomActivity = Robolectric.buildActivity(ZoomActivity.class, zoom).setup().get();
		final ImageView zoomImage = (ImageView) zoomActivity.findViewById(R.id.zoom_iv);
		Waits.until(() -> zoomImage.getDrawable() != null && zoomImage.getDrawable().getIntrinsicWidth() == 200);
		zoomImage.performClick();
		assertTrue(zoomActivity.isFinishing());

		// Menu opens the side menu; Back closes it, then asks whether to quit
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(activity.getSlidingMenu().isMenuShowing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.getSlidingMenu().isMenuShowing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Waits.until(() -> true);
		AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("dialog")).getDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Waits.until(() -> true);
		assertTrue(activity.isFinishing());
		Intent exit = shadowOf(activity).getNextStartedActivity();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, exit).setup().get();
		assertTrue(splash.isFinishing());
	}

	/**
	 * J15: logout from the settings page, once confirmed, ends the session: the stored token is
	 * gone, the login screen opens, and so does the next start.
	 */
	@Test
	public void logoutEndsSession() throws Exception {
		TestUsers.loggedIn("dan");
		LoginUtils.saveFirstStartFlag(RuntimeEnvironment.getApplication(), false);
		SonmiActivity activity = Robolectric.buildActivity(SonmiActivity.class).setup().get();
		activity.findViewById(R.id.settings_rb).performClick();
		activity.findViewById(R.id.logout_btn).performClick();
		Waits.until(() -> true);
		((AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog"))
				.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Waits.until(() -> true);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertEquals("", activity.getSharedPreferences("com.sohu.sonmiPRIMARY_AUTHENTICATION",
				Context.MODE_PRIVATE).getString("com.sohu.sonmiACCESS_TOKEN", ""));

		CoverActivity cover = Robolectric.buildActivity(CoverActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CoverActivity.TIME_OUT));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(cover).getNextStartedActivity().getComponent().getClassName());
	}
}
