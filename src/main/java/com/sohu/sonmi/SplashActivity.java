package com.sohu.sonmi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher. Stays at the root of the task under the other screens, so that
 * LoginUtils.exitApplication (action "exit_app" with CLEAR_TOP) can end the app through it and
 * KeyGuardManager can reach it; otherwise it opens the cover.
 */
public class SplashActivity extends Activity {

	public final static String EXIT_APP = "exit_app";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHashMap.getInstance().put(SplashActivity.class, this);
		if (EXIT_APP.equals(getIntent().getAction())) {
			finish();
			return;
		}
		startActivity(new Intent(this, CoverActivity.class));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (EXIT_APP.equals(intent.getAction())) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityHashMap.getInstance().remove(SplashActivity.class);
	}
}
