/*
 * Shows a paged community list in a pull-to-refresh list view that can be pulled from both ends.
 * Pulling down resets to page 1 and sets mIsRefreshing, so the next response replaces wlist.
 * Pulling up advances currentPage and leaves mIsRefreshing false, so the response is appended.
 * Every request goes through RefreshCommunityList, whose callbacks either pass the parsed page to
 * AssembleList or roll the page counter back on failure. An empty page clears hasMore, and later
 * pull-ups then append nothing until a pull-down resets it.
 */
package com.lk.leyes.frag.Leycommunity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.core.module.Entity.CommunityEntity;
import com.core.module.http.CsiiHttp;
import com.core.module.http.ResultInterface;
import com.core.module.utils.DateUtils;
import com.core.module.utils.ToastUtils;
import com.lk.leyes.R;
import com.lk.leyes.adapter.CommunityListAdapter;
import com.lk.leyes.frag.BaseFragment;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class CommunityFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Static, so the view and the adapter below are shared by every instance of this fragment and
     * replaced whenever one of them creates its view or activity.
     */
    private static PullToRefreshListView listView;
    private static CommunityListAdapter adapter;
    private long mFreshTime = 0L;// 记录刷新的时间
    /**
     * True only during a pull-down reload; AssembleList and onError use it to tell replacing the
     * list from appending to it.
     */
    private boolean mIsRefreshing = false;
    /**
     * Cleared once the server returns an empty page; only a pull-down sets it back to true.
     */
    private boolean hasMore = true;
    private int currentPage = 1;
    /**
     * Backing list of the adapter, so it is only changed in place and each change is followed by
     * notifyDataSetChanged.
     */
    private List<CommunityEntity> wlist = new ArrayList<CommunityEntity>(0);

    public static CommunityFragment newInstance(Bundle args) {
        CommunityFragment mFragment = new CommunityFragment();
        if (args != null) {
            mFragment.setArguments(args);
        }
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_leycommunity, container, false);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.listView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new CommunityListAdapter(getActivity(), wlist);
        listView.setPullToRefreshOverScrollEnabled(false);
        // BOTH enables pull-down reload and pull-up paging on the same list.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                currentPage = 1;
                hasMore = true;
                mIsRefreshing = true;
                RefreshCommunityList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no more pages, the same page is requested again only so the response ends
                // the pull animation; AssembleList skips appending because hasMore is false.
                if (!hasMore) {
                    mIsRefreshing = false;
                    ToastUtils.showToast(getActivity(), "已加载全部信息");
                    RefreshCommunityList();
                } else {
                    // The page is advanced before the request and onError undoes it. For example,
                    // with pages 1 and 2 loaded, a pull-up asks for page 3 and a failure sets
                    // currentPage back to 2.
                    currentPage++;
                    mIsRefreshing = false;
                    RefreshCommunityList();//从网络获取并加载
                }
            }
        });

        // AssembleList sets mFreshTime again on every page that arrives.
        mFreshTime = System.currentTimeMillis();
        listView.getLoadingLayoutProxy().setLastUpdatedLabel("更新于:" + DateUtils.getRelativeTimeSpanString(mFreshTime));
        listView.setOnItemClickListener(this);
        // Initial load runs with currentPage 1 and mIsRefreshing false, so the first page is
        // appended to the empty wlist.
        RefreshCommunityList();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    private void RefreshCommunityList() {
        JSONObject param = new JSONObject();
        param.put("currentPage", currentPage);
        showLock();
        CsiiHttp.requstPost("queryCommunity", param, new ResultInterface<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                hideLock();
                // A missing resultList is treated as an empty page, which marks the end of the
                // data.
                JSONArray array = response.getJSONArray("resultList");
                if (array == null) {
                    array = new JSONArray();
                }
                List<CommunityEntity> list = JSON.parseArray(array.toJSONString(), CommunityEntity.class);
                if (list.isEmpty()) {
                    hasMore = false;
                }
                AssembleList(list);
            }

            @Override
            public void onError(JSONObject errorMsg) {
                hideLock();
                // a failed pull-up asks for the same page again next time
                if (!mIsRefreshing && hasMore) {
                    currentPage--;
                }
                listView.onRefreshComplete();
                CsiiHttp.doException(errorMsg, getActivity());
            }
        });

    }

    private void AssembleList(List<CommunityEntity> refList) {
        mFreshTime = System.currentTimeMillis();
        if (!mIsRefreshing) {
            listView.getLoadingLayoutProxy().setLastUpdatedLabel("更新于:" + DateUtils.getRelativeTimeSpanString(mFreshTime));
            // In append mode, a page that arrives after hasMore went false is dropped, so
            // repeating the last request adds nothing.
            if (hasMore) {
                wlist.addAll(refList);
            }
        } else {
            listView.getLoadingLayoutProxy().setLastUpdatedLabel("更新于:" + DateUtils.getRelativeTimeSpanString(mFreshTime));
            // Pull-down replaces everything, even with an empty page, which leaves the list empty.
            wlist.clear();
            wlist.addAll(refList);
        }
        // Ends the pull animation in both modes before the adapter redraws.
        listView.onRefreshComplete();
        adapter.notifyDataSetChanged();
    }

}
