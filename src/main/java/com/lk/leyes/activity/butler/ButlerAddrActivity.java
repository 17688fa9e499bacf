/*
 * Lists the user's saved service addresses, lets the user pick one and places a butler booking
 * order for it. onResume reloads the list through the queryClothesAddress request each time the
 * screen comes to the front, so an address added on the insert screen shows up on return. Tapping
 * a row stores its index in the adapter, and submitDate later reads that index to choose the
 * address it sends. The submit button and the add prompt swap visibility depending on whether the
 * list came back empty. A loading dialog is shown before each request and dismissed in both
 * callbacks.
 */
package com.lk.leyes.activity.butler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.core.module.Entity.WashAddressEntity;
import com.core.module.Entity.WashNotTimeEntity;
import com.core.module.Entity.WashPersonEntity;
import com.core.module.http.CsiiHttp;
import com.core.module.http.ResultInterface;
import com.core.module.utils.JsonUtils;
import com.core.module.utils.ToastUtils;
import com.lk.leyes.R;
import com.lk.leyes.activity.LeyWashPromptActivity;
import com.lk.leyes.activity.LeyWashPromptForNotTimeActivity;
import com.lk.leyes.adapter.WashAddressAdapter;
import com.lk.leyes.view.LoadingDialog;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ButlerAddrActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Button topAdd, back, submitBtn;
    private ListView listView;
    private WashAddressAdapter adapter;
    private LoadingDialog dialog;
    private TextView tv_add;
    private Button btn_add;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_butler_addr);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        topAdd = (Button) findViewById(R.id.top_right);
        back = (Button) findViewById(R.id.top_left);
        submitBtn = (Button) findViewById(R.id.butler_btn_submit);
        btn_add = (Button) findViewById(R.id.butler_btn_add);
        tv_add = (TextView) findViewById(R.id.butler_tv_add);
        listView = (ListView) findViewById(R.id.butler_addr_list);
        topAdd.setText(getResources().getString(R.string.btn_add));
        topAdd.setOnClickListener(this);
        btn_add.setOnClickListener(this);
        back.setOnClickListener(this);
        submitBtn.setOnClickListener(this);

        adapter = new WashAddressAdapter(this);
        listView.setAdapter(adapter);
        // Single choice mode lets the list treat one row at a time as checked. The index itself is
        // kept in the adapter by onItemClick.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left:
                this.finish();
                break;

            case R.id.top_right:
            // The title-bar add button and the empty-list add button share one path to the
            // new-address screen.
            case R.id.butler_btn_add:
                Intent i = new Intent(ButlerAddrActivity.this, ButlerInsertAddrActivity.class);
                startActivity(i);
                break;

            case R.id.butler_btn_submit:
                submitDate();
                break;
        }
    }

    /**
     * 提交清洗订单
     */
    public void submitDate() {
        // The selected index is read before the empty check. With an empty adapter it is never
        // used, because getItem runs only in the else branch.
        int pos = adapter.getSelectPosition();
        if (adapter.getCount() == 0) {
            ToastUtils.showToast(this, "请先添加地址");
        } else {
            final WashAddressEntity selectEn = (WashAddressEntity) adapter.getItem(pos);
            // An address whose delivery address is empty cannot be ordered, so the user gets a
            // toast and no request is sent.
            if (StringUtils.isEmpty(selectEn.getDeliveryAddress())) {
                ToastUtils.showToast(this, "该地址不能下单，请等待工作人员完善信息");
                return;
            }

            showDialog();
            JSONObject param = new JSONObject();
            param.put("phoneNumber", selectEn.getPhoneNumber());
            param.put("username", selectEn.getUsername());
            param.put("addressId", selectEn.getAddressId());
            // The order carries the phone number, user name and address id of the chosen entry.
            // For example, selecting the second row sends the three fields of that row.
            CsiiHttp.requstLoginPost("generateManagerBespeakOrder", param, new ResultInterface<JSONObject>() {

                @Override
                public void onSuccess(JSONObject response) {
                    hideDialog();
                    // The result object is serialized again and bound to WashPersonEntity so it
                    // can travel as a Parcelable to the prompt screen, with To_Frag set to
                    // PROMPT_SUCCESS.
                    WashPersonEntity entity = JSON.parseObject(response.getJSONObject("result").toJSONString(), WashPersonEntity.class);

                    Bundle butler = new Bundle();
                    butler.putInt("To_Frag", LeyWashPromptActivity.PROMPT_SUCCESS);
                    butler.putParcelable("WashEntity", entity);
                    Intent i = new Intent(ButlerAddrActivity.this, LeyWashPromptActivity.class);
                    i.putExtras(butler);
                    startActivity(i);
                }

                @Override
                public void onError(JSONObject errorMsg) {
                    hideDialog();
                    // Status 000010 binds the server result to WashNotTimeEntity and fills it with
                    // the chosen address's phone, name and id. It then goes to the no-time prompt
                    // along with the transaction name under Trans. Every other status is handed to
                    // CsiiHttp.doException.
                    if (JsonUtils.parserJSONObject(errorMsg, "status").equals("000010")) {
                        WashNotTimeEntity entity = JSON.parseObject(errorMsg.getString("result"), WashNotTimeEntity.class);
                        entity.setPhone(selectEn.getPhoneNumber());
                        entity.setUsername(selectEn.getUsername());
                        entity.setAddressId(selectEn.getAddressId());
                        Bundle butler = new Bundle();
                        butler.putInt("To_Frag", LeyWashPromptForNotTimeActivity.PROMPT_NOTTIME);
                        butler.putParcelable("WashEntity", entity);
                        butler.putString("Trans", "generateManagerBespeakOrder");
                        Intent i = new Intent(ButlerAddrActivity.this, LeyWashPromptForNotTimeActivity.class);
                        i.putExtras(butler);
                        startActivity(i);
                    } else {
                        CsiiHttp.doException(errorMsg, ButlerAddrActivity.this);
                    }
                }
            });
        }
    }

    /**
     * 加载数据
     */
    public void loadData() {
        showDialog();
        // The address query is posted with no parameters, because it depends only on the logged-in
        // session used by requstLoginPost.
        CsiiHttp.requstLoginPost("queryClothesAddress", null, new ResultInterface<JSONObject>() {

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(JSONObject response) {
                hideDialog();
                JSONArray array = response.getJSONArray("resultList");
                // A missing or empty resultList hides submit and shows the add button and hint.
                // The adapter is not touched in this branch.
                if (array == null || array.isEmpty()) {
                    submitBtn.setVisibility(View.GONE);
                    btn_add.setVisibility(View.VISIBLE);
                    tv_add.setVisibility(View.VISIBLE);
                    return;
                } else {
                    // A non-empty list replaces the adapter data and reverses the visibility swap,
                    // so submit appears only when there is something to select.
                    List<WashAddressEntity> list = JSON.parseArray(array.toJSONString(), WashAddressEntity.class);
                    adapter.setData(list);
                    submitBtn.setVisibility(View.VISIBLE);
                    btn_add.setVisibility(View.GONE);
                    tv_add.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(JSONObject errorMsg) {
                hideDialog();
                CsiiHttp.doException(errorMsg, ButlerAddrActivity.this);

            }
        });

    }

    @Override
    protected void onResume() {
        // Loading here rather than in onCreate refreshes the list on every return to this screen,
        // including after an address was added.
        loadData();
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // The adapter holds the selection, and notifyDataSetChanged redraws the rows so the new
        // choice becomes visible.
        adapter.setSelectPosition(pos);
        adapter.notifyDataSetChanged();
    }

    /**
     * The dialog is created on first use and reused after that. hideDialog also tolerates being
     * called before any dialog exists.
     */
    private void showDialog() {
        if (dialog == null) {
            dialog = new LoadingDialog(this);
        }
        dialog.show();
    }

    private void hideDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}
