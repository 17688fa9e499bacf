/*
 * Shows one saved evaluation read-only. onCreate binds the views, reads appraiseId from the intent
 * and then requests queryAppraiseDetail; the success callback fills the rating bar, text and time
 * from the response's result object. It extends the plain Activity rather than BaseActivity, so it
 * wires its own title text and back button.
 */
package com.lk.leyes.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.core.module.http.CsiiHttp;
import com.core.module.http.ResultInterface;
import com.lk.leyes.R;

/**
 * @Description: 展示评价详情的activity
 */
public class LeyEvaluateShowActivity extends Activity implements View.OnClickListener{
    private Button back;
    private TextView title;
    private RatingBar ratingBar;
    private TextView content;
    private TextView time;
    private String appraiseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ley_evaluate_show);
        initView();
        // Order matters: appraiseId must be read before initData sends it, and the views must be
        // bound before the callback fills them.
        initIntentParams();
        initData();
    }

    private void initData(){
        JSONObject param = new JSONObject();
        param.put("appraiseId",appraiseId);
        CsiiHttp.requstLoginPost("queryAppraiseDetail", param, new ResultInterface<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject result = response.getJSONObject("result");
                // The rating arrives as a string and is parsed, e.g. "4.0" gives a rating of 4.0.
                ratingBar.setRating((float) Double.parseDouble(result.getString("servceQuality")));
                content.setText(result.getString("appraiseContent"));
                time.setText(result.getString("time"));
            }

            @Override
            public void onError(JSONObject errorMsg) {
                // Errors go to the shared handler and the views keep their layout defaults.
                CsiiHttp.doException(errorMsg, LeyEvaluateShowActivity.this);
            }
        });
    }

    private void initView() {
        title = (TextView) findViewById(R.id.top_title);
        title.setText("我的评价");
        back = (Button) findViewById(R.id.top_left);
        back.setOnClickListener(this);
        ratingBar = (RatingBar) findViewById(R.id.evaluate_show_ratingbar);
        content = (TextView) findViewById(R.id.evaluate_show_content);
        time = (TextView) findViewById(R.id.evaluate_show_time);
    }

    private void initIntentParams(){
        appraiseId = getIntent().getStringExtra("appraiseId");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Only the top-left back button is registered with this listener.
            case R.id.top_left:
                finish();
                break;
        }
    }
}
