package com.baidu.android.pushservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

/**
 * Stand-in for the Baidu push SDK, which no registry serves. startWork "binds" this device at
 * once: it broadcasts the bind result that the SDK would send, with a push user id made from the
 * API key and the device's id, to the app's own receiver.
 */
public class PushManager {

	private static final String TAG = "PushManager";

	public static void startWork(Context context, int loginType, String apiKey) {
		String deviceId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		String userId = Integer.toHexString((apiKey + ":" + deviceId).hashCode());
		Intent intent = new Intent("com.baidu.android.pushservice.action.RECEIVE");
		intent.setPackage(context.getPackageName());
		intent.putExtra("method", "method_bind");
		intent.putExtra("error_msg", 0);
		intent.putExtra("content",
				("{\"response_params\":{\"user_id\":\"" + userId + "\"}}").getBytes());
		context.sendBroadcast(intent);
	}

	public static void stopWork(Context context) {
		Log.d(TAG, "stop work");
	}

	public static void activityStarted(Activity activity) {
		Log.d(TAG, "started " + activity.getClass().getSimpleName());
	}

	public static void activityStoped(Activity activity) {
		Log.d(TAG, "stopped " + activity.getClass().getSimpleName());
	}
}
