/*
 * Lets the user rate an order and submit a comment. The order id, type and number come from the
 * launching intent's extras; the confirm button checks that a rating was chosen, posts everything
 * to the evaluateClothesOrder request with the lock overlay shown, and closes the screen on
 * success.
 */
package com.lk.leyes.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.core.module.http.CsiiHttp;
import com.core.module.http.ResultInterface;
import com.core.module.utils.ToastUtils;
import com.lk.leyes.R;

public class LeyEvaluateActivity extends BaseActivity implements View.OnClickListener{
	private String orderId;//订单id
	private String type;//类型
	private String orderNumber;//订单号


	private RatingBar rb_service;
	private EditText et_content;//评价内容
	private Button btn_evaluate;//确认评价按钮
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate);
		setTopTitle(getResources().getString(R.string.glad_wash_eva_title));
		initView();
	}

	private void initView() {
		//获取订单id，订单类型，订单号
		orderId = getIntent().getStringExtra("orderId");
		type = getIntent().getStringExtra("type");
		orderNumber = getIntent().getStringExtra("orderNumber");

		//获取组件
		rb_service = (RatingBar) findViewById(R.id.rb_service);//服务评分
		et_content = (EditText) findViewById(R.id.et_content);//评价内容
		btn_evaluate = (Button) findViewById(R.id.btn_evaluate);//确认评价

		btn_evaluate.setOnClickListener(this);//确认
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_evaluate:
				sentData();
				break;
		}
	}

	/**
	 * 提交数据
	 */
	private void sentData(){
		//如果没有做出评分不能点击确认按钮
		float servicevalue = rb_service.getRating();//服务评分
		// A zero rating means no star was chosen; nothing is sent and a toast asks the user to
		// finish rating.
		if(servicevalue == 0){
			ToastUtils.showToast(LeyEvaluateActivity.this,"请打完评分",Toast.LENGTH_SHORT);
		}else{
			String content = et_content.getText().toString().trim();//评价内容
			JSONObject param = new JSONObject();
			param.put("orderId",orderId);
			// The key servceQuality is used as it stands; LeyEvaluateShowActivity reads the same
			// key back.
			param.put("servceQuality",servicevalue);
			param.put("type", type);
			param.put("content", content);
			param.put("orderNumber", orderNumber);
			// The overlay stays up until either callback hides it; back while it shows cancels
			// requests through BaseActivity.goBack.
			showLock();
			CsiiHttp.requstLoginPost("evaluateClothesOrder", param, new ResultInterface<JSONObject>() {
				@Override
				public void onSuccess(JSONObject response) {
					hideLock();
					// Closing on success returns to the previous screen with BaseActivity's
					// slide-out animation.
					finish();
				}

				@Override
				public void onError(JSONObject errorMsg) {
					hideLock();
					CsiiHttp.doException(errorMsg, LeyEvaluateActivity.this);
				}
			});
		}
	}
}
