// Stand-in for the Baidu location SDK's BDLocationListener (single-method listener of the older SDKs).
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
