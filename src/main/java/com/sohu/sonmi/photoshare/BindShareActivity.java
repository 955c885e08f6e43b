/*
 * Runs a WebView that binds an outside account for the provider named in the "PROVIDER" extra. It
 * opens the bind URL with the current user's auth token. A WebViewClient checks every page start
 * under the bind base. A "success" URL stops the web flow, takes the cookie, clears all cookies
 * and passes state, code and cookie to ShareUtils.bindThirdPart. A "failure" URL reloads the start
 * page.
 */
package com.sohu.sonmi.photoshare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sohu.sonmi.ActivityLifeManager;
import com.sohu.sonmi.R;
import com.sohu.sonmi.login.LoginUtils;
import com.sohu.sonmi.models.CurrentUser;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 网页绑定第三方帐号幕后操作类 继承Activity
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class BindShareActivity extends Activity {
	/**
	 * Base of the bind flow; the start URL and the success and failure redirects are all matched
	 * by this prefix.
	 */
	private static final String PP_BIND_URL = "https://pp.photo.example/bind/mobile";
	private View progressBar;
	private WebView webView;

	/**
	 * 创建Activity
	 * 
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.third_part_layout);
		progressBar = this.findViewById(R.id.progress_layout);
		progressBar.setVisibility(View.VISIBLE);
		// The intent must carry extras with a "PROVIDER" string; PhotoShareActivity.bindShare
		// passes "qq", "weibo" or "renren", giving for example
		// .../bind/mobile/weibo?access_token=...&display=mobile.
		final String provider = (String) getIntent().getExtras().get("PROVIDER");
		final String bindUrl = PP_BIND_URL + "/" + provider + "?access_token=" + CurrentUser.getAuthToken() + "&display=mobile";
		webView = (WebView) this.findViewById(R.id.wv1);
		final WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Network images are blocked at each page start and unblocked in onPageFinished,
				// so page text shows before pictures.
				webSettings.setBlockNetworkImage(true);
				if (url.startsWith(PP_BIND_URL)) {
					if (url.contains("success")) {
						webView.stopLoading();
						// The cookie is read before removeAllCookie so its value still reaches
						// bindThirdPart, while later bind flows start with no stored cookies.
						CookieSyncManager.createInstance(BindShareActivity.this);
						CookieManager cookieManager = CookieManager.getInstance();
						String cookie = cookieManager.getCookie(url);
						cookieManager.removeAllCookie();
						Map<String, String> params = LoginUtils.getQueryParams(url);
						String state = params.get("state");
						String code = params.get("code");
						ShareUtils.bindThirdPart(BindShareActivity.this, provider, state, code, cookie);
						webView.setVisibility(View.INVISIBLE);
					} else if (url.contains("failure")) {
						// A failed attempt restarts the flow from the same start URL.
						webView.loadUrl(bindUrl);
					}
					// The overlay stays up for every bind-base URL, including the success and
					// failure redirects.
					progressBar.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				webSettings.setBlockNetworkImage(false);
				// The overlay is hidden only once a page outside the bind base has finished, such
				// as the provider's own login page.
				if (!url.startsWith(PP_BIND_URL)) {
					progressBar.setVisibility(View.GONE);
				}
				super.onPageFinished(view, url);
			}
		});
		webView.loadUrl(bindUrl);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(BindShareActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
		ActivityLifeManager.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(BindShareActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
		ActivityLifeManager.onPause(this);
	}

}
