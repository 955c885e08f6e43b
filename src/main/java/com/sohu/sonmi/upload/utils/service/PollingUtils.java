package com.sohu.sonmi.upload.utils.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Starts a service with an action at a fixed interval through AlarmManager.
 */
public class PollingUtils {

	/**
	 * Start Polling Service: the first start is at once, then one every seconds.
	 * @param context
	 */
	public static void startPollingService(Context context, Class<?> cls, String action, int seconds) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = getPendingIntent(context, cls, action);
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
				seconds * 1000L, pendingIntent);
	}

	/**
	 * Stop Polling Service
	 * @param context
	 */
	public static void stopPollingService(Context context, Class<?> cls, String action) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = getPendingIntent(context, cls, action);
		manager.cancel(pendingIntent);
		pendingIntent.cancel();
	}

	// The same component and action give the same PendingIntent, so stop finds the alarm of start.
	private static PendingIntent getPendingIntent(Context context, Class<?> cls, String action) {
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		return PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
