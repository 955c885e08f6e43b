/*
 * Drives a cold start with no saved token: the splash hands over to the cover screen, which
 * fetches the server's newest cover into the cache and after its timeout opens the login screen.
 * The test then checks the cached files, that login is started once, and that a lost image is
 * fetched again.
 */
package com.sohu.sonmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.sohu.sonmi.login.LoginActivity;
import com.sohu.sonmi.models.CoverUnit;
import com.sohu.sonmi.models.CurrentUser;
import com.sohu.sonmi.utils.FileUtils;

import java.awt.Color;
import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stub.Store;
import stub.StubRunner;
import stub.StubServer;

@RunWith(StubRunner.class)
public class StartTest {

	/**
	 * J1: the splash records the server's newest cover and, with no token, opens the login once,
	 * also after a screen off and on; a cover whose image was lost is fetched again.
	 */
	@Test
	public void splashRecordsCoverThenOpensLogin() throws Exception {
		StubServer.start();
		// No token: a test before this one may have left a user logged in.
		CurrentUser.setAuthToken(null);
		final Store.Cover cover = Store.get().addCover("Lake", "Ann", 30, Color.ORANGE);

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(CoverActivity.class.getName(), next.getComponent().getClassName());

		// The controller is kept so the same cover screen can later be paused and resumed.
		ActivityController<CoverActivity> controller = Robolectric.buildActivity(CoverActivity.class, next).setup();
		CoverActivity coverActivity = controller.get();
		final File record = new File(FileUtils.getSdcardDataCacheDir("/Acme/Acme\u76f8\u518c/DataStr"),
				CoverActivity.COVER_RECORD_FILE);
		final File image = new File(FileUtils.getSdcardDataCacheDir("/Acme/Acme\u76f8\u518c"),
				FileUtils.md5(cover.small));
		// The cover is downloaded off the main thread, so the files are polled for rather than
		// checked once.
		Waits.until(() -> record.exists() && image.exists());
		assertEquals(cover.small,
				JSON.parseObject(FileUtils.readTextFile(record), CoverUnit.class).getSmallUrl());

		// Pausing and resuming models the screen going off and on; the assertNull below then
		// proves that no second login start was queued.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CoverActivity.TIME_OUT));
		assertTrue(coverActivity.isFinishing());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(coverActivity).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(coverActivity).getNextStartedActivity());

		// With the record file still present but its image gone, a new cover screen built from the
		// same intent must download the image again.
		image.delete();
		Robolectric.buildActivity(CoverActivity.class, next).setup();
		Waits.until(() -> image.exists());
	}
}
