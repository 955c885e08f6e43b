/*
 * Shared four-digit keypad screen for unlocking and for changing the password. Each digit click
 * appends to mKeyInputString and lights the next of four dot images. After four digits, input is
 * disabled and the onKeyInputComplete hook runs 200 ms later so a subclass can check the code.
 * Subclasses re-enable input by clearing mDisableInput, usually after resetInput. finish adds a
 * slide-out animation.
 */
package com.sohu.sonmi.keyguard;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sohu.sonmi.R;
import com.sohu.sonmi.upload.utils.LogUtils;
import com.sohu.sonmi.upload.utils.service.DialogUtils;

/**
 * 
 * 密码设置密码，修改密码输入密码的父类
 */
public class PwdKeyGuardBaseActivity extends Activity implements View.OnClickListener{
	/**
	 * Digits entered so far, 0 to 4 characters; its length is also the index of the next dot in
	 * mPwdKey.
	 */
	protected StringBuffer mKeyInputString = new StringBuffer();
	protected TextView inputTipsError;
	protected TextView mTitle;
	//点中状态，未点中
	private ImageView[] mPwdKey = new ImageView[4];
	protected TextView mInputTips;
	private Drawable hintBmap;
	private Drawable unhintBmap;
	/**
	 * While true, onClick ignores every button, including delete and reset; set at four digits and
	 * by subclasses during their delays.
	 */
	protected boolean mDisableInput = false;
	private Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.key_guard);
		initView();
		initEvent();
		hintBmap = this.getResources().getDrawable(R.drawable.key_guard_hint);
		unhintBmap = this.getResources().getDrawable(R.drawable.key_guard_unhint);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		findViewById(R.id.pwd_key_guard_layout).setVisibility(View.VISIBLE);
	}

	private void initView() {
		mPwdKey[0] = (ImageView) findViewById(R.id.key_guard_imghint_0);
		mPwdKey[1] = (ImageView) findViewById(R.id.key_guard_imghint_1);
		mPwdKey[2] = (ImageView) findViewById(R.id.key_guard_imghint_2);
		mPwdKey[3] = (ImageView) findViewById(R.id.key_guard_imghint_3);
		mTitle = (TextView) findViewById(R.id.info_title_tv);
		// Hidden by default; subclasses that need these views make them visible.
		findViewById(R.id.step_btn).setVisibility(View.GONE);
		findViewById(R.id.back_iv).setVisibility(View.GONE);
		mInputTips = (TextView) findViewById(R.id.key_guard_inputtips);
		inputTipsError = (TextView) findViewById(R.id.key_guard_inputtips_error);
		
	}
	/**
	 * 密码数字及功能按键触发的事件
	 */
	private void initEvent() {
		findViewById(R.id.key_guard_btn_0).setOnClickListener(this);
		findViewById(R.id.key_guard_btn_1).setOnClickListener(this);
		findViewById(R.id.key_guard_btn_2).setOnClickListener(this);
		findViewById(R.id.key_guard_btn_3).setOnClickListener(this);
		findViewById(R.id.key_guard_btn_4).setOnClickListener(this);
		findViewById(R.id.key_guard_btn_5).setOnClickListener(this);
		findViewById(R.id.key_guard_btn_6).setOnClickListener(this);
		findViewById(R.id.key_guard_btn_7).setOnClickListener(this);
		findViewById(R.id.key_guard_btn_8).setOnClickListener(this);
		findViewById(R.id.key_guard_btn_9).setOnClickListener(this);
		findViewById(R.id.key_guard_btn_delete).setOnClickListener(this);
		findViewById(R.id.key_guard_btn_reset).setOnClickListener(this);
	}

	/**
	 * onClick过程中，发现已输入的字数有四位，就延时触发onKeyInputComplete()
	 * @param key
	 */
	private void onKeyInput(final char key) {
		// With two digits entered, index is 2, so mPwdKey[2] lights and the length becomes 3.
		final int index = mKeyInputString.length();
		LogUtils.d("On Click: " + key);
		// Keeps the index within 0 to 3; a fifth digit cannot arrive anyway because input is
		// disabled at four.
		if (index < 4) {
			mPwdKey[index].setImageDrawable(hintBmap);
			mKeyInputString.append(key);
		}
		//输入完4位在执行
		if(mKeyInputString.length() == 4) {
			mDisableInput = true;
			// The delay lets the fourth dot show before the code is checked.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					onKeyInputComplete();
				}
			}, 200);
		}
		
	}
	
	/**
	 * Does nothing here, so without an override the keypad stays disabled after four digits.
	 */
	protected void onKeyInputComplete() {
		
	}

	/**
	 * Removes the last digit and dims its dot, e.g. with three digits it dims mPwdKey[2]; does
	 * nothing when empty.
	 */
	private void deleteInput() {
		final int index = mKeyInputString.length();
		if (index > 0) {
			mPwdKey[index - 1].setImageDrawable(unhintBmap);
			mKeyInputString.deleteCharAt(index - 1);
		}

	}

	/**
	 * Clears the digits and all dots but leaves mDisableInput alone; callers clear that flag
	 * themselves.
	 */
	public void resetInput() {
		mKeyInputString.delete(0, mKeyInputString.length());
		resetInputHints();
	}

	public void resetInputHints() {
		mPwdKey[0].setImageDrawable(unhintBmap);
		mPwdKey[1].setImageDrawable(unhintBmap);
		mPwdKey[2].setImageDrawable(unhintBmap);
		mPwdKey[3].setImageDrawable(unhintBmap);
	}

	@Override
	public void onClick(View v) {
		if (mDisableInput == false) {
			switch (v.getId()) {
			case R.id.key_guard_btn_0:
				onKeyInput('0');
				break;
			case R.id.key_guard_btn_1:
				onKeyInput('1');
				break;
			case R.id.key_guard_btn_2:
				onKeyInput('2');
				break;
			case R.id.key_guard_btn_3:
				onKeyInput('3');
				break;
			case R.id.key_guard_btn_4:
				onKeyInput('4');
				break;
			case R.id.key_guard_btn_5:
				onKeyInput('5');
				break;
			case R.id.key_guard_btn_6:
				onKeyInput('6');
				break;
			case R.id.key_guard_btn_7:
				onKeyInput('7');
				break;
			case R.id.key_guard_btn_8:
				onKeyInput('8');
				break;
			case R.id.key_guard_btn_9:
				onKeyInput('9');
				break;
			case R.id.key_guard_btn_reset:
				resetInput();
				break;
			case R.id.key_guard_btn_delete:
				deleteInput();
				break;
			default:
				break;
			}
		}
		
	}
	
	public void back(View view) {
		PwdKeyGuardBaseActivity.this.finish();
	}
	public void confirm(View view) {
		// Shows the forgot-password dialog.
		DialogUtils.showKeyGuardForgetPwdDialog(PwdKeyGuardBaseActivity.this);
	}

	@Override
	public void finish() {
		super.finish();
		// Set after super.finish so closing slides to the right, the reverse of the slide
		// KeyGuardManager uses when opening the lock.
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}
	
}
