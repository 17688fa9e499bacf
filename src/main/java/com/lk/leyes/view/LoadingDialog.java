/*
 * Shows a loading dialog that the user cannot dismiss with back or an outside tap; the caller
 * shows it and must dismiss it.
 */
package com.lk.leyes.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.lk.leyes.R;

/**
 * 加载中对话框：转圈加"加载中..."，不可取消，由调用方在请求返回时dismiss。
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context, R.style.style_dialog);
	}

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since window features cannot be requested once content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setCancelable(false);
		setContentView(R.layout.dialog_loading);
	}
}
