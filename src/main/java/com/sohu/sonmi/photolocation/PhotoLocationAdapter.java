/*
 * Backs a list of place albums: each PhotoLocationBean becomes a row inflated from the layout id
 * given at construction, with the row's child views looked up once and kept in an ItemViewHolder
 * stored as the row's tag. The cover image loads asynchronously through the shared ImageLoader,
 * while the text fields are filled straight from the bean. The adapter keeps the caller's list
 * rather than a copy, so later changes to that list reach getCount and getItem directly.
 */
package com.sohu.sonmi.photolocation;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sohu.sonmi.R;

import java.util.ArrayList;

public class PhotoLocationAdapter extends BaseAdapter {

	/* universalimageloader */
	// 默认使用150
	private String IMAGE_SIZE_150 = "_c150";
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The same stub drawable covers loading, an empty URI and a failed load; RGB_565 uses two
	 * bytes per pixel, half of what ARGB_8888 needs.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.photo_location_stub)
	.showImageForEmptyUri(R.drawable.photo_location_stub)
	.showImageOnFail(R.drawable.photo_location_stub)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();

	private LayoutInflater mInflater;

	private int mItemResId;

	private ArrayList<PhotoLocationBean> mItems;

	/**
	 * itemResId must name a layout holding every view id looked up in getView, otherwise
	 * findViewById returns null and the holder field stays null.
	 */
	public PhotoLocationAdapter(Context context, ArrayList<PhotoLocationBean> items, int itemResId) {
		super();
		this.init(context, items, itemResId);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public PhotoLocationBean getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		// A null convertView means no recycled row is available, so one is inflated with
		// attachToRoot false, leaving the attaching to the list, and its lookups are cached in the
		// tag.
		if (convertView == null) {
			convertView = this.mInflater.inflate(this.mItemResId, parent, false);
			holder = new ItemViewHolder();
			holder.album  = (ImageView) convertView.findViewById(R.id.photo_location_album);
			holder.location = (TextView) convertView.findViewById(R.id.photo_location_location);
			holder.province = (TextView) convertView.findViewById(R.id.photo_location_province);
			holder.strat_time = (TextView) convertView.findViewById(R.id.photo_location_strat_time);
			holder.end_time = (TextView) convertView.findViewById(R.id.photo_location_end_time);
			holder.number = (TextView) convertView.findViewById(R.id.photo_location_number);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		PhotoLocationBean item = getItem(position);

		// The size suffix is appended to the cover URL; the stub shows until the bitmap arrives
		// from memory, disk or network.
		imageLoader.displayImage(item.getCover_url() + IMAGE_SIZE_150, holder.album, options);
		holder.location.setText(item.getLocation());
		holder.province.setText(item.getProvince());
		holder.strat_time.setText(item.getStrat_time());
		holder.end_time.setText(item.getEnd_time());
		// Appending an empty string turns the count into text before it is passed to setText.
		holder.number.setText(item.getNumber() + "");

		return convertView;
	}

	private void init(Context context, ArrayList<PhotoLocationBean> items, int itemResId) {
		this.mItems = items;
		this.mItemResId = itemResId;
		this.mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Caches the row's child views so that recycled rows skip findViewById.
	 */
	protected class ItemViewHolder {

		//地点专辑
		public ImageView album;
		//地点
		public TextView location;
		//所属省市
		public TextView province;
		//开始时间
		public TextView strat_time;
		//结束时间
		public TextView end_time;
		//照片数
		public TextView number;
	}
}
