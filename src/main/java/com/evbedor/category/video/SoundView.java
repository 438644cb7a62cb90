package com.evbedor.category.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical volume bar: one step a volume level of the music stream, lit from the bottom up to
 * the current level. Touching or dragging picks the level under the finger and tells the
 * OnVolumeChangedListener, which sets the stream's volume.
 */
public class SoundView extends View {

    private final int maxVolume;
    private int volume;
    private OnVolumeChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface OnVolumeChangedListener {
        void onVolumeChanged(int volume);
    }

    public SoundView(Context context) {
        super(context);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The floor of 1 keeps the divisions in onTouchEvent and onDraw off zero when the stream
        // reports no levels.
        maxVolume = Math.max(1, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        setBackgroundColor(0x80000000);
    }

    public void setOnVolumeChangeListener(OnVolumeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The top edge is the loudest level, the bottom edge silence.
                float fromBottom = getHeight() - event.getY();
                // For example, with maxVolume 15, height 300 and the finger at y 100: fromBottom
                // is 200 and the level is round(10.0) = 10.
                int level = Math.round(maxVolume * fromBottom / getHeight());
                // A drag can go above or below the view, giving a level outside 0..maxVolume.
                level = Math.max(0, Math.min(level, maxVolume));
                // Only a change redraws and notifies, so moving within one step does not call the
                // listener again.
                if (level != volume) {
                    volume = level;
                    invalidate();
                    if (listener != null) {
                        listener.onVolumeChanged(volume);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float step = (float) getHeight() / maxVolume;
        // The gap between bars is at most 2dp and never more than a third of a step, so thin bars
        // still show.
        float gap = Math.min(2 * getResources().getDisplayMetrics().density, step / 3);
        float inset = getWidth() / 5f;
        for (int i = 0; i < maxVolume; i++) {
            // Bars 0 to volume-1 are lit, so volume 0 leaves every bar grey.
            paint.setColor(i < volume ? 0xffffffff : 0xff555555);
            float bottom = getHeight() - i * step;
            canvas.drawRect(inset, bottom - step + gap, getWidth() - inset, bottom, paint);
        }
    }
}
