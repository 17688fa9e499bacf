package com.core.module.image;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 *  图片内存缓存:
 *  	LruCache强引用缓存图片，被淘汰的图片转入软引用容器
 */
public class ImageMemoryCache {

	/**
	 * Each instance has its own mSoftCache. Both caches are read and changed only while holding
	 * mLruCache, since a put into mLruCache can move bitmaps into mSoftCache.
	 */
	private static final int SOFT_CACHE_SIZE = 16; // 软引用缓存容量
	// 软引用容器
	private LinkedHashMap<String, SoftReference<Bitmap>> mSoftCache;

	private LruCache<String, Bitmap> mLruCache;

	public ImageMemoryCache() {
		this(8);
	}

	public ImageMemoryCache(int mScaleSize) {
		// 获取系统可分配的最大运行内存
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// 所有图片的内存是由设置得1/8等来决定的
		int mCacheSize = maxMemory / mScaleSize;
		mLruCache = new LruCache<String, Bitmap>(mCacheSize) {

			@Override
			protected int sizeOf(String key, Bitmap value) {
				if (value != null) {
					// The size is counted in bytes to match the byte budget. For example, a
					// 300x420 ARGB_8888 image is 1200 x 420 = 504,000 bytes.
					return value.getRowBytes() * value.getHeight();
				}
				return 0;
			}

			/**
			 * 当lrucache移除了缓存的元素后会回调这个方法，
			 * 被淘汰的图片转入软引用容器
			 * url 移除的值的key
			 * oldValue 这个时候已经移除了
			 * newValue 与这个键相关联的新值
			 */
			@Override
			protected void entryRemoved(boolean evicted, String url, Bitmap oldValue, Bitmap newValue) {
				// Only capacity evictions move a bitmap into the soft cache. An explicit remove or
				// replace does not.
				if (oldValue != null && evicted) {
					mSoftCache.put(url, new SoftReference<Bitmap>(oldValue));  // 将内存移除的内容添加到软引用列表中
				}
			}
		};
		
		//软引用只保存部分已回收的图片
        // 第三个参数true表示按访问顺序排列
		mSoftCache = new LinkedHashMap<String, SoftReference<Bitmap>>(
				SOFT_CACHE_SIZE, 0.75f, true) {
			private static final long serialVersionUID = 8104388714486686160L;
			@Override
			protected boolean removeEldestEntry(
					Map.Entry<String, SoftReference<Bitmap>> eldest) {
				if (size() > SOFT_CACHE_SIZE)
					return true;
				return false;
			}
		};
	}

	//获取缓存到内存的图片
	public Bitmap getMemoryCache(String url) {
		//变量同步化处理
		Bitmap bitmap;
		synchronized (mLruCache) {  
			//lruCache缓存图片 
			bitmap = mLruCache.get(url);  
			if (bitmap != null) {
				//删除并重新加入，使其成为最近使用
				mLruCache.remove(url);  
				mLruCache.put(url, bitmap);
				return bitmap;
			}
		}
		
		//从软引用中取bitmap
		synchronized (mLruCache) {
			// 如果缓存中没有取到，则在软引用容器中取
			SoftReference<Bitmap> bitmapReference = mSoftCache.get(url);
			if (bitmapReference != null) {
				bitmap = bitmapReference.get();
				if (bitmap != null) {   
					// Promoting the bitmap can evict other LRU entries, which then land in
					// mSoftCache.
					mLruCache.put(url, bitmap);  //重新加入lruCache中
					mSoftCache.remove(url);  //从软引用容器中删除
					return bitmap;
				} else {
					// The bitmap was already collected, so the stale key is dropped.
					mSoftCache.remove(url);
				}
			}
		}
		return null;
	}
	
	//添加图片到Lru缓存中
	public void addMemoryCache(String url, Bitmap bitmap) {
		if (bitmap != null) {
			synchronized (mLruCache) {
				mLruCache.put(url, bitmap);
			}
		}
	}
	
	//清理内存缓存
	public void clearCache() {
		synchronized (mLruCache) {
			mSoftCache.clear();
			// evictAll reports each entry as evicted, so the soft cache cleared just before refills
			// with up to 16 of them.
			mLruCache.evictAll();
		}
	}
}
