// Stand-in for the UMeng social SDK's Log helper: hands on to android.util.Log (members the app calls).
package com.umeng.socialize.utils;

public class Log {

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}
