/*
 * Upload progress dialog that the back key cannot close; it shows a title and a free-text progress
 * string. Both values can be set before or after the view is built.
 */
package com.lk.leyes.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.lk.leyes.R;

import org.apache.commons.lang.StringUtils;

/**
 * 上传案件资料
 */
public class ProgressUploadDialog extends Dialog {
	private TextView tv_title, tv_progress;
	private String title, progress;

	public ProgressUploadDialog(Context context) {
		super(context, R.style.style_dialog);
	}

	public ProgressUploadDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Back press cannot close it, so the caller must dismiss it when the upload ends.
		setCancelable(false);
		setContentView(R.layout.progress_masterial);

		tv_title = (TextView) findViewById(R.id.tv_title);
		if (!StringUtils.isEmpty(title)) {
			tv_title.setText(title);
		}

		tv_progress = (TextView) findViewById(R.id.tv_progress);
		if (!StringUtils.isEmpty(progress)) {
			tv_progress.setText(progress);
		}
	}

	/**
	 * progress is plain text such as "3/5". Set before onCreate, it is stored and applied when the
	 * view is built; afterwards it updates the view at once.
	 */
	public void setProgress(String progress) {
		this.progress = progress;
		if (tv_progress != null) {
			tv_progress.setText(progress);
		}
	}

	public void setTitle(String title) {
		this.title = title;
		if (tv_title != null) {
			tv_title.setText(title);
		}
	}
}
