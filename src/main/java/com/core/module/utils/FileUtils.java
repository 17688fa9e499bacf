/*
 * File helpers: recursive deletion, reading private files, assets and streams into strings, and
 * creating, renaming and checking files. Creation depends on DeviceUtils.isSDCARD. Failures come
 * back as null, false or an empty string, except that readFile and readByByteArray let IOException
 * through.
 */
package com.core.module.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.lk.leyes.common.LogCore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.commons.lang.StringUtils;

/**
 * 文件相关的操作
 */
public class FileUtils {
	/**
	 * Deletes depth-first: children go before their directory because File.delete fails on a
	 * directory that still has entries.
	 */
	public static void deleteFile(File file) {
		if (file.isFile()) {
			file.delete();
			return;
		}

		if (file.isDirectory()) {
			// listFiles gives null on an I/O error, and the directory is then treated as empty.
			File[] childFiles = file.listFiles();
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
				return;
			}

			for (int i = 0; i < childFiles.length; i++) {
				deleteFile(childFiles[i]);
			}
			file.delete();
		}
	}

	/**
	 * 从File文件读取文件
	 */
	public static String readFile(Context context, String fileName) throws IOException {
		if (context == null)
			return "";
		// Opens from the app's private files directory; a missing file throws
		// FileNotFoundException.
		FileInputStream input = context.openFileInput(fileName);
		return readByByteArray(input);
	}

	/**
	 * 由context获得的输入流读取文件，方法一
	 */
	public static String readByBytes(InputStream input) {
		// Decodes as UTF-8 and returns null on a read failure; the stream is closed on success and
		// on IOException.
		StringBuffer buffer = new StringBuffer();
		try {
			// The reader decodes the stream as one, so a character split across two reads stays whole.
			InputStreamReader reader = new InputStreamReader(input, "UTF-8");
			char chars[] = new char[1024];
			int len = -1;

			while ((len = reader.read(chars)) != -1) {
				buffer.append(chars, 0, len);
			}
			input.close();
		} catch (UnsupportedEncodingException e) {
			return null;
		} catch (IOException e) {
			try {
				input.close();
			} catch (IOException ignored) {
			}
			return null;
		}
		return buffer.toString();
	}

	/**
	 * 由context获得的输入流读取文件，方法二
	 */
	public static String readByByteArray(InputStream in) throws IOException {
		// Collects every byte before decoding, so a multi-byte character cannot be cut at a buffer
		// boundary. The string uses the platform default charset, and both streams are closed only
		// after a full read.
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int len = -1;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		byte[] data = out.toByteArray();
		out.close();
		in.close();
		return new String(data);
	}

	/**
	 * 获取assets目录下的文件
	 */
	public static InputStream getAssetsFile(Context mContext, String path) {
		// Returns null when the asset cannot be opened; the caller owns a returned stream and must
		// close it.
		InputStream is = null;
		try {
			is = mContext.getAssets().open(path);
		} catch (IOException e) {
		}

		return is;
	}

	/**
	 * 创建手机目录下的文件
	 * 
	 * @return 文件路径，失败时为null
	 */
	public static String createSdcardFile(String path, String fileName) {
		String filePath = null;

		if (DeviceUtils.isSDCARD()) {
			// For example, path "app/logs" and name "a.txt" give <external
			// storage>/app/logs/a.txt.
			String fileDir = Environment.getExternalStorageDirectory() + File.separator + path;
			File file = new File(fileDir, fileName);

			if (file != null && file.exists()) {
				filePath = file.getPath();
			} else {
				File pathFile = new File(fileDir);
				// The result of mkdirs is not checked; if it fails, createNewFile throws and the
				// method returns null.
				if (!pathFile.exists()) {
					pathFile.mkdirs();
				}
				try {
					file.createNewFile();
				} catch (IOException e) {

					return filePath;
				}

				filePath = file.getPath();
			}
		}

		return filePath;
	}

	/**
	 * 创建手机目录下的文件
	 */
	public static boolean createSdcardFile(String file) {

		File targetFile = new File(file);

		// An existing file counts as success even when no external storage is reported.
		if (targetFile.exists()) {
			return true;
		}

		boolean hasNewFile = true;

		// hasNewFile carries each step's result, so a false from mkdirs skips createNewFile.
		if (DeviceUtils.isSDCARD()) {
			if (!targetFile.getParentFile().exists()) {
				hasNewFile = targetFile.getParentFile().mkdirs();
			}

			if (hasNewFile) {
				try {
					hasNewFile = targetFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					hasNewFile = false;
				}
			}
		} else {
			hasNewFile = false;
		}

		return hasNewFile;
	}

	/**
	 * 创建手机目录下的文件
	 */
	public static boolean createSdcardFile(File targetFile) {

		boolean hasNewFile = true;// 文件已经存在了，直接返回

		// A null file gives false before any other check.
		if (targetFile == null) {
			return false;
		}

		if (targetFile.exists()) {
			return hasNewFile;
		}

		if (DeviceUtils.isSDCARD()) {
			if (!targetFile.getParentFile().exists()) {
				hasNewFile = targetFile.getParentFile().mkdirs();
			}

			if (!hasNewFile) {
				return false;
			}
			try {
				hasNewFile = targetFile.createNewFile();
			} catch (IOException e) {
				return hasNewFile = false;
			}
		} else {
			hasNewFile = false;
		}

		return hasNewFile;
	}

	/**
	 * 将File转换成Android系统可用的URI地址
	 */
	public static Uri getFileUri(File file) {
		return file != null ? Uri.fromFile(file) : null;
	}

	/**
	 * 修改文件的名字
	 */
	public static void renameFile(String oldName, String newName) {
		File fileToBeRenamed = new File(oldName);
		if (fileToBeRenamed.exists() && !fileToBeRenamed.isDirectory()) {
			File newFileName = new File(newName);

			// renameTo reports failure only through its result, which is just logged.
			if (fileToBeRenamed.renameTo(newFileName)) {
				LogCore.print("File has been renamed.");
			} else {
				LogCore.print("Error renmaing file");
			}
		}
	}

	/**
	 * 删除文件
	 */
	public static boolean deleteFile(String fileName) {
		File file = new File(fileName);

		// Returns false when nothing exists at the path; File.delete also removes an empty
		// directory.
		return file != null && file.exists() ? file.delete() : false;
	}

	/**
	 * 文件是否存在
	 */
	public static boolean isExist(String fileName) {
		boolean result = false;

		// A null or empty name gives false without touching the file system.
		if (!StringUtils.isEmpty(fileName)) {
			File file = new File(fileName);

			if (file != null) {
				result = file.exists();
			}
		}

		return result;
	}

	/**
	 * 返回文件路径中不带扩展名的文件名
	 */
	public static String getFileName(String path) {
		// Takes the text between the last "/" and the last ".", e.g. "/a/b/photo.jpg" gives
		// "photo"; null if either is absent or the last "." comes before the last "/".
		int slashIndex = path.lastIndexOf("/");
		int dotIndex = path.lastIndexOf(".");

		if (slashIndex != -1 && dotIndex > slashIndex) {
			return path.substring(slashIndex + 1, dotIndex);
		}

		return null;
	}
}
