/*
 * Shows the passport site's password recovery page in a WebView, with JavaScript enabled and a
 * progress view shown until the page finishes loading. Links open inside the same WebView.
 * back(View) has the signature of a click handler and closes the screen, and finish adds a
 * slide-out transition. onResume and onPause report the page to Umeng analytics.
 */
package com.sohu.sonmi.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sohu.sonmi.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 找回密码: 在通行证网站的找回密码页面中完成
 */
@SuppressLint("SetJavaScriptEnabled")
public class ForgotActivity extends Activity {
    private static final String PP_FORGOT_URL = "http://pp.sohu.com/mobile/password/forgot?display=mobile";
    private WebView webView;
    private View progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_layout);
        ((TextView) findViewById(R.id.info_title_tv))
                .setText(R.string.forgot_password);
        findViewById(R.id.step_btn).setVisibility(View.GONE);
        progressBar = findViewById(R.id.progress_layout);
        // The progress view is shown only here, so it covers the first load only; later page loads
        // inside the WebView show no progress.
        progressBar.setVisibility(View.VISIBLE);

        webView = (WebView) findViewById(R.id.forgot_wv);
        // The SuppressLint on the class covers the lint warning this call would raise.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 页面内跳转仍在本界面中打开
                view.loadUrl(url);
                // Returning true tells the WebView the app has handled the URL, so the link is not
                // passed to an outside browser.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // May run for every page and redirect; hiding a view that is already gone changes
                // nothing.
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        });
        webView.loadUrl(PP_FORGOT_URL);
    }

    public void back(View v) {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(ForgotActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(ForgotActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish(), so the slide-to-right pair takes the place of the default
        // exit animation.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }
}
