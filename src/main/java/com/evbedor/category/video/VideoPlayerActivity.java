/*
 * Plays one program's video full screen in landscape, with popup controls that can also step
 * through a list of local files. onStart builds the control, volume and title popups once and
 * wires their buttons. It then starts a thread that looks for a downloaded copy of the program,
 * and the UI thread hands that path, or else the program's download address, to the VideoView.
 * When the video is prepared, playback starts, controlsHandler refreshes the seek bar every 100 ms
 * and hides the controls after a delay. Each user action calls cancelHide then scheduleHide so
 * only one hide timer is pending. The static playlist and currentIndex drive next, previous,
 * completion and chooser results.
 */
package com.evbedor.category.video;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evbedor.category.BaseActivity;
import com.evbedor.category.R;
import com.evbedor.category.constant.Address;
import com.evbedor.category.entity.ProgramDetail;
import com.evbedor.category.utils.Utils;
import com.evbedor.category.utils.manager.DownLoadManager;

import java.io.File;
import java.io.FileFilter;
import java.util.LinkedList;

/**
 * Relies on BaseActivity for the activity base and on a custom VideoView that exposes setVideoSize
 * and a size-change listener.
 */
public class VideoPlayerActivity extends BaseActivity {

    /**
     * What codes for controlsHandler: a self-repeating progress refresh and a one-shot hide of the
     * controls.
     */
    private static final int MSG_PROGRESS = 0;
    private static final int MSG_HIDE_CONTROLS = 1;
    /**
     * Delay in milliseconds between the last user action and the controls hiding.
     */
    private static final int HIDE_DELAY_MS = 6868;

    /**
     * Modes for applyLayoutMode; onPrepared applies MODE_FIT_ASPECT first and MODE_FULLSCREEN
     * last, so full screen is the state left after preparing.
     */
    private static final int MODE_FULLSCREEN = 0;
    private static final int MODE_FIT_ASPECT = 1;
    private static final String LOG_TAG = "VideoPlayerActivity";

    /**
     * One playlist entry; collectVideos fills fileName with the bare name and filePath with the
     * absolute path that setVideoPath receives.
     */
    public class MovieInfo {
        String fileName;
        String filePath;
    }

    /**
     * Index into playlist of the entry now playing. onStart sets -1 to mean the program's own
     * video, so next moves to entry 0 and previous drops to -2 and finishes.
     */
    static int currentIndex;
    /**
     * Static, so it is shared by every instance of this activity; onDestroy clears it.
     */
    public static LinkedList<MovieInfo> playlist = new LinkedList<MovieInfo>();
    private static boolean initialized = false;

    /**
     * Filled by updateScreenSize and read by the popups and applyLayoutMode; controlsHeight is a
     * quarter of screenHeight.
     */
    static int screenWidth = 0;
    private static int screenHeight = 0;
    static int controlsHeight = 0;

    /**
     * True while streaming from a URI or URL: the seek bar then shows buffering and ignores user
     * drags.
     */
    boolean isRemote = false;
    /**
     * Set when the chooser returns a new video so the onResume that follows does not seek the new
     * video to the old video's saved position.
     */
    private boolean skipResumeSeek = false;

    VideoView videoView = null;
    TextView durationView = null;
    TextView positionView = null;
    SeekBar seekBar = null;
    private GestureDetector gestureDetector = null;
    private AudioManager audioManager = null;
    private int maxVolume = 0;
    int currentVolume = 0;

    private View controllerView = null;
    private SoundView soundView = null;
    private View titleBarView = null;
    TextView titleView;

    private ImageButton chooseButton = null;
    private ImageButton previousButton = null;
    ImageButton playButton = null;
    private ImageButton nextButton = null;
    ImageButton volumeButton = null;

    PopupWindow controllerPopup = null;
    PopupWindow soundPopup = null;
    PopupWindow titleBarPopup = null;

    /**
     * Tracks whether the popups are at full size; hideControls shrinks them to zero size rather
     * than dismissing them.
     */
    boolean controlsShown = true;
    boolean paused = false;
    boolean titleAtTop = false;
    boolean muted = false;
    boolean soundPopupShown = false;

    // Posts work from the loader thread to the UI thread to set the VideoView path
    Handler uiHandler = new Handler() {

        // Runnables given to post run through their own callback and never reach this method, so
        // nothing is handled here.
        @Override
        public void handleMessage(Message msg) {

        }
    };

    /**
     * Created on the UI thread, so both messages run there. MSG_PROGRESS re-queues itself every
     * 100 ms and keeps looping until onDestroy removes it.
     */
    Handler controlsHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS: {
                    int pos = videoView.getCurrentPosition();
                    seekBar.setProgress(pos);

                    // Buffer share is scaled to the seek bar range: 40 percent with a max of
                    // 200000 ms gives a secondary progress of 80000.
                    if (isRemote) {
                        int percent = videoView.getBufferPercentage();
                        seekBar.setSecondaryProgress(percent * seekBar.getMax() / 100);
                    } else
                        seekBar.setSecondaryProgress(0);

                    // Position in ms becomes hh:mm:ss, e.g. 3725000 gives 3725 s, 62 min, 1 h and
                    // shows 01:02:05.
                    int seconds = pos / 1000;
                    int min = seconds / 60;
                    int hour = min / 60;
                    String playedText = String.format("%02d:%02d:%02d", hour, min % 60, seconds % 60);
                    positionView.setText(playedText);
                    // Fills the duration only while the label still reads zero and the player now
                    // reports a length, e.g. when the length was unknown at prepare time; the seek
                    // bar max is updated with it.
                    if (videoView.getDuration() != 0 && durationView.getText().equals("00:00:00")) {
                        int duration = videoView.getDuration();
                        Log.d("onCompletion", "" + duration);
                        seekBar.setMax(duration);
                        seconds = duration / 1000;
                        min = seconds / 60;
                        hour = min / 60;

                        String durationText = String.format("%02d:%02d:%02d", hour, min % 60, seconds % 60);
                        durationView.setText(durationText);
                    }
                    // Update progress every 100 ms
                    sendEmptyMessageDelayed(MSG_PROGRESS, 100);
                    break;
                }
                // Queued by scheduleHide and by the seek bar listener after a drag ends.
                case MSG_HIDE_CONTROLS:
                    hideControls();
                    break;
            }

            super.handleMessage(msg);
        }
    };

    private int savedPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature and fullscreen flag are set before setContentView, as
        // requestWindowFeature must come before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // onStart reads mTitle, mId and mDownload from this object, so the extra must be present.
        programDetail = getIntent().getParcelableExtra("channel");

        setContentView(R.layout.main_play);

    }

    ProgramDetail programDetail;

    @Override
    protected void onStart() {
        super.onStart();
        // Restarted (back from the chooser, or from another app): the popups, listeners and video
        // set up at the first start stay, so a chosen video is not replaced by the program's.
        if (controllerPopup != null)
            return;

        // Shows the popups only once the main queue is idle, when the VideoView has been laid out
        // and attached. By then the popups below have been created.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            public boolean queueIdle() {
                // Called when main looper's queue becomes idle
                // Show controller and title bar
                if (controllerPopup != null && videoView.isShown()) {
                    controllerPopup.showAtLocation(videoView, Gravity.BOTTOM, 0, 0);
                    controllerPopup.update(0, 0, screenWidth, controlsHeight);
                }

                if (titleBarPopup != null && videoView.isShown()) {
                    titleBarPopup.showAtLocation(videoView, Gravity.TOP, 0, 0);
                    // Title bar sits 25 px below the top with height 60, the same spot
                    // showControls uses when titleAtTop is false.
                    titleBarPopup.update(0, 25, screenWidth, 60);
                }

                // Returning false removes this idle handler, so it runs only once
                return false;
            }
        });

        // Inflate views

        controllerView = getLayoutInflater().inflate(R.layout.controler, null);
        controllerPopup = new PopupWindow(controllerView);

        durationView = (TextView) controllerView.findViewById(R.id.duration);
        positionView = (TextView) controllerView.findViewById(R.id.has_played);

        // Each slider change stops the hide timer, applies the volume, then restarts the timer so
        // the controls stay while adjusting.
        soundView = new SoundView(this);
        soundView.setOnVolumeChangeListener(new SoundView.OnVolumeChangedListener() {
            public void onVolumeChanged(int volume) {
                cancelHide();
                setVolume(volume);
                scheduleHide();
            }
        });
        soundPopup = new PopupWindow(soundView);

        titleBarView = getLayoutInflater().inflate(R.layout.extral, null);
        titleBarPopup = new PopupWindow(titleBarView);
        TextView back = (TextView) titleBarView.findViewById(R.id.back);
        titleView = (TextView) titleBarView.findViewById(R.id.play_title);
        titleView.setText(Html.fromHtml(programDetail.mTitle));

        // -1 marks the program's own video as playing rather than a playlist entry.
        currentIndex = -1;
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        chooseButton = (ImageButton) controllerView.findViewById(R.id.button1);
        previousButton = (ImageButton) controllerView.findViewById(R.id.button2);
        playButton = (ImageButton) controllerView.findViewById(R.id.button3);
        nextButton = (ImageButton) controllerView.findViewById(R.id.button4);
        volumeButton = (ImageButton) controllerView.findViewById(R.id.button5);

        videoView = (VideoView) findViewById(R.id.vv);

        // On a playback error, playback stops and a modal dialog is shown. Returning true tells
        // MediaPlayer the error was handled, so the completion listener is not called for it.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            public boolean onError(MediaPlayer mp, int what, int extra) {
                videoView.stopPlayback();
                isRemote = false;
                new AlertDialog.Builder(VideoPlayerActivity.this).setTitle("错误提示").setMessage("视频播放失败")
                        .setPositiveButton("\u05aa确定", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                videoView.stopPlayback();
                            }
                        }).setCancelable(false).show();
                return true;
            }
        });

        // A data URI in the launching intent is played as a remote stream and the play button
        // shows pause.
        Uri uri = getIntent().getData();
        if (uri != null) {
            videoView.stopPlayback();
            videoView.setVideoURI(uri);

            isRemote = true;
            playButton.setImageResource(R.drawable.pause);
        } else {
            playButton.setImageResource(R.drawable.play);
        }

        videoView.setMySizeChangeLinstener(new VideoView.MySizeChangeLinstener() {
            @Override
            public void onSizeChanged() {
                applyLayoutMode(MODE_FIT_ASPECT);
            }
        });

        chooseButton.setAlpha(187);
        previousButton.setAlpha(187);
        playButton.setAlpha(187);
        nextButton.setAlpha(187);

        // The seek bar works in milliseconds: its max is set to the video duration and its
        // progress to the current position.
        seekBar = (SeekBar) controllerView.findViewById(R.id.seekbar);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Button opacity tracks the current music-stream volume; see getVolumeAlpha.
        volumeButton.setAlpha(getVolumeAlpha());

        chooseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(VideoPlayerActivity.this, VideoChooseActivity.class);
                // Request code 0 is the one onActivityResult checks for the chooser's answer.
                startActivityForResult(intent, 0);
                cancelHide();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int size = playlist.size();
                isRemote = false;
                // Pre-increment, then bounds check: with 3 entries and currentIndex 2, the index
                // becomes 3, which is not below 3, so the activity finishes.
                if (++currentIndex < size) {
                    videoView.setVideoPath(playlist.get(currentIndex).filePath);
                    cancelHide();
                    scheduleHide();
                } else {
                    finish();
                }
            }
        });
        // Toggles between playing and paused. The hide timer is restarted only on resume, so
        // paused controls stay visible.
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cancelHide();
                if (paused) {
                    videoView.start();
                    playButton.setImageResource(R.drawable.pause);
                    scheduleHide();
                } else {
                    videoView.pause();
                    playButton.setImageResource(R.drawable.play);
                }
                paused = !paused;
            }
        });
        previousButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isRemote = false;
                // From entry 0 the index drops to -1 and the activity finishes instead of
                // returning to the program's own video.
                if (--currentIndex >= 0) {
                    videoView.setVideoPath(playlist.get(currentIndex).filePath);
                    cancelHide();
                    scheduleHide();
                } else {
                    finish();
                }
            }
        });
        volumeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cancelHide();

                // Toggles the volume popup, which sits 15 px in from the right edge, 44 by 163 px.
                // The flag flips even when dismissing.
                if (soundPopupShown) {
                    soundPopup.dismiss();
                } else {
                    if (soundPopup.isShowing()) {
                        soundPopup.update(15, 0, 44, 163);
                    } else {
                        soundPopup.showAtLocation(videoView, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 15, 0);
                        soundPopup.update(15, 0, 44, 163);
                    }
                }
                soundPopupShown = !soundPopupShown;
                scheduleHide();
            }
        });
        // A long press toggles mute. setVolume is called with the remembered level, so the stream
        // goes to 0 while muted and returns to that level on unmute.
        volumeButton.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (muted)
                    volumeButton.setImageResource(R.drawable.soundenable);
                else
                    volumeButton.setImageResource(R.drawable.sounddisable);

                muted = !muted;
                setVolume(currentVolume);

                cancelHide();
                scheduleHide();

                return true;
            }
        });

        // Touching the bar stops the hide timer and releasing it starts a new one, so the controls
        // stay up during a drag.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                controlsHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, HIDE_DELAY_MS);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                controlsHandler.removeMessages(MSG_HIDE_CONTROLS);
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress calls from the progress loop arrive with fromUser false, so they
                // never seek. Remote streams are never seeked from the bar.
                if (!fromUser || isRemote)
                    return;

                videoView.seekTo(progress);
            }
        });

        // Screen size must be known before the popups are sized by the idle handler and before
        // applyLayoutMode runs.
        updateScreenSize();

        // A long press toggles pause: pausing leaves the controls shown with no hide timer, and
        // resuming restarts the timer. A single tap shows or hides the controls.
        gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                if (paused) {
                    videoView.start();
                    playButton.setImageResource(R.drawable.pause);
                    cancelHide();
                    scheduleHide();
                } else {
                    videoView.pause();
                    playButton.setImageResource(R.drawable.play);
                    cancelHide();
                    showControls();
                }
                paused = !paused;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (!controlsShown) {
                    showControls();
                    scheduleHide();
                } else {
                    cancelHide();
                    hideControls();
                }

                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                // Returning true consumes double taps; onSingleTapConfirmed is only called for
                // taps not followed by a second one.
                return true;
            }
        });

        // The file check runs off the UI thread, and setVideoPath is posted back to it. A saved
        // file at savePath/mId.mp4 is preferred; otherwise, or if any exception is thrown, the
        // download address is used.
        new Thread() {
            public void run() {
                try {
                    File file = new File(DownLoadManager.getInstance().getSavePath() + File.separator
                            + programDetail.mId + ".mp4");
                    if (file.exists() && file.isFile()) {
                        uiHandler.post(new Runnable() {

                            public void run() {
                                videoView.setVideoPath(DownLoadManager.getInstance().getSavePath() + File.separator
                                        + programDetail.mId + ".mp4");
                            }
                        });
                    } else {
                        uiHandler.post(new Runnable() {
                            public void run() {
                                if (!programDetail.mDownload.startsWith("http://")) {
                                    programDetail.mDownload = Address.mpdBaseUrl + programDetail.mDownload;
                                }
                                videoView.setVideoPath(programDetail.mDownload);
                            }
                        });

                    }
                } catch (Exception e) {
                    uiHandler.post(new Runnable() {
                        public void run() {
                            if (!programDetail.mDownload.startsWith("http://")) {
                                programDetail.mDownload = Address.mpdBaseUrl + programDetail.mDownload;
                            }
                            videoView.setVideoPath(programDetail.mDownload);
                        }
                    });
                }
            }
        }.start();

        // Runs for every video that becomes ready: it sets the seek bar range and duration label,
        // starts playback, schedules the hide and starts the progress loop.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                applyLayoutMode(MODE_FIT_ASPECT);
                titleAtTop = false;

                if (controlsShown)
                    showControls();

                int duration = videoView.getDuration();
                Log.d("onCompletion", "" + duration);
                seekBar.setMax(duration);
                int seconds = duration / 1000;
                int min = seconds / 60;
                int hour = min / 60;
                // Same hh:mm:ss conversion as the progress loop, e.g. 5400000 ms gives 01:30:00.
                String durationText = String.format("%02d:%02d:%02d", hour, min % 60, seconds % 60);
                durationView.setText(durationText);
                videoView.start();
                playButton.setImageResource(R.drawable.pause);

                scheduleHide();

                controlsHandler.sendEmptyMessage(MSG_PROGRESS);
                applyLayoutMode(MODE_FULLSCREEN);
            }
        });

        // When a video ends, the next playlist entry plays; past the last one, playback stops and
        // the activity finishes.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                int size = playlist.size();
                isRemote = false;
                if (++currentIndex < size) {
                    videoView.setVideoPath(playlist.get(currentIndex).filePath);
                } else {
                    videoView.stopPlayback();
                    finish();
                }
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back always finishes the activity directly, so the popups are torn down in onDestroy.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // onActivityResult runs before onResume, so skipResumeSeek set here is seen by the
        // onResume that follows. An index of -1 means no local file was chosen, and the URL extra
        // is tried instead.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            videoView.stopPlayback();
            int index = intent.getIntExtra("CHOOSE", -1);
            Log.d("RESULT", index + "");
            if (index != -1) {
                isRemote = false;
                skipResumeSeek = true;
                videoView.setVideoPath(playlist.get(index).filePath);
                currentIndex = index;

            } else {
                String url = intent.getStringExtra("CHOOSE_URL");
                if (url != null) {
                    videoView.setVideoPath(url);
                    isRemote = true;
                    skipResumeSeek = true;
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector sees every touch first; only unconsumed events reach the default
        // handling.
        boolean consumed = gestureDetector.onTouchEvent(event);
        if (!consumed) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
            }

            consumed = super.onTouchEvent(event);
        }

        return consumed;
    }

    /**
     * After a size change the popups are hidden and shown again so they pick up the new
     * screenWidth and controlsHeight, and the hide timer restarts.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        // Screen orientation has been changed, update screenSize
        updateScreenSize();

        if (controlsShown) {
            cancelHide();
            hideControls();
            showControls();
            scheduleHide();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        // Position is saved before pausing so onResume can seek back to it.
        savedPosition = videoView.getCurrentPosition();
        videoView.pause();
        playButton.setImageResource(R.drawable.play);

        super.onPause();
    }

    @Override
    protected void onResume() {
        // Normally resumes at the saved position. After a chooser pick, the seek is skipped once
        // and the flag is reset.
        if (!skipResumeSeek) {
            videoView.seekTo(savedPosition);
            videoView.start();
        } else
            skipResumeSeek = false;

        if (videoView.isPlaying()) {
            playButton.setImageResource(R.drawable.pause);
            scheduleHide();
        }

        Log.d("REQUEST", "NEW AD !");

        // Landscape is requested on every resume if it is not already set.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onResume();
    }

    /**
     * Dispatches by view id. The favourite branch only warns with a toast while programDetail is
     * missing.
     */
    public void thing(View v) {
        switch (v.getId()) {
            case R.id.article_share_btn: {
                onPlaybackTap();
                break;
            }
            case R.id.article_fav_btn: {
                if (programDetail == null) {
                    Utils.showToast("数据未加载完成，请稍后！");
                }
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The title bar is shown and hidden together with the controller, so both are dismissed
        // when the controller is showing.
        if (controllerPopup.isShowing()) {
            controllerPopup.dismiss();
            titleBarPopup.dismiss();
        }

        if (soundPopup.isShowing()) {
            soundPopup.dismiss();
        }

        // Both message kinds are removed so the progress loop and a pending hide do not run after
        // the views are gone.
        controlsHandler.removeMessages(MSG_PROGRESS);
        controlsHandler.removeMessages(MSG_HIDE_CONTROLS);

        if (videoView.isPlaying())
            videoView.stopPlayback();

        // Empties the shared static playlist so a later instance starts with no entries.
        playlist.clear();
        super.onDestroy();
    }

    /**
     * Sizes come from the default display; a height of 480 gives a controlsHeight of 120.
     */
    private void updateScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();

        screenHeight = display.getHeight();
        screenWidth = display.getWidth();

        controlsHeight = screenHeight / 4;
    }

    /**
     * Shrinks the popups instead of dismissing them, so they stay attached and showControls can
     * grow them back with update. The volume popup is fully dismissed.
     */
    final void hideControls() {
        if (controllerPopup.isShowing()) {
            controllerPopup.update(0, 0, 0, 0);
            titleBarPopup.update(0, 0, screenWidth, 0);
            controlsShown = false;
        }

        if (soundPopup.isShowing()) {
            soundPopup.dismiss();
            soundPopupShown = false;
        }
    }

    /**
     * Does not remove a pending hide, so callers call cancelHide first to keep a single timer.
     */
    final void scheduleHide() {
        controlsHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, HIDE_DELAY_MS);
    }

    /**
     * titleAtTop picks a y offset of 0 or 25 for the title bar; onPrepared sets it to false.
     */
    final void showControls() {
        controllerPopup.update(0, 0, screenWidth, controlsHeight);

        if (titleAtTop)
            titleBarPopup.update(0, 0, screenWidth, 60);
        else
            titleBarPopup.update(0, 25, screenWidth, 60);
        controlsShown = true;
    }

    final void cancelHide() {
        controlsHandler.removeMessages(MSG_HIDE_CONTROLS);
    }

    /**
     * The layoutParams fetched here are not used by either mode.
     */
    final void applyLayoutMode(int mode) {
        ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();

        switch (mode) {
            case MODE_FULLSCREEN: {
                Log.d(LOG_TAG, "screenWidth: " + screenWidth + " screenHeight: " + screenHeight);
                // Full screen stretches the video to the full display size and sets the window
                // fullscreen flag again.
                videoView.setVideoSize(screenWidth, screenHeight);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            }

            case MODE_FIT_ASPECT: {
                int vWidth = videoView.getVideoWidth();
                int vHeight = videoView.getVideoHeight();
                int viewWidth = screenWidth;
                int viewHeight = screenHeight - 25;

                // The fitted size is computed but not applied to the view
                if (vWidth > 0 && vHeight > 0) {
                    // Compares aspect ratios by cross-multiplying: a 1280x720 video in an 800x455
                    // area gives 582400 against 576000, so the video is wider and its height is
                    // scaled to 720*800/1280 = 450.
                    if (vWidth * viewHeight > viewWidth * vHeight) {
                        int fittedHeight = vHeight * viewWidth / vWidth;
                    } else if (vWidth * viewHeight < viewWidth * vHeight) {
                        int fittedWidth = vWidth * viewHeight / vHeight;
                    }
                }
                break;
            }
        }
    }

    /**
     * Maps volume to opacity from 85 (silent) to 204 (maximum), e.g. level 7 of 15 gives 85 +
     * 833/15 = 140. Without an audio manager the full 204 is used.
     */
    private int getVolumeAlpha() {
        if (audioManager == null)
            return 204;
        else
            return 85 + (119 * currentVolume / maxVolume);
    }

    /**
     * Flags 0 change the stream volume without showing the system volume UI.
     */
    final void setVolume(int volume) {
        if (audioManager == null)
            return;

        // currentVolume keeps the requested level even while muted, so unmuting restores it.
        if (muted)
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        else
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

        currentVolume = volume;
        volumeButton.setAlpha(getVolumeAlpha());
    }

    // Called when the share button is tapped; does nothing here
    public void onPlaybackTap() {
    }

    // This function creates a collection of all media inside a folder,
    // inserting it into the provided LinkedList, and does it recursively
    final void collectVideos(LinkedList<MovieInfo> movies, File directory) {
        // listFiles is used only for its filter's side effect, and the returned array is
        // discarded. Matching files are added to movies as they are visited.
        directory.listFiles(new FileFilter() {
            public boolean accept(File file) {
                String name = file.getName();
                // The extension starts at the first dot, so clip.mp4 matches but clip.v2.mp4
                // yields .v2.mp4 and does not.
                int index = name.indexOf('.');
                String ext = null;

                if (index != -1) {
                    ext = name.substring(index);

                    if (ext.equalsIgnoreCase(".mp4") || ext.equalsIgnoreCase(".3gp")) {
                        MovieInfo info = new MovieInfo();
                        info.fileName = file.getName();
                        info.filePath = file.getAbsolutePath();

                        movies.add(info);
                        return true;
                    }
                } else if (file.isDirectory()) {
                    // If it is a directory, recursive call
                    collectVideos(movies, file);
                    return false;
                }

                return false;
            }
        });
    }

}
