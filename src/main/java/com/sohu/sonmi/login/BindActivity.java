/*
 * Offers to bind a phone number after login, or moves straight on when the caller already passes
 * one. onCreate starts a request for the account's bound number. It then either saves the number
 * from the PHONE_BOUND extra and forwards at once, or shows the bind screen with a skip button.
 * Forwarding goes to the main activity when the upload database exists and to the progress screen
 * otherwise. Back on this screen exits the application.
 */
package com.sohu.sonmi.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.sohu.sonmi.R;
import com.sohu.sonmi.SonmiActivity;
import com.sohu.sonmi.models.CurrentUser;
import com.sohu.sonmi.restful.Sonmi;
import com.sohu.sonmi.settings.ModifyActivity;
import com.sohu.sonmi.upload.event.SpChangeEvent;
import com.sohu.sonmi.upload.progress.ProgressWheelActivity;
import com.sohu.sonmi.upload.utils.db.UploadTaskHelper;
import com.sohu.sonmi.upload.utils.rpc.MainRpcUtils;
import com.sohu.sonmi.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class BindActivity extends Activity implements View.OnClickListener {
    /**
     * Intent extra key for an already bound phone number; a non-empty value skips the bind screen.
     */
    public static final String PHONE_BOUND = "PHONE_BOUND";
    /**
     * Set from the PHONE_BOUND extra in onCreate and, when the request returns a non-empty phone,
     * from the response; bindTel passes it on.
     */
    private String telNum = null;
    private Button stepBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request is asynchronous, so its answer arrives later than the extra read below, and
        // a non-empty phone in it replaces telNum.
        getBoundTel();

        telNum = getIntent().getStringExtra(PHONE_BOUND);
        if (telNum != null && telNum.length() > 0) {
            // Only this layout is set, since skip() leaves the screen right away.
            setContentView(R.layout.slide_up_layout);
            LoginUtils.savePhoneNum(BindActivity.this, telNum);
            skip();
        } else {
            setContentView(R.layout.bind_layout);
            findViewById(R.id.back_iv).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.info_title_tv))
                    .setText(R.string.bind_title);
            stepBtn = (Button) findViewById(R.id.step_btn);
            // The step button serves as the skip button here; onClick forwards without binding.
            stepBtn.setOnClickListener(this);
            ((Button) findViewById(R.id.step_btn)).setText(R.string.skip);
        }

        // Sent on both branches with the current user's token, id and device id.
        MainRpcUtils.postRpcSpChangeEvent(BindActivity.this, new SpChangeEvent(SpChangeEvent.UPDATE_USER_DATA,
                CurrentUser.getAuthToken(), CurrentUser.getId(), CurrentUser.getDeviceId()));
    }

    private void getBoundTel() {
        Sonmi.getBoundTel(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject json) {
                super.onSuccess(statusCode, json);
                Utils.printLog(json.toString());
                String tel;
                try {
                    // getString throws JSONException when the phone field is missing; the
                    // exception is only printed, and telNum stays as it was.
                    tel = json.getString("phone");
                    if (tel != null && tel.length() > 0) {
                        telNum = tel;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                super.onFailure(e, errorResponse);
                Utils.printLog(errorResponse.toString());
            }
        });
    }

    public void bindTel(View v) {
        Intent intent = new Intent(BindActivity.this,
                ModifyActivity.class);
        // ModifyActivity receives the current number, which is null if neither the extra nor the
        // request supplied one, and the tel_layout id that selects which field to edit.
        intent.putExtra("CONTENT_TEL_NUM", telNum);
        intent.putExtra("MODIFY_CONTENT", R.id.tel_layout);
        startActivity(intent);
        MobclickAgent.onEvent(BindActivity.this, "binding_phone_number");
    }

    @Override
    public void onClick(View v) {
        skip();
    }

    private void skip() {
        Intent intent;
        // An existing upload database leads to the main activity; otherwise the progress screen
        // opens first.
        if (UploadTaskHelper.isDbExist(BindActivity.this)) {
            intent = new Intent(BindActivity.this, SonmiActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = new Intent(BindActivity.this, ProgressWheelActivity.class);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.slide_up, R.anim.hold);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean returnValue;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed and exits the application instead of returning to the previous
            // screen.
            LoginUtils.exitApplication(BindActivity.this);
            returnValue = true;
        } else {
            returnValue = super.onKeyUp(keyCode, event);
        }
        return returnValue;
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(BindActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(BindActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }
}
