/*
 * Shows the butler service home screen and sends each tap to its target. Back closes the screen.
 * The call-help row and the my-order button open the address and order screens only when the
 * static UserManager.isLogin flag is set, and show a login dialog otherwise. The description
 * button opens the shared web screen, and the call-center text opens a confirm dialog that dials
 * it. Both dialogs are built on first use and kept in fields, so later taps reuse the same
 * instance.
 */
package com.lk.leyes.activity.butler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lk.leyes.R;
import com.lk.leyes.user.UserManager;
import com.lk.leyes.web.BaseWebActivity;
import com.lk.leyes.widget.AlertConfirmDialog;
import com.lk.leyes.widget.AlertLoginDialog;

import org.apache.commons.lang.StringUtils;

public class ButlerActivity extends Activity implements View.OnClickListener {

    private TextView title;
    private Button back, btn_myOrder;
    private Button btn_serverDescription;
    private AlertLoginDialog loginDialog;
    private AlertConfirmDialog callDialog;
    private TextView tv_call_center;
    private LinearLayout btn_callHelp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, because the framework
        // throws once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_butler);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        title = (TextView) findViewById(R.id.top_title);
        back = (Button) findViewById(R.id.top_left);
        btn_callHelp = (LinearLayout) findViewById(R.id.ll_butler_call);
        btn_myOrder = (Button) findViewById(R.id.btn_butler_my_order);
        btn_serverDescription = (Button) findViewById(R.id.btn_butler_description);
        tv_call_center = (TextView) findViewById(R.id.tv_call_center);
        title.setText(getResources().getString(R.string.butler_title));
        back.setOnClickListener(this);
        btn_callHelp.setOnClickListener(this);
        btn_myOrder.setOnClickListener(this);
        btn_serverDescription.setOnClickListener(this);
        tv_call_center.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Only the five views wired in initView send clicks here, and any other id falls through
        // with no action.
        switch (v.getId()) {
            case R.id.top_left:
                this.finish();
                break;

            case R.id.ll_butler_call:
                // The login state is read on every tap, so a login made through the dialog is seen
                // by the next tap without reopening the screen.
                if (UserManager.isLogin) {
                    Intent i = new Intent(ButlerActivity.this, ButlerAddrActivity.class);
                    startActivity(i);
                } else {
                    showLogin();
                }
                break;

            case R.id.btn_butler_my_order:
                if (UserManager.isLogin) {
                    Intent i = new Intent(ButlerActivity.this, ButlerOrderActivity.class);
                    startActivity(i);
                } else {
                    showLogin();
                }
                break;

            case R.id.btn_butler_description:
                // The page address and its title travel to the web screen as the Web_URL and
                // Web_Title extras on the intent.
                Bundle mBundle = new Bundle();
                mBundle.putString("Web_URL", "http://www.butler-app.example:80/lottery-api/collection/help.jsp");
                mBundle.putString("Web_Title", "乐E管家");
                Intent i = new Intent(ButlerActivity.this, BaseWebActivity.class);
                i.putExtras(mBundle);
                startActivity(i);
                break;

            case R.id.tv_call_center:
                showAlert();
                break;
        }
    }

    /**
     * Shows the login dialog and creates it only once. Its success listener always opens
     * ButlerAddrActivity, whichever button led to the login.
     */
    private void showLogin() {
        if (loginDialog == null) {
            loginDialog = new AlertLoginDialog(this, new AlertLoginDialog.LoginListener() {
                @Override
                public void onLoginListener(JSONObject response) {
                    Intent i = new Intent(ButlerActivity.this, ButlerAddrActivity.class);
                    startActivity(i);
                }
            });
        }
        loginDialog.show();
    }

    private void showAlert() {
        // An empty call-center text gives no number to dial, so the method returns without showing
        // anything.
        if (StringUtils.isEmpty(tv_call_center.getText().toString())) return;
        if (callDialog == null) {
            callDialog = new AlertConfirmDialog(this);
            // The message is set only when the dialog is first built. The tel: URI is rebuilt from
            // the current text on each confirm.
            callDialog.setMessage(tv_call_center.getText().toString());
            callDialog.setPositiveOnClick(new View.OnClickListener() {
                public void onClick(View view) {
                    // ACTION_CALL places the call directly instead of opening the dialer first,
                    // and it needs the CALL_PHONE permission.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tv_call_center.getText().toString()));
                    startActivity(intent);
                    callDialog.dismiss();
                }
            });
        }
        callDialog.show();
    }
}
