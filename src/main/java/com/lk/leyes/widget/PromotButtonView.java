package com.lk.leyes.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.core.module.image.BitmapHelper;
import com.lk.leyes.R;

/**
 * Draws the bitmap, then fills its lower-right quarter and writes the label inside that square.
 */
public class PromotButtonView extends View {
	private Paint paint;
	private String text = "添加";
	private float bmapWidth, bmapHeight;
	private Bitmap bitmap;

	public PromotButtonView(Context context) {
		super(context);
		init(context);
	}

	public PromotButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		paint = new Paint();
		paint.setColor(context.getResources().getColor(R.color.app_green));
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setTextSize(20f);
		bitmap = BitmapHelper.getFromResource(context, R.drawable.ic_nodata);
		bmapWidth = bitmap.getWidth();
		bmapHeight = bitmap.getHeight();

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		// Runs from the bitmap's centre to its bottom-right corner, so it covers exactly the
		// lower-right quarter. The label below leaves the paint white, so green is set on each draw.
		paint.setColor(getResources().getColor(R.color.app_green));
		canvas.drawRect(bmapWidth / 2, bmapHeight / 2, bmapWidth, bmapHeight,
				paint);
		paint.setColor(Color.WHITE);
		// A baseline at 65% of the width and 80% of the height keeps the text inside that quarter.
		canvas.drawText(text, bmapWidth * 0.65f, bmapHeight * 0.8f, paint);
	}
}
