/*
 * Handles two push actions and ignores any other. A message broadcast opens the main activity with
 * the message text. A receive broadcast is decoded into a method, an error code and content. After
 * a successful bind, the user id is sent to the server.
 */
package com.sohu.sonmi.push;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sohu.sonmi.SonmiActivity;
import com.sohu.sonmi.restful.Sonmi;
import com.sohu.sonmi.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles Baidu push broadcasts: it hands incoming messages to the main screen's dialog and
 * registers the push user id after a bind.
 */
public class PushMessageReceiver extends BroadcastReceiver {
	AlertDialog.Builder builder;

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.MESSAGE")) {
			String message = intent.getExtras().getString("message_string");

			Utils.printLog("onMessage: " + message);

			Utils.printLog("EXTRA_EXTRA = "
					+ intent.getStringExtra("extra_extra_custom_content"));

			// shown in a dialog on the main screen (SonmiActivity.handleIntent)
			Intent messageIntent = new Intent(context, SonmiActivity.class);
			// The action string is passed as written; the activity matches on it to show the
			// message.
			messageIntent.setAction("com.baiud.pushdemo.action.MESSAGE");
			messageIntent.putExtra("message", message);
			// Needed to start an activity from a receiver's context, which is not an activity.
			messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(messageIntent);
		} else if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.RECEIVE")) {

			String method = intent
					.getStringExtra("method");
			int errorCode = intent.getIntExtra("error_msg", 0);
			String content = "";
			if (intent.getByteArrayExtra("content") != null) {
				content = new String(
						intent.getByteArrayExtra("content"));
			}
			getPushMsg(method, errorCode, content);
		}

	}

	private void getPushMsg(String method, int errorCode, String content) {
		// Only a bind with error code 0 is handled; other methods and failed binds do nothing.
		if ("method_bind".equals(method)
				&& errorCode == 0) {
			try {
				// The content must hold response_params.user_id, or a JSONException is logged and
				// nothing is sent.
				JSONObject json = new JSONObject(content);
				JSONObject response_params = json
						.getJSONObject("response_params");
				String userid = response_params
						.getString("user_id");
				Sonmi.addPushToken(userid, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						Utils.printLog("add push " + statusCode + " " + content);
						// The visit time is updated only after the token is stored successfully.
						Sonmi.updateVisitTime();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Utils.printLog("add push :" + content);
					}
				});
			}
			catch (JSONException e) {
				Utils.printLog("Parse bind json infos error: "
						+ e);
			}
		}
	}
}
