/*
 * Runs the main screen's push setup and then two incoming push messages under Robolectric. A
 * logged-in user gets a device id, and the test waits until the store records exactly one push
 * token. Each message is broadcast with the push SDK's message action and is expected to start
 * SonmiActivity. That intent is handed either to the live screen as a new intent or to a fresh
 * screen as its launch intent, and either way the text must appear in an alert dialog.
 */
package com.sohu.sonmi.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.sohu.sonmi.SonmiActivity;
import com.sohu.sonmi.TestUsers;
import com.sohu.sonmi.Waits;
import com.sohu.sonmi.login.LoginUtils;
import com.sohu.sonmi.models.CurrentUser;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.Store;
import stub.StubRunner;

@RunWith(StubRunner.class)
public class PushTest {

	/** J20: the main screen starts push, whose bind sends the push token; a message shows in a dialog. */
	@Test
	public void bindSendsTokenAndMessageShows() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final Store.User user = TestUsers.loggedIn("cy");
		// The same id goes to the store's user under "phone", to CurrentUser and to the saved
		// local device id, so server, session and preferences name one device.
		String deviceId = Store.get().newId();
		user.devices.put("phone", deviceId);
		CurrentUser.setDeviceId(deviceId);
		LoginUtils.saveLocalDeviceId(app, deviceId);
		LoginUtils.saveFirstStartFlag(app, false);

		ActivityController<SonmiActivity> controller = Robolectric.buildActivity(SonmiActivity.class).setup();
		// The size must be exactly 1, so sending the token twice would not meet the condition.
		Waits.until(() -> user.pushTokens.size() == 1);

		// a message from the push service, as the SDK broadcasts it
		app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE")
				.setPackage(app.getPackageName()).putExtra("message_string", "{\"text\":\"New photos\"}"));
		// The always-true condition is used only to let queued work, such as the broadcast's
		// receiver, run before the started activity is read.
		Waits.until(() -> true);
		Intent message = shadowOf(app).getNextStartedActivity();
		assertEquals(SonmiActivity.class.getName(), message.getComponent().getClassName());
		// newIntent hands the message to the screen that is already running, so the dialog must
		// come from its new-intent path.
		controller.newIntent(message);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("New photos"));

		// with the main screen closed, the started main screen shows the message
		controller.close();
		app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE")
				.setPackage(app.getPackageName()).putExtra("message_string", "{\"text\":\"Album shared\"}"));
		Waits.until(() -> true);
		// The started intent becomes the launch intent of a new SonmiActivity, which tests the
		// creation path instead of newIntent.
		Robolectric.buildActivity(SonmiActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Album shared"));
	}
}
