/*
 * Looks up a drawable resource id by name in the app's own package; gives 0 for a null context or
 * an unknown name.
 */
package com.core.module.utils;

import android.content.Context;

public class DrawableUtils {
	/**
	 * 根据图片名字返回ID
	 */
	public static int getIdByImageName(Context mContext, String imageName) {
		if (mContext != null) {
			return mContext.getResources().getIdentifier(imageName, "drawable", mContext.getPackageName());
		}

		return 0;
	}
}
