/*
 * Entry page of the wash feature: a two-row menu (price list, my orders), a wave view that starts
 * an order, and a call button. Navigation writes To_Frag into the fragment's arguments bundle and
 * passes it to ActivityCall.callback. Actions that need an account check UserManager.isLogin and
 * otherwise show one shared login dialog, which navigates to loginToFrag after login. Starting an
 * order while logged in first queries saved addresses to choose between the address page and the
 * add-address page.
 */
package com.lk.leyes.frag.Leywash;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.core.module.http.CsiiHttp;
import com.core.module.http.ResultInterface;
import com.lk.leyes.R;
import com.lk.leyes.activity.LeyWashActivity;
import com.lk.leyes.adapter.WashGuideAdapter;
import com.lk.leyes.frag.BaseFragment;
import com.lk.leyes.user.UserManager;
import com.lk.leyes.widget.AlertConfirmDialog;
import com.lk.leyes.widget.AlertLoginDialog;
import com.lk.leyes.widget.SeismicWaveView;

import org.apache.commons.lang.StringUtils;

public class WashGuideFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Parallel to icons; the list row position in onItemClick is the index into both arrays.
	 */
	private String[] menus = { "洗衣价位列表", "我的洗衣订单" };
	private int[] icons = { R.drawable.ic_ws_price, R.drawable.ic_ws_order };

	private Button btn_phone;
	private SeismicWaveView swv_wash;
	private AlertLoginDialog loginDialog;
	// the page the latest login request goes on to
	private int loginToFrag;
	private AlertConfirmDialog callDialog;
	private ListView listView;
	private WashGuideAdapter adapter;
	private String callPhone;

	public static WashGuideFragment newInstance(Bundle args) {
		WashGuideFragment mFragment = new WashGuideFragment();
		if (args != null)
			mFragment.setArguments(args);
		return mFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The number is read once here and is used both as the dialog text and as the tel: URI.
		callPhone = getResources().getString(R.string.glad_wash_call_phone);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_leywash_guide, container,
				false);
		btn_phone = (Button) rootView.findViewById(R.id.btn_phone);
		swv_wash = (SeismicWaveView) rootView.findViewById(R.id.swv_wash);
		listView = (ListView) rootView.findViewById(R.id.listView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Listeners are attached here, after onCreateView has looked up the views.
		btn_phone.setOnClickListener(this);
		swv_wash.setOnClickListener(this);
		adapter = new WashGuideAdapter(getActivity(), menus, icons);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * 显示登录Dialog
	 */
	private void showLogin(final int toFrag) {
		// The dialog and its listener are created on the first call and reused after that. After a
		// successful login, the arguments bundle is sent back with the To_Frag of the latest call.
		loginToFrag = toFrag;
		if (loginDialog == null) {
			loginDialog = new AlertLoginDialog(getActivity(),
					new AlertLoginDialog.LoginListener() {

						@Override
						public void onLoginListener(JSONObject response) {
							Bundle wash = getArguments();
							wash.putInt("To_Frag", loginToFrag);
							ActivityCall.callback(wash);
						}
					});
		}
		loginDialog.show();
	}

	/**
	 * 显示确认电话号码Dialog
	 */
	private void showAlert() {
		// With an empty number no dialog is shown.
		if (!StringUtils.isEmpty(callPhone)) {
			// Built once, so its message is the number read in onCreate.
			if (callDialog == null) {
				callDialog = new AlertConfirmDialog(getActivity());
				callDialog.setMessage(callPhone);
				callDialog.setPositiveOnClick(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// ACTION_CALL dials straight away instead of opening the dialer, which
						// needs the CALL_PHONE permission.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri
								.parse("tel:" + callPhone));
						startActivity(intent);
						callDialog.dismiss();
					}
				});
			}
			callDialog.show();
		}
	}

	/**
	 * 查询洗衣地址，有地址则进入下单页，否则进入添加地址页
	 */
	private void switchWithADD() {
		// Both callbacks hide the lock before doing anything else.
		showLock();
		CsiiHttp.requstLoginPost(
				"queryClothesAddress", null, new ResultInterface<JSONObject>() {

					@Override
					public void onSuccess(JSONObject response) {
						hideLock();
						JSONArray array = response.getJSONArray("resultList");
						Bundle wash = getArguments();
						// A non-empty address list leads to the address page. An empty or missing
						// list leads to the add-address page with Frag_Level 2.
						if (array != null && !array.isEmpty()) {
							wash.putInt("To_Frag", LeyWashActivity.GLADWASH_ADDRESS);
							ActivityCall.callback(wash);
						} else {
							wash.putInt("To_Frag", LeyWashActivity.GLADWASH_ADDADDRESS);
							wash.putInt("Frag_Level", 2);
							ActivityCall.callback(wash);
						}
					}

					@Override
					public void onError(JSONObject errorMsg) {
						hideLock();
						CsiiHttp.doException(errorMsg, getActivity());
					}
				});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.swv_wash:
			if (UserManager.isLogin) {
				switchWithADD();
			} else {
				// After login from here the flow goes straight to the address page, without the
				// address query that switchWithADD makes.
				showLogin(LeyWashActivity.GLADWASH_ADDRESS);
			}
			break;
		case R.id.btn_phone:
			showAlert();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Row 0 (price list) needs no login; row 1 (orders) does.
		switch (position) {
		case 0:
			Bundle price = getArguments();
			price.putInt("To_Frag", LeyWashActivity.GLADWASH_PRICE);
			ActivityCall.callback(price);
			break;
		case 1:
			if (UserManager.isLogin) {
				Bundle wash = getArguments();
				wash.putInt("To_Frag", LeyWashActivity.GLADWASH_ORDERLIST);
				ActivityCall.callback(wash);
			} else {
				showLogin(LeyWashActivity.GLADWASH_ORDERLIST);
			}
			break;
		}
	}
}
