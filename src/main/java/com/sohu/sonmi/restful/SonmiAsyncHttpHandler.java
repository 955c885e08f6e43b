/*
 * Wraps another response handler so that each reply is first classified and then passed on. On
 * success the status code, and on failure the status code or else the exception type, selects one
 * of seven abstract hooks that a subclass implements. Afterwards onSuccess or onFailure is
 * forwarded to the wrapped handler, or to this object when none was given. Start and finish events
 * are forwarded only when a wrapped handler exists.
 */
package com.sohu.sonmi.restful;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.net.UnknownHostException;

import org.apache.http.client.HttpResponseException;

/**
 * @description 作为SonmiClient请求结果统一处理类，所有的请求都应该使用此Handler作为接收返回的Handler。
 */
public abstract class SonmiAsyncHttpHandler extends AsyncHttpResponseHandler {
	/**
	 * May be null; getHandler then substitutes this object.
	 */
	private AsyncHttpResponseHandler handler = null;

	public SonmiAsyncHttpHandler(AsyncHttpResponseHandler handler) {
		this.handler = handler;
	}

	/**
	 * @description 所有的请求结果，相当于status_code 200 300 引导到此handler
	 */
	protected void handleSuccessMessage(int statusCode, String responseBody) {
		// Classification runs before forwarding, so any hook fires ahead of the wrapped handler's
		// onSuccess; for 2xx codes it does nothing.
		showHTTPExceptionMessage(statusCode);
		getHandler().onSuccess(statusCode, responseBody);
	}

	/**
	 * @description 开始与结束也传递回指定的handler
	 */
	@Override
	public void onStart() {
		if (handler != null) {
			handler.onStart();
		}
	}

	@Override
	public void onFinish() {
		if (handler != null) {
			handler.onFinish();
		}
	}

	/**
	 * @description 所有的请求失败统一在此处理。 客户可能没有连接
	 */
	protected void handleFailureMessage(Throwable error, String responseBody) {
		try {
			// Errors that carry an HTTP status are HttpResponseException. Any other type makes
			// this cast throw ClassCastException and falls through to the type checks below.
			HttpResponseException e = (HttpResponseException) error;
			int statusCode = e.getStatusCode();
			showHTTPExceptionMessage(statusCode);
		} catch (ClassCastException e) {
			// UnknownHostException is itself an IOException, so it must be tested first or it
			// would be reported as cacheIOError; errors of neither type fire no hook.
			if (error instanceof UnknownHostException) {
				unknownHost();
			} else if (error instanceof IOException) {
				cacheIOError();
			}
		}
		// Runs after whichever branch was taken, so the wrapped handler sees the failure after any
		// hook.
		getHandler().onFailure(error, responseBody);
	}

	/**
	 * @description 处理服务器返回的所有错误状态码，用于客户第一时间处理不同的错误行为
	 * @param statusCode
	 *            请求返回的状态码
	 */
	protected void showHTTPExceptionMessage(int statusCode) {
		switch (statusCode) {
		case REQUESTSUCESS_CODE:
			break;
		case PARAMETERERROR_CODE:
			parameterError();
			break;
		case UNAUTHORIZED_CODE:
			unAuthorized();
			break;
		case NORESOURCE_CODE:
			noResource();
			break;
		case NOMETHOD_CODE:
			noMethod();
			break;
		case SERVERERROR_CODE:
			serverError();
			break;
		default:
			// Codes not listed above land here: other 2xx codes do nothing, 5xx codes such as 503
			// call serverError, and anything else, e.g. 403 or a 3xx, is reported through
			// unknownHost.
			if (statusCode >= 200 && statusCode < 300) {
				break;
			} else if (statusCode >= 500 && statusCode < 600) {
				serverError();
			} else {
				unknownHost();
			}
		}
	}

	private static final int REQUESTSUCESS_CODE = 200;

	/**
	 * @description 一般标志存在一些数据问题。 譬如user_name, password的填写等
	 */
	private static final int PARAMETERERROR_CODE = 400;

	/**
	 * @description 回话失效。此时，应弹出重新登录界面重新登录
	 */
	private static final int UNAUTHORIZED_CODE = 401;

	/**
	 * @description 一般来说服务器上不存在相应的资源。
	 */
	private static final int NORESOURCE_CODE = 404;

	/**
	 * @description 请求的方法与当前的API不符。
	 */
	private static final int NOMETHOD_CODE = 405;

	/**
	 * @description 出现可知的错误，服务器内部的错误，一般只需提示用户稍后重试即可。
	 */
	private static final int SERVERERROR_CODE = 500;

	/**
	 * @description 不做修改，只需传递回指定的handler便可。
	 */
	private AsyncHttpResponseHandler getHandler() {
		// Without a wrapped handler, results go to this object's own onSuccess and onFailure.
		return handler != null ? handler : this;
	}

	/**
	 * @description 实际上是网络不通导致的错误。用于重新设置网络环境。
	 * @method abstract
	 */
	protected abstract void unknownHost();

	/**
	 * @description 服务器无响应引起的异常
	 * @method abstract
	 */
	protected abstract void serverError();

	/**
	 * @description 回话失效。此时，应弹出重新登录界面重新登录
	 * @method abstract
	 */
	protected abstract void unAuthorized();

	/**
	 * @description 一般来说服务器上不存在相应的资源。
	 * @method abstract
	 */
	protected abstract void noResource();

	/**
	 * @description 一般标志存在一些数据问题。 譬如user_name, password的填写等
	 * @method abstract
	 */
	protected abstract void parameterError();

	/**
	 * @method abstract
	 * @description IO流引起的异常。本地cache文件出错。
	 */
	protected abstract void cacheIOError();

	/**
	 * @description 请求的方法与当前的API不符。
	 * @method abstract
	 */
	protected abstract void noMethod();
}
