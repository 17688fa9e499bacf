// Stand-in for android-viewflow's ViewFlow in its auto-flow fork (org.taptwo.android.widget; no
// registry serves it), with the members the app calls (MainHomeFragment): setAdapter,
// setmSideBuffer, setFlowIndicator, setTimeSpan, setSelection, startAutoFlowTimer.
// It shows one page of its adapter at a time (the adapter's view for the selected position),
// moves to the next page by itself every time span once startAutoFlowTimer() ran (a Handler on
// the main looper; paused while detached from the window), and a horizontal swipe shows the
// next / previous page. As in the fork, the side buffer is the number of real pages: the
// indicator shows getViewsCount() dots (= the side buffer) and marks position % side buffer,
// while the adapter may repeat its pages over a long range of positions.
package org.taptwo.android.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class ViewFlow extends FrameLayout {

	private Adapter mAdapter;

	private int mSideBuffer;

	private FlowIndicator mIndicator;

	private long mTimeSpan = 3000;

	private int mCurrentPosition = -1;

	private View mCurrentView;

	private boolean mAutoFlow;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final int mTouchSlop;

	private float mDownX;

	private float mDownY;

	private boolean mSwiping;

	private final Runnable mFlow = new Runnable() {
		@Override
		public void run() {
			if (mAdapter != null && mAdapter.getCount() > 0) {
				setSelection(mCurrentPosition + 1 < mAdapter.getCount() ? mCurrentPosition + 1 : 0);
			}
			scheduleFlow();
		}
	};

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public Adapter getAdapter() {
		return mAdapter;
	}

	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		mCurrentPosition = -1;
		setSelection(0);
	}

	/** Number of real pages (the fork's side buffer); the indicator shows this many dots. */
	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
		if (mIndicator != null) {
			mIndicator.onSwitched(mCurrentView, mCurrentPosition);
		}
	}

	public int getViewsCount() {
		return mSideBuffer;
	}

	public void setFlowIndicator(FlowIndicator indicator) {
		mIndicator = indicator;
		if (mIndicator != null) {
			mIndicator.setViewFlow(this);
			mIndicator.onSwitched(mCurrentView, mCurrentPosition);
		}
	}

	/** Time between two automatic flows, in milliseconds. */
	public void setTimeSpan(long timeSpan) {
		mTimeSpan = timeSpan;
	}

	public int getSelectedItemPosition() {
		return mCurrentPosition;
	}

	public View getSelectedView() {
		return mCurrentView;
	}

	/** Shows the page at position (kept within the adapter's range). */
	public void setSelection(int position) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			removeAllViews();
			mCurrentView = null;
			mCurrentPosition = -1;
		} else {
			position = Math.max(0, Math.min(position, mAdapter.getCount() - 1));
			View view = mAdapter.getView(position, mCurrentView, this);
			if (view != mCurrentView) {
				removeAllViews();
				addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				mCurrentView = view;
			}
			mCurrentPosition = position;
		}
		if (mIndicator != null) {
			mIndicator.onSwitched(mCurrentView, mCurrentPosition);
		}
	}

	public void startAutoFlowTimer() {
		mAutoFlow = true;
		mHandler.removeCallbacks(mFlow);
		scheduleFlow();
	}

	private void scheduleFlow() {
		if (mAutoFlow && mTimeSpan > 0) {
			mHandler.postDelayed(mFlow, mTimeSpan);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mAutoFlow) {
			mHandler.removeCallbacks(mFlow);
			scheduleFlow();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mFlow);
		super.onDetachedFromWindow();
	}

	// ---- swipe ----

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				mSwiping = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		default:
			break;
		}
		return mSwiping;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mSwiping = true;
			}
			return true;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - mDownX;
			if (mSwiping && mAdapter != null && mAdapter.getCount() > 0) {
				if (dx < 0) {
					setSelection(mCurrentPosition + 1 < mAdapter.getCount() ? mCurrentPosition + 1 : 0);
				} else if (mCurrentPosition > 0) {
					setSelection(mCurrentPosition - 1);
				}
				if (mAutoFlow) {
					// The next automatic flow counts from this swipe.
					mHandler.removeCallbacks(mFlow);
					scheduleFlow();
				}
			}
			mSwiping = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			mSwiping = false;
			return true;
		default:
			return true;
		}
	}
}
