package com.evbedor.category.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch drawn as a rounded track with a round knob. A tap flips it and tells the
 * OnToggleChanged listener; the set* methods change the state without telling it.
 */
public class ToggleButton extends View {

    /** Track colour when on. */
    private static final int ON_COLOR = 0xff55bb28;
    /** Track colour when off. */
    private static final int OFF_COLOR = 0xffcccccc;

    /** The current state. */
    public boolean toggleOn = false;

    private OnToggleChanged listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public interface OnToggleChanged {
        void onToggleChanged(boolean on);
    }

    public ToggleButton(Context context) {
        super(context);
        init();
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap goes through toggleOn/toggleOff, so the listener always hears it.
                if (toggleOn) {
                    toggleOff();
                } else {
                    toggleOn();
                }
            }
        });
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        this.listener = listener;
    }

    /** Switches on and tells the listener. */
    public void toggleOn() {
        // The listener is told even when the switch was already on.
        setToggle(true);
        if (listener != null) {
            listener.onToggleChanged(true);
        }
    }

    /** Switches off and tells the listener. */
    public void toggleOff() {
        setToggle(false);
        if (listener != null) {
            listener.onToggleChanged(false);
        }
    }

    /** Sets the state without telling the listener. */
    public void setToggle(boolean on) {
        toggleOn = on;
        invalidate();
    }

    /**
     * Same as setToggle(true), without telling the listener.
     */
    public void setToggleOn() {
        setToggle(true);
    }

    public void setOn() {
        setToggle(true);
    }

    public void setOff() {
        setToggle(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 50x30dp plus padding; an EXACTLY or smaller AT_MOST spec overrides it.
        int width = resolveSize((int) (50 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (30 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track fills the view inside its padding.
        track.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        // Half the track height, so both ends are full semicircles.
        float radius = track.height() / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(toggleOn ? ON_COLOR : OFF_COLOR);
        canvas.drawRoundRect(track, radius, radius, paint);

        // The knob sits at the right end when on and at the left end when off.
        float knobRadius = radius - 2 * getResources().getDisplayMetrics().density;
        // The knob's centre sits one radius in from the end, so it fills the rounded end.
        float cx = toggleOn ? track.right - radius : track.left + radius;
        paint.setColor(0xffffffff);
        canvas.drawCircle(cx, track.centerY(), knobRadius, paint);
    }
}
