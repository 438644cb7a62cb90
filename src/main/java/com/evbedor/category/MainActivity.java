/*
 * Hosts the app's main screen: a three-tab pager with a home, an explore and a personal tab, a
 * side drawer listing menu categories, and a play icon that mirrors the audio player's state.
 * onCreate must attach the drawer first, because the drawer supplies the content layout that
 * initViews searches; the play icon's animation can only be read after initViews. The drawer's
 * category list is shown from a cached JSON copy and then refreshed from the network, and picking
 * a category stores it in SPUtil and reloads the home tab. Player state reaches the icon through
 * play-state checks in onCreate and onResume and through a broadcast receiver registered only
 * between onResume and onPause. Choosing a theme stores it and relaunches this activity on the
 * same tab.
 */
package com.evbedor.category;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evbedor.category.activity.CustomActivity;
import com.evbedor.category.activity.MediaBaseActivity;
import com.evbedor.category.activity.SearchActivity;
import com.evbedor.category.adapter.MyBaseAdapter;
import com.evbedor.category.adapter.NewsFragmentPagerAdapter;
import com.evbedor.category.constant.SociallyConfig;
import com.evbedor.category.entity.MenuCategory;
import com.evbedor.category.entity.TitleBackground;
import com.evbedor.category.fragment.ExploreFragment;
import com.evbedor.category.fragment.HomeFragment;
import com.evbedor.category.fragment.MoreFragment;
import com.evbedor.category.fragment.OnFragmentListener;
import com.evbedor.category.manager.ArticleManager;
import com.evbedor.category.media.splash.lockScreen.LockScreenService;
import com.evbedor.category.utils.DensityUtil;
import com.evbedor.category.utils.JsonFactory;
import com.evbedor.category.utils.SPUtil;
import com.evbedor.category.widget.PagerSlidingTabStrip;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Reply;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.update.UmengUpdateAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

/**
 * app的主页面
 *
 */
public class MainActivity extends MediaBaseActivity implements View.OnClickListener, OnFragmentListener {

    /**
     * Pager showing the fragments list; its current index is carried across theme relaunches.
     */
    ViewPager viewPager;
    /**
     * Order matters: index 0 must be the HomeFragment, because the menu click handler casts
     * fragments.get(0) to HomeFragment.
     */
    ArrayList<Fragment> fragments = new ArrayList<>();
    MenuDrawer menuDrawer;
    private View rightMenuView;
    /**
     * Frame animation taken from playIcon's drawable; it runs while the player reports state 2 and
     * is stopped otherwise.
     */
    AnimationDrawable playAnimation;
    private ImageView playIcon;

    private AlertDialog.Builder themeDialogBuilder;
    /**
     * Theme choices offered by switchTheme; the dialog's item index maps straight into this array.
     */
    TitleBackground[] themes;

    /**
     * Set from either the cached or the downloaded menu JSON and read by the item click handler by
     * position.
     */
    ArrayList<MenuCategory> menuCategories;

    MenuAdapter menuAdapter;
    private MusicPlayBroadcast musicPlayReceiver;
    private AlertDialog exitDialog;

    //是否由闹钟启动
    public boolean fromAlarm = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initMenuDrawer();
        initThemes();
        UmengUpdateAgent.update(this);//使用umeng的自动更新api
        initFeedback();
        OnlineConfigAgent.getInstance().updateOnlineConfig(this);

        // An alarm_raw extra of exactly 100 marks an alarm launch; with no extra the default of 1
        // leaves fromAlarm false.
        if (getIntent().getIntExtra("intent.extra.alarm_raw", 1) == 100) {
            fromAlarm = true;
        }
        // fromAlarm must be settled before this call, since initFragments passes it to the home
        // tab and then resets it.
        initFragments();
        initViews();
        // Only valid after initViews has assigned playIcon.
        playAnimation = (AnimationDrawable) playIcon.getDrawable();
        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int playState = app.serviceManager.getPlayState();
                // Any state other than 2 shows a tip instead of opening the detail screen for the
                // current track.
                if (playState != 2) {
                    playAnimation.stop();
                    showTips(R.drawable.player_dictation, "当前没有音频播放呦\n快戳头条来个吧");
                } else {
                    Intent intent = ArticleManager.createDetailIntent(MainActivity.this, app.serviceManager.getCurMusic());
                    // CLEAR_TOP reuses an existing detail screen in the task rather than stacking
                    // a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });
        startService(new Intent(this, LockScreenService.class));
    }


    private void initThemes() {
        themes = new TitleBackground[]{
                new TitleBackground(R.style.ThemeNight, "夜间"),
                new TitleBackground(R.style.ThemePink, "粉色"),
                new TitleBackground(R.style.ThemeBlack, "黑色"),
                new TitleBackground(R.style.ThemeRed, "红色"),
                new TitleBackground(R.style.ThemeBlue, "浅蓝"),
                new TitleBackground(R.style.ThemeGreen, "浅绿"),
                new TitleBackground(R.style.ThemeCyan, "青色"),
                new TitleBackground(R.style.ThemeDeepBlue, "深蓝"),
                new TitleBackground(R.style.ThemeDeepGreen, "深绿"),
                new TitleBackground(R.style.ThemePurple, "紫色")
        };
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume; a new receiver is created on each resume, so
        // each one is registered exactly once.
        unregisterReceiver(musicPlayReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        musicPlayReceiver = new MusicPlayBroadcast();
        IntentFilter intentFilter = new IntentFilter(SociallyConfig.broadcastAction);
        registerReceiver(musicPlayReceiver, intentFilter);
        int state = app.serviceManager.getPlayState();
        if (state == 2) {
            playAnimation.start();
        } else {
            playIcon.setImageDrawable(null);
            playIcon.setImageResource(R.drawable.flash_play);
            playAnimation = (AnimationDrawable) playIcon.getDrawable();
            playAnimation.stop();
        }
    }

    private void initFragments() {
        fragments.clear();
        Fragment homeFragment = HomeFragment.newInstance(fromAlarm);
        fragments.add(homeFragment);
        // Cleared after the home tab is built so the alarm flag is handed on only once.
        fromAlarm = false;
        ExploreFragment exploreFragment = new ExploreFragment();
        fragments.add(exploreFragment);
        MoreFragment moreFragment = new MoreFragment();
        fragments.add(moreFragment);
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // A limit of 2 on a three-page pager keeps every tab alive, whichever page is current.
        viewPager.setOffscreenPageLimit(2);
        rightMenuView = findViewById(R.id.right_menu);
        playIcon = (ImageView) findViewById(R.id.iv_play);

        NewsFragmentPagerAdapter newsFragmentPagerAdapter = new NewsFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        // Titles follow the order in which initFragments adds the tabs.
        newsFragmentPagerAdapter.setTitles(new String[]{"首页", "发现", "我的"});
        viewPager.setAdapter(newsFragmentPagerAdapter);

        PagerSlidingTabStrip indicator = (PagerSlidingTabStrip) findViewById(R.id.indicator);
        indicator.tabMode = 5;
        indicator.setViewPager(viewPager);
        rightMenuView.setOnClickListener(this);
        int index = getIntent().getIntExtra("index", 0);
        // Only indexes below the tab count are applied; larger values leave the pager on its first
        // page.
        if (index < fragments.size()) {
            viewPager.setCurrentItem(index, false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == rightMenuView) {
            menuDrawer.openMenu();
        }
    }

    @Override
    public void applyThemeColor(int themeId) {
        // ThemeDeepBlue is the fallback when no theme has been stored yet.
        int currentTheme = SPUtil.get("theme", R.style.ThemeDeepBlue);
        if (currentTheme == themeId) {
            return;
        }
        SPUtil.put("theme", themeId);
        Intent intent = new Intent(this, MainActivity.class);
        // Passes the current tab so the relaunched activity opens on the same page through
        // initViews.
        intent.putExtra("index", viewPager.getCurrentItem());
        startActivity(intent);
        finish();
        // Zero animations make the relaunch look like an in-place redraw.
        overridePendingTransition(0, 0);
    }

    @Override
    public String getThemeName() {
        // Looks up the title of currentTheme (held by the base activity); an unknown id yields an
        // empty string.
        for (TitleBackground theme : themes) {
            if (currentTheme == theme.themeId) {
                return theme.title;
            }
        }
        return "";
    }

    //上次按返回键的时间,两次间隔不超过2秒则退出
    private long lastBackPressTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Without playback, back needs two presses within 2000 ms to exit; for example,
            // presses at 10000 ms and 11500 ms give a gap of 1500, so the app exits. During
            // playback an exit dialog is shown instead.
            if (app.serviceManager.getPlayState() != 2) {
                long current = System.currentTimeMillis();
                long distance = current - lastBackPressTime;
                if (distance > 2000) {
                    showToast("再按一次退出程序");
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    try {
                        AppManager.getInstance().exitApp();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                showExitDialog();
            }
            // Back is always consumed here, so the default back handling never runs from this key.
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key toggles the drawer open or closed.
            int drawerState = menuDrawer.getDrawerState();
            if (drawerState == MenuDrawer.STATE_OPEN) {
                menuDrawer.closeMenu();
            } else {
                menuDrawer.openMenu();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("InflateParams")
    private void showExitDialog() {
        exitDialog = new AlertDialog.Builder(this).create();
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(R.layout.dialog_exit_layout, null);
        // Binds the @OnClick method exitDialogOnClick to the buttons inside the inflated dialog
        // view.
        ViewUtils.inject(this, view);
        exitDialog.setView(view);
        exitDialog.show();
    }

    @OnClick(value = {R.id.tv_exit, R.id.tv_comment, R.id.tv_exit_play})
    public void exitDialogOnClick(View view) {
        switch (view.getId()) {
            case R.id.tv_exit:
                // Pauses playback first when the state is 2, then releases the player and
                // disconnects from its service before exiting.
                if (2 == KekeApplication.getInstance().serviceManager.getPlayState()) {
                    KekeApplication.getInstance().serviceManager.pause();
                }
                exitDialog.dismiss();
                app.serviceManager.stopAndRelease();
                app.serviceManager.disConnectService();
                AppManager.getInstance().exitApp();
                break;

            case R.id.tv_comment:
                // startActivity throws when no app handles the market URI; the catch turns that
                // into a toast.
                try {
                    Uri uri = Uri.parse("market://details?id=com.evbedor.bbc");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    exitDialog.dismiss();
                } catch (Exception e) {
                    showToast("亲,未检测到您安装应用市场呦!");
                }
                break;

            case R.id.tv_exit_play:
                exitDialog.dismiss();
                // Dismisses the dialog and leaves through the normal back path without stopping
                // playback.
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        // Every finish, including the one in applyThemeColor, closes without an exit animation.
        super.finishNoAnim();
    }

    @Override
    public void switchTheme() {
        // The builder is created once; its dark or light style is fixed by the theme active at
        // that first call.
        if (themeDialogBuilder == null) {
            if (currentTheme == R.style.ThemeNight) {
                themeDialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
            } else {
                themeDialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
            }
        }
        // Items and listener are set again on every call, and the chosen index selects the theme
        // id from themes.
        themeDialogBuilder.setItems(themes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                applyThemeColor(themes[which].themeId);
            }
        });
        themeDialogBuilder.setNegativeButton("取消", null);
        themeDialogBuilder.show();
    }

    private void initMenuDrawer() {
        // Attaching the drawer also installs activity_main as content, which every later
        // findViewById depends on.
        menuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.START, 0);
        menuDrawer.setMenuView(R.layout.activity_menu);
        menuDrawer.setContentView(R.layout.activity_main);
        menuDrawer.setDropShadowEnabled(false);
        menuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);
        // Narrows the default drawer width by 30 dp, converted to pixels for this screen.
        menuDrawer.setMenuSize(menuDrawer.getMenuSize() - DensityUtil.dip2px(this, 30));
        menuDrawer.setOnInterceptMoveEventListener(new MenuDrawer.OnInterceptMoveEventListener() {
            @Override
            public boolean isViewDraggable(View v, int dx, int x, int y) {
                // The pager is reported draggable unless it is on page 0 with dx of zero or more,
                // so only a rightward drag on the first page is left to the drawer.
                return v == viewPager && (viewPager.getCurrentItem() != 0 || dx < 0);
            }
        });
        try {
            // Any exception while building the menu list ends in a toast asking the user to
            // reinstall.
            initMenuList();
        } catch (Exception e) {
            showToast("加载配置文件失败,请重新安装");
        }
    }

    private void initMenuList() throws Exception {
        ListView listView = (ListView) findViewById(R.id.listView);
        menuAdapter = new MenuAdapter(this, menuCategories);
        listView.setAdapter(menuAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                menuDrawer.closeMenu();
                //点击的是不同的频道再切换
                int currentCatId = SPUtil.get("current_catId", 0);
                // Only a change of category saves the new keyword, cover flag and catid and
                // reloads the home tab; tapping the current category just closes the drawer.
                if (menuCategories.get(position).catid != currentCatId) {
                    SPUtil.put("keyword", menuCategories.get(position).keyword);
                    // The cover flag is saved as true only when iscover is the string "1".
                    SPUtil.put("current_iscover", menuCategories.get(position).iscover.equals("1"));
                    SPUtil.put("current_catId", menuCategories.get(position).catid);
                    ((HomeFragment) fragments.get(0)).reload();
                }
            }
        });
        // A cached menu is parsed and shown at once; the network copy is requested in both
        // branches.
        String menuText = SPUtil.get("left_menu", "");
        if (!TextUtils.isEmpty(menuText)) {
            try {
                Type type = new TypeToken<ArrayList<MenuCategory>>() {
                }.getType();

                menuCategories = JsonFactory.fromJson(menuText, type);
                menuAdapter.setItems(menuCategories);
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadLeftMenu(menuText);
        } else {
            loadLeftMenu(menuText);
        }
    }

    private void loadLeftMenu(final String cachedMenu) {
        // 124 is used when the package metadata has no catId or cannot be read.
        int catId = 124;
        try {
            catId = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("catId", catId);
        } catch (Exception e) {
            //读取失败时使用默认的catId
        }
        String url = String.format("http://mob2015.app.example/app/json/child/%s_left.json", catId + "");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // The menu is re-parsed and re-cached only when the response text differs from
                    // the cached text passed in.
                    if (cachedMenu == null || !cachedMenu.equals(responseInfo.result)) {
                        Type type = new TypeToken<ArrayList<MenuCategory>>() {
                        }.getType();
                        menuCategories = JsonFactory.fromJson(responseInfo.result, type);
                        menuAdapter.setItems(menuCategories);
                        SPUtil.put("left_menu", responseInfo.result);
                        // A changed menu resets the saved keyword and cover flag to its first
                        // category.
                        SPUtil.put("keyword", menuCategories.get(0).keyword);
                        SPUtil.put("current_iscover", menuCategories.get(0).iscover.equals("1"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Codes of 500 and above are reported as a server fault, 0 as no network, and any
                // other code is shown as a number.
                if (error.getExceptionCode() >= 500) {
                    showToast("服务器异常，请刷新重试");
                } else if (error.getExceptionCode() == 0) {
                    showToast("无网络连接，请检查您的设置");
                } else {
                    showToast("错误码:" + error.getExceptionCode());
                }
            }
        });
    }

    /**
     * Click target for the drawer's theme and search entries; other ids are ignored.
     */
    public void menuClick(View v) {
        switch (v.getId()) {
            case R.id.menu_theme:
                switchTheme();
                break;
            case R.id.menu_search:
                startActivity(new Intent(this, SearchActivity.class));
                break;
        }
    }

    /**
     * Lists each category's catname in the drawer, one item_menu_textview row per entry.
     */
    class MenuAdapter extends MyBaseAdapter<MenuCategory> {

        public MenuAdapter(Context context, ArrayList<MenuCategory> objects) {
            super(context, objects);
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.item_menu_textview;
        }

        @Override
        protected void bindView(View view, MenuCategory item, int position) {
            TextView menuTextView = (TextView) MyBaseAdapter.ViewHolder.findView(view, R.id.menuText);
            menuTextView.setText(item.catname);
        }
    }

    /**
     * 使用接收广播的方式,更新播放动画
     */
    private class MusicPlayBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // PLAY_STATE_NAME 3 stops the icon animation, 2 starts it, and any other value,
            // including the missing-extra default of -1, changes nothing.
            if (action.equals(SociallyConfig.broadcastAction)) {
                int playState = intent.getIntExtra("PLAY_STATE_NAME", -1);
                switch (playState) {
                    case 3:
                        playAnimation.stop();
                        break;
                    case 2:
                        playAnimation.start();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 初始化友盟反馈
     */
    private void initFeedback() {
        // Syncs the default feedback conversation and raises a notification when developer replies
        // arrive.
        FeedbackAgent agent = new FeedbackAgent(this);
        agent.getDefaultConversation().sync(new SyncListener() {

            @Override
            public void onSendUserReply(List<Reply> replies) {

            }

            @Override
            public void onReceiveDevReply(List<Reply> replies) {
                // Null or empty reply lists are ignored.
                if (replies == null || replies.size() < 1) {
                    return;
                } else {
                    showNotification();
                }
            }
        });
    }

    public void showNotification() {
        //创建一个NotificationManager的引用
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Context context = getApplicationContext();
        //定义Notification点击后的Activity
        Intent notificationIntent = new Intent(this, CustomActivity.class);   //点击该通知后要跳转的Activity
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent for CustomActivity before making
        // this one.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent
                .FLAG_CANCEL_CURRENT);
        long when = System.currentTimeMillis();

        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("您有新的通知")
                .setWhen(when)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setContentIntent(contentIntent)
                .setContentText("晨光学堂给您回复新的消息了");
        int sdkInt = android.os.Build.VERSION.SDK_INT;
        Notification notification = null;
        // Builder.build() exists only from Jelly Bean on, so older releases use getNotification().
        if (sdkInt < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.getNotification();
        } else {
            notification = builder.build();
        }
        // A fixed id of 1 makes each new reply notification replace the previous one.
        notificationManager.notify(1, notification);   //id自定义
    }

}
