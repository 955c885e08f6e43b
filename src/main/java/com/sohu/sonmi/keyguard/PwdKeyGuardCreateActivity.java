/*
 * Sets up a new key guard password by having the user enter the same code twice. The base activity
 * collects input into mKeyInputString and calls onKeyInputComplete. The first call keeps a copy
 * and asks for confirmation, and the second call compares the two. A match enables the key guard,
 * stores the password through SettingsUtil and finishes. A mismatch drops back to the first step
 * after a short pause.
 */
package com.sohu.sonmi.keyguard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.sohu.sonmi.R;
import com.sohu.sonmi.settings.SettingsUtil;
import com.umeng.analytics.MobclickAgent;

public class PwdKeyGuardCreateActivity extends PwdKeyGuardBaseActivity {

    /**
     * Result code sent back, with an extra under KEY_GUARD_CREATE set to true, only after a
     * successful setup started with the create action.
     */
    public static final int KEY_GUARD_CREATE_RESPONSE = 20;
    public static final String KEY_GUARD_CREATE = "create";
    /**
     * True between the first entry and its confirmation; it picks which branch onKeyInputComplete
     * takes.
     */
    private boolean isConfirmed = false;
    private StringBuffer firstPwd;
    private Handler mHandler = new Handler();
    private String requestKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitle.setText(R.string.key_guard_title_set);
        mInputTips.setText(R.string.key_guard_tips_input);

        findViewById(R.id.back_iv).setVisibility(View.VISIBLE);
        // The intent action is kept so a later success knows whether to return a result to the
        // caller.
        requestKey = getIntent().getAction();
    }

    @Override
    protected void onKeyInputComplete() {
        if (isConfirmed) {
            if (firstPwd.toString().equals(mKeyInputString.toString())) {
                mInputTips.setText(R.string.key_guard_tips_set_succ);
                SettingsUtil.setKeyGuardEnable(this, true);
                SettingsUtil.setKeyGuardPwd(this, firstPwd.toString());
                Toast.makeText(this, R.string.key_guard_tips_set_succ, Toast.LENGTH_SHORT).show();
                
                if(requestKey != null && requestKey.equals(KEY_GUARD_CREATE)){
                    Intent intent = new Intent();
                    intent.putExtra(KEY_GUARD_CREATE, true);
                    setResult(KEY_GUARD_CREATE_RESPONSE, intent);
                }

                finish();

            } else {
                inputTipsError.setVisibility(View.VISIBLE);
                inputTipsError.setText(R.string.key_guard_tips_set_error);
                // Clearing the flag sends the next entry through the first-entry branch, so both
                // codes must be typed again.
                isConfirmed = false;
                // Input stays blocked for 800 ms so the error can be read before the field is
                // reset and the prompt changes.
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
            // Copied so the first code stays fixed while mKeyInputString collects the confirmation
            // entry.
            firstPwd = new StringBuffer(mKeyInputString);
            mInputTips.setText(R.string.key_guard_tips_set_confirm);
            isConfirmed = true;
            resetInput();
            mDisableInput = false;
        }
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(PwdKeyGuardCreateActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(PwdKeyGuardCreateActivity.class.getSimpleName());
        MobclickAgent.onPause(this);

        // 离开页面时立即关闭
        finish();
    }
}
