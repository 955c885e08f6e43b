/*
 * Serves as the shared base for the album adapters. It holds the album list, an inflater, the
 * context, a placeholder bitmap, a memory cache and an image loader. It answers the count, item
 * and id queries from the list and leaves row building to subclasses.
 */
package com.sohu.sonmi.upload.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.sohu.sonmi.R;
import com.sohu.sonmi.upload.lib.ImageLoader;
import com.sohu.sonmi.upload.modal.LocalAlbum;
import com.sohu.sonmi.upload.utils.image.MemCacheUtils;
import com.sohu.sonmi.utils.DisplayUtils;

import java.util.ArrayList;

public class LocalAlbumsBaseAdapter extends BaseAdapter {

	protected ArrayList<LocalAlbum> albums = new ArrayList<LocalAlbum>();
    protected LayoutInflater inflater;
    protected Context mContext;
    protected ImageLoader mImageLoader;
    protected Bitmap mBitmap;
    protected LRULimitedMemoryCache mCache;
    
    public LocalAlbumsBaseAdapter(Context ctx) {
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = ctx;
        // default loading image resource
        mBitmap = BitmapFactory.decodeResource(ctx.getResources(),
                R.drawable.ic_empty);
        // The cache comes from MemCacheUtils.getInstance(), and subclasses look up and store
        // covers in it by url.
        mCache = MemCacheUtils.getInstance();
        // The loader gets the application context and a target size from
        // DisplayUtils.getSuitablePhotoSize.
        mImageLoader = new ImageLoader(ctx.getApplicationContext(), DisplayUtils.getSuitablePhotoSize(mContext));
    }
    
    /**
     * None of the list mutators call notifyDataSetChanged, so callers must do that after changing
     * the list.
     */
    public void addItem(final LocalAlbum item) {
    	albums.add(item);
    }
    
    public void addItems(final ArrayList<LocalAlbum> items) {
        albums.addAll(items);
    }
    
    public void removeLastItem(){
    	// On an empty list this throws IndexOutOfBoundsException, since it removes index size()-1.
    	albums.remove(albums.size()-1);
    }
    
    public ArrayList<LocalAlbum> getItems() {
        // This returns the live list, not a copy, so changes made through it reach the adapter.
        return albums;
    }
    
    public void clear() {
        albums.clear();
    }
    
	@Override
	public int getCount() {
		return albums.size();
	}

	@Override
	public LocalAlbum getItem(int position) {
		return albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Returns null here; each subclass overrides this to build its rows.
		return null;
	}
}
