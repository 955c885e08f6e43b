/*
 * Gives list adapters one shared image loader and one set of display options, so every subclass
 * shows remote images the same way by passing options to imageLoader.displayImage.
 */
package com.sohu.sonmi;

import android.graphics.Bitmap;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 列表适配器的父类, 提供头像等网络图片的加载器与显示选项
 */
public abstract class ImageLoaderAdapter extends BaseAdapter {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The default avatar fills in while loading, for an empty URI and on failure; RGB_565 takes
	 * two bytes per pixel.
	 */
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_default_avatar)
			.showImageForEmptyUri(R.drawable.ic_default_avatar)
			.showImageOnFail(R.drawable.ic_default_avatar).cacheInMemory(true)
			.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
}
