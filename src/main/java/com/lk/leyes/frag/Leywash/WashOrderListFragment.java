/*
 * Shows a paged list of wash orders with pull-to-refresh at both ends. Pulling down, resuming or
 * deleting an order reloads page 1 and replaces the list, while pulling up appends the next page.
 * The fields currentPage, hasMore and mIsRefreshing are set before each RefreshOrderList call and
 * read in its callbacks and in AssembleList, so they must be set first. Row buttons reach this
 * fragment through an adapter listener to cancel, delete or evaluate an order. Tapping a row
 * either asks the server for help-question data or opens the order detail, depending on fragType.
 */
package com.lk.leyes.frag.Leywash;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.core.module.Entity.WashOrderEntity;
import com.core.module.http.CsiiHttp;
import com.core.module.http.ResultInterface;
import com.core.module.utils.DateUtils;
import com.core.module.utils.ToastUtils;
import com.lk.leyes.R;
import com.lk.leyes.activity.LeyEvaluateActivity;
import com.lk.leyes.activity.LeyEvaluateShowActivity;
import com.lk.leyes.activity.LeyOrderDetailActivity;
import com.lk.leyes.activity.SlidHelpQuestionActivity;
import com.lk.leyes.adapter.WashOrderListAdapter;
import com.lk.leyes.frag.BaseFragment;
import com.lk.leyes.widget.AlertConfirmDialog;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class WashOrderListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	private WashOrderListAdapter adapter;
	private Button tv_nodata;
	private PullToRefreshListView listView;
	/**
	 * The time of the latest load, which every "updated" label shows.
	 */
	private long mFreshTime = 0;
	/**
	 * True means the next result replaces the list, and false means it is appended as a further
	 * page.
	 */
	private boolean mIsRefreshing = false;
	/**
	 * Becomes false once a page comes back empty, and is reset to true whenever page 1 is
	 * reloaded.
	 */
	private boolean hasMore = true;
	/**
	 * Pages are counted from 1.
	 */
	private int currentPage = 1;
	/**
	 * This same list instance is handed to the adapter, so it is changed in place and then
	 * notifyDataSetChanged is called.
	 */
	private List<WashOrderEntity> wlist = new ArrayList<WashOrderEntity>(0);
	private AlertConfirmDialog cfmDialog, deleteDialog;
	// kept in the arguments, so the fragment the system rebuilds has it too
	private int fragType;
	public WashOrderListFragment() {
	}

	public static WashOrderListFragment newInstance(Bundle args, int fragType) {
		WashOrderListFragment mFragment = new WashOrderListFragment();
		if (args == null) {
			args = new Bundle();
		}
		// A bundle is always created if none is given, so fragType is stored and onCreate can read
		// it back.
		args.putInt("fragType", fragType);
		mFragment.setArguments(args);
		return mFragment;

	}
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragType = getArguments().getInt("fragType");
	}

	@Override  
	public void onResume() {
		// Every resume reloads page 1 and replaces whatever rows were shown.
		currentPage = 1;
		hasMore = true;
		mIsRefreshing = true;
		RefreshOrderList();
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.frag_leywash_orderlist,
				container, false);
		tv_nodata = (Button) rootView.findViewById(R.id.tv_nodata);
		listView = (PullToRefreshListView) rootView
				.findViewById(R.id.listView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new WashOrderListAdapter(getActivity(), wlist, fragType);
		adapter.setOnClickAdapterListener(new MyOnClickAdapterListener());
		listView.setPullToRefreshOverScrollEnabled(false);
		// BOTH enables pull-down to reload and pull-up to load more.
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
				// With no more pages, the current page is requested again with mIsRefreshing and
				// hasMore both false, so AssembleList appends nothing. It only stops the refresh
				// animation and updates the label.
				if (!hasMore) {
					mIsRefreshing = false;
					ToastUtils.showToast(getActivity(), "已加载全部信息");
					RefreshOrderList();
				} else {
					// For example, from page 2 a pull-up requests page 3. If that page fails,
					// onError steps currentPage back to 2.
					currentPage++;
					mIsRefreshing = false;
					RefreshOrderList();
				}
			}

		});
		mFreshTime = System.currentTimeMillis();
		listView.getLoadingLayoutProxy().setLastUpdatedLabel(
				"更新于:" + DateUtils.getRelativeTimeSpanString(mFreshTime));

		listView.setOnItemClickListener(this);
	}

	class MyOnClickAdapterListener implements WashOrderListAdapter.OnClickAdapterListener {

		@Override
		public void deleteListener(WashOrderEntity entity) {
			Log.i("test", "in listener" + entity.getId());
			// An order with status "0" gets the cancel wording and any other status gets the
			// delete wording; both confirm through the same deleteOrder request.
			if (entity.getStatus().equals("0")) {
				showDeleteDialog(entity, "您確定要取消该订单吗?");
			} else {
				showDeleteDialog(entity, "您确定要删除订单吗?");
			}
		}

		@Override
		public void evaluateListener(WashOrderEntity entity,boolean isEvaluate) {
			// Unevaluated orders open the evaluation form, and evaluated ones open the existing
			// evaluation by its appraise id.
			if(!isEvaluate){
				Intent intent = new Intent(getActivity(), LeyEvaluateActivity.class);
				intent.putExtra("orderId", entity.getId());
				intent.putExtra("type", "0");
				intent.putExtra("orderNumber", entity.getOrderNumber());
				startActivity(intent);
			}else{
				Intent intent = new Intent(getActivity(), LeyEvaluateShowActivity.class);
				intent.putExtra("appraiseId", entity.getAppraiseId()+"");
				startActivity(intent);
			}
			
		}

	}

	private void RefreshOrderList() {
		JSONObject param = new JSONObject();
		param.put("currentPage", currentPage);
		// The request type is always 0; fragType changes only the adapter and row-click handling,
		// not the query.
		param.put("type", 0);
		showLock();
		CsiiHttp.requstLoginPost("queryClothesOrder", param,
				new ResultInterface<JSONObject>() {

					@Override
					public void onSuccess(JSONObject response) {
						hideLock();
						JSONArray array = response.getJSONArray("resultList");
						// A missing array is treated as empty, which sets hasMore to false just as
						// an empty page does.
						if (array == null) {
							array = new JSONArray();
						}
						List<WashOrderEntity> list = JSON.parseArray(
								array.toJSONString(), WashOrderEntity.class);

						if (list.isEmpty()) {
							hasMore = false;
						}
						AssembleList(list);
					}

					@Override
					public void onError(JSONObject errorMsg) {
						hideLock();
						// a failed next page is asked for again on the next pull-up
						if (!mIsRefreshing && hasMore) {
							currentPage--;
						}
						listView.onRefreshComplete();
						CsiiHttp.doException(errorMsg, getActivity());
					}
				});

	}

	private void AssembleList(List<WashOrderEntity> refList) {
		mFreshTime = System.currentTimeMillis();
		// On append, rows are added only while hasMore is true. An empty page has already set
		// hasMore to false, so for example an empty page 3 leaves the existing rows as they are.
		if (!mIsRefreshing) {
			listView.getLoadingLayoutProxy().setLastUpdatedLabel(
					"更新于:" + DateUtils.getRelativeTimeSpanString(mFreshTime));
			if (hasMore) {
				wlist.addAll(refList);
			}
		} else {
			listView.getLoadingLayoutProxy().setLastUpdatedLabel(
					"更新于:" + DateUtils.getRelativeTimeSpanString(mFreshTime));
			// On refresh, the old rows are cleared before the new page is added, so page 1 fully
			// replaces the list.
			wlist.clear();
			wlist.addAll(refList);
		}
		// The no-data view follows the final list, so an empty append after earlier pages keeps it
		// hidden.
		if (wlist.isEmpty()) {
			tv_nodata.setVisibility(View.VISIBLE);
		} else {
			tv_nodata.setVisibility(View.GONE);
		}
		// The refresh animation must be ended on success as well as on error, or the list stays in
		// its loading state.
		listView.onRefreshComplete();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		WashOrderEntity order = (WashOrderEntity) parent
				.getItemAtPosition(position);
		// For fragType 1 a tap fetches help-question data; otherwise an order whose delivery
		// address is "-1" gets a notice dialog instead of opening the detail screen.
		if (fragType == 1){
			queryQuestion(order.getId());
		}else{
			if (!order.getDeliveryAddress().equals("-1")) {
				Intent intent = new Intent(getActivity(),
						LeyOrderDetailActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putInt("To_Frag", LeyOrderDetailActivity.FRAG_GLADWASH_DETAIL);
				mBundle.putString("washorderId", order.getId());
				mBundle.putString("pushmsg", "");
				
	
				intent.putExtras(mBundle);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			} else {
				showCfmDialog();
			}
		}
	}

	private void showDeleteDialog(WashOrderEntity entity, String msg) {
		Log.i("test", "in show " + entity.getId());
		final String id = entity.getId();
		Log.i("test", "in show1 " + id);
		// The dialog is created lazily and set to null after confirming, so the next delete builds
		// a new one. The positive listener is replaced on every call so it captures this order's
		// id.
		if (deleteDialog == null) {
			deleteDialog = new AlertConfirmDialog(getActivity());
		}
		deleteDialog.setMessage(msg);
		deleteDialog.setPositiveOnClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
				deleteOrder(id);
				deleteDialog = null;
			}
		});
		deleteDialog.show();
	}

	private void showCfmDialog() {
		// The notice dialog is built once with its message and listener, then reused on later
		// taps.
		if (cfmDialog == null) {
			cfmDialog = new AlertConfirmDialog(getActivity());
			cfmDialog.setNegativeButton(true);
			cfmDialog.setMessage("数据尚未完善,我们将尽快与您联系");
			cfmDialog.setPositiveOnClick(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cfmDialog.dismiss();
				}
			});
		}

		cfmDialog.show();
	}

	private void deleteOrder(String orderId) {
		// An empty id sends no request.
		if (!StringUtils.isEmpty(orderId)) {
			showLock();
			JSONObject param = new JSONObject();
			param.put("orderId", orderId);
			Log.i("test", "param " + orderId);
			CsiiHttp.requstLoginPost("canleClothesOrder", param,
					new ResultInterface<JSONObject>() {

						@Override
						public void onSuccess(JSONObject response) {
							hideLock();
							// reload from page 1, replacing the list (as on resume)
							currentPage = 1;
							hasMore = true;
							mIsRefreshing = true;
							RefreshOrderList();
						}

						@Override
						public void onError(JSONObject errorMsg) {
							hideLock();
							CsiiHttp.doException(errorMsg, getActivity());
						}
					});
		}
	}

	private void queryQuestion(String orderId) {
		showLock();
		JSONObject param = new JSONObject();
		param.put("orderId", orderId);
		param.put("type", "0");
		CsiiHttp.requstLoginPost("queryQuestion", param,
				new ResultInterface<JSONObject>() {

					@Override
					public void onSuccess(JSONObject response) {
						hideLock();
						// The response arrives asynchronously, so the fragment may have left its
						// activity by then; in that case nothing is started.
						if (getActivity() == null) {
							return;
						}
						JSONObject result = response
								.getJSONObject("results");
						Intent intent = new Intent(getActivity(),
								SlidHelpQuestionActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("To_Frag", SlidHelpQuestionActivity.FRAG_HELP_WASH);
						// The clothesInfo value is passed on as a raw string for the help screen
						// to read.
						bundle.putString("FragParams", result
								.getString("clothesInfo"));

						intent.putExtras(bundle);
						startActivity(intent);
						getActivity().overridePendingTransition(
								R.anim.slide_right_in, R.anim.slide_left_out);
					}

					@Override
					public void onError(JSONObject errorMsg) {
						hideLock();
						CsiiHttp.doException(errorMsg, getActivity());
					}
				});

	}
}
