/*
 * Drives audio playback for a list of ProgramDetail items through one com.aocate MediaPlayer. It
 * tracks the current index, id and an integer play state, and announces each state change with a
 * broadcast on SociallyConfig.broadcastAction. Calls such as playById, next and prev resolve an
 * item to a URL in prepare, which starts asynchronous preparation. Both onPrepared and
 * onSeekComplete call replay, so playback resumes by itself after a prepare or a seek. While
 * playing, a Timer task broadcasts position and duration every 100 ms and applies the section
 * looping set by playBySection; a separate framework MediaPlayer plays standalone URIs without
 * touching the list state.
 */
package com.evbedor.category.media.voice;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.aocate.media.MediaPlayer;
import com.evbedor.category.KekeApplication;
import com.evbedor.category.R;
import com.evbedor.category.constant.Constant;
import com.evbedor.category.constant.SociallyConfig;
import com.evbedor.category.entity.ProgramDetail;
import com.evbedor.category.manager.ArticleManager;
import com.evbedor.category.utils.LogUtil;
import com.evbedor.category.utils.NetworkUtils;
import com.evbedor.category.utils.SPUtil;
import com.evbedor.category.utils.TimeUtils;
import com.evbedor.category.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MusicControl implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, Constant {
	private String TAG = MusicControl.class.getSimpleName();
	// 音乐列表
	private List<ProgramDetail> mMusicList = new ArrayList<ProgramDetail>();
	private int mCurPlayIndex;// mMusicList列表下标
	private String mCurMusicId;
	private ProgramDetail mCurMusic;
	private Context context;
	private MediaPlayer mMediaPlayer;
	android.media.MediaPlayer mMediaPlayerAndroid;
	/**
	 * Play mode 0 to 4, loaded from and saved to the "m_PlayMode" preference; onCompletion acts on
	 * 1, 2 and 3 only.
	 */
	private int mPlayMode;
	/**
	 * Play state read by every method: replay sets 2, pause 3, prepare 1 or 0, seekToByMsec 21,
	 * and -1 marks no player or an empty list. It is package-private, so other classes in the
	 * package can read it directly.
	 */
	int mPlayState;
	/**
	 * Section bounds in ms, where -1 means unset; the timer checks the end only while it is not
	 * -1.
	 */
	private int playBySectionStartTime = -1;
	private int playBySectionEndTime = -1;
	/**
	 * Counts passes through the section, starting at 1. times is the requested count: -1 means
	 * unset and 0 means loop without end.
	 */
	private int timesCount = 1;
	private int times = -1;
	private Random mRandom;

	/**
	 * 定时发送播放进度广播，并处理分段播放。
	 */
	private Timer mTimer;
	private TimerTask mTimerTask;
	/**
	 * Guards startTimer so that at most one ProgressTimerTask is scheduled at a time.
	 */
	private boolean mTimerStart = false;

	public MusicControl(Context context) {
		this.context = context;
		// Type 1 creates the player only when none exists, so later calls with type 1 do nothing
		// while a player is held.
		initMediaPlayer(1);
		mRandom = new Random();
		mRandom.setSeed(System.currentTimeMillis());
	}

	private boolean initMediaPlayer(int type) {
		boolean success = false;
		switch (type) {
		// Creating the player also resets index to -1, id to empty and state to -1, so after a
		// release the previously current id no longer matches mCurMusicId.
		case 1:
			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer(context, true);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mMediaPlayer.setVolume(1.0f, 1.0f);
				mMediaPlayer.setOnCompletionListener(this);
				mMediaPlayer.setOnBufferingUpdateListener(this);
				mMediaPlayer
						.setOnErrorListener(new MediaPlayer.OnErrorListener() {
							@Override
							public boolean onError(MediaPlayer mp, int what,
									int extra) {
								LogUtil.e(what + "#" + extra);
								// The player is released and nulled, and state 0 makes replay and
								// duration refuse to act.
								stopAndRelease();
								mPlayState = 0;
								sendBroadCast();
								return false;
							}
						});
				mMediaPlayer
						.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								// Playback starts here once prepareAsync completes; replay refuses
								// if the state has become 0 or -1 in the meantime.
								MusicControl.this.replay();
							}
						});
				mMediaPlayer
						.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
							@Override
							public void onSeekComplete(MediaPlayer mp) {
								// Every completed seek resumes playback, which is how seekTo and
								// section loops continue after seekToByMsec paused the player.
								replay();
							}
						});
				// 初始化播放模式
				mPlayMode = SPUtil.get("m_PlayMode", 1);
				mPlayState = -1;

				mCurPlayIndex = -1;
				mCurMusicId = "";

				success = true;
			}
			break;
		// After this the player is null, so prepare returns false until initMediaPlayer(1) runs
		// again, as playById does.
		case 2:// 释放播放器并清空列表

			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying()) {
					stopTimer();
					mMediaPlayer.stop();
				}
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			mMusicList.clear();
			mCurMusic = null;
			mPlayState = -1;

			success = true;
			break;
		}

		return success;
	}

	public boolean playByUri(String uri) {
		LogUtil.e("playByUriIndie " + uri);
		boolean success = true;
		try {
			if (TextUtils.isEmpty(uri)) {
				ToastUtils.showTipsWithIcon(R.drawable.player_dictation, "音频源出了点小问题");
				return false;
			} else {
				// A non-empty uri tears down the list player and clears the list, then sets state
				// 1; success stays true.
				initMediaPlayer(2);
				mPlayState = 1;
			}
		} catch (Exception e) {
		}

		return success;
	}

	public boolean playByUriIndieAndroid(String uri) {
		LogUtil.e("playByUriIndieAndroid " + uri);
		try {
			if (TextUtils.isEmpty(uri)) {
				ToastUtils.showTipsWithIcon(R.drawable.player_dictation, "音频源出了点小问题");
				return false;
			} else {

				// The framework player is built once and reused. reset before setDataSource lets
				// each call replace the previous source, and onPrepared starts playback.
				// Exceptions are only printed, so any non-empty uri returns true.
				if (mMediaPlayerAndroid == null) {
					mMediaPlayerAndroid = new android.media.MediaPlayer();
					mMediaPlayerAndroid.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mMediaPlayerAndroid.setVolume(10, 10);
					mMediaPlayerAndroid.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(android.media.MediaPlayer mp) {
						}
					});
					mMediaPlayerAndroid.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
						
						@Override
						public void onPrepared(android.media.MediaPlayer mp) {
							mMediaPlayerAndroid.start();
						}
					});
				}
				mMediaPlayerAndroid.reset();
				
				mMediaPlayerAndroid.setDataSource(uri);
				mMediaPlayerAndroid.prepareAsync(); 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Passing -2 for a bound keeps the stored value. Returns false while either bound is -1 or -2
	 * or times is -1; otherwise it seeks to the start and plays, and ProgressTimerTask repeats the
	 * section. Example: start 5000, end 9000 and times 2 play 5000 to 9000 twice, then pause.
	 */
	public boolean playBySection(int startTime, int endTime, int times) {// 分段播放：开始时间、结束时间和循环次数
		if (startTime != -2) {
			playBySectionStartTime = startTime;
		}
		if (endTime != -2) {
			playBySectionEndTime = endTime;
		}
		this.times = times;

		if (playBySectionStartTime == -1 || playBySectionEndTime == -1
				|| playBySectionStartTime == -2 || playBySectionEndTime == -2
				|| times == -1) {
			return false;
		} else {
			seekToByMsec(playBySectionStartTime);
			replay();
			return true;
		}
	}

	public boolean play(int position) // 开始播放
	{
		boolean success = true;
		// For the same index it only resumes, and replay from state 3 continues from the paused
		// position instead of reloading.
		if (mCurPlayIndex == position) {
			if (!mMediaPlayer.isPlaying()) {
				this.replay();
			}
		} else {
			success = prepare(position);
		}
		return success;
	}

	public boolean setCurPlayIndexById(String curMusicId) {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			stopTimer();
			mMediaPlayer.stop();
		}
		int index = seekPosInListById(mMusicList, curMusicId);
		mCurMusicId = curMusicId;
		// An id missing from the list gives -1, which reviseIndex turns into the last index. On an
		// empty list it stays -1 and there is no current item.
		mCurPlayIndex = reviseIndex(index);
		mCurMusic = mCurPlayIndex == -1 ? null : mMusicList.get(mCurPlayIndex);
		mPlayState = -12;
		return true;
	}

	public boolean playById(String curMusicId) {
		initMediaPlayer(1);
		int index = -1;
		boolean success = true;
		index = seekPosInListById(mMusicList, curMusicId);
		// With the same id and the player stopped, it resumes in states 3 or 1 and reloads in any
		// other state. With the same id while playing, it calls replay and returns false.
		if (mCurMusicId.equals(curMusicId)) {
			if (!mMediaPlayer.isPlaying()) {
				if (mPlayState == 3
						|| mPlayState == 1) {
					mCurPlayIndex = index;
					success = this.replay();
				} else {
					mCurMusicId = curMusicId;
					success = prepare(index);
				}
			} else {
				mCurPlayIndex = index;
				this.replay();
				success = false;
			}
		} else {
			mCurMusicId = curMusicId;
			success = prepare(index);
		}
		return success;
	}

	public boolean replay() {
		// Refuses in state 0 or -1; any other state, including 21 after a seek and -12, may start
		// the player.
		if (mPlayState == 0
				|| mPlayState == -1) {
			return false;
		}
		if (mMediaPlayer != null) {
			mMediaPlayer.start();
			startTimer();
		}
		mPlayState = 2;
		sendBroadCast();
		return true;
	}

	public boolean pause() {
		// Only state 2 can pause, so the call to pause inside seekToByMsec does nothing in any
		// other state.
		if (mPlayState != 2) {
			return false;
		}
		if (mMediaPlayer != null) {
			stopTimer();
			mMediaPlayer.pause();
		}
		mPlayState = 3;
		sendBroadCast();
		return true;
	}

	public boolean stop() {
		boolean success = true;

		try {
			if (mMediaPlayer != null) {
				stopTimer();
				mMediaPlayer.stop();
			}
		} catch (Exception e) {
			success = false;
		}

		return success;
	}

	/**
	 * The state is not changed here: onError sets 0 itself, and exit leaves the state as it is.
	 */
	public boolean stopAndRelease() {
		if (mMediaPlayer != null) {
			stopTimer();
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		return true;
	}

	public boolean prev() {
		if (mPlayState == -1 || mMusicList.size() < 0) {
			return false;
		}
		boolean success = true;

		// reviseIndex wraps around: with 3 items, index 0 steps to -1 and becomes 2.
		mCurPlayIndex = reviseIndex(--mCurPlayIndex);
		// While the current activity name contains "ArticleDetails", switching is blocked. State 4
		// is broadcast and the index is stepped back and wrapped again, so 2 returns to 0.
		if (KekeApplication.getInstance().currentActivityName
				.contains("ArticleDetails")) {
			success = false;
			mPlayState = 4;
			sendBroadCast();
			// 阻止切换，还原下标
			mCurPlayIndex++;
			mCurPlayIndex = reviseIndex(mCurPlayIndex);
			return success;
		}
		// On the lock screen, state 5 is broadcast before preparing, and prepare's own broadcast
		// follows it.
		if (KekeApplication.getInstance().currentActivityName
				.contains("LockScreenActivity")) {
			mPlayState = 5;
			sendBroadCast();
		}

		success = prepare(mCurPlayIndex);
		if (!success){// 准备失败时再向前移动一位并按id播放
			mCurPlayIndex = reviseIndex(--mCurPlayIndex);
			if (mCurPlayIndex != -1)// 当mCurPlayIndex == -1的时候，没有数据可以进行此逻辑处理
			{
				mCurMusic = mMusicList.get(mCurPlayIndex);
				playById(mCurMusic.mId);
			}
		}

		return success;
	}

	public boolean next() {
		if (mPlayState == -1 || mMusicList.size() < 0) {
			return false;
		}
		boolean success = true;

		// Wraps forward: with 3 items, index 2 steps to 3 and becomes 0.
		mCurPlayIndex = reviseIndex(++mCurPlayIndex);
		// Blocked the same way as in prev but with state 5; the decrement and second wrap restore
		// the original index.
		if (KekeApplication.getInstance().currentActivityName
				.contains("ArticleDetails")) {
			success = false;
			mPlayState = 5;
			sendBroadCast();
			// 阻止切换，还原下标
			mCurPlayIndex--;
			mCurPlayIndex = reviseIndex(mCurPlayIndex);
			return success;
		}
		if (KekeApplication.getInstance().currentActivityName
				.contains("LockScreenActivity")) {
			mPlayState = 5;
			sendBroadCast();
		}
		// prepare returns false only when there is no player, the path is empty, or the path is
		// http: and getNetworkType returns 0. A setDataSource exception still returns true, with
		// state 0.
		success = prepare(mCurPlayIndex);
		if (!success) {
			// 准备失败时再向后移动一位并按id播放
			mCurPlayIndex = reviseIndex(++mCurPlayIndex);
			if (mCurPlayIndex != -1)// 当mCurPlayIndex == -1的时候，没有数据可以进行此逻辑处理
			{
				mCurMusic = mMusicList.get(mCurPlayIndex);
				playById(mCurMusic.mId);
			}
		}
		return success;
	}

	public int duration() {
		if (mPlayState == 0
				|| mPlayState == -1 || mMediaPlayer == null)
			return 0;
		return mMediaPlayer.getDuration();
	}

	public int position() {
		if ((mPlayState == 2 || mPlayState == 3)
				&& mMediaPlayer != null) {
			return (int) mMediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	public boolean seekTo(int percent) {
		// 每次滑动之前都要结束定时器的执行
		stopTimer();
		if (mPlayState == 0
				|| mPlayState == -1) {
			return false;
		}
		percent = reviseSeekValue(percent);
		// Example: 25 percent of a 200000 ms duration gives seekPoint 50000. The timer stopped
		// above restarts when onSeekComplete calls replay.
		int seekPoint = (int) (percent / 100.0f * mMediaPlayer
				.getDuration()); // percent是设置的目的进度
		seekToByMsec(seekPoint);
		return true;
	}

	public boolean seekToByMsec(int seekPointMsec) {
		// pause stops the timer when playing. A seek is refused while another seek is pending (21)
		// or the item is still preparing (1).
		this.pause();
		if (mMediaPlayer == null || mPlayState == 21
				|| mPlayState == 1)
			return false;
		mMediaPlayer.seekTo(seekPointMsec);
		mPlayState = 21;
		sendBroadCast();
		return true;
	}

	private int reviseSeekValue(int percent) {
		if (percent < 0) {
			percent = 0;
		} else if (percent > 100) {
			percent = 100;
		}
		return percent;
	}

	/**
	 * 准备播放。这个方法会假定播放位置总是要更改
	 * 
	 * @param position
	 */
	public boolean prepare(final int position) {
		// position must be a valid index into mMusicList; -1, which prepareById gets for an
		// unknown id, makes get throw.
		if (mMediaPlayer == null) {
			return false;
		}
		if (mMediaPlayer.isPlaying()) {
			stopTimer();
			mMediaPlayer.stop();
		}
		String path = "";
		// The second argument to resolveUrl is 0 only when the last attempt left state 0.
		if (mPlayState == 0) {
			path = ArticleManager.resolveUrl(mMusicList.get(position).mDownload,
					0);
		} else {
			path = ArticleManager.resolveUrl(mMusicList.get(position).mDownload,
					1);
		}

		if (TextUtils.isEmpty(path)) {
			return false;
		} else if (path.contains("http:")
				&& NetworkUtils.getNetworkType(context) == 0) {
			mPlayState = -2;
			sendBroadCast();
			return false;
		}

		// reset clears the previous source before setDataSource; the broadcast below then reports
		// 1 on success or 0 on failure.
		mMediaPlayer.reset();
		try {
			LogUtil.e("play " + path);
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepareAsync();
			// mCurPlayIndex and mCurMusicId change only once the data source is accepted. Playback
			// starts later, from onPrepared.
			mPlayState = 1;
			mCurPlayIndex = position;
			mCurMusicId = mMusicList.get(position).mId;
		} catch (Exception e) {
			Log.e(TAG, "", e);
			mPlayState = 0;
		}
		sendBroadCast();

		return true;
	}

	public boolean prepareById(String curMusicId) {
		mCurMusicId = curMusicId;
		return prepare(seekPosInListById(mMusicList, mCurMusicId));
	}

	public void sendBroadCast() {
		// Every broadcast carries the state and the current id. State -2 sends only those two;
		// other states add the index and the list size.
		Intent intent = new Intent(SociallyConfig.broadcastAction);
		intent.putExtra("PLAY_STATE_NAME", mPlayState);
		intent.putExtra("id", getCurMusicId());
		if (mPlayState == -2) {
		} else {
			try {
				intent.putExtra("PLAY_MUSIC_INDEX", mCurPlayIndex);
				intent.putExtra("music_num", mMusicList.size());

				// mCurMusic is refreshed from the list here, so each broadcast also updates
				// getCurMusic. An out-of-range index throws inside the try, and the broadcast
				// still goes out without the channel bundle.
				if (mPlayState != -1 && mMusicList.size() > 0) {
					Bundle bundle = new Bundle();
					mCurMusic = mMusicList.get(mCurPlayIndex);
					bundle.putParcelable("channel", mCurMusic);
					intent.putExtra("channel", bundle);
				}
			} catch (Exception e) {
			}
		}
		context.sendBroadcast(intent);
	}

	/**
	 * Returns the live list; refreshMusicList fills this same object, so callers see later
	 * changes.
	 */
	public List<ProgramDetail> getMusicList() {
		return mMusicList;
	}

	public String getCurMusicId() {
		return mCurMusicId;
	}

	public ProgramDetail getCurMusic() {
		return mCurMusic;
	}

	public int getPlayState() {
		return mPlayState;
	}

	public int getPlayMode() {
		return mPlayMode;
	}

	public void setPlayMode(int playMode) {
		// Only modes 0 to 4 are stored and persisted; any other value is ignored.
		switch (playMode) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			mPlayMode = playMode;
			SPUtil.put("m_PlayMode", playMode);
			break;
		}
	}

	public void setPlaybackSpeed(float speed) {
		// Needs a player, but after stopAndRelease or exit mMediaPlayer is null.
		mMediaPlayer.setPlaybackSpeed(speed);
	}

	// 更新音乐列表
	public void refreshMusicList(List<ProgramDetail> list) {

		// Contents are replaced in place. Only an empty list outside state 2 resets state and
		// index; a non-empty list keeps mCurPlayIndex as it was.
		mMusicList.clear();
		mMusicList.addAll(list);
		if (mMusicList.size() == 0 && mPlayState != 2) {
			mPlayState = -1;
			mCurPlayIndex = -1;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		stopTimer();

		// State 6 is broadcast before the play mode decides what follows.
		mPlayState = 6;
		sendBroadCast();

		if (mMusicList.size() > 0) {
			// Mode 1 advances with wraparound. Mode 2 picks a random index, and next() then steps
			// one past it. Mode 3 reloads the same item, and modes 0 and 4 stop here.
			switch (mPlayMode) {
			case 1:
				if (mMusicList.size() > 1) {
					next();
				}
				break;
			case 2:
				if (mMusicList.size() > 1) {
					int nextIndex = getRandomIndex();
					if (nextIndex != -1) {
						mCurPlayIndex = nextIndex;
					} else {
						mCurPlayIndex = 0;
					}
					next();
				}
				break;
			case 3:
				prepare(mCurPlayIndex);
				break;
			}
		}
	}

	/**
	 * 判断距上次初始化播放器是否已超过一定时间
	 * 
	 * @return
	 */
	private boolean isANewMediaObject() {
		// Compares the time since the "MediaInitWhen" preference with 5, in the unit TimeUtils
		// uses for 2; a missing preference reads as 0.
		if (TimeUtils.convertMillisToUnit(
				System.currentTimeMillis()
						- SPUtil.get("MediaInitWhen", 0L), 2) > 5) {
			return true;
		} else {
			return false;
		}
	}

	private int reviseIndex(int index) {
		int size = mMusicList.size();
		// Wraps both ends: with size 3, -1 becomes 2 and 3 becomes 0. With size 0, -1 stays -1.
		if (index < 0) {
			index = size - 1;
		}
		if (index >= size) {
			index = 0;
		}
		return index;
	}

	private int getRandomIndex() {
		int size = mMusicList.size();
		if (size == 0) {
			return -1;
		}
		// The remainder can be negative, and abs keeps the result in 0..size-1: for example -7 % 3
		// is -1, which gives 1.
		return Math.abs(mRandom.nextInt() % size);
	}

	public void exit() {
		// Index and list are cleared, but the state is left unchanged.
		stopAndRelease();
		mCurPlayIndex = -1;
		mMusicList.clear();
	}

	/**
	 * Returns the first match, or -1 for an empty id, a null list or no match.
	 */
	public static int seekPosInListById(List<ProgramDetail> musicList, String curMusicId) {
		int index = -1;
		if (!TextUtils.isEmpty(curMusicId)) {
			if (musicList != null) {
				for (int i = 0; i < musicList.size(); i++) {
					if (curMusicId.equals(musicList.get(i).mId)) {
						index = i;
						break;
					}
				}
			}
		}
		return index;
	}

	// /////////////////////////////////////
	// 定时器处理
	// /////////////////////////////////////

	public void startTimer() {
		if (!mTimerStart) {
			if (mTimer == null) {
				mTimer = new Timer();
			}
			mTimerTask = new ProgressTimerTask();
			// Runs first after 100 ms and then every 100 ms, on the Timer's own thread.
			mTimer.schedule(mTimerTask, 100, 100);
			mTimerStart = true;
		}
	}

	public void stopTimer() {
		if (mTimerStart) {
			mTimerStart = false;
			if (mTimerTask != null) {
				mTimerTask.cancel();
				mTimerTask = null;
				// Dropping the Timer reference makes the next startTimer create a new Timer.
				mTimer = null;
			}
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer player, int percent) {
		LogUtil.e("缓存++++++" + percent);
		LogUtil.e("缓存++++++" + percent);
		LogUtil.e("缓存++++++" + percent);
	}

	class ProgressTimerTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer thread. Once the position passes the section end, times 0 loops
			// without end. Otherwise timesCount counts passes until it reaches times, then the
			// section end is cleared and state 11 is broadcast.
			if (playBySectionEndTime != -1
					&& position() >= playBySectionEndTime) {
				if (times == 0) {
					seekToByMsec(playBySectionStartTime);
				} else if (timesCount >= times) {
					pause();
					timesCount = 1;
					playBySectionEndTime = -1;
					Intent intent = new Intent(SociallyConfig.broadcastAction);
					intent.putExtra("PLAY_STATE_NAME", 11);
					context.sendBroadcast(intent);
				} else {
					seekToByMsec(playBySectionStartTime);
					replay();
					timesCount++;
				}

			}

			// Sent on every tick, whether or not a section is active.
			Intent intent = new Intent(SociallyConfig.progressBroadcastAction);
			intent.putExtra("id", "" + getCurMusicId());
			intent.putExtra("position", position());
			intent.putExtra("duration", duration());
			context.sendBroadcast(intent);

		}

	}

}
