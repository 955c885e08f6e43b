package com.sohu.sonmi.upload.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;

import com.sohu.sonmi.greendao.Photo;
import com.sohu.sonmi.upload.service.UploadTasks;
import com.sohu.sonmi.upload.utils.LogUtils;
import com.sohu.sonmi.upload.utils.StringUtils;
import com.sohu.sonmi.upload.utils.UploadConstants;
import com.sohu.sonmi.upload.utils.service.ServiceUtils;
import com.sohu.sonmi.upload.utils.sp.LocalSPUtils;

import java.util.ArrayList;

/**
 * On each media store change, reads the newest image. It queues it for upload only if it was taken
 * under 3 s ago, is in a backup album and differs from the last queued photo.
 */
public class LocalPhotoObserver extends ContentObserver {
	private static final String TAG = "com.sohu.sonmi.observer";

	private Context mContext;
	private Thread mThread;
	private Photo lastPhoto;

	public LocalPhotoObserver(Context context, Handler handler) {
		super(handler);
		mContext = context;
		mThread = new Thread(new BackgroundWork());
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);

		LogUtils.d(TAG,
				"------------------ Local Photo Has Changed ----------------");

		// run() is called directly, so the query executes synchronously on the thread delivering
		// onChange. The Thread itself is never started, which is why it can be reused on every
		// change.
		mThread.run();
	}

	// Remembers the photo, queues it for upload and starts the upload service
	private void addTask(Photo photo) {
		LogUtils.d(TAG, "--- Added the photo ---");
		// Kept so the next onChange for the same media_store_id is filtered out in checkPhoto.
		lastPhoto = photo;
		UploadTasks.add(mContext, photo);
		ServiceUtils.startService(mContext);
	}

	/**
	 * Check if needs to upload the photo, Filter
	 */
	private boolean checkPhoto(Photo photo) {
		ArrayList<String> backup_albums = LocalSPUtils
				.getBackupAlbums(mContext);
		String bucket_id = String.valueOf(photo.getBucket_id());

		boolean isFound = false;
		// With no backup albums configured, isFound stays false and nothing is uploaded.
		for (String album : backup_albums) {
			if (StringUtils.isNotEmpty(bucket_id) && bucket_id.equals(album)) {
				isFound = true;
			}
		}

		// Only the single most recent photo is remembered, so duplicates are caught only when
		// consecutive.
		if (!isFound
				|| (lastPhoto != null && lastPhoto.getMedia_store_id().equals(
						photo.getMedia_store_id()))) {
			// Not in the backup album or the photo has been added just now
			return false;
		}
		return true;
	}

	private Photo readEntity(Cursor cursor) {
		Photo photo = new Photo();
		// Indexes follow the projection order: DATA, _ID, BUCKET_ID, DATE_TAKEN, ORIENTATION.
		String image_url = cursor.getString(0);
		Long media_store_id = cursor.getLong(1);
		Long bucket_id = cursor.getLong(2);
		Long ctime = cursor.getLong(3);
		int orientation = cursor.getInt(4);

		photo.setImage_url(image_url);
		photo.setMedia_store_id(media_store_id);
		photo.setBucket_id(bucket_id);
		photo.setCtime(ctime);
		photo.setOrientation(orientation);
		// Every photo read here starts with status 0.
		photo.setStatus(0);

		return photo;
	}

	private class BackgroundWork implements Runnable {
		@Override
		public void run() {
			// query db
			Photo photo = null;

			Uri mUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			String projection[] = { Media.DATA, Media._ID, Media.BUCKET_ID,
					Media.DATE_TAKEN, Media.ORIENTATION };

			Cursor cursor;
			// "limit 1" is appended to the sort order, so only the most recently modified image is
			// returned.
			cursor = mContext.getContentResolver().query(mUri, projection, null,
					null, Media.DATE_MODIFIED + " desc limit 1");

			if (cursor != null && cursor.moveToFirst()) {
				Long date_now = System.currentTimeMillis();
				// An image without a date taken reads as 0, so it is not a fresh capture.
				Long date_taken = cursor.getLong(3);

				Long delta = date_now - date_taken;
				LogUtils.d(TAG, "时间差: " + delta + " <" + date_now + " : "
						+ date_taken + ">");

				// Keeps only fresh captures. For example, date_taken 10000 and now 12500 gives
				// delta 2500, which passes. Edits to older photos are ignored.
				if (delta < UploadConstants.OBSERVER_TIME_THRESHOLD) {
					LogUtils.d(TAG, "时间差小于阈值 : " + delta + " < " + UploadConstants.OBSERVER_TIME_THRESHOLD);
					photo = readEntity(cursor);
					LogUtils.d(TAG, photo.toString());
				}
			}
			if (cursor != null) {
				cursor.close();
			}

			if (photo != null && checkPhoto(photo)) {
				addTask(photo);
			}
		}
	}
}
