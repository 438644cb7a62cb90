/*
 * Shows one article as synchronized bilingual text with audio playback controls. onCreate reads
 * the intent and builds the views, then ArticleManager.readArticleT34 loads the article; its
 * callback posts message 1001 to messageHandler, which fills timeMap (sentence index to start time
 * in ms) and the sentence lists, then builds the tabs and the list pages. While audio plays,
 * SeekBroadcast and MusicPlayBroadcast receive the service's progress and state. They update the
 * seek bars, move currentIndex to the sentence being read, and run single-sentence looping through
 * loopHandler. refreshFullText then shows currentIndex in the landscape full-screen view or
 * highlights it in the selected page's list. The progress and state receivers live from onResume
 * to onPause, and the screen-off receiver lives from onCreate to onDestroy.
 */
package com.evbedor.category.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evbedor.category.AppManager;
import com.evbedor.category.KekeApplication;
import com.evbedor.category.MainActivity;
import com.evbedor.category.R;
import com.evbedor.category.adapter.ArticleDetailsConT3T4Adapter;
import com.evbedor.category.adapter.TeachAdapter;
import com.evbedor.category.alarmManager.AlarmAlertWakeLock;
import com.evbedor.category.constant.Address;
import com.evbedor.category.constant.Constant;
import com.evbedor.category.constant.SociallyConfig;
import com.evbedor.category.db.ArticleCollectDbAdapter;
import com.evbedor.category.db.DownloadDbAdapter;
import com.evbedor.category.entity.ArticleDetailsT34;
import com.evbedor.category.entity.Category;
import com.evbedor.category.entity.Content;
import com.evbedor.category.entity.IntentDatatShip;
import com.evbedor.category.entity.ProgramDetail;
import com.evbedor.category.fragment.ArticleDetailsConT3T4ListFragment;
import com.evbedor.category.fragment.BaseListFragment;
import com.evbedor.category.kekeutils.UserSyncServerUtils;
import com.evbedor.category.manager.ArticleManager;
import com.evbedor.category.manager.DialogManager;
import com.evbedor.category.manager.GuideManager;
import com.evbedor.category.manager.ShareManager;
import com.evbedor.category.media.voice.ServiceManager;
import com.evbedor.category.utils.AnimationUtilsJK;
import com.evbedor.category.utils.DateTools;
import com.evbedor.category.utils.GetSystemInfoTools;
import com.evbedor.category.utils.HttpRequestUtil;
import com.evbedor.category.utils.LogUtil;
import com.evbedor.category.utils.RU;
import com.evbedor.category.utils.SPUtil;
import com.evbedor.category.utils.ThemeModeCutUtils;
import com.evbedor.category.utils.ToastUtils;
import com.evbedor.category.utils.manager.DownLoadManager;
import com.evbedor.category.utils.manager.ItemsManager;
import com.evbedor.category.widget.EWListView;
import com.evbedor.category.widget.PagerSlidingTabStrip;
import com.evbedor.category.widget.PlusMinusNum;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * 文章Activity 双语 中文 英文 #T3T4
 */
public class ArticleDetailsT3T4Activity extends MediaBaseActivity implements
		AdapterView.OnItemClickListener, Constant {

	/**
	 * Delegates to the two-argument startActivity of the base activity, then picks the transition
	 * from app.playMode: 1 slides in from the left, 2 from the right, and any other value keeps
	 * the default animation.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent, false);
		if (app.playMode == 1) {
			overridePendingTransition(R.anim.lewan_view_left_in,
					R.anim.lewan_view_right_out);
		}
		if (app.playMode == 2) {
			overridePendingTransition(R.anim.lewan_view_right_in,
					R.anim.lewan_view_left_out);
		}
	}

	/**
	 * Mirrors startActivity with the opposite animations for each playMode.
	 * overridePendingTransition has to come after finish() to apply to this exit.
	 */
	@Override
	public void finish() {
		super.finish();
		if (app.playMode == 1) {
			overridePendingTransition(R.anim.lewan_view_right_in,
					R.anim.lewan_view_left_out);
		}
		if (app.playMode == 2) {
			overridePendingTransition(R.anim.lewan_view_left_in,
					R.anim.lewan_view_right_out);
		}
	}

	/**
	 * Becomes true only when message 1001 is handled. Until then thing() ignores every button
	 * except back.
	 */
	boolean dataLoaded = false;
	/**
	 * Comes from the "channel" intent extra. Its mId keys the article load, downloads and
	 * favorites, and filters the service broadcasts.
	 */
	ProgramDetail program;
	/**
	 * Stays null until message 1001 arrives. Share, correction and download read its fields.
	 */
	ArticleDetailsT34 articleDetail;
	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;

	/**
	 * Closes the menu popup and its R.id.figure overlay, and unregisters the two receivers that
	 * onResume registered, so progress and state broadcasts stop reaching a paused activity.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (menuPopup != null && menuPopup.isShowing()) {
			menuPopup.dismiss();
			menuPopup = null;
			findViewById(R.id.figure).setVisibility(View.GONE);
		}
		unregisterReceiver(seekReceiver);
		unregisterReceiver(musicReceiver);
	}

	private ImageView circulationBtnView;
	private ImageView timingIcon;
	private ImageView speedBtnView;
	private View titleBar, menuView;
	TextView titleView;

	@Override
	protected void onResume() {
		super.onResume();
		// New receiver instances are registered on every resume to pair with the unregister calls
		// in onPause.
		registerReceivers();
		// Broadcasts were missed while paused, so -1 makes updatePlayState read the state from the
		// service alone.
		updatePlayState(-1);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Releases the wake lock and resets the playback speed to 1 so the chosen speed does not carry
	 * over. The service is stopped only in state 1, the state MusicPlayBroadcast reports as
	 * loading. The try block keeps a failing service call from skipping the removal of message
	 * 1001 and the receiver unregistration.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AlarmAlertWakeLock.release();
		try {
			musicService.setPlaybackSpeed(1f);
			if (musicService.getPlayState() == 1) {
				musicService.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		messageHandler.removeMessages(1001);
		unregisterReceiver(lockScreenReceiver);
	}

	/**
	 * Back leaves full-screen mode first, restoring portrait and the list highlight, without
	 * leaving the activity. Otherwise, if the main activity is alive, playMode 2 makes finish()
	 * slide in from the left; if not, ArticleManager.returnToMain opens it. The back branch never
	 * reads event, so thing() can pass null.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (fullLayout.getVisibility() == View.VISIBLE) {
				fullLayout.setVisibility(View.GONE);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				refreshFullText();
				return handled;
			}
			Activity activity = AppManager.getActivity(MainActivity.class);
			if (activity != null && !activity.isFinishing()) {
				app.playMode = 2;
				finish();
			} else {
				ArticleManager.returnToMain(this, 0);
			}
			return handled;
		default:
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Any touch that reaches the activity closes the open menu popup and its overlay, and the
	 * event still goes on to super.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (menuPopup != null && menuPopup.isShowing()) {
			menuPopup.dismiss();
			menuPopup = null;
			findViewById(R.id.figure).setVisibility(View.GONE);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Used only by recordHit.
	 */
	private HttpUtils httpUtils;

	/**
	 * Intent extra. When true, setupViewPager starts playback even if auto-play is off.
	 */
	private boolean isAlarm;
	/**
	 * Intent extra "ting", defaulting to "1". Only "1" enables the read-after and sudoku buttons
	 * and their active icons.
	 */
	private String listenType;
	/**
	 * Index of the selected tab. refreshFullText highlights the sentence only in the list at this
	 * page.
	 */
	int pageIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		httpUtils = new HttpUtils();
		// Reads the saved resource id, falling back to the field's initial 0 when nothing is
		// stored; changeTextSize treats 0 like any unknown value.
		textSize = SPUtil.get("aricle_text_size", textSize);

		// If reading the extras throws, listenType stays null and the check below sets it to "1".
		try {
			listenType = getIntent().getStringExtra("ting");
			isAlarm = getIntent().getBooleanExtra("isAlarm", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(listenType)) {
			listenType = "1";
		}

		setContentView(R.layout.ad_t3_activity);

		// program must be set before initViews, which reads program.mTitle. initData comes after
		// the views because checkDownloaded writes to downloadIcon.
		program = getIntent().getParcelableExtra("channel");
		initViews();
		initData();
		// Registered here and unregistered in onDestroy, so screen-off still arrives while the
		// activity is paused.
		lockScreenReceiver = new LockScreenBR();
		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_SCREEN_OFF);
		registerReceiver(lockScreenReceiver, intentFilter);
	}

	/**
	 * Refreshed from the collect database each time the menu opens, and read by the favorite
	 * button.
	 */
	private boolean isFavorite;

	/**
	 * The progress dialog is closed by messageHandler on any message, either 1001 or 1004.
	 */
	private void initData() {
		showProgressDialog();
		checkDownloaded();
	}

	public void initViews() {
		viewPager = (ViewPager) findViewById(R.id.vp_content);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.ll_tabColumnmGroup);
		titleBar = findViewById(R.id.ll_titlebar);
		titleView = (TextView) findViewById(R.id.title);
		String title;
		try {
			// Splits on an ASCII or a full-width colon and keeps the second part: "A：B" gives "B",
			// and "A:B:C" gives "B". With no colon, index 1 throws and the full title is used.
			title = program.mTitle.split(":|：")[1];
		} catch (Exception e) {
			title = program.mTitle;
			e.printStackTrace();
		}
		titleView.setText(title);
		titleView.setTextColor(ThemeModeCutUtils.getThemedColor(this,
				R.color.white, R.color.ad_con_en_night));
		initFullViews();
	}

	/**
	 * Binds the mini player bar and the landscape full-screen view, and wires their touch, seek
	 * and long-click handlers.
	 */
	public void initFullViews() {
		LinearLayout ad_t3_mp3_content = (LinearLayout) findViewById(R.id.ad_t3_mp3_content);
		mp3PlayContent = (LinearLayout) findViewById(R.id.mp3_play_content);
		circulationBtnView = (ImageView) findViewById(R.id.article_circulation_btn_iv);
		// Shows the loop-mode icon saved under "m_PlayMode", defaulting to 1.
		DialogManager
				.setPlayMode(
						SPUtil.get("m_PlayMode", 1),
						circulationBtnView, false);
		ImageView player_menu = (ImageView) findViewById(R.id.player_menu);
		ImageView player_menu2 = (ImageView) findViewById(R.id.player_menu2);
		ImageView record = (ImageView) findViewById(R.id.article_record_iv);
		ImageView sudoku = (ImageView) findViewById(R.id.article_sudoku_iv);
		// For listenType "1" the read and sudoku buttons get active icons and player_menu2 is
		// shown. Otherwise they get disabled-looking icons and player_menu is shown instead.
		if ("1".equals(listenType)) {
			record.setImageResource(R.drawable.ad_player_read_selector);
			sudoku.setImageResource(R.drawable.ad_player_sudoku_selector);
			player_menu.setVisibility(View.GONE);
			player_menu2.setVisibility(View.VISIBLE);
		} else {
			record.setImageResource(R.drawable.player_disable);
			sudoku.setImageResource(R.drawable.sudoku_disable);
			player_menu.setVisibility(View.VISIBLE);
			player_menu2.setVisibility(View.GONE);
		}
		speedBtnView = (ImageView) findViewById(R.id.article_speed_btn_iv);
		downloadIcon = (ImageView) findViewById(R.id.down_load_iv);
		downloadText = (TextView) findViewById(R.id.down_load_text);
		timingIcon = (ImageView) findViewById(R.id.article_timing_iv);
		// Passes the remaining sleep-timer time in ms, which is the saved "closeTime" minus now.
		// The value is 0 or negative when no timer is set or it has expired. For example, a timer
		// set ten minutes ahead gives about 600000.
		DialogManager
				.updateTimingIcon(
						SPUtil.get("closeTime", 0L) - System
								.currentTimeMillis(),
						timingIcon, this);
		controlBar = findViewById(R.id.controll_bar);
		fullLayout = (FrameLayout) findViewById(R.id.article_full);
		fullGesture = new FullGesture();
		gestureDetector = new GestureDetector(this, fullGesture);
		// Every touch goes to gestureDetector for sentence swipes. On ACTION_DOWN, if the title is
		// already visible, only the 6 s hide countdown restarts. Otherwise the title and control
		// bar slide in and a hide is scheduled. Returning false lets the scroll view still scroll.
		findViewById(R.id.article_full_sv).setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						gestureDetector.onTouchEvent(event);
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							if (fullTitleView.getVisibility() == View.VISIBLE) {
								// A cancelled java.util.Timer rejects new tasks, so a fresh one
								// replaces it. This also drops any pending hide, so only the
								// latest 6 s countdown runs.
								if (timer != null) {
									timer.cancel();
									timer = new Timer();
								}
								timer.schedule(new TimerTask() {

									@Override
									public void run() {
										// TimerTask runs on the timer's own thread, so the
										// animations are posted to messageHandler, which was
										// created on the main thread.
										messageHandler.post(new Runnable() {

											@Override
											public void run() {
												AnimationUtilsJK.startAnimation(
														app,
														R.anim.push_up_out,
														fullTitleView,
														View.GONE);
												AnimationUtilsJK.startAnimation(
														app,
														R.anim.push_down_out,
														controlBar,
														View.GONE);
											}
										});
									}
								}, 6000);
								break;
							}
							AnimationUtilsJK.startAnimation(app,
									R.anim.push_up_in, fullTitleView,
									View.VISIBLE);
							AnimationUtilsJK.startAnimation(app,
									R.anim.push_up_in, controlBar,
									View.VISIBLE);
							if (timer != null) {
								timer.cancel();
								timer = new Timer();
							}
							timer.schedule(new TimerTask() {

								@Override
								public void run() {
									messageHandler.post(new Runnable() {

										@Override
										public void run() {
											AnimationUtilsJK.startAnimation(
													app, R.anim.push_up_out,
													fullTitleView, View.GONE);
											AnimationUtilsJK.startAnimation(
													app, R.anim.push_down_out,
													controlBar, View.GONE);
										}
									});
								}
							}, 6000);
							break;
						}
						return false;
					}
				});
		fullPlayButton = (ImageView) findViewById(R.id.full_mp3_paly);
		fullPlayCacheBar = (ProgressBar) findViewById(R.id.full_play_cache);
		fullContentView = (TextView) findViewById(R.id.article_full_content);
		fullTitleView = (TextView) findViewById(R.id.article_full_title);
		fullPrevButton = (ImageView) findViewById(R.id.full_play_prev);
		fullNextButton = (ImageView) findViewById(R.id.full_play_next);
		fullSeekBar = (SeekBar) findViewById(R.id.full_play_seekbar);
		// updateProgress keeps this bar at a 0–100 percentage, and releasing it passes that
		// progress value to musicService.seekTo unchanged.
		fullSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						musicService.seekTo(seekBar.getProgress());
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

					}
				});
		fullTitleView.setText(program.mTitle);
		LinearLayout seekbarplaycontent = (LinearLayout) findViewById(R.id.seekbar_play_content);
		currentTimeView = (TextView) findViewById(R.id.paly_current_time);
		endTimeView = (TextView) findViewById(R.id.paly_end_time);
		mp3SeekBar = (SeekBar) findViewById(R.id.play_mp3_seekbar);
		// Converts the percentage into a time, then seeks to the start of the sentence holding
		// that time, so playback always restarts at a sentence boundary. For example, with a
		// duration of 200000 and progress 30, the time is 60000. If the starts are 0, 50000 and
		// 70000, index 2 is the first start at or after 60000, so sentence 1 is chosen and
		// playback seeks to 50000.
		mp3SeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						int time = musicService.duration();
						float percent = seekBar.getProgress() / 100F;
						currentIndex = findSentenceIndex(timeMap,
								(int) (time * percent));
						// -1 means the time lies past every stored start, and then nothing is
						// seeked.
						if (currentIndex != -1) {
							refreshFullText();
							musicService.seekToByMsec(timeMap
									.get(currentIndex));
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

					}
				});
		mp3PlayButton = (ImageView) findViewById(R.id.mp3_play);
		playCacheBar = (ProgressBar) findViewById(R.id.play_cache);
		sentencesPlayModeView = (ImageView) findViewById(R.id.sentences_play_mode);
		// A long press first turns looping back on with the saved count if it was off, then opens
		// the loop dialog. The dialog is built once and reused. On reuse, the picker is reset for
		// endless looping (0) or set to the current count.
		sentencesPlayModeView.setOnLongClickListener(new View.OnLongClickListener() {
			// Fields of the listener itself, so they keep the pickers between long presses
			// together with sentencesDialog. They are set only when the dialog is first built.
			private PlusMinusNum chose1Picker, chose3Picker;

			@Override
			public boolean onLongClick(View v) {
				if (sentenceLoop == -1 && !sentencesPlayModeView.isSelected()) {
					sentencesPlayModeView.setSelected(true);
					sentenceLoop = sentenceLoopSaved;
					sentenceLoopSaved = 0;
					sentencesPlayModeView
							.setImageResource(getPlayModeIcon(sentenceLoop, true));
				}
				if (sentencesDialog != null) {
					if (sentenceLoop == 0) {
						chose1Picker.reset();
					}else {
						chose1Picker.setNum(sentenceLoop);
					}
					sentencesDialog.show();
				} else {
					// The window content and size are set after show(), on the window the shown
					// dialog created.
					sentencesDialog = new AlertDialog.Builder(ArticleDetailsT3T4Activity.this).create();
					sentencesDialog.show();
					Window window = sentencesDialog.getWindow();
					WindowManager.LayoutParams params = window.getAttributes();
					DisplayMetrics metrics = getResources().getDisplayMetrics();
					// The dialog is 150 px narrower than the screen width in pixels.
					params.width = metrics.widthPixels - 150;
					window.setAttributes(params);
					window.setContentView(R.layout.ad_sentences_play_mode_view);
					window.findViewById(R.id.circulation_dialog).
							setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (sentencesDialog != null) {
										sentencesDialog.dismiss();
									}
								}
							});
					// Each change of the repeat picker applies at once to sentenceLoop and the
					// highlighted icon, so the next sentence end in SeekBroadcast uses it.
					chose1Picker = (PlusMinusNum) window.findViewById(R.id.pmn_chose1);
							chose1Picker.setOnNumChangeListener(new PlusMinusNum.OnNumChangeListener() {
								@Override
								public void onNumChange(View v, int num) {
									sentenceLoop = num;
									sentencesPlayModeView
											.setImageResource(getPlayModeIcon(num, true));
								}
							});
					// Sets the pause in seconds that loopHandler waits before jumping back to the
					// sentence start.
					chose3Picker = (PlusMinusNum) window.findViewById(R.id.pmn_chose3);
							chose3Picker.setOnNumChangeListener(new PlusMinusNum.OnNumChangeListener() {

								@Override
								public void onNumChange(View v, int num) {
									loopPauseSeconds = num;
								}
							});
					// Sets sentenceLoop to 0, meaning repeat the current sentence without end.
					window.findViewById(R.id.chose2).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							sentenceLoop = 0;
							sentencesPlayModeView
									.setImageResource(getPlayModeIcon(0, true));
							sentencesDialog.dismiss();
						}
					});
				}
				return false;
			}
		});
	}

	/**
	 * Looks up the locally stored detail. When its status is SUCCESS, the download button is
	 * disabled and labelled as downloaded (已下载). The article is loaded in both cases.
	 */
	private void checkDownloaded() {
		ProgramDetail detail = ItemsManager.getInstance().loadDetail(
				getApplicationContext(), program.mId);
		if (detail != null && detail.getAppStatus() == ProgramDetail.SUCCESS) {
			downloadIcon.setImageResource(R.drawable.player_down_di);
			downloadIcon.setEnabled(false);
			downloadText.setText("已下载");
			loadArticle();
		} else {
			loadArticle();
		}
	}

	/**
	 * Both outcomes are posted to messageHandler as 1001 or 1004, so they are handled on the main
	 * thread whatever thread the callback runs on.
	 */
	public void loadArticle() {
		recordHit();
		ArticleManager.readArticleT34(this, program.mId,
				new ArticleManager.ArticleCallBack() {
					@Override
					public void onFailed() {
						dataLoaded = false;
						messageHandler.sendEmptyMessage(1004);
					}

					@Override
					public void onSuccess(Object obj) {
						sendArticle((ArticleDetailsT34) obj);
					}

					public void sendArticle(ArticleDetailsT34 obj) {
						Message message = messageHandler.obtainMessage();
						message.obj = obj;
						message.what = 1001;
						messageHandler.sendMessage(message);
					}
				});
	}

	/**
	 * A hit-count GET request with no callback. Its result is never read.
	 */
	public void recordHit() {
		httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://api.example/app/apphits.php?id="
						+ program.mId, null);
	}

	SeekBroadcast seekReceiver;
	MusicPlayBroadcast musicReceiver;
	LockScreenBR lockScreenReceiver;

	/**
	 * New instances are made on each call, so the fields always hold the receivers that onPause
	 * will unregister.
	 */
	public void registerReceivers() {
		seekReceiver = new SeekBroadcast();
		IntentFilter seekFilter = new IntentFilter(
				SociallyConfig.progressBroadcastAction);
		registerReceiver(seekReceiver, seekFilter);
		musicReceiver = new MusicPlayBroadcast();
		IntentFilter musicPlayFilter = new IntentFilter(
				SociallyConfig.broadcastAction);
		registerReceiver(musicReceiver, musicPlayFilter);
	}

	/**
	 * Null whenever the menu is closed. Every path that closes it also hides the R.id.figure
	 * overlay.
	 */
	PopupWindow menuPopup;

	private void updateProgress(int position, int duration) {
		if (duration != 0) {
			if (fullLayout.getVisibility() == View.VISIBLE) {
				fullSeekBar.setMax(100);
				// Progress is a percentage from 0 to 100. It is guarded by duration != 0 because
				// the duration is 0 before the service reports one. In int math, position * 100
				// overflows only past about 21 million ms.
				fullSeekBar.setProgress(position * 100 / duration);
			}
			mp3SeekBar.setMax(100);
			mp3SeekBar.setProgress(position * 100 / duration);
			// For example, 75000 ms is shown as "01:15".
			currentTimeView.setText(formatTime(position));
			endTimeView.setText(formatTime(duration));
		}
	}

	private TextView textFaceView;
	private int textSize;
	/**
	 * The menu's font-size label. It changes only in changeTextSize.
	 */
	private String textSizeLabel = "字体（中）";

	/**
	 * Cycles size_s → size_l → size_xl → size_s, labelled small, medium and large (小, 中, 大). Any
	 * other value, including the initial 0, jumps to size_xl. The resource id is saved, and its
	 * pixel size is pushed to the adapter of every cached list, whether it is a sentence or a
	 * teaching adapter.
	 */
	private void changeTextSize() {
		switch (textSize) {
		case R.dimen.size_s:
			textSize = R.dimen.size_l;
			textSizeLabel = "字体（中）";
			break;
		case R.dimen.size_l:
			textSize = R.dimen.size_xl;
			textSizeLabel = "字体（大）";
			break;
		case R.dimen.size_xl:
			textSize = R.dimen.size_s;
			textSizeLabel = "字体（小）";
			break;
		default:
			textSize = R.dimen.size_xl;
			textSizeLabel = "字体（大）";
		}

		// Holds only the lists whose fragments have finished loading, so a page loaded later does
		// not get this size from here.
		Set<Integer> keys = listViews.keySet();
		SPUtil.put("aricle_text_size", textSize);
		int dimen = getResources().getDimensionPixelSize(textSize);
		for (Integer key : keys) {
			ListView listView = listViews.get(key);
			if (listView != null) {
				ListAdapter adapter = listView.getAdapter();
				if (adapter != null) {
					if (adapter instanceof ArticleDetailsConT3T4Adapter) {
						((ArticleDetailsConT3T4Adapter) adapter)
								.setTextSize(dimen);
					} else if (adapter instanceof TeachAdapter) {
						((TeachAdapter) adapter).setTextSize(dimen);
					}
				}
			}
		}

	}

	/**
	 * A TreeMap, so findSentenceIndex walks the keys in ascending sentence order. Each value is a
	 * start time in ms. After the first state-2 broadcast, an extra key equal to the sentence
	 * count holds duration minus 200 as an end marker.
	 */
	Map<Integer, Integer> timeMap = new TreeMap<>();
	/**
	 * Chinese text by sentence index. It is only written here.
	 */
	Map<Integer, String> cnMap = new HashMap<Integer, String>();
	/**
	 * One "en\ncn" entry per sentence. Its size bounds every step of sentence navigation.
	 */
	ArrayList<String> enCnList = new ArrayList<String>();
	/**
	 * English sentences, handed to the sudoku screen.
	 */
	ArrayList<String> enList = new ArrayList<String>();
	/**
	 * Chinese sentences, handed to the sudoku screen.
	 */
	ArrayList<String> cnList = new ArrayList<String>();
	/**
	 * Maps a page position to its list view, filled in when each fragment finishes loading.
	 */
	Map<Integer, ListView> listViews = new HashMap<>();

	/**
	 * In full-screen mode, shows sentence currentIndex with each newline doubled, so a blank line
	 * separates English from Chinese. Otherwise, and only in play state 2, highlights the sentence
	 * in the selected page's list.
	 */
	final void refreshFullText() {
		if (fullLayout.getVisibility() == View.VISIBLE) {
			fullContentView.setText(enCnList.get(currentIndex).replaceAll(
					"\n", "\n\n"));
		} else if (app.serviceManager.getPlayState() == 2) {
			ListView listView = listViews.get(pageIndex);
			if (listView != null) {
				ListAdapter adapter = listView.getAdapter();
				if (adapter != null
						&& adapter instanceof ArticleDetailsConT3T4Adapter) {
					((ArticleDetailsConT3T4Adapter) adapter)
							.setSelectedPosition(currentIndex);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						// Puts the row two thirds of the list height from the top, scrolling over
						// 666 ms. Integer division comes first, so a height of 900 gives 600.
						listView.smoothScrollToPositionFromTop(currentIndex,
								listView.getHeight() / 3 * 2, 666);
					} else {
						listView.setSmoothScrollbarEnabled(true);
						listView.smoothScrollToPosition((currentIndex));
					}
				}
			}
		}
	}

	/**
	 * Shared by every full-screen hide task. Cancelling it drops whatever hide is pending.
	 */
	Timer timer = new Timer();

	/**
	 * Click handler for the views whose ids are listed below. Before the article loads, only back
	 * is served and other taps show a "wait for the article" toast. After that, a tap is dropped
	 * when RU.canClick(350L) returns false.
	 */
	public void thing(View v) {
		if (!dataLoaded) {
			if (v.getId() == R.id.back_btn) {
				Activity activity = AppManager.getActivity(MainActivity.class);
				if (activity != null) {
					onKeyDown(KeyEvent.KEYCODE_BACK, null);
				} else {
					ArticleManager.returnToMain(this, 0);
				}
			} else {
				showToast("请等待文章加载完毕");
			}
			return;
		}
		if (!RU.canClick(350L)) {
			return;
		}
		switch (v.getId()) {
		case R.id.back_btn:
			Activity activity = AppManager.getActivity(MainActivity.class);
			if (activity != null  && !activity.isFinishing()) {
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			} else {
				ArticleManager.returnToMain(this, 0);
			}
			break;
		case R.id.figure:
			dismissMenu();
			break;
		// Toggles the popup menu. The favorite label comes from a fresh database lookup, the font
		// label from textSizeLabel, and the popup drops 120 px to the left of the menu button.
		case R.id.detail_menu:
			if (menuPopup != null && menuPopup.isShowing()) {
				findViewById(R.id.figure).setVisibility(View.GONE);
				menuPopup.dismiss();
				menuPopup = null;
			} else {
				findViewById(R.id.figure).setVisibility(View.VISIBLE);
				menuPopup = new PopupWindow(this);
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				menuView = inflater.inflate(R.layout.ad_menu_alert, null);
				TextView favBt = (TextView) menuView
						.findViewById(R.id.article_fav_btn);
				ArticleCollectDbAdapter dbAdapter = ArticleCollectDbAdapter
						.getInstance(app);
				isFavorite = dbAdapter.getArticle(program.mId) != null;
				if (isFavorite) {
					favBt.setText("取消收藏");
				} else {
					favBt.setText("收藏文章");
				}
				textFaceView = (TextView) menuView
						.findViewById(R.id.detail_textface);
				textFaceView.setText(textSizeLabel);

				menuView.findViewById(R.id.word_setting).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										ArticleDetailsT3T4Activity.this,
										WordDifficultyActivity.class);
								intent.putExtra("isSetting", true);
								startActivity(intent);
							}
						});
				menuPopup = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				menuPopup.showAsDropDown(
						findViewById(R.id.detail_menu),
						-120, 0);
				menuPopup.setFocusable(false);
			}
			break;
		case R.id.detail_share:
			share();
			break;
		case R.id.article_share_btn:
			share();
			dismissMenu();
			break;
		case R.id.detail_textface:
			changeTextSize();
			dismissMenu();
			break;
		// Reads the label from the menu view built at the last opening. It flips the local
		// favorite record and the server like together, then closes the menu.
		case R.id.article_fav_btn:
			TextView menuFavText = (TextView) menuView
					.findViewById(R.id.article_fav_btn);
			if (isFavorite) {
				// 移除收藏
				ArticleCollectDbAdapter.getInstance(app).deleteArticle(
						program.mId);
				UserSyncServerUtils.removeArticleLike(userId, program.mId);
				showTipsDefault("已取消收藏");
				menuFavText.setText("收藏文章");
			} else {
				// 加入收藏
				ArticleCollectDbAdapter.getInstance(app).saveArticle(program);
				UserSyncServerUtils.addArticleLike(userId, program.mId);
				showTipsDefault("收藏成功");
				menuFavText.setText("取消收藏");
			}
			dismissMenu();
			break;
		// On confirm, builds a correction report. An empty reason becomes "用户未填写" (not filled in).
		// The type is 0 with no radio checked, and the checks run in order, so the last checked
		// box of 1–3 wins. Text values are URI-encoded before the GET is sent.
		case R.id.title_comment_btn:
			correctDialog = DialogManager.showCorrectDialog(this,
					correctDialog, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.confirm:
								
								String reason = ((EditText) correctDialog
										.getWindow().findViewById(
												R.id.et_chose4)).getText()
										.toString();
	
								if (TextUtils.isEmpty(reason)) {
									reason = "用户未填写";
								}
								int type = 0;
								if (((RadioButton) correctDialog
										.getWindow().findViewById(
												R.id.rb_chose1))
										.isChecked()) {
									type = 1;
								} 
								if (((RadioButton) correctDialog
										.getWindow().findViewById(
												R.id.rb_chose2))
										.isChecked()) {
									type = 2;
								}
								if (((RadioButton) correctDialog
										.getWindow().findViewById(
												R.id.rb_chose3))
										.isChecked()) {
									type = 3;
								}
	
								String nickName = SPUtil.get(
										"set_user_name", "可粉");
								String url = String
										.format("http://api.example/comment/correct.php?newsid=%s&url=%s&userid=%s"
												+ "&username=%s&reason=%s&type=%d",
												program.mId,
												Uri.encode(articleDetail.shareurl),
												userId, Uri.encode(nickName),
												Uri.encode(reason), type);
								correctDialog.dismiss();
								HttpRequestUtil.sendGet(url);
								showTips(
										R.drawable.tips_success,
										"您的纠错提交成功！");
								break;
							}
						}
					});
			break;
		case R.id.article_down_btn:

			Category category = new Category();
			category.id = program.catId;
			category.title = articleDetail.catname;
			category.icon = articleDetail.lmpic;
			category.downloadCount = 0;
			DownloadDbAdapter.getInstance(this).saveCategory(category);
			if (!program.mDownload.startsWith("http://")) {
				program.mDownload = Address.mpdBaseUrl + articleDetail.mp3;
			}
			program.catId = category.id;
			program.setSavedFilePath(DownLoadManager.getInstance()
					.getSavePath() + File.separator + program.mId + ".mp3");
			program.setAppStatus(ProgramDetail.WAITING);
			DownLoadManager.getInstance().downloadApk(program);
			DownloadDbAdapter.getInstance(this).saveApp(program);

			showTipsDefault("已加入到离线下载专区");
			break;
		// Always hides the mini player, but opens the speech screen only for listenType "1". It
		// pauses playback in state 2, passes the sentence times and contents, and stamps the
		// program into the per-user SPEECH_HISTORY database.
		case R.id.article_read_after_btn:
			mp3PlayContent.setVisibility(View.GONE);
			if ("1".equals(listenType)) {
				if (musicService.getPlayState() == 2) {
					musicService.pause();
				}
				Intent intent = new Intent(this, SpeechActivity.class);
				intent.putExtra("articleId", program.mId);
				IntentDatatShip dt = new IntentDatatShip();
				dt.mapShip_II = timeMap;
				intent.putParcelableArrayListExtra("listData",
						articleDetail.contents);
				intent.putExtra("ids", dt);
				startActivity(intent);
				DbUtils historyDb = DbUtils.create(this, "SPEECH_HISTORY_"
						+ userId);
				try {
					program.mUpdatetime = DateTools
							.format(System.currentTimeMillis());
					historyDb.saveOrUpdate(program);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			break;
		// Schedules the first 6 s auto-hide, switches to landscape, shows the full-screen layout,
		// and fills it with the current sentence.
		case R.id.article_full_btn:
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					messageHandler.post(new Runnable() {
						@Override
						public void run() {
							AnimationUtilsJK.startAnimation(app,
									R.anim.push_up_out, fullTitleView, View.GONE);
							AnimationUtilsJK.startAnimation(app,
									R.anim.push_down_out, controlBar,
									View.GONE);
						}
					});
				}
			}, 6000);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			fullLayout.setVisibility(View.VISIBLE);
			refreshFullText();
			break;
		// Needs at least one sentence time. It passes the times and both sentence lists, then
		// records the program in the per-user SUDOKU_HISTORY database. With no times it only shows
		// a tip.
		case R.id.article_sudoku_btn:
			if ("1".equals(listenType)) {
				if (timeMap.size() > 0) {
					Intent intent = new Intent(this,
							ArticleDetailsT3Sudoku.class);
					IntentDatatShip dt = new IntentDatatShip();
					dt.mapShip_II = timeMap;
					dt.listShip_B = cnList;
					dt.listShip = enList;
					intent.putExtra("ids", dt);
					intent.putExtra("newsid", program.mId);
					intent.putExtra("title", program.mTitle);
					startActivity(intent);

					DbUtils historyDb = DbUtils.create(this, "SUDOKU_HISTORY_"
							+ userId);
					try {
						program.mUpdatetime = DateTools
								.format(System.currentTimeMillis());
						historyDb.saveOrUpdate(program);
					} catch (DbException e) {
						e.printStackTrace();
					}
				} else {
					showTips(R.drawable.tips_cry, "数据跑了\n九宫格没得玩了");
				}
				break;
			}
			break;
		case R.id.article_play_mode:
			playModeDialog = DialogManager.showPlayModeDialog(this,
					playModeDialog, circulationBtnView,
					musicService.getPlayMode());
			break;
		// The float comparisons are exact because playbackSpeed only ever holds these four
		// literals. Every tap moves one step and sends the new speed to the service.
		case R.id.article_play_speed:// (1.0->1.5->0.5->0.8)
			if (playbackSpeed == 1f) {
				playbackSpeed = 1.5f;
				speedBtnView.setImageResource(R.drawable.ad_speed_1_5);
			} else if (playbackSpeed == 1.5f) {
				playbackSpeed = 0.5f;
				speedBtnView.setImageResource(R.drawable.ad_speed_0_5);
			} else if (playbackSpeed == 0.5f) {
				playbackSpeed = 0.8f;
				speedBtnView.setImageResource(R.drawable.ad_speed_0_8);
			} else if (playbackSpeed == 0.8f) {
				playbackSpeed = 1.0f;
				speedBtnView.setImageResource(R.drawable.ad_speed_1_0);
			}

			musicService.setPlaybackSpeed(playbackSpeed);
			break;
		case R.id.article_timing_btn:
			DialogManager.showTimingDialog(this, timingIcon);
			break;
		case R.id.full_return:
			fullLayout.setVisibility(View.GONE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			refreshFullText();
			break;
		// A tap turns looping off by moving the count into sentenceLoopSaved and setting -1. The
		// next tap restores it and zeroes sentenceLoopSaved. sentenceLoopSaved therefore holds the
		// saved count while looping is off, and the repeat counter while it is on.
		case R.id.sentences_play_mode:
			if (sentenceLoop != -1 && sentencesPlayModeView.isSelected()) {
				sentencesPlayModeView.setSelected(false);
				sentenceLoopSaved = sentenceLoop;
				sentenceLoop = -1;
				sentencesPlayModeView
					.setImageResource(getPlayModeIcon(sentenceLoopSaved, false));
				showTips(getPlayModeIcon(sentenceLoopSaved, false), "单句循环已关闭");
				break;
			}
			if (sentenceLoop == -1 && !sentencesPlayModeView.isSelected()) {
				sentencesPlayModeView.setSelected(true);
				sentenceLoop = sentenceLoopSaved;
				sentenceLoopSaved = 0;
				sentencesPlayModeView
					.setImageResource(getPlayModeIcon(sentenceLoop, true));
				showTips(getPlayModeIcon(sentenceLoop, true), "单句循环已开启");
			}
			break;
		case R.id.player_menu:
		case R.id.player_menu2:
			toggleControlBar();
			break;
		// Pauses when this article is in state 2 with the button selected, and resumes when it is
		// in state 3 with the button unselected. Otherwise it shows the loading spinner and starts
		// this article by id. updatePlayState sets the selected flag.
		case R.id.full_mp3_paly:
		case R.id.mp3_play:
			if (musicService.getPlayState() == 2
					&& mp3PlayButton.isSelected()
					&& program.mId.equals(musicService.getCurMusicId())) {
				musicService.pause();
			} else if (musicService.getPlayState() == 3
					&& !mp3PlayButton.isSelected()
					&& program.mId.equals(musicService.getCurMusicId())) {
				musicService.rePlay();
			} else {
				mp3PlayButton.setVisibility(View.GONE);
				playCacheBar.setVisibility(View.VISIBLE);
				if (fullLayout.getVisibility() == View.VISIBLE) {
					fullPlayButton.setVisibility(View.GONE);
					fullPlayCacheBar.setVisibility(View.VISIBLE);
				}
				musicService.playById(program.mId);
			}
			break;
		// Seeks to the start of the previous sentence. Index 0 only shows a tip.
		case R.id.full_play_prev:
			if (currentIndex <= 0) {
				showTipsDefault("前面没有了咦!");
			} else {
				int sIndex = currentIndex - 1;
				int time = timeMap.get(sIndex);
				currentIndex = sIndex;
				musicService.seekToByMsec(time);
				refreshFullText();
			}
			break;
		// Stops at the last index of enCnList. Otherwise it seeks to the next sentence's start.
		case R.id.full_play_next:
			if (currentIndex >= (enCnList.size() - 1)) {
				showTipsDefault("已经是最后一个了咦!");
			} else {
				int sIndex = currentIndex + 1;
				int time = timeMap.get(sIndex);
				currentIndex = sIndex;
				musicService.seekToByMsec(time);
				refreshFullText();
			}
			break;
		// Moves to the previous or next item in the service's play list, not the previous or next
		// sentence.
		case R.id.player_rewind:
			musicService.prev();
			break;
		case R.id.player_speed:
			musicService.next();
			break;
		}
	}

	/**
	 * 返回循环次数对应的图标，light 为 true 时返回高亮图标，未知值返回 -1
	 */
	public int getPlayModeIcon(int loopCount, boolean light) {
		int icon = -1;
		switch (loopCount) {
		case 1:
			icon = light ? R.drawable.play_mode_one_p : R.drawable.play_mode_one;
			break;
		case 2:
			icon = light ? R.drawable.play_mode_two_p : R.drawable.play_mode_two;
			break;
		case 3:
			icon = light ? R.drawable.play_mode_three_p : R.drawable.play_mode_three;
			break;
		case 4:
			icon = light ? R.drawable.play_mode_four_p : R.drawable.play_mode_four;
			break;
		case 5:
			icon = light ? R.drawable.play_mode_five_p : R.drawable.play_mode_five;
			break;
		case 6:
			icon = light ? R.drawable.play_mode_six_p : R.drawable.play_mode_six;
			break;
		case 9:
			icon = light ? R.drawable.play_mode_nine_p : R.drawable.play_mode_nine;
			break;
		case 8:
			icon = light ? R.drawable.play_mode_eight_p : R.drawable.play_mode_eight;
			break;
		case 7:
			icon = light ? R.drawable.play_mode_seven_p : R.drawable.play_mode_seven;
			break;
		// 0 means endless repeat, so it gets the cycle icon. -1, the off state, falls through and
		// stays -1.
		case 0:
			icon = light ? R.drawable.play_mode_cycle_p : R.drawable.play_mode_cycle;
			break;
		}

		return icon;
	}

	/**
	 * Slides the mini player bar out when it is visible and in when it is not.
	 */
	private void toggleControlBar() {
		if (mp3PlayContent.getVisibility() == View.VISIBLE) {
			AnimationUtilsJK.startAnimation(ArticleDetailsT3T4Activity.this,
					R.anim.push_down_out, mp3PlayContent, View.GONE);
		} else {
			AnimationUtilsJK.startAnimation(ArticleDetailsT3T4Activity.this,
					R.anim.push_up_in, mp3PlayContent, View.VISIBLE);
		}
	}

	public void dismissMenu() {
		if (menuPopup != null && menuPopup.isShowing()) {
			findViewById(R.id.figure).setVisibility(View.GONE);
			menuPopup.dismiss();
			menuPopup = null;
		}
	}

	/**
	 * The last progress values from SeekBroadcast. onItemClick reuses duration to move the bars at
	 * once.
	 */
	private int duration, position;

	/**
	 * Shares the title and link. The thumbnail falls back to the article's category picture when
	 * program.mThumb is empty.
	 */
	private void share() {
		ShareManager
				.shareWithImageUrl(
						this,
						"分享：\"" + program.mTitle + "\"，"
								+ " 链接地址：" + articleDetail.shareurl,
						program.mTitle,
						TextUtils.isEmpty(program.mThumb) ? articleDetail.lmpic
								: program.mThumb, articleDetail.shareurl);
	}

	ImageView sentencesPlayModeView;
	/**
	 * Acts only when the service's current id is this article. The argument is a state from a
	 * broadcast, or -1 to use only the service's state. States 2 or 3 show the button, while state
	 * 1 or service state 21 shows the spinner. The service's state 2 is checked first, so a call
	 * with 3 while the service reports 2 still shows the playing look.
	 */
	private void updatePlayState(int bundlePlayState) {
		if (program.mId.equals(musicService.getCurMusicId())) {
			if (bundlePlayState == 2
					|| bundlePlayState == 3
					|| musicService.getPlayState() == 2
					|| musicService.getPlayState() == 3) {
				playCacheBar.setVisibility(View.GONE);
				mp3PlayButton.setVisibility(View.VISIBLE);
				if (fullLayout.getVisibility() == View.VISIBLE) {
					fullPlayCacheBar.setVisibility(View.GONE);
					fullPlayButton.setVisibility(View.VISIBLE);
				}
			} else if (bundlePlayState == 1
					|| musicService.getPlayState() == 21) {
				playCacheBar.setVisibility(View.VISIBLE);
				mp3PlayButton.setVisibility(View.GONE);
				if (fullLayout.getVisibility() == View.VISIBLE) {
					fullPlayButton.setVisibility(View.GONE);
					fullPlayCacheBar.setVisibility(View.VISIBLE);
				}
			}
			if (musicService.getPlayState() == 2
					|| bundlePlayState == 2) {
				if (fullLayout.getVisibility() == View.VISIBLE) {
					fullPlayButton
							.setImageResource(R.drawable.ad_player_mp3_selector);
				}
							mp3PlayButton
									.setImageResource(R.drawable.ad_player_mp3_selector);
							mp3PlayButton.setSelected(true);

				// The long-press hint is shown once, on the first playing state, and then the flag
				// is cleared.
				if (SPUtil.get("first_show_guide_sentence", true)) {
					GuideManager.startGuideWithPic(this, sentencesPlayModeView, "长按可设定单句循环次数",
							R.drawable.guide_show_top_left, 1);
					SPUtil.put("first_show_guide_sentence",
							false);
				}
			} else if (musicService.getPlayState() == 3
					|| bundlePlayState == 3) {
				if (fullLayout.getVisibility() == View.VISIBLE) {
					fullPlayButton
							.setImageResource(R.drawable.ad_player_paruse_selector);
				}
				mp3PlayButton
						.setImageResource(R.drawable.ad_player_paruse_selector);
				mp3PlayButton.setSelected(false);
			}
		}
	}

	/**
	 * The sentence being read. Navigation, looping, seeking and highlighting all share it.
	 */
	int currentIndex = 0;
	ServiceManager musicService = KekeApplication.getInstance().serviceManager;
	AlertDialog playModeDialog, correctDialog, sentencesDialog;
	FullGesture fullGesture;
	GestureDetector gestureDetector;

	/**
	 * Walks the sentences in key order to the first start at or after time, then returns the
	 * sentence before it, or 0 when that is the first. A time exactly on a start counts toward the
	 * earlier sentence: 50000 against starts 0 and 50000 gives 0. It returns -1 past every start,
	 * which after the end marker is added covers only the last 200 ms.
	 */
	private int findSentenceIndex(Map<Integer, Integer> timeKey, int time) {
		for (Map.Entry<Integer, Integer> mapEntry : timeKey.entrySet()) {
			int calcTime = mapEntry.getValue();
			if (calcTime >= time) {
				return mapEntry.getKey() - 1 == -1 ? 0 : mapEntry.getKey() - 1;
			}
		}

		return -1;
	}

	/**
	 * Minutes wrap at 60, so hours are dropped: 3725000 ms is 62 min 5 s and shows as "02:05".
	 */
	public String formatTime(long milliSecond) {
		long second = milliSecond / 1000;
		int minute = (int) (second / 60);
		int remainingSecond = (int) (second % 60);
		return String
				.format("%02d:%02d", minute % 60, remainingSecond);
	}

	private void setupTabs(List<String> items) {
		tabStrip.tabTextStyle = R.style.top_category_scroll_view_item_text;
		tabStrip.equalTabWidth = true;
		// Every tab gets the same share of the screen width: 1080 px over 5 tabs gives 216 px
		// each. The callers pass two or more labels.
		int tabWidth = GetSystemInfoTools.getScreenWidth(this) / items.size();
		tabStrip.tabLayoutParams = new LinearLayout.LayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		tabStrip.setViewPager(viewPager, items);
	}

	/**
	 * Installs a new adapter for the labels and detail. Selecting a tab stores pageIndex and
	 * re-highlights the current sentence on that page. Playback starts automatically when
	 * auto-play is on, when opened by an alarm, or when the service is in state 2, 4 or 5.
	 */
	protected void setupViewPager(ArrayList<String> items, ArticleDetailsT34 detail) {
		ViewPagerAdapter adapter = new ViewPagerAdapter(
				getSupportFragmentManager());
		adapter.setData(items, detail);
		viewPager.removeAllViews();
		viewPager.setAdapter(adapter);
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				pageIndex = position;
				refreshFullText();
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		KekeApplication.headerHeight = titleBar.getMeasuredHeight()
				+ tabStrip.getMeasuredHeight()
				+ getStatusBarHeight();
		KekeApplication.isDebugMode = true;
		int state = musicService.getPlayState();
		if (ArticleManager.isAutoPlay() || isAlarm
				|| state == 5
				|| state == 4
				|| state == 2) {
			// An empty service play list is seeded with this program alone, after
			// ArticleManager.filterPrograms, so playById has something to play.
			if (musicService.getMusicList().size() == 0) {
				ArrayList<ProgramDetail> programs = new ArrayList<ProgramDetail>();
				programs.add(program);
				KekeApplication.getInstance().serviceManager
						.refreshMusicList(ArticleManager
								.filterPrograms(programs));
			}
			mp3PlayButton.setVisibility(View.GONE);
			playCacheBar.setVisibility(View.VISIBLE);
			musicService.playById(program.mId);
		}
	}

	/**
	 * Each page is a sentence-list fragment built from the same article. destroyItem does nothing,
	 * so swiped-away pages stay attached and their lists stay in listViews. POSITION_NONE makes
	 * every page count as changed when the data is reset.
	 */
	public class ViewPagerAdapter extends FragmentPagerAdapter {
		private List<String> titles;
		private ArticleDetailsT34 detail;

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
			titles = new ArrayList<String>();
		}

		public void setData(List<String> titles, ArticleDetailsT34 detail) {
			this.titles = titles;
			this.detail = detail;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ArticleDetailsConT3T4ListFragment fragment = (ArticleDetailsConT3T4ListFragment) super
					.instantiateItem(container, position);
			// Runs for new and reused fragments alike, so a fragment that the FragmentManager
			// restores also gets its tab title and position.
			fragment.setParams(titles.get(position), program.mId);
			fragment.setPosition(position);
			return fragment;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public Fragment getItem(int position) {
			ArticleDetailsConT3T4ListFragment fragment = new ArticleDetailsConT3T4ListFragment();
			fragment.setArticle(detail);
			// When the list is ready, it is registered under its page position, its item clicks go
			// to this activity, and it is given this activity as host. The cast requires the list
			// to be an EWListView.
			fragment.setOnListViewLoadingCompleteListener(new BaseListFragment.OnListViewLoadingCompleteListener() {

				@Override
				public void onLoadingComplete(final ListView listView, int position) {
					listView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return false;
						}
					});
					listView.setOnItemClickListener(ArticleDetailsT3T4Activity.this);
					((EWListView) listView).hostActivity = ArticleDetailsT3T4Activity.this;
					listViews.put(position, listView);
				}
			});
			return fragment;
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so posted work runs there.
	 * Messages arriving after finishing are dropped. Every other message closes the progress
	 * dialog before it is handled.
	 */
	Handler messageHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (isFinishing()) {
				return true;
			}

			closeProgressDialog();

			switch (msg.what) {
			case 1001:
				dataLoaded = true;
				articleDetail = (ArticleDetailsT34) msg.obj;
				int index = 0;
				// Sentence i gets its start time from ArticleManager.parseTimeToMillis and its
				// text in every list. The lists are only appended to, so they match the article's
				// sentence order.
				for (Content con : articleDetail.contents) {
					timeMap.put(index,
							ArticleManager.parseTimeToMillis(con.time));
					cnMap.put(index, con.cn);
					enCnList.add(con.en + "\n" + con.cn);
					enList.add(con.en);
					cnList.add(con.cn);
					index++;
				}
				ArrayList<String> tabLabels = new ArrayList<String>();
				// Type 4 gets the article (文章) and new words (生词) tabs. Any other type gets
				// bilingual, Chinese, English and new words, plus an explanation tab (讲解) when
				// teaches is non-empty.
				if (4 == articleDetail.type) {
					tabLabels.add("文章");
					tabLabels.add("生词");
				} else {
					tabLabels.add("双语");
					tabLabels.add("中文");
					tabLabels.add("英文");
					tabLabels.add("生词");
					if (articleDetail.teaches != null
							&& articleDetail.teaches.size() > 0) {
						tabLabels.add("讲解");
					}
				}
				setupTabs(tabLabels);
				setupViewPager(tabLabels, articleDetail);
				break;
			case 1004:// 服务器返回参数异常
				showToast("服务器返回参数异常");
				break;
			default:
				break;
			}

			return true;
		}
	});

	int sentenceLoop = -1; // -1 关闭单句循环，0 无限循环，其他为每句循环次数
	/**
	 * While looping is on, counts the repeats already made of the current sentence. While it is
	 * off, holds the count to restore.
	 */
	int sentenceLoopSaved = 0;
	/**
	 * Runs after the pause that SeekBroadcast starts. Both cases jump back to the current sentence
	 * start and reopen the loop check. Case 1 also counts one repeat, while case 0, endless
	 * looping, counts nothing.
	 */
	private Handler loopHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what) {
			case 0: {
						musicService.seekToByMsec(timeMap.get(currentIndex));
						canSeek = true;
					}
					break;
			case 1: {
						musicService.seekToByMsec(timeMap.get(currentIndex));
						sentenceLoopSaved ++;
						canSeek = true;
					}
					break;
			}
			return true;
		}
	});

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LogUtil.e("-----onItem----");
		if (RU.canClick(350L)) {
			// Only the sentence lists seek: rows of the word and teaching lists are no sentences.
			if (!(parent.getAdapter() instanceof ArticleDetailsConT3T4Adapter)) {
				return;
			}
			currentIndex = position;
			if (parent instanceof ListView) {
				ListAdapter adapter = ((ListView) parent).getAdapter();
				if (adapter != null&& adapter instanceof ArticleDetailsConT3T4Adapter) {
					((ArticleDetailsConT3T4Adapter) adapter).setSelectedPosition(currentIndex);
				}
			}
			this.position = this.timeMap.get(currentIndex);
			updateProgress(this.position, this.duration);
			musicService.seekToByMsec(this.position);
			KekeApplication.isDebugMode = true;
			LogUtil.e("-----seekTo----");
		}
	}

	/**
	 * Seconds to wait before each repeat, set by the dialog. 0 gives a delay of 0 ms.
	 */
	int loopPauseSeconds = 0;

	/**
	 * Drives sentence tracking from the service's progress. A sentence counts as ended once the
	 * next start is at or below position + 200. For example, with a next start of 50000 and
	 * position 49850, 50050 ≥ 50000, so the sentence has ended and the next one is read 200 ms
	 * early.
	 */
	private class SeekBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (program.mId.equals(intent.getStringExtra("id"))) {
				ArticleDetailsT3T4Activity.this.position = intent.getIntExtra("position", 0);
				ArticleDetailsT3T4Activity.this.duration = intent.getIntExtra("duration", 0);
				updateProgress(position, duration);
				// The next key also covers the last sentence once the end marker exists. Before
				// the marker is added, get returns null for that key and nothing happens.
				if (currentIndex + 1 <= enCnList.size()
						&& timeMap.get(currentIndex+ 1) != null
						&& (timeMap.get(currentIndex + 1) <= (position + 200))) {

					// canSeek is false between the pause and the delayed seek-back, so further
					// progress broadcasts do not queue more repeats.
					if (sentenceLoop != -1 && canSeek) {
						if (sentenceLoop == 0) {
							musicService.pause();
							loopHandler.sendEmptyMessageDelayed(0, loopPauseSeconds * 1000);
							canSeek = false;
						}else if (sentenceLoopSaved >= sentenceLoop) {// 当前句子循环完毕
							sentenceLoopSaved = 0;
							refreshFullText();
							if (currentIndex != enCnList.size() - 1) {
								// Moves to the next sentence without seeking, since the audio is
								// already there.
								currentIndex++;
								refreshFullText();
							}else if (currentIndex == enCnList.size() - 1) {
								// The last sentence has looped: looping turns off as a tap on
								// the icon turns it off, so a tap turns it on again.
								sentencesPlayModeView.setSelected(false);
								sentencesPlayModeView
									.setImageResource(getPlayModeIcon(sentenceLoop, false));
								sentenceLoopSaved = sentenceLoop;
								sentenceLoop = -1;
								canSeek = true;
							}
						}else {
							musicService.pause();
							loopHandler.sendEmptyMessageDelayed(1, loopPauseSeconds * 1000);
							canSeek = false;
						}
					}else if (sentenceLoop == -1 && currentIndex != enCnList.size() - 1) {
						currentIndex++;
						refreshFullText();
					}
				}
			}
		}
	}
	/**
	 * Opens the loop check. It is cleared when a repeat is scheduled and set again when
	 * loopHandler seeks back.
	 */
	boolean canSeek = true;

	/**
	 * Handles this article's state broadcasts: 1 shows a loading toast, 2 and 3 refresh the
	 * buttons, and 2 also syncs progress and the sentence index. 4 and 5 switch to another
	 * article, -2 and 0 report network or audio trouble with a paused look, and 6 resets the
	 * progress to 0.
	 */
	private class MusicPlayBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(SociallyConfig.broadcastAction)
					&& program.mId.equals(intent.getStringExtra("id"))) {
				ProgramDetail detail = new ProgramDetail();
				int bundlePlayState = intent.getIntExtra(
						"PLAY_STATE_NAME", -1);
				intent.getIntExtra("PLAY_MUSIC_INDEX", -1);
				Bundle bundle = intent.getBundleExtra("channel");
				if (bundle != null) {
					detail = bundle
							.getParcelable("channel");
				}
				switch (bundlePlayState) {
				case 1:
					ToastUtils.showShort("Loading...");
					break;
				case 2:
				case 3:
					updatePlayState(-1);
					if (2 == bundlePlayState) {
						duration = musicService.duration();
						// The end marker is added only while there are exactly as many times as
						// sentences, so it is added once. For 30 sentences and a duration of
						// 180000, key 30 gets 179800.
						if (timeMap.size() == enCnList.size()) {
							timeMap.put(enCnList.size(), duration - 200);
						}
						updateProgress(musicService.position(), duration);
						int findIndex = findSentenceIndex(timeMap,
								musicService.position());

						// Moves the highlight when the service position lies in a different
						// sentence, for example after a seek made elsewhere.
						if (findIndex != -1 && findIndex != ArticleDetailsT3T4Activity.this.currentIndex) {
							ArticleDetailsT3T4Activity.this.currentIndex = findIndex;
							refreshFullText();
						}
					}
					break;
				case 4:
				case 5: {
					// If the broadcast carries this same article and the play list holds only it,
					// a tip is shown instead. For another article, state 4 sets playMode 1 and
					// state 5 sets playMode 2 for the exit animation, then that article's detail
					// screen opens.
					if (detail.mId.equals(program.mId)) {
						if (musicService.getMusicList().size() == 1) {
							showTips(
									R.drawable.tips_smile,
									"当前播放列表只有一篇文章耶!\n赶快去头条浏览自己喜欢的文章把!");
						}
					} else {
						int playMode = 2;
						if (4 == bundlePlayState) {
							playMode = 1;
						}
						app.playMode = playMode;
						finish();
						ArticleManager.startDetail(context, detail);
					}
					break;
				}
				case -2:
					showTips(R.drawable.tips_cry,
							"当前网络不给力啊\n小可播放不了\n请检查您的网络");
					updatePlayState(3);
					break;
				case 0:
					showTips(R.drawable.tips_cry,
							"音频出了点小问题\n请重试或跳过");
					updatePlayState(3);
					break;
				case 6:
					updateProgress(0, duration);
					updatePlayState(3);
					break;
				}
			}
		}
	}

	/**
	 * A horizontal drag of over 100 px in full-screen mode steps the sentence. Right to left goes
	 * to the previous sentence, left to right to the next, each seeking to that sentence's start.
	 * The first and last sentences show a tip instead.
	 */
	class FullGesture extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if ((e1 != null) && (e2 != null)) {
				float startX = e1.getX();
				float endX = e2.getX();
				if (startX - endX > 100.0F) {
					if (currentIndex <= 0) {
						showTipsDefault("前面没有了咦!");
						return super.onScroll(e1, e2, distanceX, distanceY);
					}
					int position = timeMap.get(currentIndex - 1);
					currentIndex = (currentIndex - 1);
					musicService.seekToByMsec(position);

					refreshFullText();

				} else if (endX - startX > 100.0F) {
					if (currentIndex >= enCnList.size() - 1) {
						showTipsDefault("已经是最后一个了咦!");
						return super.onScroll(e1, e2, distanceX, distanceY);
					}
					int position = timeMap.get(currentIndex + 1);
					currentIndex = (currentIndex + 1);
					musicService.seekToByMsec(position);

					refreshFullText();
				}
			}

			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}

	/**
	 * On screen-off, finishes the activity only in play state 2. In any other state it stays open.
	 */
	private class LockScreenBR extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (musicService.getPlayState() == 2) {
				finish();
			}
		}
	}

	/**
	 * Spinners shown in place of the play buttons while audio loads. The full-screen one is
	 * touched only while that view is visible.
	 */
	private ProgressBar playCacheBar, fullPlayCacheBar;
	private TextView currentTimeView, endTimeView;
	private SeekBar mp3SeekBar;
	SeekBar fullSeekBar;
	/**
	 * Controls of the landscape full-screen view, which is shown by article_full_btn and hidden by
	 * back or full_return.
	 */
	ImageView fullPlayButton, fullPrevButton, fullNextButton;
	private ImageView mp3PlayButton;
	private ImageView downloadIcon;
	private TextView downloadText;
	TextView fullContentView, fullTitleView;
	FrameLayout fullLayout;
	View controlBar;
	private LinearLayout mp3PlayContent;

	/**
	 * Always one of 1, 1.5, 0.5 or 0.8, cycled by the speed button. onDestroy sets the service
	 * back to 1.
	 */
	private float playbackSpeed = 1f;

	/**
	 * Returns the top of the window's visible frame, which equals the status bar height while the
	 * status bar is shown.
	 */
	private int getStatusBarHeight() {
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		return rect.top;
	}
}
