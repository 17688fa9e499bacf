/*
 * Loads images into ImageViews asynchronously. A memory-cache hit is posted straight to the UI
 * handler, while a miss becomes a Runnable on a shared task queue. A dedicated looper thread takes
 * one queued task per message and hands it to the thread pool. A counting semaphore sized to the
 * pool's thread number stalls that thread until a running task finishes. Worker tasks read the
 * disk cache or download the image, then post the bitmap to the UI handler and fill the memory
 * cache.
 */
package com.core.module.image;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.core.module.pool.ThreadPool;

import java.io.File;
import java.util.LinkedList;
import java.util.concurrent.Semaphore;

public class ImageLoader {
	
	protected enum Type {
		FIFO, LIFO
	}

	private static ImageLoader mInstance;

	private Type mType;

	private ThreadPool mThreadPool;  //线程池
	private Semaphore mSemaphoreThreadPool;
	private Thread mBackThread;  //请求队列线程
	private Semaphore mSemaphoreBackThread;
	private Handler mBackThreadHandler;

	private Handler mUIHandler;
	
	private ImageMemoryCache mMemoryCache;
	private ImageDiskCache mDiskCache;

	private LinkedList<Runnable> mTaskQueue;

	/**
	 * Lazily creates one shared loader whose memory cache gets one eighth of the maximum heap, in
	 * LIFO order so the newest requests are served first.
	 */
	public static ImageLoader getInstance() {
		if (mInstance == null) {
			synchronized (ImageLoader.class) {
				if (mInstance == null) {
					mInstance = new ImageLoader(8, Type.LIFO);
				}
			}
		}
		return mInstance;
	}

	public ImageLoader(int scaleMaxSize, Type type) {
		// initBackThread runs first so the looper thread starts while the caches are built;
		// addTask waits for its handler to exist.
		initBackThread();
		mMemoryCache = new ImageMemoryCache(scaleMaxSize);  //图片内存缓存
		mDiskCache = new ImageDiskCache();  //图片本地文件缓存
		mThreadPool = ThreadPool.getInstance();  //获取设置默认线程池
		mSemaphoreThreadPool = new Semaphore(mThreadPool.getThreadNumber());  //设置信号量，控制取任务速度
		mTaskQueue = new LinkedList<Runnable>();  //加载任务队列
		this.mType = (type == null ? Type.LIFO : type);  //设置队列类型
	}

	/**
	 * 添加一个图片到内存缓存中
	 */
	private void addBitmapMemory(String key, Bitmap value){
		mMemoryCache.addMemoryCache(key, value);
	}
	
	/**
	 * 根据url从内存中取出图片
	 */
	private Bitmap getBitmapMemory(String url){
		return mMemoryCache.getMemoryCache(url);
	}
	
	/**
	 * 初始化后台轮询线程
	 */
	private void initBackThread() {
		mSemaphoreBackThread = new Semaphore(0);
		mBackThread = new Thread() {
			@Override
			@SuppressLint("HandlerLeak")
			public void run() {
				Looper.prepare();
				mBackThreadHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// Each message pulls exactly one task. The acquire after execute blocks
						// this looper when every permit is held, so later messages wait, and with
						// LIFO the newest queued request runs next.
						mThreadPool.execute(getTask());  //图片请求任务
						try {
							mSemaphoreThreadPool.acquire();
						} catch (InterruptedException e) {
						}
					}
				};
				// This is released only after the handler exists, letting a waiting addTask
				// proceed.
				mSemaphoreBackThread.release();
				Looper.loop();
			}
		};

		mBackThread.start();
	}

	/**
	 * 取出一个mTasks的任务 - mType: LIFO取最后一个(默认) FIFO取第一个
	 */
	private synchronized Runnable getTask() {
		// Each message from addTask matches one add, so the list is not empty when a message is
		// handled.
		if (mType == Type.FIFO) {
			return mTaskQueue.removeFirst();
		} else if (mType == Type.LIFO) {
			return mTaskQueue.removeLast();
		}
		return null;
	}

	/**
	 * 添加一个线程加入到任务队列中
	 */
	private synchronized void addTask(Runnable runnable) {
		try {
			// The handler is set on the looper thread; until then the first caller blocks on the
			// semaphore.
			if (mBackThreadHandler == null)
				mSemaphoreBackThread.acquire();
		} catch (InterruptedException e) {
		}
		mTaskQueue.add(runnable);
		mBackThreadHandler.sendMessage(Message.obtain());
	}

	//加载图片，进行图片请求
	@SuppressLint("HandlerLeak")
	public void loadImageView(final String url, final ImageView imageView) {
		
		// The tag marks the latest URL for this view. The UI handler drops results whose path no
		// longer matches, as when a reused view was given another URL.
		imageView.setTag(url);
		// The handler is created lazily with the calling thread's looper, so the first call must
		// come from a looper thread.
		if (mUIHandler == null) {
			mUIHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					ImageViewHolder holder = (ImageViewHolder) msg.obj;
					ImageView imageview = holder.imageView;
					Bitmap bm = holder.bitmap;
					String path = holder.path;
					if (imageview.getTag().toString().equals(path)) {
						imageview.setImageBitmap(bm);
					}
				}
			};
		}
		
		//根据path在缓存中获取bitmap(map容器)
		Bitmap bm = getBitmapMemory(url);
		if (bm != null) 
			sendBigmapMsg(url, imageView, bm);
		else 
			addTask(createWorkTask(url, imageView));
	}
	
	//Runnable任务
	private Runnable createWorkTask(final String url, final ImageView imageView){
		return new Runnable() {
			@Override
			public void run() {
				Bitmap bm = null;
				
				//获取图片对应的本地缓存文件
				File file = mDiskCache.getDiskCacheFile(imageView.getContext(), url);
				// A failed download leaves bm null. The null is still posted, and addMemoryCache
				// ignores it.
				if (file.exists()) {
					bm = mDiskCache.getDiskCacheBitmap(file.getAbsolutePath(), imageView);
				} else {
					boolean downloadState = mDiskCache.downloadImageUrl(url, file);  //下载图片到指定缓存文件
					if (downloadState)
						bm = mDiskCache.getDiskCacheBitmap(file.getAbsolutePath(), imageView);  //根据路径压缩到指定尺寸
				}
				sendBigmapMsg(url, imageView, bm);
				addBitmapMemory(url, bm);
				// Returns the permit the looper thread took after dispatching this task.
				mSemaphoreThreadPool.release(); //释放信号量
			}
		};
	}

	//发送获取图片的消息
	private void sendBigmapMsg(final String url, final ImageView imageView, Bitmap bm){
		Message message = Message.obtain();
		ImageViewHolder holder = new ImageViewHolder();
		holder.bitmap = bm;
		holder.path = url;
		holder.imageView = imageView;
		message.obj = holder;
		mUIHandler.sendMessage(message);
	}
	
	//清理缓存
	public void clearMemory(){
		mMemoryCache.clearCache();
	}

	private class ImageViewHolder {
		ImageView imageView;
		Bitmap bitmap;
		String path;
	}
}
