/*
 * Collects a name, phone and free-text address and places a butler booking order for them in one
 * request. The phone is prefilled from the current user. The address comes from the cached
 * location or, if there is none, from a fresh location lookup. Any String posted on the default
 * EventBus overwrites the address field, so the registration in onCreate is paired with the
 * unregister in onDestroy. The server reply chooses a prompt screen by status code, and only a
 * successful order also closes this screen.
 */
package com.lk.leyes.activity.butler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.core.module.Entity.WashNotTimeEntity;
import com.core.module.Entity.WashPersonEntity;
import com.core.module.http.CsiiHttp;
import com.core.module.http.ResultInterface;
import com.core.module.map.MapLocation;
import com.core.module.utils.JsonUtils;
import com.core.module.utils.ToastUtils;
import com.lk.leyes.R;
import com.lk.leyes.activity.LeyWashPromptActivity;
import com.lk.leyes.activity.LeyWashPromptForNotTimeActivity;
import com.lk.leyes.activity.MapActivity;
import com.lk.leyes.user.UserManager;
import com.lk.leyes.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import org.apache.commons.lang.StringUtils;

public class ButlerInsertAddrActivity extends Activity implements View.OnClickListener {
    private Button back;
    private Button btn_confirm;
    private EditText et_name, et_phone, et_address;
    private ImageView iv_location;
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_butler_insert_addr);
        EventBus.getDefault().register(this);
        initView();
    }

    /**
     * EventBus delivers every String posted to the default bus here on the main thread, and each
     * one replaces the address text whatever its source.
     */
    public void onEventMainThread(String event) {
        et_address.setText(event);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops the bus from holding this destroyed activity and calling into
        // its views.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * 初始化控件
     */
    private void initView() {
        back = (Button) findViewById(R.id.top_left);
        et_name = (EditText) findViewById(R.id.butler_et_name);
        et_phone = (EditText) findViewById(R.id.butler_et_phone);
        et_address = (EditText) findViewById(R.id.butler_et_address);
        btn_confirm = (Button) findViewById(R.id.butler_btn_confirm);
        iv_location = (ImageView) findViewById(R.id.butler_location_icon);

        back.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        iv_location.setOnClickListener(this);

        // The phone field starts with the user's mobile number and can still be edited before
        // submitting.
        et_phone.setText(UserManager.getInstance().getMobiePhone());
        // A cached address is used when present. Otherwise a location request starts, and its
        // callback fills the field, ignoring a null location.
        if (MapLocation.LocalAddr != null) {
            et_address.setText(MapLocation.LocalAddr);
        } else {
            MapLocation.getInstance().start(getApplicationContext()).onLocationCallBack(new MapLocation.LocationCallBack() {

                @Override
                public void onLocation(BDLocation location) {
                    if (location != null) {
                        et_address.setText(location.getAddrStr());
                    }

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left:
                this.finish();
                break;


            case R.id.butler_location_icon:
                Intent intent = new Intent(this, MapActivity.class);
                this.startActivity(intent);
                break;

            case R.id.butler_btn_confirm:
                // All three fields are trimmed, so input made only of spaces counts as empty.
                final String name = et_name.getText().toString().trim();
                final String phone = et_phone.getText().toString().trim();
                final String address = et_address.getText().toString().trim();
                // The length check runs before the empty check. A name of 17 characters after
                // trimming stops here, while a 3-character name continues.
                if (name.length() > 16) {
                    ToastUtils.showToast(this, "姓名太长，参考：王女士");
                    return;
                }

                // Only the name and phone are required. The address may be empty and is then sent
                // as an empty string.
                if (StringUtils.isEmpty(name) || StringUtils.isEmpty(phone)) {
                    ToastUtils.showToast(this, "请输入完整内容");
                    return;
                }
                showDialog();
                JSONObject param = new JSONObject();
                // Unlike the saved-address flow, this request sends the address text itself rather
                // than an address id.
                param.put("phoneNumber", phone);
                param.put("address", address);
                param.put("username", name);
                CsiiHttp.requstLoginPost("generateManagerBespeakOrder", param, new ResultInterface<JSONObject>() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        hideDialog();
                        // On success the order entity goes to the success prompt and this screen
                        // finishes, so leaving the prompt does not return to the filled form.
                        WashPersonEntity entity = JSON.parseObject(response.getJSONObject("result").toJSONString(), WashPersonEntity.class);

                        Bundle butler = new Bundle();
                        butler.putInt("To_Frag", LeyWashPromptActivity.PROMPT_SUCCESS);
                        butler.putParcelable("WashEntity", entity);
                        Intent i = new Intent(ButlerInsertAddrActivity.this, LeyWashPromptActivity.class);
                        i.putExtras(butler);
                        startActivity(i);
                        ButlerInsertAddrActivity.this.finish();
                    }

                    @Override
                    public void onError(JSONObject errorMsg) {
                        hideDialog();
                        // 000003 opens the prompt with PROMPT_OUTOFAREA and 000006 opens it with
                        // PROMPT_FAIL. Any status not matched below goes to CsiiHttp.doException.
                        // In every error case this form stays open for another try.
                        String status = JsonUtils.parserJSONObject(errorMsg, "status");
                        if (status.equals("000003")) {
                            Bundle butler = new Bundle();
                            butler.putInt("To_Frag", LeyWashPromptActivity.PROMPT_OUTOFAREA);
                            Intent i = new Intent(ButlerInsertAddrActivity.this, LeyWashPromptActivity.class);
                            i.putExtras(butler);
                            startActivity(i);
                        } else if (status.equals("000006")) {
                            Bundle butler = new Bundle();
                            butler.putInt("To_Frag", LeyWashPromptActivity.PROMPT_FAIL);
                            Intent i = new Intent(ButlerInsertAddrActivity.this, LeyWashPromptActivity.class);
                            i.putExtras(butler);
                            startActivity(i);
                        } else if (status.equals("000010")) {
                            // The no-time entity gets the entered phone, name and address text and
                            // travels with the transaction name under Trans, as in the
                            // saved-address flow.
                            WashNotTimeEntity entity = JSON.parseObject(errorMsg.getString("result"), WashNotTimeEntity.class);
                            entity.setPhone(phone);
                            entity.setUsername(name);
                            entity.setAddressName(address);
                            Bundle butler = new Bundle();
                            butler.putInt("To_Frag", LeyWashPromptForNotTimeActivity.PROMPT_NOTTIME);
                            butler.putParcelable("WashEntity", entity);
                            butler.putString("Trans", "generateManagerBespeakOrder");
                            Intent i = new Intent(ButlerInsertAddrActivity.this, LeyWashPromptForNotTimeActivity.class);
                            i.putExtras(butler);
                            startActivity(i);
                        } else {
                            CsiiHttp.doException(errorMsg, ButlerInsertAddrActivity.this);
                        }
                    }
                });
                break;
        }
    }


    /**
     * The loading dialog is created once and reused, and hideDialog is a no-op before the first
     * showDialog.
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
