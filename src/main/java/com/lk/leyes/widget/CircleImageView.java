/*
 * Draws the image's drawable as a circle. onDraw turns the drawable into a bitmap and scales it to
 * cover the square around the largest circle that fits inside the padding. It then centers the
 * bitmap and paints the circle with a BitmapShader. ImageView's own drawing is never called, so
 * scaleType and the image matrix have no effect.
 */
package com.lk.leyes.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：把当前图片按中心裁剪缩放后画在内切圆里。
 */
public class CircleImageView extends ImageView {

	/**
	 * Reused across draws; only its shader is replaced each time.
	 */
	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mShaderMatrix = new Matrix();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = getBitmap(getDrawable());
		if (bitmap == null) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Nothing is drawn when the padding takes up the whole size; this also keeps the scale
		// below finite.
		if (width <= 0 || height <= 0) {
			return;
		}
		// Example: a 200×100 content area with no padding gives radius 50 and center (100, 50).
		float radius = Math.min(width, height) / 2f;
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;

		// 按中心裁剪：图片缩放到盖满圆的外切正方形。
		float diameter = radius * 2;
		// Continuing the example, a 400×200 bitmap gets scale max(100/400, 100/200) = 0.5 and
		// becomes 200×100. It is shifted by (100 − 100, 50 − 50) = (0, 0), so its center sits on
		// the circle's center and the sides are cut off.
		float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
		mShaderMatrix.reset();
		mShaderMatrix.setScale(scale, scale);
		mShaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f,
				cy - bitmap.getHeight() * scale / 2f);
		// CLAMP repeats the edge pixels if the scaled bitmap ever falls short of the circle.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mShaderMatrix);
		mBitmapPaint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, mBitmapPaint);
	}

	private Bitmap getBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Any other drawable is rendered into a new ARGB_8888 bitmap on each call.
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		// A ColorDrawable, or a drawable without an intrinsic size, is rendered at the view's
		// size. The max with 1 keeps createBitmap from receiving zero, which it rejects.
		if (drawable instanceof ColorDrawable || w <= 0 || h <= 0) {
			w = Math.max(getWidth(), 1);
			h = Math.max(getHeight(), 1);
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
