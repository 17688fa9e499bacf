/*
 * Button that requests an SMS verification code for the phone number typed into a bound EditText,
 * then counts down before another request is allowed. A press goes from onTouchEvent to sendSms to
 * sendSmsRequest. Only when the number passes the local check and the POST is issued does the
 * button disable itself, turn gray and start the Handler loop. The loop decrements count once per
 * second, shows the remaining seconds and calls init() at zero to restore the idle button. An
 * error callback resets the button and sets isRepeat so that the next pending tick stops the loop.
 */
package com.lk.leyes.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.core.module.http.CsiiHttp;
import com.core.module.http.ResultInterface;
import com.core.module.utils.ToastUtils;
import com.lk.leyes.R;

import org.apache.commons.lang.StringUtils;

public class SmsButton extends Button {

	public static final int SMS_COUNT = 60;
	private static final int SMS_WHAT = 0x01;
	private int count;
	private boolean isRepeat;
	private EditText phoneEdit;
	private SmsResponseListener smsResponseListener;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SMS_WHAT:
				count--;
				if (count > 0 && !isRepeat) {
					repeat(count);
				} else {
					init();
				}
			}
		};
	};

	public SmsButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		count = SMS_COUNT;
		isRepeat = false;
		setClickable(true);
		setText("获取验证码");
		setBackgroundResource(R.drawable.long_btn);
	}

	public void bindEditText(EditText edit) {
		phoneEdit = edit;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isClickable()) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				sendSms();
				break;
			}
		}
		// Every touch event is consumed, even while not clickable, so presses during the countdown
		// do nothing.
		return true;
	}

	private void sendSms() {
		boolean result = sendSmsRequest();
		if (result) {
			setClickable(false);
			setBackgroundResource(R.color.gray);
			mHandler.sendEmptyMessage(SMS_WHAT);
		}
	}

	private void repeat(int count) {
		setText(count + "秒后重发");
		Message msg = new Message();
		msg.what = SMS_WHAT;
		mHandler.sendMessageDelayed(msg, 1000);
	}

	public boolean sendSmsRequest() {
		boolean result = false;
		if (phoneEdit == null) {
			ToastUtils.showToast(getContext(), "您还未绑定输入输入域");
			return false;
		} else {
			String phone = phoneEdit.getText().toString();
			if (StringUtils.isEmpty(phone) || phone.length() != 11) {
				ToastUtils.showToast(getContext(), "请输入正确的手机号码");
			} else {
				JSONObject param = new JSONObject();
				param.put("phoneNumber", phone);
				CsiiHttp.requstPost("getVerifyCode", param,
						new ResultInterface<JSONObject>() {

							@Override
							public void onSuccess(JSONObject result) {
								if (smsResponseListener != null) {
									smsResponseListener.smsResponse(result);
								}
								ToastUtils.showToast(getContext(),
										result.getString("codeDesc"));
							}

							@Override
							public void onError(JSONObject errorMsg) {
								CsiiHttp.doException(errorMsg, getContext());
								init();
								isRepeat = true;
							}
						});
				// true means only that the request was issued, not that it succeeded; the
				// countdown starts before any response arrives.
				result = true;
			}
		}
		return result;
	}

	public void setSmsResponseListener(SmsResponseListener smsResponseListener) {
		this.smsResponseListener = smsResponseListener;
	}

	public interface SmsResponseListener {
		public void smsResponse(JSONObject result);
	}
}
