/*
 * Draws a pulsing call indicator: a thick white ring of radius min(width, height)/4, with two thin
 * white rings that grow outward from it and fade. The rings run 2000 ms cycles half a cycle apart.
 * Their position is computed from wall-clock time since construction, not from frame counts.
 * onDraw asks for a redraw each time, so the animation runs for as long as the view keeps being
 * drawn, and onSizeChanged supplies the dimensions that every radius depends on.
 */
package com.lk.leyes.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lk.leyes.R;

public class CallButton extends View {
    private Paint runPaint1, runPaint2, centerPaint;

    private int viewWidth, viewHeight;
    private Context context;

    /**
     * Reference time for the animation phase, set once in init.
     */
    private long startTime;

    /**
     * Length in ms of one grow-and-fade cycle of each outer ring.
     */
    private int cycleTime;

    public CallButton(Context context) {
        this(context, null);
    }

    public CallButton(Context context, 
                       AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private void init(Context context) {
        this.context = context;

        startTime = System.currentTimeMillis();

        cycleTime = 2000;

        runPaint1 = new Paint();
        runPaint1.setAntiAlias(true);
        runPaint1.setStyle(Paint.Style.STROKE);
        runPaint1.setColor(getResources().getColor(R.color.white));
        runPaint1.setStrokeWidth(2);

        runPaint2 = new Paint();
        runPaint2.setAntiAlias(true);
        runPaint2.setStyle(Paint.Style.STROKE);
        runPaint2.setColor(getResources().getColor(R.color.white));
        runPaint2.setStrokeWidth(2);

        centerPaint = new Paint();
        centerPaint.setAntiAlias(true);
        centerPaint.setStyle(Paint.Style.STROKE);
        centerPaint.setColor(getResources().getColor(R.color.white));
        centerPaint.setStrokeWidth(10);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawCenterRing(canvas);
        drawRunRing(canvas);

        // Requesting another draw from onDraw keeps the animation going frame after frame.
        postInvalidate();
    }

    private void drawRunRing(Canvas canvas) {
        long currentTime = System.currentTimeMillis();
        long deltaTime1 = currentTime - startTime;
        // The 1000 ms offset is half of cycleTime, so the second ring is always half a cycle ahead
        // of the first.
        long deltaTime2 = (currentTime - startTime) + 1000;

        // Integer division happens before widening to double, so a 100 px minimum gives 12, not
        // 12.5.
        double runRange = Math.min(viewWidth, viewHeight) / 8;

        // The remainder restarts each cycle. For example, at 2500 ms elapsed, ring 1 is at
        // 500/2000 = 0.25 and ring 2 is at 3500 % 2000 / 2000 = 0.75.
        double percentage1 = (deltaTime1 % cycleTime) * 1.0 / cycleTime;
        double percentage2 = (deltaTime2 % cycleTime) * 1.0 / cycleTime;

        int nowWidth1 = (int) (runRange * percentage1);
        int nowWidth2 = (int) (runRange * percentage2);

        // Opacity falls as a ring expands: 0.25 gives 191 and 0.75 gives 63, reaching near 0 just
        // before the restart.
        int alpha1 = (int) (255 * (1.0 - percentage1));
        int alpha2 = (int) (255 * (1.0 - percentage2));

        runPaint1.setAlpha(alpha1);
        runPaint2.setAlpha(alpha2);

        // The radius grows from the center ring's radius toward min/4 + min/8. For example, with a
        // 200 px minimum it grows from 50 to just under 75, and at 0.25 it is 56.
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, (Math.min(viewWidth, viewHeight) / 4 + nowWidth1), runPaint1);
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, (Math.min(viewWidth, viewHeight) / 4 + nowWidth2), runPaint2);
    }

    private void drawCenterRing(Canvas canvas) {
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, Math.min(viewWidth, viewHeight) / 4, centerPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Until the first layout these stay 0, so every circle is drawn with radius 0.
        viewWidth = w;
        viewHeight = h;
    }
}
