/*
 * Runs a listening game over one article. Each sentence is split into words, some words are
 * underlined as targets, and the player taps them in order on a nine-cell word grid while that
 * sentence's audio section plays. onCreate reads the start positions and the English and Chinese
 * sentences from the intent, and drops sentences of three words or fewer from all three parallel
 * lists. After the intro animation and guide, startGame builds one index box per sentence. A box
 * click sets currentIndex, loads the sentence (loadSentence, then pickWords, then refreshGrid) and
 * plays its section. Grid taps check the head of rightPositions, advance through the same
 * listener, and end in showResult, which scores the run and posts it to the server.
 */
package com.evbedor.category.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.evbedor.category.BaseActivity;
import com.evbedor.category.KekeApplication;
import com.evbedor.category.R;
import com.evbedor.category.adapter.ArticleDetailsConT3T4Adapter;
import com.evbedor.category.constant.Constant;
import com.evbedor.category.constant.SociallyConfig;
import com.evbedor.category.dialog.ExtractWordDialog;
import com.evbedor.category.entity.ArticleDetailsT34;
import com.evbedor.category.entity.Content;
import com.evbedor.category.entity.IntentDatatShip;
import com.evbedor.category.manager.DialogManager;
import com.evbedor.category.manager.GuideManager;
import com.evbedor.category.manager.ShareManager;
import com.evbedor.category.media.voice.ServiceManager;
import com.evbedor.category.utils.AnimationUtilsJK;
import com.evbedor.category.utils.DensityUtil;
import com.evbedor.category.utils.HttpRequestUtil;
import com.evbedor.category.utils.ImageUtil;
import com.evbedor.category.utils.LogUtil;
import com.evbedor.category.utils.RandomUtil;
import com.evbedor.category.utils.SPUtil;
import com.evbedor.category.utils.TimeUtils;
import com.evbedor.category.widget.TextGroupView;
import com.umeng.socialize.media.UMImage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every sentence-level list (enSentences, cnSentences, idList, indexBoxes) is indexed by
 * currentIndex. gridWords, spareWords, rightPositions and currentWords describe only the sentence
 * on screen.
 */
public class ArticleDetailsT3Sudoku extends BaseActivity implements View.OnClickListener, Constant {
    /**
     * The playback service is shared through the application object, so a section started here
     * keeps playing until onDestroy stops it.
     */
    ServiceManager playerService = KekeApplication.getInstance().serviceManager;
    /**
     * level is 2 for easy, 1 for medium and 0 for hard, following the mappings in onClick and the
     * level dialog. It is read from preferences with 1 as the default, and only the level dialog's
     * confirm writes it back. showResult computes score, and the share text uses it.
     */
    int level = SPUtil.get("sudoku_level", 1), score;
    /**
     * idMap comes straight from the intent, and its values are section start positions passed to
     * playBySection. buildSentenceMaps looks up key k+1 clamped to the map size, so the keys are
     * taken to run from 0 to size-1.
     */
    Map<Integer, Integer> idMap = new HashMap<>();
    /**
     * nextIdMap maps each sentence's start position to the next sentence's start. The last key
     * maps to its own start because the clamp stops at size-1.
     */
    Map<Integer, Integer> nextIdMap = new LinkedHashMap<>();
    /**
     * idList holds start positions in the same order as enSentences. removeShortSentences removes
     * from it in step with the sentence lists.
     */
    ArrayList<Integer> idList = new ArrayList<>();
    public List<String> cnSentences = new ArrayList<>();
    public List<String> enSentences = new ArrayList<>();
    ArticleDetailsT34 article = new ArticleDetailsT34();
    /**
     * longPressed is set by two touch-downs less than 300 ms apart, not by holding. A following
     * still release uses it to toggle the Chinese line.
     */
    boolean showChinese = true, cycleMode, longPressed;
    /**
     * Only first-try matches on the furthest sentence reached (maxReachedIndex) raise rightCount.
     * Every correct tap raises matchCount, and every finished sentence raises completeCount. The
     * "play again" button resets all of these.
     */
    int pendingCount = 0, maxReachedIndex, rightCount, wrongCount, matchCount, completeCount;
    private float accuracy;
    long clickStartTime = 0;
    long firstClickTime = 0;
    SlidingDrawer moreDrawer;
    private Timer scheduleTimer;
    private TimerTask timerTask;
    AlertDialog levelDialog;
    private ImageView levelImage;
    sudokuAdapter gridAdapter;
    ExtractWordDialog extractWordDialog;

    private ImageView playButton, playModeButton;
    private ListView contentListView;
    private ArticleDetailsConT3T4Adapter contentAdapter;
    private ProgressBar playCacheBar;
    RelativeLayout sudokuLayout, scoreLayout;
    /**
     * indexTextSize and indexBoxSize start as dp values. onCreate converts them to pixels once, so
     * they must not be converted again.
     */
    private int indexTextSize = 9;
    private int indexBoxSize = 40;
    /**
     * onCreate replaces this with square indexBoxSize params. The one object is then shared by
     * every index box and every word view, and buildIndexBoxes sets its left margin.
     */
    LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    String newsId, articleTitle;
    Vibrator vibrator;
    int currentIndex = 0;
    /**
     * rightPositions holds the word indices, in sentence order, that still need a match. Its head
     * is the target the next grid tap is checked against.
     */
    ArrayList<Integer> rightPositions = new ArrayList<>();
    /**
     * gridWords holds one word per grid cell, and the empty string marks a cleared cell.
     * spareWords is a queue that refills cleared cells; only levels 1 and 0 ever fill it.
     */
    ArrayList<String> gridWords = new ArrayList<>();
    ArrayList<String> spareWords = new ArrayList<>();
    TextView speedText, indexShowText, remindText, cnText, resultReturnText;
    private TextView titleText;
    private TextView scoreText, clearingText, rightNumberText, wrongNumberText, accuracyText, timeText;
    /** The score's text as the layout gives it ("%d分"), the format of every game's score. */
    private String scoreFormat;
    /**
     * indexBoxes has one box per sentence, each tagged with its Integer index. findViewWithTag
     * uses these tags to drive navigation.
     */
    TextView[] indexBoxes;
    LinearLayout indexColumnLayout, indexBoxLayout;
    private HorizontalScrollView indexScrollView;
    TextView selectedIndexBox;
    TextGroupView wordGroupView;
    /**
     * currentWords is compared by reference in loadSentence to detect that a nested load replaced
     * it.
     */
    private String[] currentWords;
    GridView sudokuGrid;
    private View levelPanel, levelEasyView, levelMediumView, levelDifficultyView;
    private float touchDownX;
    private float touchDownY;
    private long lastTouchTime;
    MusicPlayBroadcast musicReceiver;
    TimeUtils.Timer timer;
    /**
     * indexClickListener keeps the last listener created in buildIndexBoxes. All of these
     * listeners behave the same, and every programmatic move to a sentence clicks a box through
     * it.
     */
    View.OnClickListener indexClickListener;
    /**
     * wrongStreak counts wrong taps since the last match or shuffle. At level+1 the grid
     * reshuffles: every wrong tap on hard, the second on medium, the third on easy.
     */
    int wrongStreak = 0;
    /**
     * wrongPosition is the grid position last marked wrong. The next tap restores its background,
     * and while it is set a correct match earns no point.
     */
    Integer wrongPosition;
    private boolean timerRunning = false;
    /**
     * The countdown starts at 3; handler message 0 shows the value and then decrements it.
     */
    int countdown = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_t3_sudoku);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        contentAdapter = new ArticleDetailsConT3T4Adapter(this, article, "中英");
        // getExtras() is used without a null check, so the launching intent must carry the newsid,
        // title and ids extras.
        newsId = getIntent().getExtras().getString("newsid");
        articleTitle = getIntent().getExtras().getString("title");
        IntentDatatShip ships = (IntentDatatShip) getIntent().getParcelableExtra("ids");
        idMap = ships.mapShip_II;
        // This must run before removeShortSentences, which removes entries from the idList filled
        // here.
        buildSentenceMaps();
        // The lists are taken by reference, so the removals that follow also change the lists held
        // by ships.
        enSentences = ships.listShip;
        cnSentences = ships.listShip_B;
        removeShortSentences();
        initViews();
        // The conversion runs after initViews. No index box exists until the intro animation
        // finishes, so every box sees pixel sizes.
        indexTextSize = DensityUtil.dip2px(app, indexTextSize);
        indexBoxSize = DensityUtil.dip2px(app, indexBoxSize);
        itemLayoutParams = new LinearLayout.LayoutParams(indexBoxSize, indexBoxSize);
    }

    @Override
    protected void onResume() {
        super.onResume();
        musicReceiver = new MusicPlayBroadcast();
        IntentFilter intent = new IntentFilter(SociallyConfig.broadcastAction);
        // A new receiver is registered on every resume, and onPause unregisters it. Each
        // registration pairs with exactly one unregistration.
        registerReceiver(musicReceiver, intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (musicReceiver != null)
            unregisterReceiver(musicReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // These are the buttons on the level panel. Choosing one sets level for this session
            // only and does not persist it.
            case R.id.sudoku_level_easy:
                level = 2;
                break;
            case R.id.sudoku_level_medium:
                level = 1;
                break;
            case R.id.sudoku_level_difficulty:
                level = 0;
                break;
        }
        levelPanel.setVisibility(View.GONE);
        startGame();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                // A second touch-down within 300 ms of the previous one arms the Chinese-line
                // toggle.
                if (System.currentTimeMillis() - lastTouchTime < 300) {
                    longPressed = true;
                }
                lastTouchTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                // When the down position was not recorded (x below 1), the first move point stands
                // in as the gesture start.
                if (touchDownX < 1) {
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                float x = event.getX();
                float y = event.getY();
                // Vertical swipes are tested first. For example, a release 100 px up and 150 px
                // left counts as an upward swipe that toggles the index column, not as "next
                // sentence".
                if ((touchDownY - y) > 65 && Math.abs(x - touchDownX) < 300) {
                    LogUtil.e("++++++++" + (x - touchDownX) + "++++++++向上");
                    toggleIndexColumn();
                } else if ((y - touchDownY) > 65 && Math.abs(x - touchDownX) < 300) {
                    LogUtil.e("++++++++" + (x - touchDownX) + "++++++++向下");
                    toggleIndexColumn();
                } else if ((touchDownX - x) > 100 && Math.abs(y - touchDownY) < 300) {
                    LogUtil.e("++++++++" + (x - touchDownX) + "++++++++向左");
                    nextSentence();
                } else if ((x - touchDownX) > 100 && Math.abs(y - touchDownY) < 300) {
                    LogUtil.e("++++++++" + (x - touchDownX) + "++++++++向右");
                    previousSentence();
                } else if (Math.abs(x - touchDownX) < 60 && Math.abs(y - touchDownY) < 60) {
                    if (longPressed) {
                        longPressed = false;
                        if (showChinese) {
                            cnText.setVisibility(View.GONE);
                            showChinese = false;
                        } else {
                            cnText.setText(cnSentences.get(currentIndex));
                            cnText.setVisibility(View.VISIBLE);
                            showChinese = true;
                        }
                    }
                }
                // Only x is reset on release. A later move checks x below 1 to decide whether to
                // re-seed the start point.
                touchDownX = x;
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This restores the debug flag that initViews turned off.
        KekeApplication.isDebugMode = true;
        try {
            // The -1 arguments stop the current section. Any exception from the service is printed
            // and ignored so teardown continues.
            playerService.playBySection(-1, -1, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This handles the header and player buttons.
     */
    public void thing(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.select_level:
                levelDialog = DialogManager.showLevelDialog(this, levelDialog, level, new DialogClick_sudokuSelectLevelView());
                break;
            case R.id.mp3_paly:
                // Play state 2 pauses and play state 3 replays the current sentence's section; any
                // other state is ignored.
                if (playerService.getPlayState() == 2) {
                    playerService.pause();
                } else if (playerService.getPlayState() == 3) {
                    playSentence(currentIndex);
                }
                break;
            case R.id.sentences_more:
                // article.contents holds only sentences the player has finished, which the grid
                // click handler appends. The drawer lists them.
                if (article.contents != null && article.contents.size() > 0) {
                    findViewById(R.id.figure).setVisibility(View.VISIBLE);
                    moreDrawer.animateOpen();
                    contentAdapter.notifyDataSetChanged();
                } else
                    showTipsDefault("您当前没有,已完成的句子");
                break;
            case R.id.figure:
                findViewById(R.id.figure).setVisibility(View.GONE);
                moreDrawer.animateClose();
                break;
            case R.id.sentences_play_mode:
                // Turning the loop off sends -2 sections and then pauses. Turning it on replays
                // the current sentence, and playSentence passes 0 as the third argument while
                // cycleMode is true.
                if (cycleMode) {
                    cycleMode = false;
                    playerService.playBySection(-2, -2, 1);
                    playerService.pause();
                    playModeButton.setImageResource(R.drawable.play_mode_cycle);
                    showTips(R.drawable.play_mode_cycle_p, "单句循环已关闭");
                } else {
                    cycleMode = true;
                    playSentence(currentIndex);
                    playModeButton.setImageResource(R.drawable.play_mode_cycle_p);
                    showTips(R.drawable.play_mode_cycle_p, "单句循环已开启");
                }
                break;
            case R.id.iv_HSVLeft:
                indexScrollView.arrowScroll(HorizontalScrollView.FOCUS_LEFT);
                break;
            case R.id.iv_HSVRight:
                indexScrollView.arrowScroll(HorizontalScrollView.FOCUS_RIGHT);
                break;
        }
    }

    private void initViews() {
        sudokuLayout = (RelativeLayout) findViewById(R.id.rl_sudoku);
        indexColumnLayout = (LinearLayout) findViewById(R.id.ll_sentence_index_column);
        // The selected flag records whether the index column is shown; toggleIndexColumn reads and
        // flips it.
        indexColumnLayout.setSelected(true);
        // Consuming every touch on the column keeps those touches out of the activity's
        // onTouchEvent swipe handling.
        indexColumnLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        indexShowText = (TextView) findViewById(R.id.index_show);
        indexShowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleIndexColumn();
            }
        });
        indexBoxLayout = (LinearLayout) findViewById(R.id.ll_indexColumn);
        indexScrollView = (HorizontalScrollView) findViewById(R.id.hsv_indexColumn);
        indexBoxLayout.setOrientation(LinearLayout.HORIZONTAL);
        wordGroupView = (TextGroupView) findViewById(R.id.tgv_en);
        cnText = (TextView) findViewById(R.id.tv_cn);
        sudokuGrid = (GridView) findViewById(R.id.gv_sudoku);
        scoreLayout = (RelativeLayout) this.findViewById(R.id.rl_sudoku_score);
        playButton = (ImageView) findViewById(R.id.mp3_paly);
        playCacheBar = (ProgressBar) findViewById(R.id.play_cache);
        playModeButton = (ImageView) this.findViewById(R.id.sentences_play_mode);
        levelImage = (ImageView) findViewById(R.id.select_level);
        levelImage.setImageResource(levelIcon(level));
        speedText = (TextView) findViewById(R.id.speed);
        speedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The speed steps through 0.5, 0.8, 1.0, 1.2, 1.5 and 1.8, then back to 0.5. Any
                // other label leaves the speed unchanged, and the current sentence replays either
                // way.
                switch (speedText.getText().toString()) {
                    case "0.5x":
                        playerService.setPlaybackSpeed(0.8f);
                        speedText.setText("0.8x");
                        break;
                    case "0.8x":
                        playerService.setPlaybackSpeed(1.0f);
                        speedText.setText("1.0x");
                        break;
                    case "1.0x":
                        playerService.setPlaybackSpeed(1.2f);
                        speedText.setText("1.2x");
                        break;
                    case "1.2x":
                    	playerService.setPlaybackSpeed(1.5f);
                    	speedText.setText("1.5x");
                    	break;
                    case "1.5x":
                    	playerService.setPlaybackSpeed(1.8f);
                    	speedText.setText("1.8x");
                    	break;
                    case "1.8x":
                    	playerService.setPlaybackSpeed(0.5f);
                    	speedText.setText("0.5x");
                    	break;
                }
                playSentence(currentIndex);
            }
        });
        moreDrawer = (SlidingDrawer) this.findViewById(R.id.sd_sentences_more);
        contentListView = (ListView) moreDrawer.getContent().findViewById(R.id.lv_content);
        contentListView.setAdapter(contentAdapter);
        moreDrawer.getContent().findViewById(R.id.tv_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreDrawer.animateClose();
                findViewById(R.id.figure).setVisibility(View.GONE);
            }
        });
        // This stays false while the activity lives; onDestroy sets it back to true.
        KekeApplication.isDebugMode = false;
        levelPanel = findViewById(R.id.sudoku_level);
        levelEasyView = findViewById(R.id.sudoku_level_easy);
        levelEasyView.setOnClickListener(this);
        levelMediumView = findViewById(R.id.sudoku_level_medium);
        levelMediumView.setOnClickListener(this);
        levelDifficultyView = findViewById(R.id.sudoku_level_difficulty);
        levelDifficultyView.setOnClickListener(this);
        remindText = (TextView) findViewById(R.id.tv_remind);
        AnimationUtilsJK.startAnimation(this, R.anim.in_translate_top, remindText, View.VISIBLE, new AnimationUtilsJK.OnAnimationListener() {
            @Override
            public void onStart(Animation animation) {
            }

            @Override
            public void onRepeat(Animation animation) {
            }

            @Override
            public void onEnd(Animation animation) {
                // When showGuideOnce returns false, the game starts at once. Otherwise the
                // listener passed in hides the reminder and starts the game.
                if (!DialogManager.showGuideOnce("first_show_guide_sudoku", ArticleDetailsT3Sudoku.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        remindText.setVisibility(View.GONE);
                        startGame();
                    }
                }, R.drawable.sudoku_guide_one, R.drawable.sudoku_guide_two, R.drawable.sudoku_guide_three)) {
                    remindText.setVisibility(View.GONE);
                    startGame();
                }
            }
        });
        
        titleText = (TextView) findViewById(R.id.title);
        // The timer writes its elapsed time into the title view, and showResult copies that text
        // to the score screen.
        timer = new TimeUtils().new Timer(titleText);
        scoreText = (TextView) findViewById(R.id.score);
        // The format is read before showResult ever writes a score into the same view.
        scoreFormat = scoreText.getText().toString();
        clearingText = (TextView) findViewById(R.id.score_clearing);
        rightNumberText = (TextView) findViewById(R.id.score_rightNumber);
        wrongNumberText = (TextView) findViewById(R.id.score_wrongNumber);
        accuracyText = (TextView) findViewById(R.id.score_accuracy);
        timeText = (TextView) findViewById(R.id.score_time);
        resultReturnText = (TextView) findViewById(R.id.result_retrun);
        findViewById(R.id.score_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationUtilsJK.startAnimation(app, R.anim.out_translate_top, scoreLayout, View.GONE, new AnimationUtilsJK.OnAnimationListener() {
                    @Override
                    public void onStart(Animation animation) {
                    }

                    @Override
                    public void onRepeat(Animation animation) {
                    }

                    @Override
                    public void onEnd(Animation animation) {
                        // A replay clears the counters and the position but keeps
                        // article.contents, level and the last score. buildIndexBoxes then reloads
                        // sentence 1.
                        maxReachedIndex = rightCount = wrongCount = matchCount = completeCount = currentIndex = 0;
                        buildIndexBoxes();
                        timer.start();
                        sudokuLayout.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        findViewById(R.id.score_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share image is a screenshot of the current screen, and the score in the text
                // is the last value showResult computed.
                UMImage umImage = new UMImage(ArticleDetailsT3Sudoku.this, ImageUtil.captureScreen(ArticleDetailsT3Sudoku.this));
                ShareManager.shareWithImage(ArticleDetailsT3Sudoku.this, "我在通过九宫格挑战来训练听力,节目是《" + articleTitle + "》，你也来试试吧，APP下载地址:http://m.listening-app.example/app.html", "九宫格挑战得分：" + score, umImage, "http://m.listening-app.example/app.html");
            }
        });
    }

    final void startGame() {
        // This count is taken after removeShortSentences. An article with three or fewer usable
        // sentences closes the activity instead of starting.
        if (enSentences.size() <= 3) {
            showTips(R.drawable.tips_cry, "很遗憾,改篇文章太low了!\n还达不到九宫格启动的标准!Sorry!");
            finish();
        } else {
            // The level guide shows once, and the preference flag is cleared right after.
            if (SPUtil.get("first_show_guide_level", true)) {
                GuideManager.startGuideWithPic(this, levelImage, "设定九宫格难度等级", R.drawable.guide_show_top_right, 2);
                SPUtil.put("first_show_guide_level", false);
            }
            buildIndexBoxes();
            timer.start();
        }
    }

    final void toggleIndexColumn() {
        indexScrollView.scrollTo(0, 0);
        // This scrolls so the current box sits about 2.5 box widths from the left edge; each step
        // is a box plus its 4 dp margin. For index 0 to 2 the offset is negative, and
        // HorizontalScrollView clamps that to the start.
        indexScrollView.scrollBy((int) ((currentIndex - 2.5) * (indexBoxSize + DensityUtil.dp2px(getResources(), 4))), 0);
        if (indexColumnLayout.isSelected()) {
            AnimationUtilsJK.startAnimation(this, R.anim.push_up_out, indexColumnLayout, View.GONE);
            indexColumnLayout.setSelected(false);
        } else {
            AnimationUtilsJK.startAnimation(this, R.anim.push_down_in, indexColumnLayout, View.VISIBLE);
            indexColumnLayout.setSelected(true);
        }
    }

    final void updatePlayButton() {
        // Both branches hide the cache bar. Play state 2 shows the selected play image, and every
        // other state shows the paused image.
        if (playerService.getPlayState() == 2) {
            playCacheBar.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
            playButton.setImageResource(R.drawable.ad_player_mp3_selector);
            playButton.setSelected(true);
        } else {
            playCacheBar.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
            playButton.setImageResource(R.drawable.ad_player_paruse_selector);
            playButton.setSelected(false);
        }
    }

    /** 下面集合段落数字 */
    public void buildIndexBoxes() {
        // Boxes are rebuilt from scratch, so a replay or a restart gets fresh styling and fresh
        // tags.
        indexBoxLayout.removeAllViews();
        if (enSentences != null) {
            final int size = enSentences.size();
            indexBoxes = new TextView[size];//初始化按钮数组集
            for (int i = 0; i < size; i++) {
                indexBoxes[i] = new TextView(this);
                indexBoxes[i].setGravity(Gravity.CENTER);
                indexBoxes[i].setTextSize(indexTextSize);
                indexBoxes[i].setTextColor(0xFF9A9A9A);
                indexBoxes[i].setText("" + (i + 1));
                indexBoxes[i].setTag(i);
                indexBoxes[i].setBackgroundResource(R.drawable.sudoku_index_box);
                indexBoxes[i].setOnClickListener(indexClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (extractWordDialog != null)
                            extractWordDialog.dismiss();
                        if (v.getTag() != null) {
                            if (selectedIndexBox != null) {
                                selectedIndexBox.setBackgroundResource(R.drawable.sudoku_index_box_finish);
                                selectedIndexBox.setTextColor(0xFF9A9A9A);
                            }
                            selectedIndexBox = (TextView) v;
                            // The previously selected box is restyled as finished whether or not
                            // it was completed, so "finished" only means visited.
                            selectedIndexBox.setBackgroundResource(R.drawable.sudoku_index_box_now);
                            selectedIndexBox.setTextColor(getResources().getColor(R.color.white));
                            int position = (Integer) v.getTag();
                            // currentIndex is updated before the sentence is loaded: if pickWords
                            // skips it, the next sentence is loaded from here and this box is done.
                            currentIndex = position;
                            loadSentence(enSentences.get(position));
                            if (currentIndex != position)
                                return;
                            // This point is reached only when pickWords kept the sentence, so
                            // audio, the counter text and the Chinese line describe the sentence
                            // actually shown.
                            playSentence(position);
                            updatePlayButton();
                            indexShowText.setText((position + 1) + "/" + size);
                            indexShowText.setVisibility(View.VISIBLE);
                            if (showChinese) {
                                cnText.setText(cnSentences.get(currentIndex));
                                cnText.setVisibility(View.VISIBLE);
                            } else {
                                cnText.setVisibility(View.INVISIBLE);
                            }
                            // The index column hides after every choice, and its selected flag is
                            // cleared so toggleIndexColumn will show it next.
                            indexColumnLayout.setVisibility(View.GONE);
                            indexColumnLayout.setSelected(false);
                            // maxReachedIndex only grows. When the player goes back to an earlier
                            // sentence, matches there earn no rightCount (see the grid handler).
                            if (currentIndex >= maxReachedIndex)
                                maxReachedIndex = currentIndex;
                        }
                    }
                });
                itemLayoutParams.setMargins(DensityUtil.dp2px(getResources(),4), 0, 0, 0);
                indexBoxLayout.addView(indexBoxes[i], itemLayoutParams);
            }
            if (indexClickListener != null)
                indexClickListener.onClick(indexBoxLayout.findViewWithTag(0));
        }
    }

    private void loadSentence(String sentence) {
        if (wordGroupView != null) {
            wordGroupView.removeAllViews();
            rightPositions.clear();
            // Splitting on runs of spaces turns "I  like tea" into three words. A leading space
            // yields an empty first word.
            String[] words = currentWords = sentence.split(" +");
            // pickWords fills gridWords and spareWords. For a sentence that leaves one grid word
            // or fewer, it moves on to the next sentence or to the results.
            pickWords(words);
            // A skipped sentence has had the next one loaded in its place.
            if (currentWords != words)
                return;
            for (int i = 0, length = currentWords.length; i < length; i++) {
                TextView enItem = new TextView(this);
                enItem.setGravity(Gravity.CENTER);
                enItem.setTextSize(20);
                enItem.setText(currentWords[i]);
                enItem.setTag(i);
                // On easy, targets are first occurrences of grid words. On medium, first
                // occurrences of grid or spare words. On hard, every word, duplicates included.
                // For "this cat and this dog" with "this" in the grid on easy, only word 0 is
                // underlined.
                if (level == 2) {
                    if (gridWords.contains(currentWords[i]) && isFirstOccurrence(i)) {
                        enItem.setTextColor(getResources().getColor(R.color.sudoku_item_back_d));
                        enItem.setBackgroundResource(R.drawable.sudoku_en_underline);
                        rightPositions.add(i);
                    } else
                        enItem.setTextColor(getResources().getColor(R.color.black));
                } else if (level == 1) {
                    if ((gridWords.contains(currentWords[i]) && isFirstOccurrence(i))
                            || (spareWords.contains(currentWords[i]) && isFirstOccurrence(i))) {
                        enItem.setTextColor(getResources().getColor(R.color.sudoku_item_back_d));
                        enItem.setBackgroundResource(R.drawable.sudoku_en_underline);
                        rightPositions.add(i);
                    } else
                        enItem.setTextColor(getResources().getColor(R.color.black));
                } else if (level == 0) {
                    enItem.setTextColor(getResources().getColor(R.color.sudoku_item_back_d));
                    enItem.setBackgroundResource(R.drawable.sudoku_en_underline);
                    rightPositions.add(i);
                }
                // A long press opens the word dialog with letters only: "don't," becomes "dont".
                enItem.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (extractWordDialog == null) {
                            extractWordDialog = new ExtractWordDialog(ArticleDetailsT3Sudoku.this).create();
                        }
                        String word = ((TextView) v).getText().toString().replaceAll("[^A-Za-z]", "");
                        extractWordDialog.show(word);
                        return false;
                    }
                });
                wordGroupView.addView(enItem, itemLayoutParams);
            }
            // The grid is rebuilt only after rightPositions is final, since taps compare against
            // its head.
            refreshGrid();
        }
    }

    private void pickWords(String[] words) {
        gridWords.clear();
        spareWords.clear();
        int i, length = words.length;
        // Easy mode takes, in random order, up to nine distinct words made only of letters and
        // apostrophes, 4 to 45 characters long. Trailing punctuation excludes a word, so "tea."
        // never qualifies.
        if (2 == level) {//简单模式
            int[] spareItemsIndex = randomIndices(length);
            for (i = 0; i < length; i++) {
                String current = words[spareItemsIndex[i]];
                if (isEnglishWord(current) && current.length() >= 4 && current.length() <= 45 && !gridWords.contains(current))
                    gridWords.add(current);
                if (gridWords.size() == 9)
                    break;
            }
            // If no word qualifies, any distinct letters-and-apostrophes word of any length is
            // taken.
            if (gridWords.size() == 0) {
                for (i = 0; i < length; i++) {
                    String current = words[spareItemsIndex[i]];
                    if (isEnglishWord(current) && !gridWords.contains(current))
                        gridWords.add(current);
                    if (gridWords.size() == 9)
                        break;
                }
            }
            if (gridWords.size() > 0 && gridWords.size() < 8)
                while (gridWords.size() == 9)
                    gridWords.add("");
            // One grid word or fewer means the sentence is skipped. For example, "Yes, yes, yes,
            // no." yields none because every word carries punctuation. Skipping moves to the next
            // sentence, or shows results on the last one.
            if (gridWords.size() <= 1) {
                if (currentIndex >= enSentences.size() - 1)
                    showResult();
                else
                    nextSentence();
            }
        } else if (1 == level) {//普通
            // Medium mode has no punctuation filter. The first nine distinct words of 4 to 45
            // characters, in random order, fill the grid, and later ones queue in spareWords. A
            // spare may repeat a grid word, since only spareWords is checked once the grid is
            // full.
            int[] itemsIndex = RandomUtil.randomIndexes(length, 9);
            for (i = 0; i < length; i++) {
                String current = words[itemsIndex[i]];
                if (gridWords.size() < 9) {
                    if (current.length() >= 4 && current.length() <= 45 && !gridWords.contains(current))
                        gridWords.add(current);
                } else {
                    if (current.length() >= 4 && current.length() <= 45 && !spareWords.contains(current))
                        spareWords.add(current);
                }
            }
            // If no word reaches four characters, every distinct word is used under the same
            // grid-then-spare rule.
            if (gridWords.size() == 0) {
                for (i = 0; i < length; i++) {
                    String current = words[itemsIndex[i]];
                    if (gridWords.size() < 9) {
                        if (!gridWords.contains(current))
                            gridWords.add(current);
                    } else {
                        if (!spareWords.contains(current))
                            spareWords.add(current);
                    }
                }
            }
            if (gridWords.size() > 0 && gridWords.size() < 9)
                while (gridWords.size() == 9)
                    gridWords.add("");
            if (gridWords.size() <= 1) {
                if (currentIndex >= enSentences.size() - 1)
                    showResult();
                else
                    nextSentence();
            }
        } else if (level == 0) {//困难
            // Hard mode keeps every word, duplicates included. The first nine in random order fill
            // the grid and the rest queue as spares, so the grid plus the spares cover the whole
            // sentence.
            int[] itemsIndex = RandomUtil.randomIndexes(length, 9);
            for (i = 0; i < length; i++) {
                String current = words[itemsIndex[i]];
                if (gridWords.size() < 9)
                    gridWords.add(current);
                else
                    spareWords.add(current);
            }
            if (gridWords.size() == 0) {
                for (i = 0; i < length; i++) {
                    String current = words[itemsIndex[i]];
                    if (gridWords.size() < 9)
                        gridWords.add(current);
                    else
                        spareWords.add(current);
                }
            }
            if (gridWords.size() > 0 && gridWords.size() < 9)
                while (gridWords.size() == 9)
                    gridWords.add("");
            if (gridWords.size() <= 1) {
                if (currentIndex >= enSentences.size() - 1)
                    showResult();
                else
                    nextSentence();
            }
        }
    }

    final void shuffleWords() {
        // Each remove/add pair at the same index amounts to swapping entries i and positions[i].
        // The list's size and contents stay the same and only the order changes.
        int[] positions = randomIndices(gridWords.size());
        String tmp, swap;
        for (int i = 0; i < gridWords.size(); i++) {
            tmp = gridWords.get(i);
            swap = gridWords.get(positions[i]);
            gridWords.remove(i);
            gridWords.add(i, swap);
            gridWords.remove(positions[i]);
            gridWords.add(positions[i], tmp);
        }
    }

    final void refreshGrid() {
        // The listeners are attached on the first call only. Later calls just swap in a new
        // adapter, which redraws every cell from gridWords.
        if (gridAdapter == null) {
            sudokuGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    if (extractWordDialog == null) {
                        extractWordDialog = new ExtractWordDialog(ArticleDetailsT3Sudoku.this).create();
                    }
                    String word = ((TextView) sudokuGrid.getChildAt(position).findViewById(R.id.sudoku_item)).getText().toString().replaceAll("[^A-Za-z]", "");
                    extractWordDialog.show(word);
                    return false;
                }
            });
            sudokuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The cell marked wrong by the previous tap gets its normal background back.
                    // If that cell has since been emptied, the marker is dropped.
                    if (wrongPosition != null) {
                        View chiView = sudokuGrid.getChildAt(wrongPosition);
                        if (chiView != null) {
                            TextView item = (TextView) chiView.findViewById(R.id.sudoku_item);
                            if (item != null && !TextUtils.isEmpty(item.getText())) {
                                 item.setBackgroundResource(R.drawable.ad_t3_dudoku_item_selector);
                            } else {
                                wrongPosition = null;
                            }
                        }
                    }
                    if (rightPositions.size() > 0) {
                        TextView chosen = (TextView) sudokuGrid.getChildAt(position).findViewById(R.id.sudoku_item);
                        TextView enItem = (TextView) wordGroupView.getChildAt(rightPositions.get(0));
                        // A match reads the head target's word view, not a cell index, so any cell
                        // with the same text counts.
                        if (chosen.getText().equals(enItem.getText())) {
                            wrongStreak = 0;
                            matchCount++;
                            if (wrongPosition == null) {
                                // A point is awarded only on the furthest sentence reached and
                                // only without a pending wrong tap. After a wrong tap the word is
                                // coloured as recovered and the marker clears.
                                if (maxReachedIndex == currentIndex) {
                                    rightCount++;
                                    remindText.setText("+1");
                                    remindText.setTextColor(0xFF69D133);
                                    remindText.setVisibility(View.VISIBLE);
                                    AnimationUtilsJK.startAnimation(app, R.anim.small_2_big, remindText, View.GONE);
                                }
                                enItem.setTextColor(0xFF076B07);
                            } else {
                                wrongPosition = null;
                                enItem.setTextColor(getResources().getColor(R.color.sudoku_item_back_e));
                            }
                            rightPositions.remove(0);
                            // On medium and hard the matched cell takes the next spare word.
                            // gridWords drops the matched word and appends the spare at its end,
                            // so the list keeps the cell words but not their order until the next
                            // refresh.
                            if (2 != level && spareWords.size() > 0) {
                                chosen.setBackgroundResource(R.drawable.ad_t3_dudoku_item_selector);
                                chosen.setTextColor(getResources().getColor(R.color.white));
                                gridWords.remove(gridWords.indexOf(chosen.getText()));
                                gridWords.add(spareWords.get(0));
                                chosen.setText(spareWords.get(0));
                                spareWords.remove(0);
                                AnimationUtilsJK.startAnimation(app, R.anim.small_2_big, chosen, View.VISIBLE);
                            } else {
                                // On easy, or once the spares run out, the cell is emptied. Later
                                // taps on it fail the isEmpty test and count as neither right nor
                                // wrong.
                                gridWords.remove(gridWords.indexOf(chosen.getText()));
                                gridWords.add("");
                                chosen.setBackgroundColor(getResources().getColor(R.color.sudoku_item_back_d));
                                chosen.setTextColor(getResources().getColor(R.color.sudoku_item_back_d));
                                chosen.setText("");
                            }
                            // An empty rightPositions finishes the sentence. The last sentence
                            // shows the results; otherwise the sentence is logged for the drawer
                            // and the listener loads the next one.
                            if (rightPositions.size() == 0) {
                                completeCount++;
                                if (currentIndex == indexBoxes.length - 1)
                                    showResult();
                                else if (indexClickListener != null) {
                                    if (article.contents == null)
                                        article.contents = new ArrayList<>();
                                    Content content = new Content();
                                    content.en = enSentences.get(currentIndex);
                                    content.cn = cnSentences.get(currentIndex);
                                    article.contents.add(content);
                                    indexClickListener.onClick(indexBoxLayout.findViewWithTag(clampIndex(++currentIndex, enSentences.size())));
                                }
                            }
                        } else if (!TextUtils.isEmpty(chosen.getText())) {
                            wrongStreak++;
                            wrongCount++;
                            chosen.setBackgroundColor(getResources().getColor(R.color.sudoku_item_back_e));
                            wrongPosition = position;
                            // A reshuffle rebuilds the adapter, so the red background of the wrong
                            // cell disappears with it.
                            if (wrongStreak >= (level + 1)) {
                                vibrator.vibrate(30);
                                AnimationUtilsJK.startAnimation(app, R.anim.scale_rotate, sudokuGrid, -1);
                                wrongStreak = 0;
                                shuffleWords();
                                refreshGrid();
                            }
                        }
                    }
                }
            });
        } else
            gridAdapter = null;
        gridAdapter = new sudokuAdapter();
        sudokuGrid.setAdapter(gridAdapter);
    }

    /**
     * For example, {0:0, 1:5200, 2:9800} gives idList [0, 5200, 9800] and nextIdMap {0:5200,
     * 5200:9800, 9800:9800}. The order follows idMap's key set.
     */
    private void buildSentenceMaps() {
        for (Integer k : idMap.keySet()) {
            nextIdMap.put(idMap.get(k), idMap.get(clampIndex(k + 1, idMap.size())));
            idList.add(idMap.get(k));
        }
    }

    private void removeShortSentences() {
        // A sentence of three words or fewer is removed at the same index from all three lists,
        // and i is stepped back so the element that shifted into place is checked too. nextIdMap
        // is not pruned.
        for (int i = 0; i < enSentences.size(); i++) {//过滤单词数目少的句子
            if (enSentences.get(i).split(" +").length <= 3) {//将单词数目过少的句子去掉，不支持其玩法
                enSentences.remove(i);
                cnSentences.remove(i);
                idList.remove(i);
                i--;
            }
        }
    }

    /**
     * 下一句
     */
    private void nextSentence() {
        if (indexClickListener != null) {
            // Reaching past the last sentence only shows a tip; the clamp below never changes the
            // index.
            if (currentIndex >= enSentences.size() - 1) {
                showTips(R.drawable.tips_smile, "亲\n后面么句子啦");
            } else
                indexClickListener.onClick(indexBoxLayout.findViewWithTag(clampIndex(++currentIndex, enSentences.size())));
        }
    }

    /**
     * 上一句
     */
    private void previousSentence() {
        if (indexClickListener != null) {
            if (currentIndex <= 0) {
                showTips(R.drawable.tips_smile, "亲\n前面么句子啦");
            } else
                indexClickListener.onClick(indexBoxLayout.findViewWithTag(clampIndex(--currentIndex, enSentences.size())));
        }
    }

    private boolean isEnglishWord(String word) {
        // Every character other than letters and apostrophes becomes "@", so the string equals
        // itself only when none was replaced. "it's" passes, "tea." fails, and empty fails.
        return TextUtils.isEmpty(word) ? false : word.replaceAll("[^'A-Za-z]", "@").equals(word);
    }

    private boolean isFirstOccurrence(int chosen) {
        // A word is a first occurrence when no position already in rightPositions holds the same
        // text. Positions are added in sentence order, so the earliest copy wins.
        for (Integer v : rightPositions) {
            if (currentWords[v].equals(currentWords[chosen]))
                return false;
        }
        return true;
    }

    private int clampIndex(int i, int max) {
        // For example, clampIndex(5, 5) gives 4 and clampIndex(-1, 5) gives 0.
        return i <= 0 ? 0 : (i >= max ? max - 1 : i);
    }

    /**
     * This returns a permutation of 0 to len-1 by swapping each slot with a random one. For len 0
     * it returns an empty array without drawing.
     */
    public int[] randomIndices(int len) {
        int[] seed = new int[len];
        for (int i = 0; i < len; i++)
            seed[i] = i;
        Random rand = new Random();
        for (int i = 0; i < len; i++) {
            int p = rand.nextInt(len);
            int t = seed[i];
            seed[i] = seed[p];
            seed[p] = t;
        }
        return seed;
    }

    /** 播放句子逻辑 */
    final void playSentence(int index) {
        if (index < 0) index = 0;
        // With the index clamped into idList, the last sentence plays to the media duration. Any
        // other sentence ends at its nextIdMap entry, which was built before short sentences were
        // removed. The third argument is 1 normally and 0 in loop mode.
        if (index > idList.size() - 1) index = idList.size() - 1;
        int start = idList.get(index);
        int end = (index == (idList.size() - 1)) ? playerService.duration() : nextIdMap.get(idList.get(index));
        playerService.playBySection(start, end, !cycleMode ? 1 : 0);
    }

    
    public void startTimer(long delay, long period) {
        // The timerRunning guard keeps a second start from scheduling another task. Each period,
        // MyTimerTask posts message 0 for the countdown.
        if (!timerRunning) {
            if (scheduleTimer == null)
                scheduleTimer = new Timer();
            timerTask = new MyTimerTask();
            scheduleTimer.schedule(timerTask, delay, period);
            timerRunning = true;// 标记定时器已经运行
        }
    }
    
    public void stopTimer() {
        if (timerRunning) {
            timerRunning = false;
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
                // The reference is dropped after cancelling, so the next startTimer creates a new
                // Timer.
                scheduleTimer = null;
            }
        }
    }
    
    final void showResult() {
        timer.stop();
        timeText.setText(titleText.getText());
        // With no right and no wrong taps this is 0/0, which gives NaN. Casting NaN to int gives
        // 0, so accuracy shows 0% and the score is 0.
        accuracy = (float) rightCount / ((float) (rightCount + wrongCount));
        accuracyText.setText((int) (accuracy * 100.0f) + "%");
        // matchCount / enSentences.size() is integer division. With 45 matches over 10 sentences
        // it gives 4, so 80% accuracy scores 320.
        score = (int) ((accuracy * 100.0f) * (matchCount / enSentences.size()));
        scoreText.setText(String.format(scoreFormat, score));
        if (score < 60) {
            Drawable drawable = getResources().getDrawable(R.drawable.sudoku_score_cry);
            // setCompoundDrawables draws nothing without bounds, so the drawable's size is set
            // first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            scoreText.setCompoundDrawables(drawable, null, null, null);
        } else
            scoreText.setCompoundDrawables(null, null, null, null);
        rightNumberText.setText("" + rightCount);
        wrongNumberText.setText("" + wrongCount);
        clearingText.setText(completeCount + "/" + enSentences.size());
        String url = String.format("http://mobtxt.listening-app.example/ting/record_save.json?userid=%s&newsid=%s&wrong=%d&right=%d&time=%d&rate=%d&score=%d", userId, newsId, wrongCount, rightCount, (int) timer.getElapsedTime(), (int) (accuracy * 100.0f), score);
        // The record is sent with the wrong and right counts, elapsed time, accuracy percentage
        // and score. Only a success updates the screen. Timeouts, failures and no network leave
        // the result line as it was.
        HttpRequestUtil.get(app, url, new HttpRequestUtil.HttpReqCallback() {
            @Override
            public void onSuccess(int ret, String msg) {
                JSONObject json;
                try {
                    json = new JSONObject(msg).optJSONObject("data");
                    int num = json.getInt("num");//挑战人数
                    int myrank = json.getInt("myrank");//我的排名
                    json.getString("defeat");
                    // The rank line reports num - myrank as players beaten; 50 players with rank 3
                    // gives 47. Message 1 carries the text to the handler, which sets
                    // resultReturnText.
                    String resultTip = "该篇挑战人数" + num + "人，你的排名是第" + myrank + "名，击败了" + (num - myrank) + "人";
                    Message message = handler.obtainMessage(1);
                    message.obj = resultTip;
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
    
            @Override
            public void onTimeout(int ret, String msg) {}
            @Override
            public void onFailure(int ret, String msg) {}
            @Override
            public void onNoNetwork() {}
        }, 1);
        // The grid hides and the score panel slides in whether or not the request succeeds.
        sudokuLayout.setVisibility(View.GONE);
        AnimationUtilsJK.startAnimation(app, R.anim.in_translate_top, scoreLayout, View.VISIBLE);
    }

    public int levelIcon(int level) {
        // Level 0 maps to the hard icon and 2 to the easy icon. Any other value, including 1, gets
        // the common icon.
        int levelIcon = R.drawable.level_common;
        switch (level) {
            case 0:
                levelIcon = R.drawable.level_hard;
                break;
            case 2:
                levelIcon = R.drawable.level_easy;
                break;
        }
        return levelIcon;
    }
    
    /**
     * Listener for the level dialog. Tapping a level changes level and the header icon at once.
     * Confirm persists the choice and reloads the current sentence with it.
     */
    public class DialogClick_sudokuSelectLevelView implements View.OnClickListener {
        /**
         * Each icon is loaded once with its bounds set, so the clicks only swap drawables.
         */
        private Drawable levelEasyIcon = getResources().getDrawable(R.drawable.level_easy);
        private Drawable levelEasyPressedIcon;
        private Drawable levelCommonIcon;
        private Drawable levelCommonPressedIcon;
        private Drawable levelHardIcon;
        private Drawable levelHardPressedIcon;
        private TextView easyText;
        private TextView commonText;
        private TextView hardText;
        
        public DialogClick_sudokuSelectLevelView() {
            super();
            levelEasyIcon.setBounds(0, 0, levelEasyIcon.getMinimumWidth(), levelEasyIcon.getMinimumHeight());
            levelEasyPressedIcon = ArticleDetailsT3Sudoku.this.getResources().getDrawable(R.drawable.level_easy_p);
            levelEasyPressedIcon.setBounds(0, 0, levelEasyPressedIcon.getMinimumWidth(), levelEasyPressedIcon.getMinimumHeight());
            levelCommonIcon = ArticleDetailsT3Sudoku.this.getResources().getDrawable(R.drawable.level_common);
            levelCommonIcon.setBounds(0, 0, levelCommonIcon.getMinimumWidth(), levelCommonIcon.getMinimumHeight());
            levelCommonPressedIcon = ArticleDetailsT3Sudoku.this.getResources().getDrawable(R.drawable.level_common_p);
            levelCommonPressedIcon.setBounds(0, 0, levelCommonPressedIcon.getMinimumWidth(), levelCommonPressedIcon.getMinimumHeight());
            levelHardIcon = ArticleDetailsT3Sudoku.this.getResources().getDrawable(R.drawable.level_hard);
            levelHardIcon.setBounds(0, 0, levelHardIcon.getMinimumWidth(), levelHardIcon.getMinimumHeight());
            levelHardPressedIcon = ArticleDetailsT3Sudoku.this.getResources().getDrawable(R.drawable.level_hard_p);
            levelHardPressedIcon.setBounds(0, 0, levelHardPressedIcon.getMinimumWidth(), levelHardPressedIcon.getMinimumHeight());
        }
    
        @Override
        public void onClick(View v) {
            // The dialog's three text views are looked up on the first click after levelDialog
            // exists, and are then reused.
            if ((levelDialog != null) && hardText == null) {
                hardText = (TextView) levelDialog.getWindow().findViewById(R.id.level_hard);
                easyText = (TextView) levelDialog.getWindow().findViewById(R.id.level_easy);
                commonText = (TextView) levelDialog.getWindow().findViewById(R.id.level_common);
            }
            switch (v.getId()) {
                case R.id.confirm:
                    if (levelDialog != null) levelDialog.dismiss();
                    // Message 2 reloads the current sentence, so the grid and targets are rebuilt
                    // for the new level.
                    handler.sendEmptyMessage(2);
                    SPUtil.put("sudoku_level", level);
                    break;
                case R.id.level_easy:
                    easyText.setCompoundDrawables(levelEasyPressedIcon, null, null, null);
                    commonText.setCompoundDrawables(levelCommonIcon, null, null, null);
                    hardText.setCompoundDrawables(levelHardIcon, null, null, null);
                    // level changes before confirm, so a sentence loaded while the dialog is still
                    // open already uses the new level.
                    level = 2;
                    levelImage.setImageResource(R.drawable.level_easy);
                    break;
                case R.id.level_common:
                    easyText.setCompoundDrawables(levelEasyIcon, null, null, null);
                    commonText.setCompoundDrawables(levelCommonPressedIcon, null, null, null);
                    hardText.setCompoundDrawables(levelHardIcon, null, null, null);
                    level = 1;
                    levelImage.setImageResource(R.drawable.level_common);
                    break;
                case R.id.level_hard:
                    easyText.setCompoundDrawables(levelEasyIcon, null, null, null);
                    commonText.setCompoundDrawables(levelCommonIcon, null, null, null);
                    hardText.setCompoundDrawables(levelHardPressedIcon, null, null, null);
                    level = 0;
                    levelImage.setImageResource(R.drawable.level_hard);
                    break;
            }
        }
    }

    /**
     * This adapter reads gridWords live, one cell per entry. Cells are inflated fresh every time,
     * so styling done by the click handler is lost when the adapter is replaced.
     */
    class sudokuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return gridWords.size();
        }
        @Override
        public Object getItem(int position) {
            Object item = null;
            try {
                item = gridWords == null ? null : gridWords.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return item;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = LayoutInflater.from(ArticleDetailsT3Sudoku.this).inflate(R.layout.ad_t3_sudoku_item, parent, false);
            final TextView item = (TextView) convertView.findViewById(R.id.sudoku_item);
            String current = gridWords.get(position);
            // An empty entry is a cleared cell; it gets the flat background and no text.
            if (TextUtils.isEmpty(current))
                item.setBackgroundColor(getResources().getColor(R.color.sudoku_item_back_d));
            else {
                item.setText(current);
                item.setBackgroundResource(R.drawable.ad_t3_dudoku_item_selector);
            }
            return convertView;
        }
    }

    private class MusicPlayBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(SociallyConfig.broadcastAction)) {
                // Play states 2 and 3 both refresh the play button, which chooses its image from
                // the service's current state.
                switch (intent.getIntExtra("PLAY_STATE_NAME", -1)) {
                    case 2:
                        updatePlayButton();
                        break;
                    case 3:
                        updatePlayButton();
                        break;
                }
            }
        }
    }

    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    remindText.setTextColor(0xffFF0000);
                    remindText.setTextSize(DensityUtil.dp2px(app.getResources(), 150));
                    // The value is shown and then decremented, so the count reads 3, 2, 1. After
                    // the animation that shows 1, countdown is 0 and the game starts.
                    remindText.setText("" + countdown--);
                    AnimationUtilsJK.startAnimation(app, R.anim.small_2_big, remindText, View.VISIBLE, new AnimationUtilsJK.OnAnimationListener() {
                        @Override
                        public void onStart(Animation animation) {
                        }

                        @Override
                        public void onRepeat(Animation animation) {
                        }

                        @Override
                        public void onEnd(Animation animation) {
                            // Once countdown reaches 0, the timer stops, "GO" is shown, sentence 1
                            // is built and loaded, and the elapsed-time timer starts. countdown is
                            // not reset afterwards.
                            if (countdown == 0) {
                                stopTimer();
                                remindText.setTextSize(DensityUtil.dp2px(getResources(), 50));
                                remindText.setText("GO");
                                AnimationUtilsJK.startAnimation(app, R.anim.small_2_big, remindText, View.GONE);
                                buildIndexBoxes();
                                timer.start();
                            }
                        }
                    });
                    break;
                case 1:
                    resultReturnText.setText((String) msg.obj);
                    break;
                case 2:
                    // This is posted when the level dialog is confirmed. Clicking the current box
                    // again re-runs pickWords and rebuilds the grid under the new level.
                    if (indexClickListener != null)
                        indexClickListener.onClick(indexBoxLayout.findViewWithTag(clampIndex(currentIndex, enSentences.size())));
                    break;
            }
        }
    };
}
