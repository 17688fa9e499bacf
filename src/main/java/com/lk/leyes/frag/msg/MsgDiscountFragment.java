/*
 * Shows one page-by-page list of messages fetched with the queryMessage request using messageType
 * 2. currentPage, mIsRefreshing and lodingDone are shared by the pull listener, the last-item
 * listener and the response handlers. Pulling calls resetData and reloads page 1, which replaces
 * all rows. Reaching the last row requests the next page and appends it, until an empty page sets
 * lodingDone. Tapping a row marks it read and opens MsgDetailActivity with its messageId.
 */
package com.lk.leyes.frag.msg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.core.module.http.CsiiHttp;
import com.core.module.http.ResultInterface;
import com.core.module.utils.ToastUtils;
import com.lk.leyes.R;
import com.lk.leyes.activity.MsgDetailActivity;
import com.lk.leyes.adapter.MsgListAdatper;
import com.lk.leyes.model.MsgItem;
import com.lk.leyes.utils.DateUtil;
import com.lk.leyes.view.LoadingDialog;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MsgDiscountFragment extends Fragment {

	private LoadingDialog dialog;

	private PullToRefreshListView listView;

	private MsgListAdatper adapter;

	private long mFreshTime = 0;

	/**
	 * The adapter reads this same list; it is only cleared and refilled, never replaced, so
	 * notifyDataSetChanged shows every change.
	 */
	private List<MsgItem> listData = new ArrayList<MsgItem>();

	/**
	 * True makes the next response replace the rows; false makes it append.
	 */
	private boolean mIsRefreshing = true;// 刷新的标志位

	/**
	 * Set when a response holds no rows; only resetData clears it.
	 */
	private boolean lodingDone = false;

	/**
	 * Page number sent with the next request, starting at 1.
	 */
	private int currentPage = 1;

	private boolean isPrepared;

	protected View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_msg_list, container, false);

		initView(rootView);
		// The pager drops the view of a page far from the shown one; a rebuilt view starts again
		// from page 1 instead of appending the last page to the kept rows once more.
		resetData();
		RefreshMsgList();

		return rootView;
	}

	private void initView(View view) {
		mFreshTime = System.currentTimeMillis();
		adapter = new MsgListAdatper(getActivity(), listData);

		listView = (PullToRefreshListView) view.findViewById(R.id.msg_list);
		listView.setPullToRefreshOverScrollEnabled(false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions count the refresh header row at index 0, so position 1 maps to
				// listData index 0.
				listData.get(position - 1).setIsRead("1");
				adapter.notifyDataSetChanged();

				Intent intent = new Intent(getActivity(),
						MsgDetailActivity.class);
				intent.putExtra("messageId", listData.get(position - 1)
						.getMessageId());
				startActivity(intent);
			}
		});

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// resetData must run first so that the request asks for page 1 and its rows
				// replace the list.
				resetData();
				RefreshMsgList();
			}

		});

		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Once a page has come back empty, scrolling to the end only shows a toast. Only a
				// reload from page 1 clears the flag.
				if (lodingDone) {
					ToastUtils.showToast(getActivity(), getResources()
							.getString(R.string.loading_all), Toast.LENGTH_SHORT);
					return;
				}
				// For example, with page 2 loaded this asks for page 3 and appends it; if the
				// request fails, onError sets the page back to 2.
				currentPage++;
				mIsRefreshing = false;
				RefreshMsgList();
			}

		});
		listView.getLoadingLayoutProxy().setLastUpdatedLabel(
				"更新于:" + DateUtil.getRelativeTimeSpanString(mFreshTime));
	}

	private void resetData() {
		currentPage = 1;
		lodingDone = false;
		mIsRefreshing = true;
	}

	private void RefreshMsgList() {
		showDialog();
		JSONObject requestBody = new JSONObject();
		// This is the only value that differs from MsgCommunityFragment, which sends 0.
		requestBody.put("messageType", 2);
		requestBody.put("currentPage", currentPage);

		CsiiHttp.requstLoginPost("queryMessage", requestBody,
				new ResultInterface<JSONObject>() {

					@Override
					public void onSuccess(JSONObject response) {
						hideDialog();
						listView.onRefreshComplete();
						JSONArray resultList = response
								.getJSONArray("resultList");
						// A missing, empty or [] array ends paging, but the response is still
						// passed on, so a refresh that returns nothing empties the list.
						if (resultList == null
								|| "".equals(resultList.toString())
								|| "[]".equals(resultList.toString())) {
							lodingDone = true;
						}

						// A null array becomes an empty list, so AssembleList never receives null.
						List<MsgItem> refList = resultList == null ? new ArrayList<MsgItem>()
								: JSON.parseArray(resultList.toJSONString(), MsgItem.class);
						AssembleList(refList);
					}

					@Override
					public void onError(JSONObject errorMsg) {
						hideDialog();
						// a failed load-more asks for the same page again next time
						if (!mIsRefreshing) {
							currentPage--;
						}
						listView.onRefreshComplete();
						CsiiHttp.doException(errorMsg, getActivity());
					}
				});
	}

	private void AssembleList(List<MsgItem> refList) {
		// A refresh stamps the new time on the pull header and replaces all rows; a load-more only
		// adds pages that have rows.
		if (mIsRefreshing) {
			mFreshTime = System.currentTimeMillis();
			listView.getLoadingLayoutProxy().setLastUpdatedLabel(
					"更新于:" + DateUtil.getRelativeTimeSpanString(mFreshTime));

			listData.clear();
			listData.addAll(refList);
		} else {
			if (refList != null && !refList.isEmpty()) {
				listData.addAll(refList);
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void showDialog() {
		// One LoadingDialog is created on first use and reused for every request; hideDialog does
		// nothing before it exists.
		if (dialog == null) {
			dialog = new LoadingDialog(getActivity());
		}
		dialog.show();
	}

	private void hideDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

}
