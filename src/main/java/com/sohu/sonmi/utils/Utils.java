/*
 * Stateless static helpers for logging, connectivity, device identity and human-readable sizes.
 */
package com.sohu.sonmi.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;

import java.text.DecimalFormat;

public class Utils {

	private static final String TAG = "Sonmi";

	public static void printLog(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and having no active network both end in false rather than
		// an exception.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 设备唯一标识, 作为device_serial_number上传
	 */
	public static String getSerialNum(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * 字节数转为可读大小, 数值加粗, 供Html.fromHtml使用
	 */
	public static String formatSize(float size) {
		String[] units = { "B", "KB", "MB", "GB", "TB" };
		int i = 0;
		// Divides by 1024 until under 1024 or at TB, the last unit: 1536 becomes 1.5 with i at 1,
		// giving "<b>1.5</b> KB"; zero and negative sizes stay in B.
		while (size >= 1024 && i < units.length - 1) {
			size /= 1024;
			i++;
		}
		return "<b>" + new DecimalFormat("0.##").format(size) + "</b> " + units[i];
	}
}
