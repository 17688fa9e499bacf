/*
 * Static helpers that read device and app state from a Context: the app's version name and code,
 * whether external storage is mounted, the internal files directory path, and the active network
 * type. Both version getters share one package-info lookup and fall back to an empty string or
 * zero when that lookup fails.
 */
package com.core.module.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;

/**
 * <p/>
 * Package: com.core.module.utils
 * <p/>
 * Description: 设备信息工具类（版本、存储、网络）
 */
public final class DeviceUtils {

	private DeviceUtils() {
	}

	/**
	 * 当前应用的版本名称
	 */
	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	/**
	 * 当前应用的版本号
	 */
	@SuppressWarnings("deprecation")
	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Flag 0 asks for no extra package details. A NameNotFoundException becomes null,
			// which each version getter maps to its fallback value.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * 是否挂载了SD卡
	 */
	public static boolean isSDCARD() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 应用内部文件目录,以分隔符结尾
	 */
	public static String getFileDir(Context context) {
		return context.getFilesDir().getAbsolutePath() + File.separator;
	}

	/**
	 * 当前网络连接类型（ConnectivityManager.TYPE_*）,无连接时为-1
	 */
	@SuppressWarnings("deprecation")
	public static int getConnectedType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return info.getType();
		}
		return -1;
	}
}
