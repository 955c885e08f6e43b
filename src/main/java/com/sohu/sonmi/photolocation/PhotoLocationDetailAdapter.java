/*
 * Feeds a sticky-header grid of photos grouped into dated sections, with the nested section list
 * flattened so grid positions run through section 0's photos, then section 1's, and so on.
 * getHeaderId and getItem both walk the sections to map a flat position to its section and its
 * index inside it, and getHeaderView uses that section to fill the date header. A SparseIntArray
 * caches the total count and each position's section, so callers must call clearCount or
 * clearHeaderId after changing the sections. The mode switches item views between plain thumbnails
 * and ones with a selection checkbox.
 */
package com.sohu.sonmi.photolocation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sohu.sonmi.R;
import com.sohu.sonmi.photo.PhotoItemBean;
import com.sohu.sonmi.phototime.PhotoTimeSectionBean;
import com.sohu.sonmi.utils.DisplayUtils;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;

public class PhotoLocationDetailAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

	// 默认使用150
	private String IMAGE_SIZE_150 = "_c150";

	/* universalimageloader */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_stub)
	.showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
	.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	public final static int MODE_NORMAL = 0;
	public final static int MODE_SELECT = 1;

	/**
	 * Holds -1 only until init, run from the constructor, sets MODE_NORMAL.
	 */
	private int mode = -1;

	private int mPhotoSize;

	private LayoutInflater mInflater;

	private int mHeaderResId;

	private int mItemResId;

	private ArrayList<PhotoTimeSectionBean> mItems;

	/**
	 * Shared cache: key -1 holds the total from getCount, and keys 0 and up hold the section index
	 * that getHeaderId found for that position.
	 */
	private SparseIntArray mHashMap;

	public PhotoLocationDetailAdapter(Context context, ArrayList<PhotoTimeSectionBean> items, int headerResId, int itemResId) {
		super();
		this.init(context, items, headerResId, itemResId);
		// Three equal columns: screen width minus two spacings, divided by 3; for example 1080 px
		// with a spacing of 12 gives (1080 - 24) / 3 = 352. The context must be an Activity for
		// this cast.
		mPhotoSize = (((Activity) context).getWindowManager().getDefaultDisplay().getWidth() - DisplayUtils
		.getSuitableSpacing(context) * 2) / 3;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	@Override
	public int getCount() {
		int count = 0;
		// A default of -1 marks a missing entry; the sum is computed once and reused until
		// clearCount removes it.
		if (mHashMap.get(-1, -1) == -1) {
			for (PhotoTimeSectionBean section : mItems) {
				count += section.getPhotos().size();
			}
			mHashMap.put(-1, count);
		} else {
			count = mHashMap.get(-1);
		}
		return count;
	}

	/**
	 * Removes only the count; cached header ids stay.
	 */
	public void clearCount() {
		mHashMap.delete(-1);
	}

	@Override
	public long getHeaderId(int position) {
		int id = 0;

		// With section sizes 3 and 2, positions 0–2 map to 0 and positions 3–4 map to 1. A
		// position past the end keeps id 0 and is cached as 0.
		if (mHashMap.get(position, -1) == -1) {
			int s = 0, e = 0;
			for (int i = 0; i < mItems.size(); i++) {
				s = e;
				e += mItems.get(i).getPhotos().size();

				if (position >= s && position < e) {
					id = i;
					break;
				}
			}
			mHashMap.put(position, id);
		} else {
			id = mHashMap.get(position);
		}

		return id;
	}

	/**
	 * Clears every entry, including the cached count.
	 */
	public void clearHeaderId() {
		mHashMap.clear();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		SectionViewHolder holder;

		if (convertView == null) {
			convertView = this.mInflater.inflate(this.mHeaderResId, parent, false);
			holder = new SectionViewHolder();
			holder.day = (TextView) convertView.findViewById(R.id.photo_time_section_day_textview);
			holder.month = (TextView) convertView.findViewById(R.id.photo_time_section_month_textview);
			holder.count = (TextView) convertView.findViewById(R.id.photo_time_section_count_textview);
			holder.choice = (CheckBox) convertView.findViewById(R.id.photo_time_section_choice_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (SectionViewHolder) convertView.getTag();
		}

		PhotoTimeSectionBean section = mItems.get((int) getHeaderId(position));
		// The day string is split on "-": for a value a-b-c the header shows c as the day and a.b
		// as the month; fewer than three parts throws ArrayIndexOutOfBoundsException.
		String[] year_month_day = section.getDay().split("-");
		holder.day.setText(year_month_day[2]);
		holder.month.setText(year_month_day[0] + "." + year_month_day[1]);
		holder.count.setText(convertView.getResources().getString(R.string.photo_time_head_count, section.getCount()));
		// The header checkbox mirrors the section's all-checked flag on every bind.
		holder.choice.setChecked(section.isAllCheck());
		return convertView;
	}

	@Override
	public PhotoItemBean getItem(int position) {
		// Same walk as getHeaderId but without the cache; start ends as the first flat position of
		// the matching section, so position - start is the index inside it. With sizes 3 and 2,
		// position 4 gives id 1 and index 4 - 3 = 1.
		int id = 0, start = 0, end = 0;
		for (int i = 0; i < mItems.size(); i++) {
			start = end;
			end += mItems.get(i).getPhotos().size();

			if (position >= start && position < end) {
				id = i;
				break;
			}
		}
		return mItems.get(id).getPhotos().get(position - start);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		if (convertView == null) {
			convertView = this.mInflater.inflate(this.mItemResId, parent, false);
			holder = new ItemViewHolder();
			holder.item = (ImageView) convertView.findViewById(R.id.photo_time_item_imageview);
			holder.choice = (CheckBox) convertView.findViewById(R.id.photo_time_item_choice_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		// Set on every bind, recycled or not, so each thumbnail is a square of mPhotoSize pixels.
		holder.item.setLayoutParams(new FrameLayout.LayoutParams(mPhotoSize, mPhotoSize));
		PhotoItemBean item = getItem(position);
		imageLoader.displayImage(item.getPhoto_url() + IMAGE_SIZE_150, holder.item, options);
		// Any mode other than MODE_NORMAL shows the checkbox, and its checked state is reset from
		// the item on each bind because a recycled view keeps its old state.
		if (mode == MODE_NORMAL) {
			holder.choice.setVisibility(View.GONE);
		} else {
			if (holder.choice.getVisibility() != View.VISIBLE) {
				holder.choice.setVisibility(View.VISIBLE);
			}
			holder.choice.setChecked(item.isCheck());
		}
		return convertView;
	}

	private void init(Context context, ArrayList<PhotoTimeSectionBean> items, int headerResId, int itemResId) {
		this.mItems = items;
		this.mHeaderResId = headerResId;
		this.mItemResId = itemResId;
		this.mInflater = LayoutInflater.from(context);
		this.mHashMap = new SparseIntArray();
		mode = MODE_NORMAL;
	}

	/**
	 * Cached child views of a grid cell, stored as the cell's tag.
	 */
	protected class ItemViewHolder {

		public ImageView item;
		public CheckBox choice;
	}

	/**
	 * Cached child views of a section header, stored as the header's tag.
	 */
	public class SectionViewHolder {

		public TextView day;

		public TextView month;

		public TextView count;

		public CheckBox choice;
	}

}
