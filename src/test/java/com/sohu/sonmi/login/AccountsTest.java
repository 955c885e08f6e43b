/*
 * Drives the account screens on Robolectric against StubServer: password login, registration by
 * SMS code, third-party login through the WebView's redirect, password reset on the account site,
 * and phone binding. Each test fills fields and taps buttons on real activities, reads the next
 * screen from the started intents, and checks the server side in Store. Replies come on other
 * threads, so outcomes are awaited with Waits.until. The helpers at the end fill the login form,
 * submit a step and wait for the screen it opens.
 */
package com.sohu.sonmi.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.sohu.sonmi.R;
import com.sohu.sonmi.SonmiActivity;
import com.sohu.sonmi.Waits;
import com.sohu.sonmi.models.CurrentUser;
import com.sohu.sonmi.restful.SonmiClient;
import com.sohu.sonmi.settings.ModifyActivity;
import com.sohu.sonmi.upload.progress.ProgressWheelActivity;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpHost;
import org.apache.http.params.HttpParams;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.AccountApi;
import stub.Store;
import stub.StubRunner;
import stub.StubServer;

@RunWith(StubRunner.class)
public class AccountsTest {

	@Before
	public void setUp() {
		// A blank token, so no login left by an earlier test carries into this one.
		StubServer.start();
		CurrentUser.setAuthToken("");
	}

	/** J2: a password login leads to the bind screen, which a bound phone passes straight on. */
	@Test
	public void passwordLoginWithBoundPhoneSkipsBindScreen() throws Exception {
		Store.User user = Store.get().createUser("ann" + Store.get().newId(), "pw1");
		user.phone = newPhone();
		LoginActivity login = loginAs(user.name, "pw1");

		Intent bind = waitNext(login, BindActivity.class);
		assertEquals(user.phone, bind.getStringExtra(BindActivity.PHONE_BOUND));
		assertEquals(user, Store.get().userByToken(CurrentUser.getAuthToken()));
		// Registering the device is awaited on its own rather than assumed done along with the
		// login.
		Waits.until(() -> user.devices.containsValue(CurrentUser.getDeviceId()));

		// With a phone already bound, the bind screen moves on to ProgressWheelActivity during
		// setup and keeps the phone locally.
		BindActivity bindActivity = Robolectric.buildActivity(BindActivity.class, bind).setup().get();
		assertEquals(ProgressWheelActivity.class.getName(),
				shadowOf(bindActivity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(user.phone, LoginUtils.getPhoneNum(bindActivity));
	}

	/** A wrong password shows its toast and stops the spinner. */
	@Test
	public void wrongPasswordShowsToast() throws Exception {
		Store.User user = Store.get().createUser("bob" + Store.get().newId(), "pw1");
		LoginActivity login = loginAs(user.name, "nope");
		// The spinner going away marks the end of the attempt; only then is the latest toast read.
		Waits.until(() -> login.findViewById(R.id.status_pb).getVisibility() == View.GONE);
		assertEquals(login.getString(R.string.auth_failed), ShadowToast.getTextOfLatestToast());
	}

	/** A failed /user (token revoked meanwhile) or no reply at all fails the login and stops the spinner. */
	@Test
	public void failedLoginStopsSpinner() throws Exception {
		Store.User user = Store.get().createUser("cid" + Store.get().newId(), "pw1");
		LoginActivity login = loginAs(user.name, "pw1");
		// The reply waits on the main looper, so /user is not asked until the token is revoked.
		long end = System.currentTimeMillis() + 10000;
		// Polls while holding the Store's monitor. wait releases the monitor for up to 20 ms at a
		// time, so the server thread can issue the token between checks. The ten-second cap ends
		// the loop if the token never comes.
		synchronized (Store.get()) {
			while (!Store.get().tokens.containsValue(user) && System.currentTimeMillis() < end) {
				Store.get().wait(20);
			}
			Store.get().tokens.values().remove(user);
		}
		expectFailedLogin(login);

		// The second failure mode: the shared AsyncHttpClient, reached by reflection, is routed
		// through a proxy on local port 9, so requests get no reply.
		Field client = SonmiClient.class.getDeclaredField("client");
		client.setAccessible(true);
		HttpParams params = ((AsyncHttpClient) client.get(null)).getHttpClient().getParams();
		params.setParameter("http.route.default-proxy", new HttpHost("127.0.0.1", 9));
		try {
			expectFailedLogin(loginAs(user.name, "pw1"));
		} finally {
			// The proxy is removed even if the check fails, since the client is static and later
			// tests share it.
			params.removeParameter("http.route.default-proxy");
		}
	}

	/**
	 * Both failure modes must end the same way: spinner hidden, the login_failed toast, and no
	 * next screen.
	 */
	private static void expectFailedLogin(LoginActivity login) throws Exception {
		Waits.until(() -> login.findViewById(R.id.status_pb).getVisibility() == View.GONE);
		assertEquals(login.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	/** J3: number, printed SMS code and password register the phone and end logged in. */
	@Test
	public void registerByPhoneEndsLoggedIn() throws Exception {
		String phone = newPhone();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The login screen's step button opens registration; each later step is a new
		// RegisterActivity built from the previous step's intent.
		login.findViewById(R.id.step_btn).performClick();
		Intent step = shadowOf(login).getNextStartedActivity();
		RegisterActivity number = Robolectric.buildActivity(RegisterActivity.class, step).setup().get();
		Intent code = submit(number, phone);
		assertEquals(1, code.getIntExtra("com.sohu.sonmiREGISTER_PHONE_NUM", 0));
		RegisterActivity verify = Robolectric.buildActivity(RegisterActivity.class, code).setup().get();
		// lastCode returns the code the server recorded for the number, the one the SMS would
		// carry.
		Intent pwd = submit(verify, AccountApi.lastCode(phone));
		RegisterActivity password = Robolectric.buildActivity(RegisterActivity.class, pwd).setup().get();
		// The password step reuses the same tel_et field, switched to a password input type.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
				((EditText) password.findViewById(R.id.tel_et)).getInputType());

		Intent bind = submit(password, "pw9");
		assertEquals(BindActivity.class.getName(), bind.getComponent().getClassName());
		assertEquals(phone, bind.getStringExtra(BindActivity.PHONE_BOUND));
		// A phone registration names the account after the phone number.
		assertEquals(phone, Store.get().userByToken(CurrentUser.getAuthToken()).name);
	}

	/** A taken number, a resend within the minute and a wrong code are refused with their toasts. */
	@Test
	public void registerRefusesTakenNumberEarlyResendAndWrongCode() throws Exception {
		Store.User user = Store.get().createUser("dan" + Store.get().newId(), "pw1");
		user.phone = newPhone();
		RegisterActivity number = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(number, user.phone);
		number.findViewById(R.id.step_btn).performClick();
		Waits.until(() -> number.getString(R.string.tel_registered).equals(ShadowToast.getTextOfLatestToast()));

		String phone = newPhone();
		RegisterActivity other = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		Intent code = submit(other, phone);
		RegisterActivity verify = Robolectric.buildActivity(RegisterActivity.class, code).setup().get();
		TextView resend = (TextView) verify.findViewById(R.id.resend_tv);
		assertFalse(resend.isEnabled());
		// performClick runs the listener even on a disabled view, so this forces a resend inside
		// the minute, which the server refuses.
		resend.performClick();
		Waits.until(() -> verify.getString(R.string.verify_too_fast).equals(ShadowToast.getTextOfLatestToast()));
		// 61 s of looper time runs the countdown past its minute, which re-enables the link and
		// resets its text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(verify.getString(R.string.resend_verify_code), resend.getText().toString());
		assertTrue(resend.isEnabled());
		// Picks a six-digit code that surely differs from the real one.
		String wrong = AccountApi.lastCode(phone).equals("000000") ? "111111" : "000000";
		type(verify, wrong);
		verify.findViewById(R.id.step_btn).performClick();
		Waits.until(() -> verify.getString(R.string.verify_code_invalid).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(verify).getNextStartedActivity());
	}

	/** J4: the account site's success redirect becomes a code grant that logs in; a cancel reloads the login page. */
	@Test
	public void thirdPartyRedirectLogsIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.weibo_iv).performClick();
		ThirdPartActivity third = Robolectric.buildActivity(ThirdPartActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		WebView webView = (WebView) third.findViewById(R.id.wv1);
		String page = shadowOf(webView).getLastLoadedUrl();
		assertEquals("https://pp.sohu.com/auth/mobile/weibo?display=mobile", page);
		String form = fetch(page, null);
		assertTrue(form.contains("/weibo/authorize"));
		// A cancel on the site goes back to the login page, not to the failure page again.
		Matcher cancel = Pattern.compile("href=\"([^\"]+)\"").matcher(form);
		assertTrue(cancel.find());
		// The first href in the form is the site's cancel link; resolved against the page, it is
		// handed to onPageStarted as if the WebView had followed it.
		shadowOf(webView).getWebViewClient().onPageStarted(webView, new URL(new URL(page), cancel.group(1)).toString(), null);
		assertEquals(page, shadowOf(webView).getLastLoadedUrl());

		// What the WebView does when the person authorizes on the site: follow its redirect.
		String name = "eve" + Store.get().newId();
		HttpURLConnection c = (HttpURLConnection) new URL(
				"https://pp.sohu.com/auth/mobile/weibo/authorize?user=" + name).openConnection();
		// Redirects are not followed, so the 302 and its Location, the success URL, can be read
		// directly.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		String success = c.getHeaderField("Location");
		// The redirect's cookie is put where the WebView would have stored it, before the client
		// is shown the success URL.
		CookieManager.getInstance().setCookie(success, c.getHeaderField("Set-Cookie"));
		shadowOf(webView).getWebViewClient().onPageStarted(webView, success, null);

		Intent bind = waitNext(third, BindActivity.class);
		// A new third-party account has no phone, and its name is the provider prefix followed by
		// the site's user name.
		assertEquals("", bind.getStringExtra(BindActivity.PHONE_BOUND));
		assertEquals("weibo:" + name, Store.get().userByToken(CurrentUser.getAuthToken()).name);
	}

	/** J5: forgot password opens the account site's page, whose code resets the password; the new one logs in. */
	@Test
	public void forgotPasswordResetsThroughAccountSite() throws Exception {
		Store.User user = Store.get().createUser("fay" + Store.get().newId(), "old");
		user.phone = newPhone();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Handlers are called directly with a null view, as login and bindTel are here.
		login.forgotPwd(null);
		ForgotActivity forgot = Robolectric.buildActivity(ForgotActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		String page = shadowOf((WebView) forgot.findViewById(R.id.forgot_wv)).getLastLoadedUrl();
		assertTrue(fetch(page, null).contains("<form"));

		// The reset is made with plain form posts, as the WebView would send them, rather than
		// through the page.
		assertTrue(fetch("http://pp.sohu.com/mobile/password/forgot", "phone=" + user.phone)
				.contains("code was sent"));
		fetch("http://pp.sohu.com/mobile/password/reset", "phone=" + user.phone + "&code="
				+ AccountApi.lastCode(user.phone) + "&password=new1");
		// The old password has been replaced, so the new one must reach the bind screen.
		waitNext(loginAs(user.name, "new1"), BindActivity.class);
		assertEquals(user, Store.get().userByToken(CurrentUser.getAuthToken()));
	}

	/** J6: with no bound phone the bind screen binds one by SMS code (a wrong code is refused); skip goes on. */
	@Test
	public void bindPhoneAfterLogin() throws Exception {
		Store.User user = com.sohu.sonmi.TestUsers.loggedIn("gus");
		Intent bound = new Intent(RuntimeEnvironment.getApplication(), BindActivity.class);
		BindActivity bind = Robolectric.buildActivity(BindActivity.class, bound).setup().get();
		// Skip on the bind screen goes straight on to ProgressWheelActivity.
		bind.findViewById(R.id.step_btn).performClick();
		assertEquals(ProgressWheelActivity.class.getName(),
				shadowOf(bind).getNextStartedActivity().getComponent().getClassName());

		// The bind link opens ModifyActivity, whose number and code steps use the same tel_et and
		// step_btn as registration.
		bind.bindTel(null);
		ModifyActivity number = Robolectric.buildActivity(ModifyActivity.class,
				shadowOf(bind).getNextStartedActivity()).setup().get();
		String phone = newPhone();
		Intent code = submit(number, phone);
		ModifyActivity verify = Robolectric.buildActivity(ModifyActivity.class, code).setup().get();
		type(verify, AccountApi.lastCode(phone).equals("000000") ? "111111" : "000000");
		verify.findViewById(R.id.step_btn).performClick();
		Waits.until(() -> verify.getString(R.string.invalid_verify_code).equals(ShadowToast.getTextOfLatestToast()));
		// The right code binds the phone on the server and locally, then opens the main screen.
		Intent main = submit(verify, AccountApi.lastCode(phone));
		assertEquals(SonmiActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(phone, user.phone);
		assertEquals(phone, LoginUtils.getPhoneNum(verify));
	}

	private static int phones = 0;

	private static String newPhone() {
		// "139" plus eight digits: microseconds from nanoTime plus a counter, modulo 10^8 and
		// zero-padded. For example, 123456789012 µs with the counter at 0 gives "13956789012"; the
		// counter separates two calls in the same microsecond.
		return String.format("139%08d", (System.nanoTime() / 1000 + phones++) % 100000000);
	}

	private static LoginActivity loginAs(String name, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.user_name_et)).setText(name);
		((EditText) login.findViewById(R.id.user_pwd_et)).setText(password);
		login.login(null);
		// The spinner shows at once; the caller waits for the outcome.
		assertEquals(View.VISIBLE, login.findViewById(R.id.status_pb).getVisibility());
		return login;
	}

	/**
	 * Each step screen used here takes its input in tel_et.
	 */
	private static void type(Activity a, String text) {
		((EditText) a.findViewById(R.id.tel_et)).setText(text);
	}

	/** Types into the step's field, taps its button, and returns the screen it opens. */
	private static Intent submit(Activity a, String text) throws Exception {
		type(a, text);
		a.findViewById(R.id.step_btn).performClick();
		// A one-element array lets the lambda keep the intent it read; getNextStartedActivity
		// removes that intent from the queue, so it could not be read again.
		Intent[] next = new Intent[1];
		Waits.until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	private static Intent waitNext(Activity a, Class<?> screen) throws Exception {
		Intent[] next = new Intent[1];
		Waits.until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(screen.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** A GET, or a form POST when a body is given, as the WebView would send it. */
	private static String fetch(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		// Any status other than 200 fails the test before the body is read.
		assertEquals(200, c.getResponseCode());
		// The \A delimiter makes the whole body one token; an empty body makes next throw.
		return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}
}
