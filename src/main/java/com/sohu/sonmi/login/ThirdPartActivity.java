/*
 * Runs a third-party login inside a WebView. The launching intent names the provider by a view id,
 * which picks the path segment of the mobile auth URL that is loaded. A WebViewClient watches each
 * page start. When a URL under the auth base contains "success", it stops loading, reads and then
 * clears the cookies, and sends the grantcode, state and token query parameters plus the cookie
 * string to LoginUtils.getRemoteAccessToken through getToken. A URL containing "failure" reloads
 * the login page, and MobclickAgent page tracking runs from onResume to onPause.
 */
package com.sohu.sonmi.login;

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

import com.sohu.sonmi.R;
import com.sohu.sonmi.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class ThirdPartActivity extends Activity {
    /**
     * Base of the auth pages; any URL starting with it is treated as part of the login exchange
     * rather than one of the provider's own pages.
     */
    private static final String PP_AUTH_URL = "https://pp.sohu.com/auth/mobile";
    private String thirdPartName;
    private View progressBar;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.third_part_layout);
        progressBar = findViewById(R.id.progress_layout);
        progressBar.setVisibility(View.VISIBLE);
        String rawUrl = PP_AUTH_URL + "/";

        // The extra holds the id of the tapped provider icon, defaulting to 0. Each id maps to the
        // provider name used as the last path segment; for example, weibo_iv yields the segment
        // weibo followed by ?display=mobile.
        int providerId = getIntent().getIntExtra(
                "com.sohu.sonmiTHIRD_PART_NAME", 0);

        switch (providerId) {
        case R.id.qq_iv:
            thirdPartName = "qq";
            break;
        case R.id.weibo_iv:
            thirdPartName = "weibo";
            break;
        case R.id.renren_iv:
            thirdPartName = "renren";
            break;
        }

        rawUrl = rawUrl + thirdPartName + "?display=mobile";
        // Final copy so the anonymous client can reload the same login page after a failure.
        final String loginUrl = rawUrl;

        final WebView webView = (WebView) findViewById(R.id.wv1);
        webView.requestFocus(View.FOCUS_DOWN);
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, final String url,
                    Bitmap favicon) {
                Utils.printLog(url);
                // 隐藏网络图片
                webSettings.setBlockNetworkImage(true);
                if (url.startsWith(PP_AUTH_URL)) {
                    // stopLoading keeps the success page from rendering. The cookie string is read
                    // before removeAllCookie, so it can be handed on and then cleared for the next
                    // login.
                    if (url.contains("success")) {
                        // 成功获取 access token
                        // 停止网络请求
                        view.stopLoading();

                        CookieSyncManager.createInstance(ThirdPartActivity.this);
                        CookieManager cookieManager = CookieManager
                                .getInstance();
                        String cookieStr = cookieManager.getCookie(url);
                        // 删除cookie
                        cookieManager.removeAllCookie();

                        Map<String, String> params = LoginUtils
                                .getQueryParams(url);
                        // 回调 对access token进行处理
                        getToken(params.get("grantcode"),
                                params.get("state"), params.get("token"),
                                cookieStr);

                        // Hiding the WebView leaves only the progress layout visible while the
                        // token is fetched.
                        webView.setVisibility(View.INVISIBLE);

                    } else if (url.contains("failure")) {
                        // 重新加载登录页面
                        webView.loadUrl(loginUrl);
                    }

                    // The progress layout is shown at the start of every auth URL, including the
                    // first login page, and is hidden only when a page outside the auth base
                    // finishes.
                    progressBar.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // 显示网络图片
                webSettings.setBlockNetworkImage(false);
                if (!url.startsWith(PP_AUTH_URL)) {
                    progressBar.setVisibility(View.GONE);
                }
                super.onPageFinished(view, url);
            }

        });
        webView.loadUrl(rawUrl);
    }

    /**
     * Forwards the provider name chosen in onCreate, together with the values from the success
     * redirect, to LoginUtils.
     */
    protected void getToken(String grantcode, String state, String token,
            String cookie) {
        LoginUtils.getRemoteAccessToken(this, thirdPartName, grantcode, state,
                token, cookie);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(ThirdPartActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(ThirdPartActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

    /**
     * Plays the slide-right transition whenever the activity closes.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

}
