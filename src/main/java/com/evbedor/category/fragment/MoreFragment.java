/*
 * Drives a settings screen: on each resume it shows the stored user name, avatar, word count and
 * theme name, routes item clicks to other activities or actions, and runs a timed app close. The
 * timed close keeps two preference values, an on flag and an absolute close time in milliseconds,
 * and sets a broadcast alarm to CloseReceiver for that time. A CloseTimeUpdate thread counts down
 * on screen from the stored time and finishes the activity at zero. Each place that starts a
 * countdown first clears the running flag of the previous thread, so that thread leaves its loop
 * at its next check.
 */
package com.evbedor.category.fragment;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evbedor.category.BaseActivity;
import com.evbedor.category.R;
import com.evbedor.category.activity.AboutActivity;
import com.evbedor.category.activity.CommonQuestionActivity;
import com.evbedor.category.activity.CustomActivity;
import com.evbedor.category.activity.DownloadActivity;
import com.evbedor.category.activity.LoginActivity;
import com.evbedor.category.activity.WordStudyActivity;
import com.evbedor.category.activity.SettingActivity;
import com.evbedor.category.activity.SettingRecodingActivity;
import com.evbedor.category.activity.SettingStudyTipActivity;
import com.evbedor.category.activity.UserCenterActivity;
import com.evbedor.category.alarmManager.AlarmClockActivity;
import com.evbedor.category.db.NewWordDbAdapter;
import com.evbedor.category.kekeutils.UserSyncServerUtils;
import com.evbedor.category.manager.ShareManager;
import com.evbedor.category.receiver.CloseReceiver;
import com.evbedor.category.utils.SPUtil;
import com.evbedor.category.utils.SyncDataUtils;
import com.evbedor.category.widget.CircleImage;
import com.evbedor.category.widget.ToggleButton;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Locale;

public class MoreFragment extends BaseFragment {

    /**
     * Preference keys read and written by the toggle, the seek bar, onResume and the countdown
     * thread.
     */
    private static final String closeStatusKey = "close_status";
    private static final String closeTimeKey = "closeTime";

    @ViewInject(R.id.userPic)
    private CircleImage userAvatar;

    @ViewInject(R.id.userName)
    private TextView userNameText;

    @ViewInject(R.id.item_word_num)
    TextView wordCountText;
    @ViewInject(R.id.timing_close_toggle)
    private ToggleButton closeToggle;
    @ViewInject(R.id.timing_close_time)
    TextView closeTimeText;
    /**
     * Container of the minute seek bar, shown only while the timed close is on.
     */
    @ViewInject(R.id.timing_close_seekBar)
    View closeSeekBarView;
    @ViewInject(R.id.seekBar)
    SeekBar timingSeekBar;
    @ViewInject(R.id.item_theme_color)
    private TextView themeColorText;

    /**
     * Host activity cast in onAttach; stays null if the host does not implement the interface, and
     * is cleared on detach.
     */
    private OnFragmentListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_more, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Injection needs the inflated view, so nothing is bound if onCreateView produced none.
        if (getView() == null) {
            return;
        }
        // Fills the @ViewInject fields and binds the @OnClick handler; every listener below
        // depends on these fields being set.
        ViewUtils.inject(this, getView());

        // On: defaults to 30 minutes, stores a close time of now plus 1,800,000 ms, sets the alarm
        // and restarts the countdown. Off: cancels the alarm, hides the seek bar and resets the
        // stored time.
        closeToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggleChanged(boolean on) {
                // The flag is saved first so that onResume can restore the toggle state later.
                SPUtil.put(closeStatusKey, on);
                if (on) {
                    closeSeekBarView.setVisibility(View.VISIBLE);
                    timingSeekBar.setProgress(30);
                    closeTimeText.setText(String.format(Locale.getDefault(), "%d分钟", 30));
                    showToast(String.format(Locale.getDefault(), "%s将在%d分钟之后关闭", getResources().getString(R.string.app_name), 30));
                    //30分钟后，关闭APP
                    SPUtil.put(closeTimeKey, System.currentTimeMillis() + 1000 * 60 * 30);
                    setCloseAlarm(1000 * 60 * 30);
                    // Stop the old countdown before starting a new one so two threads do not write
                    // the label.
                    if (closeTimeUpdate != null) {
                        closeTimeUpdate.running = false;
                    }
                    closeTimeUpdate = new CloseTimeUpdate();
                    closeTimeUpdate.running = true;
                    closeTimeUpdate.start();
                } else {
                    cancelCloseAlarm();
                    closeSeekBarView.setVisibility(View.GONE);
                    closeTimeText.setText("");
                    if (closeTimeUpdate != null) {
                        closeTimeUpdate.running = false;
                    }
                    // A close time of 0 is always in the past, so onResume treats the timer as
                    // expired.
                    SPUtil.put(closeTimeKey, 0L);
                }
            }
        });

        // Seek bar progress is a number of minutes.
        timingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Values at or below 5 are pushed back to 5, so the shortest delay is 5 minutes;
                // while dragging, the label follows only larger values.
                if (progress <= 5) {
                    seekBar.setProgress(5);
                } else {
                    closeTimeText.setText(String.format(Locale.getDefault(), "%d分钟", progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                System.out.println("onStopTrackingTouch");
                int progress = seekBar.getProgress();
                closeTimeText.setText(String.format(Locale.getDefault(), "%d分钟", progress));
                showToast(String.format(Locale.getDefault(), "%s将在%d分钟之后关闭", getResources().getString(R.string.app_name), progress));
                SPUtil.put(closeTimeKey, System.currentTimeMillis() + 1000 * 60 * progress);
                setCloseAlarm(1000 * 60 * progress);
                if (closeTimeUpdate != null) {
                    closeTimeUpdate.running = false;
                }
                closeTimeUpdate = new CloseTimeUpdate();
                closeTimeUpdate.running = true;
                closeTimeUpdate.start();
            }
        });


    }

    /**
     * Counts down once per second from the stored close time, posting an mm:ss label to the UI
     * thread and finishing the activity at 00:00. The loop ends when running is cleared, the
     * fragment has no activity, or the count drops below zero.
     */
    public class CloseTimeUpdate extends Thread {

        public boolean running = false;

        @Override
        public void run() {
            // Remaining whole seconds; a close time 90,500 ms ahead gives 90, first shown as
            // 01:30.
            int dur = (int) ((SPUtil.get(closeTimeKey, 0L) - System.currentTimeMillis()) / 1000);
            while (dur >= 0 && running && getActivity() != null) {
                // Copied for each tick because the Runnable runs later on the UI thread while dur
                // keeps decreasing.
                final int remaining = dur;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int min = remaining / 60;
                        int sec = remaining % 60;
                        // Pads to two digits, e.g. 5 becomes "05", 12 stays "12", 0 becomes "00".
                        String minStr = min == 0 ? "00" : min >= 10 ? "" + min : ("0" + min);
                        String secStr = sec == 0 ? "00" : sec >= 10 ? "" + sec : ("0" + sec);
                        closeTimeText.setText(String.format("%s:%s", minStr, secStr));
                        // At zero the host activity is finished here as well as by the alarm.
                        if (min == 0 && sec == 0) {
                            getActivity().finish();
                        }
                    }
                });
                dur--;
                // Paces one tick per second; time spent posting is not subtracted, so the label
                // can trail the stored close time slightly.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Thread of the current countdown, or null before the first start; replaced each time a
     * countdown starts.
     */
    CloseTimeUpdate closeTimeUpdate;

    /**
     * 定时关闭
     */
    public void setCloseAlarm(final long delay) {
        // The intent and request code 10 identify this alarm; cancelCloseAlarm builds the same
        // pair so that its cancel matches it.
        Intent it = new Intent(getActivity(), CloseReceiver.class);
        it.putExtra("music", true);
        PendingIntent sender = PendingIntent.getBroadcast(getActivity(), 10, it, 0);
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        // Clears any earlier close before setting the new one, so only the latest delay stands.
        // RTC_WAKEUP with wall-clock time fires even while the device sleeps.
        alarmManager.cancel(sender);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, sender);
    }

    /**
     * Builds the same intent and request code as setCloseAlarm so that AlarmManager finds and
     * removes that alarm.
     */
    public void cancelCloseAlarm() {
        Intent it = new Intent(getActivity(), CloseReceiver.class);
        it.putExtra("music", true);
        PendingIntent sender = PendingIntent.getBroadcast(getActivity(), 10, it, 0);
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

    /**
     * Refreshes the screen on every visit. The timer is restored only if the flag is on and the
     * close time is still ahead; otherwise the flag is cleared and the controls hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        String userName = SPUtil.get("set_user_name", "");
        String userPic = SPUtil.get("set_user_middle", "");
        userNameText.setText(userName);
        // The avatar is loaded only when a URL is stored; otherwise the layout's image stays.
        if (!TextUtils.isEmpty(userPic)) {
            ImageLoader.getInstance().displayImage(userPic, userAvatar);
        }
        int wordCount = NewWordDbAdapter.getInstance(getActivity()).getWordCount();
        wordCountText.setText(String.format(Locale.getDefault(), "%d个", wordCount));
        boolean closeStatus = SPUtil.get(closeStatusKey, false);
        long closeTime = SPUtil.get(closeTimeKey, 0L);
        // For example, if the close time passed while the app was in the background, the else
        // branch resets everything.
        if (closeStatus && System.currentTimeMillis() < closeTime) {
            closeToggle.setOn();
            //启动计时器
            if (closeTimeUpdate != null) {
                closeTimeUpdate.running = false;
            }
            // The new thread reads the stored close time, so the countdown resumes from the real
            // remaining time.
            closeTimeUpdate = new CloseTimeUpdate();
            closeTimeUpdate.running = true;
            closeTimeUpdate.start();
        } else{
            if (closeTimeUpdate != null) {
                closeTimeUpdate.running = false;
            }
            closeToggle.setOff();
            closeSeekBarView.setVisibility(View.GONE);
            closeTimeText.setText("");
            SPUtil.put(closeStatusKey, false);
        }

        String themeName = getThemeName();
        themeColorText.setText(themeName);
    }

    /**
     * 获取主题名字
     */
    private String getThemeName(){
        // Falls back to an empty string when no host listener is attached.
        if (listener != null) {
            return listener.getThemeName();
        }
        return "";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the host does not implement the interface, the cast fails, the exception is printed
        // and listener stays null.
        try {
            listener = (OnFragmentListener)activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the host once the fragment is detached.
        listener = null;
    }

    @OnClick({R.id.userRl, R.id.logout,R.id.item_setting, R.id.item_download, R.id.item_syncData,
            R.id.item_word, R.id.item_history, R.id.item_study, R.id.item_alarm, R.id.item_comment,
            R.id.item_shear, R.id.item_help, R.id.item_feedback, R.id.item_about, R.id.item_theme})
    public void onClick(View v) {
        // One intent is filled by the cases that break and then started at the end; cases that
        // return do their own work.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.userRl:
                //个人中心
                intent.setClass(getActivity(), UserCenterActivity.class);
                break;
            case R.id.logout:
                //退出登录
                showToast("退出登录");
                UserSyncServerUtils.clearUserSession();
                intent.setClass(getActivity(), LoginActivity.class);
                startActivityAnimated(intent, false);
                ((BaseActivity)getActivity()).finishNoAnim();
                return;
            case R.id.item_download:
                //离线下载
                intent.setClass(getActivity(), DownloadActivity.class);
                break;
            case R.id.item_word:
                //生词本
                intent.setClass(getActivity(), WordStudyActivity.class);
                break;
            case R.id.item_history:
                //学习记录
                intent.setClass(getActivity(), SettingRecodingActivity.class);
                break;
            case R.id.item_syncData:
                //同步数据
                SyncDataUtils syncDataUtils = new SyncDataUtils((BaseActivity) getActivity());
                // After the sync, the word count is read again so the label shows the synced data.
                syncDataUtils.startSync(new SyncDataUtils.SyncDataCallBack() {
                    @Override
                    public void onSyncComplete() {
                        int wordCount = NewWordDbAdapter.getInstance(getActivity()).getWordCount();
                        wordCountText.setText(String.format(Locale.getDefault(), "%d个", wordCount));
                    }
                });
                return;
            case R.id.item_alarm:
                //闹钟
                intent.setClass(getActivity(), AlarmClockActivity.class);
                break;
            case R.id.item_theme:
                //切换主题
                listener.switchTheme();
                return;
            case R.id.item_study:
                //学习小贴士
                intent.setClass(getActivity(), SettingStudyTipActivity.class);
                break;
            case R.id.item_setting:
                //设置
                intent.setClass(getActivity(), SettingActivity.class);
                break;
            case R.id.item_comment:
                //给个赞

                try {
                    // Opens this app's own store page through the market scheme; any exception,
                    // such as no app handling it, shows a toast.
                    Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);
                } catch (Exception e) {
                    showToast("亲,未检测到您安装应用市场呀!");
                }
                return;
            case R.id.item_shear:
                //分享
                shareApp();
                return;
            case R.id.item_about:
                //关于
                intent.setClass(getActivity(), AboutActivity.class);
                break;
            case R.id.item_help:
                //常见问题
                intent.setClass(getActivity(), CommonQuestionActivity.class);
                break;
            case R.id.item_feedback:
                //意见反馈
                intent.setClass(getActivity(), CustomActivity.class);
                break;
            default:
                return;//避免执行下面的intent
        }
        startActivity(intent);
    }

    /**
     * 分享应用
     */
    private void shareApp(){
        // Reads the text, link and title from string resources and passes them to ShareManager
        // with an empty image URL.
        String shareContent = getActivity().getResources().getString(R.string.shear_app_content);
        String url = getActivity().getResources().getString(R.string.shear_app_url);
        String title = getActivity().getResources().getString(R.string.shear_app_title);
        ShareManager.shareWithImageUrl(getActivity(),shareContent,title,"",url);
    }

}
