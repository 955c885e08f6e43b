/*
 * Three-step password change on the shared keypad: old code, new code, then the new code again.
 * isOldRight and isConfirmed pick the step each time four digits are entered. A matching
 * confirmation enables the lock, stores the new password and, when the action is "change", returns
 * KEY_GUARD_CHANGE_RESPONSE. Five wrong old codes log the user out, and pausing finishes the
 * screen, so leaving partway drops the change.
 */
package com.sohu.sonmi.keyguard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sohu.sonmi.R;
import com.sohu.sonmi.login.LoginUtils;
import com.sohu.sonmi.settings.SettingsUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * 修改界面，输入密码和设置密码是同一个界面，类属性isOldRight判断输入的是否是已经输入的正确密码
 */
public class PwdKeyGuardChangeActivity extends PwdKeyGuardBaseActivity {
	private String keyGuardPwd; // 本地保存的密码
	/**
	 * Copy of the first new-code entry, compared against the confirmation.
	 */
	private StringBuffer firstPwd;  //输入新密码时的第一次输入的密码
	/**
	 * Step flags: false/false asks for the old code, true/false for the new code, true/true for
	 * its confirmation.
	 */
	private boolean isOldRight = false;
	private boolean isConfirmed = false;
	private int retryCount = 0;
	private Handler mHandler = new Handler();
	private TextView forgetPwd;
	
	private String requestKey;
	public static final String KEY_GUARD_CHANGE = "change";
	public static final int KEY_GUARD_CHANGE_RESPONSE = 30;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitle.setText(R.string.key_guard_settings_change);
		
		mInputTips.setText(R.string.key_guard_tips_input_old);
		forgetPwd=(TextView)findViewById(R.id.step_btn);
		forgetPwd.setText(R.string.forgot_password);
		forgetPwd.setVisibility(View.VISIBLE);
		forgetPwd.setTextColor(getResources().getColor(R.color.titlebar_bg));
		forgetPwd.setClickable(true);
		findViewById(R.id.back_iv).setVisibility(View.VISIBLE);
		//获得本地保存的密码
		keyGuardPwd = SettingsUtil.getKeyGuardPwd(this);
		requestKey = getIntent().getAction();
		
	}
	
	@Override
	protected void onKeyInputComplete() {
		if (isOldRight == true) {
			setNewPwd();
		} else {
			checkOldPwd();
		}
	}

	/**
	 * 检测旧密码，如果旧密码输入正确，isOldRight=true
	 */
	private void checkOldPwd() {
		// A match moves to the new-code step, and the screen update is posted; the keypad stays
		// disabled until that runnable clears it.
		if (keyGuardPwd.equals(mKeyInputString.toString())) {
			inputTipsError.setVisibility(View.INVISIBLE);
			isOldRight = true;
			mDisableInput = true;
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					//在旧密码输入正确后输入密码框显示设置新密码
					mInputTips.setText(R.string.key_guard_tips_set_new);
					forgetPwd.setVisibility(View.INVISIBLE);
					resetInput();
					mDisableInput = false;
				}
			});
		} else {
			// Counts only wrong old codes; a mismatch in the new-code confirmation does not count
			// toward the limit of five.
			retryCount ++;
			final String errroString = String.format(getString(R.string.key_guard_exceederrorcount_title), retryCount);
			inputTipsError.setVisibility(View.VISIBLE);
			inputTipsError.setText(errroString);
			// On the fifth wrong old code the keypad stays disabled and LoginUtils.logout is
			// called.
			if (retryCount >= 5) {
				Toast.makeText(PwdKeyGuardChangeActivity.this, errroString, Toast.LENGTH_SHORT).show();
				LoginUtils.logout(PwdKeyGuardChangeActivity.this);
			} else {
				mDisableInput = true;
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mInputTips.setText(R.string.key_guard_tips_input_old);
						resetInput();
						mDisableInput = false;
					}
					
				}, 800);
			}
			
		}
	}

	/**
	 *   如果可以调用到这个函数，说明已经是新密码，判断输入的密码是否与设置的密码相同
	 */
	private void setNewPwd() {
		if (isConfirmed) {
			// A mismatch sends the flow back to the new-code step, e.g. 1234 then 1243 asks for
			// the new code again.
			if (firstPwd.toString().equals(mKeyInputString.toString())) {
				mInputTips.setText(R.string.key_guard_tips_set_succ);
				// Enables the lock as well as storing the password, so a successful change always
				// leaves the lock on in settings.
				SettingsUtil.setKeyGuardEnable(PwdKeyGuardChangeActivity.this, true);
				SettingsUtil.setKeyGuardPwd(PwdKeyGuardChangeActivity.this, firstPwd.toString());
				
				Toast.makeText(PwdKeyGuardChangeActivity.this, R.string.key_guard_tips_change_succ, Toast.LENGTH_SHORT).show();
				if(requestKey != null && requestKey.equals(KEY_GUARD_CHANGE)) {
					Intent data = new Intent();
					data.putExtra(KEY_GUARD_CHANGE, true);
					// Custom result code 30, set only when started with action "change".
					setResult(KEY_GUARD_CHANGE_RESPONSE, data);
				}
				finish();

			} else {
				inputTipsError.setVisibility(View.VISIBLE);
				inputTipsError.setText(R.string.key_guard_tips_set_error);
				isConfirmed = false;
				mDisableInput = true;
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mInputTips.setText(R.string.key_guard_tips_set_new);
						resetInput();
						mDisableInput = false;
					}
					
				}, 800);
			}

		} else {
			inputTipsError.setVisibility(View.INVISIBLE);
			// Copied because resetInput on the next lines empties mKeyInputString.
			firstPwd = new StringBuffer(mKeyInputString);
			mInputTips.setText(R.string.key_guard_tips_set_confirm);
			isConfirmed = true;
			resetInput();
			// Re-enabled at once, with no delay, unlike the error paths.
			mDisableInput = false;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(PwdKeyGuardChangeActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(PwdKeyGuardChangeActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
		// Finishing on every pause means the flow cannot be resumed, and the base finish plays the
		// slide-out animation.
		finish();
	}

}
