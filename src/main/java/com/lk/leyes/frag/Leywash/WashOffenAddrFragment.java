/*
 * Lists the user's saved addresses and places an order for the one the user picks. The list is
 * fetched again on every resume. The adapter holds both the rows and the single selected position,
 * which item taps update and the submit button reads. An empty result swaps the submit button for
 * add-address controls. The add button asks the host activity, through ActivityCall, to show
 * another fragment. A successful order opens a prompt screen with the returned entity. One
 * specific error status opens a second prompt screen instead, and every other error goes to
 * CsiiHttp.doException.
 */
package com.lk.leyes.frag.Leywash;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.core.module.Entity.WashAddressEntity;
import com.core.module.Entity.WashNotTimeEntity;
import com.core.module.Entity.WashPersonEntity;
import com.core.module.http.CsiiHttp;
import com.core.module.http.ResultInterface;
import com.core.module.utils.JsonUtils;
import com.core.module.utils.ToastUtils;
import com.lk.leyes.R;
import com.lk.leyes.activity.LeyWashActivity;
import com.lk.leyes.activity.LeyWashPromptActivity;
import com.lk.leyes.activity.LeyWashPromptForNotTimeActivity;
import com.lk.leyes.adapter.WashAddressAdapter;
import com.lk.leyes.frag.BaseFragment;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class WashOffenAddrFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private WashAddressAdapter adapter;
	private Button submitBtn, btn_add;
	private TextView tv_add;
	private ListView listView;

	/**
	 * Arguments are attached only when a bundle is given; submitDate later reuses this same bundle
	 * to carry data to the prompt screens.
	 */
	public static WashOffenAddrFragment newInstance(Bundle args) {
		WashOffenAddrFragment mFragment = new WashOffenAddrFragment();
		if (args != null) {
			mFragment.setArguments(args);
		}

		return mFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_leywash_offenaddr, container,
				false);

		submitBtn = (Button) rootView.findViewById(R.id.btn_submit);
		btn_add = (Button) rootView.findViewById(R.id.btn_add);
		tv_add = (TextView) rootView.findViewById(R.id.tv_add);
		listView = (ListView) rootView.findViewById(R.id.listView);
		return rootView;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new WashAddressAdapter(getActivity());
		listView.setAdapter(adapter);
		// Single-choice mode lets at most one row be checked, matching the one selected position
		// the adapter keeps.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(this);
		submitBtn.setOnClickListener(this);
		btn_add.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			submitDate();
			break;

		case R.id.btn_add:
			Bundle mBundle = new Bundle();
			// The host activity reads To_Frag from this bundle to decide which fragment to switch
			// to.
			mBundle.putInt("To_Frag", LeyWashActivity.CALL_RIGHT);
			ActivityCall.callback(mBundle);
			break;

		}
	}

	public void loadData() {
		// showLock blocks the screen until the request finishes, and both callbacks call hideLock
		// first.
		showLock();
		CsiiHttp.requstLoginPost("queryClothesAddress", null, new ResultInterface<JSONObject>() {

			@Override
			public void onSuccess(JSONObject response) {
				hideLock();
				JSONArray array = response.getJSONArray("resultList");
				// A missing or empty resultList switches the screen to its add-address state. The
				// adapter's old rows are not cleared here.
				if (array == null || array.isEmpty()) {
					submitBtn.setVisibility(View.GONE);
					btn_add.setVisibility(View.VISIBLE);
					tv_add.setVisibility(View.VISIBLE);
				} else {
					// The array is serialized back to a string so fastjson can bind each element
					// to a WashAddressEntity.
					List<WashAddressEntity> list = JSON.parseArray(
							array.toJSONString(), WashAddressEntity.class);
					adapter.setData(list);
					submitBtn.setVisibility(View.VISIBLE);
					btn_add.setVisibility(View.GONE);
					tv_add.setVisibility(View.GONE);
				}
			}

			@Override
			public void onError(JSONObject errorMsg) {
				hideLock();
				CsiiHttp.doException(errorMsg, getActivity());
			}
		});

	}

	public void submitDate() {
		// The position comes from the adapter, which onItemClick keeps up to date.
		int pos = adapter.getSelectPosition();
		// With no addresses there is nothing to order, so only a toast is shown.
		if (adapter.getCount() == 0) {
			ToastUtils.showToast(getActivity(), "请先添加地址");
		} else {
			final WashAddressEntity selectedAddr = (WashAddressEntity) adapter
					.getItem(pos);
			
			// An address with an empty delivery address cannot be ordered, and the user gets a
			// toast instead of a request.
			if (StringUtils.isEmpty(selectedAddr.getDeliveryAddress())) {
				ToastUtils.showToast(getActivity(), "该地址不能下单，请等待工作人员完善信息");
			} else {
				JSONObject param = new JSONObject();
				param.put("phoneNumber", selectedAddr.getPhoneNumber());
				param.put("username", selectedAddr.getUsername());
				param.put("addressId", selectedAddr.getAddressId());
				showLock();

				CsiiHttp.requstLoginPost("generateClothesOrder", param,
						new ResultInterface<JSONObject>() {

							@Override
							public void onSuccess(JSONObject response) {
								hideLock();
								WashPersonEntity entity = JSON.parseObject(
										response.getJSONObject("result")
												.toJSONString(),
										WashPersonEntity.class);
								// The fragment's own arguments bundle is cleared and refilled, so
								// the prompt screen receives only To_Frag and WashEntity.
								Bundle wash = getArguments();
								wash.clear();
								wash.putInt("To_Frag", LeyWashPromptActivity.PROMPT_SUCCESS);
								wash.putParcelable("WashEntity", entity);
								startActivity(LeyWashPromptActivity.class,
										wash, false);
							}

							@Override
							public void onError(JSONObject errorMsg) {
								hideLock();
								// Only this one status is handled here; its result field carries a
								// WashNotTimeEntity, while every other error goes to the shared
								// error handler.
								if (JsonUtils.parserJSONObject(errorMsg,
										"status").equals("000010")) {
									WashNotTimeEntity entity = JSON
											.parseObject(
													errorMsg.getString("result"),
													WashNotTimeEntity.class);
									// The selected address's phone, username and id are copied
									// onto the parsed entity, so the not-time prompt screen has
									// them alongside the server's data.
									entity.setPhone(selectedAddr.getPhoneNumber());
									entity.setUsername(selectedAddr.getUsername());
									entity.setAddressId(selectedAddr.getAddressId());
									Bundle wash = getArguments();
									wash.clear();
									wash.putInt("To_Frag", LeyWashPromptForNotTimeActivity.PROMPT_NOTTIME);
									wash.putParcelable("WashEntity", entity);
									startActivity(
											LeyWashPromptForNotTimeActivity.class,
											wash, false);
								} else {
									CsiiHttp.doException(errorMsg,
											getActivity());
								}
							}
						});

			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The selection is stored in the adapter and the list is redrawn, so rows can show the new
		// choice and submitDate reads it.
		adapter.setSelectPosition(position);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		// Reloading on each resume means the list matches the server whenever the fragment comes
		// back to the foreground.
		loadData();
		super.onResume();
	}

}
