/*
 * Binds local photos to rows that show the image, a backed-up marker and a selection checkbox. Two
 * parallel lists are kept: photoList holds the Photo records, and photoStatusList holds the
 * per-position backed-up and selected flags. Both are read by the same position, so addItems must
 * receive them in matching order and length. Images come from the shared memory cache or, on a
 * miss, from an ImageLoader job. That job's callback returns to the UI thread and shows the bitmap
 * only if the view's url tag still matches. ternimate passes a shutdown call to the loader. The
 * context must be an Activity.
 */
package com.sohu.sonmi.upload.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.sohu.sonmi.R;
import com.sohu.sonmi.greendao.Photo;
import com.sohu.sonmi.upload.lib.ImageLoader;
import com.sohu.sonmi.upload.modal.LocalPhotoStatus;
import com.sohu.sonmi.upload.utils.image.AnimateUtils;
import com.sohu.sonmi.upload.utils.image.MemCacheUtils;
import com.sohu.sonmi.utils.DisplayUtils;

import java.util.ArrayList;

public class LocalPhotoAdapter extends BaseAdapter {

	private ArrayList<Photo> photoList = new ArrayList<Photo>();
	private ArrayList<LocalPhotoStatus> photoStatusList = new ArrayList<LocalPhotoStatus>();
	private LayoutInflater inflater;
	private ImageLoader mImageLoader;
	private Context mContext;
	private Bitmap mBitmap;
	private LRULimitedMemoryCache mCache;
	/**
	 * This side length in pixels sets both the loader's target size and each image view's square
	 * layout.
	 */
	private int mPhotoSize;
	public LocalPhotoAdapter(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		mBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_empty);
		mCache = MemCacheUtils.getInstance();
		mPhotoSize = DisplayUtils.getSuitablePhotoSize(mContext);
		mImageLoader = new ImageLoader(context.getApplicationContext(), mPhotoSize);
	}

	/**
	 * Both lists are appended together. A shorter status list makes getView throw
	 * IndexOutOfBoundsException at the positions it lacks.
	 */
	public void addItems(ArrayList<Photo> photos, ArrayList<LocalPhotoStatus> photoStatusList) {
		this.photoList.addAll(photos);
		this.photoStatusList.addAll(photoStatusList);
	}
	
	@Override
	public int getCount() {
		return photoList.size();
	}

	@Override
	public Photo getItem(int position) {
		return photoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.local_photo_item, null);
			ImageView local_album_cover_imageview = (ImageView) convertView.findViewById(R.id.local_photo_imageview);
			local_album_cover_imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageView local_photo_is_backup_imageview = (ImageView) convertView.findViewById(R.id.local_photo_is_backup_imageview);
			CheckBox local_photo_checkbox = (CheckBox) convertView.findViewById(R.id.local_photo_checkbox);
			viewHolder = new ViewHolder(local_album_cover_imageview, local_photo_is_backup_imageview, 
					local_photo_checkbox);
			// Both image views get an mPhotoSize by mPhotoSize frame once per inflated view, and
			// recycled views keep it.
			viewHolder.local_photo_imageview.setLayoutParams(new FrameLayout.LayoutParams(mPhotoSize, mPhotoSize));
			viewHolder.local_photo_is_backup_imageview.setLayoutParams(new FrameLayout.LayoutParams(mPhotoSize, mPhotoSize));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final Photo photo = getItem(position);
		// The url tag records which photo this view shows now, for the callback's check below.
		viewHolder.local_photo_imageview.setTag(photo.getImage_url());
		Bitmap bm = mCache.get(photo.getImage_url());
		final ViewHolder cachedHolder = viewHolder;
        if(bm != null){
        	cachedHolder.local_photo_imageview.setImageBitmap(bm);
        }else{
        	// The placeholder hides the recycled view's old image until the load completes.
        	cachedHolder.local_photo_imageview.setImageBitmap(mBitmap);
            mImageLoader.enQueue(new ImageLoader.WorkItem(new ImageLoader.Callback() {
				@Override
				public void onFinished(final String filePath, final Bitmap bitmap) {
					if (bitmap != null) {
		                ((Activity) mContext).runOnUiThread(new Runnable() {
		                    @Override
		                    public void run() {
		                    	String tag = (String) cachedHolder.local_photo_imageview.getTag();
		                    	// Results for a view recycled to a different url are dropped, so a
		                    	// late image never lands on the wrong row.
		                    	if(tag != null && tag.equals(filePath)){
		                    		AnimateUtils.setTransitionView(mContext, cachedHolder.local_photo_imageview, mBitmap, bitmap);
		        		        	mCache.put(filePath, bitmap);
		                    	}
		                    }
		                });
					}
				}
			}, viewHolder.local_photo_imageview, photo, position));
        }

        // The marker shows if the status flag says backed up or the Photo's status is 1 or 3. For
        // example, status 2 with backuped false hides it.
        Boolean isBackuped = (photoStatusList.get(position).backuped || getItem(position).getStatus() == 1 
        		|| getItem(position).getStatus() == 3);
		viewHolder.local_photo_is_backup_imageview.setVisibility(isBackuped ? View.VISIBLE :View.INVISIBLE);
		// The checked state is taken from the status list on every bind, so a recycled checkbox
		// does not carry over.
		viewHolder.local_photo_checkbox.setChecked(photoStatusList.get(position).selected);
		return convertView;
	}
	
	/**
	 * Passes the call straight to the loader's ternimate().
	 */
	public void ternimate(){
		mImageLoader.ternimate();
	}

	private static class ViewHolder {
		ImageView local_photo_imageview;
		ImageView local_photo_is_backup_imageview;
		CheckBox local_photo_checkbox;

		public ViewHolder(ImageView local_photo_imageview,
				ImageView local_photo_is_backup_imageview,
				CheckBox local_photo_checkbox) {
			this.local_photo_imageview = local_photo_imageview;
			this.local_photo_is_backup_imageview = local_photo_is_backup_imageview;
			this.local_photo_checkbox = local_photo_checkbox;
		}

	}
}
