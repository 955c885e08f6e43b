/*
 * Wires the upload service into the system: it registers and removes a media-store observer for
 * external images and a receiver for connectivity changes, and starts uploading in the mode stored
 * in local preferences. Auto mode schedules UploadService through repeating polling under a fixed
 * action, while manual mode cancels that polling and starts the service once. The observer and
 * receiver live in static fields, so each unregister call removes the instance its matching
 * register call set up.
 */
package com.sohu.sonmi.upload.utils.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.sohu.sonmi.upload.observer.LocalPhotoObserver;
import com.sohu.sonmi.upload.receiver.ConnectionChangeReceiver;
import com.sohu.sonmi.upload.service.UploadService;
import com.sohu.sonmi.upload.utils.UploadConstants;
import com.sohu.sonmi.upload.utils.sp.LocalSPUtils;

public class ServiceUtils {

	/**
	 * Replaced on every register call, so after two registrations an unregister removes only the
	 * latest observer.
	 */
	private static ContentObserver localPhotoObserver;
	/**
	 * One receiver instance for the whole process, so unregisterReceiver gets the same object that
	 * was registered.
	 */
	private final static BroadcastReceiver connectionChangeReceiver = new ConnectionChangeReceiver();

	/**
	 * Register ContentObserver
	 * @param context
	 */
	public static void registerContentObserver(Context context) {
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		localPhotoObserver = new LocalPhotoObserver(context, null);
		// Passing false means only changes reported on the images URI itself notify the observer,
		// not changes on descendant URIs.
		context.getContentResolver().registerContentObserver(uri, false,
				localPhotoObserver);
	}

	/**
	 * Unregister ContentObserver
	 * @param context
	 */
	public static void unregisterContentObserver(Context context) {
		context.getContentResolver().unregisterContentObserver(
				localPhotoObserver);
	}

	/**
	 * Register ConnectionReceiver
	 * @param context
	 */
	public static void registerConnectionReceiver(Context context) {
		// Register Connection Change Receiver
		IntentFilter connectionFilter = new IntentFilter();
		connectionFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(connectionChangeReceiver, connectionFilter);
	}

	/**
	 * Unregister ConnectionReceiver
	 * @param context
	 */
	public static void unregisterConnectionReceiver(Context context) {
		context.unregisterReceiver(connectionChangeReceiver);
	}

	/**
	 * Start Upload Service
	 * @param context
	 */
	public static void startService(Context context) {
		// Determine upload mode: 0 auto, 1 manual
		int uploadType = LocalSPUtils.getUploadType(context);
		// Values other than AUTO_UPLOAD and MANUAL_UPLOAD start nothing.
		if (uploadType == UploadConstants.AUTO_UPLOAD) {
			// Polling Service
			startAutoUploadService(context);
		} else if (uploadType == UploadConstants.MANUAL_UPLOAD) {
			startManualloadService(context);
		}
	}

	/**
	 * Start Auto Upload Service
	 * @param context
	 */
	public static void startAutoUploadService(Context context) {
		// Polling Service
		PollingUtils.startPollingService(context,
				UploadService.class, "com.sohu.sonmi.action.polling_sync_action", UploadConstants.SERVICE_POLLING_TIME);
		// A negative stored time means auto upload has never been started, so the first start time
		// is recorded only once.
		long time = LocalSPUtils.getFirstAutoUploadTime(context);
		if (time < 0) {
			LocalSPUtils.updateFirstAutoUploadTime(context);
		}
	}

	/**
	 * Start Manual Upload Service
	 * @param context
	 */
	public static void startManualloadService(Context context) {
		// Polling is stopped with the same service class and action used to start it, so switching
		// from auto to manual ends the repeating schedule.
		PollingUtils.stopPollingService(context,
				UploadService.class, "com.sohu.sonmi.action.polling_sync_action");
		// Start Service To Upload Local Photos
		Intent uploadIntent = new Intent(context, UploadService.class);
		context.startService(uploadIntent);
	}
}
