/*
 * Plays one video on the view's surface with a MediaPlayer, keeping the player's state in
 * currentState and the state asked for in targetState. setVideoURI calls openVideo, which releases
 * any earlier player, builds a new one and prepares it asynchronously. A start, pause or seek
 * asked for while preparing is stored and applied in the prepared callback. The surface callbacks
 * attach and detach the display as the surface comes and goes, so the player may exist before or
 * after the surface. Errors, completion and size changes are passed on to the listeners set from
 * outside.
 */
package com.evbedor.category.video;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * A SurfaceView that plays one video through a MediaPlayer. Setting a path or URI prepares it at
 * once; the picture goes to the surface as soon as the surface exists. start() before the video is
 * prepared takes effect when it is. setVideoSize sets the view's own size, and the
 * MySizeChangeLinstener hears when the video's size becomes known.
 */
public class VideoView extends SurfaceView {

    private static final String TAG = "VideoView";

    /**
     * STATE_ERROR, STATE_IDLE and STATE_PREPARING are the states in which isInPlaybackState keeps
     * calls away from the player.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * Mirrors the player's state, because calls such as start, stop or getDuration are only valid
     * in some MediaPlayer states.
     */
    private int currentState = STATE_IDLE;
    /** The state start/pause asked for, reached once the player is prepared. */
    private int targetState = STATE_IDLE;
    /** A seek asked for before the player was prepared. */
    private int seekWhenPrepared = 0;

    private Uri uri;
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private int videoWidth;
    private int videoHeight;
    private int bufferPercentage;

    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private MediaPlayer.OnErrorListener onErrorListener;
    private MySizeChangeLinstener sizeChangeListener;

    public interface MySizeChangeLinstener {
        void onSizeChanged();
    }

    public VideoView(Context context) {
        super(context);
        init();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        getHolder().addCallback(surfaceCallback);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        onErrorListener = l;
    }

    public void setMySizeChangeLinstener(MySizeChangeLinstener l) {
        sizeChangeListener = l;
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
        // A new source drops any seek stored for the previous one.
        seekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    /** Lays the view out at the given size in pixels. */
    public void setVideoSize(int width, int height) {
        // Needs the view to already have layout params, as it does once it has been added to a
        // parent.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        params.height = height;
        setLayoutParams(params);
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    /** Stops and lets the player go; a later setVideoPath/URI starts afresh. */
    public void stopPlayback() {
        if (mediaPlayer != null) {
            // stop() is only allowed once prepared; release() is allowed in every state.
            if (isInPlaybackState()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
            // targetState is reset too, so a later prepare does not start playback on its own.
            currentState = STATE_IDLE;
            targetState = STATE_IDLE;
        }
    }

    private void openVideo() {
        if (uri == null) {
            return;
        }
        // Drops any earlier player first, so only one player exists at a time.
        release();
        // Size and buffering are zeroed so the getters report nothing until the new player
        // reports.
        videoWidth = 0;
        videoHeight = 0;
        bufferPercentage = 0;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            mediaPlayer.setDataSource(getContext(), uri);
            // Without a surface yet, surfaceCreated attaches the display later.
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            // prepareAsync returns at once; preparedListener later moves the state to PREPARED.
            mediaPlayer.prepareAsync();
            currentState = STATE_PREPARING;
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Log.w(TAG, "Unable to open content: " + uri, e);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            // Runs the same path as an asynchronous error: the outer error listener is told, and
            // if it does not handle the error, the completion listener is.
            errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            // targetState is kept here, so a start asked for before a new source is set still
            // happens once the new player is prepared.
            currentState = STATE_IDLE;
        }
    }

    private boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    public void start() {
        // Before preparation only targetState is recorded; preparedListener calls start again once
        // the player is ready.
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        targetState = STATE_PLAYING;
    }

    public void pause() {
        // targetState still becomes PAUSED when nothing is playing, which cancels a start that is
        // waiting for preparation.
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            // For example, seekTo(5000) while preparing stores 5000; onPrepared then calls
            // seekTo(5000), which seeks and clears it. A stored value of 0 means no seek.
            seekWhenPrepared = msec;
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    /** Milliseconds; 0 until prepared. */
    public int getDuration() {
        return isInPlaybackState() ? mediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
    }

    /** How much of a stream has arrived, 0 to 100. */
    public int getBufferPercentage() {
        // Gives the last reported percentage while a player exists, even one in error, and 0 once
        // it has been let go.
        return mediaPlayer != null ? bufferPercentage : 0;
    }

    private final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // The state is PREPARED before the outer listener runs, so getDuration and seekTo work
            // inside it.
            currentState = STATE_PREPARED;
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(mp);
            }
            // The stored seek is applied before start, so playback begins at the requested
            // position.
            if (seekWhenPrepared != 0) {
                seekTo(seekWhenPrepared);
            }
            if (targetState == STATE_PLAYING) {
                start();
            }
        }
    };

    private final MediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            // These replace the sizes read at preparation; either may be 0 while the size is
            // unknown.
            videoWidth = width;
            videoHeight = height;
            if (sizeChangeListener != null) {
                sizeChangeListener.onSizeChanged();
            }
        }
    };

    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            currentState = STATE_PLAYBACK_COMPLETED;
            // targetState follows, so nothing is resumed on its own after the end.
            targetState = STATE_PLAYBACK_COMPLETED;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mp);
            }
        }
    };

    private final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.d(TAG, "Error: " + what + "," + extra);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            // An error the caller does not handle ends playback as a completion would.
            if (onErrorListener != null && onErrorListener.onError(mp, what, extra)) {
                return true;
            }
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mp);
            }
            // Returning true tells MediaPlayer the error was handled, so it does not call
            // completionListener a second time.
            return true;
        }
    };

    private final MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // MediaPlayer reports this as a percentage from 0 to 100.
            bufferPercentage = percent;
        }
    };

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceHolder = holder;
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The player stops drawing into a surface that is gone; the next surfaceCreated
            // attaches the display again.
            surfaceHolder = null;
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
            }
        }
    };
}
