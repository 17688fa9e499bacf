/*
 * Shows the print fetch code for an order and links to a help flow and a terminal web page.
 * onCreate parses the FragParams argument as JSON and reads fetchCode and orderId from it.
 * onActivityCreated shows that code, or asks the server for it with the whole parsed object when
 * the code is empty. The help button sends the current orderId to queryQuestion, whose reply opens
 * SlidHelpQuestionActivity with the returned printInfo. printCode and orderId are shared state
 * that a server reply may overwrite before the help button reads orderId.
 */
package com.lk.leyes.frag.Leyorder;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.core.module.http.CsiiHttp;
import com.core.module.http.ResultInterface;
import com.core.module.utils.JsonUtils;
import com.core.module.utils.ToastUtils;
import com.lk.leyes.R;
import com.lk.leyes.activity.SlidHelpQuestionActivity;
import com.lk.leyes.frag.BaseFragment;
import com.lk.leyes.web.BaseWebActivity;

import org.apache.commons.lang.StringUtils;

/**
 * 提取码展示界面
 */
public class PrintOrderDetailFragment extends BaseFragment implements View.OnClickListener {
    private TextView tv_code, tv_msg;
    private Button btn_help;
    /**
     * Parsed FragParams; it stays null when that argument is absent, and trs_queryFetchCode then
     * stops with a toast.
     */
    private JSONObject paramJson;
    private String printCode;//提取码
    private String orderId;//提取码对应订单id

    public static PrintOrderDetailFragment newInstance(Bundle args) {
        PrintOrderDetailFragment mFragment = new PrintOrderDetailFragment();
        if (args != null) {
            mFragment.setArguments(args);
        }
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle mBundle = getArguments();
        if (mBundle != null && mBundle.containsKey("FragParams")) {
            paramJson = JSON.parseObject(mBundle.getString("FragParams"));
            printCode = JsonUtils.parserJSONObject(paramJson, "fetchCode");
            orderId = JsonUtils.parserJSONObject(paramJson, "orderId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_leyprint_photo_code, container, false);
        tv_code = (TextView) rootView.findViewById(R.id.tv_code);
        tv_msg = (TextView) rootView.findViewById(R.id.tv_msg);
        SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.print_code_extraction_photo));
        ForegroundColorSpan greenSpan = new ForegroundColorSpan(getResources().getColor(R.color.app_green));
        // Colors the characters at indexes 5 to 8 of the string resource green; setSpan throws if
        // that text is shorter than nine characters, so the range must match the resource text.
        builder.setSpan(greenSpan, 5, 9,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_msg.setText(builder);
        tv_msg.setOnClickListener(this);
        btn_help = (Button) rootView.findViewById(R.id.btn_help);
        btn_help.setOnClickListener(this);
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // StringUtils.isEmpty is true for both null and an empty string, so a missing or blank
        // fetchCode triggers the server query.
        if (StringUtils.isEmpty(printCode)) {
            trs_queryFetchCode();
        } else {
            tv_code.setText(printCode);
        }
    }

    /**
     * 查询提取码
     */
    public void trs_queryFetchCode() {
        showLock();
        // The lock is shown before this check, so the early return must hide it again.
        if (paramJson == null) {
            hideLock();
            ToastUtils.showToast(getActivity(), getResources().getString(R.string.payorder_is_notfund));
            return;
        }
        CsiiHttp.requstLoginPost("queryFetchCode", paramJson, new ResultInterface<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                hideLock();
                // Both fields are replaced from the reply, so the help button then uses the
                // orderId returned by the server.
                printCode = JsonUtils.parserJSONObject(response, "fetchCode");
                orderId = JsonUtils.parserJSONObject(response, "orderId");
                tv_code.setText(printCode);
            }

            @Override
            public void onError(JSONObject errorMsg) {
                hideLock();
                CsiiHttp.doException(errorMsg, getActivity());
            }
        });
    }

    private void queryQuestion(String orderId) {
        showLock();
        final JSONObject param = new JSONObject();
        param.put("orderId", orderId);
        // Sends orderId together with a fixed type of "1".
        param.put("type", "1");
        CsiiHttp.requstLoginPost("queryQuestion", param, new ResultInterface<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                hideLock();
                // The reply can arrive after the fragment is detached; without this check,
                // building the Intent and calling overridePendingTransition would fail on a null
                // activity.
                if (getActivity() == null) {
                    return;
                }
                final JSONObject result = response.getJSONObject("results");
                Intent intent = new Intent(getActivity(), SlidHelpQuestionActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("To_Frag", SlidHelpQuestionActivity.FRAG_HELP_PRINT);
                // printInfo is passed on as a raw JSON string under FragParams, the same key this
                // fragment reads its own input from.
                bundle.putString("FragParams", result.getString("printInfo"));
                intent.putExtras(bundle);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }

            @Override
            public void onError(JSONObject errorMsg) {
                hideLock();
                CsiiHttp.doException(errorMsg, getActivity());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_msg:
                // Reuses the fragment's own arguments bundle, so Web_URL and Web_Title are added
                // to it and the web page also receives FragParams when that key is present.
                Bundle mBundle = getArguments();
                if (mBundle == null) {
                    mBundle = new Bundle();
                }
                mBundle.putString("Web_URL", "http://www.app.example:80/api/activity/terminal.html");
                mBundle.putString("Web_Title", getResources().getString(R.string.slid_map));
                startActivity(BaseWebActivity.class, mBundle, false);
                break;
            case R.id.btn_help:
                // orderId comes from the arguments or from the latest fetch-code reply, whichever
                // set it last.
                queryQuestion(orderId);
                break;
        }
    }


}
