/*
 * Loads the photos of one media-store bucket, highest media store id first, and posts them with a
 * parallel list of backup flags as a ReadLocalPhotosEvent on the default EventBus. run first reads
 * the stored upload records for the bucket through UploadTaskHelper, then walks the media-store
 * rows. For each row, filterLocalPhoto checks those records before the photo is kept.
 */
package com.sohu.sonmi.upload.thread;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.sohu.sonmi.greendao.Photo;
import com.sohu.sonmi.upload.modal.LocalPhotoStatus;
import com.sohu.sonmi.upload.utils.db.UploadTaskHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ReadLocalPhotosThread implements Runnable {

	/* 上下文对象 */
	private Context mContext;

	// 上传的图片文件夹的id
	private String bucket_id;

	private ArrayList<Photo> dbPhotos;

	private ArrayList<Photo> localPhotos = new ArrayList<Photo>();

	private ArrayList<LocalPhotoStatus> photoStatusList = new ArrayList<LocalPhotoStatus>();

	public ReadLocalPhotosThread(Context context, String bucket_id) {
		mContext = context;
		this.bucket_id = bucket_id;
	}

	@Override
	public void run() {

		// Order matters: filterLocalPhoto iterates dbPhotos, which is only assigned by
		// loadDbPhotos.
		loadDbPhotos();
		loadLocalPhotos();

		EventBus.getDefault().post(new ReadLocalPhotosEvent(localPhotos, photoStatusList));

	}

	/**
	 * 读取数据库中此bucket id下所有的图片
	 */
	private void loadDbPhotos() {

		this.dbPhotos = UploadTaskHelper.getDbPhotosByBucketId(mContext, bucket_id);

	}

	/**
	 * 读取系统媒体数据库，提取本手机图片数据，该方法分为以下逻辑： 1、查询数据库，按照bucket id查询 2、遍历查询结果，封装为Photo对象添加到list中
	 * 3、关闭游标
	 */
	private void loadLocalPhotos() {

		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] projection = { MediaStore.Images.ImageColumns.DATA,
				MediaStore.Images.ImageColumns._ID,
				MediaStore.Images.ImageColumns.BUCKET_ID,
				MediaStore.Images.ImageColumns.DATE_TAKEN,
				MediaStore.Images.Media.ORIENTATION };
		// The bucket id goes in as a bound ? argument rather than being spliced into the
		// selection; zero-size files are skipped.
		String orStr = MediaStore.Images.ImageColumns.BUCKET_ID + " = ? AND "
				+ MediaStore.Images.ImageColumns.SIZE + " > 0";
		String[] selectionArgs = { String.valueOf(bucket_id) };
		String sortString = MediaStore.Images.ImageColumns._ID + " DESC";

		Cursor c = mContext.getContentResolver().query(uri, projection, orStr, selectionArgs, sortString);

		if (c != null) {
			if (c.moveToFirst()) {

				do {

					String photo_url = c.getString(0);
					Long media_store_id = c.getLong(1);
					// Shadows the bucket_id field; the column is read back as a number for the
					// Photo.
					Long bucket_id = c.getLong(2);
					Long ctime = c.getLong(3);
					int orientation = c.getInt(4);

					Photo photo = new Photo();
					photo.setImage_url(photo_url);
					photo.setMedia_store_id(media_store_id);
					photo.setBucket_id(bucket_id);
					photo.setCtime(ctime);
					photo.setOrientation(orientation);

					/* 表示可以准备备份 */
					photo.setStatus(2);

					photo = filterLocalPhoto(photo);

					localPhotos.add(photo);

				} while (c.moveToNext());

			}
			c.close();

		}

	}

	private Photo filterLocalPhoto(Photo photo) {

		Boolean isHaveBackup = false;

		for (Photo photoDb : dbPhotos) {

			// longValue() compares the numbers, whereas == on the boxed Long values would compare
			// references. The loop does not stop at a match, so the flag is true if any stored
			// record with status 1 or 3 has this media store id.
			if (photoDb.getMedia_store_id().longValue() == photo.getMedia_store_id().longValue()
					&& (photoDb.getStatus() == 1 || photoDb.getStatus() == 3)) {

				isHaveBackup = true;

			}
		}

		// One status is appended per photo, just before the caller adds the photo, so index i of
		// photoStatusList describes index i of localPhotos.
		LocalPhotoStatus localPhotoStatus = new LocalPhotoStatus(false, false, isHaveBackup);
		photoStatusList.add(localPhotoStatus);

		return photo;
	}

	/**
	 * 本线程完成后，在UI 线程的回调函数自行通知UI完成展现。
	 */
	public class ReadLocalPhotosEvent {
		/**
		 * Both lists have the same length and order, one status per photo.
		 */
		public ArrayList<Photo> photoList;
		public ArrayList<LocalPhotoStatus> photoStatusList;

		public ReadLocalPhotosEvent(ArrayList<Photo> photoList, ArrayList<LocalPhotoStatus> photoStatusList) {

			this.photoList = photoList;
			this.photoStatusList = photoStatusList;
		}
	}
}
