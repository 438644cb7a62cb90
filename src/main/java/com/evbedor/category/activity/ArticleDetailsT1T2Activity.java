/*
 * Shows a T1/T2 article in a tabbed pager and, when the program's mType is 2 (audio), also runs an
 * mp3 player panel bound to the app-wide music service. onCreate calls loadChannelData, which
 * reads the ProgramDetail from the intent, wires the title and player views, and starts
 * loadArticle. The article arrives through a callback that posts message 1001 to the handler,
 * which builds the tab titles, sets up the tab strip and gives the article to ViewPagerAdapter.
 * Playback changes come back as broadcasts, registered in onResume and unregistered in onPause,
 * and they only touch the UI when their id matches the current program. All button clicks go
 * through thing(), which refuses everything except back until the article has loaded.
 */
package com.evbedor.category.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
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
import com.evbedor.category.adapter.ArticleDetailsConT1T2Adapter;
import com.evbedor.category.adapter.TeachAdapter;
import com.evbedor.category.constant.Address;
import com.evbedor.category.constant.Constant;
import com.evbedor.category.constant.SociallyConfig;
import com.evbedor.category.db.ArticleCollectDbAdapter;
import com.evbedor.category.db.DownloadDbAdapter;
import com.evbedor.category.entity.ArticleDetailsT12;
import com.evbedor.category.entity.Category;
import com.evbedor.category.entity.ProgramDetail;
import com.evbedor.category.fragment.ArticleDetailsConT1T2ListFragment;
import com.evbedor.category.fragment.BaseListFragment;
import com.evbedor.category.kekeutils.UserSyncServerUtils;
import com.evbedor.category.manager.ArticleManager;
import com.evbedor.category.manager.DialogManager;
import com.evbedor.category.manager.ShareManager;
import com.evbedor.category.media.voice.ServiceManager;
import com.evbedor.category.utils.AnimationUtilsJK;
import com.evbedor.category.utils.GetSystemInfoTools;
import com.evbedor.category.utils.HttpRequestUtil;
import com.evbedor.category.utils.RU;
import com.evbedor.category.utils.SPUtil;
import com.evbedor.category.utils.ThemeModeCutUtils;
import com.evbedor.category.utils.ToastUtils;
import com.evbedor.category.utils.manager.DownLoadManager;
import com.evbedor.category.utils.manager.ItemsManager;
import com.evbedor.category.widget.ADExtractWordPop;
import com.evbedor.category.widget.PagerSlidingTabStrip;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 文章详情页（T1/T2 类型文章）
 */

public class ArticleDetailsT1T2Activity extends MediaBaseActivity implements Constant {


    private int selectedIndex = 0;
    LinearLayout titleBar;
    /**
     * Bottom padding given to every article list; it is set from the mp3 panel height only for
     * audio programs and otherwise stays 0.
     */
    int bottomPadding;
    /**
     * Measured title bar height, used as the top padding of each list once that list finishes
     * loading.
     */
    int titleBarHeight;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    LinearLayout seekbarLayout;
    LinearLayout mp3Layout;
    AlertDialog modeDialog;
    AlertDialog commentDialog;
    private HttpUtils httpUtils;
    /**
     * Article lists keyed by pager position, filled by the adapter's loading-complete listener and
     * walked by changeFontSize to apply a new text size.
     */
    Map<Integer, ListView> listViews = new HashMap<Integer, ListView>();
    private TextView textFaceText;
    private View menuView;
    private TextView favText;

    private ImageView speedButton;
    /**
     * Current speed, cycled 1.0 -> 1.5 -> 0.5 -> 0.8 -> 1.0 by the speed button; the service is
     * set back to 1.0 in onDestroy for audio programs.
     */
    private float playbackSpeed = 1.0f;

    TextView downloadText;
    private ImageView downloadButton;

    ListView listView;
    View contentView;
    ADExtractWordPop wordPopup;
    PopupWindow menuPopup;
    TextView titleText;

    private ImageView circulationButton;
    private ImageView timingButton;

    SeekBar seekBar;
    TextView currentTimeText;
    TextView endTimeText;
    ProgressBar cacheProgress;
    int duration;
    /**
     * Taken from the application object when the activity is constructed, so every page shares one
     * player.
     */
    ServiceManager musicService = KekeApplication.getInstance().serviceManager;
    MusicPlayBroadcast musicReceiver;
    SeekBroadcast seekReceiver;

    LockScreenBR lockScreenReceiver;

    ProgramDetail program;
    ArticleDetailsT12 article;
    ImageView playButton;
    LinearLayout mp3Content;

    /**
     * Set only when message 1001 is handled; thing() uses it to block menu, share and player
     * actions until article data exists.
     */
    boolean articleLoaded = false;
    private boolean favorited;
    /**
     * Holds a dimen resource id persisted under "aricle_text_size"; it starts at 0, so with
     * nothing saved the first read returns 0.
     */
    private int textSizeRes;
    private String fontSizeLabel = "字体（中）";

    WebView webView;
    ArrayList<String> tabNames;
    boolean initialized;
    /**
     * Comes from the "isAlarm" intent extra; when true, back closes this page directly and
     * showArticle starts playback.
     */
    boolean fromAlarm;

    /**
     * Created on the thread that builds the activity, so the fetch callback's messages are handled
     * on the UI thread.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // Every message closes the progress dialog opened in loadChannelData, so success and
            // failure both end the wait.
            closeProgressDialog();

            switch (msg.what) {
                // Posted by the fetch callback's onFailed.
                case 1004://服务器开小差，没办法文章解析出异常
                    showToast("服务器解析异常");
                    break;
                case 1:
                    Bundle bundle = msg.getData();
                    String local_path = bundle.getString("result");
                    break;
                // Posted by postArticle with the parsed article in msg.obj.
                case 1001:
                    articleLoaded = true;
                    ArticleDetailsT12 result = (ArticleDetailsT12) msg.obj;
                    tabNames = new ArrayList<String>();
                    // Only the exact string "0" gives the two-tab layout; any other value, null
                    // included, gives the four bilingual tabs.
                    if ("0".equals(result.m_switch)) {
                        tabNames.add("文章");
                        tabNames.add("单词");
                    } else {
                        tabNames.add("双语");
                        tabNames.add("中文");
                        tabNames.add("英文");
                        tabNames.add("单词");
                    }
                    // The tab strip is set up before showArticle puts the adapter on the pager.
                    setupTabs(tabNames);
                    showArticle(tabNames, result);
                    break;
            }
            return true;
        }
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_t1_activity);
        httpUtils = new HttpUtils();
        // The field's initial 0 is the fallback, which changeFontSize's default branch later maps
        // to size_xl.
        textSizeRes = SPUtil.get("aricle_text_size", textSizeRes);
        // Must run before the next line, because it is what assigns program.
        loadChannelData();
        if (2 == program.mType) {
            // Registered only for audio programs; onDestroy unregisters under the same mType
            // check, so the two must stay in step.
            lockScreenReceiver = new LockScreenBR();
            //监听锁屏，播放中锁屏时关闭本页
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            registerReceiver(lockScreenReceiver, intentFilter);
        }
    }


    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // playMode 1 and 2 pick opposite slide directions; any other value keeps the default
        // transition.
        if (app.playMode == 1) {
            overridePendingTransition(R.anim.lewan_view_left_in, R.anim.lewan_view_right_out);
        }

        if (app.playMode == 2) {
            overridePendingTransition(R.anim.lewan_view_right_in, R.anim.lewan_view_left_out);
        }
    }

    @Override
    public void finish() {
        // Uses the reverse animation pair of startActivity, so closing and opening slide the same
        // way for a given playMode.
        super.finish();
        if (app.playMode == 1) {
            overridePendingTransition(R.anim.lewan_view_right_in, R.anim.lewan_view_left_out);
        }

        if (app.playMode == 2) {
            overridePendingTransition(R.anim.lewan_view_left_in, R.anim.lewan_view_right_out);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new receiver is made on each resume to pair with the unregister in onPause.
        musicReceiver = new MusicPlayBroadcast();
        IntentFilter playFilter = new IntentFilter(SociallyConfig.broadcastAction);
        //注册音乐播放状态广播
        registerReceiver(musicReceiver, playFilter);

        if (2 == program.mType) {
            seekReceiver = new SeekBroadcast();
            IntentFilter seekFilter = new IntentFilter(SociallyConfig.progressBroadcastAction);
            registerReceiver(seekReceiver, seekFilter);
            // Passing -1 matches none of the explicit states, so the button is synced only from
            // the service, covering broadcasts missed while paused.
            updatePlayState(-1);
        }

        if (webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (wordPopup != null) {
            wordPopup.dismiss();
        }

        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
            menuPopup = null;
            // The figure overlay shown behind the menu is hidden together with it.
            findViewById(R.id.figure).setVisibility(View.GONE);
        }

        // Unregistered on every pause because onResume registers it every time; the seek receiver
        // follows the same mType rule on both sides.
        unregisterReceiver(musicReceiver);

        if (program.mType == 2) {
            unregisterReceiver(seekReceiver);
        }

        if (webView != null) {
            webView.loadUrl("about:blank");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.onPause();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity, not consumed by child views, close the open menu.
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
            menuPopup = null;
            findViewById(R.id.figure).setVisibility(View.GONE);
        }
        return super.onTouchEvent(event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Exceptions are caught here, including IllegalArgumentException from unregisterReceiver
        // when the receiver is not registered.
        try {
            if (2 == program.mType) {
                unregisterReceiver(lockScreenReceiver);
                // Resets the shared service so this page's speed choice does not carry over after
                // it closes.
                musicService.setPlaybackSpeed(1.0f);
            }
            // Drops a pending article message so the handler does not build tabs on a destroyed
            // activity.
            handler.removeMessages(1001);
            if (webView != null) {
                webView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {//拦截后退事件
            // Consumes the key and only finishes, with playMode 2 choosing the slide direction.
            if (AppManager.getActivity(MainActivity.class) != null || fromAlarm) {//主界面已打开或由闹钟启动时，直接关闭本页
                app.playMode = 2;
                finish();
                return true;
            }
            //主界面未打开时，返回首页前先暂停正在播放的音乐
            app.serviceManager.pause();
            ArticleManager.returnToMain(this, 0);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void loadChannelData() {

        // Closed by the handler when either the success or the failure message arrives.
        showProgressDialog();
        // Every later method dereferences program, so the "channel" extra must be present.
        program = (ProgramDetail) getIntent().getParcelableExtra("channel");
        initialized = getIntent().getBooleanExtra("init", false);
        fromAlarm = getIntent().getBooleanExtra("isAlarm", false);

        // Views are bound before branching because loadWithDownloadStatus writes to downloadButton
        // and downloadText.
        initTitleViews();
        initPlayerViews();

        if (2 == program.mType) {
            mp3Layout = (LinearLayout) findViewById(R.id.ad_t1_mp3_content);
            mp3Layout.setVisibility(View.VISIBLE);
            loadWithDownloadStatus();
        } else {
            // Non-audio articles show the next button instead of the mp3 panel.
            findViewById(R.id.iv_next).setVisibility(View.VISIBLE);
            loadArticle();
        }
    }

    private void loadWithDownloadStatus() {
        // Looks up a locally stored copy of this program by id to learn its download state.
        ProgramDetail localProgram = ItemsManager.getInstance().loadDetail(getApplicationContext(),
                program.mId);
        // App status SUCCESS marks a finished download; the button is disabled so the same article
        // is not queued twice. The article loads the same way in both branches.
        if (localProgram != null && localProgram.getAppStatus() == ProgramDetail.SUCCESS) {
            downloadButton.setImageResource(R.drawable.player_down_di);
            downloadButton.setEnabled(false);
            downloadText.setText("已下载");
            loadArticle();
        } else {
            loadArticle();
        }
    }

    private void loadArticle() {
        // The hit report is sent before the fetch and does not depend on its result.
        reportHit();
        // The result comes back through the callback below; its onSuccess forwards the data to
        // postArticle.
        ArticleManager.readArticleT12(this, program.mId, new ArticleManager.ArticleCallBack() {
            @Override
            public void onSuccess(Object data) {
                postArticle((ArticleDetailsT12) data);
            }

            public void postArticle(ArticleDetailsT12 article) {
                // Posting the message moves the result onto the handler's thread before any view
                // is touched.
                Message msg = handler.obtainMessage();
                msg.obj = article;
                msg.what = 1001;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailed() {
                // Keeps the page locked so thing() still allows only back.
                articleLoaded = false;
                handler.sendEmptyMessage(1004);
            }
        });
    }


    //改变字体大小
    private void changeFontSize() {
        // Cycles s -> l -> xl -> s; any other stored value, such as the initial 0, goes to xl.
        // Example: starting from 0, taps give xl, then s, then l.
        switch (textSizeRes) {
            case R.dimen.size_l:
                textSizeRes = R.dimen.size_xl;
                fontSizeLabel = "字体（大）";
                break;
            case R.dimen.size_s:
                textSizeRes = R.dimen.size_l;
                fontSizeLabel = "字体（中）";
                break;
            case R.dimen.size_xl:
                textSizeRes = R.dimen.size_s;
                fontSizeLabel = "字体（小）";
                break;
            default:
                textSizeRes = R.dimen.size_xl;
                fontSizeLabel = "字体（大）";
                break;
        }

        Set<Integer> ids = listViews.keySet();
        // The new size is saved before lists are updated, so the next page opens at the same size.
        SPUtil.put("aricle_text_size", textSizeRes);
        // Converts the dimen id to pixels once and applies that one value to every list.
        int textSize = getResources().getDimensionPixelSize(textSizeRes);
        for (Integer id : ids) {
            ListView listView = listViews.get(id);
            // Positions whose list or adapter is not ready yet are skipped; adapters of other
            // types are left unchanged.
            if (listView == null) {
                continue;
            }
            ListAdapter adapter = listView.getAdapter();
            if (adapter == null) {
                continue;
            }
            if (adapter instanceof ArticleDetailsConT1T2Adapter) {
                ((ArticleDetailsConT1T2Adapter) adapter).setTextSize(textSize);
            } else if (adapter instanceof TeachAdapter) {
                ((TeachAdapter) adapter).setTextSize(textSize);
            }
        }
    }

    // 阅读数＋1
    public void reportHit() {
        // Sends a GET with the program id and no callback, so its outcome is never checked.
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://mob.service.example/app/apphits.php?id=" + program.mId, null);
    }


    public void initPlayerViews() {
        mp3Content = (LinearLayout) findViewById(R.id.mp3_play_content);
        circulationButton = (ImageView) findViewById(R.id.article_circulation_btn_iv);
        // Restores the saved play mode icon, with 1 as the default when nothing is stored.
        DialogManager.setPlayMode(SPUtil.get("m_PlayMode", 1), circulationButton, false);

        downloadButton = (ImageView) findViewById(R.id.down_load_iv);
        downloadText = (TextView) findViewById(R.id.down_load_text);

        speedButton = (ImageView) findViewById(R.id.article_speed_btn_iv);
        seekbarLayout = (LinearLayout) findViewById(R.id.seekbar_play_content);
        currentTimeText = (TextView) findViewById(R.id.paly_current_time);
        endTimeText = (TextView) findViewById(R.id.paly_end_time);
        seekBar = (SeekBar) findViewById(R.id.play_mp3_seekbar);
        // updateProgress keeps the bar on a 0-100 scale, and the raw bar value is passed to seekTo
        // when the user releases the thumb.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                musicService.seekTo(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });
        playButton = (ImageView) findViewById(R.id.mp3_play);
        cacheProgress = (ProgressBar) findViewById(R.id.play_cache);
        ((ImageView) findViewById(R.id.article_full_iv)).setImageResource(R.drawable.player_nofull);
        ((ImageView) findViewById(R.id.article_record_iv)).setImageResource(R.drawable.player_disable);

    }

    private void updateProgress(long position, int duration) {
        // A zero duration returns early, which also avoids division by zero in the percentage
        // below.
        if (duration == 0) {
            return;
        }
        seekBar.setMax(100);
        // The multiply happens in long before the divide. Example: position 45000, duration 180000
        // gives 45000*100/180000 = 25.
        seekBar.setProgress((int) (position * 100 / duration));
        currentTimeText.setText(formatTime(position));
        endTimeText.setText(formatTime(duration));
    }

    public String formatTime(long time) {
        // Converts milliseconds to minutes and seconds; minutes are taken modulo 60, so hours drop
        // out. Example: 3725000 ms is 3725 s, which is 62 min 5 s, shown as "02:05".
        time /= 1000;
        int minute = (int) (time / 60);
        int second = (int) (time % 60);
        minute %= 60;
        return String.format("%02d:%02d", minute, second);
    }

    public void initTitleViews() {

        titleBar = (LinearLayout) findViewById(R.id.titleBar);
        viewPager = (ViewPager) findViewById(R.id.vp_content);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.ll_tabColumnmGroup);
        titleText = (TextView) findViewById(R.id.title);
        timingButton = (ImageView) findViewById(R.id.article_timing_iv);
        // Passes the time left until the stored close time; with nothing stored the default 0
        // makes this negative.
        DialogManager.updateTimingIcon(SPUtil.get("closeTime", 0L) - System.currentTimeMillis(), timingButton, this);

        String title;
        try {
            // Shows only the text between the first and second colon. Example: "A:B" shows "B"; a
            // title with no colon throws, and the catch falls back to the full title.
            title = program.mTitle.split(":")[1];
        } catch (Exception e) {
            title = program.mTitle;
            e.printStackTrace();
        }
        titleText.setText(title);
        titleText.setTextColor(ThemeModeCutUtils.getThemedColor(this, R.color.white, R.color.ad_con_en_night));
    }

    public void thing(View view) {
        // Before the article loads, back still works and every other button only shows a wait
        // toast.
        if (!articleLoaded) {
            if (view.getId() == R.id.back_btn) {
                if (AppManager.getActivity(MainActivity.class) != null) {
                    // The event is null, which the back branch in onKeyDown does not read.
                    onKeyDown(KeyEvent.KEYCODE_BACK, null);
                } else {
                    ArticleManager.returnToMain(ArticleDetailsT1T2Activity.this, 0);
                }
            } else {
                showToast("请等待文章加载完毕");
            }
            return;
        }

        if (RU.isClickAllowed(350)) {
            switch (view.getId()) {
                case R.id.detail_menu://菜单
                    // A second tap on the menu button closes the open menu instead of opening
                    // another.
                    if (menuPopup != null && menuPopup.isShowing()) {
                        findViewById(R.id.figure).setVisibility(View.GONE);
                        menuPopup.dismiss();
                        menuPopup = null;
                        return;
                    }

                    // 菜单dialog
                    findViewById(R.id.figure).setVisibility(View.VISIBLE);
                    menuPopup = new PopupWindow(ArticleDetailsT1T2Activity.this);
                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    menuView = inflater.inflate(R.layout.ad_menu_alert, null);
                    favText = (TextView) menuView.findViewById(R.id.article_fav_btn);

                    // The favorite flag is worked out again from the collection database each time
                    // the menu opens, and the fav button uses it.
                    favorited = ArticleCollectDbAdapter.getInstance(app).getArticle(program.mId) != null;
                    if (favorited) {
                        favText.setText("取消收藏");
                    } else {
                        favText.setText("收藏文章");
                    }
                    ThemeModeCutUtils.ThemeMode currentTheme = ThemeModeCutUtils.getCurrentThemeMode(this);
                    textFaceText = (TextView) menuView.findViewById(R.id.detail_textface);
                    // The label names the theme mode opposite to the current one.
                    textFaceText.setText("字体\t(" + currentTheme.getOpposite().toString() + ")");
                    menuView.findViewById(R.id.word_setting).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(ArticleDetailsT1T2Activity.this, WordDifficultyActivity.class);
                            intent.putExtra("isSetting", true);
                            startActivity(intent);
                        }
                    });
                    menuPopup = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Drops the menu below the menu button, shifted 120 pixels to the left.
                    menuPopup.showAsDropDown(findViewById(R.id.detail_menu), -120, 0);
                    menuPopup.setFocusable(false);
                    break;
                case R.id.figure:
                    hideMenu();
                    break;
                case R.id.article_timing_btn://定时关闭
                    DialogManager.showTimingDialog(ArticleDetailsT1T2Activity.this, timingButton);
                    break;
                case R.id.detail_share:
                    share();
                    break;
                case R.id.back_btn:
                    if (AppManager.getActivity(MainActivity.class) != null) {
                        onKeyDown(KeyEvent.KEYCODE_BACK, null);
                    } else {
                        ArticleManager.returnToMain(ArticleDetailsT1T2Activity.this, 0);
                    }
                    break;
                case R.id.title_comment_btn: // 纠错
                    commentDialog = DialogManager.showCorrectDialog(this, commentDialog, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            switch (view.getId()) {
                                case R.id.confirm:
                                    EditText et = (EditText) commentDialog.getWindow().findViewById(R.id.et_chose4);
                                    String message = et.getText().toString();
                                    // An empty reason is replaced by a placeholder, so the query
                                    // always carries one.
                                    if (TextUtils.isEmpty(message)) {
                                        message = "用户未填写";
                                    }
                                    RadioButton radio = (RadioButton) commentDialog.getWindow().findViewById(R.id.rb_chose1);
                                    // Type stays 0 if no radio is checked; the checks run in order
                                    // and later ones overwrite earlier ones, so the
                                    // highest-numbered checked option wins.
                                    int type = 0;
                                    if (radio.isChecked()) {
                                        type = 1;
                                    }
                                    radio = (RadioButton) commentDialog.getWindow().findViewById(R.id.rb_chose2);
                                    if (radio.isChecked()) {
                                        type = 2;
                                    }
                                    radio = (RadioButton) commentDialog.getWindow().findViewById(R.id.rb_chose3);
                                    if (radio.isChecked()) {
                                        type = 3;
                                    }
                                    String userName = SPUtil.get("set_user_name", "可粉");
                                    // The share link, reason text and user name are encoded for the query string.
                                    String url = String.format("http://mob.service.example/comment/correct.php?newsid=%s&url=%s&userid=%s&username=%s&reason=%s&type=%d", program.mId, Uri.encode(article.shareurl), userId, Uri.encode(userName), Uri.encode(message), type);
                                    commentDialog.dismiss();
                                    HttpRequestUtil.fetchAsync(url);
                                    // The success tip is shown without reading any result from
                                    // fetchAsync.
                                    showTips(R.drawable.tips_success, "您的纠错提交成功！");
                                    break;
                            }
                        }
                    });
                    break;
                case R.id.article_play_speed:
                    // Exact float comparisons work because the field only ever holds these literal
                    // values; if it held anything else, no branch would match and the speed would
                    // be sent unchanged.
                    if (playbackSpeed == 1.0f) {
                        playbackSpeed = 1.5f;
                        speedButton.setImageResource(R.drawable.ad_speed_1_5);
                    } else if (playbackSpeed == 1.5f) {
                        playbackSpeed = 0.5f;
                        speedButton.setImageResource(R.drawable.ad_speed_0_5);
                    } else if (playbackSpeed == 0.5f) {
                        playbackSpeed = 0.8f;
                        speedButton.setImageResource(R.drawable.ad_speed_0_8);
                    } else if (playbackSpeed == 0.8f) {
                        playbackSpeed = 1.0f;
                        speedButton.setImageResource(R.drawable.ad_speed_1_0);
                    }
                    musicService.setPlaybackSpeed(playbackSpeed);
                    break;
                case R.id.article_down_btn:
                    // The category row is saved first so the download can be filed under it; the
                    // new category's download count starts at 0.
                    Category cat = new Category();
                    cat.id = program.catId;
                    cat.title = article.catname;
                    cat.icon = article.lmpic;
                    cat.downloadCount = 0;
                    DownloadDbAdapter.getInstance(this).saveCategory(cat);
                    if (!program.mDownload.startsWith("http://")) {
                        program.mDownload = Address.MP3_BASE_URL + program.mDownload;
                    }
                    // The file is saved as the program id plus ".mp3" in the download manager's
                    // save directory.
                    program.setSavedFilePath(DownLoadManager.getInstance().getSavePath() + File.separator + program.mId + ".mp3");
                    program.catId = cat.id;
                    // The download is queued before the program is saved to the download database.
                    DownLoadManager.getInstance().downloadApk(program);
                    DownloadDbAdapter.getInstance(this).saveApp(program);
                    showTipsDefault("已加入到离线下载专区");
                    break;
                case R.id.iv_next:
                // Both buttons skip to the next item in the service's list.
                case R.id.player_speed:
                    musicService.next();
                    break;
                case R.id.player_rewind:
                    musicService.prev();
                    break;
                case R.id.player_menu:
                    toggleMp3Panel();
                    break;
                case R.id.mp3_play:
                    // Pauses only when the service is in state 2, the button is selected and this
                    // article is the one loaded. Example: if another article is playing, the id
                    // check fails and the last branch restarts this one from the beginning.
                    if (musicService.getPlayState() == 2
                            && playButton.isSelected()
                            && program.mId.equals(musicService.getCurMusicId())) {// 播放中 ->
                        // 暂停
                        musicService.pause();
                    } else if (musicService.getPlayState() == 3
                            && !playButton.isSelected()
                            && program.mId.equals(musicService.getCurMusicId())) {// 暂停了->播放
                        musicService.rePlay();
                    } else {// 从头播放
                        // Shows the spinner in place of the button until a state broadcast swaps
                        // them back.
                        playButton.setVisibility(View.GONE);
                        cacheProgress.setVisibility(View.VISIBLE);
                        musicService.playById(program.mId);
                    }
                    break;
                case R.id.detail_textface:
                    changeFontSize();
                    hideMenu();
                    break;
                case R.id.article_fav_btn://文章收藏
                    ArticleCollectDbAdapter dbAdapter = ArticleCollectDbAdapter.getInstance(app);
                    // Uses the flag computed when the menu opened; the flag is not flipped here,
                    // but reopening the menu computes it again.
                    favText = (TextView) menuView.findViewById(R.id.article_fav_btn);
                    if (favorited) {
                        dbAdapter.deleteArticle(program.mId);
                        // The local database and the server sync are updated together, both keyed
                        // by program id.
                        UserSyncServerUtils.removeArticleLike(userId, program.mId);
                        showTipsDefault("已取消收藏");
                        favText.setText("收藏文章");
                    } else {
                        dbAdapter.saveArticle(program);
                        UserSyncServerUtils.addArticleLike(userId, program.mId);
                        showTipsDefault("收藏成功");
                        favText.setText("取消收藏");
                    }
                    hideMenu();
                    break;
                case R.id.article_share_btn:
                    share();
                    hideMenu();
                    break;
                case R.id.article_play_mode:
                    DialogManager.showPlayModeDialog(this, modeDialog, circulationButton, musicService.getPlayMode());
                    break;
                case R.id.sentences_play_mode:
                    showTips(R.drawable.tips_warning, "本类型文章不支持单句循环");
                    break;
            }
        }
    }

    private void toggleMp3Panel() {
        // Slides the mp3 panel out if it is showing, otherwise slides it in.
        if (mp3Content.getVisibility() == View.VISIBLE) {
            AnimationUtilsJK.startAnimation(ArticleDetailsT1T2Activity.this, R.anim.push_down_out, mp3Content, View.GONE);
        } else {
            AnimationUtilsJK.startAnimation(ArticleDetailsT1T2Activity.this, R.anim.push_up_in, mp3Content, View.VISIBLE);
        }
    }

    public void hideMenu() {
        if (menuPopup != null && menuPopup.isShowing()) {
            findViewById(R.id.figure).setVisibility(View.GONE);
            menuPopup.dismiss();
            menuPopup = null;
        }
    }

    private void share() {
        // Needs article to be set, which the articleLoaded gate in thing() ensures before share
        // can be reached.
        String catName = program.mTitle;
        String content = "分享：\"" + catName + "\"，" + " 链接地址：" + article.shareurl;
        // The program thumbnail is used unless it is exactly empty, in which case the article's
        // image is used.
        String image = "".equals(program.mThumb) ? article.lmpic : program.mThumb;
        ShareManager.shareWithImageUrl(ArticleDetailsT1T2Activity.this, content, catName, image, article.shareurl);
    }


    private void setupTabs(List<String> titles) {
        tabStrip.tabTextStyle = R.style.top_category_scroll_view_item_text;
        tabStrip.tabMode = 5;
        tabStrip.tabTextColor = 0xff999999;
        tabStrip.selectedTabTextColor = 0xff55bb28;
        tabStrip.equalTabWidth = true;
        // Tabs share the screen width equally. Example: 1080 px over 4 tabs gives 270 px each; the
        // handler only passes two or four titles, so the divisor is never zero.
        int width = GetSystemInfoTools.getScreenWidth(ArticleDetailsT1T2Activity.this) / titles.size();
        tabStrip.tabLayoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
        tabStrip.setViewPager(viewPager, titles);
    }

    protected void showArticle(ArrayList<String> titles, ArticleDetailsT12 article) {
        this.article = article;
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.setData(titles, article);
        // Existing page views are cleared before the new adapter is set, which together with
        // POSITION_NONE rebuilds every page.
        viewPager.removeAllViews();
        viewPager.setAdapter(adapter);


        if (2 == program.mType) {
            int playState = musicService.getPlayState();
            // Playback starts by itself when auto-play is on, the page came from an alarm, or the
            // service reports state 2, 4 or 5.
            if (ArticleManager.isAutoPlay() || fromAlarm || playState == 5 || playState == 4 || playState == 2) {
                // An empty service list is seeded with just this program, after ArticleManager's
                // filter, so playById has something to play.
                if (musicService.getMusicList().size() == 0) {
                    ArrayList<ProgramDetail> programs = new ArrayList<>();
                    programs.add(program);
                    KekeApplication.getInstance().serviceManager.refreshMusicList(ArticleManager.filterPrograms(programs));
                }
                playButton.setVisibility(View.GONE);
                cacheProgress.setVisibility(View.VISIBLE);
                musicService.playById(program.mId);
            }
        } else {//非音频文章：按 id 设置当前播放位置
            // Non-audio articles only move the service's current index to this id, without
            // playing.
            musicService.setCurPlayIndexById(program.mId);
        }

    }

    /**
     * The state argument comes from a broadcast, and -1 means use the service's state alone;
     * nothing changes unless the service's current id is this program.
     */
    private void updatePlayState(int state) {
        if (program.mId.equals(musicService.getCurMusicId())) {
            // First decides between the spinner and the button: states 2 or 3 show the button,
            // state 1 or service state 21 shows the spinner.
            if (state == 2 || state == 3 || musicService.getPlayState() == 2 || musicService.getPlayState() == 3) {
                cacheProgress.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
            } else if (state == 1 || musicService.getPlayState() == 21) {
                cacheProgress.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
            }
            // Then picks the icon. Selected means state 2, which the mp3_play click treats as a
            // request to pause. Example: state 3 gives the pause-selector icon with selection
            // cleared, so the next tap calls rePlay.
            if (musicService.getPlayState() == 2 || state == 2) {
                cacheProgress.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                playButton.setImageResource(R.drawable.ad_player_mp3_selector);
                playButton.setSelected(true);
            } else if (musicService.getPlayState() == 3 || state == 3) {
                cacheProgress.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                playButton.setImageResource(R.drawable.ad_player_paruse_selector);
                playButton.setSelected(false);
            }
        }
    }

    /**
     * Builds one list fragment per tab title, all sharing the same article object.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {

        private List<String> titles = new ArrayList<String>();
        private ArticleDetailsT12 article;

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setData(List<String> titles, ArticleDetailsT12 article) {
            this.titles = titles;
            this.article = article;
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is made only when the FragmentManager has none for this position;
            // instantiateItem below sets its parameters every time.
            ArticleDetailsConT1T2ListFragment frag = new ArticleDetailsConT1T2ListFragment();
            frag.setArticle(article);
            frag.setOnListViewLoadingCompleteListener(new BaseListFragment.OnListViewLoadingCompleteListener() {
                @Override
                public void onLoadingComplete(ListView listView, int position) {
                    // Lists are padded by the measured title bar height and, for audio programs,
                    // the mp3 panel height.
                    titleBarHeight = titleBar.getHeight();
                    if (2 == program.mType) {
                        bottomPadding = mp3Layout.getHeight();
                    }
                    listView.setPadding(0, titleBarHeight, 0, bottomPadding);
                    // Stored by position so changeFontSize can reach every loaded list.
                    listViews.put(position, listView);
                }
            });
            return frag;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The fragment may be an existing one returned by super, so the tab title, program id
            // and position are set again on every call.
            ArticleDetailsConT1T2ListFragment fragment = (ArticleDetailsConT1T2ListFragment) super.instantiateItem(container, position);
            fragment.setParams(titles.get(position), program.mId);
            fragment.setPosition(position);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;// 数据变化时重建所有页面
        }

        @Override
        public int getCount() {
            return titles.size();
        }
    }

    private class SeekBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Progress is shown only for broadcasts about this program.
            if (program.mId.equals(intent.getStringExtra("id"))) {
                // The duration defaults to 1 when the extra is missing, so updateProgress does not
                // return early.
                duration = intent.getIntExtra("duration", 1);
                long rpos = intent.getIntExtra("position", 0);
                updateProgress(rpos, duration);
            }
        }
    }

    private class MusicPlayBroadcast extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only on the play-state action and only for this program's id.
            if (intent.getAction().equals(SociallyConfig.broadcastAction) && program.mId.equals(intent.getStringExtra("id"))) {
                // An empty ProgramDetail is the fallback when the broadcast has no channel bundle.
                ProgramDetail exChannelData = new ProgramDetail();
                int playState = intent.getIntExtra("PLAY_STATE_NAME", -1);
                intent.getIntExtra("PLAY_MUSIC_INDEX", -1);
                Bundle bundle = intent.getBundleExtra("channel");
                if (bundle != null) {
                    exChannelData = bundle.getParcelable("channel");
                }
                switch (playState) {
                    // State 1 only shows a toast; the button is not refreshed.
                    case 1:
                        ToastUtils.showShort("Loading...");
                        return;
                    case 2:
                        // States 2 and 3 break out of the switch to the refresh below, so state 3
                        // updates the button twice.
                        break;
                    case 3:
                        updatePlayState(-1);
                        break;
                    //切换上一篇/下一篇
                    case 4:
                    case 5:
                        // If the switch lands on the same article, no new page is opened, and a
                        // tip is shown when the list has only one entry.
                        if (exChannelData.mId.equals(program.mId)) {//切换后仍是当前文章
                            if (musicService.getMusicList().size() == 1) {
                                showTips(R.drawable.tips_smile, "当前播放列表只有一篇文章耶!\n赶快去头条浏览自己喜欢的文章把!");
                            }
                            return;
                        }
                        //打开新的文章详情
                        if (4 == playState) {
                            app.playMode = 1;
                        } else {
                            app.playMode = 2;
                        }
                        // This page finishes before the detail page for the new program is
                        // started.
                        finish();
                        ArticleManager.startDetail(context, exChannelData);
                        return;
                    case 6:
                        // State 6 resets the bar and time to zero and shows the button as not
                        // playing.
                        updateProgress(0, duration);
                        updatePlayState(3);
                        return;
                    //播放出错
                    case 0:
                        // States 0 and -2 show an error tip and put the button back to the paused
                        // look.
                        showTips(R.drawable.tips_cry, "音频出了点小问题\n请重试或跳过");
                        updatePlayState(3);
                        return;
                    case -2:
                        showTips(R.drawable.tips_cry, "当前网络不给力啊\n小可播放不了\n请检查您的网络");
                        updatePlayState(3);
                        return;
                    default:
                        return;
                }
                // Refreshes the button and progress from the service's live position and duration.
                updatePlayState(-1);
                updateProgress(musicService.position(), musicService.duration());
            }
        }
    }

    /**
     * Registered only for audio programs, listening for the screen turning off.
     */
    private class LockScreenBR extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes the page only when the service reports state 2.
            if (musicService.getPlayState() == 2) {
                //锁屏时若正在播放，则关闭本页
                finish();
            }
        }
    }

}
