// Stand-in for the WeChat SDK's WXAPIFactory: billing stand-in (WeChat pay cannot be had here).
//
// It answers unpaid: sendReq takes the request and returns, and no success is ever reported, so
// com.lk.leyes.activity.PayActivity.WxPayCode stays unpaid.
//
// TEST-ONLY HOOK: WXAPIFactory.testPayHook (interface WXAPIFactory.TestPayHook). Only test code
// sets it; nothing in main code may. When set, sendReq hands every request to
// testPayHook.onSendReq(Context, BaseReq) on the calling thread; the hook plays the WeChat app
// and the app's result screen, e.g. checks the PayReq fields and sets PayActivity.WxPayCode = 0
// (paid) before the pay screen resumes. Reset it to null after the test.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

	/** Test-only: plays the WeChat app's answer. Never set by main code. */
	public interface TestPayHook {
		void onSendReq(Context context, BaseReq req);
	}

	/** Test-only hook; null (the default) means nothing answers: unpaid. */
	public static volatile TestPayHook testPayHook;

	public static IWXAPI createWXAPI(final Context context, final String appId) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				TestPayHook hook = testPayHook;
				if (hook != null) {
					hook.onSendReq(context, req);
				}
				return true;
			}
		};
	}
}
