/*
 * Shows a paged, pull-to-refresh list of terminal map entries loaded from "queryTerminalMap", and
 * opens a tapped entry's image in PhotoPreviewActivity. currentPage, hasMore and mIsRefreshing are
 * shared state. onResume and pull-down reset to page 1 and mark a refresh, while pull-up moves to
 * the next page. RefreshMapList sends the request, and its success path passes the parsed page to
 * AssembleList. AssembleList either replaces or appends to datas, toggles the empty-state button
 * and ends the refresh animation.
 */
package com.lk.leyes.frag.slid.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.core.module.Entity.MapEntity;
import com.core.module.http.CsiiHttp;
import com.core.module.http.ResultInterface;
import com.core.module.utils.DateUtils;
import com.core.module.utils.ToastUtils;
import com.lk.leyes.R;
import com.lk.leyes.activity.PhotoPreviewActivity;
import com.lk.leyes.adapter.SlidMapListAdapter;
import com.lk.leyes.frag.BaseFragment;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SlidMapFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private PullToRefreshListView listView;

	private SlidMapListAdapter adapter;

	/**
	 * The adapter holds this same list, so it is only cleared and added to, never reassigned.
	 */
	private List<MapEntity> datas = new ArrayList<>();

	private long mFreshTime = 0;
	/**
	 * True when the next response should replace the list (page 1); false when it should be
	 * appended.
	 */
	private boolean mIsRefreshing = false;
	/**
	 * Becomes false once a page comes back empty; each refresh sets it back to true.
	 */
	private boolean hasMore = true;
	/**
	 * 1-based page number sent as "currentPage".
	 */
	private int currentPage = 1;
	private Button tv_nodata;

	public static SlidMapFragment newInstance(Bundle args) {
		SlidMapFragment mFragment = new SlidMapFragment();
		if (args != null)
			mFragment.setArguments(args);
		return mFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		// Every resume reloads page 1, including a return from the photo preview, so pages
		// appended earlier are dropped.
		currentPage = 1;
		hasMore = true;
		mIsRefreshing = true;
		RefreshMapList();
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_slid_map, container, false);
		tv_nodata = (Button) rootView.findViewById(R.id.tv_nodata);
		listView = (PullToRefreshListView) rootView.findViewById(R.id.listView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		adapter = new SlidMapListAdapter(getActivity(), datas);
		listView.setPullToRefreshOverScrollEnabled(false);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setAdapter(adapter);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				currentPage = 1;
				hasMore = true;
				mIsRefreshing = true;
				RefreshMapList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With nothing left, the unchanged page is requested again only to reach
				// AssembleList, which appends nothing but still ends the pull-up animation.
				if (!hasMore) {
					mIsRefreshing = false;
					ToastUtils.showToast(getActivity(), "已加载全部信息");
					RefreshMapList();
				} else {
					// For example, from page 2 a pull-up asks for page 3; if that request fails,
					// onError steps back to 2.
					currentPage++;
					mIsRefreshing = false;
					RefreshMapList();
				}
			}
		});

		// Initially set the last refreshed time
		mFreshTime = System.currentTimeMillis();
		// Seeds the "last updated" label before the first load finishes.
		listView.getLoadingLayoutProxy().setLastUpdatedLabel("更新于:" + DateUtils.getRelativeTimeSpanString(mFreshTime));
		listView.setOnItemClickListener(SlidMapFragment.this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (datas != null) {
			ArrayList<String> urlList = new ArrayList<String>();
			// The pull-to-refresh list counts its header row at position 0, so tapped position 1
			// maps to datas index 0. The entity's image path is joined to a fixed server prefix.
			urlList.add("http://www.lottery-app.example:80/lottery-api/" + datas.get(position - 1).getImage());
			Bundle bundle = new Bundle();
			// Only one image is passed, so the preview opens at index 0.
			bundle.putInt("currentIndex", 0);
			bundle.putStringArrayList("urlList", urlList);
			startActivity(PhotoPreviewActivity.class, bundle, false);
		}

	}

	// 查询终端地图
	private void RefreshMapList() {
		showLock();
		JSONObject param = new JSONObject();
		param.put("currentPage", currentPage);
		CsiiHttp.requstPost("queryTerminalMap", param, new ResultInterface<JSONObject>() {
			@Override
			public void onSuccess(JSONObject response) {
				hideLock();
				JSONArray array = response.getJSONArray("resultList");
				// A response with no "resultList" is treated as an empty page, which also ends
				// paging.
				if (array == null)
					array = new JSONArray();
				List<MapEntity> list = JSON.parseArray(array.toJSONString(), MapEntity.class);
				// An empty page is the only end-of-data signal; no total count is read.
				if (list.isEmpty())
					hasMore = false;
				AssembleList(list);
			}

			@Override
			public void onError(JSONObject errorMsg) {
				hideLock();
				// a failed pull-up asks for the same page again next time
				if (!mIsRefreshing && hasMore)
					currentPage--;
				listView.onRefreshComplete();
				CsiiHttp.doException(errorMsg, getActivity());
			}
		});
	}

	private void AssembleList(List<MapEntity> refList) {
		mFreshTime = System.currentTimeMillis();
		if (!mIsRefreshing) {
			// 如果是滑动到底部之后加载的数据，不需要手动回到顶部
			listView.getLoadingLayoutProxy().setLastUpdatedLabel("更新于:" + DateUtils.getRelativeTimeSpanString(mFreshTime));
			// The page that set hasMore to false is empty, so skipping it drops nothing. Later
			// pull-ups while hasMore is false append nothing either.
			if (hasMore) {
				datas.addAll(refList);
			}
		} else {
			// 如果是刷新，替换列表数据
			listView.getLoadingLayoutProxy().setLastUpdatedLabel("更新于:" + DateUtils.getRelativeTimeSpanString(mFreshTime));
			// A refresh that returns an empty page 1 leaves datas empty, which shows the no-data
			// button below.
			datas.clear();
			datas.addAll(refList);
		}
		if (datas.isEmpty())
			tv_nodata.setVisibility(View.VISIBLE);
		else
			tv_nodata.setVisibility(View.GONE);
		listView.onRefreshComplete();
		// The adapter is told only after datas has been changed in place.
		adapter.notifyDataSetChanged();
	}

}
