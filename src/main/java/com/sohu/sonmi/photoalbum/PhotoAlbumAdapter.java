/*
 * Binds album beans to cells inflated from a caller-given layout, and keeps the last list slot for
 * an "add album" cell. The constructor builds one shared set of loader options and passes the
 * list, the layout and a fixed mode to init. getView reuses a cached ItemViewHolder and fills it,
 * taking covers from the ImageLoader singleton or from a local drawable.
 */
package com.sohu.sonmi.photoalbum;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sohu.sonmi.R;

import java.util.ArrayList;

public class PhotoAlbumAdapter extends BaseAdapter {
	/** 缩略图尺寸 **/
	private String IMAGE_SIZE_150 = "_c150";

	private ArrayList<PhotoAlbumBean> mItems;
	private LayoutInflater mInflater;
	private int mItemResId;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private int mode;
	public static final int MODE_NORMAL = 0;
	public static final int MODE_SELECT = 1;

	public PhotoAlbumAdapter(Context context, ArrayList<PhotoAlbumBean> items, int itemResId, int mode) {
		imageLoader = ImageLoader.getInstance();
		// The stub, empty-URI and failure states all show the empty-album drawable; RGB_565 stores
		// two bytes per pixel and has no alpha.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.photo_album_empty)
				.showImageForEmptyUri(R.drawable.photo_album_empty)
				.showImageOnFail(R.drawable.photo_album_empty)
				.cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		init(context, items, itemResId, mode);
	}

	public int getCount() {
		// Counts the trailing placeholder too, so n beans give n - 1 album cells plus the add
		// cell.
		return mItems.size();
	}

	public PhotoAlbumBean getItem(int position) {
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
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.photo_album_layout);
			holder.album = (ImageView) convertView.findViewById(R.id.photo_album_album);
			holder.public_flag = (ImageView) convertView.findViewById(R.id.photo_album_public);
			holder.private_flag = (ImageView) convertView.findViewById(R.id.photo_album_private);
			holder.select_bg = (ImageView) convertView.findViewById(R.id.photo_album_select_bg);
			holder.name = (TextView) convertView.findViewById(R.id.photo_album_name);
			holder.number = (TextView) convertView.findViewById(R.id.photo_album_number);
			holder.add = (ImageView) convertView.findViewById(R.id.photo_album_add);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		// The last position shows the "add album" entry instead of an album
		if (position != getCount() - 1) {
			PhotoAlbumBean item = getItem(position);
			// Both layout and add are reset in each branch because a recycled row may have been
			// the other kind of cell.
			holder.layout.setVisibility(View.VISIBLE);
			if (item.isIs_public()) {
				holder.public_flag.setVisibility(View.VISIBLE);
				holder.private_flag.setVisibility(View.GONE);
			} else {
				holder.public_flag.setVisibility(View.GONE);
				holder.private_flag.setVisibility(View.VISIBLE);
			}
			if (mode == MODE_SELECT) {
				holder.select_bg.setVisibility(item.isIs_select() ? View.VISIBLE : View.GONE);
			}
			if (item.getId() == 0) {
				holder.album.setImageResource(R.drawable.photo_album_phone_backup);
				imageLoader.displayImage("drawable://" + R.drawable.photo_album_phone_backup, holder.album);
			} else {
				// A null cover with zero photos is an empty album and gets the local placeholder;
				// in any other case the remote thumbnail is fetched.
				if (item.getCover_url() == null && item.getPhoto_num() == 0) {
					holder.album.setImageResource(R.drawable.photo_album_empty);
					imageLoader.displayImage("drawable://" + R.drawable.photo_album_empty, holder.album);
				} else {
					imageLoader.displayImage(item.getCover_url() + IMAGE_SIZE_150, holder.album, options);
				}
			}
			holder.name.setText(item.getFolder_name());
			holder.number.setText("(" + item.getPhoto_num() + ")");
			holder.add.setVisibility(View.GONE);
		} else {
			// With three beans, positions 0 and 1 show albums and position 2 lands here, so the
			// last bean's fields are never displayed.
			holder.layout.setVisibility(View.GONE);
			holder.add.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private void init(Context context, ArrayList<PhotoAlbumBean> items, int itemResId, int mode) {
		this.mItems = items;
		this.mItemResId = itemResId;
		mInflater = LayoutInflater.from(context);
		this.mode = mode;
	}

	protected class ItemViewHolder {
		public RelativeLayout layout;
		public ImageView album;
		public ImageView public_flag;
		public ImageView private_flag;
		public ImageView select_bg;
		public TextView name;
		public TextView number;
		public ImageView add;
	}
}
