// Stand-in for android-viewflow's CircleFlowIndicator (org.taptwo.android.widget; no registry
// serves it): draws one dot per page of its ViewFlow (ViewFlow.getViewsCount()) and marks the
// current page (selected position % page count) with a filled dot in the active colour; the
// others are drawn in the inactive colour. Built in code (no styleable needed).
package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class CircleFlowIndicator extends View implements FlowIndicator {

	private static final int ACTIVE_COLOR = 0xFFFF8A00;

	private static final int INACTIVE_COLOR = 0xFFBDBDBD;

	private final Paint mActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Paint mInactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final float mRadius;

	private ViewFlow mViewFlow;

	private int mCurrent;

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
				getResources().getDisplayMetrics());
		mActivePaint.setStyle(Paint.Style.FILL);
		mActivePaint.setColor(ACTIVE_COLOR);
		mInactivePaint.setStyle(Paint.Style.FILL);
		mInactivePaint.setColor(INACTIVE_COLOR);
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		mViewFlow = view;
		requestLayout();
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		int count = getCount();
		mCurrent = count > 0 && position >= 0 ? position % count : 0;
		requestLayout();
		invalidate();
	}

	private int getCount() {
		return mViewFlow != null ? Math.max(0, mViewFlow.getViewsCount()) : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius
				+ Math.max(0, count - 1) * 2 * mRadius + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		// Dots 2r wide with 2r gaps, centred in the view.
		float total = count * 2 * mRadius + (count - 1) * 2 * mRadius;
		float left = getPaddingLeft()
				+ (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			float cx = left + mRadius + i * 4 * mRadius;
			canvas.drawCircle(cx, cy, mRadius, i == mCurrent ? mActivePaint : mInactivePaint);
		}
	}
}
