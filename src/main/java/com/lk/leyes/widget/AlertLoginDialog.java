/*
 * Login dialog that signs a user in with a phone number and an SMS code. The SmsButton is bound to
 * the phone field; it requests the code and hands back a verifyId. login then posts the phone,
 * verifyId, code and push registration id to "registe", with a lock overlay shown while the
 * request runs. On success the response is stored through UserManager, passed to the LoginListener
 * and the dialog closes. On error the code field is cleared and the error goes to
 * CsiiHttp.doException.
 */
package com.lk.leyes.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.core.module.http.CsiiHttp;
import com.core.module.http.ResultInterface;
import com.core.module.utils.JsonUtils;
import com.core.module.utils.ToastUtils;
import com.lk.leyes.R;
import com.lk.leyes.user.UserManager;

import org.apache.commons.lang.StringUtils;

/**
 * 登陆对话框
 */
public class AlertLoginDialog extends Dialog {

	private Context mContext;
	private LoginListener mListener;

	private Button positiveBtn, negativeBtn;
	private EditText et_userid, et_verify;
	private SmsButton btn_sms;
	private RelativeLayout lockview;
	/**
	 * Filled from the SMS response; stays null if no code was ever requested, and is sent as it
	 * stands.
	 */
	private String verifyId;

	public AlertLoginDialog(Context context, LoginListener listener) {
		super(context, R.style.style_dialog);
		mContext = context;
		mListener = listener;
	}

	public AlertLoginDialog(Context context, int theme, LoginListener listener) {
		super(context, theme);
		mContext = context;
		mListener = listener;
	}

	@SuppressWarnings("static-access")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setCancelable(true);
		setContentView(R.layout.dialog_login);

		lockview = (RelativeLayout) findViewById(R.id.lockview);
		et_userid = (EditText) findViewById(R.id.et_userid);
		et_verify = (EditText) findViewById(R.id.et_verify);
		btn_sms = (SmsButton) findViewById(R.id.btn_sms);
		btn_sms.bindEditText(et_userid);
		btn_sms.setSmsResponseListener(new SmsButton.SmsResponseListener() {
			@Override
			public void smsResponse(JSONObject json) {
				verifyId = JsonUtils.parserJSONObject(json, "verifyId");
			}
		});

		positiveBtn = (Button) findViewById(R.id.btn_positive);
		positiveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});

		negativeBtn = (Button) findViewById(R.id.btn_cancel);
		negativeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void login() {
		// check only requires a phone number, so an empty verification code still reaches the
		// server.
		if (check()) {
			// The overlay covers the form until one of the two callbacks hides it again.
			lockview.setVisibility(View.VISIBLE);

			JSONObject param = new JSONObject();
			param.put("phoneNumber", et_userid.getText().toString());
			param.put("verifyId", verifyId);
			param.put("securityCode", et_verify.getText().toString());
			param.put("registrationID", JPushInterface.getRegistrationID(mContext));

			CsiiHttp.requstPost("registe", param, new ResultInterface<JSONObject>() {
				@Override
				public void onSuccess(JSONObject response) {
					// The code field is cleared on both outcomes, so a retry needs a freshly
					// entered code.
					et_verify.setText("");
					lockview.setVisibility(View.GONE);
					UserManager.getInstance().setUser(mContext, response);
					mListener.onLoginListener(response);
					dismiss();
				}

				@Override
				public void onError(JSONObject errorMsg) {
					et_verify.setText("");
					lockview.setVisibility(View.GONE);
					CsiiHttp.doException(errorMsg, mContext);
				}
			});
		}
	}

	private boolean check() {
		if (StringUtils.isEmpty(et_userid.getText().toString())) {
			ToastUtils.showToast(mContext, "请填写登录手机号码");
			return false;
		}
		return true;
	}

	/**
	 * Receives the server's login response after it has been saved as the current user.
	 */
	public interface LoginListener {
		public void onLoginListener(JSONObject json);
	}

}
