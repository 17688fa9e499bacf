/*
 * Two-level bitmap cache for Volley's ImageLoader. A byte-bounded LruCache holds strong
 * references, and bitmaps it evicts move into an access-ordered map of at most 16 soft references.
 * getBitmap checks the strong level first, then promotes a still-live soft entry back into it,
 * while putBitmap writes only to the strong level. Both levels are static and shared through
 * getInstance.
 */
package com.core.module.image;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class LruImageCache implements ImageCache {
	private static LruImageCache lruImageCache = null;

	private static int SCALEMAXSIZE = 8;

	private static final int SOFT_CACHE_SIZE = 16;

	private static LruCache<String, Bitmap> mMemoryCache;

	private static LinkedHashMap<String, SoftReference<Bitmap>> mSoftCache;

	private LruImageCache() {
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// The budget is one eighth of the maximum heap in bytes, so a 64 MB maximum gives 8 MB.
		// sizeOf measures entries in the same unit, so a 100x100 ARGB_8888 bitmap costs 400*100 =
		// 40000.
		int mCacheSize = maxMemory / SCALEMAXSIZE;
		mMemoryCache = new LruCache<String, Bitmap>(mCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value != null ? value.getRowBytes() * value.getHeight()
						: 0;
			}

			@Override
			protected void entryRemoved(boolean evicted, String key,
					Bitmap oldValue, Bitmap newValue) {
				// Only capacity evictions feed the soft level. An explicit remove or a replacement
				// passes evicted=false, so the remove-and-put refresh in getBitmap does not copy
				// the entry into the soft map.
				if (oldValue != null && evicted) {
					mSoftCache.put(key, new SoftReference<Bitmap>(oldValue));
				}
			}
		};

		mSoftCache = new LinkedHashMap<String, SoftReference<Bitmap>>(
				SOFT_CACHE_SIZE, 0.75f, true) {

			private static final long serialVersionUID = 2528651811473392534L;

			@Override
			protected boolean removeEldestEntry(
					Map.Entry<String, SoftReference<Bitmap>> eldest) {
				return size() > SOFT_CACHE_SIZE;
			}

		};
	}

	public static LruImageCache getInstance() {
		if (lruImageCache == null) {
			lruImageCache = new LruImageCache();
		}
		return lruImageCache;
	}

	@Override
	public Bitmap getBitmap(String url) {
		Bitmap bitmap = null;

		synchronized (mMemoryCache) {
			bitmap = mMemoryCache.get(url);
			if (bitmap != null) {
				mMemoryCache.remove(url);
				mMemoryCache.put(url, bitmap);
				return bitmap;
			}
		}

		synchronized (mSoftCache) {
			SoftReference<Bitmap> bitmapReference = mSoftCache.get(url);
			if (bitmapReference != null) {
				bitmap = bitmapReference.get();
				if (bitmap != null) {
					mMemoryCache.put(url, bitmap);
					mSoftCache.remove(url);
					return bitmap;
				} else {
					// The garbage collector has cleared this reference, so the dead key is dropped
					// and the lookup falls through to null.
					mSoftCache.remove(url);
				}
			}
		}

		return null;
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		if (bitmap != null) {
			synchronized (mMemoryCache) {
				mMemoryCache.put(url, bitmap);
			}
		}
	}

	public void clearCache() {
		mSoftCache.clear();
		mMemoryCache.evictAll();
	}
}
