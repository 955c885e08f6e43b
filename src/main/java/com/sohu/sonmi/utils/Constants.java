/*
 * Holds shared string constants: preference names that carry the package-name prefix, third-party
 * app ids, the folder names and paths the app uses on the device, and plain keys whose values
 * match their names.
 */
package com.sohu.sonmi.utils;

public class Constants {
	/*
	 * preference name
	 */
	
	public static final String PORT_INFO = "com.sohu.sonmiPORT_INFO";
	/**
	 * These names carry the same package-name prefix as the preference files opened in
	 * LocalSPUtils.
	 */
	public static final String PREFERENCE_INITTIAL_TIME = "com.sohu.sonmiINITIAL_TIME";
	public static final String PREFERENCE_DEVICE_ID = "com.sohu.sonmiDEVICE_ID";
	public static final String PREFERENCE_USER_ID = "com.sohu.sonmiUSER_ID";
	public static final String PREFERENCE_USER_INFO = "com.sohu.sonmiUSER_INFO";
	public static final String PREFERENCE_AUTHENTICATION = "com.sohu.sonmiAUTHENTICATION";
	public static final String PREFERENCE_PRIMARY_AUTHENTICATION = "com.sohu.sonmiPRIMARY_AUTHENTICATION";
	public static final String PREFERENCE_ACCESS_TOKEN = "com.sohu.sonmiACCESS_TOKEN";
	public static final String PREFERENCE_USAGE = "com.sohu.sonmiUSAGE";
	public static final String PREFERENCE_PHONE_NUM = "com.sohu.sonmiPHONE_NUM";
	public static final String PREFERENCE_SNAME = "com.sohu.sonmiSNAME";
	public static final String PREFERENCE_NICK = "com.sohu.sonmiNICK";
	public static final String PREFERENCE_AVATAR = "com.sohu.sonmiAVATAR";
	
	public static final String REGISTER_PHONE_NUM = "com.sohu.sonmiREGISTER_PHONE_NUM";
	public static final String THIRD_PART_NAME = "com.sohu.sonmiTHIRD_PART_NAME";
	
	public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
	public static final String WECHAT_APP_KEY = "YOUR_WECHAT_APP_KEY";
	
	
	public static final String STORAGE_FOLDER_NAME = "Sonmi";
	
	public  static final String SOHU_PACKAGE_NAME = "com.sohu.sonmi";  //包名
	public  static final String PARENT_PATH ="Sohu";   //父目录
	public  static final String CHILD_PATH ="搜狐相册";   //子目录
	/**
	 * Works out to "/Sohu/搜狐相册". The two paths below hang off it, and the dot in ".thumbnails"
	 * makes that folder hidden on Unix-like file systems.
	 */
	public  static final String SOHU_XIANGCE_PATH = "/"+PARENT_PATH+"/"+CHILD_PATH;//相册在用户手机里的路径
	public  static final String SOHU_XIANGCE_THUMB_PATH = SOHU_XIANGCE_PATH +"/"+".thumbnails";//相册缓存缩略图路径
	public  static final String SOHU_XIANGCE_DATA_PATH = SOHU_XIANGCE_PATH +"/"+"DataStr";//相册缓存数据路径
	
	/**
	 * Each value equals its constant's name.
	 */
	public static final String FRAGMENT_INDEX = "FRAGMENT_INDEX";
	public static final String SLING_MENU_POSITION = "SLING_MENU_POSITION";
	public static final String PHOTO_ALBUM_UPDATE = "PHOTO_ALBUM_UPDATE";
	public static final String SLING_MENU_CLOSE = "SLING_MENU_CLOSE";
	public static final String FIRST_START_FLAG = "FIRST_START_FLAG";
}
