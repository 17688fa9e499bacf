/*
 * Lists the user's butler-service orders page by page from the queryManagerOrder service, with
 * pull-down reload and pull-up paging over a shared wlist that the adapter displays. Each load
 * goes through RefreshOrderList and then AssembleList, steered by three fields set beforehand:
 * currentPage, hasMore and mIsRefreshing, which chooses between replacing and appending. Returning
 * to the screen reloads page 1. A delete or cancel from a row is confirmed in a dialog, posts
 * modifyManagerOrder and then reloads page 1 the same way. Tapping a row opens its detail screen,
 * and the adapter's evaluate callback opens either the evaluation form or the existing evaluation.
 */
package com.lk.leyes.activity.butler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.core.module.Entity.ButlerOrderEntity;
import com.core.module.http.CsiiHttp;
import com.core.module.http.ResultInterface;
import com.core.module.utils.DateUtils;
import com.core.module.utils.ToastUtils;
import com.lk.leyes.R;
import com.lk.leyes.activity.LeyEvaluateActivity;
import com.lk.leyes.activity.LeyEvaluateShowActivity;
import com.lk.leyes.adapter.ButlerOrderAdapter;
import com.lk.leyes.view.LoadingDialog;
import com.lk.leyes.widget.AlertConfirmDialog;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 功能描述：管家服务订单列表
 */
public class ButlerOrderActivity extends Activity implements
		AdapterView.OnItemClickListener {
	private Button back;
	private int fragType = 0;
	private long mFreshTime = 0L;
	/**
	 * True when the next result should replace wlist, false when it should be appended to it.
	 */
	private boolean mIsRefreshing = false;
	/**
	 * Cleared when a page comes back empty; after that, pull-up no longer advances currentPage.
	 */
	private boolean hasMore = true;
	/**
	 * 1-based page number sent with each request; reset to 1 before every reload.
	 */
	private int currentPage = 1;
	/**
	 * The adapter is given this same list object, so it is only changed in place with clear and
	 * addAll and never reassigned.
	 */
	private List<ButlerOrderEntity> wlist = new ArrayList<ButlerOrderEntity>(0);
	private ButlerOrderAdapter adapter;
	private PullToRefreshListView listView;// listView
	private Button tv_nodata;
	private LoadingDialog dialog;
	private AlertConfirmDialog deleteDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_butler_order);

		initView();
	}

	private void initView() {
		tv_nodata = (Button) findViewById(R.id.butler_tv_nodata);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		back = (Button) findViewById(R.id.top_left);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		adapter = new ButlerOrderAdapter(ButlerOrderActivity.this, wlist,
				fragType);
		adapter.setOnClickAdapterListener(new MyOnClickAdapterListener());
		// 对listview进行一些基本配置
		listView.setPullToRefreshOverScrollEnabled(false);
		// BOTH enables pull-down, which reloads from page 1, and pull-up, which asks for the next
		// page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				currentPage = 1;
				hasMore = true;
				mIsRefreshing = true;
				RefreshOrderList();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (hasMore) {
					currentPage = currentPage + 1;
					mIsRefreshing = false;
					RefreshOrderList();
				} else {
					mIsRefreshing = false;
					ToastUtils.showToast(ButlerOrderActivity.this, "已加载全部信息");
					RefreshOrderList();
				}
			}
		});

		// Set here and again on each load, so the label counts from the last load.
		mFreshTime = System.currentTimeMillis();
		listView.getLoadingLayoutProxy().setLastUpdatedLabel(
				"更新于:" + DateUtils.getRelativeTimeSpanString(mFreshTime));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		// onResume also runs on first display, so this is the initial load, and it refreshes the
		// list after returning from the detail or evaluation screens.
		currentPage = 1;
		hasMore = true;
		mIsRefreshing = true;
		RefreshOrderList();
		super.onResume();
	}

	private void RefreshOrderList() {
		JSONObject param = new JSONObject();
		param.put("currentPage", currentPage);
		param.put("type", 0);
		showDialog();
		CsiiHttp.requstLoginPost("queryManagerOrder", param,
				new ResultInterface<JSONObject>() {

			@Override
			public void onSuccess(JSONObject response) {
				hideDialog();
				JSONArray array = response.getJSONArray("resultList");
				// A missing resultList is treated as an empty page rather than failing the parse.
				if (array == null) {
					array = new JSONArray();
				}
				List<ButlerOrderEntity> list = JSON.parseArray(array.toJSONString(),
						ButlerOrderEntity.class);
				// For example, if pages 1 and 2 return 10 orders each and page 3 returns none,
				// hasMore turns false and wlist stays at 20 entries.
				if (list.isEmpty()) {
					hasMore = false;
				}
				AssembleList(list);
			}

			@Override
			public void onError(JSONObject errorMsg) {
				hideDialog();
				// This stops the pull-to-refresh header, which would otherwise keep spinning after
				// a failed request.
				listView.onRefreshComplete();
				CsiiHttp.doException(errorMsg,
						ButlerOrderActivity.this);
			}

		});
	}

	private void AssembleList(List<ButlerOrderEntity> refList) {
		mFreshTime = System.currentTimeMillis();
		if (!mIsRefreshing) { // 判断刷新还是加载

			listView.getLoadingLayoutProxy().setLastUpdatedLabel(
					"更新于:" + DateUtils.getRelativeTimeSpanString(mFreshTime));

			// hasMore is false here only when this page was empty, so skipping the append drops
			// nothing.
			if (hasMore) {
				wlist.addAll(refList);
			}
		}

		else { // 刷新
			listView.getLoadingLayoutProxy().setLastUpdatedLabel(
					"更新于:" + DateUtils.getRelativeTimeSpanString(mFreshTime));
			wlist.clear();
			wlist.addAll(refList);
		}

		// The no-data view follows the whole accumulated list, not only the last page.
		if (wlist.isEmpty()) {
			tv_nodata.setVisibility(View.VISIBLE);
		} else {
			tv_nodata.setVisibility(View.GONE);
		}
		listView.onRefreshComplete();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(ButlerOrderActivity.this,
				ButlerOrderDetailActivity.class);
		// The entity is read through the parent view rather than by indexing wlist, so the
		// position is resolved against the adapter the list view actually holds.
		intent.putExtra("orderId",
				((ButlerOrderEntity) parent.getItemAtPosition(position))
						.getId());
		startActivity(intent);

	}

	/**
	 * 显示等待对话框
	 */
	private void showDialog() {
		// A single LoadingDialog is created lazily and reused by every request.
		if (dialog == null)
			dialog = new LoadingDialog(ButlerOrderActivity.this);

		dialog.show();
	}

	/**
	 * 影藏等待对话框
	 */
	private void hideDialog() {
		if (dialog != null)
			dialog.dismiss();
	}

	private void showDeleteDialog(ButlerOrderEntity entity,String msg) {
		Log.i("test", "in show "+entity.getId());
		// The id is copied to a final local so the click listener below can capture it.
		final String id = entity.getId();
		Log.i("test", "in show1 "+id);
		
		if (deleteDialog == null) {
			deleteDialog = new AlertConfirmDialog(ButlerOrderActivity.this);
		}
		// 获得当前对话框“是”按钮
	    deleteDialog.setMessage(msg);
		// The listener is replaced on every call, so a reused dialog always acts on the entity
		// passed in most recently.
		deleteDialog.setPositiveOnClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
				deleteOrder(id);
				// Dropping the reference makes the next showDeleteDialog build a new dialog.
				deleteDialog = null;
			}


		});
		deleteDialog.show();
	}

	private void deleteOrder(String orderId) {
		// A null or empty id sends nothing.
		if (!StringUtils.isEmpty(orderId)) {
			showDialog();
			JSONObject param = new JSONObject();
			param.put("orderId", orderId);
			// The cancel prompt and the delete prompt both end in this same cancel request.
			param.put("operateType", "cancel");
			Log.i("test", "param " + orderId);
			CsiiHttp.requstLoginPost("modifyManagerOrder", param,
					new ResultInterface<JSONObject>() {

						@Override
						public void onSuccess(JSONObject response) {
							hideDialog();
							// reload from page 1, replacing the list (as on resume)
							currentPage = 1;
							hasMore = true;
							mIsRefreshing = true;
							RefreshOrderList();
						}

						@Override
						public void onError(JSONObject errorMsg) {
							hideDialog();
							CsiiHttp.doException(errorMsg,
									ButlerOrderActivity.this);
						}
					});
		}
	}

	class MyOnClickAdapterListener implements ButlerOrderAdapter.OnClickAdapterListener {

		@Override
		public void deleteListener(ButlerOrderEntity entity) {
			Log.i("test", "in listener"+entity.getId());
            // Status "0" changes only the prompt text.
            if(entity.getStatus().equals("0")){
            	showDeleteDialog(entity,"您確定要取消该订单吗?");
			}else{
				showDeleteDialog(entity,"您确定要删除订单吗?");
			}
		}

		@Override
		public void evaluateListener(ButlerOrderEntity entity,boolean isEvaluate) {
			// An unevaluated order opens the evaluation form with type "1"; an evaluated one opens
			// the existing evaluation by its appraisal id.
			if(!isEvaluate){
				Intent intent = new Intent(ButlerOrderActivity.this,
						LeyEvaluateActivity.class);
				intent.putExtra("orderId", entity.getId());
				intent.putExtra("orderNumber", entity.getOrderNumber());
				intent.putExtra("type", "1");
				startActivity(intent);
			}else{
				Intent intent = new Intent(ButlerOrderActivity.this,
						LeyEvaluateShowActivity.class);
				// Concatenating with an empty string passes the id as a String extra, whatever
				// type getAppraiseId returns.
				intent.putExtra("appraiseId", ""+entity.getAppraiseId());
				startActivity(intent);

				
			}
			
		}

	}

}
