/*
 * Decodes image files at reduced resolution, turns them upright, center-crops them to fixed
 * height-to-width ratios, tiles a crop onto a white sheet in 3x3 or 2x2 grids, and writes bitmaps
 * to JPEG files. Each crop method first calls compressTargetSize, which runs calculateInSampleSize
 * between a bounds-only decode and a full decode. It then calls rotateBitmap for landscape input
 * before cutting the centered region. The tiling methods take such a crop as their tile, and both
 * save methods recycle the bitmap they are given, so it must not be used afterwards.
 */
package com.core.module.image;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapHelperOld {
	/**
	 * 按照指定大小进行压缩 - 避免直接加载到内存会占用太多内存
	 * 
	 * @param imgPath
	 *            要压缩的图片
	 * @param reqWidth
	 *            压缩的尺寸宽
	 * @param reqHeight
	 *            压缩的尺寸高
	 * @return Bitmap 压缩好的图片
	 */
	public static Bitmap compressTargetSize(String imgPath, int reqWidth, int reqHeight) {
	
		// Two decodes of the same file are needed. The first, with inJustDecodeBounds set, only
		// fills outWidth and outHeight, from which the sample size is computed; the second decodes
		// the pixels at that reduced size. It returns null if the file cannot be decoded.
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(imgPath, option);
	    option.inSampleSize = calculateInSampleSize(option, reqWidth, reqHeight);
	    option.inJustDecodeBounds = false;
	    return BitmapFactory.decodeFile(imgPath, option);
	}
	
	/**
	 * 计算图片压缩倍数,取宽高比例中较小的倍数
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		  // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	    // When the image fits within both requested sides, the factor stays 1. For a landscape
	    // image the long side is compared with reqHeight and the short side with reqWidth, so
	    // orientation does not change the result: 4000x3000 against 300x420 gives
	    // round(4000/420)=10 and round(3000/300)=10, so 10. The smaller rounded ratio is chosen so
	    // the decoded image stays near or above the requested size on one side.
	    if (height > reqHeight || width > reqWidth) {
	        // Calculate ratios of height and width to requested height and width
	    	int heightRatio;
	    	int widthRatio;
	    	if(width < height){
		        heightRatio = Math.round((float) height / (float) reqHeight);
		        widthRatio = Math.round((float) width / (float) reqWidth);
	    	}
	    	else{
	    		heightRatio = Math.round((float) width / (float) reqHeight);
	    		widthRatio = Math.round((float) height / (float) reqWidth);
	    	}
	        inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
	    }
	    return inSampleSize;
	}
	
	/**
	 * Returns a bitmap rotated by degress with filtering, and a null input passes through
	 * unchanged. A negative angle turns counterclockwise, which is how the crop methods make
	 * landscape input upright. The source bitmap is not recycled here.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degress) {  
		if (bitmap != null) {  
			Matrix m = new Matrix();
			m.postRotate(degress);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0,  
					bitmap.getWidth(), bitmap.getHeight(), m, true); 
			return bitmap;  
		}  
		return bitmap;  
	}
	
	/**
	 * Cuts the top-left region of newwidth by newheight. Both must fit within the source, or
	 * createBitmap throws IllegalArgumentException.
	 */
	public static Bitmap getFixedBitmap(Bitmap bitmap, int newwidth, int newheight){
		return Bitmap.createBitmap(bitmap, 0, 0, newwidth, newheight);
	}
	
	/**
	 * 图片处理为1寸证件照 - 高宽比例1.4
	 */
	public static Bitmap getItem1ID(String imgPath, int reqWidth, int reqHeight){
		
		Bitmap bitmap = compressTargetSize(imgPath, reqWidth, reqHeight);
		int srcW = bitmap.getWidth();
		int srcH = bitmap.getHeight();
		
		//将宽度大于高度的照片转化为纵向（默认为纵向）
		if(srcW > srcH){
			bitmap = rotateBitmap(bitmap, -90);
			srcW = bitmap.getWidth();
			srcH = bitmap.getHeight();
		}
		
		Bitmap bitmap2 = null;
		// Float.compare picks the side to trim. A ratio above 1.4 means the image is too tall, so
		// the full width is kept and rows are cut equally at top and bottom; otherwise the full
		// height is kept and columns are cut. For 300x500, 500/300≈1.67, so cropH=420 and subH=40;
		// for 300x400, cropW=(int)(400/1.4)=285 and subW=7.
		int difFlag = Float.compare(srcH*1.0f/srcW, 1.4f);
		if(difFlag > 0){
			int cropW = srcW;
			int cropH = (int) (srcW * 1.4f);
			int subH = (srcH - cropH)/2;
			bitmap2 = Bitmap.createBitmap(bitmap, 0, subH, cropW, cropH);
		}else {
			int cropH = srcH;
			int cropW = (int) (srcH / 1.4f);
			int subW = (srcW - cropW)/2;
			bitmap2 = Bitmap.createBitmap(bitmap, subW, 0, cropW, cropH);
		}
		return bitmap2;
	}
	
	public static Bitmap getItem1ID(String imgPath){
		// The 300 by 420 request only sets the decode sample size; the crop keeps whatever size
		// the decoded image has.
		return getItem1ID(imgPath, 300, 420);
	}
	
	public static Bitmap getItem2ID(String imgPath, int reqWidth, int reqHeight){
		
		Bitmap bitmap = compressTargetSize(imgPath, reqWidth, reqHeight);
		int srcW = bitmap.getWidth();
		int srcH = bitmap.getHeight();
		
		//将宽度大于高度的照片转化为纵向（默认为纵向）
		if(srcW > srcH){
			bitmap = rotateBitmap(bitmap, -90);
			srcW = bitmap.getWidth();
			srcH = bitmap.getHeight();
		}
		
		Bitmap bitmap2 = null;
		// This is the same centered crop as getItem1ID with ratio 1.4545. The comparison uses the
		// float literal, while the crop sizes use the double 1.4545 truncated to int.
		int difFlag = Float.compare(srcH*1.0f/srcW, 1.4545f);
		if(difFlag > 0){
			int cropW = srcW;
			int cropH = (int) (srcW * 1.4545);
			int subH = (srcH - cropH)/2;
			bitmap2 = Bitmap.createBitmap(bitmap, 0, subH, cropW, cropH);
		}else {
			int cropH = srcH;
			int cropW = (int) (srcH / 1.4545);
			int subW = (srcW - cropW)/2;
			bitmap2 = Bitmap.createBitmap(bitmap, subW, 0, cropW, cropH);
		}
		return bitmap2;
	}
	
	public static Bitmap getItem2ID(String imgPath){
		// The 400 by 582 request only guides the sample size.
		return getItem2ID(imgPath, 400, 582);
	}
	
	
	/**
	 * 生成一寸照片 - 3x3排列
	 */
	public static Bitmap get1IDPhoto(Bitmap src){
		
		// A null source is returned as null without drawing.
		if(src != null){
			//单张报名照片的宽高尺寸
			int itemW = src.getWidth();
			int itemH = src.getHeight();
			
			//加一个边框作为每张的间隔距离  剩余部分作为图片空白间隔距离
			int maxW = (int) (itemW * 4.08);
			int maxH = (int) (itemH * 4.343);
			int spaceW = (maxW - 3*itemW)/4;
			int spaceH = (maxH - 3*itemH)/4;
			
			//创建画布
			Bitmap resultB = Bitmap.createBitmap(maxW, maxH, Config.ARGB_8888);
			Canvas canvas = new Canvas(resultB);
			canvas.drawColor(Color.WHITE);
			
			//绘制图片
			canvas.drawBitmap(src, spaceW, spaceH, null);
			canvas.drawBitmap(src, 2*spaceW+itemW, spaceH, null);
			canvas.drawBitmap(src, 2*spaceW+spaceW+2*itemW, spaceH, null);
			canvas.drawBitmap(src, spaceW, 2*spaceH+itemH, null);
			canvas.drawBitmap(src, 2*spaceW+itemW, 2*spaceH+itemH, null);
			canvas.drawBitmap(src, 2*spaceW+spaceW+2*itemW, 2*spaceH+itemH, null);
			canvas.drawBitmap(src, spaceW, 2*itemH+2*spaceH+spaceH, null);
			canvas.drawBitmap(src, 2*spaceW+itemW, 2*itemH+2*spaceH+spaceH, null);
			canvas.drawBitmap(src, 2*spaceW+spaceW+2*itemW, 2*itemH+2*spaceH+spaceH, null);
			
			//设置为合成后的图片
			src = resultB;
		}
		return src;
	}
	
	/**
	 * 生成二寸照片 - 2x2排列
	 */
	public static Bitmap get2IDPhoto(Bitmap src){
		if(src != null){
			//单张报名照片的宽高尺寸
			int itemW = src.getWidth();
			int itemH = src.getHeight();
			
			//加一个边框作为每张的间隔距离  剩余部分作为图片空白间隔距离
			int maxW = (int) (itemW * 3.0909);
			int maxH = (int) (itemH * 3.1666);
			int spaceW = (maxW - 2*itemW)/3;
			int spaceH = (maxH - 2*itemH)/3;
	
			//创建画布
			Bitmap resultB = Bitmap.createBitmap(maxW, maxH, Config.ARGB_8888);
			Canvas canvas = new Canvas(resultB);
			canvas.drawColor(Color.WHITE);
			
			//绘制图片
			canvas.drawBitmap(src, spaceW, spaceH, null);
			canvas.drawBitmap(src, 2*spaceW+itemW, spaceH, null);
			canvas.drawBitmap(src, spaceW, 2*spaceH+itemH, null);
			canvas.drawBitmap(src, 2*spaceW+itemW, 2*spaceH+itemH, null);
			
			//设置为合成后的图片
			src = resultB;
		}
		return src;
	}
	
	/**
	 * 获取六寸照获 - 处理大照片尺寸
	 */
	public static Bitmap getItem6Photo(String imgPath, int reqWidth, int reqHeight){
		Bitmap bitmap = compressTargetSize(imgPath, reqWidth, reqHeight);
		int srcW = bitmap.getWidth();
		int srcH = bitmap.getHeight();

		//将宽度大于高度的照片转化为纵向（默认为纵向）
		if(srcW > srcH){
			bitmap = rotateBitmap(bitmap, -90);
			srcW = bitmap.getWidth();
			srcH = bitmap.getHeight();
		}

		Bitmap bitmap2 = null;
		// This is the same orientation fix and centered crop as getItem1ID, with the ratio kept in
		// a local float.
		float targetRatio = 1.4902f;
		int difFlag = Float.compare(srcH*1.0f/srcW, targetRatio);
		if(difFlag > 0){
			int cropW = srcW;
			int cropH = (int) (srcW * targetRatio);
			int subH = (srcH - cropH)/2;
			bitmap2 = Bitmap.createBitmap(bitmap, 0, subH, cropW, cropH);
		}else {
			int cropH = srcH;
			int cropW = (int) (srcH / targetRatio);
			int subW = (srcW - cropW)/2;
			bitmap2 = Bitmap.createBitmap(bitmap, subW, 0, cropW, cropH);
		}
		return bitmap2;
	}
	
	/**
	 * 获取八寸照获 - 处理大照片尺寸
	 */
	public static Bitmap getItem8Photo(String imgPath, int reqWidth, int reqHeight){
		Bitmap bitmap = compressTargetSize(imgPath, reqWidth, reqHeight);
		int srcW = bitmap.getWidth();
		int srcH = bitmap.getHeight();

		//将宽度大于高度的照片转化为纵向（默认为纵向）
		if(srcW > srcH){
			bitmap = rotateBitmap(bitmap, -90);
			srcW = bitmap.getWidth();
			srcH = bitmap.getHeight();
		}

		Bitmap bitmap2 = null;
		// With ratio 1.3421, a 600x900 decode (ratio 1.5) is too tall, so
		// cropH=(int)(600*1.3421)=805 and subH=47.
		float targetRatio = 1.3421f;
		int difFlag = Float.compare(srcH*1.0f/srcW, targetRatio);
		if(difFlag > 0){
			int cropW = srcW;
			int cropH = (int) (srcW * targetRatio);
			int subH = (srcH - cropH)/2;
			bitmap2 = Bitmap.createBitmap(bitmap, 0, subH, cropW, cropH);
		}else {
			int cropH = srcH;
			int cropW = (int) (srcH / targetRatio);
			int subW = (srcW - cropW)/2;
			bitmap2 = Bitmap.createBitmap(bitmap, subW, 0, cropW, cropH);
		}
		return bitmap2;
	}
	
	//保存图像到本地
	public static boolean saveBitmapToFile(Bitmap bmp, String filePath, String fileName){
		boolean flag = false;

		// The directory is created when missing. The file path is plain concatenation, though, so
		// filePath must end with a separator.
		File path = new File(filePath);
        if(!path.exists()){
        	path.mkdirs();
        }
        
		File f = new File(filePath + fileName);
		if(f!=null){
			FileOutputStream fos= null;
			try {
				fos = new FileOutputStream(f);
				// The result is whatever compress returns at JPEG quality 100, written straight
				// into the file stream. A file that cannot be opened leaves it false.
				flag =  bmp.compress(CompressFormat.JPEG, 100, fos);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}finally{
				if(fos!=null){
					try {
						fos.flush(); 
						fos.close(); 
					} catch (IOException e) { 
						e.printStackTrace(); 
					} 
				}
				// The bitmap is recycled whether or not writing succeeded, so callers lose it
				// after this call.
				if(bmp!=null && !bmp.isRecycled()){
					bmp.recycle();
				}
			}
			
		}
		return flag;
	}
	
	//压缩到指定大小后保存
	public static boolean saveBitmapToFixedFile(Bitmap bmp, String filePath, String fileName, int fixedSize){
		boolean flag = false;
		
		File path = new File(filePath);
        if(!path.exists()){
        	path.mkdirs();
        }
        
		File f = new File(filePath + fileName);
		if(f!=null){
			//压缩到给定大小
			int quality = 100;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			// Integer division floors, so with fixedSize 100 up to 103,423 bytes still passes. At
			// quality 0 the loop stops and keeps that JPEG, even if it is still too big.
			while ((baos.toByteArray().length / 1024) > fixedSize && quality > 0) {
				baos.reset();
				quality -= 10;
				bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			}
			//写入压缩的字节流
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(f);
				fos.write(baos.toByteArray());
				fos.flush();
				fos.close();
				// The flag is set only after the whole byte array is written and the stream
				// closed; any exception leaves it false.
				flag = true;
			} catch (Exception ex) {
				ex.printStackTrace();
			}finally{
				if(fos!=null){
					try {
						fos.flush(); 
						fos.close(); 
					} catch (IOException e) { 
						e.printStackTrace(); 
					} 
				}
				// As in saveBitmapToFile, the bitmap is recycled in every outcome.
				if(bmp!=null && !bmp.isRecycled()){
					bmp.recycle();
				}
			}
		}
		return flag;
	}
}
