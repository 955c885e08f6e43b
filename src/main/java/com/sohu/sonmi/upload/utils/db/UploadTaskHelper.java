/*
 * Builds the status, album and time selections that the base helper's queries take. It also
 * compares MediaStore photos in the albums chosen for backup (read from local preferences) with
 * the rows already in the task table. For the count, a photo is pending when no row with its
 * MediaStore id has status 1 or 3. For the task list, a photo is pending when no row with its
 * MediaStore id exists at all, and it is returned as a new entity with status 0.
 */
package com.sohu.sonmi.upload.utils.db;

import android.content.Context;

import com.sohu.sonmi.greendao.Photo;
import com.sohu.sonmi.greendao.PhotoDao;
import com.sohu.sonmi.upload.utils.sp.LocalSPUtils;

import java.util.ArrayList;
import java.util.Collection;

public final class UploadTaskHelper extends UploadTaskBaseHelper {

    private UploadTaskHelper() {
    }

    /**
     * 获取未备份图片数量
     */
    public static int getUnBackupCount(final Context context) {
        int unSyncLen;
        // An empty backup album list gives 0 without touching MediaStore or the task table.
        ArrayList<String> favoriteAlbums = LocalSPUtils.getBackupAlbums(context);
        if (favoriteAlbums.size() == 0) {
            unSyncLen = 0;
        } else {
            ArrayList<Photo> mediaPhotos = MediaStoreHelper.getPhotosByBucketIds(context, favoriteAlbums);
            ArrayList<Photo> dbPhotos = getDbPhotosByBucketIds(context, favoriteAlbums);
            unSyncLen = 0;
            for (Photo mediaPhoto : mediaPhotos) {
                Boolean isSynced = false;
                for (Photo dbPhoto : dbPhotos) {
                    // Every db row is checked for each MediaStore photo, so the cost is the
                    // product of both sizes. A photo counts as synced only when a row with its id
                    // has status 1 or 3; any other status leaves it counted.
                    if (mediaPhoto.getMedia_store_id().longValue() == dbPhoto.getMedia_store_id().longValue() && (dbPhoto.getStatus().intValue() == 1 || dbPhoto.getStatus().intValue() == 3)) {
                        isSynced = true;
                    }
                }
                if (!isSynced) {
                    unSyncLen++;
                }
            }
        }
        return unSyncLen;
    }

    /**
     * 获取未备份到未备份队列
     */
    public static ArrayList<Photo> getAutoUnBackupTasks(final Context context) {
        // Stays null when no backup albums are set, so callers must check for null as well as for
        // an empty list.
        ArrayList<Photo> taskPhotos = null;
        ArrayList<String> favoriteAlbums = LocalSPUtils.getBackupAlbums(context);
        if (favoriteAlbums.size() != 0) {
            ArrayList<Photo> mediaPhotos = MediaStoreHelper.getPhotosByBucketIds(context, favoriteAlbums);
            // getTasks drops rows past the retry ceiling, so a photo whose only row exceeded it is
            // treated as new here.
            ArrayList<Photo> dbPhotos = getDbPhotosByBucketIds(context, favoriteAlbums);
            taskPhotos = new ArrayList<Photo>();
            for (Photo mediaPhoto : mediaPhotos) {
                Boolean isSynced = false;
                for (Photo dbPhoto : dbPhotos) {
                    // A row with the same MediaStore id and any status keeps the photo out of the
                    // result, unlike the status check in getUnBackupCount.
                    if (mediaPhoto.getMedia_store_id().equals(dbPhoto.getMedia_store_id())) {
                        isSynced = true;
                    }
                }
                if (!isSynced) {
                    // The status is set on the MediaStore entity only; nothing is written to the
                    // table here, so the caller must add the returned list.
                    mediaPhoto.setStatus(0);
                    taskPhotos.add(mediaPhoto);
                }
            }
        }
        return taskPhotos;
    }

    /**
     * 根据相册id获取数据库中的照片
     */
    public static ArrayList<Photo> getDbPhotosByBucketId(Context context, String bucket_id) {
        StringBuilder builder = new StringBuilder();
        // The id goes in as a quoted literal, so bucket 42 gives a selection ending in ='42'. A
        // null limit means no row cap.
        builder.append(PhotoDao.Properties.Bucket_id.columnName).append("='").append(bucket_id).append("'");
        return getTasks(context, builder.toString(), null);
    }

    /**
     * 根据相册id列表获取数据库中的照片
     */
    public static ArrayList<Photo> getDbPhotosByBucketIds(Context context, Collection<String> bucket_ids) {
        StringBuilder builder = new StringBuilder();
        for (String bucker_id : bucket_ids) {
            // Adds one "=?" term per id joined by " or ", so two ids give two terms, bound in the
            // same iteration order by toArray.
            builder.append(builder.length() > 0 ? " or " : "").append(PhotoDao.Properties.Bucket_id.columnName).append("=?");
        }
        return getTasks(context, builder.toString(), null, bucket_ids.toArray(new String[0]));
    }

    /**
     * 查询多条任务
     * param stauses 任务状态数组 若为null,则处理所有的任务
     * param limit 最大任务数量 若为0 则处理所有任务
     */

    public static ArrayList<Photo> getTasks(final Context context, int[] stauses, final int limit) {
        String selection = null;
        String count = null;
        // Null or empty statuses mean no status filter, and a limit of 0 or less means no row cap.
        // For example, statuses {0, 2} with limit 20 give a selection ending in " in (0, 2)" and
        // the limit "20".
        if (stauses != null && stauses.length > 0) {
            selection = PhotoDao.Properties.Status.columnName + build(stauses);
        }
        if (limit > 0) {
            count = String.valueOf(limit);
        }
        return getTasks(context, selection, count);
    }

    /**
     * 查询任务数量
     */
    public static int getTaskCount(final Context context, final int status) {
        StringBuilder builder = new StringBuilder();
        builder.append(PhotoDao.Properties.Status.columnName).append(build(new int[]{status}));
        return getTaskCount(context, builder.toString());
    }

    /**
     * 查询任务数量
     * param start_time 开始时间
     * param end_time  结束时间
     */
    public static int getTaskCount(final Context context, final long start_time, final long end_time) {
        StringBuilder builder = new StringBuilder();
        // The range is half-open, so a task uploaded exactly at end_time falls into the next
        // range.
        builder.append(PhotoDao.Properties.Uploaded_at.columnName).append(" >= ").append(start_time)
                .append(" and ").append(PhotoDao.Properties.Uploaded_at.columnName).append(" < ").append(end_time);
        return getTaskCount(context, builder.toString());
    }

    /**
     * 查询第一条自动备份的任务
     */
    public static Photo getFirstAutoUploadTask(final Context context) {
        StringBuilder builder = new StringBuilder();
        // The LIMIT rides at the end of the order-by text, which ends the generated query. The
        // result is the single status 1 row with the latest uploaded_at, not the earliest.
        builder.append(PhotoDao.Properties.Status.columnName).append("=").append(1);
        String selection = builder.toString();
        StringBuilder builder1 = new StringBuilder();
        builder1.append(PhotoDao.Properties.Uploaded_at.columnName).append(" DESC LIMIT 1");
        String orderBY = builder1.toString();
        return getTask(context, selection, orderBY);
    }
}
