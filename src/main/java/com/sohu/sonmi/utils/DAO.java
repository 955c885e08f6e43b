/*
 * Lists image buckets from MediaStore, grouped by bucket name, and gives each bucket a thumbnail
 * path. queryPhotoBuckets fills the caller's list and marks the buckets whose ids are in the given
 * set. It then walks the list, looks up a mini thumbnail for each bucket, and asks the system to
 * build one when none exists.
 */
package com.sohu.sonmi.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;

import com.sohu.sonmi.models.BucketItem;

import java.util.ArrayList;
import java.util.HashSet;

public class DAO {
	/**
	 * Id of the last image a thumbnail was requested for. It lets getBucketThumb retry only once
	 * per image.
	 */
	private static long lastPhotoId = -1;

	public static void queryPhotoBuckets(Context context, ArrayList<BucketItem> bucketList, HashSet<String> bucketIdSet) {
		Cursor cursor = null;
		Uri uri = Media.EXTERNAL_CONTENT_URI;
		
		String[] projection = {Media.BUCKET_DISPLAY_NAME, Media.DATA,
				"COUNT(*)", Media._ID, Media.BUCKET_ID};

		// AND binds tighter than OR, so this matches the Photo bucket, or Camera rows with
		// DATE_TAKEN >= 0.
		String selection = Media.BUCKET_DISPLAY_NAME + " = 'Photo' or "
				+ Media.BUCKET_DISPLAY_NAME 
				+ " = 'Camera' and "
				+ Media.DATE_TAKEN + " >= 0";

		// The resolver wraps the selection in parentheses, so the added ") GROUP BY (" closes that
		// clause and groups the rows by bucket name. COUNT(*) then counts the images in each
		// bucket.
		selection+=") GROUP BY (" + Media.BUCKET_DISPLAY_NAME;
		if(uri != null) {
			cursor = context.getContentResolver().query(uri, projection,selection,null,null);
		}

		if (cursor != null && cursor.moveToFirst()) {
			// The list is cleared only when rows came back; otherwise its old items stay and are
			// passed to getBucketThumbs below.
			bucketList.clear();
			do {
				// Column indexes follow the projection order: name, data, count, _ID, bucket id.
				BucketItem bucketItem = new BucketItem(
						cursor.getString(0), cursor.getString(1),
						cursor.getInt(2), cursor.getLong(3), cursor.getString(4));
				Utils.printLog(bucketItem.getBucketThumbPath());
				bucketList.add(bucketItem);
				// A null set marks no bucket for auto upload.
				if( bucketIdSet != null && bucketIdSet.contains(bucketItem.getBucketId())) {
					bucketItem.setAutoUpload(true);
				}
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		getBucketThumbs(context, bucketList);
	}

	private static void getBucketThumbs(Context context, ArrayList<BucketItem> bucketList) {
		for (int i = 0; i < bucketList.size(); i++) {
			BucketItem bucketItem = bucketList.get(i);
			getBucketThumb(context, bucketItem);
		}
	}

	private static void getBucketThumb(Context context, BucketItem bucketItem) {
		Cursor cursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(
				context.getContentResolver(), bucketItem.getBucketThumbId(),
				MediaStore.Images.Thumbnails.MINI_KIND, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			String thumbPath = cursor.getString(cursor
					.getColumnIndex(MediaStore.Images.Media.DATA));
			bucketItem.setBucketThumbPath(thumbPath);
		} else {
			// With no thumbnail, it asks getThumbnail to create one, records the id and queries
			// once more. A second miss on the same id stops the recursion and leaves the path
			// unset.
			if(lastPhotoId != bucketItem.getBucketThumbId()) {
				MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), bucketItem.getBucketThumbId(), MediaStore.Images.Thumbnails.MINI_KIND, null); 
				lastPhotoId = bucketItem.getBucketThumbId();
				getBucketThumb(context, bucketItem);		//重新查询
			}
			
		}
		if(cursor != null) {
			cursor.close();
		}
	}
}
