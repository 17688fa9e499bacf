/*
 * Two-button confirmation dialog. Setters store the title, message, listeners and hide flag, and
 * onCreate applies them when it inflates the layout on first show. The title and message setters
 * also update the views once they exist, but listeners and the hide flag are read only in
 * onCreate. The negative button can be hidden, and without a listener of its own it just dismisses
 * the dialog.
 */
package com.lk.leyes.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lk.leyes.R;

import org.apache.commons.lang.StringUtils;

public class AlertConfirmDialog extends Dialog {

    private Button positiveBtn, negativeBtn;
    private TextView tv_title, tv_msg;
    private String title, message;
    private boolean isHideNegative;
    private View.OnClickListener positiveOnClick, negativeOnClick;

    public AlertConfirmDialog(Context context) {
        super(context, R.style.style_dialog);
    }

    public AlertConfirmDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before any content is set, so it comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);

        tv_title = (TextView) findViewById(R.id.tv_title);
        // An empty or null value leaves the layout's default text in place.
        if (!StringUtils.isEmpty(title)) {
            tv_title.setText(title);
        }
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        if (!StringUtils.isEmpty(message)) {
            tv_msg.setText(message);
        }
        positiveBtn = (Button) findViewById(R.id.btn_positive);
        // No dismiss is attached to the positive button here, so its listener must close the
        // dialog itself if that is wanted.
        if (positiveOnClick != null) {
            positiveBtn.setOnClickListener(positiveOnClick);
        }
        negativeBtn = (Button) findViewById(R.id.btn_cancel);
        if (isHideNegative) {
            negativeBtn.setVisibility(View.GONE);
        } else {
            negativeBtn.setVisibility(View.VISIBLE);
            if (negativeOnClick != null) {
                negativeBtn.setOnClickListener(negativeOnClick);
            } else {
                negativeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
        }
    }

    public void setTitle(String title) {
        this.title = title;
        if (tv_title != null) {
            tv_title.setText(title);
        }
    }

    public void setMessage(String message) {
        this.message = message;
        if (tv_msg != null) {
            tv_msg.setText(message);
        }
    }

    /**
     * Only read in onCreate, which runs once per dialog, so changing it after the first show
     * leaves the visible button as it was.
     */
    public void setNegativeButton(boolean isHideNegative) {
        this.isHideNegative = isHideNegative;
    }

    public void setPositiveOnClick(View.OnClickListener positiveOnClick) {
        this.positiveOnClick = positiveOnClick;
    }

    public void setNegativeOnClick(View.OnClickListener negativeOnClick) {
        this.negativeOnClick = negativeOnClick;
    }
}
