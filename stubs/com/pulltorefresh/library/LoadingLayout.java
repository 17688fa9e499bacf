// Part of the stand-in for Android-PullToRefresh (com.pulltorefresh.library): the header/footer
// shown while pulling or refreshing, a state text and the "last updated" label. Built in code, so
// the stand-in needs no resources.
package com.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class LoadingLayout extends LinearLayout implements ILoadingLayout {

	private final TextView stateText;

	private final TextView lastUpdatedText;

	private final CharSequence pullLabel;

	private final CharSequence releaseLabel;

	private final CharSequence refreshingLabel;

	LoadingLayout(Context context, boolean start) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				getResources().getDisplayMetrics());
		setPadding(pad, pad, pad, pad);
		pullLabel = start ? "下拉刷新" : "上拉加载更多";
		releaseLabel = start ? "松开刷新" : "松开加载更多";
		refreshingLabel = start ? "正在刷新..." : "正在加载...";
		stateText = new TextView(context);
		stateText.setTextColor(Color.DKGRAY);
		stateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		stateText.setGravity(Gravity.CENTER);
		addView(stateText);
		lastUpdatedText = new TextView(context);
		lastUpdatedText.setTextColor(Color.GRAY);
		lastUpdatedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		lastUpdatedText.setGravity(Gravity.CENTER);
		lastUpdatedText.setVisibility(View.GONE);
		addView(lastUpdatedText);
		reset();
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		lastUpdatedText.setText(label);
		lastUpdatedText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
	}

	CharSequence getLastUpdatedLabel() {
		return lastUpdatedText.getText();
	}

	void pullToRefresh() {
		stateText.setText(pullLabel);
	}

	void releaseToRefresh() {
		stateText.setText(releaseLabel);
	}

	void refreshing() {
		stateText.setText(refreshingLabel);
	}

	void reset() {
		stateText.setText(pullLabel);
	}
}
