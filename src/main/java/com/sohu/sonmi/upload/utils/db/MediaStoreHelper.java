/*
 * Reads photo rows from the Android MediaStore external images table through the content resolver:
 * photos in chosen buckets, a count of buckets outside an excluded set, and one file's
 * orientation. Each query opens its own cursor and closes it before returning, and no state is
 * kept between calls.
 */
package com.sohu.sonmi.upload.utils.db;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;

import com.sohu.sonmi.greendao.Photo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class MediaStoreHelper {

    /**
     * Matches any of the bucket ids, each bound as an argument. Each returned Photo carries
     * MediaStore values only and has no status set.
     */
    public static ArrayList<Photo> getPhotosByBucketIds(Context context, Collection<String> bucket_ids) {
        ArrayList<Photo> photoList = new ArrayList<Photo>();
        Uri uri = Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{
                MediaColumns.DATA,              //图片的真实路径
                BaseColumns._ID,                //_ID
                Media.BUCKET_ID,                //文件夹ID
                MediaColumns.SIZE,              //大小
                Media.DATE_TAKEN,               //拍摄时间
                Media.ORIENTATION               //方向
        };
        StringBuilder builder = new StringBuilder();
        // There is one '?' per id, so three ids give "bucket_id IN (?, ?, ?) AND _size>0". The ids
        // are bound in the collection's iteration order, and rows of size zero are left out.
        builder.append(Media.BUCKET_ID).append(" IN (").append(TextUtils.join(", ", Collections.nCopies(bucket_ids.size(), "?"))).append(")");
        builder.append(" AND ").append(MediaColumns.SIZE).append(">0");
        String selection = builder.toString();
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, bucket_ids.toArray(new String[0]), null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Column indexes follow the projection order: 0 path, 1 _ID, 2 bucket, 3 size,
                    // 4 date taken, 5 orientation. Reordering the projection means changing every
                    // read below.
                    String photo_url = cursor.getString(0);
                    Long media_store_id = cursor.getLong(1);
                    Long bucket_id = cursor.getLong(2);
                    int size = cursor.getInt(3);
                    Long ctime = cursor.getLong(4);
                    int orientation = cursor.getInt(5);
                    Photo photo = new Photo();
                    photo.setImage_url(photo_url);
                    photo.setMedia_store_id(media_store_id);
                    photo.setBucket_id(bucket_id);
                    photo.setCtime(ctime);
                    photo.setOrientation(orientation);
                    photo.setSize(size);
                    photoList.add(photo);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // A null cursor or an empty result gives an empty list, never null.
        return photoList;
    }

    public static int getExcludeAlbumsCount(Context context, Collection<String> exculdeAlbums) {
        int albumsCount = 0;
        Uri uri = Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{
                "COUNT(*)"
        };
        // The stray ')' and '(' rely on the provider putting the selection inside parentheses.
        // They close it early and splice in GROUP BY bucket_id, so each result row stands for one
        // album. The ids enter as quoted literals from buildIns, not as bound arguments.
        String selection = Media.BUCKET_ID + SqlStringUtils.buildIns(exculdeAlbums, false) + " AND " + MediaColumns.SIZE + ">0 ) GROUP BY (" + Media.BUCKET_ID;
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, null, null);
        if (cursor != null) {
            //结果按bucket_id分组，所以行数即为未排除且含有效图片的相册数量。
            albumsCount = cursor.getCount();
            cursor.close();
        }
        return albumsCount;
    }

    public static int getOrientation(Context context, String filePath) {
        // Stays -1 when the path has no MediaStore row or the query gives no cursor. If several
        // rows share the path, the first one's orientation is returned.
        int orientation = -1;
        String[] projection = new String[]{
                Media.ORIENTATION
        };
        String selection = MediaColumns.DATA + "=?";
        String[] selectionArgs = new String[]{
                filePath
        };
        Cursor cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                orientation = cursor.getInt(0);
            }
            cursor.close();
        }
        return orientation;
    }


}
