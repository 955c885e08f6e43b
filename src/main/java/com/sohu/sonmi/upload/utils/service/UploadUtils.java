/*
 * Talks to the photo server and keeps local upload state: it asks whether a file's MD5 is already
 * stored, streams a photo file with its metadata as query parameters, and saves a photo's status
 * and retry count through UploadTasks. Two static HTTP clients are used, one for API calls and one
 * with the upload timeout for file posts. It also derives the per-user database name from an MD5
 * of the user id, and it debounces upload-mode switches by 1500 ms before handing them to
 * ServiceUtils.
 */
package com.sohu.sonmi.upload.utils.service;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sohu.sonmi.greendao.Photo;
import com.sohu.sonmi.models.CurrentUser;
import com.sohu.sonmi.upload.service.UploadTasks;
import com.sohu.sonmi.upload.utils.StringUtils;
import com.sohu.sonmi.upload.utils.TimerUtils;
import com.sohu.sonmi.upload.utils.UploadConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHeader;

public class UploadUtils {

	private static String currentUserDbName = null;
	private static AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * A separate client, so the timeout set in the static block applies only to file uploads and
	 * not to API requests.
	 */
	private static AsyncHttpClient uploadClient = new AsyncHttpClient();
	private static Header[] headers = new Header[] { new BasicHeader(
			"accept", "application/json") };
	static {
		uploadClient.setTimeout(UploadConstants.UPLOAD_TIME_OUT);
	}

	protected static void get(String url, RequestParams params,
			JsonHttpResponseHandler responseHandler) {
		// Relative paths get the /api/v1 base, and every API request asks for JSON through the
		// accept header.
		client.get(null, getAbsUrl(url), headers, params, responseHandler);
	}

	protected static void uploadPost(String url, HttpEntity entity,
			JsonHttpResponseHandler responseHandler) {
		uploadClient.post(null,
				"http://pp.example" + url, entity,
				null, responseHandler);
	}

	public static void checkRemoteMd5(String md5,
			JsonHttpResponseHandler responseHandler) {
		// The token and MD5 are folded into the URL query string, and get is then called with null
		// params so they are not sent twice.
		RequestParams params = new RequestParams();
		params.put("access_token", CurrentUser.getAuthToken());
		params.put("md5", md5);

		get(AsyncHttpClient.getUrlWithQueryString("/sync_photos/exist", params),
				null, responseHandler);
	}

	public static void upload(String fileName, File file, Photo photo,
			JsonHttpResponseHandler responseHandler) throws FileNotFoundException {
		RequestParams params = new RequestParams();
		params.put("access_token", CurrentUser.getAuthToken());
		params.put("filename", file.getName());

		params.put("device_type", String.valueOf(UploadConstants.ANDROID));
		params.put("device", CurrentUser.getDeviceId());
		params.put("sign", photo.getMd5());

		// folder_id is sent only when the photo has a remote folder id.
		if (StringUtils.isNotEmpty(photo.getRemote_folder_id())) {
			params.put("folder_id", photo.getRemote_folder_id());
		}

		// A positive ctime is sent as filetime; a null or zero ctime falls back to the file's
		// last-modified time, so ctime 0 sends file.lastModified().
		if (photo.getCtime() != null && photo.getCtime() > 0) {
			params.put("filetime", String.valueOf(photo.getCtime()));
		} else {
			params.put("filetime", String.valueOf(file.lastModified()));
		}

		// The body streams from the file with its length known up front; a missing file throws
		// FileNotFoundException here, before any request is sent.
		InputStreamEntity entity = new InputStreamEntity(new FileInputStream(
				file), file.length());

		uploadPost(AsyncHttpClient.getUrlWithQueryString("/upload/api/sync",
				params), entity, responseHandler);
	}

	private static String getAbsUrl(String relativeUrl) {
		return "http://pp.example/api/v1" + relativeUrl;
	}

	public static void updatePhotoStatus(Context context, Photo photo) {
		// Status 0, the one checkUploadType allows in auto mode, becomes 1, and any other status
		// becomes 3, so a manual-mode photo with status 2 ends at 3; the upload time is stamped in
		// epoch milliseconds before the row is saved.
		photo.setStatus(photo.getStatus() == 0 ? 1 : 3);
		photo.setUploaded_at(Calendar.getInstance().getTimeInMillis());
		UploadTasks.update(context, photo);
	}

	public static void updatePhotoRetryCount(Context context, Photo photo,
			int retryCount) {
		// The count is overwritten, not incremented, so callers pass the new value, which
		// checkRetryCount later compares with UPLOAD_RETRY_LIMIT.
		photo.setRetry_count(retryCount);
		UploadTasks.update(context, photo);
	}

	/** 采用MessageDigest加密字符串 **/
	public static String md5(String str) {
		try {
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset.
			algorithm.update(str.getBytes());
			byte[] messageDigest = algorithm.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Masking with 0xFF turns the signed byte into 0 to 255 before conversion, so byte
				// -1 gives "ff".
				hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached only when no MD5 provider is available, in which case the empty string is
		// returned.
		return "";
	}

	/**
	 * 获取当前用户数据库名称
	 * @return
	 */
	public static String getCurrentUserDbName() {
		// Returns null when there is no user id; otherwise the result is the MD5 of "db-" plus the
		// id, while the unhashed form is kept in currentUserDbName.
		if (CurrentUser.getId() != null && CurrentUser.getId().length() > 0) {
			currentUserDbName = "db-" + CurrentUser.getId();
			return md5(currentUserDbName);
		}
		return null;
	}

	private static Timer timer = null;

	/**
	 * 切换上传模式 1500ms
	 * @param context
	 * @param uploadType
	 */
	public static void switchUploadType(final Context context, final int uploadType) {
		// Cancelling the pending timer first makes calls less than 1500 ms apart collapse into one
		// switch that uses the last uploadType.
		TimerUtils.clearTimeout(timer);
		timer = TimerUtils.setTimeout(new TimerTask() {
			@Override
			public void run() {
				switchUploadTypeDelay(context, uploadType);
				TimerUtils.clearTimeout(timer);
			}
		}, 1500);
	}
	
	/**
	 * 切换上传模式
	 * @param context
	 * @param uploadType 0 auto, 1 manual
	 */
	public static void switchUploadTypeDelay(Context context, int uploadType) {
		if (uploadType == UploadConstants.AUTO_UPLOAD) {
			ServiceUtils.startAutoUploadService(context);
		} else if (uploadType == UploadConstants.MANUAL_UPLOAD) {
			ServiceUtils.startManualloadService(context);
		}
	}
	
	public static void resetCurrentUserDbName() {
		// The next getCurrentUserDbName call rebuilds the name from the current user id.
		currentUserDbName = null;
	}
}
