/*
 * Sends a WeChat payment request. The constructor creates an IWXAPI for the activity and registers
 * APP_ID, and startWxPay copies order fields from a JSON object into a PayReq and hands it to the
 * WeChat app.
 */
package com.core.module.pay;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 功能：完成支付流程的类
 */
public class WxPayInstance {

	public static final String APP_ID = "YOUR_WECHAT_APP_ID"; //微信APPID
	public static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";//微信密钥
	
	private IWXAPI mIwxapi;
	
	public  WxPayInstance(Activity activity){
		mIwxapi = WXAPIFactory.createWXAPI(activity, APP_ID);
		mIwxapi.registerApp(APP_ID);
	}
	
	/**
	 * Every field, including sign, is read as-is under the keys shown; nothing is signed or
	 * validated here.
	 */
	public void startWxPay(JSONObject object){
		PayReq request = new PayReq();
		request.appId = object.getString("appid");
		request.partnerId = object.getString("partnerid");
		request.prepayId= object.getString("prepayid");
		request.packageValue = object.getString("packageVaule");
		request.nonceStr= object.getString("noncestr");
		request.timeStamp= object.getString("timestamp");
		request.sign= object.getString("sign");
		mIwxapi.sendReq(request);
	}
}
