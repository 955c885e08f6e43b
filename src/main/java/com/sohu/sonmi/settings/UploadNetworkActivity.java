/*
 * Lets the user choose whether uploads wait for Wi-Fi. The radio group starts on the stored
 * choice. Picking Wi-Fi-only saves it and closes at once, while picking any network first asks for
 * confirmation. Confirming saves false and closes, and cancelling re-selects the stored choice.
 */
package com.sohu.sonmi.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sohu.sonmi.ActivityLifeManager;
import com.sohu.sonmi.R;
import com.umeng.analytics.MobclickAgent;

public class UploadNetworkActivity extends Activity implements View.OnClickListener {

	private RadioGroup uploadNetworkRG;
	private RadioButton onlyWifiBtn;
	private RadioButton notOnlyWifiBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.setting_upload_network_layout);

		init();
	}

	private void init() {
		((TextView) findViewById(R.id.info_title_tv))
				.setText(R.string.upload_network_choose);
		// The step button from the shared header layout is not used on this screen.
		findViewById(R.id.step_btn).setVisibility(View.GONE);
		uploadNetworkRG = (RadioGroup) findViewById(R.id.upload_network_choose_rg);
		onlyWifiBtn = (RadioButton) findViewById(R.id.upload_only_wifi_rb);
		notOnlyWifiBtn = (RadioButton) findViewById(R.id.upload_not_only_wifi_rb);
		initCheck();
		onlyWifiBtn.setOnClickListener(this);
		notOnlyWifiBtn.setOnClickListener(this);
	}

	private void initCheck() {
		boolean isOnlyWifi = SettingsUtil.isOnlyWifi(this);
		int checkId = isOnlyWifi ? R.id.upload_only_wifi_rb
		                        	: R.id.upload_not_only_wifi_rb;
		// Selects the button that matches the stored setting; it is called again when the dialog
		// is cancelled.
		uploadNetworkRG.check(checkId);
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent
				.onPageStart(UploadNetworkActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
		ActivityLifeManager.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UploadNetworkActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
		ActivityLifeManager.onPause(this);
	}

	@Override
	public void finish() {
		super.finish();
		// Slides back the opposite way to the transition SettingsFragment applies when it opens
		// this screen.
		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
	}
	
	private void showDialog() {
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.only_wifi_hint)
				.setPositiveButton(R.string.only_wifi_confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// false means uploads are allowed on any network.
								SettingsUtil.setOnlyWifi(
										UploadNetworkActivity.this,
										false);
								finish();
							}
						})

				.setNegativeButton(R.string.only_wifi_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Reverts the selection to the stored choice, which is left as it
								// was.
								initCheck();
							}
						}).create().show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upload_only_wifi_rb:
			// Checks the button explicitly, then saves and closes without asking, since this is
			// the default and more restrictive option.
			uploadNetworkRG.check(R.id.upload_only_wifi_rb);
			SettingsUtil.setOnlyWifi(this, true);
			finish();
			break;
		case R.id.upload_not_only_wifi_rb:
			// Nothing is saved here; the dialog's buttons decide.
			showDialog();
			break;
		default:
			break;
		}

	}
}
