/*
 * Checks the server's version info against the installed app and, if it is newer, offers an
 * update, downloads the APK and starts its installation. checkVersion shows a forced or an
 * optional dialog; accepting leads to showDownDialog, which opens the progress dialog and starts
 * downloadApk on a background thread. That thread writes the file, stores progress in mProgress
 * and posts messages to mHandler. The handler updates the dialog, hides it and calls installApk
 * when done, or reports a failure. interceptFlag is shared between the cancel callback and the
 * download thread and stops the read loop.
 */
package com.lk.leyes.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.core.module.Entity.VersionEntity;
import com.core.module.utils.DeviceUtils;
import com.core.module.utils.ToastUtils;
import com.lk.leyes.R;
import com.lk.leyes.widget.AlertUpdateDialog;
import com.lk.leyes.widget.DownLoadDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.lang.StringUtils;

/**
 * 功能：升级检查程序
 */
public class StartCheck{
	private static final int MESSAGE_UPDATE = 1;
	private static final int MESSAGE_DOWNOVER = 2;
	private static final int MESSAGE_DOWNFAIL = 3;
	private VersionEntity mInfo;
	// 安装文件保存目录
	private String savePath;
	/** 下载进度 */
	private int mProgress;
	/** 是否取消下载 */
	private volatile boolean interceptFlag;
	private String saveFileName;
	private int mAppSize;
	/** 下载对话框 */
	private DownLoadDialog mDownDialog;
	/** 停止下载接口 */
	private DownLoadDialog.StopDownCallBack mCallBack;
	private Activity mActivity;
	
	/**
	 * <p>
	 * 构造方法
	 * </p>
	 * 
	 * @param activity
	 * @param info
	 * @param callBack
	 */
	public StartCheck(final Activity activity, VersionEntity info, DownLoadDialog.StopDownCallBack callBack) {
		this.mActivity = activity;
		this.mCallBack = callBack;
		this.mInfo = info;
		if (StringUtils.isEmpty(mInfo.getAppSize())) {
			// Fallback size of 15 × 1024 × 1024 = 15,728,640 bytes, used only as the progress
			// denominator when the response gives no length.
			mAppSize = 15 * 1024 * 1024;
		} else {
			// A non-numeric appSize makes parseInt throw NumberFormatException here.
			mAppSize = Integer.parseInt(mInfo.getAppSize());
		}
		
		// 判断是否挂载了SD卡
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			savePath = Environment.getExternalStorageDirectory() + File.separator;
		} else {
			savePath = DeviceUtils.getFileDir(mActivity);
		}
		
		File file = new File(savePath);
		if (!file.exists()) {// 判断文件夹是否存在，不存在，则创建、
			// mkdir creates only the last directory level.
			file.mkdir();
		}
		// 安装文件名
		saveFileName = savePath +  "leyes.apk";
	}
	
	/**
	 * 版本校验
	 * @return true 有新版本 false 已是最新版本
	 */
	public boolean checkVersion() {
		boolean hasNewVersion = false;
		// Only a strictly higher server versionCode counts as new; an equal or lower one returns
		// false and shows nothing.
		if (mInfo.getVersionCode() > DeviceUtils.getVersionCode(mActivity)) {
			if (mInfo.getUpdateType().equals("1")) {
				showForceDialog();
			} else {
				showNotForceDialog();
			}
			hasNewVersion = true;
		}
		return hasNewVersion;
	}
	
	/** 强制升级 */
	private void showForceDialog() {
		final AlertUpdateDialog dialog = new AlertUpdateDialog(mActivity);
		// Forced update: the dialog is not cancelable, and unlike the optional dialog no negative
		// handler is set.
		dialog.setCancelable(false);
		dialog.setMessage(mInfo.getUpdateDescription());
		dialog.setPositiveOnClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// 显示下载进度
				showDownDialog();

			}
		});
		dialog.show();
	}
	
	/** 非强制升级 */
	private void showNotForceDialog() {
		final AlertUpdateDialog dialog = new AlertUpdateDialog(mActivity);
		dialog.setCancelable(false);
		dialog.setMessage(mInfo.getUpdateDescription());
		dialog.setPositiveOnClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// 显示下载进度
				showDownDialog();

			}
		});
		dialog.setNegativeOnClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				mCallBack.stopDown();
			}
		});
		dialog.show();
	}
	
	/**
	 * <p>
	 * 弹出下载对话框
	 * </p>
	 */
	private void showDownDialog() {
		// The dialog is built once and reused. Its cancel callback sets interceptFlag so the
		// download loop stops after its current write, then passes the stop on to the caller's
		// callback.
		if (null == mDownDialog) {
			mDownDialog = new DownLoadDialog(mActivity, new DownLoadDialog.StopDownCallBack() {

				@Override
				public void stopDown() {
					mDownDialog.dismiss();
					interceptFlag = true;
					mCallBack.stopDown();
				}
			});
		}
		mDownDialog.show();
		downloadApk();
	}
	
	/**
	 * <p>
	 * 下载安装文件
	 * </p>
	 */
	private void downloadApk() {
		Thread downLoadThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					URL url = new URL(mInfo.getUpdateUrl());

					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					// 获取文件大小
					int length = conn.getContentLength();
					// getContentLength returns -1 when the server sends no length; the fallback
					// size keeps the progress division meaningful.
					if (length == -1) {
						length = mAppSize;
					}

					InputStream is = conn.getInputStream();

					File apkFile = new File(saveFileName);

					FileOutputStream fos = new FileOutputStream(apkFile);

					int count = 0;
					byte[] buf = new byte[1024];

					do {
						int numread = is.read(buf);
						// read returns -1 at end of stream; Math.max keeps that from lowering the
						// byte count.
						count += Math.max(numread, 0);
						// Float division avoids integer truncation: 3,145,728 of 15,728,640 bytes
						// gives 0.2 × 100 = 20.
						mProgress = (int) (((float) count / length) * 100);
						// 更新进度
						mHandler.sendEmptyMessage(MESSAGE_UPDATE);
						if (numread <= 0) {
							// 下载完成通知安装
							mHandler.sendEmptyMessage(MESSAGE_DOWNOVER);
							break;
						}
						fos.write(buf, 0, numread);
					} while (!interceptFlag);// 点击取消就停止下载.

					fos.close();
					is.close();
				} catch (MalformedURLException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(MESSAGE_DOWNFAIL);
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(MESSAGE_DOWNFAIL);
				}

			}
		});
		downLoadThread.start();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_UPDATE:
				// 更新进度
				mDownDialog.updateProgress(mProgress);
				break;
			case MESSAGE_DOWNOVER:
				// 隐藏当前下载对话框
				mDownDialog.hide();
				// 安装 APK 文件
				installApk();
				break;
			case MESSAGE_DOWNFAIL:
				// 下载失败：关闭下载对话框并提示，然后如取消一样继续；已取消的不再继续第二次
				if (!interceptFlag) {
					mDownDialog.dismiss();
					ToastUtils.showToast(mActivity, mActivity.getString(R.string.toast_network_error));
					mCallBack.stopDown();
				}
				break;
			}
		};
	};
	
	/**
	 * <p>
	 * 安装APK文件
	 * </p>
	 */
	private void installApk() {
		File apkfile = new File(saveFileName);
		if (!apkfile.exists()) {
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		mActivity.startActivity(i);

	}
}
