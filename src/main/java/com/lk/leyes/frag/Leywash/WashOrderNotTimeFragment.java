/*
 * Shows the wash-order screen for a booking made without a chosen service time, and sends the
 * order when the user confirms. The entity arrives in the arguments under "WashEntity" and is read
 * once in onCreate; onCreateView fills the service-time text from it and wires both buttons to
 * onClick. Submit runs submitDate, which posts the order, opens the prompt activity with a result
 * code on success or on a known error status, and finishes the host activity on any reply. Cancel
 * sends no request and only reports BACK to the host through ActivityCall. The arguments bundle is
 * shared state: the transaction name is read from it, and it is later cleared and refilled to
 * carry the result onward.
 */
package com.lk.leyes.frag.Leywash;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.core.module.Entity.WashNotTimeEntity;
import com.core.module.Entity.WashPersonEntity;
import com.core.module.http.CsiiHttp;
import com.core.module.http.ResultInterface;
import com.core.module.utils.JsonUtils;
import com.lk.leyes.R;
import com.lk.leyes.activity.LeyWashPromptActivity;
import com.lk.leyes.activity.LeyWashPromptForNotTimeActivity;
import com.lk.leyes.frag.BaseFragment;

import org.apache.commons.lang.StringUtils;

@SuppressLint("ValidFragment")
@SuppressWarnings({ "rawtypes", "unchecked" })
public class WashOrderNotTimeFragment extends BaseFragment implements
		View.OnClickListener {
	private Button btn_cancel, btn_submit;
	private TextView tv_nottime;
	// Read from this fragment's own arguments in onCreate, so a fragment the system rebuilds has it.
	private WashNotTimeEntity notTimeEntity;

	// With null args, the arguments are not set.
	public static WashOrderNotTimeFragment newInstance(Bundle args) {
		WashOrderNotTimeFragment mFragment = new WashOrderNotTimeFragment();
		if (args != null) {
			mFragment.setArguments(args);
		}
		return mFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		notTimeEntity = (WashNotTimeEntity) getArguments().get("WashEntity");
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_leywash_ordernottime,
				container, false);
		tv_nottime = (TextView) rootView.findViewById(R.id.tv_nottime);
		// The layout string is a format pattern with one slot, filled with the entity's service
		// time.
		tv_nottime.setText(String.format(getResources().getString(
				R.string.glad_wash_not_servertime), notTimeEntity.getServiceTime()));
		btn_cancel = (Button) rootView.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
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
		switch (v.getId()) {
		case R.id.btn_submit:
			submitDate();
			break;
		case R.id.btn_cancel:
			Bundle cancel = new Bundle();
			cancel.putInt("To_Frag", LeyWashPromptForNotTimeActivity.BACK);
			// The host activity decides what BACK does; this fragment only passes the code.
			ActivityCall.callback(cancel);
			break;
		}
	}

	public void submitDate() {
		JSONObject param = new JSONObject();
		param.put("phoneNumber", notTimeEntity.getPhone());
		param.put("username", notTimeEntity.getUsername());
		// An address name wins over an address id, and an id of -1 counts as none, so with an
		// empty name and an id of -1 neither key is sent.
		String address = notTimeEntity.getAddressName();
		if (!StringUtils.isEmpty(address)) {
			param.put("address", notTimeEntity.getAddressName());
		} else {
			if (notTimeEntity.getAddressId() != -1) {
				param.put("addressId", notTimeEntity.getAddressId());
			}
		}
		param.put("falg", "true");
		// The lock shown here is hidden again only on the error path; on success the host activity
		// is finished instead.
		showLock();
		// The butler screens name their own transaction; a wash booking names none.
		CsiiHttp.requstLoginPost(getArguments().getString("Trans", "generateClothesOrder"), param,
				new ResultInterface<JSONObject>() {

					@Override
					public void onSuccess(JSONObject response) {
						// The reply's "result" object is mapped to the person entity that the
						// success prompt shows.
						WashPersonEntity entity = JSON.parseObject(response
								.getJSONObject("result").toJSONString(),
								WashPersonEntity.class);
						// The fragment's own arguments bundle is cleared and reused as the extras,
						// so the order fields and the transaction name do not travel on to the
						// prompt.
						Bundle wash = getArguments();
						wash.clear();
						wash.putInt("To_Frag", LeyWashPromptActivity.PROMPT_SUCCESS);
						wash.putParcelable("WashEntity", entity);
						startIntent(wash, LeyWashPromptActivity.class);
						getActivity().finish();
					}

					@Override
					public void onError(JSONObject errorMsg) {
						hideLock();
						// Status 000003 leads to the out-of-area prompt, 000006 to the fail
						// prompt, and any other status to the shared error handling; the host
						// activity is finished in all three cases.
						String status = JsonUtils.parserJSONObject(errorMsg, "status");
						if (status.equals("000003")) {
							Bundle wash = getArguments();
							wash.clear();
							wash.putInt("To_Frag", LeyWashPromptActivity.PROMPT_OUTOFAREA);
							startIntent(wash, LeyWashPromptActivity.class);
						} else {
							if (status.equals("000006")) {
								Bundle wash = getArguments();
								wash.clear();
								wash.putInt("To_Frag", LeyWashPromptActivity.PROMPT_FAIL);
								startIntent(wash, LeyWashPromptActivity.class);
							} else {
								CsiiHttp.doException(errorMsg, getActivity());
							}
						}
						getActivity().finish();
					}
				});
	}

	// The bundle's entries are copied into the intent's extras before the start, and the slide
	// transition is then applied to the host activity.
	private void startIntent(Bundle bundle, Class cls) {
		Intent intent = new Intent(getActivity(), cls);
		intent.putExtras(bundle);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_left_out);
	}
}
