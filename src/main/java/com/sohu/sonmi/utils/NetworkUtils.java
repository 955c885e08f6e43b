/*
 * Reports whether the active network is Wi-Fi. isWIFI checks once and then returns the cached
 * answer, while checkWifi queries again and updates that cache.
 */
package com.sohu.sonmi.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
	
	private static boolean isWifi = false;
	private static boolean hasChecked = false; 
	
	/**
	 * After the first call, later network changes are not seen here until checkWifi runs.
	 */
	public static Boolean isWIFI(Context context) {
		if(!hasChecked) {
			checkWifi(context);
			hasChecked = true;
		}
		return isWifi;
	}
	
	public static Boolean checkWifi(Context context) {
		try {
			NetworkInfo activeNetInfo = getNetworkInfo(context);
			if (activeNetInfo != null) {
				isWifi = activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI ? true
						: false;
			} else {
				isWifi = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isWifi;
	}
	
	public static NetworkInfo getNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return null;
		}
		return manager.getActiveNetworkInfo();
	}
}
