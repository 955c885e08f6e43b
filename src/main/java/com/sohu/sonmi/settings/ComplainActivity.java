/*
 * Feedback form. The user types text, and afterTextChanged colours the step button by whether the
 * field is empty. confirm trims the text and, if any remains, adds it as a user reply to the
 * feedback agent's default conversation and syncs. It then hides the keyboard, shows a toast and
 * finishes the screen. Analytics and ActivityLifeManager are told on resume and pause.
 */
package com.sohu.sonmi.settings;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sohu.sonmi.ActivityLifeManager;
import com.sohu.sonmi.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;

public class ComplainActivity extends Activity implements TextWatcher {

	private EditText userReplyContentEdit;
	private Conversation defaultConversation;
	private FeedbackAgent agent;
	private Button stepBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complain_layout);
		userReplyContentEdit = (EditText) findViewById(R.id.complain_et);
		userReplyContentEdit.addTextChangedListener(this);
		stepBtn = (Button) findViewById(R.id.step_btn);
		stepBtn.setText(R.string.confirm);
		agent = new FeedbackAgent(this);
		// The conversation is fetched once here and reused for every confirm.
		defaultConversation = agent.getDefaultConversation();
	}

	public void confirm(View view) {
		String content = userReplyContentEdit.getEditableText().toString()
				.trim();
		// Whitespace-only input, such as "  ", trims to length 0 and is ignored with no message.
		if (content.length() > 0) {

			// The text has already been copied to content, so clearing the field first is
			// harmless; clearing also fires afterTextChanged, which resets the button colour.
			userReplyContentEdit.getEditableText().clear();
			defaultConversation.addUserReply(content);
			agent.sync();

			// The keyboard is hidden before finish so it does not stay over the previous screen.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(
						userReplyContentEdit.getWindowToken(), 0);
			}
			Toast.makeText(getApplicationContext(), R.string.complain_finish,
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The colour follows the untrimmed length, so spaces alone make the button look active
		// even though confirm will ignore them.
		if (s.length() == 0) {
			stepBtn.setTextColor(getResources().getColor(R.color.et_tc));
		} else {
			stepBtn.setTextColor(getResources().getColor(
					R.color.titlebar_bg));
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
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(ComplainActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
		ActivityLifeManager.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(ComplainActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
		ActivityLifeManager.onPause(this);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
	}
}
