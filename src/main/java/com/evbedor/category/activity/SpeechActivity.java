/*
 * Runs a read-aloud practice screen: it lists an article's sentences, plays each sentence's slice
 * of the shared audio, records the user reading it, scores the reading with a speech evaluator and
 * awards up to two coins per sentence. The list row at currentIndex owns the play ring, the volume
 * ring and the record button, which the adapter copies into activity fields each time that row is
 * bound; the click listeners, evaluator callbacks and broadcast receiver then drive those views.
 * Scores, coin states and word colours live in arrays indexed by sentence. They are loaded from
 * shared preferences in onCreate and written back in onPause, which also updates a history
 * database and posts graded sentences to a server. With no network, the record button makes a
 * plain microphone recording instead of scoring.
 */
package com.evbedor.category.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.evbedor.category.R;
import com.evbedor.category.adapter.MyBaseAdapter;
import com.evbedor.category.constant.SociallyConfig;
import com.evbedor.category.entity.Content;
import com.evbedor.category.entity.IntentDatatShip;
import com.evbedor.category.entity.ProgramDetail;
import com.evbedor.category.entity.WordResultEntity;
import com.evbedor.category.utils.FileUtils;
import com.evbedor.category.utils.JsonFactory;
import com.evbedor.category.utils.LogUtil;
import com.evbedor.category.utils.NetworkUtils;
import com.evbedor.category.utils.PcmUtils;
import com.evbedor.category.utils.SPUtil;
import com.evbedor.category.utils.SpannableUtils;
import com.evbedor.category.utils.XmlResultParser;
import com.evbedor.category.utils.xml.ReadResult;
import com.evbedor.category.utils.xml.Result;
import com.evbedor.category.utils.xml.Sentence;
import com.evbedor.category.utils.xml.Word;
import com.evbedor.category.widget.RoundProgressBar;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 跟读评测
 *
 */
public class SpeechActivity extends MediaBaseActivity implements View.OnClickListener {

	public static String logTag = "TAG";
	@ViewInject(R.id.lewan_common_title)
	private RelativeLayout titleBar;
	@ViewInject(R.id.title_goback)
	private ImageView backButton;
	@ViewInject(R.id.title_content)
	private TextView titleText;
	@ViewInject(R.id.menu_right)
	private ImageView menuButton;
	@ViewInject(R.id.listView)
	private ListView listView;
	SpeechAdapter adapter;
	/**
	 * Maps a sentence index to the playback position where that sentence starts. playSection and
	 * SeekListener read the entries at index and index + 1, so every index from 0 to size - 1 must
	 * be present.
	 */
	private Map<Integer, Integer> sectionStarts;//句子开始时间
	private SeekListener seekReceiver;
	/**
	 * These point at the rings of the row at currentIndex. bindView reassigns them whenever that
	 * row is bound, so they stay null until the list first draws.
	 */
	RoundProgressBar playProgressBar, soundProgressBar;
	View speedView, languageView,soundButton;
	PopupWindow menuWindow;
	private Toast toast;
	SpeechEvaluator evaluator;
	MediaRecorder recorder;
	String sdcardPath, articleId;
	/**
	 * currentIndex also picks the sound and result file paths, so it must still name the evaluated
	 * sentence when those paths are built.
	 */
	int currentIndex = 0,coins;//coins 收获金币数
	ArrayList<Content> contents;
	 /**
	  * Holds one list of coloured word ranges per sentence, or null for a sentence that was never
	  * scored. bindView turns a non-empty list into spans.
	  */
	 ArrayList<WordResultEntity>[] wordResults;//格言评测后的结果
	/**
	 * These are per-sentence strings joined with "|" for storage. A score entry holds the rounded
	 * total score. A money entry holds the coins still to win: null, empty or "2" means two, "1"
	 * means one and "0" means none.
	 */
	String[] scores,moneys;//句子评分,句子收获金币
	boolean recording;
	/**
	 * Holds the grade per sentence sent to the server: 1 after a first pass at 60 or more, and 2
	 * once both coins are earned.
	 */
	private Map<Integer,Integer> scoredItems;//存储句子的评分等级
	/**
	 * Counts scored attempts per sentence, but only attempts made while a coin was still
	 * available.
	 */
	private Map<Integer,Integer> attemptCounts;
	SharedPreferences prefs;
	/**
	 * Stays zero until a language item is picked. Zero falls to the default branch in bindView,
	 * which shows both texts.
	 */
	int languageMode;//所选显示语言菜单项的id

	private View.OnClickListener languageListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Clicks before the menu exists, or on the item already selected, do nothing.
			// Otherwise the radio mark moves to v and the list is redrawn so bindView applies the
			// new languageMode.
			if (languageView == null || languageView == v)
				return;
			languageView.setBackgroundResource(R.drawable.redio_checked_no);
			languageMode = v.getId();
			languageView = v;
			languageView.setBackgroundResource(R.drawable.redio_checked);
			adapter.notifyDataSetChanged();
		}
	};

	private View.OnClickListener speedListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Only the four speed ids change the speed. The selection mark then moves to the
			// clicked view.
			if (v != speedView) {
				speedView.setBackgroundResource(R.drawable.redio_checked_no);
				switch (v.getId()) {
					case R.id.tv_speech_0_5:
						app.serviceManager.setPlaybackSpeed(0.5f);
						break;
					case R.id.tv_speech_0_8:
						app.serviceManager.setPlaybackSpeed(0.8f);
						break;
					case R.id.tv_speech_1_0:
						app.serviceManager.setPlaybackSpeed(1f);
						break;
					case R.id.tv_speech_1_5:
						app.serviceManager.setPlaybackSpeed(1.5f);
						break;
				}
				speedView = v;
				speedView.setBackgroundResource(R.drawable.redio_checked);
			}
		}
	};
	//点击后，停止评测
	View.OnClickListener stopListener = new View.OnClickListener() {
		public void onClick(View v) {
			evaluator.stopEvaluating();
			soundButton.setOnClickListener(itemListener);// 恢复为开始评测
			soundProgressBar.setEnabled(true);
			soundProgressBar.setBackgroundResource(R.drawable.sound_no);
			soundProgressBar.setProgress(0);
			// This also ends an offline microphone recording, because startRecording leaves this
			// listener bound on the button in that case.
			if (recording)
				stopRecording();
		}
	};
	//点击后开启评测
	View.OnClickListener itemListener = new View.OnClickListener() {
		public void onClick(View v) {
			// bindView sets the tag on the menu view, which is the parent of each action button. A
			// null tag therefore means the click came from a view outside that menu.
			View parent = (View) v.getParent();
			final Content content = (Content) parent.getTag();
			if (content == null)
				return;
				switch (v.getId()) {
					case R.id.iv_play:
						if(evaluator.isEvaluating())//如果正在评测
							return ;
						// Play state 2 is treated as playing, so the tap pauses. Any other state
						// replays the current sentence's slice from its start rather than resuming
						// it.
						if (app.serviceManager.getPlayState() == 2) {// 正在播放
							playProgressBar.setBackgroundResource(R.drawable.paush);
							app.serviceManager.pause();
						} else {
							playProgressBar.setBackgroundResource(R.drawable.play); //切换为播放按钮
							playSection(currentIndex);
						}
						break;
					case R.id.iv_sound:
						if(evaluator!=null) {
							if (app.serviceManager.getPlayState() == 2) {
								playProgressBar.setBackgroundResource(R.drawable.paush);
								app.serviceManager.pause();
							}
							soundProgressBar.setBackgroundResource(R.drawable.sound);// 切换为音量显示
							soundProgressBar.setEnabled(false);// 禁用其它句子的评测
							// Until a result, an error or a stop tap arrives, this button stops
							// rather than starts. The disabled ring also makes the list's item
							// click refuse to change sentence.
							soundButton.setOnClickListener(stopListener);// 切换为停止评测

							// A network type of 0 means no connection. A local recording is made
							// instead, stopListener ends it, and nothing is scored for it.
							if (NetworkUtils.getNetworkType(SpeechActivity.this) == 0) {// 无网络时改为本地录音
								startRecording();
								return;
							}
							// Periods and question marks become spaces before the text is sent.
							// The 180-character limit is checked on this cleaned text, and a
							// refused sentence restores the button at once.
							String en = content.en.replaceAll("\\.", " ").replaceAll("\\?", " ");// replaceAll使用正则表达式，需要转义

							if (en.length() >= 180) {
								showTip("很抱歉，当前句子过长，不支持评测");
								soundProgressBar.setBackgroundResource(R.drawable.sound_no);
								soundProgressBar.setEnabled(true);
								soundButton.setOnClickListener(itemListener);// 恢复为开始评测
							} else {
								// The evaluator is configured before every start, so its audio
								// path always follows the current user and article.
								configureEvaluator();
								evaluator.startEvaluating(en, null, evaluatorListener);
							}
						}

						break;
					case R.id.iv_playback:
						// Plays whatever file sits at the current sentence's sound path: either
						// the WAV converted from the evaluator audio or an offline recording.
						String soundPath = getSoundPath();
						final File file = new File(soundPath);
						if (!file.exists()) {
							showTip("没有录音文件");
							return;
						}else{
						    app.serviceManager.playByUriIndie(file.getAbsolutePath());
					    }
						break;
					case R.id.iv_move:
						// Reads the raw result that evaluatorListener saved for the current
						// sentence. Its parsed text form is passed to the result screen.
						String xml = FileUtils.readFile(getResultPath());
						if (TextUtils.isEmpty(xml)) {
							showToast("没有解析结果");
							return;
						}
						XmlResultParser resultParser = new XmlResultParser();
						Result res = resultParser.parse(xml);
						if (res != null) {
							Intent intent = new Intent(SpeechActivity.this, SpeechResultActivity.class);
							intent.putExtra("stringExtra", res.toString());
							startActivity(intent);
						} else {
							showTip("结析结果为空");
						}
						break;
				}
		}

	};

	//首次进入显示引导图
	final void showGuide() {
		// Covers the screen with a full-size guide image placed over the title bar; the negative y
		// offset lifts it by the bar's height. A tap dismisses the guide, and dismissal starts the
		// current sentence, so on first launch playback waits for the guide.
		ImageView iv = new ImageView(this);
			iv.setImageResource(R.drawable.speech_guide);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		final PopupWindow window = new PopupWindow(iv,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setFocusable(true);
		window.showAsDropDown(titleBar, 0, -titleBar.getHeight());
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				playSection(currentIndex);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_speech);
		// This preferences file holds coins, scores, coin states and word colours for each user
		// and article.
		prefs = getSharedPreferences("speechScore", MODE_PRIVATE);
		sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		ViewUtils.inject(this);
		// The evaluator must exist before any click, because itemListener calls isEvaluating on it
		// without a null check.
		evaluator = SpeechEvaluator.createEvaluator(this, null);// 创建实例
		// initViews builds the adapter while contents is still unset. loadSavedState hands the
		// list over later through setItems.
		initViews();
		Intent intent = getIntent();
		articleId = intent.getStringExtra("articleId");
		// loadSavedState must run after this line, because it may call playSection, which reads
		// sectionStarts.
		sectionStarts = ((IntentDatatShip) intent.getParcelableExtra("ids")).mapShip_II;
		contents = intent.getParcelableArrayListExtra("listData");
		loadSavedState();
	}
	//获取本地保存数据
	private void loadSavedState() {
		// Every stored key is userId + articleId plus a suffix, so progress is kept apart per user
		// and article. The coin total uses the suffix "t". The title shows it against two coins
		// per sentence; for example, 3 coins in a 5-sentence article reads 3/10.
		coins = prefs.getInt(userId + articleId + "t", 0);
        titleText.setText("跟读评测(金币"+coins+"/"+(contents.size() * 2)+")");//从SP中读取保存
		     String colorStr = prefs.getString(userId + articleId + "color", "");//获取句子颜色对象
		try {
			// Stored colours come back as JSON for an array of lists. Missing or unreadable data
			// gives one empty slot per sentence instead.
			if (TextUtils.isEmpty(colorStr))
				wordResults = new ArrayList[contents.size()];
			else
				wordResults = JsonFactory.fromJson(colorStr, new TypeToken<ArrayList<WordResultEntity>[]>() {
		 }.getType());//把json字符串解析为数组
		} catch (Exception e) {
			wordResults = new ArrayList[contents.size()];
		}//定义内容的长度等于文章的句子数目
		String score = prefs.getString(userId + articleId + "score", "");
		if (TextUtils.isEmpty(score))
			scores = new String[contents.size()];//获取上次退出时的评分
		else
			scores = score.split("\\|");//分隔组成数组
		score = prefs.getString(userId + articleId + "money", "");
		if (TextUtils.isEmpty(score))
			moneys = new String[contents.size()];
		else
			moneys = score.split("\\|");
		adapter.setItems(contents);
		if (!SPUtil.get("speech_is_guide", false)) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					showGuide();
				}
			}, 500);//延时500毫秒显示引导图
			// The flag is set as soon as the guide is scheduled, so the guide appears only once.
			SPUtil.put("speech_is_guide", true);//只显示一次首次引导图片
		} else {
			playSection(currentIndex);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered here and unregistered in onPause, so the play ring tracks
		// playback only while the screen is in front.
		seekReceiver = new SeekListener();
		IntentFilter filter = new IntentFilter(SociallyConfig.progressBroadcastAction);
		registerReceiver(seekReceiver, filter);
		// Both maps start empty on each resume. onPause posts only when something was graded since
		// then, so a sentence graded in an earlier session is not sent again.
		scoredItems = new HashMap<Integer, Integer>();// activity激活的时候需要重新创建
		attemptCounts = new HashMap<Integer, Integer>();// activity激活的时候需要重新创建
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	private void initViews() {
		adapter = new SpeechAdapter(this, contents);
		listView.setAdapter(adapter);
		backButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				if (currentIndex == position)
					return;
				// A disabled sound ring means an evaluation or recording is running, so switching
				// sentence is refused. Otherwise the new slice plays, and the redraw lets bindView
				// hand the controls to the new current row.
				if (!soundProgressBar.isEnabled()) {
					showToast("请等待当前评测结束");
					return;
				}
				currentIndex = position;
				playSection(currentIndex);
				playProgressBar.setBackgroundResource(R.drawable.play);
				adapter.notifyDataSetChanged();
			}
		});
	}
	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		} else if (v == menuButton) {
			showMenu();
		}
	}
	private void showMenu() {
		if (isFinishing())
			return;
		// The menu is inflated once and reused, so the chosen speed and language marks persist
		// between openings.
		if (menuWindow == null) {// 首次打开时创建菜单
			View contentView = View.inflate(this, R.layout.speech_menu, null);
			bindMenuItems(contentView);
			menuWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);//宽高铺满，可获取焦点
			menuWindow.setBackgroundDrawable(new ColorDrawable(0x77000000));
			menuWindow.setOutsideTouchable(false);
		}
		menuWindow.showAsDropDown(menuButton, 0, 0);
	}

	private void bindMenuItems(View v) {
		// A tap anywhere on the menu background closes it. The item views take their own clicks.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuWindow.dismiss();
			}
		});
		v.findViewById(R.id.tv_speech_0_5).setOnClickListener(speedListener);
		v.findViewById(R.id.tv_speech_0_8).setOnClickListener(speedListener);
		// Speed 1.0 and "all" start as the selected items; "all" matches the default of
		// languageMode.
		speedView = v.findViewById(R.id.tv_speech_1_0);
		speedView.setOnClickListener(speedListener);
		v.findViewById(R.id.tv_speech_1_5).setOnClickListener(speedListener);
		languageView = v.findViewById(R.id.tv_speech_all);
		languageView.setOnClickListener(languageListener);
		v.findViewById(R.id.tv_speech_cn).setOnClickListener(languageListener);
		v.findViewById(R.id.tv_speech_en).setOnClickListener(languageListener);
	}

	public void startRecording() {
		// The flag is set before prepare so stopListener knows to stop the recorder. The catch
		// clears it again.
		recording = true;
		showTipsDefault("离线状态下开启录音，再次按下评测按钮结束录音");
		recorder = new MediaRecorder();// 每次停止录音的时候必须销毁，才可以继续创建录音对象实例
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		} else {
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		}
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		// Writes to the same per-sentence path that online scoring fills after conversion, so the
		// playback button finds either kind of file.
		recorder.setOutputFile(getSoundPath());
		File path = new File(getSoundPath());
		// A missing file may mean its folder is missing too, so the parent folders are created. An
		// existing recording is deleted first.
		if (!path.exists()) {
			boolean mkdirs = path.getParentFile().mkdirs();
			LogUtil.e("dirs exits " + mkdirs);
		} else {
			path.delete();
		}
		try {
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			recording = false;
			evaluator.stopEvaluating();//停止讯飞评测
			soundButton.setOnClickListener(itemListener);//恢复为开始评测
			soundProgressBar.setEnabled(true);
			soundProgressBar.setBackgroundResource(R.drawable.sound_no);
			soundProgressBar.setProgress(0);
			showTip("录音出了一点小问题");
		}
	}

	public void stopRecording() {
		showTip("结束录音");
		recording = false;
		// With no recorder, the method only shows the tip and clears the flag.
		if (recorder != null) {
			try {
				recorder.stop();// ----结束录音
			} catch (RuntimeException e) {
				// Stopped before any audio came in: nothing was recorded.
				e.printStackTrace();
			}
			// The recorder is released and nulled, so the next startRecording builds a new one.
			recorder.release();// 释放资源
			recorder = null;
		}
	}

	final void configureEvaluator() {
		evaluator.setParameter("language", "en_us");// 设置语言
		evaluator.setParameter("category", "read_sentence");// 设置类别
		evaluator.setParameter("text_encoding", "utf-8");// 设置文本编码格式
		evaluator.setParameter("vad_bos", "5000");// 前端点超时
		evaluator.setParameter("vad_eos", "1800");// 后端点超时
		evaluator.setParameter("speech_timeout", "-1");// 录音超时
		evaluator.setParameter("result_level", "complete");// 设置结果等级
		// convertRecording reads this same PCM path, so the two paths must stay identical.
		evaluator.setParameter("ise_audio_path", sdcardPath + "/.keke/temp/" + userId + articleId + ".pcm");// 设置音频保存路径
	}

	EvaluatorListener evaluatorListener = new EvaluatorListener() {
		public void onResult(EvaluatorResult result, boolean isLast) {
			Log.d(logTag, "evaluator result :" + isLast);
			// Only the last result is used. It resets the row's controls and, if the XML parses,
			// updates coins and word colours, saves the XML at the current sentence's result path
			// and converts the recorded PCM to WAV for playback.
			if (isLast) {// 最后一条录音的结果
				StringBuilder builder = new StringBuilder();
				builder.append(result.getResultString());
				// The raw result text is also shown as a tip.
				if (!TextUtils.isEmpty(builder)) {
					showTip(builder.toString());
				}
				soundButton.setOnClickListener(itemListener);// 恢复为开始评测
				soundProgressBar.setEnabled(true);
				soundProgressBar.setBackgroundResource(R.drawable.sound_no);
				soundProgressBar.setProgress(0);
				String content = builder.toString();
				final XmlResultParser parser = new XmlResultParser();
				ReadResult res = parser.parse(content);
				if (res != null) {
					applyResult(res);
					// This runs after applyResult under the same currentIndex, which cannot change
					// inside this callback.
					FileUtils.writeFile(getResultPath(), content);
					convertRecording();
					showTip("评测结束");
				}
			}
		}

		public void onError(SpeechError error) {
			// Any error puts the row back to idle. No score or coin changes happen.
			soundButton.setOnClickListener(itemListener);// 恢复为开始评测
			soundProgressBar.setEnabled(true);
			soundProgressBar.setBackgroundResource(R.drawable.sound_no);
			soundProgressBar.setProgress(0);
			if (error != null) {
				showTip(error.getErrorDescription() + ",错误码:" + error.getErrorCode());
			} else {
				Log.d(logTag, "evaluator over");
			}
		}

		public void onBeginOfSpeech() {
			Log.d(logTag, "evaluator begin");
		}

		public void onEndOfSpeech() {

		}

		public void onVolumeChanged(int volume) {
			// The volume is doubled against the ring's max of 100 set in bindView; for example, a
			// volume of 25 draws half the ring.
			soundProgressBar.setProgress(volume * 2);
		}

		public void onEvent(int eventType, int isLast, int arg2, Bundle obj) {
		}
	};

	// 暂停时保存评测记录并提交到服务器
	@Override
	protected void onPause() {
		super.onPause();
		// Unregisters the receiver added in onResume and ends any offline recording.
		unregisterReceiver(seekReceiver);
		if (recording)
			stopRecording();
		// Saving runs on a separate thread. Scores are joined with "|" and unscored entries are
		// written as "0"; for example, [85, null, 72] becomes "85|0|72".
		new Thread() {
			public void run() {
				StringBuilder score = new StringBuilder();
				for (String s : scores) {
					if (s == null)
						s = "0";
					score.append(s).append("|");
				}
				// Drops the trailing "|" left by the loop.
				score.deleteCharAt(score.length() - 1);
				prefs.edit().putString(userId + articleId + "score", score.toString()).apply();
				score = new StringBuilder();
				for (String s : moneys) {
					// Empty coin states are stored as "2", meaning both coins are still to win.
					if(TextUtils.isEmpty(s)) s="2";
					score.append(s).append("|");
				}
				score.deleteCharAt(score.length() - 1);
				prefs.edit().putString(userId + articleId + "money", score.toString()).apply();
				String colorstr = null;
				try {
					// The array is saved as JSON, which loadSavedState reads back into
					// wordResults.
					colorstr = JsonFactory.gson.toJson(wordResults);
					prefs.edit().putString(userId + articleId + "color", colorstr).apply();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Each user has their own history database. If the article's row exists, its
				// totalMoney becomes the same coins/maximum text as the title, for example "3/10".
				DbUtils dbUtils = DbUtils.create(SpeechActivity.this, "SPEECH_HISTORY_" + userId);
				try {
					ProgramDetail channel = dbUtils.findById(ProgramDetail.class, articleId);
					if (channel == null) {
						Log.e("TAG","channel is null");
					}else{
						channel.totalMoney = coins+"/"+(contents.size() * 2);
						dbUtils.saveOrUpdate(channel);
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
			};
		}.start();
		// Posts only when this session graded at least one sentence.
		if (scoredItems.size() > 0)
			new Save2ServerThread().start();
	}

	/**
	 * 根据评测结果计算金币并标记单词颜色
	 *
	 * @param res
	 */
	private void applyResult(ReadResult res) {
		// The score shown and persisted for the sentence is the result's total score, kept as a
		// string so it can be joined with "|" in onPause.
		scores[currentIndex] = "" + Math.round(res.totalScore);
		// State "1" means one coin is left: a score of 60 or more takes it and closes the
		// sentence. The grade becomes 1 if none was recorded this session, or goes from 1 to 2.
		// For example, a first try of 65 gives a coin and "1"; a second try of 72 then gives the
		// last coin and "0", so total coins stay within two per sentence.
		if ("1".equals(moneys[currentIndex])){
			if (Integer.valueOf(scores[currentIndex]) >= 60) {
				coins++;
				moneys[currentIndex] = "0";
				if (scoredItems.containsKey(currentIndex)) {
					if (scoredItems.get(currentIndex) == 1) {// 从C到A
						scoredItems.put(currentIndex, 2);
					}
				} else {// 第一次评测的时候
					scoredItems.put(currentIndex, 1);
				}
			}
			// An attempt counts whether or not it passed, as long as a coin was still available.
			Integer count = attemptCounts.get(currentIndex);
			if (count == null)
				count = 0;
			attemptCounts.put(currentIndex, count + 1);
		} else if (!"0".equals(moneys[currentIndex])) {
			if (Integer.valueOf(scores[currentIndex]) >= 80) {
				coins += 2;
				moneys[currentIndex] = "0";
				scoredItems.put(currentIndex, 2);
			} else if (Integer.valueOf(scores[currentIndex]) >= 60){
				coins++;
				moneys[currentIndex]="1";
				scoredItems.put(currentIndex, 1);
			}
			Integer count = attemptCounts.get(currentIndex);
			if (count == null)
				count = 0;
			attemptCounts.put(currentIndex, count + 1);
		}
		titleText.setText("跟读评测(金币"+coins+"/"+(contents.size() * 2)+")");
		prefs.edit().putInt(userId + articleId + "t", coins).apply();
		if (res.sentences.size() == 0)
			return;
		Pattern p = Pattern.compile("\\b([1-9a-zA-Z'’-]+)\\b");
		Matcher matcher = p.matcher(contents.get(currentIndex).en);
		// Only the result's first sentence is used for colouring.
		Sentence sentence = res.sentences.get(0);
		wordResults[currentIndex] = new ArrayList<WordResultEntity>();
		// The nth evaluated word is paired with the nth regex match in the sentence text. The loop
		// stops once the text has no more matches.
		for (int i = 0; i < sentence.words.size(); i++) {
			Word w = sentence.words.get(i);
			if (matcher.find()) {
				WordResultEntity entity = new WordResultEntity();
				entity.startIndex = matcher.start();
				entity.endIndex = matcher.end();
				// Fluency under 30 is marked red and over 70 green. Words from 30 to 70 get no
				// entry and keep the default text colour.
				if (w.fluencyScore < 30) {
					entity.color = Color.RED;
					wordResults[currentIndex].add(entity);
				} else if (w.fluencyScore > 70) {
					entity.color = 0xFF008F01;
					wordResults[currentIndex].add(entity);
				}
			} else {
				break;
			}
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * Converts the evaluator's PCM at the current sentence's sound path on a background thread. A
	 * failure is ignored, which leaves no new file for playback.
	 */
	final void convertRecording() {
		new Thread() {
			public void run() {
				String pcm = sdcardPath + "/.keke/temp/" + userId + articleId + ".pcm";
				try {
					PcmUtils.pcmToWav(pcm, getSoundPath());
				} catch (Exception e) {
					// 转换失败时忽略
				}
			};
		}.start();
	}

	final String getResultPath() {
		// The path depends on currentIndex, so it must be built while the evaluated sentence is
		// still current.
		return sdcardPath + "/.keke/speechResult/" + userId + "/" + articleId + "/" + currentIndex + ".txt";
	}

	final String getSoundPath() {
		return sdcardPath + "/.keke/sound/" + userId + "/" + articleId + "/" + currentIndex + ".wav";
	}

	private void showTip(final String str) {
		// One Toast is reused, so a new tip replaces the text of one still showing.
		if (!TextUtils.isEmpty(str)) {
			if (toast == null)
				toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
			else
				toast.setText(str);
			toast.show();
		}
	}

	private void playSection(int index) {
		// The index is clamped to the valid range. The slice ends at the next sentence's start, or
		// at the media duration for the last sentence. For example, with starts {0:0, 1:3200,
		// 2:7000}, index 1 plays 3200 to 7000.
		if (index < 0)
			index = 0;
		if (index > sectionStarts.size() - 1)
			index = sectionStarts.size() - 1;
		int start = sectionStarts.get(index);//开始时间
		int end;
		if (index == sectionStarts.size() - 1)//如果这一句子为最后一句那么结束时间为mediaplay的结束时间
			end = app.serviceManager.duration();
		else
			end = sectionStarts.get(index + 1);//否则为下一句的开始时间
		app.serviceManager.playBySection(start, end, 1);
	}

	private class SeekListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				try {
					// Ring values are relative to the current sentence. For example, with a slice
					// from 3200 to 7000, max is 3800 and position 5000 gives progress 1800. A
					// position outside 0..max resets the ring and shows the paused icon.
					int duration = intent.getIntExtra("duration", 1);
					long currentPosition = intent.getIntExtra("position", 0);
					int max;
					if (currentIndex != sectionStarts.size() - 1)//如果不是最后一个句子，最大长度等于下一个句子开始时间减去本句开始时间
						max = sectionStarts.get(currentIndex + 1) - sectionStarts.get(currentIndex);
					else
						max = duration - sectionStarts.get(currentIndex);
					int progress = (int) (currentPosition - sectionStarts.get(currentIndex));
					if (playProgressBar != null) {
						playProgressBar.setMax(max);
						if (progress < 0 || progress > max) {//播放结束后正好等于max数值,因此取消等于号
							progress = 0;
							playProgressBar.setBackgroundResource(R.drawable.paush);// 原来播放按钮切换为播放
						}
						playProgressBar.setProgress(progress);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private class Save2ServerThread extends Thread {
		@Override
		public void run() {
			// Builds three "|"-joined lists in the same key order: 1-based sentence numbers,
			// grades and attempt counts. For example, grades {0:2, 3:1} with attempts {0:2, 3:1}
			// give juzi "1|4", score "2|1" and number "2|1".
			Set<Integer> keySet = scoredItems.keySet();
			StringBuilder juzis = new StringBuilder();
			StringBuilder scores = new StringBuilder();
			StringBuilder numbers = new StringBuilder();
			for (Integer index : keySet) {
				int score = scoredItems.get(index);
				juzis.append(index + 1).append("|");
				scores.append(score).append("|");
				numbers.append(attemptCounts.get(index)).append("|");
			}
			juzis.deleteCharAt(juzis.length() - 1);//删除尾部"|",获取句子数组
			scores.deleteCharAt(scores.length() - 1);//删除尾部"|",获取分数数组
			numbers.deleteCharAt(numbers.length() - 1);//删除尾部"|",获取尝试次数数组
			try {
				RequestParams params = new RequestParams();
				params.addBodyParameter("userid", userId);
				params.addBodyParameter("newsid", articleId);
				params.addBodyParameter("juzi", juzis.toString());
				params.addBodyParameter("score", scores.toString());
				params.addBodyParameter("number", numbers.toString());
				params.addBodyParameter("terminal", "2");
				HttpUtils httpUtils = new HttpUtils();
				// This is a synchronous POST on this background thread. The response body is only
				// logged.
				ResponseStream responseStream = httpUtils.sendSync(HttpRequest.HttpMethod.POST, "http://speech.example/ting/kouyu_save.json", params);
				if (responseStream.getStatusCode() == 200) {
					String resultStr = responseStream.readString();
					Log.e("TAG", "RESULT ------------" + resultStr);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	class SpeechAdapter extends MyBaseAdapter<Content> {
		public SpeechAdapter(Context context, ArrayList<Content> items) {
	 super(context, items);
	 }
	 @Override
	 protected int getLayoutResId() {
		 return R.layout.item_speech;
		 }
		 @Override
		protected void bindView(View convertView, Content content, int position) {
		// Binds one sentence row from the activity's per-sentence arrays at position, so those
		// arrays must be at least as long as contents.
		TextView tvEn = (TextView) ViewHolder.findView(convertView, R.id.tv_en);
		TextView tvCn = (TextView) ViewHolder.findView(convertView, R.id.tv_cn);
		TextView tvScore = (TextView) ViewHolder.findView(convertView, R.id.tv_total_score);
		TextView tvMoney = (TextView) ViewHolder.findView(convertView, R.id.tv_money);
		View menu = ViewHolder.findView(convertView, R.id.menu);
		RelativeLayout ivPlay = (RelativeLayout) ViewHolder.findView(convertView, R.id.iv_play);
		RoundProgressBar rpb = (RoundProgressBar) ViewHolder.findView(
		 convertView, R.id.r_progress);
		RelativeLayout ivSound = (RelativeLayout) ViewHolder.findView(convertView, R.id.iv_sound);
		RoundProgressBar rSound = (RoundProgressBar) ViewHolder.findView(convertView, R.id.r_sound_progress);
		rSound.setMax(100);//画圆环的最大值
		ImageView ivPlayback = (ImageView) ViewHolder.findView(convertView, R.id.iv_playback);
		ImageView ivMove = (ImageView) ViewHolder.findView(convertView, R.id.iv_move);
		// A sentence with stored word ranges shows them as coloured spans. Otherwise the plain
		// English text is shown.
		ArrayList<WordResultEntity> list = wordResults[position];
		if (list != null && list.size() > 0) {
		 tvEn.setText(SpannableUtils.applySpans(content.en,
				 list));
				 } else {
			tvEn.setText(content.en);
			 }
				// A score of "0" is hidden just like a missing one, so a sentence saved as "0" by
				// onPause shows no score.
				if(scores[position]!=null && !scores[position].equals("0")){
					tvScore.setText(scores[position]);
					tvScore.setVisibility(View.VISIBLE);
				}else{
					tvScore.setText("");
					tvScore.setVisibility(View.GONE);
				}
				// A coin state of "0" hides the badge. Any other state shows the number of coins
				// still to win.
				if(moneys[position]!=null){
					if ("0".equals(moneys[position])) {
						tvMoney.setVisibility(View.GONE);
					}else{
						tvMoney.setVisibility(View.VISIBLE);
						tvMoney.setText(moneys[position]);
					}
				}else{
					// A null state shows "2" and leaves the badge's visibility unchanged.
					tvMoney.setText("2");
				}
		 tvCn.setText(content.cn);
		 // The current row's rings and record button become the activity's controls, and only that
		 // row shows its action menu.
		 if (currentIndex == position) {
			 playProgressBar = rpb;
			 soundProgressBar = rSound;
			 soundButton = ivSound;
			 menu.setVisibility(View.VISIBLE);
		 } else {
			menu.setVisibility(View.GONE);
		 }
		 // itemListener reads this tag from each button's parent to find the sentence.
		 menu.setTag(content);
			 ivPlay.setOnClickListener(itemListener);
			 ivSound.setOnClickListener(itemListener);
		 ivPlayback.setOnClickListener(itemListener);
		 ivMove.setOnClickListener(itemListener);
		 // The selected menu item id picks Chinese only, English only, or both texts by default.
		 switch (languageMode) {
		case R.id.tv_speech_cn:
			tvEn.setVisibility(View.GONE);
			tvCn.setVisibility(View.VISIBLE);
			break;
		 case R.id.tv_speech_en:
			tvEn.setVisibility(View.VISIBLE);
			tvCn.setVisibility(View.GONE);
			break;
        default:
			tvEn.setVisibility(View.VISIBLE);
			tvCn.setVisibility(View.VISIBLE);
			break;
		}
		}
		}
	}
