/*
 * Shows one print-order help page: the order's number, amount, creation date and code, a list of
 * questions, a usage-flow row and, optionally, a more-orders row. All data comes from the JSON
 * string passed in the arguments under FragParams. onCreate parses it, onCreateView then builds
 * the list adapter, and onActivityCreated fills the text fields. Tapping a question or the flow
 * row opens another screen with part of that JSON, while the more row hands the arguments to
 * ActivityCall.
 */
package com.lk.leyes.frag.slid.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.core.module.utils.JsonUtils;
import com.lk.leyes.R;
import com.lk.leyes.activity.SlidHelpActivity;
import com.lk.leyes.activity.SlidHelpQuestionActivity;
import com.lk.leyes.activity.SlidUseFlowActivity;
import com.lk.leyes.adapter.SlidHelpQuestionAdapter;
import com.lk.leyes.frag.BaseFragment;

import org.apache.commons.lang.StringUtils;

/**
 * @overview 打印订单
 *
 */
public class SlidPrintHelpFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private boolean					mIsMore;
	private SlidHelpQuestionAdapter	adapter;
	private JSONArray				jsonArray;
	private JSONObject				jsonObject;
	private TextView				tv_ordernum, tv_price, tv_orderdate, tv_code;
	private ListView				listView;
	private RelativeLayout			layout_more, layout_flow;

	public SlidPrintHelpFragment() {
	}

	/**
	 * With null args no arguments are set, so isMore is lost and the page gets no data; callers
	 * pass a bundle holding FragParams.
	 */
	public static SlidPrintHelpFragment newInstance(Bundle args, boolean isMore) {
		SlidPrintHelpFragment mFragment = new SlidPrintHelpFragment();
		if (args != null) {
			args.putBoolean("isMore", isMore);
			mFragment.setArguments(args);
		}
		return mFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Kept in the arguments, so a page the system re-creates still knows it.
		mIsMore = bundle != null && bundle.getBoolean("isMore");
		// Without FragParams both jsonObject and jsonArray stay null, yet refreshDate and the
		// click handlers read jsonObject, so the arguments must carry it.
		if (bundle != null && bundle.containsKey("FragParams")) {
			jsonObject = JSON.parseObject(bundle.getString("FragParams"));
			// printQuestion holds the question list; the adapter receives this array as is.
			jsonArray = JsonUtils.parserArray(jsonObject, "printQuestion");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_slid_help_print, container, false);
		tv_ordernum = (TextView) rootView.findViewById(R.id.tv_ordernum);
		tv_price = (TextView) rootView.findViewById(R.id.tv_price);
		tv_orderdate = (TextView) rootView.findViewById(R.id.tv_orderdate);
		tv_code = (TextView) rootView.findViewById(R.id.tv_code);
		layout_more = (RelativeLayout) rootView.findViewById(R.id.layout_more);
		// The more row listens for clicks only while it is shown.
		if (mIsMore) {
			layout_more.setVisibility(View.VISIBLE);
			layout_more.setOnClickListener(this);
		} else {
			layout_more.setVisibility(View.GONE);
		}
		layout_flow = (RelativeLayout) rootView.findViewById(R.id.layout_flow);
		layout_flow.setOnClickListener(this);
		listView = (ListView) rootView.findViewById(R.id.listView);
		// Built after onCreate, so jsonArray is already parsed here.
		adapter = new SlidHelpQuestionAdapter(getActivity(), jsonArray);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the text views exist when refreshDate fills them.
		refreshDate();
	}

	private void refreshDate() {
		// Each string resource is a format with one slot. A null or empty value is replaced
		// through emptyData by placeholder text.
		tv_ordernum.setText(String.format(getResources().getString(R.string.slid_print_ordernumer), emptyData(jsonObject.getString("orderNumber"))));
		tv_price.setText(String.format(getResources().getString(R.string.slid_print_payamount), emptyData(jsonObject.getString("totalPrice"))));
		tv_orderdate.setText(String.format(getResources().getString(R.string.slid_print_createdate), emptyData(jsonObject.getString("createDate"))));
		tv_code.setText(String.format(getResources().getString(R.string.slid_print_fechcode), emptyData(jsonObject.getString("code"))));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_more: {
				// Changes the fragment's own arguments in place: To_Frag joins FragParams and
				// isMore before the bundle goes to ActivityCall, and later getArguments reads see
				// it too.
				Bundle more = getArguments();
				more.putInt("To_Frag", SlidHelpActivity.FRAG_HELP_PRINTORDERS);
				ActivityCall.callback(more);
				break;
			}
			case R.id.layout_flow:
				Intent intent = new Intent(getActivity(), SlidUseFlowActivity.class);
				Bundle mBundle = new Bundle();
				// Only the printOperation part of the order JSON goes to the flow screen, under
				// the same FragParams key.
				mBundle.putString("FragParams", jsonObject.getString("printOperation"));
				intent.putExtras(mBundle);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row position is the array index, matching the adapter built from this same array.
		JSONObject object = jsonArray.getJSONObject(position);
		// Writes the order's orderId into the question object itself, which also changes the
		// element in jsonArray, so the question screen gets question and order id in one JSON
		// string.
		object.put("orderId", jsonObject.getString("orderId"));
		Intent intent = new Intent(getActivity(), SlidHelpQuestionActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("To_Frag", SlidHelpQuestionActivity.FRAG_HELP_QUESTION);
		bundle.putString("FragParams", object.toJSONString());
		intent.putExtras(bundle);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	private String emptyData(String value) {
		// StringUtils.isEmpty is true for both null and the empty string.
		return StringUtils.isEmpty(value) ? "暂无数据" : value;
	}

}
