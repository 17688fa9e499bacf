/*
 * Busy dialog that the back key cannot close; it spins a search icon with an animation loaded in
 * onCreate.
 */
package com.lk.leyes.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lk.leyes.R;

/**
 * 自定义搜索对话框
 */
public class ProgressSearchDialog extends Dialog {

	private Context mContext;
	private ImageView iv_search;
	private Animation animation;

	public ProgressSearchDialog(Context context) {
		super(context, R.style.style_dialog);
		mContext = context;
	}

	public ProgressSearchDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setCancelable(false);
		setContentView(R.layout.progress_search);

		iv_search = (ImageView) findViewById(R.id.iv_search);
		animation = AnimationUtils.loadAnimation(mContext, R.anim.search_dialog_anim);
		iv_search.startAnimation(animation);
	}

	@Override
	public void show() {
		// On the first show the view is not built yet and onCreate starts the animation. onCreate
		// runs only once per dialog, so later shows restart the animation here.
		if (iv_search != null) {
			iv_search.startAnimation(animation);
		}
		super.show();
	}

}
