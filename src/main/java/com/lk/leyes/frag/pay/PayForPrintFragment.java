/*
 * Payment screen for a print order. onCreate parses the FragParams argument as JSON and keeps its
 * orderNum value, which getOrderNo returns to the PayInterface caller. onCreateView shows that
 * number and the printed count.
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

public class PayForPrintFragment extends BaseFragment implements PayInterface {
	private JSONObject paramJson;
	private String orderNo;
	private TextView tv_orderno,tv_ordercount;
	
	/**
	 * A null args sets no arguments, which leaves paramJson null in onCreate.
	 */
	public static PayForPrintFragment newInstance(Bundle args) {
		PayForPrintFragment mFragment = new PayForPrintFragment();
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
				paramJson = JSON.parseObject(mBundle.getString("FragParams"));
			}
		}
		// The print payload names the order number orderNum, unlike the orderNumber key read by
		// the wash and butler screens.
		orderNo = JsonUtils.parserJSONObject(paramJson, "orderNum");
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_pay_print, container, false);
		tv_orderno = (TextView) rootView.findViewById(R.id.tv_orderno);
		tv_orderno.setText(orderNo);
		tv_ordercount = (TextView) rootView.findViewById(R.id.tv_ordercount);
		// The count is joined with the 张 suffix, so a currentNumber of 3 shows as 3张.
		tv_ordercount.setText(JsonUtils.parserJSONObject(paramJson, "currentNumber")+"张");
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public String getOrderNo() {
		// Holds the value read in onCreate, so it has a value only after that step.
		return orderNo;
	}

	@Override
	public void updateOrderStatus() {
		
	}
}
