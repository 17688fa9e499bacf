/*
 * Maps each image URL to a file in an app cache folder named by the MD5 hex of the URL, downloads
 * into that file and decodes it scaled to the target view's size. The three public methods fit in
 * order: getDiskCacheFile names the file, downloadImageUrl fills it, and getDiskCacheBitmap
 * decodes it from its path.
 */
package com.core.module.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * 图片本地文件缓存：每个url对应缓存目录下的一个文件（文件名为url的MD5）,
 * 下载写入该文件,读取时按ImageView的尺寸压缩。
 */
public class ImageDiskCache {

	private static final String CACHE_DIR = "image";
	private static final int TIMEOUT = 15000;

	public ImageDiskCache() {
	}

	/**
	 * 获取url对应的本地缓存文件（文件可能还不存在）
	 */
	public File getDiskCacheFile(Context context, String url) {
		// Prefers the external cache dir, which is null when shared storage is not available, and
		// falls back to the internal cache dir.
		File root = context.getExternalCacheDir();
		if (root == null) {
			root = context.getCacheDir();
		}
		File dir = new File(root, CACHE_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, md5(url));
	}

	/**
	 * 下载图片到指定缓存文件,成功返回true
	 */
	public boolean downloadImageUrl(String url, File file) {
		HttpURLConnection conn = null;
		// Writes to a sibling .tmp file and renames it at the end, so a partial download never
		// sits under the final name; the finally block deletes any leftover temp file, and after a
		// successful rename there is none to delete.
		File temp = new File(file.getAbsolutePath() + ".tmp");
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("GET");
			// Any status other than 200 returns false before the temp file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
			return temp.renameTo(file);
		} catch (Exception e) {
			return false;
		} finally {
			if (temp.exists()) {
				temp.delete();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 根据路径压缩到指定尺寸（ImageView的大小,未测量时用屏幕大小）
	 */
	public Bitmap getDiskCacheBitmap(String path, ImageView imageView) {
		int[] size = getImageViewSize(imageView);
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions without allocating pixels; a missing file or
		// one that is not an image leaves them at or below 0 and the method returns null.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inSampleSize = BitmapHelper.calculateInSampleSize(options, size[0], size[1]);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private int[] getImageViewSize(ImageView imageView) {
		DisplayMetrics metrics = imageView.getContext().getResources().getDisplayMetrics();
		int width = imageView.getWidth();
		int height = imageView.getHeight();
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		// Each side is taken from the first positive source: measured size, then layout params,
		// then max size, then the screen, and a value larger than the screen is capped to it. For
		// example, an unmeasured view with width MATCH_PARENT (-1) and no max width set ends up
		// with the screen width.
		if (width <= 0 && lp != null) {
			width = lp.width;
		}
		if (height <= 0 && lp != null) {
			height = lp.height;
		}
		if (width <= 0) {
			width = imageView.getMaxWidth();
		}
		if (height <= 0) {
			height = imageView.getMaxHeight();
		}
		if (width <= 0 || width > metrics.widthPixels) {
			width = metrics.widthPixels;
		}
		if (height <= 0 || height > metrics.heightPixels) {
			height = metrics.heightPixels;
		}
		return new int[] { width, height };
	}

	private static String md5(String url) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// Hex encoding gives a fixed 32-character name of lowercase letters and digits, valid
			// as a file name whatever the URL contains.
			byte[] bytes = digest.digest(url.getBytes("utf-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// The fallback name is the decimal String hashCode, which can start with a minus sign
			// and can be the same for two different URLs.
			return String.valueOf(url.hashCode());
		}
	}
}
