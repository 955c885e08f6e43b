/*
 * Runs one editing screen in four modes, chosen by the MODIFY_CONTENT int extra: nickname, phone
 * number to bind, the sname value, and entry of the phone verification code. setupViews sets the
 * title, hint, input type and maximum length for the mode, and confirm checks the trimmed text and
 * calls the matching Sonmi request. Each request handler shows a toast and, on success, saves the
 * new value locally. Binding a phone takes two instances: the phone mode checks the number and
 * requests a code, then opens a new instance in verify mode with the number in TEL_NUM, and that
 * instance submits the code through bindTel.
 */
package com.sohu.sonmi.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sohu.sonmi.ActivityLifeManager;
import com.sohu.sonmi.R;
import com.sohu.sonmi.SonmiActivity;
import com.sohu.sonmi.login.LoginUtils;
import com.sohu.sonmi.login.VerifyCodeCount;
import com.sohu.sonmi.models.CurrentUser;
import com.sohu.sonmi.restful.Sonmi;
import com.sohu.sonmi.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

public class ModifyActivity extends Activity implements TextWatcher,
		OnFocusChangeListener {
	private Button stepBtn;
	private TextView sendVerifyTV;
	/**
	 * The id of the row that opened the screen, or verify, or -1 when the extra is absent.
	 */
	private int modifyId;
	/**
	 * Set only in verify mode, from TEL_NUM; used by bindTel and by the resend button.
	 */
	private String phoneNum;
	/**
	 * True when CONTENT_TEL_NUM is non-empty; in nickname mode that extra carries the current
	 * nickname.
	 */
	private boolean isOccupied = false;
	private EditText editText;
	/**
	 * Reassigned for every message shown.
	 */
	private Toast toast;
	/**
	 * Created lazily in startCount and reused for each restart of the countdown.
	 */
	private VerifyCodeCount verifyCodeCount;
	/**
	 * Stays 0 unless a mode sets it; it feeds the length filter and is the exact length required
	 * in the phone and verify modes.
	 */
	private int maxLength = 0;
	public static final String MODIFY_CONTENT = "MODIFY_CONTENT";
	public static final String CONTENT_TEL_NUM = "CONTENT_TEL_NUM";
	private static final String TEL_NUM = "TEL_NUM";
	/**
	 * Mode value passed in MODIFY_CONTENT, used as a case label next to layout ids.
	 */
	private static final int verify = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		setupViews();
	}

	private void setupViews() {
		editText = (EditText) findViewById(R.id.tel_et);
		editText.addTextChangedListener(this);
		int tiltle = R.string.settings, hint = 0;
		stepBtn = (Button) findViewById(R.id.step_btn);
		stepBtn.setText(R.string.confirm);
		modifyId = getIntent().getIntExtra(MODIFY_CONTENT, -1);
		String occupiedNum = getIntent().getStringExtra(CONTENT_TEL_NUM);
		// An empty string counts as no current value, the same as a missing extra.
		isOccupied = occupiedNum != null && occupiedNum.length() > 0;
		switch (modifyId) {
		case R.id.nick_layout:
			tiltle = R.string.nickname;
			// Unlike the phone and sname modes, a prefilled nickname stays editable.
			if (isOccupied) {
				editText.setText(occupiedNum);
			}
			hint = R.string.nickname_rule;
			maxLength = 20;
			break;
		case R.id.tel_layout:
			tiltle = R.string.bind_tel;
			Utils.printLog("isOccupied " + isOccupied);
			if (isOccupied) {
				hint = R.string.tel_occupied;
				editText.setText(occupiedNum);
				// An existing phone number is shown read-only, and the confirm button is hidden
				// further down.
				editText.setEnabled(false);
			} else {
				hint = R.string.send_verify;
			}
			stepBtn.setText(R.string.next);
			editText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_tel, 0, 0, 0);
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			maxLength = 11;
			break;
		case R.id.sname_layout:
			tiltle = R.string.sname;
			if (isOccupied) {
				hint = R.string.sname_occupied;
				editText.setText(occupiedNum);
				editText.setEnabled(false);
			} else {
				hint = R.string.sname_hint;
			}
			maxLength = 20;
			break;
		case verify:
			phoneNum = getIntent().getStringExtra(TEL_NUM);
			editText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_password, 0, 0, 0);
			tiltle = R.string.bind_tel;
			sendVerifyTV = (TextView) findViewById(R.id.resend_tv);
			sendVerifyTV.setVisibility(View.VISIBLE);
			// The code was sent before this instance opened, so the resend countdown starts right
			// away.
			startCount();
			((TextView) findViewById(R.id.hint_tv)).setText(getString(R.string.bind_tel_hint) + phoneNum);
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			maxLength = 6;
			break;
		}
		((TextView) findViewById(R.id.info_title_tv)).setText(tiltle);
		// Verify mode leaves hint at 0, so the phone-number hint set above is kept.
		if (hint != 0) {
			((TextView) findViewById(R.id.hint_tv)).setText(hint);
		}
		// An existing phone or sname hides the confirm button; the nickname mode keeps it.
		if (isOccupied && (modifyId != R.id.nick_layout)) {
			stepBtn.setVisibility(View.GONE);
		}
		// The button stays unclickable until the next text change, because afterTextChanged is
		// what enables it.
		stepBtn.setClickable(false);
		editText.setOnFocusChangeListener(this);
		// Example: phone mode gives 11, so typing stops at 11 digits; verify mode stops at 6.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				maxLength) });
	}

	/**
	 * The text is trimmed first, so surrounding spaces count toward no length check; the keyboard
	 * is hidden in every mode.
	 */
	public void confirm(View v) {
		String content = editText.getText().toString().trim();
		switch (modifyId) {
		case R.id.nick_layout:
			changeNickName(content);
			break;
		case R.id.tel_layout:
			if (isOccupied) {
				toast = Toast.makeText(getApplicationContext(),
						R.string.tel_occupied, Toast.LENGTH_SHORT);
				toast.show();
			} else if (content.length() == maxLength) {
				checkTelNum(content);
			} else {
				toast = Toast.makeText(getApplicationContext(),
						R.string.tel_format_error, Toast.LENGTH_SHORT);
				toast.show();
			}
			break;
		case R.id.sname_layout:
			changeSname(content);
			break;
		case verify:
			if (content.length() == maxLength) {
				bindTel(content);
			} else {
				toast = Toast.makeText(getApplicationContext(),
						R.string.verify_format_error, Toast.LENGTH_SHORT);
				toast.show();
			}
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	private void changeNickName(final String nickName) {
		// Accepts 1 to 20 characters after trimming; 0 or 21 characters get the nickname_rule
		// toast instead of a request.
		if (nickName != null && nickName.length() > 0
				&& nickName.length() <= 20) {
			Sonmi.changeNickName(nickName, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
					toast = Toast.makeText(getApplicationContext(),
							R.string.change_succeed, Toast.LENGTH_SHORT);
					toast.show();
					// A new CurrentUser carrying only the nickname is passed to saveLocalUserInfo.
					CurrentUser localUser = new CurrentUser();
					localUser.setNick(nickName);
					LoginUtils.saveLocalUserInfo(getApplicationContext(),
							localUser);
					finish();
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					Utils.printLog(content);
					toast = Toast.makeText(getApplicationContext(),
							R.string.nickname_failed, Toast.LENGTH_SHORT);
					toast.show();
				}
			});
		} else {
			toast = Toast.makeText(getApplicationContext(),
					R.string.nickname_rule, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	private void changeSname(final String sname) {
		if (sname != null && sname.length() > 0) {
			Sonmi.changeSname(sname, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
					toast = Toast.makeText(getApplicationContext(),
							R.string.change_succeed, Toast.LENGTH_SHORT);
					toast.show();
					CurrentUser localUser = new CurrentUser();
					localUser.setSname(sname);
					LoginUtils.saveLocalUserInfo(getApplicationContext(),
							localUser);
					finish();
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					String hint = getResources().getString(
							R.string.sname_failed);
					// The cast throws for a failure that is not an HTTP response; the empty catch
					// keeps the plain sname_failed text.
					try {
						int code = ((HttpResponseException) error)
								.getStatusCode();
						// A 500 reply appends a comma and the sname_hint text to the message.
						if (code == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
							hint += ","
									+ getResources().getString(
											R.string.sname_hint);
						}
					} catch (Exception e) {
					}
					toast = Toast.makeText(getApplicationContext(), hint,
							Toast.LENGTH_SHORT);
					toast.show();
				}
			});
		} else {
			toast = Toast.makeText(getApplicationContext(),
					R.string.sname_hint, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	private void checkTelNum(final String telNum) {
		Sonmi.checkTelNum(telNum, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Utils.printLog("success" + content);
				JSONObject jsonObject = JSON.parseObject(content);
				// getIntValue gives 0 for a missing field, so a reply without "registered" also
				// leads to sending the code.
				int registered = jsonObject.getIntValue("registered");
				// 0 sends a code and 1 reports the number as taken; any other value does nothing.
				switch (registered) {
				case 0:
					sendVerifyCode(telNum);
					break;
				case 1:
					toast = Toast.makeText(ModifyActivity.this,
							R.string.tel_registered, Toast.LENGTH_SHORT);
					toast.show();
					break;

				default:
					break;
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Every failure here, network or server, shows the format-error toast.
				toast = Toast.makeText(ModifyActivity.this,
						R.string.tel_format_error, Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}

	private void sendVerifyCode(final String telNum) {
		Utils.printLog("length : " + telNum.length() );
		// Requires 11 characters, the same length the phone mode enforces.
		if (telNum != null && telNum.length() == 11) {
			Sonmi.sendBindCode(telNum, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
					// A new instance opens in verify mode while this phone screen stays below it.
					Intent intent = new Intent(ModifyActivity.this, ModifyActivity.class);
					intent.putExtra(MODIFY_CONTENT, verify);
					intent.putExtra(TEL_NUM, telNum);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_from_right,
							R.anim.slide_out_to_left);
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					Utils.printLog(content);
					int hint = R.string.send_verify_failed;
					try {
						int statusCode = ((HttpResponseException) error)
								.getStatusCode();
						Utils.printLog("statusCode " + statusCode);
						// Only a 403 whose JSON body has code 5 shows verify_too_fast; any other
						// failure, or a body that fails to parse, keeps send_verify_failed.
						if (statusCode == HttpStatus.SC_FORBIDDEN) {
							JSONObject jsonObject = JSON.parseObject(content);
							int code = jsonObject.getIntValue("code");
							if (code == 5) {
								hint = R.string.verify_too_fast;
							}
						}
					} catch (Exception e) {
					}
					toast = Toast.makeText(getApplicationContext(), hint,
							Toast.LENGTH_SHORT);
					toast.show();
				}
			});
		} else {
			toast = Toast.makeText(getApplicationContext(),
					R.string.tel_rule, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	private void bindTel(String verifycode) {
		// Without a stored number or with an empty code nothing is sent and no toast is shown;
		// confirm has already required 6 characters.
		if (phoneNum != null && verifycode != null && verifycode.length() > 0) {
			Sonmi.bindPhone(phoneNum, verifycode,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, String content) {
							super.onSuccess(statusCode, content);
							Utils.printLog(content);
							LoginUtils.savePhoneNum(ModifyActivity.this,
									phoneNum);
							toast = Toast.makeText(getApplicationContext(),
									R.string.bind_succeed, Toast.LENGTH_SHORT);
							toast.show();
							Intent intent = new Intent(ModifyActivity.this, SonmiActivity.class);
							// With CLEAR_TOP, if SonmiActivity is already in the task, the
							// activities above it, including both ModifyActivity instances, are
							// closed.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							int hint = R.string.bind_tel_failed;
							try {
								int code = ((HttpResponseException) error)
										.getStatusCode();
								// A 403 reply is reported as an invalid code; other failures keep
								// bind_tel_failed.
								if (code == HttpStatus.SC_FORBIDDEN) {
									hint = R.string.invalid_verify_code;
									Utils.printLog(code + " " + content);
								}
							} catch (Exception e) {
							}
							toast = Toast.makeText(getApplicationContext(),
									hint, Toast.LENGTH_SHORT);
							toast.show();
							Utils.printLog("bind " + content);
						}
					});
		}
	}

	public void back(View v) {
		this.finish();
	}

	/**
	 * Resends to the stored number and restarts the countdown at once, before the request's
	 * outcome is known.
	 */
	public void sendVerifyCode(View v) {
		sendVerifyCode(phoneNum);
		startCount();
	}

	public void afterTextChanged(Editable s) {
		// Matches only the empty string, so a single space already enables the button.
		if (editText.getText().toString().matches("")) {
			stepBtn.setTextColor(getResources().getColor(R.color.et_tc));
			stepBtn.setClickable(false);
		} else {
			stepBtn.setTextColor(getResources().getColor(R.color.titlebar_bg));
			stepBtn.setClickable(true);
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(ModifyActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
		ActivityLifeManager.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(ModifyActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
		ActivityLifeManager.onPause(this);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Focusing the field clears its text, including any prefilled value.
		if (hasFocus) {
			((TextView) v).setText("");
		}
	}

	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
	}

	private void startCount() {
		// The counter can be created only when sendVerifyTV exists, which only verify mode sets
		// up.
		if (verifyCodeCount == null && sendVerifyTV != null) {
			verifyCodeCount = new VerifyCodeCount(getApplicationContext(),
					sendVerifyTV);
		}
		verifyCodeCount.start();
	}

}
