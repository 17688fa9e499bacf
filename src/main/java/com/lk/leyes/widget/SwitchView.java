/*
 * Draws an animated on/off toggle: a pill-shaped track whose white inner layer shrinks or grows,
 * and a round knob that slides between its ends. onSizeChanged derives all geometry from the view
 * size. A tap in a settled state passes through an intermediate state (OFF2 or ON2) into the
 * opposite final state via toggleSwitch, which sets the counters sAnim and bAnim to 1. Each onDraw
 * lowers both counters by 0.1 and redraws until both are zero, so a change lasts about ten frames.
 * calcBTranslate picks the knob's path from the pair lastState to state.
 */
package com.lk.leyes.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SwitchView extends View {

	private final Paint paint = new Paint();
	private int mWidth;
	private int mHeight;
	private final Path sPath = new Path();
	private final Path bPath = new Path();
	private final RectF bRectF = new RectF();
	/**
	 * Track animation progress, 1 at the start of a change and 0 when settled; only set when the
	 * switch crosses between the off and on sides.
	 */
	private float sAnim;
	/**
	 * Knob animation progress, counted down from 1 to 0 the same way; it drives both the slide and
	 * the knob stretch.
	 */
	private float bAnim;
	private float sTop, sLeft, sRight, sBottom, sWidth, sHeight, sCenterX,
			sCenterY;
	private float bTop, bLeft, bRight, bBottom, bWidth;
	private float bRadius;
	private float bOffset;
	private float sScale;
	private float bStrokeWidth;
	private float shadowHeight;
	private RadialGradient shadowGradient;
	// 左边:off,右边:on
	private float bOffLeftX, bOff2LeftX, bOn2LeftX, bOnLeftX;

	// 当前按钮状态
	public final static int STATE_SWITCH_OFF = 1, STATE_SWITCH_OFF2 = 2,
			STATE_SWITCH_ON2 = 3, STATE_SWITCH_ON = 4;
	// 当前自定义Switch按钮状态
	private int state = STATE_SWITCH_OFF;
	// 上次自定义Switch按钮状态
	private int lastState = state;
	/**
	 * Default no-op listener; setOnStateChangedListener rejects null, so this field is never null.
	 */
	private OnStateChangedListener listener = new OnStateChangedListener() {
		@Override
		public void toggleToOn(View view) {
		}

		@Override
		public void toggleToOff(View view) {
		}
	};

	public SwitchView(Context context) {
		this(context, null);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		// Height follows width alone and ignores the height spec; a 100 px width gives a 65 px
		// height.
		int measuredHeight = (int) (0.65f * measuredWidth);
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mWidth = w;
		mHeight = h;
		sTop = 0f;
		sLeft = 0f;
		sRight = mWidth;
		// The track takes the top 91% of the height and the rest is the shadow strip; for 100×65,
		// sBottom is 59.15 and shadowHeight 5.85.
		sBottom = 0.91f * mHeight;
		sWidth = sRight - sLeft;
		sHeight = sBottom - sTop;
		sCenterX = (sRight + sLeft) / 2;
		sCenterY = (sBottom + sTop) / 2;
		shadowHeight = mHeight - sBottom;

		bTop = 0f;
		bLeft = 0f;
		bRight = bBottom = sBottom;
		bWidth = bRight - bLeft;
		// The knob radius is 95% of the track half-height, and the leftover 5% on each side
		// becomes bStrokeWidth, so sScale comes out as 0.95 for any size. With sBottom 59.15:
		// bRadius ≈ 28.10, bStrokeWidth ≈ 2.96, bOffset ≈ 5.62, bOnLeftX = 40.85.
		bRadius = 0.95f * ((sBottom - sTop) / 2);
		bOffset = 0.2f * bRadius;
		bStrokeWidth = ((sBottom - sTop) / 2 - bRadius) * 2;
		bOnLeftX = sWidth - bWidth; // left of the b on
		bOn2LeftX = bOnLeftX - bOffset; // left of the b on two
		bOffLeftX = 0f;
		bOff2LeftX = 0f;
		sScale = 1 - bStrokeWidth / sHeight;
		// The track outline is two half-circles in squares of side sBottom at each end; arcTo
		// joins them with straight edges and close() completes the pill.
		RectF sRectF = new RectF(sLeft, sTop, sBottom, sBottom);
		sPath.reset();
		sPath.arcTo(sRectF, 90, 180);
		sRectF.left = sRight - sBottom;
		sRectF.right = sRight;
		sPath.arcTo(sRectF, 270, 180);
		sPath.close();
		bRectF.left = bLeft;
		bRectF.right = bRight;
		bRectF.top = bTop + bStrokeWidth / 2;
		bRectF.bottom = bBottom - bStrokeWidth / 2;
		// The shadow fades from black at the knob centre to transparent at its rim, in knob-local
		// coordinates because onDraw translates the canvas first.
		shadowGradient = new RadialGradient(bWidth / 2, bWidth / 2,
				bWidth / 2, Color.BLACK, Color.TRANSPARENT,
				Shader.TileMode.CLAMP);
	}

	/**
	 * The left half-circle stays put while the right one is pushed right by bOffset × percent, so
	 * at percent 1 the knob is stretched by bOffset and at 0 it is round.
	 */
	private void calcBPath(final float percent) {
		bPath.reset();
		bRectF.left = bLeft + bStrokeWidth / 2;
		bRectF.right = bRight - bStrokeWidth / 2;
		bPath.arcTo(bRectF, 90, 180);
		bRectF.left = bLeft + bOffset * percent + bStrokeWidth / 2;
		bRectF.right = bRight + bOffset * percent - bStrokeWidth / 2;
		bPath.arcTo(bRectF, 270, 180);
		bPath.close();
	}

	/**
	 * Keyed on state − lastState; percent falls from 1 to 0, so the result moves from the start
	 * position to the end position. A tap from off ends with lastState OFF2 and state ON,
	 * difference 2, so left goes from bOff2LeftX (0) to bOnLeftX.
	 */
	private float calcBTranslate(final float percent) {
		float left = 0f;
		int which = state - lastState;
		switch (which) {
		case STATE_SWITCH_OFF - STATE_SWITCH_ON: // 4->1
			left = bOffLeftX + (bOnLeftX - bOffLeftX) * percent;
			break;
		// Most differences are shared by two transitions, so the current state decides which one
		// applies.
		case STATE_SWITCH_OFF - STATE_SWITCH_ON2:
			if (state == STATE_SWITCH_OFF) { // 3->1
				left = bOffLeftX + (bOn2LeftX - bOffLeftX) * percent;
			} else if (state == STATE_SWITCH_OFF2) { // 4->2
				left = bOff2LeftX + (bOnLeftX - bOff2LeftX) * percent;
			}
			break;
		case STATE_SWITCH_ON2 - STATE_SWITCH_ON:
			if (state == STATE_SWITCH_ON2) { // 4->3
				left = bOn2LeftX + (bOnLeftX - bOn2LeftX) * percent;
			} else if (state == STATE_SWITCH_OFF) { // 2->1
				left = bOffLeftX + (bOff2LeftX - bOffLeftX) * percent;
			}
			break;
		case STATE_SWITCH_OFF2 - STATE_SWITCH_OFF:
			if (state == STATE_SWITCH_OFF2) { // 1->2
				left = bOff2LeftX - (bOff2LeftX - bOffLeftX) * percent;
			} else if (state == STATE_SWITCH_ON) { // 3->4
				left = bOnLeftX - (bOnLeftX - bOn2LeftX) * percent;
			}
			break;
		case STATE_SWITCH_ON - STATE_SWITCH_OFF2:
			if (state == STATE_SWITCH_ON) { // 2->4
				left = bOnLeftX - (bOnLeftX - bOff2LeftX) * percent;
			} else if (state == STATE_SWITCH_ON) {
				left = bOn2LeftX - (bOn2LeftX - bOffLeftX) * percent;
			}
			break;
		case STATE_SWITCH_ON - STATE_SWITCH_OFF: // 1->4
			left = bOnLeftX - (bOnLeftX - bOffLeftX) * percent;
			break;
		}
		return left - bOffLeftX;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float percent, temp;
		paint.setAntiAlias(true);
		boolean on = state == STATE_SWITCH_ON || state == STATE_SWITCH_ON2;
		/** 绘制s **/
		// 进度值越小，间距为0，或者交叉的越小(显示白色背景，否则是绿色背景)
		paint.setStyle(Paint.Style.FILL);
		// Base fill: green when on, light grey when off; the white layer drawn next covers all but
		// a rim.
		paint.setColor(on ? 0xFF4BD763 : 0xFFE3E3E3);
		canvas.drawPath(sPath, paint);
		// 绘制内层的白色背景
		sAnim = sAnim - 0.1f > 0f ? sAnim - 0.1f : 0f;
		bAnim = bAnim - 0.1f > 0f ? bAnim - 0.1f : 0f;
		// Turning on, sAnim falls, so the white layer shrinks from 0.95 to nothing and reveals
		// green; turning off, 1 − sAnim grows it back to 0.95, leaving a thin grey rim.
		temp = on ? sAnim : (1 - sAnim);
		percent = temp;
		temp = sScale * percent;
		// Moves the scale pivot between the track centre and the knob's on position (bOnLeftX +
		// bRadius), so the white collapses toward the knob.
		float left = (bOnLeftX + bRadius - sCenterX) * (on ? (1 - sAnim) : sAnim);// 横移
		// save/restore confine this scale to the white layer so the knob is drawn unscaled.
		canvas.save();
		canvas.scale(temp, temp, sCenterX + left, sCenterY);
		paint.setColor(Color.WHITE);
		canvas.drawPath(sPath, paint);

		canvas.restore();
		/** 绘制b **/
		canvas.save();
		// translate 参数一位偏移量,参数二为向下偏移量(保留阴影位置)
		canvas.translate(calcBTranslate(bAnim), shadowHeight);
		// In a final state percent equals bAnim, so after a tap the knob starts stretched by
		// bOffset and relaxes to a circle.
		temp = (state == STATE_SWITCH_ON2 || state == STATE_SWITCH_OFF2) ? (1 - bAnim)
				: bAnim;
		percent = temp;
		calcBPath(percent);

		// 绘制阴影
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFF333333);
		// The shader replaces the colour; it is cleared afterwards so the later fills are plain.
		paint.setShader(shadowGradient);
		canvas.drawPath(bPath, paint);
		paint.setShader(null);

		// 绘制内圈白色
		canvas.translate(0, -shadowHeight);// 画完阴影位置回到实际按钮位置
		// Shrinks the knob around its own centre (the knob square starts at 0,0) so the shadow
		// shows at its edge.
		canvas.scale(0.98f, 0.98f, bWidth / 2, bWidth / 2);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		canvas.drawPath(bPath, paint);

		// 绘制边线
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(bStrokeWidth * 0.5f);
		paint.setColor(on ? 0xFF4ADA60 : 0xFFBFBFBF);
		canvas.drawPath(bPath, paint);

		canvas.restore();
		// Clears the shared Paint for the next frame; antialias is set again at the top of onDraw.
		paint.reset();
		if (sAnim > 0 || bAnim > 0) {
			SwitchView.this.invalidate();
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 当前状态为 开、关
		if ((state == STATE_SWITCH_ON || state == STATE_SWITCH_OFF) // 至少一个动画已执行完成
				&& (sAnim * bAnim == 0f)) {
			// Taps are handled only in a settled on/off state with at least one counter at zero;
			// otherwise View's own handling runs.
			final int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// Consuming DOWN is what delivers the matching UP to this view.
				return true;
			case MotionEvent.ACTION_CANCEL:
				// The gesture was taken over (e.g. by a scrolling parent), so nothing toggles.
				break;
			case MotionEvent.ACTION_UP:
				// 记录原来的状态
				lastState = state;
				if (state == STATE_SWITCH_OFF) {
					refreshState(STATE_SWITCH_OFF2);
				} else if (state == STATE_SWITCH_ON) {
					refreshState(STATE_SWITCH_ON2);
				}
				bAnim = 1f;
				invalidate();
				// Always true, so every accepted tap completes at once, without the 300 ms delay
				// of the public toggleSwitch.
				if (listener != null) {
					if (state == STATE_SWITCH_OFF2) {
						toggleSwitch(STATE_SWITCH_ON);
						listener.toggleToOn(this);
					} else if (state == STATE_SWITCH_ON2) {
						toggleSwitch(STATE_SWITCH_OFF);
						listener.toggleToOff(this);
					}
				}
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	/** 刷新当前自定义Switch状态 **/
	private void refreshState(int newState) {
		this.lastState = this.state;
		this.state = newState;
		postInvalidate();
	}

	public int getState() {
		return state;
	}

	/**
	 * Sets no animation counters, so no new animation is started.
	 */
	public void setState(boolean on) {
		refreshState(on ? STATE_SWITCH_ON : STATE_SWITCH_OFF);
	}

	/**
	 * Runs the animated change 300 ms later on the UI thread.
	 */
	public void toggleSwitch(boolean on) {
		final int which = on ? STATE_SWITCH_ON : STATE_SWITCH_OFF;
		postDelayed(new Runnable() {
			@Override
			public void run() {
				toggleSwitch(which);
			}
		}, 300);
	}

	/**
	 * The track animation starts only when lastState lies on the other side of which; the knob
	 * animation always starts, and other values of which are ignored.
	 */
	private synchronized void toggleSwitch(int which) {
		if ((which == STATE_SWITCH_ON || which == STATE_SWITCH_OFF)) {
			if ((which == STATE_SWITCH_ON
					&& (lastState == STATE_SWITCH_OFF || lastState == STATE_SWITCH_OFF2))
					|| (which == STATE_SWITCH_OFF 
					&& (lastState == STATE_SWITCH_ON || lastState == STATE_SWITCH_ON2))) {
				sAnim = 1f;
			}
			bAnim = 1f;
			refreshState(which);
		}
	}

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("empty listener");
		}
		this.listener = listener;
	}

	public static abstract interface OnStateChangedListener {
		/** 关->开 **/
		public abstract void toggleToOn(View view);

		/** 开->关 **/
		public abstract void toggleToOff(View view);
	}
}
