package com.lk.leyes.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.core.module.pay.WxPayInstance;
import com.lk.leyes.activity.PayActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat starts this screen with the answer to a pay request; PayActivity reads the code when it
 * comes back to the front (0 is paid).
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, WxPayInstance.APP_ID).handleIntent(getIntent(), this);
	}

	@Override
	public void onResp(BaseResp resp) {
		PayActivity.WxPayCode = resp.errCode;
		finish();
	}
}
