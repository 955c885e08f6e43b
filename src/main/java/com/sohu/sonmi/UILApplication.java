/*
 * Sets up the image loader at process start and keeps process-wide static state: the application
 * context and cached access token, user id and device id. Setters store values directly; getters,
 * when their field is null, call a LoginUtils loader with the stored context and then return the
 * field as it stands, without using the loader's return value.
 */
package com.sohu.sonmi;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.sohu.sonmi.login.LoginUtils;

public class UILApplication extends Application {
	
	private static String AccessToken;
	private static String UserId;
	private static String DeviceId;
	/**
	 * Assigned in onCreate; until then it is null, including for the getters' LoginUtils calls.
	 */
	private static Context context; 

	@Override
	public void onCreate() {
		super.onCreate();
		initImageLoader(getApplicationContext());
		context = this;
	}

	
	/**
	 * Weak references let cached bitmaps be collected under memory pressure, each image is held at
	 * one size only, disk cache file names are MD5 hashes, and load tasks run first-in first-out.
	 * Must run before ImageLoader is used.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
			.memoryCache(new WeakMemoryCache())
			.denyCacheImageMultipleSizesInMemory()
			.discCacheFileNameGenerator(new Md5FileNameGenerator())
			.tasksProcessingOrder(QueueProcessingType.FIFO)
			.build();
		
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);

	}
	
	public static Context getContext(){
		return context;
		
	}
	
	public static void setAuthToken(String token){
		AccessToken = token;
	}
	
	public static String getAuthToken(){
		if(AccessToken == null){
			LoginUtils.getLocalUserAuth(context);
		}
		return AccessToken;
	}

	public static String getCurrentUserId() {
		if(UserId == null){
			LoginUtils.getLocalUserId(context);
		}
		return UserId;
	}
	
	public static void setUserId(String userId) {
		UserId = userId;
	}

	public static String getCurrentDeviceId() {
		if(DeviceId == null){
			LoginUtils.getLocalDeviceId(context);
		}
		return DeviceId;
	}

	public static void setDeviceId(String deviceId) {
		DeviceId = deviceId;
	}
	
}
