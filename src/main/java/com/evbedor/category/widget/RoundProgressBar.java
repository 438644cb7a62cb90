package com.evbedor.category.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as progress goes from 0 to max. It is drawn over the
 * view's background, so a button picture set with setBackgroundResource shows inside the ring.
 * setProgress may be called from any thread.
 */
public class RoundProgressBar extends View {

    private int max = 100;
    private int progress = 0;
    /** Colour of the empty ring. */
    private int circleColor = 0xffdddddd;
    /** Colour of the filled part. */
    private int circleProgressColor = 0xff55bb28;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public RoundProgressBar(Context context) {
        super(context);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Synchronized with setProgress and onDraw, so a draw sees max and progress together.
     * postInvalidate lets this be called off the UI thread.
     */
    public synchronized void setMax(int max) {
        // progress is not re-clamped here. Lowering max can leave progress above it until the next
        // setProgress.
        this.max = max;
        postInvalidate();
    }

    /** Values above max are shown as max and values below 0 as 0. */
    public synchronized void setProgress(int progress) {
        // Clamps against the current max, so call setMax before setProgress.
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    public void setCricleProgressColor(int color) {
        this.circleProgressColor = color;
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float ringWidth = 3 * getResources().getDisplayMetrics().density;
        // Pulled in by half the stroke so the ring stays inside the view. Example: 100px wide at
        // density 2 gives a 6px ring and radius 47.
        float radius = Math.min(getWidth(), getHeight()) / 2f - ringWidth / 2;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);

        paint.setColor(circleColor);
        canvas.drawCircle(cx, cy, radius, paint);

        // max > 0 avoids dividing by zero below.
        if (max > 0 && progress > 0) {
            paint.setColor(circleProgressColor);
            oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
            // -90 degrees starts at twelve o'clock. Example: progress 25 of 100 sweeps 90 degrees.
            canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
        }
    }
}
