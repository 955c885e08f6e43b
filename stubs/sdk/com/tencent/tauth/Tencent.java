package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Tencent QQ open SDK, which no registry serves: a share is checked for the
 * fields QQ needs and then reported to the listener as done (onComplete with ret 0) or refused
 * (onError). Nothing leaves the device.
 */
public class Tencent {

	private static final String TAG = "Tencent";

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		String targetUrl = params.getString("targetUrl");
		String title = params.getString("title");
		if (targetUrl == null || targetUrl.length() == 0 || title == null
				|| title.length() == 0) {
			listener.onError(new UiError(-6, "targetUrl and title are required", null));
			return;
		}
		Log.d(TAG, "share to QQ for " + appId + ": " + title + " " + targetUrl);
		JSONObject result = new JSONObject();
		try {
			result.put("ret", 0);
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.toString(), null));
			return;
		}
		listener.onComplete(result);
	}

	/**
	 * Shares are answered at once, so no result is ever pending here.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
