/*
 * Binds album rows like the checkbox album adapter, but with a layout that has only a cover image,
 * album name and load-more label. A tagged ViewHolder caches the child views. A cover found in the
 * shared cache is shown at once; otherwise the placeholder is shown and a loader job is queued. If
 * that job's callback gets a bitmap, it posts to the UI thread and, only while the view's url tag
 * still matches, cross-fades from the placeholder to the loaded cover and caches it. The context
 * must be an Activity for that post.
 */
package com.sohu.sonmi.upload.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sohu.sonmi.R;
import com.sohu.sonmi.upload.lib.ImageLoader;
import com.sohu.sonmi.upload.modal.LocalAlbum;
import com.sohu.sonmi.upload.utils.UploadConstants;

public class LocalAlbumsWithoutCheckboxAdapter extends LocalAlbumsBaseAdapter {

	public LocalAlbumsWithoutCheckboxAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		// The holder is built once per inflated view and kept as its tag for recycling.
		ViewHolder cachedHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.local_album_item_without_checkbox, null);
			cachedHolder = new ViewHolder(
					(ImageView) convertView.findViewById(R.id.local_album_cover_image),
					(TextView) convertView.findViewById(R.id.local_album_name),
					(TextView) convertView.findViewById(R.id.local_album_load_more));
			cachedHolder.localAlbumCoverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			convertView.setTag(cachedHolder);
		} else {
			cachedHolder = (ViewHolder) convertView.getTag();
		}

		LocalAlbum albumItem = getItem(position);
		// This final alias lets the anonymous callback capture the holder.
		final ViewHolder eachHolder = cachedHolder;
		// A null image_url marks the load-more row. Both branches set every visibility, since
		// recycled views can switch between the two kinds.
		if (albumItem.image_url != null) {
			eachHolder.localAlbumCoverImage.setVisibility(View.VISIBLE);
			eachHolder.localAlbumName.setVisibility(View.VISIBLE);
			eachHolder.localAlbumLoadMore.setVisibility(View.INVISIBLE);
			
			// The tag records which url this view currently shows, and it is checked when the load
			// finishes.
			eachHolder.localAlbumCoverImage.setTag(albumItem.image_url);
			Bitmap bm = mCache.get(albumItem.image_url);
            if(bm != null){
            	eachHolder.localAlbumCoverImage.setImageBitmap(bm);
            }else{
            	// The placeholder replaces a stale cover from the recycled view until the load
            	// completes.
            	eachHolder.localAlbumCoverImage.setImageBitmap(mBitmap);
                mImageLoader.enQueue(new ImageLoader.WorkItem(new ImageLoader.Callback() {
					@Override
					public void onFinished(final String filePath, final Bitmap bitmap) {
							if (bitmap != null) {
			                ((Activity) mContext).runOnUiThread(new Runnable() {
			                    @Override
			                    public void run() {
			                    	// A null or mismatched tag means the view now belongs to
			                    	// another row, so the result is dropped and not cached.
			                    	String tag = (String) eachHolder.localAlbumCoverImage.getTag();
			                        if(tag != null && tag.equals(filePath)){
			                            // The placeholder is the first layer and the loaded cover
			                            // the second. startTransition therefore fades from one to
			                            // the other over DEFAULT_LOCAL_PHOTOS_TRANSITION_TIME
			                            // milliseconds.
			                            Drawable[] array = {new BitmapDrawable(mContext.getResources(), mBitmap),
			                                new BitmapDrawable(mContext.getResources(), bitmap)};
			                            TransitionDrawable transitionDrawable = new TransitionDrawable(array);
			                            eachHolder.localAlbumCoverImage.setImageDrawable(transitionDrawable);
			                            transitionDrawable.startTransition(UploadConstants.DEFAULT_LOCAL_PHOTOS_TRANSITION_TIME);
			                	        	mCache.put(filePath, bitmap);
			                        }
			                    }
			                });
						}
					}
				}, eachHolder.localAlbumCoverImage,null, position));
            }
            eachHolder.localAlbumName.setText(albumItem.bucket_name);
		}else{
			eachHolder.localAlbumCoverImage.setVisibility(View.INVISIBLE);
			eachHolder.localAlbumName.setVisibility(View.INVISIBLE);
			eachHolder.localAlbumLoadMore.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView localAlbumCoverImage;
		TextView localAlbumName;
		TextView localAlbumLoadMore;

		public ViewHolder(ImageView local_album_cover_image_item,
				TextView local_album_name_textview,
				TextView local_album_load_more_view) {
			this.localAlbumCoverImage = local_album_cover_image_item;
			this.localAlbumName = local_album_name_textview;
			this.localAlbumLoadMore = local_album_load_more_view;
		}
	}
}
