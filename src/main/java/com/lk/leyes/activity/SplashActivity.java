/*
 * Runs the splash screen. It starts location, asks the server for "checkUpdate", and once the
 * version check is settled or fails, opens either the guide or the main screen after about half a
 * second. The location service started in onCreate is stopped in onDestroy, and the push pause and
 * resume calls follow this activity's lifecycle. The back key is swallowed so the user cannot
 * leave while this runs.
 */
package com.lk.leyes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.core.module.dataStorage.SpStorage;
import com.core.module.http.CsiiHttp;
import com.core.module.http.ResultInterface;
import com.core.module.map.MapLocation;
import com.lk.leyes.R;
import com.lk.leyes.common.ConfigManager;
import com.lk.leyes.common.StartCheck;
import com.lk.leyes.widget.DownLoadDialog;

/**
 * 启动页
 */
public class SplashActivity extends BaseActivity {

	//启动主界面的handler
	private Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		startLocation();
		startConfig();
	}

	//开始加载配置信息
	private void startConfig() {
		CsiiHttp.requstPost("checkUpdate", null, new ResultInterface<JSONObject>() {
			// Config is cached first because StartCheck reads the version from ConfigManager.
			@Override
			public void onSuccess(JSONObject response) {
				//配置缓存一些信息
				ConfigManager.getInstance().init(getApplicationContext(), response);

				//检测是否有新版本
				StartCheck mCheck = new StartCheck(SplashActivity.this, ConfigManager.getInstance().getVersion(), new DownLoadDialog.StopDownCallBack() {
					@Override
					public void stopDown() {
						switchUi();						
					}
				});
				// If checkVersion returns false the flow continues at once; otherwise switchUi is
				// reached only through the dialog's stopDown callback.
				if(!mCheck.checkVersion()){
					switchUi();				
				}
			}
			//检测新版本发生错误，直接启动主界面
			@Override
			public void onError(JSONObject errorMsg) {
				CsiiHttp.doException(errorMsg, getApplicationContext());
				switchUi();	
			}
		});
	}

	//开启定位
	private void startLocation(){
		MapLocation.getInstance().start(getApplicationContext());
	}
	
	//跳转主页面
	private void switchUi() {
		// postAtTime takes an absolute uptime, so uptime plus 500 ms gives a half-second delay.
		mHandler.postAtTime(new Runnable() {
			@Override
			public void run() {
				//第一次打开应用 显示引导页；否则，进入MainActivity
				if(SpStorage.getBoolean(SplashActivity.this, "isGuideFinish")){
					Intent intent = new Intent(SplashActivity.this, MainActivity.class);
					startActivity(intent);
				}else{
					// The flag is stored before the guide opens, so the guide appears only on the
					// first launch that gets this far.
					SpStorage.putBoolean(SplashActivity.this, "isGuideFinish", true);
					Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
					startActivity(intent);					
				}
				// Finishing removes the splash, so back from the next screen does not return here.
				finish();
			}
		}, SystemClock.uptimeMillis() + 500);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(getApplicationContext());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MapLocation.getInstance().stop();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes back, so the splash cannot be closed before it switches.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
