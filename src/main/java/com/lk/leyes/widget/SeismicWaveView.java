/*
 * Draws a pulsing button: a white disc with a green outline at the centre, and two green discs
 * that grow from the disc's edge out to the view's edge while fading, half a cycle apart.
 * onSizeChanged stores the size that onDraw reads, and each onDraw works out both wave phases from
 * the time since construction and, while visible, schedules its own next frame.
 */
package com.lk.leyes.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lk.leyes.R;

/**
 * 洗衣首页"一键洗衣"按钮（文字由布局叠在中心）：中心白底绿圈，外面两圈绿色波纹在2000 ms周期内向外扩散并淡出，相差半个周期。
 */
public class SeismicWaveView extends View {
	private static final int CYCLE_TIME = 2000;
	/**
	 * Redraw interval in milliseconds, about 25 frames a second.
	 */
	private static final int FRAME_DELAY = 40;

	private Paint wavePaint1, wavePaint2, centerPaint, ringPaint;
	private int viewWidth, viewHeight;
	/**
	 * Wall-clock start that both phases count from, so each redraw picks up where the last one
	 * left off.
	 */
	private long startTime;

	public SeismicWaveView(Context context) {
		this(context, null);
	}

	public SeismicWaveView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SeismicWaveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setClickable(true);
		startTime = System.currentTimeMillis();
		int green = getResources().getColor(R.color.app_green);

		wavePaint1 = new Paint();
		wavePaint1.setAntiAlias(true);
		wavePaint1.setStyle(Paint.Style.FILL);
		wavePaint1.setColor(green);

		wavePaint2 = new Paint(wavePaint1);

		centerPaint = new Paint();
		centerPaint.setAntiAlias(true);
		centerPaint.setStyle(Paint.Style.FILL);
		centerPaint.setColor(getResources().getColor(R.color.white));

		ringPaint = new Paint();
		ringPaint.setAntiAlias(true);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setColor(green);
		ringPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int min = Math.min(viewWidth, viewHeight);
		float cx = viewWidth / 2f;
		float cy = viewHeight / 2f;
		float centerRadius = min / 3f;
		// Waves grow across the band between the disc and the largest circle that fits: for a 300
		// px square, the centre radius is 100 and the range is 50.
		float range = min / 2f - centerRadius;

		long delta = System.currentTimeMillis() - startTime;
		float percent1 = (float) (delta % CYCLE_TIME) / CYCLE_TIME;
		// Adding 1000 ms shifts the second wave by half a cycle: at delta 2500, percent1 is 0.25
		// and percent2 is 0.75, which gives alphas of 96 and 32.
		float percent2 = (float) ((delta + CYCLE_TIME / 2) % CYCLE_TIME) / CYCLE_TIME;
		// 波纹越大越淡，最浓时也只有半透明。
		wavePaint1.setAlpha((int) (128 * (1 - percent1)));
		wavePaint2.setAlpha((int) (128 * (1 - percent2)));
		canvas.drawCircle(cx, cy, centerRadius + range * percent1, wavePaint1);
		canvas.drawCircle(cx, cy, centerRadius + range * percent2, wavePaint2);

		// Drawn after the waves, so the white disc hides their inner part and only the rings
		// outside it show.
		canvas.drawCircle(cx, cy, centerRadius, centerPaint);
		canvas.drawCircle(cx, cy, centerRadius, ringPaint);

		// 显示期间按帧延时重绘，形成动画。
		if (getVisibility() == VISIBLE) {
			postInvalidateDelayed(FRAME_DELAY);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
	}
}
