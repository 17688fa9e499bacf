/*
 * Shows one page of the price list: a single category's items in a grid, with an optional footer.
 * The category entity is carried as a JSON string in the arguments under "data" and parsed back in
 * onCreate, so the page survives being rebuilt by the system. onActivityCreated adds the footer,
 * then attaches a WashPriceAdapter and gives it the category's items.
 */
package com.lk.leyes.frag.Leywash;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.core.module.Entity.WashPriceEntity;
import com.lk.leyes.R;
import com.lk.leyes.adapter.WashPriceAdapter;
import com.lk.leyes.widget.GridViewWithHeaderAndFooter;

@SuppressLint("ValidFragment")
@SuppressWarnings({ "rawtypes", "unchecked" })
public class WashPriceItemFragment extends Fragment {
	private GridViewWithHeaderAndFooter listView;
	private WashPriceAdapter adapter;
	private WashPriceEntity mData;

	// The system re-creates fragments through a public no-argument constructor; onCreate then
	// reads the category from the restored arguments.
	public WashPriceItemFragment() {
	}

	// The category is kept in the arguments, so the fragment the system rebuilds has it too.
	public WashPriceItemFragment(WashPriceEntity data) {
		Bundle args = new Bundle();
		args.putString("data", JSON.toJSONString(data));
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mData = JSON.parseObject(getArguments().getString("data"), WashPriceEntity.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.frag_leywash_price_item,
				container, false);
		listView = (GridViewWithHeaderAndFooter) rootView
				.findViewById(R.id.list_clothes_View);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		addFooterView();
		adapter = new WashPriceAdapter(getActivity());
		listView.setAdapter(adapter);
		adapter.setData(mData.getData());

	}

	@SuppressLint("InflateParams")
	private void addFooterView() {
		TextView tv1, tv2;
		String name = mData.getName();
		// The footer depends on the category name: the first two names get a one-line note, the
		// third name gets one line of care text, and any other name gets no footer.
		if (name.equals("上装") || name.equals("下装配饰")) {
			View footerView = LayoutInflater.from(getActivity()).inflate(
					R.layout.layout_footer, null);
			tv1 = (TextView) footerView.findViewById(R.id.tv_1);
			tv2 = (TextView) footerView.findViewById(R.id.tv_2);
			tv1.setText("单独熨烫：半价");
			tv2.setText("精工织补：修改裤边20元起，织补每厘米30元起");
			// Only the first line shows; the second keeps its text but is hidden.
			tv2.setVisibility(View.GONE);
			listView.addFooterView(footerView);
		} else if (name.equals("儿童")) {
			View footerView = LayoutInflater.from(getActivity()).inflate(
					R.layout.layout_footer, null);
			tv1 = (TextView) footerView.findViewById(R.id.tv_1);
			tv2 = (TextView) footerView.findViewById(R.id.tv_2);
			tv1.setText("儿童类衣物采用单缸洗涤，所有衣物均经过特殊净化处理。");
			tv2.setVisibility(View.GONE);
			listView.addFooterView(footerView);
		}
	}
}
