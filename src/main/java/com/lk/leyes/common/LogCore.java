/*
 * Thin wrapper over Android logging: debug messages go out only while isDebug is true, error
 * messages always go out, and calls without a tag use DEFAULTTAG.
 */
package com.lk.leyes.common;

import android.util.Log;

public class LogCore {
	public static boolean isDebug = true;
	public static String DEFAULTTAG = "LK";
	
	public static void print(String tag, String message){
		if(isDebug){
			Log.d(tag, message);
		}
	}
	
	public static void print(String message){
		if(isDebug){
			Log.d(DEFAULTTAG, message);
		}
	}
	
	public static void printE(String tag, String message){
		Log.e(tag, message);
	}
	
	public static void printE(String message){
		Log.e(DEFAULTTAG, message);
	}
}
