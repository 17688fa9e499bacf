/*
 * Shows the signed-in user's butler orders in a pull-to-refresh list, fetched page by page from
 * the "queryManagerOrder" request. RefreshOrderList sends the current page, and AssembleList
 * merges the result into wlist, the list the adapter also holds. The fields currentPage, hasMore
 * and mIsRefreshing must be set before each RefreshOrderList call, because they decide which page
 * is asked for and whether the answer replaces the list or is appended. Adapter buttons lead to
 * cancel or delete confirmation or to evaluation screens, and an item tap opens the order detail.
 */
package com.lk.leyes.frag.butler;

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
import com.core.module.Entity.ButlerOrderEntity;
import com.core.module.http.CsiiHttp;
import com.core.module.http.ResultInterface;
import com.core.module.utils.DateUtils;
import com.core.module.utils.ToastUtils;
import com.lk.leyes.R;
import com.lk.leyes.activity.LeyEvaluateActivity;
import com.lk.leyes.activity.LeyEvaluateShowActivity;
import com.lk.leyes.activity.SlidHelpQuestionActivity;
import com.lk.leyes.activity.butler.ButlerOrderDetailActivity;
import com.lk.leyes.adapter.ButlerOrderAdapter;
import com.lk.leyes.frag.BaseFragment;
import com.lk.leyes.widget.AlertConfirmDialog;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ButlerOrderListFragment extends BaseFragment implements
        AdapterView.OnItemClickListener {
    private ButlerOrderAdapter adapter;
    private Button tv_nodata;

    private PullToRefreshListView listView;
    /**
     * Time of the last list update, shown as the relative "更新于" label on the pull-to-refresh
     * header.
     */
    private long mFreshTime = 0;
    /**
     * True when the next response should replace the list from page 1; false when it should be
     * appended as a further page.
     */
    private boolean mIsRefreshing = false;
    /**
     * Set to false once a page comes back empty, and set back to true by every reload from page 1.
     */
    private boolean hasMore = true;
    /**
     * One-based page number sent with each query.
     */
    private int currentPage = 1;
    /**
     * This same instance is handed to the adapter, so it is changed in place and then followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<ButlerOrderEntity> wlist = new ArrayList<ButlerOrderEntity>(0);

    private AlertConfirmDialog cfmDialog;
    private AlertConfirmDialog deleteDialog;
    private int fragType;

    /**
     * The system re-creates the fragment through this constructor; fragType comes back from the
     * arguments Bundle in onCreate.
     */
    public ButlerOrderListFragment() {
    }

    /**
     * Writes the type into the caller's Bundle (or a new one) under "fragType", which is where
     * onCreate reads it back.
     */
    public static ButlerOrderListFragment newInstance(Bundle args, int type) {
        ButlerOrderListFragment mFragment = new ButlerOrderListFragment();

        if (args == null) {
            args = new Bundle();
        }
        args.putInt("fragType", type);
        mFragment.setArguments(args);

        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments to be set, as newInstance does; a fragment without arguments would fail
        // here.
        fragType = getArguments().getInt("fragType");
    }

    @Override
    public void onResume() {
        // Every resume, including a return from the detail or evaluation screens, reloads page 1
        // and replaces the list.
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
        // The adapter is built only once the view exists, and it receives both the shared list and
        // the type from the arguments.
        adapter = new ButlerOrderAdapter(getActivity(), wlist, fragType);
        adapter.setOnClickAdapterListener(new MyOnClickAdapterListener());

        listView.setPullToRefreshOverScrollEnabled(false);
        // In BOTH mode, pulling down reloads page 1 and pulling up asks for the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setAdapter(adapter);
        listView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        currentPage = 1;
                        hasMore = true;
                        mIsRefreshing = true;
                        RefreshOrderList();
                    }

                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // When everything is loaded, the same page is requested again without
                        // advancing, so a pull-up still ends its spinner. The result is not
                        // appended because AssembleList only appends while hasMore is true.
                        if (!hasMore) {
                            mIsRefreshing = false;
                            ToastUtils.showToast(getActivity(), "已加载全部信息");
                            RefreshOrderList();
                        } else {
                            currentPage++;
                            mIsRefreshing = false;
                            RefreshOrderList();
                        }
                    }

                });
        // AssembleList sets mFreshTime again on every page that arrives.
        mFreshTime = System.currentTimeMillis();
        // 显示最后更新的时间
        listView.getLoadingLayoutProxy().setLastUpdatedLabel(
                "更新于:" + DateUtils.getRelativeTimeSpanString(mFreshTime));
        listView.setOnItemClickListener(this);
    }

    /**
     * Shows the lock, then posts the page query; both callbacks hide the lock, and both end the
     * refresh animation either directly or through AssembleList.
     */
    private void RefreshOrderList() {
        JSONObject param = new JSONObject();
        param.put("currentPage", currentPage);
        // The query always sends type 0, whatever fragType is.
        param.put("type", 0);
        showLock();
        CsiiHttp.requstLoginPost("queryManagerOrder", param,
                new ResultInterface<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        hideLock();
                        JSONArray array = response.getJSONArray("resultList");
                        if (array == null) {
                            array = new JSONArray();
                        }
                        List<ButlerOrderEntity> templist = JSON.parseArray(
                                array.toJSONString(), ButlerOrderEntity.class);
                        // An empty page marks the end of the data before AssembleList runs, so
                        // that page is not appended.
                        if (templist.isEmpty()) {
                            hasMore = false;
                        }
                        AssembleList(templist);
                    }

                    @Override
                    public void onError(JSONObject errorMsg) {
                        hideLock();
                        // a failed pull-up asks for the same page again next time
                        if (!mIsRefreshing && hasMore) {
                            // For example, a failed pull-up for page 3 sets currentPage back to 2,
                            // so the next pull-up asks for page 3 again.
                            currentPage--;
                        }
                        listView.onRefreshComplete();
                        CsiiHttp.doException(errorMsg, getActivity());
                    }
                });
    }

    private void AssembleList(List<ButlerOrderEntity> reflist) {
        mFreshTime = System.currentTimeMillis();
        // Appends pages while hasMore holds. For example, with pages 1 and 2 loaded, a non-empty
        // page 3 is added; once a page comes back empty, further pull-ups add nothing.
        if (!mIsRefreshing) {
            listView.getLoadingLayoutProxy().setLastUpdatedLabel(
                    "更新于:" + DateUtils.getRelativeTimeSpanString(mFreshTime));
            if (hasMore) {
                wlist.addAll(reflist);
            }
        } else {
            listView.getLoadingLayoutProxy().setLastUpdatedLabel(
                    "更新于:" + DateUtils.getRelativeTimeSpanString(mFreshTime));
            // A reload discards all earlier pages so that orders are not duplicated.
            wlist.clear();
            wlist.addAll(reflist);
        }

        // The no-data button shows only when the merged list is empty.
        if (wlist.isEmpty()) {
            tv_nodata.setVisibility(View.VISIBLE);
        } else {
            tv_nodata.setVisibility(View.GONE);
        }

        listView.onRefreshComplete();
        adapter.notifyDataSetChanged();
    }

    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The order is read back through the parent view rather than by indexing wlist directly.
        ButlerOrderEntity order = (ButlerOrderEntity) parent.getItemAtPosition(position);
        Intent intent = new Intent(getActivity(), ButlerOrderDetailActivity.class);
        intent.putExtra("orderId", order.getId());
        startActivity(intent);
    }

    /**
     * Receives the adapter's per-row button callbacks and turns them into dialogs or screen
     * launches.
     */
    class MyOnClickAdapterListener implements
            ButlerOrderAdapter.OnClickAdapterListener {

        @Override
        public void deleteListener(ButlerOrderEntity entity) {
            Log.i("test", "in listener" + entity.getId());
            // The status must be non-null. Status "0" gets the cancel wording and any other status
            // the delete wording, but both paths send operateType "cancel".
            if (entity.getStatus().equals("0")) {
                showDeleteDialog(entity, "您確定要取消该订单吗?");
            } else {
                showDeleteDialog(entity, "您确定要删除订单吗?");
            }

        }

        @Override
        public void evaluateListener(ButlerOrderEntity entity,
                                     boolean hasEvaluate) {
            if (!hasEvaluate) {
                Intent intent = new Intent(getActivity(), LeyEvaluateActivity.class);
                intent.putExtra("orderId", entity.getId());
                intent.putExtra("type", "1");
                startActivity(intent);
            } else {
                // 预览评价
                Intent intent = new Intent(getActivity(),
                        LeyEvaluateShowActivity.class);
                // Concatenating with "" turns the appraise id into the String extra that the
                // preview screen receives.
                intent.putExtra("appraiseId", entity.getAppraiseId() + "");
                startActivity(intent);

            }
        }
    }

    private void showDeleteDialog(ButlerOrderEntity entity, String msg) {
        Log.i("test", "in show " + entity.getId());
        final String id = entity.getId();
        Log.i("test", "in show1 " + id);
        // The dialog is reused while it exists; the confirm listener is replaced on each call so
        // that it captures the current order id.
        if (deleteDialog == null) {
            deleteDialog = new AlertConfirmDialog(getActivity());
        }
        deleteDialog.setMessage(msg);
        deleteDialog.setPositiveOnClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                deleteOrder(id);
                // Clearing the field after confirming means the next delete builds a fresh dialog.
                deleteDialog = null;
            }
        });
        deleteDialog.show();
    }

    /**
     * The dialog is built once with a fixed message, and its positive button only dismisses it.
     */
    private void showCfmDialog() {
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
        // With an empty id, nothing is sent and the lock is never shown.
        if (!StringUtils.isEmpty(orderId)) {
            showLock();
            JSONObject param = new JSONObject();
            param.put("orderId", orderId);
            param.put("operateType", "cancel");
            CsiiHttp.requstLoginPost("modifyManagerOrder", param,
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

    /**
     * Fetches the question data for an order and opens the help screen on its wash page, passing
     * results.clothesInfo as a string.
     */
    private void queryQuestion(String orderId) {
        showLock();
        JSONObject postData = new JSONObject();
        postData.put("orderId", orderId);
        postData.put("type", "0");
        CsiiHttp.requstLoginPost("queryQuestion", postData,
                new ResultInterface<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        hideLock();
                        JSONObject results = response
                                .getJSONObject("results");
                        Intent intent = new Intent(getActivity(), SlidHelpQuestionActivity.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putInt("To_Frag", SlidHelpQuestionActivity.FRAG_HELP_WASH);
                        mBundle.putString("FragParams",
                                results.getString("clothesInfo"));
                        intent.putExtras(mBundle);
                        startActivity(intent);
                        // The slide animation has to follow startActivity to apply to this
                        // transition.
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
