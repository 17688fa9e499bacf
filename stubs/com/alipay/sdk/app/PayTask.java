// Stand-in for the Alipay SDK's PayTask: billing stand-in (Alipay cannot be had here).
//
// It answers unpaid: pay() returns "resultStatus={6001};memo={用户中途取消};result={}" (the user
// cancelled), never "9000".
//
// TEST-ONLY HOOK: PayTask.testPayHook (interface PayTask.TestPayHook). Only test code sets it;
// nothing in main code may. When set, pay() returns testPayHook.pay(orderInfo) instead, e.g.
// "resultStatus={9000};memo={};result={...}" to answer paid. Reset it to null after the test.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** Test-only: gives the Alipay result string. Never set by main code. */
	public interface TestPayHook {
		String pay(String orderInfo);
	}

	/** Test-only hook; null (the default) means the payment is cancelled: unpaid. */
	public static volatile TestPayHook testPayHook;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		TestPayHook hook = testPayHook;
		if (hook != null) {
			return hook.pay(orderInfo);
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
