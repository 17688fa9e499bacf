/*
 * Form that places a wash order from a name, a phone number and an address. The phone field is
 * filled from UserManager. The address comes from the cached MapLocation.LocalAddr or a new
 * location fix, and a String event later overwrites it. Confirm checks the fields and posts
 * generateClothesOrder. Success and three known error statuses each clear the arguments bundle,
 * set To_Frag and start a prompt activity, while other errors go to CsiiHttp.doException. Location
 * updates are stopped in onDestroy.
 */
package com.lk.leyes.frag.Leywash;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.core.module.Entity.WashNotTimeEntity;
import com.core.module.Entity.WashPersonEntity;
import com.core.module.http.CsiiHttp;
import com.core.module.http.ResultInterface;
import com.core.module.map.MapLocation;
import com.core.module.utils.JsonUtils;
import com.core.module.utils.ToastUtils;
import com.lk.leyes.R;
import com.lk.leyes.activity.LeyWashPromptActivity;
import com.lk.leyes.activity.LeyWashPromptForNotTimeActivity;
import com.lk.leyes.activity.MapActivity;
import com.lk.leyes.frag.BaseFragment;
import com.lk.leyes.user.UserManager;

import org.apache.commons.lang.StringUtils;

public class WashInsertAddrFragment extends BaseFragment implements
		View.OnClickListener {

	private EditText et_name, et_phone, et_address;
	private Button btn_confirm;
	private ImageView iv_location;

	public static WashInsertAddrFragment newInstance(Bundle args) {
		WashInsertAddrFragment mFragment = new WashInsertAddrFragment();
		if (args != null)
			mFragment.setArguments(args);
		return mFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerEventBus();
	}

	/**
	 * Called on the main thread for String events after registerEventBus in onCreate; each one
	 * replaces whatever address is in the field.
	 */
	public void onEventMainThread(String address) {
		et_address.setText(address);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_leywash_insertaddr,
				container, false);
		et_name = (EditText) rootView.findViewById(R.id.et_name);
		et_phone = (EditText) rootView.findViewById(R.id.et_phone);
		et_address = (EditText) rootView.findViewById(R.id.et_address);
		btn_confirm = (Button) rootView.findViewById(R.id.btn_confirm);
		iv_location = (ImageView) rootView.findViewById(R.id.location_icon);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		btn_confirm.setOnClickListener(this);
		iv_location.setOnClickListener(this);
		
		et_phone.setText(UserManager.getInstance().getMobiePhone());
		
		// The cached address is used when present. Otherwise location is started and the field is
		// filled from the callback, and a null fix leaves the field as it was.
		if (MapLocation.LocalAddr != null) {
			et_address.setText(MapLocation.LocalAddr);
		} else {
			MapLocation.getInstance().start(getActivity().getApplicationContext())
					.onLocationCallBack(new MapLocation.LocationCallBack() {

						@Override
						public void onLocation(BDLocation location) {
							if (location != null)
								et_address.setText(location.getAddrStr());
						}
					});
		}
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.btn_confirm) {
			final String name = et_name.getText().toString().trim();
			final String phone = et_phone.getText().toString().trim();
			final String address = et_address.getText().toString().trim();

			// The length check comes first, so a 17-character name is rejected even when the phone
			// is empty. Only name and phone must be non-empty; the address may be blank.
			if (name.length() > 16) {
				ToastUtils.showToast(getActivity(), "姓名太长，参考：王女士");
			} else if (!StringUtils.isEmpty(name)
					&& !StringUtils.isEmpty(phone)) {
				JSONObject param = new JSONObject();
				param.put("phoneNumber", phone);
				param.put("address", address);
				param.put("username", name);
				showLock();
				CsiiHttp.requstLoginPost(
						"generateClothesOrder", param,
						new ResultInterface<JSONObject>() {

							@Override
							public void onSuccess(JSONObject response) {
								hideLock();
								// The order details in the success result's result object are
								// parsed into WashPersonEntity for the prompt page.
								WashPersonEntity entity = JSON
										.parseObject(
												response.getJSONObject("result")
														.toJSONString(),
												WashPersonEntity.class);
								Bundle wash = getArguments();
								// Clearing drops every earlier key, so the prompt activity
								// receives only To_Frag and the entity.
								wash.clear();
								wash.putInt("To_Frag", LeyWashPromptActivity.PROMPT_SUCCESS);
								wash.putParcelable("WashEntity", entity);
								startActivity(LeyWashPromptActivity.class,
										wash, true);
							}

							@Override
							public void onError(JSONObject errorMsg) {
								hideLock();
								// The status string chooses the prompt page: 000003 out of area,
								// 000006 fail, 000010 no free time slot, anything else the generic
								// handler.
								String status = JsonUtils.parserJSONObject(
										errorMsg, "status");
								if (status.equals("000003")) {
									Bundle wash = getArguments();
									wash.clear();
									wash.putInt("To_Frag", LeyWashPromptActivity.PROMPT_OUTOFAREA);
									startActivity(LeyWashPromptActivity.class,
											wash, true);
								} else if (status.equals("000006")) {
									Bundle wash = getArguments();
									wash.clear();
									wash.putInt("To_Frag", LeyWashPromptActivity.PROMPT_FAIL);
									startActivity(LeyWashPromptActivity.class,
											wash, true);
								}
								// 时间段已经约满的订单
								else if (status.equals("000010")) {
									WashNotTimeEntity entity = JSON
											.parseObject(
													errorMsg.getString("result"),
													WashNotTimeEntity.class);
									// The form values are copied into the entity so the no-time
									// prompt has name, phone and address without the form.
									entity.setPhone(phone);
									entity.setUsername(name);
									entity.setAddressName(address);
									Bundle wash = getArguments();
									wash.clear();
									wash.putInt("To_Frag", LeyWashPromptForNotTimeActivity.PROMPT_NOTTIME);
									wash.putParcelable("WashEntity", entity);

									startActivity(
											LeyWashPromptForNotTimeActivity.class,
											wash, true);
								}
								// 其他
								else {
									CsiiHttp.doException(errorMsg,
											getActivity());
								}
							}
						});
			} else {
				// Shown when the name or the phone is empty after trimming.
				ToastUtils.showToast(getActivity(), "请输入完整内容");
			}
		} else if (v.getId() == R.id.location_icon) {
			Intent intent = new Intent(getActivity(), MapActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onDestroy() {
		// Stops the location updates that onActivityCreated may have started.
		MapLocation.getInstance().stop();
		super.onDestroy();
	}
}
