/*
 * Process-wide registry mapping an Activity class to one Activity instance, reached through a
 * lazily created single instance; putting the same class again replaces its earlier entry, and get
 * returns null for unknown classes.
 */
package com.sohu.sonmi;

import android.app.Activity;

import java.util.HashMap;

public class ActivityHashMap {
	private HashMap<Class<? extends Activity>, Activity> mMap;

	private static ActivityHashMap sInstance;

	private ActivityHashMap() {
		mMap = new HashMap<Class<? extends Activity>, Activity>();
	}

	public static ActivityHashMap getInstance() {
		if (sInstance == null) {
			sInstance = new ActivityHashMap();
		}
		return sInstance;
	}

	public Activity get(Class<? extends Activity> key) {
		return mMap.get(key);
	}

	public void put(Class<? extends Activity> key, Activity value) {
		mMap.put(key, value);
	}
	
	public void remove(Class<? extends Activity> key) {
		mMap.remove(key);
	}
}
