/*
 * Shows the user's print orders in a pull-to-refresh list, loaded page by page from the
 * queryPrintFetchCode service. A pull-down resets currentPage to 1 and sets mIsRefreshing, so
 * AssembleList replaces printList. A pull-up moves to the next page and appends, and a page with
 * no rows clears hasMore. The adapter is built over printList itself, so the list shows whatever
 * that list holds after notifyDataSetChanged. A tap either opens the order detail or first looks
 * up a complaint, chosen by orderflag from the arguments.
 */
package com.lk.leyes.frag.Leyprint;

import android.content.Intent;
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
import com.core.module.Entity.PrintOrderEntity;
import com.core.module.http.CsiiHttp;
import com.core.module.http.ResultInterface;
import com.core.module.utils.DateUtils;
import com.core.module.utils.ToastUtils;
import com.lk.leyes.R;
import com.lk.leyes.activity.LeyOrderDetailActivity;
import com.lk.leyes.activity.SlidHelpQuestionActivity;
import com.lk.leyes.adapter.PrintOrderListAdapter;
import com.lk.leyes.frag.BaseFragment;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class PrintOrderListFragment extends BaseFragment implements AdapterView.OnItemClickListener{
	private PullToRefreshListView listView;
    private Button tv_nodata;
    
    /**
     * Used only to build the last-updated label under the pull header.
     */
    private long mFreshTime = 0;
    private boolean mIsRefreshing = false;
    /**
     * Cleared when a page comes back with no rows, and set again only by a pull-down.
     */
    private boolean hasMore = true;
	//当前页
    private int currentPage = 1;
	private PrintOrderListAdapter adapter;
	/**
	 * The adapter holds this same list, so it is only cleared and refilled and never replaced.
	 */
	private List<PrintOrderEntity> printList = new ArrayList<PrintOrderEntity>(0);
	//0不是问题问题单  1是问题投诉单
	private int orderflag;
	/**
	 * orderflag picks the tap action in onItemClick: 0 opens the order detail, 1 queries the
	 * complaint first; any other value makes taps do nothing. It is kept in the arguments, so the
	 * fragment the system rebuilds has it too.
	 */
	public PrintOrderListFragment() {
	}
	/**
	 * A null bundle is replaced by a new one. A bundle passed in is written into under the key
	 * "orderflag" before it is attached.
	 */
	public static PrintOrderListFragment newInstance(Bundle args, int orderflag) {
		PrintOrderListFragment mFragment = new PrintOrderListFragment();
		if (args == null) {
			args = new Bundle();
		}
		args.putInt("orderflag", orderflag);
		mFragment.setArguments(args);
		return mFragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is non-null only because newInstance always attaches a bundle. A fragment
		// built without it would fail here.
		orderflag = getArguments().getInt("orderflag");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mRootView = inflater.inflate(R.layout.frag_leywash_orderlist, container, false);
		tv_nodata = (Button) mRootView.findViewById(R.id.tv_nodata);
		listView = (PullToRefreshListView) mRootView.findViewById(R.id.listView);
		return mRootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new PrintOrderListAdapter(getActivity(), printList);
		listView.setPullToRefreshOverScrollEnabled(false);
		// BOTH turns on the pull-down refresh and the pull-up load-more gestures.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				currentPage = 1;
				hasMore = true;
				mIsRefreshing = true;
				//call web server
				RefreshOrderList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With no pages left, the same page is fetched again with mIsRefreshing false.
				// AssembleList then appends nothing because hasMore is still false, so the call
				// only ends the spinner and updates the label.
				if (!hasMore) {
					mIsRefreshing = false;
					ToastUtils.showToast(getActivity(), "已加载全部信息");
					RefreshOrderList();
				} else {
					// For example, page 2 becomes 3. If the request fails, onError brings it back
					// to 2.
					currentPage++;
					mIsRefreshing = false;
					//call web server
					RefreshOrderList();
				}
			}
		});
		mFreshTime = System.currentTimeMillis();
		listView.getLoadingLayoutProxy().setLastUpdatedLabel("更新于:" + DateUtils.getRelativeTimeSpanString(mFreshTime));  
		listView.setOnItemClickListener(this);
		// The first load uses page 1 with mIsRefreshing false, so its rows are appended to the
		// empty list.
		RefreshOrderList();
	}
	
	private void RefreshOrderList(){
		// Each showLock is matched by hideLock in both callbacks, so the lock is released on
		// success and on error.
		showLock();
		JSONObject jsonParam = new JSONObject();
		jsonParam.put("currentPage", currentPage);
		CsiiHttp.requstLoginPost("queryPrintFetchCode",jsonParam, new ResultInterface<JSONObject>() {
		    @Override
		    public void onSuccess(JSONObject returnResult) {
		    	hideLock();
		    	JSONArray orderJsonArray = returnResult.getJSONArray("resultList");
				// A response without resultList counts as an empty page, so it also ends paging.
				if(orderJsonArray == null){
					orderJsonArray =new JSONArray();
				}
				List<PrintOrderEntity> refList = JSON.parseArray(orderJsonArray.toJSONString(),PrintOrderEntity.class);
				if(refList.isEmpty())hasMore = false;
				AssembleList(refList);
		    }
			@Override
			public void onError(JSONObject returnError) {
				hideLock();
				// a failed next page is asked for again on the next pull-up
				if (!mIsRefreshing && hasMore) currentPage--;
				listView.onRefreshComplete();
				CsiiHttp.doException(returnError, getActivity());
			}
		});
	}
	
	/**
	 * mIsRefreshing chooses between replacing and appending. tv_nodata is shown whenever the
	 * combined list ends up empty, for example after a refresh that returns no rows.
	 */
	private void AssembleList(List<PrintOrderEntity> refList){
		mFreshTime = System.currentTimeMillis();
		if (!mIsRefreshing) {
			listView.getLoadingLayoutProxy().setLastUpdatedLabel("更新于:" + DateUtils.getRelativeTimeSpanString(mFreshTime));  
			if(hasMore)printList.addAll(refList);
		} else {
			listView.getLoadingLayoutProxy().setLastUpdatedLabel("更新于:" + DateUtils.getRelativeTimeSpanString(mFreshTime));  
			printList.clear();
			printList.addAll(refList);
		}
		if (printList.isEmpty()) {
			tv_nodata.setVisibility(View.VISIBLE);
		} else {
			tv_nodata.setVisibility(View.GONE);
		}
		// Ends the pull header or footer animation. This must run on every path, and onError also
		// calls it.
		listView.onRefreshComplete();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PrintOrderEntity order = (PrintOrderEntity) parent.getItemAtPosition(position);
        if(orderflag == 0){
			Intent orderIntent = new Intent(getActivity(), LeyOrderDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("To_Frag", LeyOrderDetailActivity.FRAG_PRINT_DETAIL);
			bundle.putString("FragParams", JSON.toJSONString(order));
			orderIntent.putExtras(bundle);
			startActivity(orderIntent);
			getActivity().overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out); 
        }else if(orderflag == 1){
        	queryQuestion(order.getOrderId());
        }
	}
	
	/**
	 * Sends the order id with type "1" to queryQuestion. On success it opens
	 * SlidHelpQuestionActivity with results.printInfo passed as FragParams.
	 */
	private void queryQuestion(String orderId){
		showLock();
		JSONObject jsonParam = new JSONObject();
		jsonParam.put("orderId", orderId);
		jsonParam.put("type", "1");
		CsiiHttp.requstLoginPost("queryQuestion", jsonParam, new ResultInterface<JSONObject>() {
		    @Override
		    public void onSuccess(JSONObject returnResult) {
		    	hideLock();
		    	// The response can arrive after the fragment has left its activity. Without an
		    	// activity the intent and transition cannot be made.
		    	if (getActivity() == null) {
		    		return;
		    	}
		  		JSONObject results = returnResult.getJSONObject("results");
		  	    Intent intent = new Intent(getActivity(), SlidHelpQuestionActivity.class);
		  		Bundle bundle = new Bundle();
		  		bundle.putInt("To_Frag", SlidHelpQuestionActivity.FRAG_HELP_PRINT);
		  		bundle.putString("FragParams", results.getString("printInfo"));
		  		intent.putExtras(bundle);
		  		startActivity(intent);
		  		getActivity().overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out); 
		    }
			@Override
			public void onError(JSONObject returnError) {
				hideLock();
				CsiiHttp.doException(returnError, getActivity());
			}
		});
	}
}
