/*
 * Loads timed captions for the current program and keeps a LyricView in step with playback. The
 * constructor and later play-state broadcasts fetch article details through ArticleManager, and
 * the callback hands them to handler as message 1001, which fills text and time, gives both lists
 * to the view and starts a background loop. The loop reads the player position every 100 ms, lets
 * the view pick its line, and posts a redraw to the main-thread handler. The running flag and the
 * thread field are shared by that loop, the broadcast receiver and the drag methods: slidestart
 * stops the loop, updateprogress moves the view, and updateplayer seeks and starts a new loop.
 * exit must be called to undo the receiver registered in the constructor.
 */
package com.evbedor.category.media.splash.lrc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evbedor.category.KekeApplication;
import com.evbedor.category.constant.SociallyConfig;
import com.evbedor.category.entity.ArticleDetailsT34;
import com.evbedor.category.entity.Content;
import com.evbedor.category.entity.ProgramDetail;
import com.evbedor.category.manager.ArticleManager;
import com.evbedor.category.media.voice.ServiceManager;

import java.util.ArrayList;

public class LyricManager
{
	ServiceManager player = KekeApplication.getInstance().serviceManager;
	private Thread thread = null;
	private boolean running = true;
	public ArrayList<String> text = new ArrayList<String>();
	public ArrayList<Integer> time = new ArrayList<Integer>();
	LyricView lyricView;
	/**
	 * Sums of drag deltas gathered by updatelab until the gesture ends.
	 */
	private float totalDriftX, totalDriftY;
	private Context context;

	/**
	 * A Handler built without a Looper binds to the looper of the thread that creates this object,
	 * so message 1001 is handled there, not on the network callback's thread.
	 */
	Handler handler = new Handler(new Handler.Callback()
	{

		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1001:
					ArticleDetailsT34 details = (ArticleDetailsT34) msg.obj;
					text.clear();
					time.clear();
					// Only types 3 and 4 carry timed contents; any other type shows one
					// placeholder line at time 0 and is redrawn once, with no update loop.
					if (details.type == 3 || details.type == 4)
					{
						for (Content content : details.contents)
						{
							text.add(content.en + "\n" + content.cn);
							time.add(ArticleManager.parseTimeToMillis(content.time));
						}
					} else
					{
						time.add(0);
						text.add("暂无提供字幕");
						lyricView.text = text;
						lyricView.time = time;
						lyricView.updateindex(0);
						mHandler.post(mUpdateResults);
						break;
					}
					lyricView.text = text;
					// Dropping the first start and appending the duration turns start times into
					// end times: starts [0, 5000, 9000] with a 12000 ms track become [5000, 9000,
					// 12000]. An empty contents list makes remove(0) throw.
					time.remove(0);
					time.add(time.size(), player.duration());
					lyricView.time = time;
					startUIUpdateThread();
					break;
			}
			return true;
		}
	});
	private ProgramDetail curMusic;

	public LyricManager(Context context, LyricView lyricView)
	{
		this.context = context;
		this.lyricView = lyricView;
		curMusic = player.getCurMusic();
		if (curMusic != null)
		{
			ArticleManager.readArticleT34(context, curMusic.mId, new ArticleManager.ArticleCallBack<ArticleDetailsT34>()
			{
				@Override
				public void onSuccess(ArticleDetailsT34 details)
				{
					Message message = handler.obtainMessage();
					message.obj = details;
					message.what = 1001;
					handler.sendMessage(message);
				}

				@Override
				public void onFailed()
				{

				}
			});
		}
		registerReceiver();
	}

	class UIUpdateThread implements Runnable
	{
		@Override
		public void run()
		{
			while (running)
			{
				// Any state other than 2 clears running, so the loop ends after this pass, which
				// still reads the position and posts one more redraw.
				if (player.getPlayState() != 2)
				{
					running = false;
					Thread.currentThread().interrupt();
				}
				int msec = player.position();// 获得歌曲现在播放位置
				lyricView.updateindex(msec);
				// 更新控件,在幕后线程中，通常不能更新用户界面，要想更新用户界面，此时用到handler机制
				mHandler.post(mUpdateResults);

				try
				{
					Thread.sleep(100);
				} catch (Exception ex)
				{
					ex.printStackTrace();
				}

			}
		}

	}

	Handler mHandler = new Handler();// 注意必定要使用主线程的Handler，这样handler内的数据可以改变控件属性。
	Runnable mUpdateResults = new Runnable()
	{
		public void run()
		{
			lyricView.invalidate();// 更新lyricView中的ondraw方法，
		}
	};

	// 开始处理歌词
	final void startUIUpdateThread()
	{
		// A live thread is reused and only running is set again; a finished thread is replaced
		// with a new one.
		lyricView.index = 0;// 变量归零，防止出错
		running = true;

		if (thread == null)
		{
			thread = new Thread(new UIUpdateThread());
			thread.start();
		}

		if (!thread.isAlive())
		{
			thread.interrupt();
			thread = null;
			thread = new Thread(new UIUpdateThread());
			thread.start();
		}
	}

	public void registerReceiver()
	{
		playStateReceiver = new MusicPlayBroadcast();
		IntentFilter filter = new IntentFilter(SociallyConfig.broadcastAction);
		context.registerReceiver(playStateReceiver, filter);
	}

	private MusicPlayBroadcast playStateReceiver;

	private class MusicPlayBroadcast extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals(SociallyConfig.broadcastAction))
			{
				ProgramDetail programDetail = new ProgramDetail();
				int playState = intent.getIntExtra("PLAY_STATE_NAME", -1); // 获取当前播放状态
				intent.getIntExtra("PLAY_MUSIC_INDEX", -1); // 当前歌曲在播放列表中的位置
				Bundle bundle = intent.getBundleExtra("channel");
				if (bundle != null)
				{
					programDetail = bundle.getParcelable("channel");
				}

				// States 2, 4 and 5 clear the view and fetch captions for the program in the
				// broadcast; states 0 and 3 only clear. getParcelable can give null, hence the
				// check before fetching.
				switch (playState)
				{
					case 2:
					case 4:
					case 5:
						interruptThread();
						curMusic = programDetail;
						if (curMusic != null) getArticle();
						break;
					case 0:
					case 3:
						interruptThread();
						break;
				}

			}
		}
	}

	/**
	 * Nulling the view's lists first makes onDraw return early, so nothing stale is drawn while
	 * the loop winds down.
	 */
	public void interruptThread()
	{
		lyricView.time = null;
		lyricView.text = null;
		if (player != null && thread != null)
		{
			running = false;
			thread.interrupt();
		}
	}

	/**
	 * Must be called once per instance; unregistering a receiver that is no longer registered
	 * throws IllegalArgumentException.
	 */
	public void exit()
	{
		interruptThread();
		context.unregisterReceiver(playStateReceiver);
	}

	/**
	 * While moving it only sums deltas and returns false. On release it returns true when vertical
	 * movement dominated, e.g. (3, -20) then (2, -30) gives 5 against -50. Otherwise it resets
	 * both sums and returns false; after a true result the sums stay as they are.
	 */
	public boolean updatelab(float dx, float dy, boolean moving)
	{
		if (moving)
		{
			totalDriftX += dx;
			totalDriftY += dy;
			return false;
		}
		if (Math.abs(totalDriftX) >= Math.abs(totalDriftY))
		{
			totalDriftX = 0;
			totalDriftY = 0;
			return false;
		}
		return true;
	}

	private void getArticle()
	{
		ArticleManager.readArticleT34(context, curMusic.mId, new ArticleManager.ArticleCallBack<ArticleDetailsT34>()
		{
			@Override
			public void onSuccess(ArticleDetailsT34 details)
			{
				Message message = handler.obtainMessage();
				message.obj = details;
				message.what = 1001;
				handler.sendMessage(message);
			}

			@Override
			public void onFailed()
			{

			}
		});
	}

	/**
	 * Stops the loop and turns on the view's seek marker; thread is set to null, so updateplayer
	 * starts a fresh loop.
	 */
	public void slidestart()
	{
		if (thread != null && thread.isAlive())
		{
			lyricView.showprogress = true;
			running = false;
			thread.interrupt();
			thread = null;
		}
	}

	public void updateprogress(float dx, float dy)
	{
		lyricView.driftx += dx;
		lyricView.drifty += dy;
		lyricView.invalidate();
	}

	/**
	 * Commits the dragged line offset into index, and repair clamps it. Since each time entry is a
	 * line's end time, entry index - 1 is where line index starts: index 3 seeks to time[2]. An
	 * index at or below 0 seeks to 0.
	 */
	public void updateplayer()
	{
		lyricView.showprogress = false;
		lyricView.index += lyricView.dragLineOffset;
		lyricView.driftx = 0;
		lyricView.drifty = 0;
		if (lyricView.repair())
		{
			player.seekTo(lyricView.time.get(lyricView.index - 1));
		} else
		{
			player.seekTo(0);
		}
		running = true;
		thread = new Thread(new UIUpdateThread());
		thread.start();
	}
}
