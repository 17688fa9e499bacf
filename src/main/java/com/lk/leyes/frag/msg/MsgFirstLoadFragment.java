/*
 * Shows a paged, pull-to-refresh list of messages requested with messageType -1, and opens a
 * message's detail screen on tap. Three fields drive the paging. currentPage picks the page to ask
 * for, mIsRefreshing decides whether AssembleList replaces or appends rows, and lodingDone stops
 * load-more once a page comes back empty. A new view or a pull calls resetData and then
 * RefreshMsgList, while reaching the last row raises the page and calls RefreshMsgList. The
 * success callback parses resultList into MsgItem objects and hands them to AssembleList, which
 * edits listData, the list the adapter is bound to.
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

public class MsgFirstLoadFragment extends Fragment {
	private long mFreshTime = 0;
	protected View rootView;
	private MsgListAdatper adapter;
	private PullToRefreshListView listView;
	/**
	 * Handed to the adapter in initView, so it is edited in place and followed by
	 * notifyDataSetChanged; it is never reassigned.
	 */
	private List<MsgItem> listData = new ArrayList<MsgItem>();
	/*** 是否在刷新 **/
	private boolean mIsRefreshing = true;
	/**
	 * Set once a page returns no rows. While it is true, reaching the last row only shows the
	 * loading_all toast and sends no request.
	 */
	private boolean lodingDone = false;
	/**
	 * 1-based page number sent in the request. Load-more raises it, a failed load-more lowers it
	 * again, and resetData puts it back to 1.
	 */
	private int currentPage = 1;
	private LoadingDialog dialog;
	private boolean isPrepared;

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

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// The click position is one past the listData index, so the first message
				// (position 1) maps to index 0. The row is marked read locally before the detail
				// screen opens.
				listData.get(position - 1).setIsRead("1");
				adapter.notifyDataSetChanged();
				Intent intent = new Intent(getActivity(),
						MsgDetailActivity.class);
				// The detail activity receives only the message id, under the key messageId.
				intent.putExtra("messageId", listData.get(position - 1)
						.getMessageId());
				startActivity(intent);
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				resetData();
				RefreshMsgList();
			}
		});
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				if (lodingDone) {
					ToastUtils.showToast(
							getActivity(),
							getResources().getString(R.string.loading_all),
							Toast.LENGTH_SHORT);
				} else {
					// Ask for the following page and append it. mIsRefreshing stays false until
					// the next reload from page 1.
					currentPage = currentPage + 1;
					mIsRefreshing = false;
					RefreshMsgList();
				}
			}
		});
		// 初始化显示时间
		listView.getLoadingLayoutProxy().setLastUpdatedLabel(
				"更新于:" + DateUtil.getRelativeTimeSpanString(mFreshTime));
	}

	private void resetData() {
		// Must run before RefreshMsgList so the request asks for page 1 and its result replaces
		// the list.
		currentPage = 1;
		lodingDone = false;
		mIsRefreshing = true;
	}

	/**
	 * 加载通知列表信息
	 */
	private void RefreshMsgList() {
		// Every request shows the loading dialog, and both callbacks hide it again.
		showDialog();
		JSONObject requestBody = new JSONObject();
		/** 消息分类 **/
		requestBody.put("messageType", -1);
		// The request body holds only the message type and the page number.
		requestBody.put("currentPage", currentPage);

		CsiiHttp.requstLoginPost("queryMessage", requestBody,
				new ResultInterface<JSONObject>() {
					@Override
					public void onSuccess(JSONObject response) {
						hideDialog();
						// Ends the refresh spinner whether the request came from a pull, a new
						// view or load-more.
						listView.onRefreshComplete();
						JSONArray resultList = response
								.getJSONArray("resultList");
						// An absent or empty resultList marks the end of the data. For example, if
						// page 3 comes back as [], lodingDone turns true and later scrolls to the
						// bottom only toast.
						if (resultList == null
								|| "".equals(resultList.toString())
								|| "[]".equals(resultList.toString())) {
							lodingDone = true;
						}
						// A missing array becomes an empty list, so a refresh then clears the rows
						// while load-more adds nothing.
						List<MsgItem> refList = resultList == null
								? new ArrayList<MsgItem>()
								: JSON.parseArray(resultList.toJSONString(), MsgItem.class);
						AssembleList(refList);
					}

					@Override
					public void onError(JSONObject errorMsg) {
						hideDialog();
						// a failed load-more asks for the same page again next time
						if (!mIsRefreshing) {
							// For example, a load-more for page 3 that fails drops currentPage
							// back to 2, so the next scroll to the end asks for page 3 again. A
							// failed refresh leaves the page at 1.
							currentPage--;
						}
						listView.onRefreshComplete();
						CsiiHttp.doException(errorMsg, getActivity());
					}
				});
	}

	/**
	 * 组装数据结果
	 * 
	 * @param refList
	 */
	private void AssembleList(List<MsgItem> refList) {
		// 如果是刷新， 清除原列表ListData中的所有数据
		if (mIsRefreshing) {
			// 记录刷新时间
			mFreshTime = System.currentTimeMillis();
			// 更新刷新时间
			listView.getLoadingLayoutProxy().setLastUpdatedLabel(
					"更新于:" + DateUtil.getRelativeTimeSpanString(mFreshTime));
			// Only a refresh clears the rows and records a new updated-at time. Load-more keeps
			// both.
			listData.clear();
			// 更新数据列表
			listData.addAll(refList);
		}
		// 加载更多
		else {
			// 更新ListData列表
			if (null != refList && !refList.isEmpty()) {
				listData.addAll(refList);
			}
			// 此处对于数据不足一页不再做处理；统一通过下拉到底部，Toast提示实现
		}
		adapter.notifyDataSetChanged();
	}

	/** 显示加载动画 */
	private void showDialog() {
		// The dialog is built on first use and reused for every later request.
		if (dialog == null) {
			dialog = new LoadingDialog(getActivity());
		}
		dialog.show();
	}

	/** 关闭加载动画 */
	private void hideDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
