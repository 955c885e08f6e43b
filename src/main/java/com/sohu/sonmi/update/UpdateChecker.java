/*
 * Asks the server for its newest version code and download url, compares the code with the
 * installed versionCode, and reports the url to the context, which must implement
 * CheckUpdateListener. isUpdateAvailable is only meaningful after that callback;
 * downloadAndInstall then hands the url to DownloadManager.
 */
package com.sohu.sonmi.update;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.sohu.sonmi.R;
import com.sohu.sonmi.restful.Sonmi;
import com.sohu.sonmi.utils.Utils;

import org.json.JSONObject;

/**
 * @ClassName: UpdateChecker
 * @FileName: UpdateChecker.java
 * @Description: 检查服务器上的版本号, 有新版本时下载并安装
 */
public class UpdateChecker {

	private Context mContext;
	/** 开始下载新版本时是否用 Toast 提示 */
	private boolean useToasts;
	/**
	 * Stays false until a successful response shows a newer code.
	 */
	private boolean updateAvailable = false;

	/**
	 * @param context
	 *            实现 CheckUpdateListener 的界面, 下载后由它启动安装
	 */
	public UpdateChecker(Context context, boolean useToasts) {
		mContext = context;
		this.useToasts = useToasts;
	}

	/**
	 * 服务器返回 {"version_code":N,"url":"..."}, 版本号比本地新时有更新
	 */
	public void checkForUpdateByVersionCode() {
		Sonmi.checkUpdate(new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				int versionCode = response.optInt("version_code", 0);
				String apkUrl = response.optString("url", null);
				// A missing url or version_code gives false. For example, a server code of 12
				// against an installed 11 gives true, and 11 against 11 gives false.
				updateAvailable = apkUrl != null && versionCode > getVersionCode();
				Utils.printLog("update check: " + versionCode + " " + updateAvailable);
				((CheckUpdateListener) mContext).onCheckFinished(apkUrl);
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				// On failure only a log line is written; the listener is not called.
				super.onFailure(e, errorResponse);
				Utils.printLog("update check failed: " + errorResponse);
			}
		});
	}

	private int getVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			// A failed lookup counts as version 0, so any positive server code reads as newer.
			return 0;
		}
	}

	public boolean isUpdateAvailable() {
		return updateAvailable;
	}

	public void downloadAndInstall(String apkUrl) {
		if (useToasts) {
			Toast.makeText(mContext, R.string.update_downloading, Toast.LENGTH_SHORT).show();
		}
		new DownloadManager(mContext, true).execute(apkUrl);
	}
}
