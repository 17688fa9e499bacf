/*
 * Reads messageId from the launching intent and posts one queryMessageDetail request for it, then
 * shows the returned title, time and content. A lock covers the request and is cleared on both
 * success and error. Errors are passed to CsiiHttp.doException together with this activity.
 */
package com.lk.leyes.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.core.module.http.CsiiHttp;
import com.core.module.http.ResultInterface;
import com.lk.leyes.R;

/**
 * 消息详情：按messageId查询并显示标题、时间和内容
 */
public class MsgDetailActivity extends BaseActivity {

	private TextView tv_title, tv_time, tv_content;

	private String messageId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_detail);
		setTopTitle(mResources.getString(R.string.msg_detail_title));

		tv_title = (TextView) findViewById(R.id.tv_msg_detail_title);
		tv_time = (TextView) findViewById(R.id.tv_msg_detail_time);
		tv_content = (TextView) findViewById(R.id.tv_msg_detail_content);

		messageId = getIntent().getStringExtra("messageId");
		queryDetail();
	}

	private void queryDetail() {
		JSONObject param = new JSONObject();
		param.put("messageId", messageId);
		showLock();
		CsiiHttp.requstLoginPost("queryMessageDetail", param,
				new ResultInterface<JSONObject>() {

					@Override
					public void onSuccess(JSONObject response) {
						// hideLock runs first in both callbacks, so the lock is released before
						// any view update or error handling.
						hideLock();
						tv_title.setText(response.getString("title"));
						tv_time.setText(response.getString("time"));
						tv_content.setText(response.getString("content"));
					}

					@Override
					public void onError(JSONObject errorMsg) {
						hideLock();
						CsiiHttp.doException(errorMsg, MsgDetailActivity.this);
					}
				});
	}
}
