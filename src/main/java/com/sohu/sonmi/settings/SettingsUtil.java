/*
 * Static front for the app's user settings, covering upload mode, Wi-Fi-only upload, upload
 * quality, and the key guard flag, password, interval and new-feature badge. Upload mode and
 * quality are kept through LocalSPUtils. The Wi-Fi-only flag and the key guard values share one
 * preferences file, which is opened with LocalSPUtils' process flag for upload settings and with
 * MODE_PRIVATE for the rest. Setters that affect running parts pass the change on after writing
 * it: the upload mode to UploadUtils, Wi-Fi-only to the upload service through an event, and key
 * guard values to KeyGuardManager.
 */
package com.sohu.sonmi.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.sohu.sonmi.keyguard.KeyGuardManager;
import com.sohu.sonmi.upload.event.SpChangeEvent;
import com.sohu.sonmi.upload.utils.UploadConstants;
import com.sohu.sonmi.upload.utils.rpc.MainRpcUtils;
import com.sohu.sonmi.upload.utils.service.ServiceUtils;
import com.sohu.sonmi.upload.utils.service.UploadUtils;
import com.sohu.sonmi.upload.utils.sp.LocalSPUtils;

public class SettingsUtil {
	
	/**
	 * 获取用户配置——是否自动上传照片
	 */
	public static boolean isAutoUploadEnable(Context context) {
		// Any stored value other than AUTO_UPLOAD reads as off.
		return LocalSPUtils.getUploadType(context)==UploadConstants.AUTO_UPLOAD;
	}
	
	/**
	 * 设置用户配置——是否自动上传照片
	 */
	public static void setAutoUpload(Context context, boolean isAutoUpload) {
		// true maps to AUTO_UPLOAD and false to MANUAL_UPLOAD, the same values isAutoUploadEnable
		// compares against.
		int uploadType = isAutoUpload? UploadConstants.AUTO_UPLOAD: UploadConstants.MANUAL_UPLOAD;
		// Stores the mode first and then switches the upload layer, so the stored value and the
		// running mode change together.
		LocalSPUtils.setUploadType(context, uploadType);
		UploadUtils.switchUploadType(context, uploadType);
	}
	
	/**
	 * 获取用户配置——是否只在wifi下上传照片
	 */
	public static boolean isOnlyWifi(Context context) {
		return getBoolean(context, "ONLY_WIFI");
	
	}
	
	/**
	 * 设置用户配置——是否只在wifi下上传照片
	 */
	public static void setOnlyWifi(Context context, boolean isOnlyWifi) {
		// commit writes synchronously, so the new value is stored before the service is started
		// and the change event is posted.
		setBoolean(context, "ONLY_WIFI", isOnlyWifi);
		// 启动service作数据上传操作
        ServiceUtils.startService(context);
        // 通知service数据上传操作配置改变
        MainRpcUtils.postRpcSpChangeEvent(context, new SpChangeEvent(SpChangeEvent.UPDATE_IS_ONLY_WIFI, isOnlyWifi));
	}

	
	/**
	 * Each private helper opens the settings file by name in MODE_PRIVATE and reads or writes one
	 * key. The writers commit synchronously, so a value is stored when the call returns.
	 */
	private static boolean getPrivateBoolean(Context context, String key,
			boolean defaultBoolean) {
		SharedPreferences sp = context.getSharedPreferences("com.sohu.sonmiSETTING",
				Context.MODE_PRIVATE);
		return sp.getBoolean(key, defaultBoolean);
	}

	private static void setPrivateBoolean(Context context, String key, boolean value) {
		SharedPreferences sp = context.getSharedPreferences("com.sohu.sonmiSETTING",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	private static String getPrivateString(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("com.sohu.sonmiSETTING",
				Context.MODE_PRIVATE);
		// A missing key reads as an empty string.
		return sp.getString(key, "");
	}

	private static void setPrivateString(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences("com.sohu.sonmiSETTING",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}

	private static int getPrivateInt(Context context, String key, int defaultInt) {
		SharedPreferences sp = context.getSharedPreferences("com.sohu.sonmiSETTING",
				Context.MODE_PRIVATE);
		return sp.getInt(key, defaultInt);
	}

	private static void setPrivateInt(Context context, String key, int value) {
		SharedPreferences sp = context.getSharedPreferences("com.sohu.sonmiSETTING",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/***************************************************
	 * upload settings
	 ***************************************************/
	private static boolean getBoolean(Context context, String key) {
		// Opens the same file as the private helpers, but with the mode flag from LocalSPUtils,
		// for the upload settings.
		SharedPreferences sp = context.getSharedPreferences("com.sohu.sonmiSETTING",
				LocalSPUtils.getMutilProcessFlag());
		// A key that was never written reads as true, so Wi-Fi-only upload is on until the user
		// turns it off.
		return sp.getBoolean(key, true);
	}

	private static void setBoolean(Context context, String key, boolean value) {
		SharedPreferences sp = context.getSharedPreferences("com.sohu.sonmiSETTING",
				LocalSPUtils.getMutilProcessFlag());
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	/***************************************************
	 * upload quality settings
	 ***************************************************/
	public static boolean isOriginUpload(Context context) {
		int uploadQualityType = LocalSPUtils.getUploadQualityType(context);
		// Any value other than ORIGINAL_UPLOAD means compressed.
		return uploadQualityType == UploadConstants.ORIGINAL_UPLOAD;
	}

	/***************************************************
	 * key guard settings
	 ***************************************************/
	public static boolean isKeyGuardEnable(Context context) {
		// Key guard is off until it is enabled.
		return getPrivateBoolean(context, "KEY_GUARD_ENABLE", false);
	}

	public static void setKeyGuardEnable(Context context,
			boolean isKeyGuardEnable) {
		setPrivateBoolean(context, "KEY_GUARD_ENABLE", isKeyGuardEnable);
		// Stores the value, then passes it to KeyGuardManager.
		KeyGuardManager.setKeyGuardEnable(isKeyGuardEnable);
	}

	public static String getKeyGuardPwd(Context context) {
		// Returns an empty string when no password has been saved; SettingsFragment uses length 0
		// to open the create-password screen.
		return getPrivateString(context, "KEY_GUARD_PWD");
	}

	public static void setKeyGuardPwd(Context context,
			String keyGuardPwd) {
		setPrivateString(context, "KEY_GUARD_PWD", keyGuardPwd);
	}

	public static int getKeyGuardInterval(Context context) {
		// Returns KEY_GUARD_INTERVAL_NOW when no interval has been stored.
		return getPrivateInt(context, "KEY_GUARD_INTERVAL", SettingsConstants.KEY_GUARD_INTERVAL_NOW);
	}

	public static void setKeyGuardInterval(Context context,
			int keyGuardInterval) {
		setPrivateInt(context, "KEY_GUARD_INTERVAL", keyGuardInterval);
		// Stored first, then handed to KeyGuardManager, as with the enable flag.
		KeyGuardManager.setKeyGuardInterval(keyGuardInterval);
	}
	
	/***************************************************
	 * new feature settings
	 ***************************************************/
	public static boolean isKeyGuardNewFeatureShow(Context context) {
		// Defaults to true, so the badge shows until setKeyGuardNewFeatureShow(false) is called.
		return getPrivateBoolean(context, "KEY_GUARD_NEW_FEATURE", true);
	}

	public static void setKeyGuardNewFeatureShow(Context context,
			boolean isKeyGuardNewFeatureShow) {
		setPrivateBoolean(context, "KEY_GUARD_NEW_FEATURE", isKeyGuardNewFeatureShow);
	}
}
