/*
 * Runs once when the app process starts and sets up shared services in order: push messaging, two
 * HTTP clients, the user and config stores, then the Baidu map SDK.
 */
package com.lk.leyes.application;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.core.module.http.CoreHttpAsync;
import com.core.module.http.CoreHttpVolley;
import com.lk.leyes.common.CommDictAction;
import com.lk.leyes.common.ConfigManager;
import com.lk.leyes.user.UserManager;

public class BaseApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		
		JPushInterface.init(getApplicationContext());
		
		// Both clients read the system property leyes.baseUrl and fall back to the built-in base
		// address, so they always point at the same server.
		CoreHttpVolley.getInstance().init(getApplicationContext(), System.getProperty("leyes.baseUrl", CommDictAction.Base_URL));
		CoreHttpAsync.getInstance().init(getApplicationContext(), System.getProperty("leyes.baseUrl", CommDictAction.Base_URL));
		
		UserManager.getInstance().init(getApplicationContext());
		ConfigManager.getInstance().init(getApplicationContext());
	
		SDKInitializer.initialize(getApplicationContext()); 
	}
}
