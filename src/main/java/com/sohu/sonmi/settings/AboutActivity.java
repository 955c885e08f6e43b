/*
 * Shows the about screen with the installed versionName filled into the about_version string. On
 * each resume and pause it reports page start and end to MobclickAgent and ActivityLifeManager.
 */
package com.sohu.sonmi.settings;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sohu.sonmi.ActivityLifeManager;
import com.sohu.sonmi.R;
import com.sohu.sonmi.utils.Utils;
import com.umeng.analytics.MobclickAgent;

/**
 * About screen: the app name and its version.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		((TextView) findViewById(R.id.info_title_tv)).setText(R.string.about);
		findViewById(R.id.step_btn).setVisibility(View.GONE);

		// Stays empty when the package lookup fails, so the text is still set, just without a
		// version.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Utils.printLog(e.toString());
		}
		((TextView) findViewById(R.id.about_version_tv)).setText(getString(
				R.string.about_version, version));
	}

	/**
	 * Public with a single View parameter, the form an android:onClick handler needs.
	 */
	public void back(View view) {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(AboutActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
		ActivityLifeManager.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(AboutActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
		ActivityLifeManager.onPause(this);
	}

	@Override
	public void finish() {
		// Every finish, including the one from back, plays the slide-to-right pair instead of the
		// default exit animation.
		super.finish();
		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
	}
}
