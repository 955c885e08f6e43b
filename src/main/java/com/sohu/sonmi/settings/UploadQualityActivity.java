/*
 * Lets the user pick original or compressed upload quality. Every child of the radio group gets
 * this activity as its click listener, and checkId holds the option that was stored when the
 * screen opened. A tap on a different option saves the group's current selection and closes the
 * screen, while a tap on the stored option does nothing.
 */
package com.sohu.sonmi.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sohu.sonmi.ActivityLifeManager;
import com.sohu.sonmi.R;
import com.sohu.sonmi.upload.utils.UploadConstants;
import com.sohu.sonmi.upload.utils.sp.LocalSPUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 功能： 选择图片上传的质量：（1）、原图片（2）、压缩图片
 * 
 */
public class UploadQualityActivity extends Activity implements
		View.OnClickListener {
	private RadioGroup uploadQualityRG;
	private Button confirmBtn;
	/**
	 * Stays 0 until init sets it to the id of the stored option.
	 */
	private int checkId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_imagequality_layout);
		init();
	}

	private void init() {
		((TextView) findViewById(R.id.info_title_tv))
				.setText(R.string.image_quality);
		confirmBtn = (Button) findViewById(R.id.step_btn);
		// The step button is hidden because a choice is saved as soon as it is tapped.
		confirmBtn.setVisibility(View.GONE);
		uploadQualityRG = (RadioGroup) findViewById(R.id.upload_quality_rg);
		
		for (int i = 0; i < uploadQualityRG.getChildCount(); i++) {
			uploadQualityRG.getChildAt(i).setOnClickListener(this);
		}
		//是否原图上传
		if (SettingsUtil.isOriginUpload(this)) {
			checkId = R.id.origin_upload_rb;
		} else {
			checkId = R.id.compress_upload_rb;
		}
		uploadQualityRG.check(checkId);
	}

	private void confirm() {
		boolean isOrigin = true;
		// If no known button is checked, isOrigin stays true and original quality is saved.
		switch (uploadQualityRG.getCheckedRadioButtonId()) {
		case R.id.origin_upload_rb:
			isOrigin = true;
			// Logs which quality was chosen as an analytics event.
			MobclickAgent.onEvent(this, "setting_image_quality_1");
			break;
		case R.id.compress_upload_rb:
			isOrigin = false;
			MobclickAgent.onEvent(this, "setting_image_quality_2");
			break;
		default:
			break;
		}
		// The same mapping isOriginUpload reads.
		LocalSPUtils.setUploadQualityType(UploadQualityActivity.this, isOrigin?UploadConstants.ORIGINAL_UPLOAD:UploadConstants.COMPRESS_UPLOAD);
		finish();
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent
				.onPageStart(UploadQualityActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
		ActivityLifeManager.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UploadQualityActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
		ActivityLifeManager.onPause(this);
	}



	@Override
	public void onClick(View v) {
		// For example, if compressed is stored, tapping original differs from checkId, so
		// ORIGINAL_UPLOAD is saved and the screen closes; tapping compressed again leaves the
		// screen open and saves nothing.
		if (v.getId() != checkId) {
			confirm();
		}
	}
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
	}
}
