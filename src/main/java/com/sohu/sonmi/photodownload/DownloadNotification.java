/*
 * Shows the progress of a batch of photo downloads in one system notification with a progress bar.
 * Callers announce work through startDownloadNotification, which adds to max. Each
 * PHOTO_DOWNLOAD_OVER event from the EventBus adds one to progress, and also to failed when the
 * event carries data. When progress reaches max, a toast shows either the save folder or the
 * failure count, the notification becomes dismissible, and all three counters return to zero. The
 * single instance registers with the EventBus in its constructor, so getInstance must have been
 * called before events arrive for them to be counted.
 */
package com.sohu.sonmi.photodownload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.sohu.sonmi.R;
import com.sohu.sonmi.UILApplication;
import com.sohu.sonmi.photo.AppEventAction;
import com.sohu.sonmi.photo.PhotoItemBean;
import com.sohu.sonmi.utils.FileUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class DownloadNotification {

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static DownloadNotification instance;

	private Context context = null;

	private Notification notification = null;

	private NotificationManager manager = null;

	/**
	 * Every notify call uses this id, so each update replaces the same notification instead of
	 * adding a new one.
	 */
	public static final int NOTIFICATION_ID = 32;

	/**
	 * Total items announced in the current batch; zero means no batch is running.
	 */
	private int max = 0;

	/**
	 * Items finished so far in the current batch, whether saved, failed or cancelled.
	 */
	private int progress = 0;

	/**
	 * Items of the current batch that were not saved; reset with max and progress.
	 */
	private int failed = 0;

	/**
	 * Synchronized so two threads cannot each build an instance, which would register twice with
	 * the EventBus and count every event twice.
	 */
	public static synchronized DownloadNotification getInstance() {
		if (instance == null) {
			instance = new DownloadNotification();
		}
		return instance;
	}

	private DownloadNotification() {
		// Makes onEventMainThread receive the download events posted by DownloadService.
		EventBus.getDefault().register(this);
		context = UILApplication.getContext();
		notification = new Notification();
		notification.icon = R.drawable.ic_sonmi;

		RemoteViews remoteView = new RemoteViews(context.getPackageName(),R.layout.download_notification);
		remoteView.setImageViewResource(R.id.download_notification_image, R.drawable.ic_sonmi);
		notification.contentView = remoteView;

		Intent intent = new Intent();
		intent.setClass(context, DownloadActivity.class);
		// Tapping the notification opens DownloadActivity, which finishes at once.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		notification.contentIntent = contentIntent;

		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		EventBus.getDefault().unregister(this);
	}

	public void startDownloadNotification(ArrayList<PhotoItemBean> list) {
		startDownloadNotification(list.size());
	}

	public void startDownloadNotification(PhotoItemBean item) {
		startDownloadNotification(1);
	}

	/**
	 * Starting a batch from max == 0 sets the ticker, the time and FLAG_NO_CLEAR, so the user
	 * cannot swipe the notification away while items remain. A call during a running batch only
	 * raises max: with 3 queued and 1 finished, adding 1 more shows 1/4.
	 */
	private void startDownloadNotification(int works) {
		if (max == 0) {
			notification.tickerText = context.getResources().getString(R.string.download_notification_start);
			notification.when = System.currentTimeMillis();
			notification.flags = Notification.FLAG_NO_CLEAR;
		}
		max += works;
		String title = String.format(context.getResources().getString(R.string.download_notification_title),
				progress, max, context.getResources().getString(R.string.download_notification_middle));
		notification.contentView.setTextViewText(R.id.download_notification_title, title);
		notification.contentView.setProgressBar(R.id.download_notification_progress, max, progress, false);
		manager.notify(NOTIFICATION_ID, notification);
	}

	public void updataDownloadNotification() {
		progress++;
		String title = String.format(context.getResources().getString(R.string.download_notification_title),
				progress, max, context.getResources().getString(R.string.download_notification_middle));
		notification.contentView.setTextViewText(R.id.download_notification_title, title);
		notification.contentView.setProgressBar(R.id.download_notification_progress, max, progress, false);
		manager.notify(NOTIFICATION_ID, notification);
		// With max 3, the third finished item ends the batch.
		if (progress == max) {
			finishDownloadNotification();
		}
	}

	private void finishDownloadNotification() {
		String filePath = FileUtils.getSdcardDataCacheDir("/Acme/Acme相册");
		String toastText = String.format(context.getResources().getString(R.string.download_notification_toast), filePath);
		// Any failure replaces the folder message with the failure count.
		if (failed > 0) {
			toastText = String.format(context.getResources().getString(R.string.download_notification_failed), failed);
		}
		Toast.makeText(context, toastText, Toast.LENGTH_LONG).show();

		notification.tickerText = context.getResources().getString(R.string.download_notification_done);
		notification.when = System.currentTimeMillis();
		// Replaces FLAG_NO_CLEAR, so the finished notification can now be dismissed or cleared by
		// a tap.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		String title = String.format(context.getResources().getString(R.string.download_notification_title),
				progress, max, context.getResources().getString(R.string.download_notification_done));
		notification.contentView.setTextViewText(R.id.download_notification_title, title);
		manager.notify(NOTIFICATION_ID, notification);
		// Resetting max to zero makes the next start call begin a new batch with a fresh ticker
		// and flags.
		max = 0;
		progress = 0;
		failed = 0;
	}

	/**
	 * The EventBus calls this on the main thread, which is where the toast in
	 * finishDownloadNotification is shown.
	 */
	public void onEventMainThread(AppEventAction event) {
		if (event != null && event.getEventName() != null) {
			if (event.getEventName().equals("PHOTO_DOWNLOAD_OVER")) {
				// A photo that was not saved comes with its error as the event's data.
				if (event.getEventData() != null) {
					failed++;
				}
				// getInstance returns this same object, so this updates the counters of the
				// registered instance.
				DownloadNotification.getInstance().updataDownloadNotification();
			}
		}
	}

}
