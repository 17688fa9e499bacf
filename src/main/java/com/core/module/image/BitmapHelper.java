/*
 * Decodes, downsamples, rotates, center-crops, tiles and saves Android bitmaps for ID photos and
 * fixed-ratio prints. Each getItem method decodes a file through compressTargetSize, which sizes
 * the decode with calculateInSampleSize. The getItem1ID and getItem2ID variants turn landscape
 * images to portrait, and each getItem method then crops the centre to a fixed height-to-width
 * ratio. get1IDPhoto and get2IDPhoto tile such a crop onto a white sheet with cut lines, and the
 * two save methods write a bitmap as JPEG. All methods are static and share no state; both save
 * methods recycle the bitmap they are given.
 */
package com.core.module.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 变换API
 *
 */
public class BitmapHelper {
	/**
	 * 获取本地资源图片
	 * 
	 * @param context
	 * @param resId
	 * @return
	 */
	public static Bitmap getFromResource(Context context, int resId) {
		// Decodes at full size with no sampling; BitmapFactory returns null if the resource data
		// can't be decoded, and a failed close is only printed, so the bitmap is still returned.
		Resources res = context.getResources();
		InputStream is = res.openRawResource(resId);
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 比较图片宽高是大于\等于\小于
	 * 
	 * @param path
	 * @return 1:大于;0:等于;-1:小于
	 */
	public static int compareWidthHeight(String path) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		// Bounds-only decode reads just the header, allocates no pixels and returns null, but
		// fills outWidth and outHeight for the comparison.
		op.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, op);
		if (op.outWidth > op.outHeight) {
			return 1;
		} else if (op.outWidth == op.outHeight) {
			return 0;
		}
		return -1;
	}

	/**
	 * 压缩图片
	 * 
	 * @param imgPath
	 * @param requireWidth
	 * @param requireHeight
	 * @return
	 */
	public static Bitmap compressTargetSize(final String imgPath,
			final int requireWidth, final int requireHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Two-pass decode: the first pass only measures the file, and inJustDecodeBounds must be
		// switched back off before the second, or that decode also yields no bitmap.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgPath, options);
		options.inSampleSize = calculateInSampleSize(options, requireWidth,
				requireHeight);
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(imgPath, options);
	}

	/**
	 * Picks the smaller of the rounded height and width ratios, so the decoded image stays near or
	 * above the requested size on both sides. Example: a 3000x4000 file with 300x420 requested
	 * gives round(9.52)=10 and round(10.0)=10, so 10; the decoder may round this down to a power
	 * of two, here 8, giving 375x500.
	 */
	public static int calculateInSampleSize(final BitmapFactory.Options options,
			final int requireWidth, final int requireHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// An image already within both limits keeps 1, meaning no downsampling.
		if (height > requireHeight || width > requireWidth) {
			final int heightRatio = Math.round((float) height
					/ (float) requireHeight);
			final int widthRatio = Math.round((float) width
					/ (float) requireWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * 旋转图片
	 * 
	 * @param bm
	 *            旋转前位图
	 * @param orientationDegree
	 *            旋转角度
	 * @return 旋转后位图
	 */
	public static Bitmap rotateBitmap(Bitmap bm, int orientationDegree) {
		// A null input yields null rather than an exception.
		Bitmap bitmap = null;
		if (bm != null) {
			Matrix matrix = new Matrix();
			matrix.postRotate(orientationDegree);
			int width = bm.getWidth();
			int height = bm.getHeight();
			// The result is a new bitmap whose width and height are swapped for 90-degree turns;
			// filtering smooths the resampled pixels, and the source bitmap is left alive.
			bitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		}

		return bitmap;
	}

	/**
	 * 获取固定大小图片
	 * 
	 * @param fixWidth
	 * @param fixHeight
	 * @return
	 */
	public static Bitmap getFixedBitmap(Bitmap photo, int fixWidth, int fixHeight) {
		// Crops from the top-left corner; fixWidth and fixHeight must fit inside photo, or
		// createBitmap throws IllegalArgumentException.
		return Bitmap.createBitmap(photo, 0, 0, fixWidth, fixHeight);
	}

	/**
	 * 获取1号证件照
	 * 
	 * @param filePath
	 *            原始图上路径
	 * @return
	 */
	public static Bitmap getItem1ID(String filePath, int reqWidth, int reqHeight) {
		// filePath must decode to an image, since the result is used without a null check.
		Bitmap bitmap = BitmapHelper.compressTargetSize(filePath, reqWidth,
				reqHeight);
		int oriWidth = bitmap.getWidth();
		int oriHeight = bitmap.getHeight();
		if (oriWidth > oriHeight) {// 横屏照片旋转为竖屏
			bitmap = BitmapHelper.rotateBitmap(bitmap, -90);
			oriWidth = bitmap.getWidth();
			oriHeight = bitmap.getHeight();
		}
		// Crops the centre to height/width 1.4. Example: a 300x500 decode has ratio 1.667, so
		// newHeight=420, y0=40 and the result is 300x420; a 400x500 decode has ratio 1.25, so
		// newWidth=357, x0=21.
		float targetRatio = 1.4F;
		float ratio = (float) oriHeight / oriWidth;
		if (Float.compare(ratio, targetRatio) > 0) {
			int newHeight = (int) (oriWidth * targetRatio);
			int y0 = (oriHeight - newHeight) / 2;
			bitmap = Bitmap.createBitmap(bitmap, 0, y0, oriWidth, newHeight);
		} else {
			int newWidth = (int) (oriHeight / targetRatio);
			int x0 = (oriWidth - newWidth) / 2;
			bitmap = Bitmap.createBitmap(bitmap, x0, 0, newWidth, oriHeight);
		}
		return bitmap;
	}

	/**
	 * 获取1号证件照
	 * 
	 * @param filePath
	 *            原始图上路径
	 * @return
	 */
	public static Bitmap getItem1ID(String filePath) {
		// The 300x420 default already has the 1.4 target ratio.
		return getItem1ID(filePath, 300, 420);
	}

	/**
	 * 获取2号证件照
	 * 
	 * @param filePath
	 * @return
	 */
	public static Bitmap getItem2ID(String filePath, int reqWidth, int reqHeight) {
		Bitmap bitmap = BitmapHelper.compressTargetSize(filePath, reqWidth,
				reqHeight);
		int oriWidth = bitmap.getWidth();
		int oriHeight = bitmap.getHeight();
		if (oriWidth > oriHeight) {// 横屏照片旋转为竖屏
			bitmap = BitmapHelper.rotateBitmap(bitmap, -90);
			oriWidth = bitmap.getWidth();
			oriHeight = bitmap.getHeight();
		}
		// The double ratio is cast to float only for the comparison. Example: 400x600 gives 1.5,
		// newHeight=(int)581.8=581, y0=9, so 400x581.
		final double targetRatio = 1.4545;
		float ratio = (float) oriHeight / oriWidth;
		if (Float.compare(ratio, (float) targetRatio) > 0) {
			int newHeight = (int) (oriWidth * targetRatio);
			int y0 = (oriHeight - newHeight) / 2;
			bitmap = Bitmap.createBitmap(bitmap, 0, y0, oriWidth, newHeight);
		} else {
			int newWidth = (int) (oriHeight / targetRatio);
			int x0 = (oriWidth - newWidth) / 2;
			bitmap = Bitmap.createBitmap(bitmap, x0, 0, newWidth, oriHeight);
		}
		return bitmap;
	}

	/**
	 * 获取2号证件照
	 * 
	 * @param filePath
	 * @return
	 */
	public static Bitmap getItem2ID(String filePath) {
		return getItem2ID(filePath, 400, 582);
	}

	/**
	 * 证件照排版(3行3列)
	 * 
	 * @param from
	 * @return
	 */
	public static Bitmap get1IDPhoto(Bitmap from) {
		if (from != null) {
			int w = from.getWidth();
			int h = from.getHeight();
			// The sheet is 4.08 photo widths by 4.343 heights, and the leftover space is split
			// into four equal gaps around three columns. Example: a 300x420 photo gives toW=1224,
			// betweenW=81, toH=1824, betweenH=141.
			int toW = (int) (w * 4.08);
			int toH = (int) (h * 4.343);
			int betweenW = (toW - w * 3) / 4;
			int betweenH = (toH - h * 3) / 4;
			Bitmap newBitmap = Bitmap.createBitmap(toW, toH,
					Bitmap.Config.ARGB_8888);
			Canvas cavans = new Canvas(newBitmap);
			cavans.drawColor(Color.WHITE);
			Paint paint = new Paint();
			paint.setStrokeWidth(2);
			paint.setColor(Color.BLACK);
			// The cut lines sit at sheet thirds; with the example sizes, x=408 falls in the
			// 381..462 gap between the first and second columns.
			cavans.drawLine(toW / 3, 0, toW / 3, toH, paint);
			cavans.drawLine(toW * 2 / 3, 0, toW * 2 / 3, toH, paint);
			cavans.drawLine(0, toH / 3, toW, toH / 3, paint);
			cavans.drawLine(0, toH * 2 / 3, toW, toH * 2 / 3, paint);
			// Column k starts at betweenW*(k+1)+w*k, so the third column is
			// (betweenW+w)*2+betweenW; rows follow the same rule with h and betweenH.
			cavans.drawBitmap(from, betweenW, betweenH, null);
			cavans.drawBitmap(from, betweenW * 2 + w, betweenH, null);
			cavans.drawBitmap(from, (betweenW + w) * 2 + betweenW, betweenH,
					null);

			cavans.drawBitmap(from, betweenW, betweenH * 2 + h, null);
			cavans.drawBitmap(from, betweenW * 2 + w, betweenH * 2 + h, null);
			cavans.drawBitmap(from, (betweenW + w) * 2 + betweenW, betweenH * 2
					+ h, null);

			cavans.drawBitmap(from, betweenW, (betweenH + h) * 2 + betweenH,
					null);
			cavans.drawBitmap(from, betweenW * 2 + w, (betweenH + h) * 2
					+ betweenH, null);
			cavans.drawBitmap(from, (betweenW + w) * 2 + betweenW,
					(betweenH + h) * 2 + betweenH, null);
			return newBitmap;
		}
		return from;
	}

	/**
	 * 证件照排版(2行2列)
	 * 
	 * @param from
	 * @return
	 */
	public static Bitmap get2IDPhoto(Bitmap from) {
		if (from != null) {
			int w = from.getWidth();
			int h = from.getHeight();
			// Three gaps surround two columns. Example: a 400x581 photo gives toW=1236,
			// betweenW=145, toH=1839, betweenH=225; the cut line at x=618 falls between the
			// columns at 545 and 690.
			int toW = (int) (w * 3.0909);
			int toH = (int) (h * 3.1666);
			int betweenW = (toW - w * 2) / 3;
			int betweenH = (toH - h * 2) / 3;
			Bitmap newBitmap = Bitmap.createBitmap(toW, toH,
					Bitmap.Config.ARGB_8888);
			Canvas cavans = new Canvas(newBitmap);
			cavans.drawColor(Color.WHITE);
			Paint paint = new Paint();
			paint.setStrokeWidth(2);
			paint.setColor(Color.BLACK);
			cavans.drawLine(toW / 2, 0, toW / 2, toH, paint);
			cavans.drawLine(0, toH / 2, toW, toH / 2, paint);

			cavans.drawBitmap(from, betweenW, betweenH, null);
			cavans.drawBitmap(from, betweenW * 2 + w, betweenH, null);

			cavans.drawBitmap(from, betweenW, betweenH * 2 + h, null);
			cavans.drawBitmap(from, betweenW * 2 + w, betweenH * 2 + h, null);

			return newBitmap;
		}
		return from;
	}

	/**
	 * 获取6寸照片
	 * 
	 * @return
	 */
	public static Bitmap getItem6Photo(String filePath, int reqWidth,
			int reqHeight) {
		// Unlike the ID methods, this keeps the orientation: portrait crops so height/width is
		// 1.4902, and landscape or square crops so width/height is 1.4902.
		Bitmap bitmap = BitmapHelper.compressTargetSize(filePath, reqWidth,
				reqHeight);
		int oriWidth = bitmap.getWidth();
		int oriHeight = bitmap.getHeight();
		if (oriHeight > oriWidth) {
			float targetRatio = 1.4902F;
			float ratio = (float) oriHeight / oriWidth;
			if (Float.compare(ratio, targetRatio) > 0) {
				int newHeight = (int) (oriWidth * targetRatio);
				int y0 = (oriHeight - newHeight) / 2;
				bitmap = Bitmap.createBitmap(bitmap, 0, y0, oriWidth, newHeight);
			} else {
				int newWidth = (int) (oriHeight / targetRatio);
				int x0 = (oriWidth - newWidth) / 2;
				bitmap = Bitmap.createBitmap(bitmap, x0, 0, newWidth, oriHeight);
			}
		} else {
			float targetRatio = 1.4902F;
			float ratio = (float) oriWidth / oriHeight;
			if (Float.compare(ratio, targetRatio) > 0) {
				int newWidth = (int) (oriHeight * targetRatio);
				int x0 = (oriWidth - newWidth) / 2;
				bitmap = Bitmap.createBitmap(bitmap, x0, 0, newWidth, oriHeight);
			} else {
				// Example: a 1200x900 landscape has ratio 1.333, so newHeight=(int)805.26=805,
				// y0=47; a 1000x1000 square also lands here with newHeight=671, y0=164.
				int newHeight = (int) (oriWidth / targetRatio);
				int y0 = (oriHeight - newHeight) / 2;
				bitmap = Bitmap.createBitmap(bitmap, 0, y0, oriWidth, newHeight);
			}
		}
		return bitmap;
	}

	/**
	 * 获取8寸照片
	 * 
	 * @return
	 */
	public static Bitmap getItem8Photo(String filePath, int reqWidth,
			int reqHeight) {
		Bitmap bitmap = BitmapHelper.compressTargetSize(filePath, reqWidth,
				reqHeight);
		int oriWidth = bitmap.getWidth();
		int oriHeight = bitmap.getHeight();
		if (oriHeight > oriWidth) {
			float targetRatio = 1.3421F;
			float ratio = (float) oriHeight / oriWidth;
			if (Float.compare(ratio, targetRatio) > 0) {
				// Example: 900x1500 has ratio 1.667 > 1.3421, so newHeight=(int)1207.89=1207,
				// y0=146.
				int newHeight = (int) (oriWidth * targetRatio);
				int y0 = (oriHeight - newHeight) / 2;
				bitmap = Bitmap.createBitmap(bitmap, 0, y0, oriWidth, newHeight);
			} else {
				int newWidth = (int) (oriHeight / targetRatio);
				int x0 = (oriWidth - newWidth) / 2;
				bitmap = Bitmap.createBitmap(bitmap, x0, 0, newWidth, oriHeight);
			}
		} else {
			float targetRatio = 1.3421F;
			float ratio = (float) oriWidth / oriHeight;
			if (Float.compare(ratio, targetRatio) > 0) {
				int newWidth = (int) (oriHeight * targetRatio);
				int x0 = (oriWidth - newWidth) / 2;
				bitmap = Bitmap.createBitmap(bitmap, x0, 0, newWidth, oriHeight);
			} else {
				int newHeight = (int) (oriWidth / targetRatio);
				int y0 = (oriHeight - newHeight) / 2;
				bitmap = Bitmap.createBitmap(bitmap, 0, y0, oriWidth, newHeight);
			}
		}
		return bitmap;
	}

	/**
	 * 保存位图到本地文件
	 * 
	 * @param bmp
	 *            保存的位图
	 * @param filePath
	 *            文件路径
	 * @param fileName
	 *            文件名称
	 * @return true 成功
	 */
	public static boolean saveBitmapToFile(Bitmap bmp, String filePath,
			String fileName) {
		boolean result = false;
		File dirFile = new File(filePath);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}

		// The path and name are joined with no separator, so filePath must end with one; the
		// mkdirs result is not checked.
		File myCaptureFile = new File(filePath + fileName);
		if (myCaptureFile != null) {
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(myCaptureFile);
				// result is whatever compress reports at JPEG quality 100; a file that can't be
				// opened leaves it false.
				result = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (fOut != null) {
					try {
						fOut.flush();
						fOut.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// The bitmap is recycled on success as well, so the caller must not draw or reuse
				// it after saving.
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
			}
		}
		return result;
	}

	/**
	 * 保存位图到本地文件(限制保存图片大小)
	 * 
	 * @param bmp
	 *            保存的位图
	 * @param filePath
	 *            文件路径
	 * @param fileName
	 *            文件名称
	 * @param fileSize
	 *            文件大小
	 * @return true 成功
	 */
	public static boolean saveBitmapToFixedFile(Bitmap bmp, String filePath,
			String fileName, int fileSize) {
		boolean result = false;
		File dirFile = new File(filePath);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}

		File myCaptureFile = new File(filePath + fileName);
		if (myCaptureFile != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// options is the JPEG quality, starting at 100.
			int options = 100;
			bmp.compress(Bitmap.CompressFormat.JPEG, options, baos); // 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中

			// fileSize is in KB, and integer division lets up to 1023 bytes over the limit pass.
			// Quality steps 100, 90, 80 and so on down to 0, where the smallest JPEG is kept even if
			// it is still over the limit; each pass re-encodes the full bitmap.
			while (baos.toByteArray().length / 1024 > fileSize && options > 0) { // 循环判断压缩后图片是否大于fileSize(KB),大于继续压缩
				baos.reset(); // 重置baos即让下一次的写入覆盖之前的内容

				options -= 10;

				bmp.compress(Bitmap.CompressFormat.JPEG, options, baos); // 这里压缩options%，把压缩后的数据存放到baos中

			}
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(myCaptureFile);
				// result becomes true only after the bytes are written and the stream is closed
				// without an exception.
				fOut.write(baos.toByteArray());
				fOut.flush();
				fOut.close();
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fOut != null) {
					try {
						fOut.flush();
						fOut.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// As in saveBitmapToFile, the passed bitmap is recycled whether or not the write
				// succeeded.
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
			}
		}
		return result;
	}
}
