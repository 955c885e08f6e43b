/*
 * Queries the device's external image store for albums grouped by bucket id and posts the
 * resulting LocalAlbum list as a ReadLocalFoldersEvent on the default EventBus. It picks which
 * buckets to include or exclude from id lists kept in LocalSPUtils, based on mType and
 * isFirstShow. On a first show only listed buckets are queried, and each album is marked selected
 * when its id is in the chosen list. Otherwise listed buckets are excluded. Subscribers tell
 * requests apart by the type carried in the event.
 */
package com.sohu.sonmi.upload.thread;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.sohu.sonmi.upload.modal.LocalAlbum;
import com.sohu.sonmi.upload.utils.db.MediaStoreHelper;
import com.sohu.sonmi.upload.utils.db.SqlStringUtils;
import com.sohu.sonmi.upload.utils.sp.LocalSPUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ReadLocalAlbumsThread implements Runnable {

	/**
	 * 备份更多相册
	 */
	public static final int BACKUP_MORE_ALBUM = 1;

	/**
	 * 选择备份相册
	 */
	public static final int SELECT_BACKUP_ALBUM = 2;
	/**
	 * 选择上传相册
	 */
	public static final int SELECT_UPLOAD_ALBUM = 3;

	/* 上下文对象 */
	private Context mContext;

	/* 标记是否是第一次显示 */
	private Boolean isFirstShow = false;

	/**
	 * 标记类型 1 备份更多相册 2 选择备份相册 3 选择上传相册
	 */
	private int mType;

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            上下文对象
	 * @param isFirstShow
	 *            用来标记是否是第一次显示
	 * @param type
	 *            标记类型 1 备份更多相册 2 选择备份相册 3 选择上传相册
	 */
	public ReadLocalAlbumsThread(Context context, Boolean isFirstShow, int type) {
		this.isFirstShow = isFirstShow;
		mContext = context;
		this.mType = type;

	}

	@Override
	public void run() {
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] projection = { MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA,
				"COUNT(*)", MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID };

		ArrayList<String> whiteList = new ArrayList<String>();
		ArrayList<String> allWhiteList = new ArrayList<String>();
		// 已选的相册，用于标记选中状态
		ArrayList<String> localWhiteList;
		String orStr;
		// For BACKUP_MORE_ALBUM the custom id list serves as both the query list and the selection
		// list, and the exclusion list is the full white list from LocalSPUtils.
		if (mType == BACKUP_MORE_ALBUM) {

			whiteList = LocalSPUtils.getCustomWhiteIdList(mContext);
			localWhiteList = whiteList;
			allWhiteList = LocalSPUtils.getAllWhiteIdList(mContext);

		} else {
			if (mType == SELECT_BACKUP_ALBUM) {
				//  获取自定义的画册列表
				localWhiteList = LocalSPUtils.getCustomBackupAlbums(mContext);
			} else {
				localWhiteList = LocalSPUtils.getBackupAlbums(mContext);
			}

			// Copies the chosen albums into whiteList, then adds custom ids not already present,
			// so each id appears once; e.g. chosen [a, b] and custom [b, c] give [a, b, c].
			for (String item : localWhiteList) {
				whiteList.add(item);
			}

			ArrayList<String> customWhiteList = LocalSPUtils.getCustomWhiteIdList(mContext);
			for (String item : customWhiteList) {

				if (!whiteList.contains(item)) {

					whiteList.add(item);
				}

			}
			// allWhiteList now refers to the same list object as whiteList, so the default ids
			// added below also land in whiteList; whiteList is only read when isFirstShow is true,
			// and in that case the merge is skipped.
			allWhiteList = whiteList;

			// 第一次的时候 不用合并默认白名单
			if (mType == SELECT_BACKUP_ALBUM && !isFirstShow) {
				ArrayList<String> deList = LocalSPUtils.getDefaultWhiteIdList(mContext);
				allWhiteList.addAll(deList);
			}

		}

		if (this.isFirstShow) {
			// 第一次显示 只显示白名单中的相册
			orStr = MediaStore.Images.ImageColumns.BUCKET_ID + SqlStringUtils.buildIns(whiteList, true);
		} else {
			// 后面显示 只能显示除了白名单之外的
			orStr = MediaStore.Images.ImageColumns.BUCKET_ID + SqlStringUtils.buildIns(allWhiteList, false);
		}

		// The parentheses pair with those the content provider wraps around the selection, so
		// GROUP BY bucket id collapses rows to one per album and COUNT(*) in the projection
		// becomes that album's photo count; only files with a size above zero are counted.
		orStr += " AND " + MediaStore.Images.ImageColumns.SIZE + ">0 ) GROUP BY (" + MediaStore.Images.Media.BUCKET_ID;
		Cursor c = mContext.getContentResolver().query(uri, projection, orStr, null, null);

		ArrayList<LocalAlbum> albums = new ArrayList<LocalAlbum>();

		if (c != null && c.moveToFirst()) {
			do {

				// Columns follow the projection order: bucket display name, count, bucket id, then
				// the data path of the row the grouping kept.
				LocalAlbum la = new LocalAlbum(c.getString(0), c.getString(2), c.getString(4), c.getString(1));
				if (this.isFirstShow) {

					if (localWhiteList.contains(la.bucket_id)) {
						la.isSelect = true;
					} else {
						la.isSelect = false;
					}
				}
				albums.add(la);
			} while (c.moveToNext());
		}
		if (c != null) {
			c.close();
		}

		// Only the first show also reports how many albums lie outside allWhiteList; the other
		// event leaves localAlbumsCount at 0.
		if (this.isFirstShow) {
			/* 其余相册的个数，除掉白名单中的。 */
			int localAlbumsCount = MediaStoreHelper.getExcludeAlbumsCount(mContext, allWhiteList);

			EventBus.getDefault().post(new ReadLocalFoldersEvent(albums, localAlbumsCount, mType));
		} else {

			/* 不传显示的相册文件个数 */
			EventBus.getDefault().post(new ReadLocalFoldersEvent(albums, mType));

		}

	}

	/**
	 * The one-argument constructor leaves type at 0, which matches none of the three type
	 * constants.
	 */
	public class ReadLocalFoldersEvent {

		private ArrayList<LocalAlbum> albums;

		private int localAlbumsCount = 0;

		private int type;

		public ReadLocalFoldersEvent(ArrayList<LocalAlbum> albums) {
			this.albums = albums;

		}

		public ReadLocalFoldersEvent(ArrayList<LocalAlbum> albums, int type) {
			this.albums = albums;
			this.type = type;
		}

		public ReadLocalFoldersEvent(ArrayList<LocalAlbum> albums, int localAlbumsCount, int type) {
			this.albums = albums;
			this.localAlbumsCount = localAlbumsCount;
			this.type = type;

		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public int getLocalAlbumsCount() {
			return localAlbumsCount;
		}

		public void setLocalAlbumsCount(int localAlbumsCount) {
			this.localAlbumsCount = localAlbumsCount;
		}

		public ArrayList<LocalAlbum> getAlbums() {
			return albums;
		}

		public void setAlbums(ArrayList<LocalAlbum> albums) {
			this.albums = albums;
		}

	}

}
