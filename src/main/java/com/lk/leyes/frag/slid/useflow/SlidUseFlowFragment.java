/*
 * Lists the usage-flow images in order, taken from a JSON array string in the "FragParams"
 * argument. When there are none, a no-data text is shown instead of the list. The array is parsed
 * once in onCreate; onActivityCreated hands it to the list adapter and picks which view is
 * visible.
 */
package com.lk.leyes.frag.slid.useflow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lk.leyes.R;
import com.lk.leyes.adapter.SlidUseFlowAdapter;
import com.lk.leyes.frag.BaseFragment;

import org.apache.commons.lang.StringUtils;

/**
 * 使用流程：按顺序显示"FragParams"中的流程图片（图片相对路径的JSON数组）
 */
public class SlidUseFlowFragment extends BaseFragment {

	private ListView listView;
	private TextView tv_nodata;
	private JSONArray flowArray;

	public static SlidUseFlowFragment newInstance(Bundle args) {
		SlidUseFlowFragment mFragment = new SlidUseFlowFragment();
		if (args != null) {
			mFragment.setArguments(args);
		}
		return mFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Missing arguments or a missing key are handled like an empty string and leave flowArray
		// null.
		String params = args == null ? null : args.getString("FragParams");
		if (!StringUtils.isEmpty(params)) {
			try {
				// Any parse failure, such as text that is not a JSON array, also leaves flowArray
				// null instead of failing the fragment.
				flowArray = JSON.parseArray(params);
			} catch (Exception e) {
				flowArray = null;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_slid_useflow, container, false);
		listView = (ListView) rootView.findViewById(R.id.lv_useflow);
		tv_nodata = (TextView) rootView.findViewById(R.id.tv_useflow_nodata);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is set even when flowArray is null or empty; the visibility switch below
		// keeps the list hidden in that case.
		listView.setAdapter(new SlidUseFlowAdapter(getActivity(), flowArray));
		// 没有流程图片时显示暂无数据
		if (flowArray == null || flowArray.isEmpty()) {
			tv_nodata.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			tv_nodata.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}
}
