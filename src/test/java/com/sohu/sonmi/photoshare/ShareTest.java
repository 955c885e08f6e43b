/*
 * Checks photo sharing against stub provider and share APIs. Helpers seed the state: addPhoto puts
 * a photo in the stub store, and bound writes a provider token where ShareUtils reads it.
 * openShare starts the share screen with the photos as beans and waits until their images are in
 * the disc cache. Binding is done over real HTTP against the stub sign-in site: bindThroughSite
 * follows its redirects with a cookie and feeds the final URL to the app's WebViewClient. Outcomes
 * are read from toasts, WXAPI log lines and the stub's recorded uploads and shares.
 */
package com.sohu.sonmi.photoshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.sohu.sonmi.R;
import com.sohu.sonmi.TestUsers;
import com.sohu.sonmi.Waits;
import com.sohu.sonmi.photo.PhotoItemBean;
import com.sohu.sonmi.phototime.PhotoTimeAdapter;
import com.sohu.sonmi.restful.SonmiClient;

import java.awt.Color;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpHost;
import org.apache.http.params.HttpParams;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stub.ShareApi;
import stub.Store;
import stub.StubRunner;

@RunWith(StubRunner.class)
public class ShareTest {

	/**
	 * This is the application context that the tests use for preferences and string resources.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** J13: one photo goes straight to the provider (Qzone: QQ's "me", then the upload). */
	@Test
	public void onePhotoGoesStraightToQzone() throws Exception {
		Store.User user = TestUsers.loggedIn("single");
		Store.Photo photo = addPhoto(user);
		// The token comes from the stub's own bind, so the provider accepts it and the share skips
		// the bind page.
		bound("qq", ShareApi.bind(user, "qq").token);
		PhotoShareActivity activity = openShare(photo);
		// Earlier tests may have added uploads, so the new one is read at this index.
		int before = ShareApi.uploads.size();

		activity.findViewById(R.id.qzone_share).performClick();
		waitToast(R.string.share_succeed);
		assertEquals(View.GONE, activity.findViewById(R.id.share_pb).getVisibility());
		ShareApi.Upload up = ShareApi.uploads.get(before);
		assertEquals("qq", up.provider);
		assertArrayEquals(photo.bytes, up.picture);

		// WeChat takes the image with its thumb; while the image is not on disc it is told to wait
		activity.findViewById(R.id.wechat_share).performClick();
		// WeChat is seen only through the WXAPI log line that starts with "request taken: img".
		waitWeChat("img");
		// With the full image gone from the disc cache, the next WeChat tap meets the
		// image-loading case.
		DiscCacheUtil.removeFromCache(photo.url, ImageLoader.getInstance().getDiscCache());
		activity.findViewById(R.id.wechat_share).performClick();
		waitToast(R.string.share_image_loading);
	}

	/** J13: an unbound provider is bound first; then three photos are shared through the server. */
	@Test
	public void unboundRenrenIsBoundThenThreePhotosShared() throws Exception {
		Store.User user = TestUsers.loggedIn("multi");
		Store.Photo[] photos = { addPhoto(user), addPhoto(user), addPhoto(user) };
		// No token is stored for "renren", so the share button must start BindShareActivity for a
		// result.
		PhotoShareActivity activity = openShare(photos);

		activity.findViewById(R.id.renren_share).performClick();
		ShadowActivity.IntentForResult bindStart = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(BindShareActivity.class.getName(), bindStart.intent.getComponent().getClassName());
		BindShareActivity bind = Robolectric.buildActivity(BindShareActivity.class, bindStart.intent).setup().get();
		bindThroughSite(bind);
		Waits.until(bind::isFinishing);
		// The bind page finishes itself. Its result code and intent are passed back by hand, and
		// the share screen then goes ahead with the share.
		shadowOf(activity).receiveResult(bindStart.intent, shadowOf(bind).getResultCode(),
				shadowOf(bind).getResultIntent());

		waitToast(R.string.share_succeed);
		ShareApi.Share share = ShareApi.shares.get(ShareApi.shares.size() - 1);
		assertEquals("renren", share.shareTo);
		// The share holds the three photos in the order they were selected.
		assertArrayEquals(photos, share.photos.toArray());
		assertEquals(View.GONE, activity.findViewById(R.id.share_pb).getVisibility());

		// Moments takes the portfolio's page with a thumb
		activity.findViewById(R.id.moments_share).performClick();
		waitWeChat("webpage");
	}

	/** J13: binding and unbinding show in the account list. */
	@Test
	public void accountListShowsBindAndUnbind() throws Exception {
		TestUsers.loggedIn("accounts");
		// This is the settings BindShareActivity, not the share package's class of the same simple
		// name, hence the full name.
		ActivityController<com.sohu.sonmi.settings.BindShareActivity> controller = Robolectric
				.buildActivity(com.sohu.sonmi.settings.BindShareActivity.class).setup();
		com.sohu.sonmi.settings.BindShareActivity list = controller.get();
		CheckBox weibo = (CheckBox) list.findViewById(R.id.weibo_bind_cb);
		Button weiboBtn = (Button) list.findViewById(R.id.weibo_share_btn);
		assertFalse(weibo.isChecked());

		weiboBtn.performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals("weibo", next.getStringExtra("PROVIDER"));
		BindShareActivity bind = Robolectric.buildActivity(BindShareActivity.class, next).setup().get();
		bindThroughSite(bind);
		Waits.until(bind::isFinishing);
		// Pausing and resuming makes the account list read the bindings again after the bind page
		// stored the token.
		controller.pause().resume();
		assertTrue(weibo.isChecked());
		assertEquals(app.getString(R.string.bound), weiboBtn.getText().toString());

		weiboBtn.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work queued by the confirmation before the checkbox and
		// token are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(weibo.isChecked());
		// After unbinding, ShareUtils reports an empty token for "weibo".
		assertEquals("", ShareUtils.getBindToken(app, "weibo"));
	}

	/**
	 * A token the provider no longer knows, or a multi-photo share with no reply: the share fails
	 * with its toast and the progress goes.
	 */
	@Test
	public void staleTokenShowsShareFailed() throws Exception {
		Store.User user = TestUsers.loggedIn("stale");
		Store.Photo photo = addPhoto(user);
		// "revoked" is a token the stub provider does not know, so the upload is refused.
		bound("qq", "revoked");
		PhotoShareActivity activity = openShare(photo);

		activity.findViewById(R.id.qzone_share).performClick();
		waitToast(R.string.share_failed);
		assertEquals(View.GONE, activity.findViewById(R.id.share_pb).getVisibility());

		bound("weibo", ShareApi.bind(user, "weibo").token);
		PhotoShareActivity multi = openShare(photo, addPhoto(user));
		// The client field is static and private, so it is read by reflection with a null target.
		Field client = SonmiClient.class.getDeclaredField("client");
		client.setAccessible(true);
		HttpParams params = ((AsyncHttpClient) client.get(null)).getHttpClient().getParams();
		// A default proxy on the loopback address sends every request of this client there, so the
		// multi-photo share gets no reply.
		params.setParameter("http.route.default-proxy", new HttpHost("127.0.0.1", 9));
		try {
			// The earlier share-failed toast is cleared so the wait must see a new one.
			ShadowToast.reset();
			multi.findViewById(R.id.weibo_share).performClick();
			waitToast(R.string.share_failed);
		} finally {
			// The client is static and shared, so the proxy is removed even when the wait fails.
			params.removeParameter("http.route.default-proxy");
		}
		assertEquals(View.GONE, multi.findViewById(R.id.share_pb).getVisibility());
	}

	/** A cancelled sign-in goes back to the bind page, not to the failure page again. */
	@Test
	public void cancelledBindReturnsToBindPage() throws Exception {
		TestUsers.loggedIn("cancel");
		Intent intent = new Intent(app, BindShareActivity.class).putExtra("PROVIDER", "qq");
		BindShareActivity bind = Robolectric.buildActivity(BindShareActivity.class, intent).setup().get();
		WebView web = (WebView) bind.findViewById(R.id.wv1);
		// The bind page's URL is the one the WebView loaded. Its Location header leads to the
		// sign-in page, whose first href is taken as the cancel link.
		String page = shadowOf(web).getLastLoadedUrl();
		assertTrue(page.startsWith("https://pp.photo.example/bind/mobile/qq?"));
		String signIn = get(page, null).getHeaderField("Location");
		Matcher cancel = Pattern.compile("href=\"([^\"]+)\"").matcher(body(get(signIn, null)));
		assertTrue(cancel.find());
		// The link is resolved against the sign-in URL and given to the WebViewClient. The WebView
		// must then reload the bind page, not a failure page.
		shadowOf(web).getWebViewClient().onPageStarted(web, new URL(new URL(signIn), cancel.group(1)).toString(), null);
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
	}

	private static Store.Photo addPhoto(Store.User user) {
		// The time is in seconds since the epoch, and the place is 0, 0.
		return Store.get().addPhoto(user, Store.jpeg(64, 48, Color.BLUE), System.currentTimeMillis() / 1000, 0, 0);
	}

	private void bound(String provider, String token) {
		// The key is the preference file's name followed by the provider. commit writes
		// synchronously, so the screen reads the token at once.
		app.getSharedPreferences(ShareUtils.PREFERENCE_PROVIDER, Context.MODE_PRIVATE).edit()
				.putString(ShareUtils.PREFERENCE_PROVIDER + provider, token).commit();
	}

	/** The share screen as its callers start it, once its photos are loaded. */
	private static PhotoShareActivity openShare(Store.Photo... photos) throws Exception {
		final ArrayList<PhotoItemBean> selects = new ArrayList<PhotoItemBean>();
		for (Store.Photo p : photos) {
			// The JSON round trip turns the stub's photo record into the bean form the callers
			// pass in the intent.
			selects.add(JSON.parseObject(JSON.toJSONString(p.json()), PhotoItemBean.class));
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoShareActivity.class);
		intent.putExtra(PhotoShareActivity.PHOTO_SHARE_SELECT_RESULT, selects);
		PhotoShareActivity activity = Robolectric.buildActivity(PhotoShareActivity.class, intent).setup().get();
		// The first photo's full image must be on disc before any share, since the WeChat share
		// reads it from there.
		Waits.until(() -> DiscCacheUtil.findInCache(selects.get(0).getPhoto_url(),
				ImageLoader.getInstance().getDiscCache()) != null);
		// the thumb that the time line has cached
		ImageLoader.getInstance().loadImageSync(selects.get(0).getPhoto_url() + PhotoTimeAdapter.IMAGE_SIZE_150,
				new DisplayImageOptions.Builder().cacheOnDisc(true).build());
		return activity;
	}

	/** Does what the person does in the WebView: sign in at the site and authorize; the app's
	 * WebViewClient then sees the success URL with the site's cookie. */
	private static void bindThroughSite(BindShareActivity bind) throws Exception {
		WebView web = (WebView) bind.findViewById(R.id.wv1);
		HttpURLConnection page = get(shadowOf(web).getLastLoadedUrl(), null);
		// Only the name=value pair before the first semicolon is kept, dropping the cookie's
		// attributes.
		String cookie = page.getHeaderField("Set-Cookie").split(";")[0];
		String signIn = page.getHeaderField("Location");
		String form = body(get(signIn, cookie));
		// This captures the form action and one named field. For example, action="a" with
		// name="ok" value="1" gives the submit URL "a?ok=1", resolved against the sign-in page.
		Matcher action = Pattern.compile("action=\"([^\"]+)\".*name=\"(\\w+)\" value=\"(\\w+)\"").matcher(form);
		assertTrue(action.find());
		String submit = new URL(new URL(signIn), action.group(1)) + "?" + action.group(2) + "=" + action.group(3);
		String success = get(submit, cookie).getHeaderField("Location");
		// The site's cookie is placed in CookieManager for the success URL, so the app can read it
		// when its client sees that URL.
		CookieManager.getInstance().setCookie(success, cookie);
		shadowOf(web).getWebViewClient().onPageStarted(web, success, null);
	}

	private static HttpURLConnection get(String url, String cookie) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so each Location header can be read and stepped through one
		// hop at a time.
		c.setInstanceFollowRedirects(false);
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		// Reading the response code sends the request and waits for the reply before the
		// connection is returned.
		c.getResponseCode();
		return c;
	}

	private static String body(HttpURLConnection c) throws Exception {
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The delimiter "\\A" matches only at the start of input, so the whole body comes back
			// as one token.
			return s.useDelimiter("\\A").next();
		}
	}

	private static void waitWeChat(final String type) throws Exception {
		Waits.until(() -> ShadowLog.getLogsForTag("WXAPI").stream().anyMatch(l -> l.msg.startsWith("request taken: " + type)));
	}

	private void waitToast(final int id) throws Exception {
		// The wait polls until the latest toast's text equals the given string resource.
		Waits.until(() -> app.getString(id).equals(ShadowToast.getTextOfLatestToast()));
	}
}
