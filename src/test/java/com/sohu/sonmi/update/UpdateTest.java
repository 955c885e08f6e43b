/*
 * Tests the update check that SonmiActivity runs at startup against the versions published through
 * UpdateApi. With Wi-Fi connected, the activity is expected to start an install intent for result
 * whose file holds the published APK bytes. Without Wi-Fi, once the download toast shows and the
 * download task has had its turn on AsyncTask's serial executor, no install may be started, even
 * though an earlier APK is already on disk. setUp logs a user in and clears the first-start flag
 * before each activity is built.
 */
package com.sohu.sonmi.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.sohu.sonmi.R;
import com.sohu.sonmi.SonmiActivity;
import com.sohu.sonmi.TestUsers;
import com.sohu.sonmi.Waits;
import com.sohu.sonmi.login.LoginUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stub.StubRunner;
import stub.UpdateApi;

@RunWith(StubRunner.class)
public class UpdateTest {

	private Context app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		TestUsers.loggedIn("bob");
		LoginUtils.saveFirstStartFlag(app, false);
	}

	/** J19: a newer version on the server is downloaded and handed to the installer. */
	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		// The bytes are kept to compare with the file the install intent points at.
		byte[] apk = UpdateApi.apk(2);
		UpdateApi.publish(2, apk);
		wifi(true);

		IntentForResult install = installStartedBy(Robolectric.buildActivity(SonmiActivity.class).setup().get());
		assertEquals(1, install.requestCode);
		assertEquals(Intent.ACTION_VIEW, install.intent.getAction());
		assertEquals("application/vnd.android.package-archive", install.intent.getType());
		// The data URI's path is read as a plain file, and its bytes must equal the published APK.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.intent.getData().getPath()).toPath()));
	}

	/** Without Wi-Fi nothing is downloaded, and an APK left from an earlier update is not offered. */
	@Test
	public void noWifiOffersNoStaleApk() throws Exception {
		UpdateApi.publish(2, UpdateApi.apk(2));
		wifi(true);
		// The first run downloads version 2 and leaves its APK on disk, so the second run has an
		// older file it could wrongly offer.
		installStartedBy(Robolectric.buildActivity(SonmiActivity.class).setup().get());

		UpdateApi.publish(3, UpdateApi.apk(3));
		wifi(false);
		ShadowToast.reset();
		SonmiActivity activity = Robolectric.buildActivity(SonmiActivity.class).setup().get();
		Waits.until(() -> ShadowToast.showedToast(app.getString(R.string.update_downloading)));
		// a marker queued behind the download task on AsyncTask's serial executor
		final AtomicBoolean done = new AtomicBoolean();
		// The marker is queued behind the download task on the same serial executor, so once it
		// has run the task is done; the extra wait then lets the task's main-thread result run.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		Waits.until(() -> done.get());
		Waits.until(() -> true);
		// Uses peek rather than get, so nothing is taken from the queue; null means no install was
		// asked for.
		assertNull(shadowOf(activity).peekNextStartedActivityForResult());
	}

	private IntentForResult installStartedBy(SonmiActivity activity) throws Exception {
		// Waits until an install is started for result, then takes it from the queue.
		Waits.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	private void wifi(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Sets the Wi-Fi entry on the shadow ConnectivityManager as connected or disconnected,
		// always marked available.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}
}
