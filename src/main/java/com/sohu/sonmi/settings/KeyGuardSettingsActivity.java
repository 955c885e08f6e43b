/*
 * Shows the lock settings screen: a switch that turns the password lock on or off, plus rows that
 * open the password change and interval screens. The switch state and the visibility of both rows
 * start from the enabled flag stored through SettingsUtil. On touch-down, onTouch starts the
 * disable or create password screen for a result, chosen by whether the switch is checked.
 * onActivityResult then updates the switch and rows from the returned result code. Every resume
 * and pause is reported to the analytics page timer and to ActivityLifeManager.
 */
package com.sohu.sonmi.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.TextView;

import com.sohu.sonmi.ActivityLifeManager;
import com.sohu.sonmi.R;
import com.sohu.sonmi.keyguard.PwdKeyGuardActivity;
import com.sohu.sonmi.keyguard.PwdKeyGuardChangeActivity;
import com.sohu.sonmi.keyguard.PwdKeyGuardCreateActivity;
import com.sohu.sonmi.widgets.SwitchButton;
import com.umeng.analytics.MobclickAgent;

public class KeyGuardSettingsActivity extends Activity implements
		OnClickListener, OnTouchListener {
	/**
	 * Only its background is changed, in the create-result branch; it has no click listener.
	 */
	private TextView keyGuardControl;
	private TextView keyGuardChange;
	private TextView keyGuardInterval;
	private SwitchButton keyGuardControlSwb;
	/**
	 * Visible only while the lock is on; toggled together with keyGuardIntervalLayout.
	 */
	private View keyGuardChangeLayout;
	private View keyGuardIntervalLayout;
	/**
	 * Request code for both child screens; onActivityResult ignores it and dispatches on
	 * resultCode.
	 */
	public static final int ACTIVITY_REQUEST = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_keyguard_layout);
		init();
	}

	private void init() {
		((TextView) findViewById(R.id.info_title_tv))
				.setText(R.string.key_guard_settings_title);
		findViewById(R.id.step_btn).setVisibility(View.GONE);
		keyGuardControl = (TextView) findViewById(R.id.key_guard_settings_control);
		keyGuardChange = (TextView) findViewById(R.id.key_guard_settings_change);
		// The row TextViews carry the click listener and are told apart by id in onClick.
		keyGuardChange.setOnClickListener(this);
		keyGuardInterval = (TextView) findViewById(R.id.key_guard_settings_interval);
		keyGuardInterval.setOnClickListener(this);

		keyGuardControlSwb = (SwitchButton) findViewById(R.id.key_guard_settings_control_swb);
		// The switch, and the change and interval rows, start from the stored flag.
		boolean keyguardEnable = SettingsUtil.isKeyGuardEnable(this);
		keyGuardControlSwb.setChecked(keyguardEnable);
		// A touch listener rather than a click listener, so the child screen starts on touch-down.
		keyGuardControlSwb.setOnTouchListener(this);

		keyGuardChangeLayout = findViewById(R.id.key_guard_settings_change_layout);
		keyGuardIntervalLayout = findViewById(R.id.key_guard_settings_interval_layout);
		keyGuardChangeLayout.setVisibility(keyguardEnable ? View.VISIBLE : View.GONE);
		keyGuardIntervalLayout.setVisibility(keyguardEnable ? View.VISIBLE : View.GONE);
	}

	/**
	 * Goes through the finish override, so leaving this way also plays the slide-back animation.
	 */
	public void back(View v) {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page is reported under the simple class name, and onPageEnd in onPause must use the
		// same name.
		MobclickAgent.onPageStart(KeyGuardSettingsActivity.class
				.getSimpleName());
		MobclickAgent.onResume(this);
		ActivityLifeManager.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(KeyGuardSettingsActivity.class
				.getSimpleName());
		MobclickAgent.onPause(this);
		ActivityLifeManager.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.key_guard_settings_change:
			Intent intent = new Intent(this, PwdKeyGuardChangeActivity.class);
			startActivity(intent);
			break;
		case R.id.key_guard_settings_interval:
			intent = new Intent(this, KeyGuardSettingsIntervalActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		// Runs after the switch for every click; only the two rows register this listener, so it
		// follows one of the two starts.
		overridePendingTransition(R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A result with no Intent is ignored, so the create and disable results only take effect
		// when the child returns data.
		if (data == null) {
			return;
		}
		// The same request code is used for create and disable, so the result code alone tells
		// which child finished.
		switch (resultCode) {
		// The lock was turned on. This branch only updates views and does not write the enabled
		// flag.
		case PwdKeyGuardCreateActivity.KEY_GUARD_CREATE_RESPONSE:
			keyGuardControl
					.setBackgroundResource(R.drawable.leba_bg_top_unselected);
			keyGuardChangeLayout.setVisibility(View.VISIBLE);
			keyGuardIntervalLayout.setVisibility(View.VISIBLE);
			keyGuardControlSwb.setChecked(true);
			break;
		// The lock was turned off. The flag is cleared and the stored password is overwritten
		// with an empty string.
		case PwdKeyGuardActivity.KEY_GUARD_DISABLE_RESPONSE:
			SettingsUtil.setKeyGuardEnable(this, false);
			SettingsUtil.setKeyGuardPwd(this, "");
			keyGuardChangeLayout.setVisibility(View.GONE);
			keyGuardIntervalLayout.setVisibility(View.GONE);
			keyGuardControlSwb.setChecked(false);
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		// The reverse slide runs for every finish, whether it comes from back() or elsewhere.
		super.finish();
		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = false;
		// Only ACTION_DOWN acts and is consumed by returning true; every other action returns
		// false.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Checked means the lock is on, so the touch asks to disable it; unchecked asks to
			// create a password.
			if (keyGuardControlSwb.isChecked()) {
				Intent intent = new Intent(this, PwdKeyGuardActivity.class);
				intent.setAction("disable");
				startActivityForResult(intent, ACTIVITY_REQUEST);
			} else {
				Intent intent = new Intent(this, PwdKeyGuardCreateActivity.class);
				intent.setAction("create");
				startActivityForResult(intent, ACTIVITY_REQUEST);
			}
			overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.slide_out_to_left);
			result = true;
		}
		return result;
	}

}
