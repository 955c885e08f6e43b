/*
 * Drives phone-number registration as a chain of asynchronous HTTP calls through Sonmi, each
 * answered by an anonymous response handler that either moves the flow on or shows a Toast.
 * checkTelNum asks whether the number is taken and, if the server reports it free, calls
 * sendRegisterCode with flag true. That handler then stores the number on a RegisterActivity and
 * calls nextStep. checkCode does the same with the verify code once the server accepts it, and
 * registerTel finishes by requesting an access token through LoginUtils with the same number and
 * password. The Context passed in must be the RegisterActivity itself for any step to advance; any
 * other Context only gets the Toasts.
 */
package com.sohu.sonmi.login;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.sohu.sonmi.R;
import com.sohu.sonmi.restful.Sonmi;
import com.sohu.sonmi.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterUtils {
    /**
     * JSON key holding the server's result code in the send-code and verify-code responses.
     */
    private static final String TAG_CODE = "code";

    /**
     * Asks the server whether telNum is already registered. A "registered" value of 0 goes on to
     * send a code and 1 shows a Toast; any other value does nothing.
     */
    public static void checkTelNum(final Context context, final String telNum) {
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                Utils.printLog("success" + content);
                // fastjson's getIntValue returns 0 when the key is absent, so a success body
                // without "registered" is treated as a free number and a code is sent.
                int code = JSON.parseObject(content).getIntValue("registered");

                switch (code) {
                case 0:
                    // 手机号可用 开始获取验证码
                    sendRegisterCode(context, telNum, true);
                    break;

                case 1:
                    // 手机号已被注册
                    Toast.makeText(context.getApplicationContext(),
                            R.string.tel_registered, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // 提示用户手机号错误
                Toast.makeText(context.getApplicationContext(),
                        R.string.tel_format_error, Toast.LENGTH_SHORT).show();
            }
        };

        Sonmi.checkTelNum(telNum, handler);
    }

    /**
     * Requests a verification code for num. checkTelNum passes flag true, so success advances the
     * RegisterActivity; passing false only sends the code and leaves the activity's step
     * unchanged.
     */
    public static void sendRegisterCode(final Context context,
            final String num, final boolean flag) {

        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                Utils.printLog(statusCode + content);
                super.onSuccess(statusCode, content);

                // 开始下一步
                if (flag && context instanceof RegisterActivity) {
                    RegisterActivity ra = (RegisterActivity) context;
                    ra.setTelNum(num);
                    ra.nextStep();
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Utils.printLog(content);

                // HTTP error statuses start with the format-error hint, and any other failure,
                // such as no connection, starts with the network hint; the 403 branch below may
                // replace it.
                int hintId = error instanceof HttpResponseException ? R.string.tel_format_error
                        : R.string.network_unavailable;

                // The cast throws for non-HTTP errors, and the parse can throw on a body that is
                // not JSON; the empty catch then keeps the hint already chosen.
                try {
                    int statusCode = ((HttpResponseException) error)
                            .getStatusCode();

                    Utils.printLog("statusCode " + statusCode);
                    // Only a 403 is read for a result code. 2 means codes are requested too often
                    // and 7 means a server error; any other code keeps the format-error hint. For
                    // example, a 403 body with code 2 shows verify_too_fast.
                    if (statusCode == HttpStatus.SC_FORBIDDEN) {
                        int code = JSON.parseObject(content).getIntValue(
                                TAG_CODE);

                        switch (code) {
                        case 2:
                            // 获取验证码频率超过限度
                            hintId = R.string.verify_too_fast;
                            break;
                        case 7:
                            // 服务器错误
                            hintId = R.string.server_error;
                            break;
                        default:
                            break;
                        }

                    }
                } catch (Exception e) {

                }

                Toast.makeText(context.getApplicationContext(), hintId,
                        Toast.LENGTH_SHORT).show();
            }
        };

        Sonmi.sendRegisterCode(num, handler);
    }

    /**
     * Checks verifyCode against telNum for the "register" purpose. A null or empty number skips
     * the request entirely and gives no feedback.
     */
    public static void checkCode(final Context context,
            final String verifyCode, String telNum) {
        if (telNum != null && telNum.length() > 0) {
            JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    super.onSuccess(statusCode, response);
                    Utils.printLog(response.toString());

                    // -1 stays when the response has no numeric code, which falls to the default
                    // branch and shows the network hint.
                    int code = -1;
                    try {
                        code = response.getInt(TAG_CODE);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    // -1 means "no Toast". Only the success case leaves it unchanged, and the
                    // check below relies on real resource ids being positive.
                    int hintId = -1;
                    Utils.printLog("code" + code);

                    switch (code) {
                    case 0:
                        // 验证成功 开启剩下部分流程
                        if (context instanceof RegisterActivity) {
                            RegisterActivity ra = (RegisterActivity) context;
                            ra.setVerifyCode(verifyCode);
                            ra.nextStep();
                        }
                        break;
                    case 1:
                        // 验证码错误
                        hintId = R.string.verify_code_invalid;
                        break;
                    case 2:
                        // 验证码过期
                        hintId = R.string.verify_code_expired;
                        break;
                    default:
                        hintId = R.string.network_unavailable;
                        break;
                    }
                    Utils.printLog("hint " + hintId);
                    if (hintId > 0) {
                        Toast.makeText(context.getApplicationContext(),
                                hintId, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Throwable e, JSONObject errorResponse) {
                    super.onFailure(e, errorResponse);

                    try {
                        int statuCode = ((HttpResponseException) e)
                                .getStatusCode();
                        Utils.printLog(statuCode + " " + errorResponse.toString());
                    } catch (Exception e1) {
                    }
                    Toast.makeText(context.getApplicationContext(),
                            R.string.register_failed, Toast.LENGTH_SHORT)
                            .show();
                }

            };
            Sonmi.checkVerifyCode(telNum, verifyCode, "register", handler);
        }
    }

    /**
     * Creates the account. On success it logs in with the same telNum and password to get a token
     * and records a registration_finished analytics event; on failure it shows register_failed.
     */
    public static void registerTel(final Context context, final String telNum,
            String code, final String password) {
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                Utils.printLog(content);

                // 注册成功 顺便登录一下 获取token
                LoginUtils.getRemoteAccessToken(context, telNum, password,
                        null, null, null);

                MobclickAgent.onEvent(context, "registration_finished");
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                try {
                    int statuCode = ((HttpResponseException) error)
                            .getStatusCode();
                    Utils.printLog(statuCode + " " + content);
                } catch (Exception e) {
                }
                Toast.makeText(context.getApplicationContext(),
                        R.string.register_failed, Toast.LENGTH_SHORT).show();
            }

        };
        // 调用restfulAPI
        Sonmi.registerByTel(telNum, code, password, handler);
    }
}
