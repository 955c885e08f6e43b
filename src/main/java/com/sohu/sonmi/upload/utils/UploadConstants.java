/*
 * Shared constants for the upload code: SharedPreferences key names, mode and quality flags,
 * timing values, size limits and local-grid layout values. LogUtils reads DEBUG and returns early
 * from every log call while it is false. Timing constants carry their units in their comments;
 * e.g. SERVICE_POLLING_TIME of 1800 seconds is 30 minutes, and
 * UPLOAD_SERVICE_UPLOAD_TIME_THRESHOLD of 300000 milliseconds is 5 minutes.
 */
package com.sohu.sonmi.upload.utils;

/**
 * 常量列表
 * 
 */
public class UploadConstants {

	public static final boolean DEBUG = false;

	// SharedPrefence中的配置文件
	public static final String PREFERENCE_UPLOAD_TYPE = "com.sohu.sonmi"
			+ "UPLOAD_TYPE";
	/**
	 * Keys are the package name joined to a suffix with no separator, e.g. com.sohu.sonmi plus
	 * UPLOAD_QUALITY_TYPE gives com.sohu.sonmiUPLOAD_QUALITY_TYPE.
	 */
	public static final String PREFERENCE_UPLOAD_QUALITY_TYPE = "com.sohu.sonmi"
			+ "UPLOAD_QUALITY_TYPE";
	/**
	 * 第一次上传的时间
	 */
	public static final String PREFERENCE_FRIST_UPLOAD_TIME = "com.sohu.sonmi"
			+ "FRIST_UPLOAD_TIME";

	public static final String PREFERENCE_UPLOAD_INFO = "com.sohu.sonmi"
			+ "UPLOAD_INFO";
	public static final String PREFERENCE_UPLOAD_FAVORITE_ALBUMS = "com.sohu.sonmi"
			+ "FAVORITE_ALBUMS";
	public static final String PREFERENCE_IS_UPLOADING = "com.sohu.sonmi"
			+ "IS_UPLOADING";

	// 默认白名单外部数据库配置
	public static final String DEFAULT_WHITE_LIST = "com.sohu.sonmi"
			+ "DEFAULT_WHITE_LIST";
	// 手机用户选择的自定义白名单
	public static final String CUSTOM_WHITE_LIST = "com.sohu.sonmi"
			+ "CUSTOM_WHITE_LIST";
	// 白名单内部数据库配置
	public static final String WHITE_LIST_TABLE = "com.sohu.sonmi"
			+ "WHITE_LIST_TABLE";
	// 是否对白名单进行了初始化
	public static final String INIT_WHITE_LIST_TABLE = "com.sohu.sonmi"
			+ "INIT_WHITE_LIST_TABLE";
	/* 数据库的版本 */
	public static final int SCHEMA_VERSION = 3;

	// 上传相册最多显示的个数
	public static final int MAX_UPLOAD_ALBUM_SHOW_LENGTH = 4;

	// 上传超时时间与重试次数
	public static final int UPLOAD_TIME_OUT = 60000;
	public static final int UPLOAD_RETRY_LIMIT = 3;

	/*
	 * 上传类型
	 */
	public static final int AUTO_UPLOAD = 0;
	public static final int MANUAL_UPLOAD = 1;

	/*
	 * 上传质量
	 */
	public static final int ORIGINAL_UPLOAD = 0;
	/**
	 * Quality flags reuse the values 0 and 1 of the upload-type flags, so a stored int only has
	 * meaning together with the key it was read from.
	 */
	public static final int COMPRESS_UPLOAD = 1;

	/*
	 * MD5决定是否要上传
	 */
	public static final int MD5_EXIST = 1;
	public static final int MD5_NOT_EXIST = 0;

	/*
	 * 压缩质量设定
	 */
	public static final int COMPRESSED_FILE_QUALITY = 70;
	/**
	 * Two quality settings, 70 for compressed uploads and 95 as the default; the size limit just
	 * below works out to 15 × 1024 × 1024 = 15,728,640 bytes.
	 */
	public static final int DEFAULT_COMPRESSED_FILE_QUALITY = 95;

	/*
	 * 设备种类，安卓目前设的全为2
	 */
	public static final int ANDROID = 2;

	/**
	 * 上传文件大小限制，单位为字节，设为15M
	 */
	public static final int MAX_UPLOAD_SIZE_LIMIT = 15 * 1024 * 1024;

	// 默认的每个文件夹超出的长度处理
	public static final String OVER_LENGTH_SUFFIX = "...";

	// 消息观察者轮询的时间阈值
	public static final int OBSERVER_TIME_THRESHOLD = 3000;

	/* 主动上传轮询的间隔时间，单位为秒 */

	public static final int SERVICE_POLLING_TIME = 1800;

	/* UploadService上传的阈值，单位为毫秒 */
	public static final long UPLOAD_SERVICE_UPLOAD_TIME_THRESHOLD = 300000;

	/* 本地相册的列数 */
	public static final int DEFAULT_LOCAL_PHOTOS_COLUMNS = 3;
	/* 本地相册的padding值，单位是dp */
	public static final float DEFAULT_LOCAL_PHOTO_MARGIN_DP = 1.0f;
	/* 本地相册的padding值，单位是px */
	public static final int DEFAULT_LOCAL_PHOTO_MARGIN_PX = 3;
	/* 本地缩略图的大小，用于和原始的图片对比 */
	public static final float DEFAULT_THUMBNAIL_SIZE = 100;
	/* 本地缩略图的生成倍率，只有当原始图片大于多少倍时才生成缩略图 */
	public static final float MIN_THUMB_GENERATE_RATIO = 1.5f;

	public static final int DEFAULT_LOCAL_PHOTOS_TRANSITION_TIME = 400;

	// 应用的包名
	public static final String SOHU_PACKAGE_NAME = "com.sohu.sonmi";

}
