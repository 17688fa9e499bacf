package com.core.module.utils;

import android.content.Context;

/**
 * <p/>
 * Package: com.core.module.utils
 * <p/>
 * Description: 屏幕尺寸工具类
 */
public final class ScreenUtils {

	private ScreenUtils() {
	}

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
