/*
 * Sends the recommendation code typed by a logged-in user to the "checkRecommendedCode" login
 * request and, on success, shows a toast with the server's "Integral" value. A tap on the button
 * goes through onClick to trs_checkRecommendedCode. That method shows a lock, and each callback
 * removes it before handling the result.
 */
package com.lk.leyes.frag.slid.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.core.module.http.CsiiHttp;
import com.core.module.http.ResultInterface;
import com.core.module.utils.ToastUtils;
import com.lk.leyes.R;
import com.lk.leyes.frag.BaseFragment;

public class SlidSettingCodeFragment extends BaseFragment implements View.OnClickListener {
	private EditText et_code;
	private Button btn_submit;

	public static SlidSettingCodeFragment newInstance(Bundle args) {
		SlidSettingCodeFragment mFragment = new SlidSettingCodeFragment();
		if (args != null)
			mFragment.setArguments(args);
		return mFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_slid_setting_code, container, false);
		et_code = (EditText) rootView.findViewById(R.id.et_code);
		btn_submit = (Button) rootView.findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		// Only btn_submit registers this listener; any other id falls through to default and is
		// ignored.
		switch (v.getId()) {
		case R.id.btn_submit:
			trs_checkRecommendedCode();
			break;
		default:
			break;
		}
	}

	// 校验推荐码
	private void trs_checkRecommendedCode() {
		showLock();
		JSONObject param = new JSONObject();
		// The code is sent as typed, empty included; checking it is left to the server.
		param.put("recommendedCode", et_code.getText().toString());
		CsiiHttp.requstLoginPost("checkRecommendedCode", param, new ResultInterface<JSONObject>() {
			@Override
			public void onSuccess(JSONObject response) {
				hideLock();
				// The screen stays open after success and the field keeps its text, so another tap
				// sends the same code again.
				ToastUtils.showToast(getActivity(), "您已成功获取" + response.getString("Integral") + "积分");
			}

			@Override
			public void onError(JSONObject errorMsg) {
				hideLock();
				// Server errors are shown through the shared handler; nothing is retried.
				CsiiHttp.doException(errorMsg, getActivity());
			}
		});
	}
}
