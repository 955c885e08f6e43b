/*
 * Unlock screen on top of the shared four-digit keypad. It compares the entered code with the
 * stored password, and a match closes the screen. When started with action "disable", a match also
 * returns KEY_GUARD_DISABLE_RESPONSE with a true extra so the caller can turn the lock off. Five
 * wrong codes log the user out, and every finish clears KeyGuardManager's showing flag.
 */
package com.sohu.sonmi.keyguard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sohu.sonmi.R;
import com.sohu.sonmi.login.LoginUtils;
import com.sohu.sonmi.settings.SettingsUtil;
import com.sohu.sonmi.upload.utils.LogUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * 解锁界面
 */
public class PwdKeyGuardActivity extends PwdKeyGuardBaseActivity {
	private String keyGuardPwd; 
	private int retryCount;
	
	private Handler mHandler = new Handler();
	private TextView forgetPwd;
	private String requestKey;
	public static final String KEY_GUARD_DISABLE = "disable";
	public static final int KEY_GUARD_DISABLE_RESPONSE = 10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInputTips.setText(R.string.key_guard_tips_input);
		forgetPwd=(TextView)findViewById(R.id.step_btn);
		forgetPwd.setText(R.string.forgot_password);
		forgetPwd.setVisibility(View.VISIBLE);
		forgetPwd.setTextColor(getResources().getColor(R.color.titlebar_bg));
		forgetPwd.setClickable(true);
		//获得本地保存的密码
		keyGuardPwd = SettingsUtil.getKeyGuardPwd(this);
		retryCount = 0;
		// The action selects the mode: "disable" for turning the lock off, anything else
		// (including none) for a plain unlock.
		requestKey = getIntent().getAction();
		
		// Only disable mode shows the back arrow; in unlock mode leaving is blocked in onKeyDown.
		if(requestKey != null && requestKey.equals(KEY_GUARD_DISABLE)) {
			findViewById(R.id.back_iv).setVisibility(View.VISIBLE);
			mTitle.setText(R.string.key_guard_settings_disable);
		} else {
			mTitle.setText(R.string.key_guard_title);
		}
		
		LogUtils.d("------------- PwdKeyGuardActivity OnCreate ------------");
	}
	
	@Override
	protected void onKeyInputComplete() {
		// Called by the base 200 ms after the fourth digit, with the keypad still disabled; each
		// branch decides when input comes back.
		if (keyGuardPwd.equals(mKeyInputString.toString())) {
			inputTipsError.setVisibility(View.INVISIBLE);
			if(requestKey != null && requestKey.equals(KEY_GUARD_DISABLE)) {
				Intent data = new Intent();
				data.putExtra(KEY_GUARD_DISABLE, true);
				// Uses the custom result code 10 rather than RESULT_OK, so the caller must test
				// for 10.
				setResult(KEY_GUARD_DISABLE_RESPONSE, data);
			}
			finish();
		} else {
			retryCount ++;
			// The message is formatted with the running count, e.g. the third wrong code formats
			// 3.
			final String errroString = String.format(getString(R.string.key_guard_exceederrorcount_title), retryCount);
			inputTipsError.setVisibility(View.VISIBLE);
			inputTipsError.setText(errroString);
			// On the fifth wrong code the keypad stays disabled and LoginUtils.logout is called.
			if (retryCount >= 5) {
				Toast.makeText(PwdKeyGuardActivity.this, errroString, Toast.LENGTH_SHORT).show();
				LoginUtils.logout(PwdKeyGuardActivity.this);
				
			} else {
				mDisableInput = true;
				// The 800 ms pause keeps the error and the filled dots visible before the keypad
				// clears and re-enables.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						mInputTips.setText(R.string.key_guard_tips_input);
						resetInput();
						mDisableInput = false;
					}

				}, 800);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In unlock mode Back is consumed by returning true, so the lock cannot be dismissed; in
		// disable mode Back closes normally and sets no result.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(requestKey != null && requestKey.equals(KEY_GUARD_DISABLE)) {
				return super.onKeyDown(keyCode, event);
			} else {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(PwdKeyGuardActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(PwdKeyGuardActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void finish(){
		// Runs whenever the screen closes through finish; without it, startKeyGuard's
		// compareAndSet would never succeed again.
		KeyGuardManager.getInstance(getApplicationContext()).setKeyGuardShow(false);
		super.finish();
	}
}
