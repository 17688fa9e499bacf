/*
 * Shows a question's title and description, taken from the JSON string in the "FragParams"
 * argument, and sends the user's own description of the problem to the "submitQuestion" login
 * request. onCreate parses the arguments into jsonObject, onCreateView binds the views and the
 * submit button, and onActivityCreated fills in the two texts. submitQuestion reuses the "orderId"
 * and "questionId" from that same object. On success the hosting activity is finished; on error
 * the server's message goes to CsiiHttp.doException.
 */
package com.lk.leyes.frag.slid.help.question;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.core.module.http.CsiiHttp;
import com.core.module.http.ResultInterface;
import com.core.module.utils.JsonUtils;
import com.core.module.utils.ToastUtils;
import com.lk.leyes.R;
import com.lk.leyes.frag.BaseFragment;

public class SlidAskQuestionFragment extends BaseFragment {

	private TextView tv_title, tv_description;

	private EditText et_mydescription;

	private Button btn_submit;

	/**
	 * Parsed "FragParams" arguments, read both for display and for the ids in the request, so
	 * newInstance must receive a non-null Bundle carrying that key.
	 */
	private JSONObject jsonObject;

	public static SlidAskQuestionFragment newInstance(Bundle args) {
		SlidAskQuestionFragment mFragment = new SlidAskQuestionFragment();
		if (args != null)
			mFragment.setArguments(args);
		return mFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Parsed once here, before any view exists, so the texts shown and the ids submitted
		// always come from the same object.
		jsonObject = JSON.parseObject(getArguments().getString("FragParams"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_slid_help_askquestion, container, false);
		tv_title = (TextView) rootView.findViewById(R.id.tv_title);
		tv_description = (TextView) rootView.findViewById(R.id.tv_description);
		et_mydescription = (EditText) rootView.findViewById(R.id.et_mydescription);
		btn_submit = (Button) rootView.findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitQuestion();
			}
		});
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		tv_title.setText(JsonUtils.parserJSONObject(jsonObject, "title"));
		// The description is read from the key "descrption" exactly as written, so payloads must
		// use that spelling.
		tv_description.setText(JsonUtils.parserJSONObject(jsonObject, "descrption"));
	}

	// 提交问题
	private void submitQuestion() {
		// The lock stays up until a callback runs; both callbacks call hideLock first, so neither
		// path leaves the screen blocked.
		showLock();
		JSONObject param = new JSONObject();
		param.put("orderId", jsonObject.getString("orderId"));
		param.put("questionId", jsonObject.getString("questionId"));
		// The typed text is sent as is, empty or not; no check is made here.
		param.put("questionDetail", et_mydescription.getText().toString());
		CsiiHttp.requstLoginPost("submitQuestion", param, new ResultInterface<JSONObject>() {
			@Override
			public void onSuccess(JSONObject response) {
				hideLock();
				ToastUtils.showToast(getActivity(), "我们会尽快处理您提交的问题");
				// Success closes the whole hosting screen, not just this fragment.
				getActivity().finish();
			}

			@Override
			public void onError(JSONObject errorMsg) {
				hideLock();
				CsiiHttp.doException(errorMsg, getActivity());
			}
		});
	}

}
