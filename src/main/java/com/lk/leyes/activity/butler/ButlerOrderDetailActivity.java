/*
 * Shows one butler-service order, fetched from queryManagerOrderDetail using the orderId extra. It
 * fills the labels from format strings, builds a timeline of status entries and sets the pay
 * button's state. onCreate must run init before loadData so that orderId is set, and initView
 * before any response arrives so that setData has views to fill. The fetched JSON is kept in
 * orderDetailJson and passed whole to PayActivity, and a successful payment result calls loadData
 * again, which rebuilds the screen. Tapping the staff phone number opens a confirm dialog that
 * places the call.
 */
package com.lk.leyes.activity.butler;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.core.module.http.CsiiHttp;
import com.core.module.http.ResultInterface;
import com.core.module.image.ImageLoader;
import com.lk.leyes.R;
import com.lk.leyes.activity.PayActivity;
import com.lk.leyes.widget.AlertConfirmDialog;
import com.lk.leyes.widget.CircleImageView;
import com.umeng.socialize.utils.Log;

import org.apache.commons.lang.StringUtils;

/**
 * 功能描述：订单详情
 */
public class ButlerOrderDetailActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Request code that onActivityResult matches to recognise the payment screen's result.
	 */
	private static final int REQUESTCODE_PAY = 1;
	private TextView tv_orderNum;
	private TextView tv_orderTime;
	private TextView tv_userName;
	private TextView tv_phoneNum;
	private TextView tv_addr;
	private TextView tv_price;
	private TextView tv_staffName;
	private TextView tv_staffPhoneNum;
	private CircleImageView ci_staffHeader;
	private LinearLayout ll_order_process;
	private Button btn_pay;
	private String orderId;
	private com.android.volley.toolbox.ImageLoader.ImageListener washimgListener;
	private ImageLoader mLoader;
	/**
	 * Set on each successful load; the pay click reads it, and that click is only wired up after
	 * it has been set.
	 */
	private JSONObject orderDetailJson;
	private AlertConfirmDialog callDialog;
	/**
	 * Null until the detail has loaded, so showAlert does nothing before then.
	 */
	private String staffPhoneNum;
	private Button back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_butler_order_detail);
		init();
		initView();
		loadData();

	}

	private void init() {
		orderId = getIntent().getStringExtra("orderId");
		mLoader = ImageLoader.getInstance();

	}

	private void initView() {
		tv_orderNum = (TextView) findViewById(R.id.butler_tv_ordernum);
		tv_orderTime = (TextView) findViewById(R.id.butler_tv_ordertime);
		tv_userName = (TextView) findViewById(R.id.butler_tv_username);
		tv_phoneNum = (TextView) findViewById(R.id.butler_tv_phonenum);
		tv_addr = (TextView) findViewById(R.id.butler_tv_address);
		tv_price = (TextView) findViewById(R.id.butler_price);
		tv_staffName = (TextView) findViewById(R.id.tv_name);
		tv_staffPhoneNum = (TextView) findViewById(R.id.tv_phonenum);
		ci_staffHeader = (CircleImageView) findViewById(R.id.cv_head);
		ll_order_process = (LinearLayout) findViewById(R.id.butler_process);
		btn_pay = (Button) findViewById(R.id.btn_submit);
		back = (Button) findViewById(R.id.top_left);
		back.setOnClickListener(this);
		tv_staffPhoneNum.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				showAlert();
			}
		});
	}

	private void loadData() {
		JSONObject param = new JSONObject();
		param.put("orderId", orderId);
		CsiiHttp.requstLoginPost("queryManagerOrderDetail", param,
				new ResultInterface<JSONObject>() {

					@Override
					public void onSuccess(JSONObject response) {

						// setData expects staffInfo and statusDesc to be present inside this
						// result object.
						orderDetailJson = response.getJSONObject("result");
						Log.i("json", orderDetailJson.toString());
						setData(orderDetailJson);
					}

					@Override
					public void onError(JSONObject errorMsg) {
						CsiiHttp.doException(errorMsg,
								ButlerOrderDetailActivity.this);
					}

				});
	}

	protected void setData(JSONObject data) {
		tv_orderNum.setText(String.format(
				getResources().getString(R.string.butler_order_num),
				data.getString("orderNumber")));
		tv_orderTime.setText(String.format(
				getResources().getString(R.string.butler_order_time),
				data.getString("orderDate")));
		tv_userName.setText(String.format(
				getResources().getString(R.string.glad_wash_order_username),
				data.getString("username")));
		tv_phoneNum.setText(String.format(
				getResources().getString(R.string.glad_wash_order_phonenum),
				data.getString("phoneNumber")));
		tv_addr.setText(String.format(
				getResources().getString(R.string.glad_wash_order_address),
				data.getString("address")));
		tv_price.setText(String.format(
				getResources().getString(R.string.butler_order_tprice),
				data.getString("price")));
		JSONObject staffInfo = data.getJSONObject("staffInfo");
		tv_staffName.setText(String.format(
				getResources().getString(R.string.glad_wash_person_name),
				staffInfo.getString("realName")));

		tv_staffPhoneNum
				.setText(String
						.format(getResources().getString(
								R.string.glad_wash_person_phonenum),
								staffInfo.getString("phoneNumber")));
		// The raw number is kept apart from the formatted label so the dialer gets only the
		// number.
		staffPhoneNum = staffInfo.getString("phoneNumber");
		JSONArray statusDesc = data.getJSONArray("statusDesc");
		setProcess(statusDesc);

		// fastjson's getIntValue yields 0 for a missing key; for example, payStatus 0 with
		// orderStatus 2 makes the button payable, while orderStatus 0 greys it out.
		if(data.getIntValue("payStatus")==1){ //已付款时无法再次进入支付
			btn_pay.setClickable(false);
			btn_pay.setText(R.string.glad_wash_order_paied);
			btn_pay.setBackgroundColor(getResources().getColor(R.color.app_green));
		}else if (data.getIntValue("orderStatus") >0) {
			btn_pay.setClickable(true);
			btn_pay.setOnClickListener(this);
		}else{
			btn_pay.setBackgroundColor(Color.GRAY);
			btn_pay.setClickable(false);
		}

	}

	private void setProcess(JSONArray statusDesc) {
		ll_order_process.setVisibility(View.VISIBLE);
		// Clearing first keeps a reload after payment from duplicating the timeline rows.
		ll_order_process.removeAllViews();
		for (int i = 0; i < statusDesc.size(); i++) {
			JSONObject json = statusDesc.getJSONObject(i);
			LinearLayout info = new LinearLayout(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 8, 0, 0);
			info.setLayoutParams(lp);
			info.setOrientation(LinearLayout.HORIZONTAL);
			String imgurl = json.getString("clothesImageUrl");
			// A row gets an image column only when clothesImageUrl is non-empty; the text column
			// is always added.
			if (imgurl != null && !StringUtils.isEmpty(imgurl)) {
				LinearLayout imgly = new LinearLayout(this);
				imgly.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
				imgly.setOrientation(LinearLayout.HORIZONTAL);
				imgly.setPadding(20, 0, 0, 0);
				imgly.setGravity(Gravity.CENTER);
				ImageView imageView = new ImageView(this);
				// These sizes and paddings are raw pixels, not dp; setTextSize below uses sp.
				imageView.setLayoutParams(new LinearLayout.LayoutParams(235,
						168));
				// imgurl is treated as a path relative to a fixed server base.
				mLoader.loadImageView("http://www.shop.example:80/lottery-api/"+imgurl, imageView);
				imgly.addView(imageView);
				info.addView(imgly);
			}
			LinearLayout textly = new LinearLayout(this);
			textly.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			textly.setOrientation(LinearLayout.VERTICAL);
			TextView tv_content = new TextView(this);
			tv_content.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			tv_content.setTextColor(getResources().getColor(R.color.orderblack));
			tv_content.setTextSize(14);
			tv_content.setPadding(50, 35, 35, 15);
			tv_content.setText(json.getString("content"));
			textly.addView(tv_content);
			TextView tv_time = new TextView(this);
			tv_time.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			tv_time.setTextColor(getResources().getColor(R.color.orderblack));
			tv_time.setTextSize(14);
			tv_time.setPadding(50, 15, 35, 35);
			tv_time.setText(json.getString("time"));
			textly.addView(tv_time);
			info.addView(textly);
			ll_order_process.addView(info);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			finish();
			break;
		case R.id.btn_submit:
			Intent order = new Intent(ButlerOrderDetailActivity.this,
					PayActivity.class);
			order.putExtra("PayWhat", PayActivity.FRAG_PAYFORBUTLER);
			// The whole detail JSON goes to the payment screen as a string.
			order.putExtra("FragParams", orderDetailJson.toJSONString());
			startActivityForResult(order, REQUESTCODE_PAY);
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A reload happens only for an OK payment result that carries FragParams; any other result
		// goes to the superclass.
		if (resultCode == RESULT_OK && requestCode == REQUESTCODE_PAY) {
			if (data != null && data.hasExtra("FragParams")) {
				loadData();// 更新订单详情
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	
	private void showAlert() {
		if (!StringUtils.isEmpty(staffPhoneNum)) {
			// The dialog is built once and reused, and its message is set only at that time.
			if (callDialog == null) {
				callDialog = new AlertConfirmDialog(ButlerOrderDetailActivity.this);
				callDialog.setMessage(staffPhoneNum);
				// 获得当前对话框“是”按钮
				callDialog.setPositiveOnClick(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
	
						// ACTION_CALL places the call directly instead of opening the dialer,
						// which Android allows only with the CALL_PHONE permission; the number is
						// read from staffPhoneNum when the button is tapped.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
								+ staffPhoneNum));// 调用系统的拨号服务实现电话拨打功能
						startActivity(intent);
						callDialog.dismiss();
					}
				});
			}
			callDialog.show();
		}
	}

}
