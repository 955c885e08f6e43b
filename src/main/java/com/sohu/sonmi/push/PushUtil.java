/*
 * Reads one string value from the application's manifest meta-data through the package manager.
 */
package com.sohu.sonmi.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * 推送服务的工具方法
 */
public class PushUtil {

	/**
	 * 读取 AndroidManifest.xml 中 application 的 meta-data, 如 api key; 没有时返回 null
	 */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares no meta-data; getString also yields null
			// for a missing key or for a non-string value such as a number.
			if (ai.metaData != null) {
				return ai.metaData.getString(metaKey);
			}
		} catch (NameNotFoundException e) {
			return null;
		}
		return null;
	}
}
