/*
 * Payment screen for a wash order. onCreate parses the FragParams argument into paramJson and
 * keeps its orderNumber, which getOrderNo returns to the PayInterface caller. onCreateView fills
 * five text views from that JSON: order number, user name, phone number, address and item count.
 * It reads paramJson, so onCreate has to run first.
 */
package com.lk.leyes.frag.pay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.core.module.interfac.PayInterface;
import com.core.module.utils.JsonUtils;
import com.lk.leyes.R;
import com.lk.leyes.frag.BaseFragment;

public class PayForWashFragment extends BaseFragment implements PayInterface {
	private JSONObject paramJson;
	private String orderNo;
	private TextView tv_orderno,tv_orderName,tv_orderPhoton,tv_orderAddress,tv_orderCount;
	
	/**
	 * Wraps args as the fragment arguments. With null args nothing is set, and onCreate leaves
	 * paramJson null.
	 */
	public static PayForWashFragment newInstance(Bundle args) {
		PayForWashFragment mFragment = new PayForWashFragment();
		if (null != args) {
			mFragment.setArguments(args);
		}
		return mFragment;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		Bundle mBundle = getArguments();
		if (null != mBundle) {
			if(mBundle.containsKey("FragParams")) {
				// Only a bundle holding FragParams gives a parsed JSON object; otherwise paramJson
				// stays null.
				paramJson = JSON.parseObject(mBundle.getString("FragParams"));
			}
		}
		// Read once here and shared by the order-number text view and getOrderNo.
		orderNo = JsonUtils.parserJSONObject(paramJson, "orderNumber");
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_pay_wash, container, false);
		tv_orderno = (TextView) rootView.findViewById(R.id.tv_orderno);
		tv_orderno.setText(orderNo);
		tv_orderName = (TextView) rootView.findViewById(R.id.tv_orderName);
		tv_orderName.setText(JsonUtils.parserJSONObject(paramJson, "username"));
		tv_orderPhoton = (TextView) rootView.findViewById(R.id.tv_orderPhoton);
		tv_orderPhoton.setText(JsonUtils.parserJSONObject(paramJson, "phoneNumber"));
		tv_orderAddress = (TextView) rootView.findViewById(R.id.tv_orderAddress);
		tv_orderAddress.setText(JsonUtils.parserJSONObject(paramJson, "address"));
		tv_orderCount = (TextView) rootView.findViewById(R.id.tv_orderCount);
		// The item count is joined with the 件 suffix, so a totalCount of 5 shows as 5件.
		tv_orderCount.setText(JsonUtils.parserJSONObject(paramJson, "totalCount")+"件");
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public String getOrderNo() {
		// Returns the orderNumber read in onCreate.
		return orderNo;
	}

	@Override
	public void updateOrderStatus() {
		
	}
}
