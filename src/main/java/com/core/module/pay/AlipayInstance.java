/*
 * Each startAliPayThread call starts its own thread that builds a PayTask and waits for its result
 * string; a main-looper Handler then carries the string back, where getResultStatus pulls out the
 * status code and onPayResult calls the listener on success or shows a toast otherwise.
 */
package com.core.module.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.core.module.utils.ToastUtils;

/**
 * 功能：完成支付宝支付流程的类
 * <br>在子线程中调起支付宝（PayTask.pay会阻塞）,结果回到主线程；
 * resultStatus为"9000"时才算支付成功。
 */
public class AlipayInstance {

	/** 支付成功 */
	private static final String STATUS_SUCCESS = "9000";
	/** 支付结果确认中 */
	private static final String STATUS_CONFIRMING = "8000";

	private Activity mActivity;
	private AliPayResponse mResponse;
	private Handler mHandler;

	public interface AliPayResponse {
		/** 支付成功（主线程回调） */
		void aliPaySuccess();
	}

	public AlipayInstance(Activity activity, AliPayResponse response) {
		this.mActivity = activity;
		this.mResponse = response;
		// Bound to the main looper rather than to the calling thread's, so results reach the UI
		// thread even if this object is built on another thread.
		this.mHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * 调起支付宝
	 *
	 * @param orderInfo 服务端签好的订单信息
	 */
	public void startAliPayThread(final String orderInfo) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask payTask = new PayTask(mActivity);
				final String result = payTask.pay(orderInfo, true);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						onPayResult(getResultStatus(result));
					}
				});
			}
		}).start();
	}

	private void onPayResult(String resultStatus) {
		if (STATUS_SUCCESS.equals(resultStatus)) {
			if (mResponse != null) {
				mResponse.aliPaySuccess();
			}
		} else if (STATUS_CONFIRMING.equals(resultStatus)) {
			ToastUtils.showToast(mActivity, "支付结果确认中");
		} else {
			ToastUtils.showToast(mActivity, "支付失败");
		}
	}

	/**
	 * 从"resultStatus={9000};memo={...};result={...}"中取出resultStatus
	 */
	private static String getResultStatus(String result) {
		if (result == null) {
			return null;
		}
		for (String part : result.split(";")) {
			String item = part.trim();
			if (item.startsWith("resultStatus=")) {
				String value = item.substring("resultStatus=".length());
				// Strips one pair of braces, e.g. resultStatus={9000} gives 9000; an unbraced
				// value is returned as is.
				if (value.startsWith("{") && value.endsWith("}")) {
					value = value.substring(1, value.length() - 1);
				}
				return value;
			}
		}
		return null;
	}
}
