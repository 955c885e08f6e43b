package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the WeChat SDK, which no registry serves: the handle it makes takes a request once
 * the app id is registered and the request is complete, and says so; nothing leaves the device.
 */
public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInApi(appId);
	}

	private static class StandInApi implements IWXAPI {

		private static final String TAG = "WXAPI";

		private final String appId;
		private boolean registered = false;

		StandInApi(String appId) {
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String id) {
			registered = appId == null || appId.equals(id);
			return registered;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!registered || req == null || !req.checkArgs()) {
				Log.d(TAG, "request refused");
				return false;
			}
			Log.d(TAG, "request taken: " + req.transaction);
			return true;
		}
	}
}
