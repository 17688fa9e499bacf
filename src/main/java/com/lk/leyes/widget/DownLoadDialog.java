/*
 * Download progress dialog that the back key cannot close. The caller pushes percentages through
 * updateProgress. The cancel button closes the dialog and tells the StopDownCallBack to stop the
 * download.
 */
package com.lk.leyes.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lk.leyes.R;

import org.apache.commons.lang.StringUtils;

/**
 * 下载更新信息对话框
 */
public class DownLoadDialog extends Dialog {

	private Button negativeBtn;
	private ProgressBar progressBar;
	private TextView tv_title, progressbar_text;
	private String title;
	private StopDownCallBack mCallBack;

	public DownLoadDialog(Context context, StopDownCallBack callBack) {
		super(context, R.style.style_dialog);
		mCallBack = callBack;
	}

	public DownLoadDialog(Context context, int theme, StopDownCallBack callBack) {
		super(context, theme);
		mCallBack = callBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_download);
		// With back press disabled, the cancel button is the user's way out, and it reports
		// stopDown every time.
		setCancelable(false);

		tv_title = (TextView) findViewById(R.id.tv_title);
		if (!StringUtils.isEmpty(title)) {
			tv_title.setText(title);
		}
		progressbar_text = (TextView) findViewById(R.id.progressbar_text);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		// A maximum of 100 makes the value a percent, e.g. updateProgress(45) fills the bar to 45
		// and shows "45%".
		progressBar.setMax(100);
		negativeBtn = (Button) findViewById(R.id.btn_cancel);
		negativeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				mCallBack.stopDown();
			}
		});
	}

	/**
	 * Read only in onCreate, so the title must be set before the first show to appear.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * The views exist only after onCreate, so call this once the dialog has been shown.
	 */
	public void updateProgress(int progress) {
		progressBar.setProgress(progress);
		progressbar_text.setText(String.valueOf(progress) + "%");
	}
	
	public interface StopDownCallBack {
		public void stopDown();
	}
}
