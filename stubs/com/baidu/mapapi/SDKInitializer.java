// Stand-in for the Baidu map SDK's SDKInitializer (the map SDK cannot be had here).
// initialize does nothing: no map view is used by the app.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
