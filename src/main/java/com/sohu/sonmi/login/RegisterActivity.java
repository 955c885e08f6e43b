/*
 * Runs one step of phone registration per activity instance. The step number comes from an intent
 * extra and picks the hint, icon, input type and maximum length. confirm checks the typed value
 * and hands it to RegisterUtils. The phone number and verification code are static, so later
 * instances can read what earlier steps stored through setTelNum and setVerifyCode. nextStep opens
 * a new instance for the following step, or BindActivity after the password step.
 */
package com.sohu.sonmi.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sohu.sonmi.R;
import com.sohu.sonmi.utils.Utils;
import com.umeng.analytics.MobclickAgent;

public class RegisterActivity extends Activity implements TextWatcher,
        View.OnFocusChangeListener {
	/**
	 * Steps in order; nextStep moves 0 to 1 and 1 to 2.
	 */
	private static final int REGESTER_STEP = 0;
	private static final int VERIFY_STEP = 1;
	private static final int SET_PWD_STEP = 2;
	/**
	 * Read from the intent in onCreate; defaults to the first step.
	 */
	private int step = 0;
	/**
	 * Set per step in setupViews; it caps the input through the length filter and is the exact
	 * length confirm requires in the first two steps.
	 */
	private int maxLength = 0;
	private EditText editText;
	private Button stepBtn;
	/**
	 * Static so the values outlive each step's instance; they stay set until overwritten, even
	 * after the activity finishes.
	 */
	private static String telNum, verifyCode;
	private Toast toast;
	private TextView sendVerifyTV;
	private VerifyCodeCount verifyCodeCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		step = getIntent().getIntExtra("com.sohu.sonmiREGISTER_PHONE_NUM", REGESTER_STEP);
		setupViews();
	}

	private void setupViews() {
		((TextView) this.findViewById(R.id.info_title_tv))
		        .setText(R.string.tel_register);
		editText = (EditText) this.findViewById(R.id.tel_et);
		stepBtn = (Button) this.findViewById(R.id.step_btn);
		stepBtn.setClickable(false);
		int hintId = 0, explainId = 0, iconId = 0;
		switch (step) {
			case REGESTER_STEP:
				hintId = R.string.register_hint;
				explainId = R.string.register_explain;
				iconId = R.drawable.ic_tel;
				// Prefills the number only when the reported line number has exactly 11
				// characters, enabling the button at once; otherwise the field starts empty.
				TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				String phoneNum = manager.getLine1Number();
				Utils.printLog("phoneNum " + phoneNum);
				if (phoneNum != null && phoneNum.length() == 11) {
					editText.setText(phoneNum);
					stepBtn.setTextColor(this.getResources().getColor(
					        R.color.titlebar_bg));
					stepBtn.setClickable(true);
				}
				maxLength = 11;
				break;
			case VERIFY_STEP:
				hintId = R.string.verify_hint;
				iconId = R.drawable.ic_password;
				maxLength = 6;
				break;
			case SET_PWD_STEP:
				hintId = R.string.set_pwd_hint;
				explainId = R.string.set_pwd_explain;
				iconId = R.drawable.ic_lock;
				maxLength = 16;
				break;
			default:
				break;
		}
		// Of the three known steps only the verify step has no explanation, so this branch shows
		// the stored number and starts the resend countdown.
		if (explainId == 0) {
			((TextView) this.findViewById(R.id.hint_tv)).setText(new StringBuilder(
			        getString(R.string.bind_tel_hint)).append(telNum)
			        .toString());
			sendVerifyTV = (TextView) this.findViewById(R.id.resend_tv);
			sendVerifyTV.setVisibility(View.VISIBLE);
			startCount();
		} else {
			((TextView) this.findViewById(R.id.hint_tv)).setText(explainId);
		}
		editText.setHint(hintId);
		// The password type stays only for the set-password step; the else branch below switches
		// the other steps to numeric input.
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		editText.addTextChangedListener(this);
		editText.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
		        maxLength) });
		editText.setOnFocusChangeListener(this);
		if (step == SET_PWD_STEP) {
			stepBtn.setText(R.string.done);
			((TextView) this.findViewById(R.id.pwd_rule_tv))
			        .setVisibility(View.VISIBLE);
		} else {
			stepBtn.setText(R.string.next);
			((TextView) this.findViewById(R.id.pwd_rule_tv))
			        .setVisibility(View.GONE);
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
	}

	public void confirm(View view) {
		String content = editText.getText().toString().trim();
		// trim makes whitespace-only input count as empty, so nothing happens.
		if (content == null || content.length() <= 0)
			return;
		Utils.printLog("length " + content.length() + " max " + maxLength);
		// The number must be exactly 11 digits and the code exactly 6; the password only needs to
		// be non-empty, as the filter caps it at 16.
		switch (step) {
			case REGESTER_STEP:
				if (content.length() == maxLength) {
					RegisterUtils.checkTelNum(this, content);
				} else {
					toast = Toast.makeText(getApplicationContext(),
					        R.string.tel_format_error, Toast.LENGTH_SHORT);
					toast.show();
				}
				break;
			case VERIFY_STEP:
				if (content.length() == maxLength) {
					if (telNum != null && telNum.length() > 0)
						RegisterUtils.checkCode(this, content, telNum);
				} else {
					toast = Toast.makeText(getApplicationContext(),
					        R.string.verify_format_error, Toast.LENGTH_SHORT);
					toast.show();
				}
				break;
			case SET_PWD_STEP:
				// Needs both values stored by earlier steps; otherwise only a log line is written.
				if (telNum != null && telNum.length() > 0
				        && verifyCode != null && verifyCode.length() > 0) {
					Utils.printLog(telNum);
					RegisterUtils.registerTel(this, telNum, verifyCode, content);
				} else
					Utils.printLog("empty");
				break;
		}
	}

	public void nextStep() {
		Intent regIntent = null;
		if (step == SET_PWD_STEP) {
			regIntent = new Intent(this, BindActivity.class);
		} else {
			regIntent = new Intent(this, RegisterActivity.class);
			// Example: from step 0 the new instance gets 1, from step 1 it gets 2.
			regIntent.putExtra("com.sohu.sonmiREGISTER_PHONE_NUM", step == REGESTER_STEP ? VERIFY_STEP
			        : SET_PWD_STEP);
		}
		startActivity(regIntent);
		this.overridePendingTransition(R.anim.slide_in_from_right,
		        R.anim.slide_out_to_left);
	}

	public void setTelNum(String num) {
		telNum = num;
	}

	public void setVerifyCode(String code) {
		verifyCode = code;
	}

	/**
	 * Requests a new code only when a number is stored, but restarts the countdown either way.
	 */
	public void sendVerifyCode(View v) {
		if (telNum != null) {
			Utils.printLog(telNum);
			RegisterUtils.sendRegisterCode(this, telNum, false);
		}
		startCount();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 友盟统计页面开始
		MobclickAgent.onPageStart(RegisterActivity.class.getSimpleName());   
		MobclickAgent.onResume(this);          //统计时长  
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(RegisterActivity.class.getSimpleName());   // 统计页面结束
		MobclickAgent.onPause(this);
	}


	public void back(View v) {
		this.finish();
	}

	/*
	 * afterTextChanged是EditText文字改变后调用
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// Empty text greys the button and makes it unclickable; any text enables it.
		if (editText.getText().toString().matches("")) {

			stepBtn.setTextColor(this.getResources().getColor(R.color.et_tc));
			stepBtn.setClickable(false);
		} else {
			stepBtn.setTextColor(this.getResources().getColor(
			        R.color.titlebar_bg));
			stepBtn.setClickable(true);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
	        int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Focusing the field wipes it, which also disables the button through afterTextChanged.
		if (hasFocus) {
			((TextView) v).setText("");
		}
	}

	/**
	 * Every close, back() included, slides out opposite to nextStep's animation.
	 */
	public void finish() {
		super.finish();
		this.overridePendingTransition(R.anim.slide_in_from_left,
		        R.anim.slide_out_to_right);
	}

	private void startCount() {
		// Creates one VerifyCodeCount per instance, so a resend restarts the same counter.
		if (verifyCodeCount == null && sendVerifyTV != null)
			verifyCodeCount = new VerifyCodeCount(getApplicationContext(),
			        sendVerifyTV);
		verifyCodeCount.start();
	}
}
