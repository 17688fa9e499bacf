/*
 * Reads a string from a Bundle, with a fallback when the value is absent or null.
 */
package com.core.module.utils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;

/**
 * Bundle相关的操作
 *
 */
public class BundleUtils {

	@SuppressLint("NewApi")
	public static String getStringFromBundle(Bundle savedInstanceState, String key, String defaultStr) {
        // getString with a default only exists from API 12, so older versions substitute the
        // default for a null result themselves.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
           String string = savedInstanceState.getString(key);

            return string == null ? defaultStr : string;
        } else {
           return  savedInstanceState.getString(key, defaultStr);
        }
    }
}
