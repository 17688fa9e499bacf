/*
 * Circular progress view that draws a grey ring, a green arc and a percentage label, counting both
 * up from 0 to the score. All sizes are multiples of tb, a dimension resource read in init, which
 * also sets the view's own layout params. On the first pre-draw pass a ScoreCounter thread starts;
 * it raises score_text and arc_sweep step by step and calls postInvalidate so onDraw shows each
 * step.
 */
package com.lk.leyes.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.lk.leyes.R;

public class WashProgressView extends View {

	private Paint paint_green, paint_text, paint_gray;
	private int greenColor = getResources().getColor(R.color.app_green);
	private int grayColor = Color.parseColor("#989898");
	private RectF rectf;
	private Bitmap bgimg;
	private int score;// 分数0-100
	private int score_text = 0;// 屏幕显示分数
	private float tb, arc_sweep = 0;
	
	/**
	 * Only this constructor sets score before init, so only here can a score of 100 pick the
	 * finished bitmap.
	 */
	public WashProgressView(Context context, int score) {
		super(context);
		this.score = score;
		init();
	}

	public WashProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WashProgressView(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		init();
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void init() {
		tb = getResources().getDimension(R.dimen.toast_padding);
		bgimg = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_wash_icon);
		if (score == 100)
			bgimg = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_ws_finish);
		paint_green = new Paint();
		paint_green.setAntiAlias(true);
		paint_green.setColor(greenColor);
		paint_green.setStrokeWidth(tb * 2);
		paint_green.setStyle(Paint.Style.STROKE);

		paint_gray = new Paint();
		paint_gray.setAntiAlias(true);
		paint_gray.setColor(grayColor);
		paint_gray.setTextSize(tb * 3);
		paint_gray.setStrokeWidth(tb * 2);
		paint_gray.setTextAlign(Paint.Align.CENTER);
		paint_gray.setStyle(Paint.Style.STROKE);

		paint_text = new Paint();
		paint_text.setAntiAlias(true);
		paint_text.setColor(grayColor);
		paint_text.setTextSize(tb * 3);
		paint_text.setStrokeWidth(tb * 0.2f);
		paint_text.setTextAlign(Paint.Align.CENTER);
		paint_text.setStyle(Paint.Style.FILL);

		rectf = new RectF();
		// Insetting by tb keeps the 2·tb stroke inside the 19.5·tb view.
		rectf.set(tb * 1, tb * 1, tb * 18.5f, tb * 18.5f);

		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				(int) (tb * 19.5f), (int) (tb * 19.5f));
		rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rl.setMargins(0, 60, 0, 0);
		setLayoutParams(rl);
		getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						new ScoreCounter();
						getViewTreeObserver().removeOnPreDrawListener(this);
						// Returning false cancels this first draw; the thread's postInvalidate
						// calls request later frames.
						return false;
					}
				});
	}

	@Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);
		c.drawArc(rectf, -90, 360, false, paint_gray);

		c.drawArc(rectf, -90, arc_sweep, false, paint_green);
		c.drawText(score_text + "%", tb * 10.2f, tb * 8.5f, paint_text);
		c.drawBitmap(bgimg, tb * 6.5f, tb * 9f, paint_text);
	}

	class ScoreCounter implements Runnable {

		private int state = 0;
		private Thread thread = new Thread(this);

		public ScoreCounter() {
			thread.start();
		};

		public void run() {
			// A score of 0 or below never enters the loop.
			while (score_text < score) {
				// State 0 is a single 200 ms pause before counting; an interrupt leaves state at
				// 0, so the pause is retried.
				if (state == 0) {
					try {
						Thread.sleep(200);
						state = 1;
					} catch (InterruptedException e) {
					}
				} else if (state == 1) {
					try {
						Thread.sleep(15);
						// 3.6° per point maps 100 points onto 360°; a score of 50 takes 50 steps
						// of 15 ms and ends at 180°.
						arc_sweep += 3.6f;
						score_text = score_text + 1;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				postInvalidate();
			}
		};

	}

}
