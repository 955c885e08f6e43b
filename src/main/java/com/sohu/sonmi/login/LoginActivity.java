/*
 * Signs the user in with a user name and password, and also routes to registration, third-party
 * login and password recovery. login checks the network and both fields, then shows the progress
 * bar and passes the credentials to LoginUtils.getRemoteAccessToken. setPBVisible lets other code
 * change the bar afterwards. The user name field drives a clear icon through the TextWatcher
 * callbacks, and the password field is emptied each time it gains focus.
 */
package com.sohu.sonmi.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sohu.sonmi.R;
import com.sohu.sonmi.utils.Utils;
import com.umeng.analytics.MobclickAgent;

public class LoginActivity extends Activity implements View.OnFocusChangeListener,
        TextWatcher {
    private ProgressBar progressBar;
    /**
     * Holds the latest toast shown by login.
     */
    private Toast toast = null;
    private EditText userNameET, passwordET;
    private View clearIV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        userNameET = (EditText) findViewById(R.id.user_name_et);
        userNameET.addTextChangedListener(this);
        passwordET = (EditText) findViewById(R.id.user_pwd_et);
        passwordET.setOnFocusChangeListener(this);
        findViewById(R.id.back_iv).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.info_title_tv))
                .setText(R.string.login_title);
        Button registerBtn = (Button) findViewById(R.id.step_btn);
        registerBtn.setText(R.string.register);
        registerBtn.setTextColor(getResources().getColor(R.color.titlebar_bg));
        progressBar = (ProgressBar) findViewById(R.id.status_pb);
        clearIV = findViewById(R.id.clear_iv);
    }

    public void login(View view) {
        // Without a network, no field is checked and only the network toast appears.
        if (Utils.isNetworkAvailable(LoginActivity.this)) {
            // Trimmed first, so a name made only of spaces counts as empty.
            String userName = userNameET.getText().toString().trim();
            if (userName == null || userName.length() <= 0) {
                toast = Toast.makeText(LoginActivity.this,
                        R.string.empty_username, Toast.LENGTH_SHORT);
                toast.show();
            } else {
                String password = passwordET.getText().toString().trim();
                if (password == null || password.length() <= 0) {
                    toast = Toast.makeText(LoginActivity.this,
                            R.string.empty_password, Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    // Shown before the request starts; this class never hides it again itself,
                    // which leaves that to setPBVisible.
                    progressBar.setVisibility(View.VISIBLE);
                    // Only the name and password are passed; the three trailing arguments are null
                    // here.
                    LoginUtils.getRemoteAccessToken(LoginActivity.this,
                            userName, password, null, null, null);
                }
            }

            // 隐藏住输入法
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden after every check made with a network, whether or not a field
            // was empty.
            if(imm != null){
            imm.hideSoftInputFromWindow(userNameET.getWindowToken(), 0);}
            
        } else {
            toast = Toast.makeText(LoginActivity.this,
                    R.string.network_unavailable, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public void confirm(View view) {
        Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
        // The register screen receives 0 under its phone-number key.
        intent.putExtra("com.sohu.sonmiREGISTER_PHONE_NUM", 0);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right,
                R.anim.slide_out_to_left);
        MobclickAgent.onEvent(LoginActivity.this, "registration_button");
    }

    public void thirdPartLogin(View view) {
        Intent intent = new Intent(LoginActivity.this, ThirdPartActivity.class);
        // The id of the clicked view is passed on, so one handler serves every third-party button.
        intent.putExtra("com.sohu.sonmiTHIRD_PART_NAME", view.getId());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right,
                R.anim.slide_out_to_left);
    }

    public void forgotPwd(View view) {
        Intent intent = new Intent(LoginActivity.this, ForgotActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right,
                R.anim.slide_out_to_left);
    }

    /**
     * Takes a View visibility constant such as View.GONE or View.VISIBLE.
     */
    public void setPBVisible(int visible) {
        progressBar.setVisibility(visible);
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(LoginActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(LoginActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onFocusChange(View v, boolean onFocus) {
        // Gaining focus clears the password, so returning to the field means retyping it in full;
        // losing focus keeps it.
        if (onFocus) {
            ((EditText) v).getText().clear();
        }
    }

    public void clearUserName(View v) {
        userNameET.getText().clear();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean returnValue;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LoginUtils.exitApplication(LoginActivity.this);
            returnValue = true;
        } else {
            returnValue = super.onKeyUp(keyCode, event);
        }
        return returnValue;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The clear icon shows only while the user name holds text; for example, it hides again
        // after clearUserName empties the field.
        if (s.length() == 0) {
            clearIV.setVisibility(View.GONE);
        } else {
            clearIV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unused TextWatcher callback; afterTextChanged does the work.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
