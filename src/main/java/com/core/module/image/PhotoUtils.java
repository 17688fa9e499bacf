/*
 * Reads image data from the MediaStore and from local folders. getPhotoCatalogs queries JPEG and
 * PNG images, walks the rows newest first and groups them into PhotoCatalogEntity albums keyed by
 * parent directory; descByPhotoCount then orders those albums by size. getPhotoThumbnail maps
 * image ids to thumbnail paths, and the File-based helpers count, pick or list images using the
 * suffix test in isImage.
 */
package com.core.module.image;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.core.module.Entity.PhotoCatalogEntity;
import com.core.module.Entity.PhotoEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class PhotoUtils
{
    public static HashMap<String, String> getPhotoThumbnail(Context context)
    {
        Uri mImageUri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
        String IMAGE_ID = MediaStore.Images.Thumbnails.IMAGE_ID;
        String DATA = MediaStore.Images.Thumbnails.DATA;
        String[] projection =
        { IMAGE_ID, DATA };

        HashMap<String, String> thumbnailHashMap = null;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(mImageUri, projection, null, null, null);
        // Rows are walked from last to first, so for a repeated image id the row nearer the start
        // is visited later and overwrites the value. A null cursor or an empty result returns
        // null, not an empty map.
        if (cursor != null && cursor.moveToLast())
        {
            thumbnailHashMap = new HashMap<String, String>();
            do
            {
                String image_id = cursor.getString(cursor.getColumnIndex(IMAGE_ID));
                String image_path = cursor.getString(cursor.getColumnIndex(DATA));
                thumbnailHashMap.put(image_id, image_path);
            } while (cursor.moveToPrevious());
        }
        if (cursor != null)
        {
            cursor.close();
        }
        return thumbnailHashMap;
    }

    public static List<PhotoCatalogEntity> getPhotoCatalogs(Context context)
    {

        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String key_MIME_TYPE = MediaStore.Images.Media.MIME_TYPE;
        String key_ID = MediaStore.Images.Media._ID;
        String key_DATA = MediaStore.Images.Media.DATA;

        String[] projection =
        { key_ID, key_DATA };

        final StringBuilder selection = new StringBuilder();
        // Builds three MIME type equality tests joined by "or", bound in order to the three
        // selectionArgs.
        selection.append(key_MIME_TYPE).append("=? or ").append(key_MIME_TYPE).append("=? or ").append(key_MIME_TYPE)
                .append("=?");
        String[] selectionArgs =
        { "image/jpg", "image/jpeg", "image/png" };

        List<PhotoCatalogEntity> photoDirectoryList = null;
        ContentResolver contentResolver = context.getContentResolver();
        // The query sorts by modification date ascending, and the loop reads from the last row, so
        // the newest images come first both within each album and in album order.
        Cursor cursor = contentResolver.query(mImageUri, projection, selection.toString(), selectionArgs,
                MediaStore.Images.Media.DATE_MODIFIED);

        // 用于保存已经加入的次目录
        if (cursor != null && cursor.moveToLast())
        {
            try
            {

                photoDirectoryList = new ArrayList<PhotoCatalogEntity>();
                HashMap<String, Integer> tempMap = new HashMap<String, Integer>();
                int catalogIndex;
                do
                {

                    String imageId = cursor.getString(cursor.getColumnIndex(key_ID));
                    String imagePath = cursor.getString(cursor.getColumnIndex(key_DATA));
                    // A path without a parent gives a null parentFile and a NullPointerException,
                    // which the catch below turns into an early return.
                    File parentFile = new File(imagePath).getParentFile();
                    String parentPath = parentFile.getAbsolutePath();

                    // 获取当前图片的父目录名称，并与保存图片的List列表
                    // 中的目录名称对比，如果存在则加入list列表中的该目录下，
                    // 如果不存在则新建相册（目的是区分开不同的相册）
                    if (!tempMap.containsKey(parentPath))
                    {
                        // 新建相册
                        PhotoCatalogEntity pce = new PhotoCatalogEntity(parentPath);
                        pce.addPhotoEntity(new PhotoEntity(imagePath, imageId));
                        photoDirectoryList.add(pce);

                        // tempMap stores each album's index in the list, and right after add the
                        // new album sits at size()-1. For example, /a/1.jpg, /b/2.jpg, /a/3.jpg
                        // put /a at 0 and /b at 1, and the third image is appended to index 0.
                        tempMap.put(parentPath, photoDirectoryList.size() - 1);
                    }
                    else
                    {
                        catalogIndex = tempMap.get(parentPath);
                        PhotoCatalogEntity pce = photoDirectoryList.get(catalogIndex);
                        pce.addPhotoEntity(new PhotoEntity(imagePath, imageId));
                    }

                } while (cursor.moveToPrevious());

                if (tempMap != null)
                {
                    tempMap.clear();
                }
            } catch (Exception e)
            {
                // the albums read so far are returned
            } finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
        }
        else if (cursor != null)
        {
            cursor.close();
        }

        return photoDirectoryList;
    }

    /**
     * 获取指定目录内的图片个数
     * 
     * @param imageDir
     * @return
     */
    public static int getPhotoCount(File imageDir)
    {
        int count = 0;
        // A null directory, or listFiles returning null for a non-directory or an I/O failure,
        // yields 0.
        if (imageDir != null)
        {
            File[] files = imageDir.listFiles();
            if (files == null)
                return count;
            for (File temp : files)
            {
                // isImage matches lowercase suffixes only, so IMG.JPG is not counted.
                if (isImage(temp.getName()))
                    count++;
            }
        }
        return count;
    }

    /**
     * 获取目录下第一张图片文件
     * 
     * @param imageDir
     * @return
     */
    public static String getFirstPhotoPath(File imageDir)
    {
        String photoPath = null;
        if (imageDir != null)
        {
            File[] files = imageDir.listFiles();
            if (files == null)
                return photoPath;
            // Scanning from the end of listFiles returns the last matching entry in listing order,
            // an order the File API leaves unspecified. The method returns null when no file
            // matches.
            for (int index = files.length-1;index>=0; index--)
            {
                File temp = files[index];
                if (isImage(temp.getName()))
                    return temp.getAbsolutePath();
            }
        }
        return photoPath;
    }

    public static boolean isImage(String fileName)
    {
        // Case-sensitive suffix test on the bare name; a null name throws.
        if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") || fileName.endsWith(".png"))
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * 根据路径获取文件夹中的所有图片名
     * 
     * @param imagePath
     * @return
     */
    public static ArrayList<String> getImagePathByDirectory(String imagePath)
    {

        File file = new File(imagePath);
        ArrayList<String> imagePaths = null;
        String[] fileNames = file.list();
        // A missing or empty directory returns null, while a directory with files but no images
        // returns an empty list.
        if (fileNames != null && fileNames.length > 0)
        {
            imagePaths = new ArrayList<String>();
            for (int index = fileNames.length - 1; index >= 0; index--) {
                String fileName = fileNames[index];
                if (isImage(fileName)) {
                    // Paths are rebuilt by plain concatenation, so an imagePath ending in a
                    // separator yields a doubled separator. Entries come in reverse listing order.
                    imagePaths.add(imagePath + File.separator + fileName);
                }
            }
        }
        return imagePaths;
    }

    /**
     * function: 按照目录中子文件的多少进行降序排序
     */
    public static List<PhotoCatalogEntity> descByPhotoCount(List<PhotoCatalogEntity> list)
    {
        // Sorts the given list in place and returns the same instance. Comparing o2 to o1 gives
        // descending photo count, and the stable sort keeps equal-sized albums in their prior
        // order.
        Collections.sort(list, new Comparator<PhotoCatalogEntity>()
        {
            @Override
            public int compare(PhotoCatalogEntity o1, PhotoCatalogEntity o2)
            {
                return Integer.valueOf(o2.getCatalogPhotoSize()).compareTo(Integer.valueOf(o1.getCatalogPhotoSize()));
            }
        });
        return list;
    }

    public static String getDirectoryInfo(String directoryPath)
    {
        // Returns the text after the last separator, so /sdcard/DCIM gives DCIM. A path without a
        // separator is returned whole because -1+1 is 0, and a trailing separator gives an empty
        // string.
        int lastSeparator = directoryPath.lastIndexOf(File.separator);
        return directoryPath.substring(lastSeparator + 1);
    }
}
