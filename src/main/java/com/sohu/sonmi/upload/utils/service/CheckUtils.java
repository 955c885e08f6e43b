/*
 * Runs the gate checks before a photo upload: whether the current user has a token, id and device
 * id, whether the network suits the upload mode, whether the photo's status matches that mode, and
 * whether its retry count is still within the limit. Each boolean check logs its inputs when it
 * fails and returns false, so callers can chain them. The callback form of the user check fills in
 * a missing device id from the server before reporting success.
 */
package com.sohu.sonmi.upload.utils.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.sohu.sonmi.greendao.Photo;
import com.sohu.sonmi.models.CurrentUser;
import com.sohu.sonmi.restful.JsonAnalyzer;
import com.sohu.sonmi.restful.Sonmi;
import com.sohu.sonmi.upload.service.UploadService;
import com.sohu.sonmi.upload.utils.LogUtils;
import com.sohu.sonmi.upload.utils.StringUtils;
import com.sohu.sonmi.upload.utils.UploadConstants;
import com.sohu.sonmi.upload.utils.rpc.RpcUtils;
import com.sohu.sonmi.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUtils {

	public final static String TAG = "com.sohu.sonmi.service";

	/**
	 * Check User Data
	 * 
	 * @param context
	 * @return boolean
	 */
	public static boolean checkUserData(Context context) {
		boolean result = true;
		// Any of the three values being empty fails the check, and the values are logged only in
		// that case.
		if (StringUtils.isEmpty(CurrentUser.getAuthToken())
				|| StringUtils.isEmpty(CurrentUser.getId())
				|| StringUtils.isEmpty(CurrentUser.getDeviceId())) {
			result = false;
			LogUtils.w(TAG, "--- Check User Data ---");
			LogUtils.d(TAG,"AccessToken: " + CurrentUser.getAuthToken()
					+ " UserId: " + CurrentUser.getId() + " DeviceId: "
					+ CurrentUser.getDeviceId());
		}
		return result;
	}
	
	/**
	 * 启动时检查是否为空 
	 * @param context
	 * @param cb
	 */
	public static void checkUserData(final Context context, final CheckUserDataCallback cb) {
		LogUtils.w(TAG, "--- Check User Data On Start ---");
		LogUtils.d(TAG,"AccessToken: " + CurrentUser.getAuthToken()
				+ " UserId: " + CurrentUser.getId() + " DeviceId: "
				+ CurrentUser.getDeviceId());
		// When the token or id is empty nothing happens and cb is never called; with both set, cb
		// runs at once if a device id is already stored, otherwise only after one is fetched and
		// stored.
		if (StringUtils.isNotEmpty(CurrentUser.getAuthToken()) && StringUtils.isNotEmpty(CurrentUser.getId())) {
			if (StringUtils.isEmpty(CurrentUser.getDeviceId())) {
				Sonmi.getRemoteDeviceId(context, new JsonHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statu, JSONObject json) {
						String deviceId;
						try {
							deviceId = JsonAnalyzer.parseDeviceId(json);
							// The parsed id is stored before cb runs so the callback sees it; if
							// parsing throws, the id stays unset and cb is not called.
							CurrentUser.setDeviceId(deviceId);
							LogUtils.d(TAG, "Parse Remote DeviceId: " + CurrentUser.getDeviceId());
							cb.onSuccess();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				cb.onSuccess();
			}
		}
	}
	
	public static interface CheckUserDataCallback {
		public void onSuccess();
	}

	/**
	 * Check Nework
	 * 
	 * @param context
	 * @return boolean
	 */
	public static boolean checkNetwork(Context context) {
		boolean result = false;
		// Both start true, so if getNetworkInfo throws they keep these values and the check
		// passes.
		boolean isWIFI = true, isAvailable = true;
		boolean isOnlyWifi = UploadService.isOnlyWifi();
		try {
			NetworkInfo networkInfo = NetworkUtils.getNetworkInfo(
					context);
			if (networkInfo != null) {
				isWIFI = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
				isAvailable = networkInfo.isAvailable();
			} else {
				// No active network counts as neither WiFi nor available, so the check fails.
				isWIFI = false;
				isAvailable = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!isAvailable) {
			LogUtils.w(TAG, "--- Check NetWork ---");
			LogUtils.d(TAG, "WIFI: " + isWIFI + " Is Only WIFI: " + isOnlyWifi
					+ " IsAvailable: " + isAvailable);
		} else {
			// A non-WiFi connection in only-WiFi mode fails the check; in auto mode it also posts
			// the auto-upload dialog event.
			if (isOnlyWifi && !isWIFI) {
				LogUtils.w(TAG, "--- Check NetWork ---");
				LogUtils.d(TAG, "WIFI: " + isWIFI + " Is Only WIFI: "
						+ isOnlyWifi);
				// Auto upload mode
				if (UploadService.getUploadType() == UploadConstants.AUTO_UPLOAD) {
					LogUtils.w(TAG, "--- Post Rpc Dialog ---");
					RpcUtils.postRpcUploadAutoDialogEvent();
				}
			} else {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Check UploadType
	 * 
	 * @param context
	 * @param photo
	 * @return boolean
	 */
	public static boolean checkUploadType(Context context, Photo photo) {
		boolean result = false;
		int uploadType = UploadService.getUploadType();
		// Auto mode uploads status 0 photos, manual mode status 2 photos
		int allowUploadType = uploadType == UploadConstants.AUTO_UPLOAD ? 0
				: 2;

		// Example: in manual mode allowUploadType is 2, so a status 0 photo fails, and the
		// statuses updatePhotoStatus sets after an upload (1 or 3) never pass.
		if (allowUploadType == photo.getStatus()) {
			result = true;
		} else {
			LogUtils.w(TAG, "--- Check UploadType ---");
			LogUtils.d(TAG, "Allow Upload PhotoStatus: " + allowUploadType + " PhotoStatus: "
					+ photo.getStatus());
		}
		return result;
	}

	/**
	 * Check RetryCount
	 * 
	 * @param context
	 * @param photo
	 * @return boolean
	 */
	public static boolean checkRetryCount(Context context, Photo photo) {
		boolean result = false;

		// A null count is treated as 0; the check fails only when the count is strictly greater
		// than UPLOAD_RETRY_LIMIT, so a count equal to the limit still passes.
		int retryCount = photo.getRetry_count() == null ? 0 : photo
				.getRetry_count();
		if (retryCount > UploadConstants.UPLOAD_RETRY_LIMIT) {
			LogUtils.w(TAG, "--- Check RetryCount ---");
			LogUtils.d(TAG, "RetryCount: " + retryCount);
		} else {
			result = true;
		}
		return result;
	}

}
