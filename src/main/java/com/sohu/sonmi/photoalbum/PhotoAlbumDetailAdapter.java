/*
 * Fills a three-column photo grid from PhotoItemBean entries, each cell a square thumbnail with a
 * checkbox that shows outside normal mode. The constructor builds loader options, calls init,
 * which starts the adapter in MODE_NORMAL, and computes the square side once. getView applies the
 * current mode and each bean's check state.
 */
package com.sohu.sonmi.photoalbum;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sohu.sonmi.R;
import com.sohu.sonmi.photo.PhotoItemBean;
import com.sohu.sonmi.utils.DisplayUtils;

import java.util.ArrayList;

public class PhotoAlbumDetailAdapter extends BaseAdapter {
	/** 缩略图尺寸 **/
	private String IMAGE_SIZE_150 = "_c150";

	private ArrayList<PhotoItemBean> mItems;
	private LayoutInflater mInflater;
	private int mItemResId;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	public static final int MODE_NORMAL = 0;
	public static final int MODE_SELECT = 1;
	/**
	 * init overwrites the -1 during construction, so a built adapter starts in MODE_NORMAL.
	 */
	private int mode = -1;
	private int mPhotoSize;

	/**
	 * context must be an Activity, because it is cast to one to read the display width.
	 */
	public PhotoAlbumDetailAdapter(Context context, ArrayList<PhotoItemBean> items, int itemResId) {
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_stub).showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		init(context, items, itemResId);

		// Three photos per row, with spacing between columns
		mPhotoSize = (((Activity) context).getWindowManager().getDefaultDisplay().getWidth() - DisplayUtils.getSuitableSpacing(context) * 2) / 3;
	}
	

	public int getMode() {
		return mode;
	}

	/**
	 * Takes effect only as rows are next bound in getView; any value other than MODE_NORMAL shows
	 * checkboxes.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getCount() {
		return mItems.size();
	}

	public PhotoItemBean getItem(int position) {
		return mItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(mItemResId, parent, false);
			holder = new ItemViewHolder();
			holder.item = (ImageView) convertView.findViewById(R.id.photo_time_item_imageview);
			holder.choice = (CheckBox) convertView.findViewById(R.id.photo_time_item_choice_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		// Reapplied on every bind, so new and recycled cells alike are mPhotoSize square.
		holder.item.setLayoutParams(new FrameLayout.LayoutParams(mPhotoSize, mPhotoSize));
		PhotoItemBean item = getItem(position);
		imageLoader.displayImage(item.getPhoto_url() + IMAGE_SIZE_150, holder.item, options);
		if (mode == MODE_NORMAL) {
			holder.choice.setVisibility(View.GONE);
		} else {
			if (holder.choice.getVisibility() != View.VISIBLE) {
				holder.choice.setVisibility(View.VISIBLE);
			}
			// Read again from the bean on each bind, because a recycled checkbox still holds the
			// previous photo's state.
			holder.choice.setChecked(item.isCheck());
		}
		return convertView;
	}

	private void init(Context context, ArrayList<PhotoItemBean> items, int itemResId) {
		this.mItems = items;
		this.mItemResId = itemResId;
		mInflater = LayoutInflater.from(context);
		this.mode = MODE_NORMAL;
	}

	protected class ItemViewHolder {
		public ImageView item;
		public CheckBox choice;
	}
}
