/*
 * Wraps a loopj AsyncHttpResponseHandler so that its callbacks go to a wrapped raw handler, or to
 * this object when none is set. handleMessage unpacks the library's messages and dispatches start,
 * finish, success and failure, and getHandler picks the target on each call. In
 * handleFailureMessage, a 401 failure reaches the target only if onAuthFailure returns true, while
 * other status codes and non-HTTP errors are forwarded.
 */
package com.sohu.sonmi.restful;

import android.os.Message;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.client.HttpResponseException;

public class WrapAsyncHttpHandler extends AsyncHttpResponseHandler {

    /**
     * 未经认证
     */
    public static final int UNAUTHORIZED_CODE = 401;

    /**
     * 被包装的原始回调，为null时回调自身
     */
    private AsyncHttpResponseHandler rawHandler;

    public WrapAsyncHttpHandler() {
        super();
    }

    /**
     * Passing null here behaves like the no-argument constructor, and callbacks fall back to this
     * instance.
     */
    public WrapAsyncHttpHandler(AsyncHttpResponseHandler rawHandler) {
        super();
        this.rawHandler = rawHandler;
    }

    public AsyncHttpResponseHandler getRawHandler() {
        return rawHandler;
    }

    public void setRawHandler(AsyncHttpResponseHandler rawHandler) {
        this.rawHandler = rawHandler;
    }

    /**
     * 继承并重写已进行调用
     *
     * @param statusCode   HTTP状态码
     * @param responseBody 响应结果
     */
    @Override
    protected void handleSuccessMessage(int statusCode, String responseBody) {
        getHandler().onSuccess(statusCode, responseBody);
    }

    /**
     * 继承并重写已进行调用
     *
     * @param error   错误
     * @param content 错误信息详情
     */
    @Override
    protected void handleFailureMessage(Throwable error, String content) {
        try {
            // Only HttpResponseException carries a status code; any other Throwable type throws
            // here and is handled by the catch below.
            HttpResponseException hre = (HttpResponseException) error;
            if (hre.getStatusCode() == UNAUTHORIZED_CODE) {
                // 未认证
                if (onAuthFailure(hre, content)) {    // 如果返回true则通知rawHandler
                    getHandler().onFailure(error, content);
                }
            } else {
                getHandler().onFailure(error, content);
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
            // Errors that are not HTTP status errors are still forwarded unchanged after logging.
            getHandler().onFailure(error, content);
        }
    }

    /**
     * 继承并重写以调用
     *
     * @param msg
     */
    @Override
    protected void handleMessage(Message msg) {
        Object[] response;
        switch (msg.what) {
            case SUCCESS_MESSAGE:
                // The payload is an Object array: index 0 holds the status code (or the Throwable
                // for failures) and index 1 the response text.
                response = (Object[]) msg.obj;
                handleSuccessMessage(((Integer) response[0]).intValue(), (String) response[1]);
                break;
            case FAILURE_MESSAGE:
                response = (Object[]) msg.obj;
                handleFailureMessage((Throwable) response[0], (String) response[1]);
                break;
            case START_MESSAGE:
                getHandler().onStart();
                break;
            case FINISH_MESSAGE:
                getHandler().onFinish();
                break;
        }
    }

    /**
     * 获取实际回调：rawHandler不为null时返回它，否则返回自身
     */
    private AsyncHttpResponseHandler getHandler() {
        // With no raw handler, a subclass's own onSuccess and onFailure overrides receive the
        // callbacks.
        return rawHandler != null ? rawHandler : this;
    }

    /**
     * 异步Http请求认证失败
     *
     * @param hre 错误
     * @param responseBody 可以为null
     *
     * @return true表示通知rawHandler，false，表示不通知rawHandler
     */
    protected boolean onAuthFailure(Throwable hre, String responseBody) {
        // Returning false swallows the 401, so the target never sees that failure.
        return true;
    }
}
