// Stand-in for the WeChat SDK's WXAPIFactory: billing stand-in (WeChat pay cannot be had here).
//
// Like the WeChat app, sendReq answers by starting the calling app's
// <package>.wxapi.WXPayEntryActivity with the result in its intent; handleIntent there hands it to
// the handler's onResp. The answer is unpaid: errCode -2 (the user cancelled).
//
// TEST-ONLY HOOK: WXAPIFactory.testPayHook (interface WXAPIFactory.TestPayHook). Only test code
// sets it; nothing in main code may. When set, sendReq hands each request to
// testPayHook.onSendReq(Context, BaseReq) and answers with the errCode it returns (0 is paid).
// Reset it to null after the test.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

	/** Test-only: plays the WeChat app's answer. Never set by main code. */
	public interface TestPayHook {
		int onSendReq(Context context, BaseReq req);
	}

	/** Test-only hook; null (the default) means the answer is unpaid. */
	public static volatile TestPayHook testPayHook;

	private static final String ERR_CODE = "_wxapi_baseresp_errcode";

	public static IWXAPI createWXAPI(final Context context, final String appId) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				TestPayHook hook = testPayHook;
				int errCode = hook != null ? hook.onSendReq(context, req) : -2;
				Intent answer = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
				answer.putExtra(ERR_CODE, errCode);
				context.startActivity(answer);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(ERR_CODE)) {
					return false;
				}
				BaseResp resp = new BaseResp() {
				};
				resp.errCode = intent.getIntExtra(ERR_CODE, -1);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
