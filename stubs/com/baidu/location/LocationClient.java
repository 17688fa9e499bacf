// Stand-in for the Baidu location SDK's LocationClient (the location service cannot be had here).
// start() delivers one BDLocation to the registered listeners on the main thread (a Handler on
// the main looper). Its address and city come from the system properties
// leyes.location.address and leyes.location.city (empty when unset). Each start() gives one fix
// (the app asks for a single fix, scan span 0); stop() drops a fix not yet delivered.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	private final Handler handler = new Handler(Looper.getMainLooper());

	private boolean started;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			String address = System.getProperty("leyes.location.address", "");
			String city = System.getProperty("leyes.location.city", "");
			BDLocation location = new BDLocation(address, city);
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		handler.post(deliver);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(deliver);
	}
}
