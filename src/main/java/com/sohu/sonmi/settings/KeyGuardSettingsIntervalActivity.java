/*
 * Lets the user pick the lock interval from four radio buttons and saves the choice through
 * SettingsUtil. initCheck selects the button matching the stored value before the change listener
 * is attached, so restoring it neither writes it back nor closes the screen. Any later selection
 * stores the matching SettingsConstants value, closes the screen and shows a confirmation toast.
 */
package com.sohu.sonmi.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sohu.sonmi.ActivityLifeManager;
import com.sohu.sonmi.R;
import com.umeng.analytics.MobclickAgent;

public class KeyGuardSettingsIntervalActivity extends Activity implements
		RadioGroup.OnCheckedChangeListener {
	private RadioGroup intervalRaidoGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_keyguard_interval_layout);
		init();
	}

	private void init() {
		((TextView) findViewById(R.id.info_title_tv))
				.setText(R.string.key_guard_settings_interval);
		findViewById(R.id.step_btn).setVisibility(View.GONE);

		intervalRaidoGroup = (RadioGroup) findViewById(R.id.key_guard_interval_rg);
		// Must run before setOnCheckedChangeListener, otherwise the initial check would fire
		// onCheckedChanged and finish the screen at once.
		initCheck();
		intervalRaidoGroup.setOnCheckedChangeListener(this);
	}

	private void initCheck() {
		int interval = SettingsUtil.getKeyGuardInterval(this);
		// A stored value that matches none of the four constants leaves every button unchecked.
		switch (interval) {
		case SettingsConstants.KEY_GUARD_INTERVAL_NOW:
			intervalRaidoGroup.check(R.id.key_guard_interval_now_rb);
			break;
		case SettingsConstants.KEY_GUARD_INTERVAL_ONE:
			intervalRaidoGroup.check(R.id.key_guard_interval_one_rb);
			break;
		case SettingsConstants.KEY_GUARD_INTERVAL_TWO:
			intervalRaidoGroup.check(R.id.key_guard_interval_two_rb);
			break;
		case SettingsConstants.KEY_GUARD_INTERVAL_THREE:
			intervalRaidoGroup.check(R.id.key_guard_interval_three_rb);
			break;
		default:
			break;
		}
	}

	/**
	 * Goes through the finish override, so the slide-back animation also plays here.
	 */
	public void back(View v) {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(KeyGuardSettingsIntervalActivity.class
				.getSimpleName());
		MobclickAgent.onResume(this);
		ActivityLifeManager.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(KeyGuardSettingsIntervalActivity.class
				.getSimpleName());
		MobclickAgent.onPause(this);
		ActivityLifeManager.onPause(this);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
	}

	@Override
	public void onCheckedChanged(RadioGroup view, int checkedId) {
		// An id outside the four cases writes nothing, but the screen still closes and shows the
		// success toast.
		switch (checkedId) {
		case R.id.key_guard_interval_now_rb:
			SettingsUtil.setKeyGuardInterval(this,
					SettingsConstants.KEY_GUARD_INTERVAL_NOW);
			break;
		case R.id.key_guard_interval_one_rb:
			SettingsUtil.setKeyGuardInterval(this,
					SettingsConstants.KEY_GUARD_INTERVAL_ONE);
			break;
		case R.id.key_guard_interval_two_rb:
			SettingsUtil.setKeyGuardInterval(this,
					SettingsConstants.KEY_GUARD_INTERVAL_TWO);
			break;
		case R.id.key_guard_interval_three_rb:
			SettingsUtil.setKeyGuardInterval(this,
					SettingsConstants.KEY_GUARD_INTERVAL_THREE);
			break;
		default:
			break;
		}
		
		// The screen closes on the first selection; the toast is shown after finish, still using
		// this activity as its context.
		finish();
		Toast.makeText(this, R.string.key_guard_settings_interval_set_succ,
				Toast.LENGTH_SHORT).show();
	}
}
