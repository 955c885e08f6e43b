/*
 * Settings screen for turning automatic upload on or off. init reads the stored flag, sets the
 * switch and label, and only then registers the listener. Each switch change logs an analytics
 * event, updates the label and calls confirm, which writes the setting only when it differs from
 * the cached flag. selectBuckets chooses the manual or backup album screen from the current label
 * text.
 */
package com.sohu.sonmi.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sohu.sonmi.ActivityLifeManager;
import com.sohu.sonmi.R;
import com.sohu.sonmi.upload.auto.SelectBackupAlbumActivity;
import com.sohu.sonmi.upload.manual.SelectUploadAlbumActivity;
import com.sohu.sonmi.widgets.SwitchButton;
import com.umeng.analytics.MobclickAgent;

public class AutoUploadToggleActivity extends Activity implements
		CompoundButton.OnCheckedChangeListener {

	private SwitchButton autoSwb;
	private TextView selectBucketsTv;
	/**
	 * A cached copy of the stored setting; confirm compares the switch against it so that only
	 * real changes are written.
	 */
	private boolean autoUploadFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_autoupload_layout);
		init();
	}

	private void init() {
		((TextView) findViewById(R.id.info_title_tv)).setText(R.string.settings);
		findViewById(R.id.step_btn).setVisibility(View.GONE);

		autoUploadFlag = SettingsUtil.isAutoUploadEnable(this);

		autoSwb = (SwitchButton) findViewById(R.id.auto_upload_swb);
		// The checked state is set before the listener is attached, so restoring the saved value
		// does not log events or write settings.
		autoSwb.setChecked(autoUploadFlag);
		autoSwb.setOnCheckedChangeListener(this);
		selectBucketsTv = (TextView) findViewById(R.id.select_buckets_tv);
		// Only the label: opening the screen changes no setting.
		selectBucketsTv.setText(autoUploadFlag ? R.string.auto_upload_buckets
				: R.string.manual_upload_buckets);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.auto_upload_swb:
			toggleVisible(isChecked);
			break;

		default:
			break;
		}
		// confirm runs after the label update and persists the new switch state.
		confirm();
	}

	private void toggleVisible(boolean flag) {
		if (flag) { // on
			MobclickAgent.onEvent(this, "setting_auto_backup_on");
		} else { // off
			// Turning auto upload off also forces the Wi-Fi-only setting to true.
			SettingsUtil.setOnlyWifi(this, true);
			MobclickAgent.onEvent(this, "setting_auto_backup_off");
		}
		selectBucketsTv.setText(flag ? R.string.auto_upload_buckets
				: R.string.manual_upload_buckets);
	}

	public void selectBuckets(View view) {
		Intent intent = new Intent();
		// The label text, not the switch, picks the target screen, so the label must stay in step
		// with the switch; the comparison is against the localized resource string.
		if (selectBucketsTv.getText().equals(
				getResources().getString(R.string.manual_upload_buckets)))
			intent.setClass(this, SelectUploadAlbumActivity.class);
		else
			intent.setClass(this, SelectBackupAlbumActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(AutoUploadToggleActivity.class
				.getSimpleName());
		MobclickAgent.onResume(this);
		ActivityLifeManager.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent
				.onPageEnd(AutoUploadToggleActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
		ActivityLifeManager.onPause(this);
	}

	/**
	 * Example: stored false, user turns the switch on, so the flag becomes true and true is saved;
	 * turning it off again saves false.
	 */
	private void confirm() {
		if (autoUploadFlag != autoSwb.isChecked()) {
			autoUploadFlag = !autoUploadFlag;
			SettingsUtil.setAutoUpload(this, autoUploadFlag);
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
	}
}
