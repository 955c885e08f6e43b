/*
 * Binds each album row to a layout with a cover image, album name, load-more label and selection
 * checkbox, using the list, inflater, placeholder bitmap, memory cache and image loader set up by
 * LocalAlbumsBaseAdapter. Rows are recycled through a ViewHolder stored as the view's tag. A cover
 * found in the cache is shown at once. Otherwise the placeholder is shown and a loader job is
 * queued; its callback posts to the UI thread and swaps in the bitmap only if the view still
 * carries the same url tag. The context must be an Activity, because the callback casts it to one.
 */
package com.sohu.sonmi.upload.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sohu.sonmi.R;
import com.sohu.sonmi.upload.lib.ImageLoader;
import com.sohu.sonmi.upload.modal.LocalAlbum;
import com.sohu.sonmi.upload.utils.image.AnimateUtils;

public class LocalAlbumsAdapter extends LocalAlbumsBaseAdapter{
	
	public LocalAlbumsAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		// A new row is inflated and its child views are looked up once. The holder is then kept as
		// the view's tag, so a recycled convertView skips the findViewById calls.
		ViewHolder cachedHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.local_album_item, null);
			cachedHolder = new ViewHolder(
					(ImageView) convertView
							.findViewById(R.id.local_album_cover_image),
					(TextView) convertView.findViewById(R.id.local_album_name),
					(TextView) convertView
							.findViewById(R.id.local_album_load_more),
					(CheckBox) convertView
							.findViewById(R.id.local_album_checkbox));
			cachedHolder.local_album_cover_imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
			convertView.setTag(cachedHolder);
		} else {
			cachedHolder = (ViewHolder) convertView.getTag();
		}

		LocalAlbum albumItem = getItem(position);
		// This final copy of the holder lets the anonymous callback below capture it.
		final ViewHolder transitionHolder = cachedHolder;
		// A null image_url marks the load-more row. Every visibility is set in both branches
		// because a recycled view may come from the other kind of row.
		if (albumItem.image_url != null) {
			cachedHolder.local_album_cover_imageview.setVisibility(View.VISIBLE);
			cachedHolder.local_album_name_textview.setVisibility(View.VISIBLE);
			cachedHolder.local_album_load_more_view.setVisibility(View.INVISIBLE);
			cachedHolder.local_album_checkbox.setVisibility(View.VISIBLE);
			// The checkbox is restored on every bind, so a recycled view does not keep the
			// previous album's selection.
			cachedHolder.local_album_checkbox.setChecked(albumItem.isSelect);
			
			// The url tag lets the later callback tell whether this view has since been rebound to
			// another album.
			cachedHolder.local_album_cover_imageview.setTag(albumItem.image_url);
			Bitmap bm = mCache.get(albumItem.image_url);
            if(bm != null){
            	cachedHolder.local_album_cover_imageview.setImageBitmap(bm);
            }else{
            	// The placeholder covers whatever image the recycled view last showed while the
            	// real cover loads.
            	transitionHolder.local_album_cover_imageview.setImageBitmap(mBitmap);
                mImageLoader.enQueue(new ImageLoader.WorkItem(new ImageLoader.Callback() {
					
					@Override
					public void onFinished(final String filePath, final Bitmap bitmap) {
						if (bitmap != null) {
			                ((Activity) mContext).runOnUiThread(new Runnable() {
			                    @Override
			                    public void run() {
		                        	// If the row was reused for another url while loading, the tag
		                        	// no longer equals filePath, so the bitmap is neither shown
		                        	// nor cached.
		                        	String tag = (String) transitionHolder.local_album_cover_imageview.getTag();
		                        	if(tag != null && tag.equals(filePath)){
		                        		AnimateUtils.setTransitionView(mContext, transitionHolder.local_album_cover_imageview, mBitmap, bitmap);
		                        		mCache.put(filePath, bitmap);
		                        	}
			                    }
			                });
						}
					}
				}, cachedHolder.local_album_cover_imageview,null, position));
            }
            cachedHolder.local_album_name_textview.setText(albumItem.bucket_name);
		}else{
			cachedHolder.local_album_cover_imageview.setVisibility(View.INVISIBLE);
			cachedHolder.local_album_name_textview.setVisibility(View.INVISIBLE);
			cachedHolder.local_album_load_more_view.setVisibility(View.VISIBLE);
			cachedHolder.local_album_checkbox.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

	private static class ViewHolder {
		ImageView local_album_cover_imageview;
		TextView local_album_name_textview;
		CheckBox local_album_checkbox;
		TextView local_album_load_more_view;

		public ViewHolder(ImageView local_album_cover_image_item,
				TextView local_album_name_textview,
				TextView local_album_load_more_view,
				CheckBox local_album_checkbox) {
			this.local_album_cover_imageview = local_album_cover_image_item;
			this.local_album_name_textview = local_album_name_textview;
			this.local_album_load_more_view = local_album_load_more_view;
			this.local_album_checkbox = local_album_checkbox;
		}
	}
}
