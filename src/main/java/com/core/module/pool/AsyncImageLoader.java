/*
 * Loads bitmaps for ImageViews off the UI thread and serves repeat requests from an in-memory
 * cache; a subclass supplies the actual loading. A request that misses the cache is queued. A
 * dedicated looper thread hands each queued request to the shared pool, and waits once as many
 * jobs are running as the pool has threads. Results are posted back to a UI handler.
 */
package com.core.module.pool;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.core.module.image.ImageMemoryCache;

import java.util.LinkedList;
import java.util.concurrent.Semaphore;

public abstract class AsyncImageLoader {

	/**
	 * Picks which end of the pending queue is taken next: FIFO serves the oldest request, LIFO the
	 * newest.
	 */
	protected enum Type {
		FIFO, LIFO
	}

	private Semaphore mSemaphoreBackThread;
	private Semaphore mSemaphoreThreadPool;
	
	private Thread mBackThread;
	
	private ThreadPool mThreadPool;	
	
	private LinkedList<Runnable> mTaskQueue;
	
	private Handler mUIHandler;
	private Handler mBackThreadHandler;

	private ImageMemoryCache mMemoryCache;

	private Type mType;

	public AsyncImageLoader(int scaleMaxSize,Type type) {
		initBackThread();
		mMemoryCache =  new ImageMemoryCache(scaleMaxSize);
		
		mThreadPool = ThreadPool.getInstance();
		
		// There is one permit per pool thread. The looper thread takes a permit after each
		// dispatch, and a finished job gives it back, so the pool is handed at most that many jobs
		// at once.
		mSemaphoreThreadPool = new Semaphore(mThreadPool.getThreadNumber());
		mTaskQueue = new LinkedList<Runnable>();
		
		if (type == null) {
			type = Type.LIFO;
		}
		
		mType = type;
	}

	private void addBitmapMemory(String url, Bitmap bm) {
		mMemoryCache.addMemoryCache(url, bm);
	}

	private Bitmap getBitmapMemory(String url) {
		return mMemoryCache.getMemoryCache(url);
	}
	
	public void clearMemory(){
		mMemoryCache.clearCache();
	}

	private class ImageViewHolder {
		ImageView imageView;
		Bitmap bitmap;
		String path;
	}

	private void initBackThread() {
		// Starts with no permits and is released once the looper thread's handler exists, so
		// addTask can wait for it.
		mSemaphoreBackThread = new Semaphore(0);
		mBackThread = new Thread() {
			@Override
			@SuppressLint("HandlerLeak")
			public void run() {
				Looper.prepare();
				mBackThreadHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						mThreadPool.execute(getTask());
						try {
							mSemaphoreThreadPool.acquire();
						} catch (InterruptedException e) {
						}
					}
				};
				
				mSemaphoreBackThread.release();
				Looper.loop();
			}
		};
		mBackThread.start();
	}

	/**
	 * Runs once per message, and addTask sends exactly one message per task it queues.
	 */
	private synchronized Runnable getTask() {
		Runnable run = null;
		if (mType == Type.FIFO) {
			run = mTaskQueue.removeFirst();
		} else if (mType == Type.LIFO) {
			run = mTaskQueue.removeLast();
		}

		return run;
	}

	private synchronized void addTask(Runnable runnable) {
		try {
			if (mBackThreadHandler == null)
				mSemaphoreBackThread.acquire();
		} catch (InterruptedException e) {
		}

		mTaskQueue.add(runnable);
		mBackThreadHandler.sendMessage(Message.obtain());
	}

	@SuppressLint("HandlerLeak")
	public void loadImageView(String path, final ImageView imageView,final int maxWith) {
		// The tag records the latest path requested for this view. The UI handler compares against
		// it, so a late result for an earlier path is dropped.
		imageView.setTag(path);
		if (mUIHandler == null) {
			// Created on the first call with the calling thread's Looper, so that first call must
			// come from the UI thread.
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

		Bitmap bm = getBitmapMemory(path);
		if (bm != null) {
			sendBigmapMsg(path, imageView, bm);
		} else {
			addTask(createWorkTask(path, imageView,maxWith));
		}
	}

	private Runnable createWorkTask(final String path,final ImageView imageView,final int maxWith) {
		return new Runnable() {
			@Override
			public void run() {
				Bitmap bm = getBitmapByAsync(path,maxWith);
				sendBigmapMsg(path, imageView, bm);

				addBitmapMemory(path, bm);
				// Gives back the permit the looper thread took when dispatching this job, which
				// lets it dispatch the next one.
				mSemaphoreThreadPool.release();
			}
		};
	}

	private void sendBigmapMsg(String path, ImageView imageView, Bitmap bm) {
		Message message = Message.obtain();
		ImageViewHolder holder = new ImageViewHolder();
		holder.bitmap = bm;
		holder.path = path;
		holder.imageView = imageView;
		message.obj = holder;
		mUIHandler.sendMessage(message);
	}

	abstract protected Bitmap getBitmapByAsync(String path,int maxWith);
}
