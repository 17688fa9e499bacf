// Stand-in for Android-PullToRefresh's PullToRefreshListView (repackaged as
// com.pulltorefresh.library): a PullToRefreshBase around a real ListView. The pull-down loading
// layout sits in ONE header row of that ListView (not selectable), so item positions handed to
// the app's OnItemClickListener count that row (data index = position - 1; getItemAtPosition
// skips it). The pull-up loading layout sits below the list. Like the library it listens to the
// list's scrolling (public onScroll / onScrollStateChanged) and calls the
// OnLastItemVisibleListener when scrolling stops with the last item visible.
package com.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> implements
		AbsListView.OnScrollListener {

	private OnLastItemVisibleListener mOnLastItemVisibleListener;

	private boolean mLastItemVisible;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// The layout's attributes reach the list too (divider, selector, ...), as in the library;
		// what belongs to the outer view only is undone here.
		ListView lv = new ListView(context, attrs);
		lv.setId(android.R.id.list);
		lv.setVisibility(View.VISIBLE);
		lv.setBackground(null);
		lv.setPadding(0, 0, 0, 0);
		lv.setOnScrollListener(this);
		return lv;
	}

	@Override
	protected void addRefreshableViewAndLayouts(ListView view, View header, View footer) {
		FrameLayout headerRow = new FrameLayout(getContext());
		headerRow.addView(header, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		view.addHeaderView(headerRow, null, false);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// As in the library: the last item, or the one before it, is on screen.
		mLastItemVisible = totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount - 1;
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& mOnLastItemVisibleListener != null && mLastItemVisible) {
			mOnLastItemVisibleListener.onLastItemVisible();
		}
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = getRefreshableView();
		if (lv.getAdapter() == null || lv.getCount() <= lv.getHeaderViewsCount()) {
			return true;
		}
		View first = lv.getChildAt(0);
		return lv.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= 0);
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = getRefreshableView();
		if (lv.getAdapter() == null || lv.getCount() <= lv.getHeaderViewsCount()) {
			return true;
		}
		View last = lv.getChildAt(lv.getChildCount() - 1);
		return lv.getLastVisiblePosition() >= lv.getCount() - 1
				&& (last == null || last.getBottom() <= lv.getHeight());
	}
}
