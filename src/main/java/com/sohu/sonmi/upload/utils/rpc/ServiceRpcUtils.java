/*
 * Runs the service half of the upload Messenger link. ServiceRpcHandler is created through
 * getInstance, and init builds the Messenger that receives client messages; until init runs,
 * getMessager returns null. IncomingHandler stores the replyTo of each hello in the singleton's
 * replyMsg, which RpcUtils reads to send UploadEvents back. It also applies SpChangeEvents to
 * CurrentUser and UploadService's static settings.
 */
package com.sohu.sonmi.upload.utils.rpc;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import com.sohu.sonmi.models.CurrentUser;
import com.sohu.sonmi.upload.event.SpChangeEvent;
import com.sohu.sonmi.upload.service.UploadService;
import com.sohu.sonmi.upload.utils.LogUtils;

public class ServiceRpcUtils {
	public static final String TAG = "serviceRpcUtils";
	
	@SuppressLint("HandlerLeak")
	public static class ServiceRpcHandler {
		/**
		 * Receives client messages; it stays null until init is called.
		 */
		private Messenger mMessenger;
		/**
		 * The client's Messenger from its latest hello; it stays null until one arrives.
		 */
		private Messenger replyMsg;

		public void init() {
			initService();
		}

		private void initService() {
			// The Handler attaches to the Looper of the thread calling init.
			mMessenger = new Messenger(new IncomingHandler());
		}

		public Messenger getMessager() {
			return mMessenger;
		}
		
		public Messenger getRelayMessager() {
			return replyMsg;
		}
	}
	
	private static class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RpcUtils.MSG_SAY_HELLO:
				LogUtils.d(TAG, "--- Service Received Hello! ---");
				// This writes through the static handler field, so it requires the singleton
				// created by getInstance. A later hello replaces the earlier messenger, so only
				// the newest client receives events.
				handler.replyMsg = msg.replyTo;
				break;
			case RpcUtils.MSG_SP_CHANGE_EVENT:
				LogUtils.d(TAG, "--- Service Received Sp Change Event! ---");
				// The class loader must know SpChangeEvent for unmarshalling to work; failures,
				// including a null event, are caught and printed.
				msg.getData().setClassLoader(
						SpChangeEvent.class.getClassLoader());
				try {
					SpChangeEvent spChangeEvent = msg
							.getData()
							.getParcelable(
									RpcUtils.SP_CHANGE_EVENT);
					LogUtils.d(TAG, spChangeEvent.toString());
					// Each type updates one group of settings, and unknown types are ignored.
					switch (spChangeEvent.type) {
					case SpChangeEvent.UPDATE_USER_DATA:
						// User data updates all three identity values together: the token, the
						// user id and the device id.
						CurrentUser.setAuthToken(spChangeEvent.access_token);
						CurrentUser.setUserId(spChangeEvent.user_id);
						CurrentUser.setDeviceId(spChangeEvent.device_id);
						break;
					case SpChangeEvent.UPDATE_UPLOAD_TYPE:
						UploadService.setUploadType(spChangeEvent.uploadType);
						break;
					case SpChangeEvent.UPDATE_IS_ONLY_WIFI:
						UploadService.setOnlyWifi(spChangeEvent.isOnlyWifi);
						break;
					case SpChangeEvent.UPDATE_UPLOAD_QULITY_TYPE:
						UploadService.setUploadQualityType(spChangeEvent.uploadQualityType);
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}

	public static ServiceRpcHandler handler = null;

	public static ServiceRpcHandler getInstance() {
		if (handler == null) {
			handler = new ServiceRpcHandler();
		}
		return handler;
	}
}
