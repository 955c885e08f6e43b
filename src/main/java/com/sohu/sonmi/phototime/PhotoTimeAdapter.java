/*
 * Feeds a sticky-header photo grid from a list of day sections, flattening every section's photos
 * into one run of grid positions. getCount, getHeaderId and getItem each walk the sections in
 * order, adding up photo counts to turn a flat position into a section and an offset. Counts and
 * header ids are cached in one SparseIntArray, so callers must clear it through clearCount or
 * clearHeaderId after changing the sections. The mode field decides whether item check boxes show.
 */
package com.sohu.sonmi.phototime;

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
import com.sohu.sonmi.utils.DisplayUtils;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;

/**
 * The context passed to the constructor must be an Activity, because the cell size is read from
 * its window.
 */
public class PhotoTimeAdapter extends BaseAdapter implements
		StickyGridHeadersSimpleAdapter {

	public final static int MODE_NORMAL = 0;
	public final static int MODE_SELECT = 1;
	
	private LayoutInflater mInflater;
	private int mHeaderResId, mItemResId;

	/**
	 * Appended to every photo URL to request the small rendition.
	 */
	public static String IMAGE_SIZE_150 = "_c150";
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_stub)
		      .showImageForEmptyUri(R.drawable.ic_empty)
		      .showImageOnFail(R.drawable.ic_error)
		      .cacheInMemory(true)
		      .cacheOnDisc(true)
		      .bitmapConfig(Bitmap.Config.RGB_565)
		      .build();
	
	
	private ArrayList<PhotoTimeSectionBean> mItems;

	// caches header ids by position; key -1 holds the total item count
	private SparseIntArray mHashMap;
	private int mode = -1;
	
	/**
	 * Side of each square cell in pixels, sized so that three cells and the spacing fit the screen
	 * width.
	 */
	private int mPhotoSize;
	
	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public PhotoTimeAdapter(Context context,
			ArrayList<PhotoTimeSectionBean> items, int headerResId, int itemResId) {
		init(context, items, headerResId, itemResId);
		// For example, a 720-pixel-wide screen with spacing 10 gives (720 - 20) / 3 = 233.
		mPhotoSize = (((Activity)context).getWindowManager().getDefaultDisplay().getWidth() - DisplayUtils.getSuitableSpacing(context) * 2) / 3;
	}

	@Override
	public int getCount() {
		int count = 0;
		// Key -1 can never be a position, so it is free to hold the total; -1 as the default marks
		// it as not yet counted.
		if (mHashMap.get(-1, -1) == -1) {
			for (PhotoTimeSectionBean item : mItems)
				count += item.getPhotos().size();
			
			mHashMap.put(-1, count);
		} else
			count = mHashMap.get(-1);
		return count;
	}
	
	/**
	 * Drops only the cached total, so stale header ids stay until clearHeaderId runs.
	 */
	public void clearCount() {
		mHashMap.delete(-1);
	}

	@Override
	public long getHeaderId(int position) {
		int id = 0;
		// Sections of 3 and 5 photos give position 4 the range 3..8 of section 1, so 1 is cached
		// for key 4; a position past the end stays 0 and is cached as 0.
		if (mHashMap.get(position, -1) == -1) {
			int count = 0;
			for (int i = 0; i < mItems.size(); i++) {
				int oldCount = count;
				count += mItems.get(i).getPhotos().size();
				if (position >= oldCount && position < count) {
					id = i;
					break;
				}
			}

			mHashMap.put(position, id);
		} else
			id = mHashMap.get(position);

		return id;
	}

	/**
	 * Also removes the cached total, since it shares the same map.
	 */
	public void clearHeaderId() {
		mHashMap.clear();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		SectionViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(mHeaderResId, parent, false);
			holder = new SectionViewHolder();
			holder.day = (TextView) convertView
					.findViewById(R.id.photo_time_section_day_textview);
			holder.month = (TextView) convertView
					.findViewById(R.id.photo_time_section_month_textview);
			holder.count = (TextView) convertView
					.findViewById(R.id.photo_time_section_count_textview);
			holder.choice = (CheckBox) convertView
					.findViewById(R.id.photo_time_section_choice_checkbox);
			convertView.setTag(holder);
		} else
			holder = (SectionViewHolder) convertView.getTag();

		// Skips filling the header when the cached id points past the current sections.
		if (mItems.size() > (int) getHeaderId(position)) {
			PhotoTimeSectionBean mSection = mItems.get((int) getHeaderId(position));
			// The day must be "year-month-day": the third part goes in the day view and
			// "year.month" in the month view.
			String[] year_month_day = mSection.getDay().split("-");
			holder.day.setText(year_month_day[2]);
			holder.month.setText(year_month_day[0] + "." + year_month_day[1]);
			holder.count.setText(String.format(convertView.getResources()
					.getString(R.string.photo_time_head_count),
					mSection.getCount()));
			holder.choice.setChecked(mSection.isAllCheck());
		}
		return convertView;
	}

	@Override
	public PhotoItemBean getItem(int position) {
		// With no caching, each call walks the sections; for sections of 3 and 5, position 4 ends
		// the loop with mItemTmpCount 3 and returns photo 1 of section 1.
		int mSectionSelected = 0;
		int mItemTmpCount = 0;
		int mItemCount = 0;
		for (int i = 0; i < mItems.size(); i++) {
			mItemTmpCount = mItemCount;
			mItemCount += mItems.get(i).getPhotos().size();
			if (position >= mItemTmpCount && position < mItemCount) {
				mSectionSelected = i;
				break;
			}
		}
		return mItems.get(mSectionSelected).getPhotos()
				.get(position - mItemTmpCount);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(mItemResId, parent, false);
			holder = new ItemViewHolder();
			holder.item = (ImageView) convertView
					.findViewById(R.id.photo_time_item_imageview);
			holder.choice = (CheckBox) convertView
					.findViewById(R.id.photo_time_item_choice_checkbox);
			convertView.setTag(holder);
		} else
			holder = (ItemViewHolder) convertView.getTag();

		// Resets the size on every bind, recycled views included, so all cells stay mPhotoSize
		// square.
		holder.item.setLayoutParams(new FrameLayout.LayoutParams(mPhotoSize, mPhotoSize));
		PhotoItemBean item = getItem(position);

		imageLoader.displayImage(item.getPhoto_url() + IMAGE_SIZE_150, holder.item,
				 options);

		// Only MODE_NORMAL hides the check box; any other mode shows it with the photo's own
		// checked state.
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

	private void init(Context context,
			ArrayList<PhotoTimeSectionBean> items, int headerResId, int itemResId) {
		mItems = items;
		mHeaderResId = headerResId;
		mItemResId = itemResId;
		mInflater = LayoutInflater.from(context);
		mHashMap = new SparseIntArray();
		
		// Overrides the -1 field default, so a new adapter starts with check boxes hidden.
		mode = MODE_NORMAL;
	}

	protected class ItemViewHolder {
		public ImageView item;
		public CheckBox choice;
	}

	public class SectionViewHolder {
		public TextView day;
		public TextView month;
		public TextView count;
		public CheckBox choice;
	}

}
