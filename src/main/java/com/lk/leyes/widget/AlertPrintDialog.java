/*
 * Confirmation dialog whose confirm button runs a listener supplied through setCodeOnClick and
 * whose cancel button closes it. The listener can be set before or after the dialog is shown: it
 * is stored and attached in onCreate, or attached directly once the button exists.
 */
package com.lk.leyes.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.lk.leyes.R;

/**
 * 提交打印确认框：确认后上传照片并生成取件码（确认按钮的动作由setCodeOnClick给出），取消则关闭。
 */
public class AlertPrintDialog extends Dialog {

	private Button codeBtn, cancelBtn;
	private View.OnClickListener codeOnClick;

	public AlertPrintDialog(Context context) {
		super(context, R.style.style_dialog);
	}

	public AlertPrintDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before setContentView, as window features must be.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_print);

		codeBtn = (Button) findViewById(R.id.btn_print_code);
		// Without a listener the confirm button does nothing and the dialog stays open.
		if (codeOnClick != null) {
			codeBtn.setOnClickListener(codeOnClick);
		}
		cancelBtn = (Button) findViewById(R.id.btn_print_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setCodeOnClick(View.OnClickListener codeOnClick) {
		this.codeOnClick = codeOnClick;
		// codeBtn is null until onCreate runs, that is until the dialog is first shown; until then
		// only the stored field takes effect.
		if (codeBtn != null) {
			codeBtn.setOnClickListener(codeOnClick);
		}
	}
}
