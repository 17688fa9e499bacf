// Stand-in for the Baidu location SDK's BDLocation: one located fix with its address and city
// (only the getters the app calls; filled in by the stand-in LocationClient).
package com.baidu.location;

public class BDLocation {

	private String addrStr;

	private String city;

	BDLocation(String addrStr, String city) {
		this.addrStr = addrStr;
		this.city = city;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getCity() {
		return city;
	}
}
