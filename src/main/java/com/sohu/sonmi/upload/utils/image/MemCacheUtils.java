/*
 * Lazily creates one shared LRU bitmap cache capped at an eighth of the maximum heap, so a 64 MB
 * heap allows 8 MB.
 */
package com.sohu.sonmi.upload.utils.image;

import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;

public class MemCacheUtils {
	private static LRULimitedMemoryCache mCache;
	
	public static LRULimitedMemoryCache getInstance() {
		if (mCache == null) {
			mCache = new LRULimitedMemoryCache((int)Runtime.getRuntime().maxMemory() / 8);
		}
		return mCache;
	}
}
