/*
 * Builds and shows the app's pop-up dialogs: a three-option answer dialog, a sleep timer picker, a
 * play mode picker, a difficulty level picker and a one-time full-screen image guide. Static
 * fields hold the most recent dialog of each kind, so anonymous click listeners created inside one
 * call can later dismiss that dialog. The timer path runs from showTimingDialog to DialogClick,
 * which schedules or cancels a CloseReceiver alarm through scheduleClose, refreshes the icon via
 * updateTimingIcon, and saves "close_status" and "closeTime" through SPUtil. The play mode path
 * uses setPlayMode to update the service, preferences and icon together.
 */
package com.evbedor.category.manager;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evbedor.category.KekeApplication;
import com.evbedor.category.R;
import com.evbedor.category.dialog.MaterialDialog;
import com.evbedor.category.receiver.CloseReceiver;
import com.evbedor.category.utils.SPUtil;
import com.evbedor.category.utils.ToastUtils;

/**
 * 统一管理对话框
 */
public class DialogManager {

    /**
     * Replaced on every showTimingDialog call; DialogClick dismisses through this field, so it
     * always acts on the latest timer dialog.
     */
    private static MaterialDialog timingDialog;
    /**
     * Set on every showPlayModeDialog call and read by that dialog's option listeners to dismiss
     * it.
     */
    static AlertDialog playModeDialog;
    /**
     * Set only when showCorrectDialog builds a new dialog; its cancel button dismisses through
     * this field.
     */
    static AlertDialog correctDialog;
    /**
     * Set only when showLevelDialog builds a new dialog; its cancel button dismisses through this
     * field.
     */
    static AlertDialog levelDialog;
    /**
     * Index into the guide images currently shown by showGuideOnce; it is shared by all calls and
     * reset to 0 at the start of each one.
     */
    static int guideStep = 0;

    /**
     * 检查结果对话框
     */
    public static AlertDialog showCorrectDialog(Activity activity, AlertDialog correctDialog,
                                                View.OnClickListener onClickListener) {
        // When the caller passes back the dialog returned earlier, it is only shown again, so the
        // option selections it had before stay in place.
        if (correctDialog != null) {
            correctDialog.show();
        } else {
            correctDialog = new AlertDialog.Builder(activity).create();
            // Stored here so that the cancel listener below can reach the dialog, because the
            // parameter cannot be changed from inside the anonymous class.
            DialogManager.correctDialog = correctDialog;
            View view = activity.getLayoutInflater().inflate(R.layout.ad_content_correct_view, null);
            correctDialog.setView(view);
            // 显示对话框
            correctDialog.show();
            // 必须在show之后设置
            Window window = correctDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            WindowManager m = activity.getWindowManager();
            Display d = m.getDefaultDisplay(); // 获取屏幕宽（像素）
            // For example, a display 1080 pixels wide gives a dialog 930 pixels wide; the value is
            // raw pixels and does not scale with density.
            lp.width = d.getWidth() - 150; // 宽度为屏幕宽度减去150像素
            window.setAttributes(lp);
            // Replaces the window content with a fresh inflation of the same layout, so the views
            // looked up below belong to this copy and not to the one passed to setView.
            window.setContentView(R.layout.ad_content_correct_view);
            final RadioButton radioButton1 = (RadioButton) window.findViewById(R.id.rb_chose1);
            final TextView textView1 = (TextView) window.findViewById(R.id.tv_chose1);
            final RadioButton radioButton2 = (RadioButton) window.findViewById(R.id.rb_chose2);
            final TextView textView2 = (TextView) window.findViewById(R.id.tv_chose2);
            final RadioButton radioButton3 = (RadioButton) window.findViewById(R.id.rb_chose3);
            final TextView textView3 = (TextView) window.findViewById(R.id.tv_chose3);
            correctDialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            // Dismisses through the static field and not through the local variable.
            window.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DialogManager.correctDialog != null) {
                        DialogManager.correctDialog.dismiss();
                    }
                }
            });
            // Confirm is handled by the caller, which must read the choice from the radio buttons
            // or text views in this dialog's window.
            window.findViewById(R.id.confirm).setOnClickListener(onClickListener);

            // 选项点击
            window.findViewById(R.id.chose1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking an option first clears the other two and then toggles its own
                    // button, so at most one option is checked, and clicking a checked option
                    // again leaves none checked.
                    radioButton2.setChecked(false);
                    textView2.setTextColor(0xff323232);
                    radioButton3.setChecked(false);
                    textView3.setTextColor(0xff323232);
                    // A checked option returns to the normal text color 0xff323232 and an
                    // unchecked one switches to 0xff29a2c1, so the text color always follows the
                    // radio state.
                    if (radioButton1.isChecked()) {
                        radioButton1.setChecked(false);
                        textView1.setTextColor(0xff323232);
                    } else {
                        radioButton1.setChecked(true);
                        textView1.setTextColor(0xff29a2c1);
                    }
                }
            });
            window.findViewById(R.id.chose2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same single-choice toggle as the first option, with the second option as the
                    // active one.
                    radioButton1.setChecked(false);
                    textView1.setTextColor(0xff323232);
                    radioButton3.setChecked(false);
                    textView3.setTextColor(0xff323232);
                    if (radioButton2.isChecked()) {
                        radioButton2.setChecked(false);
                        textView2.setTextColor(0xff323232);
                    } else {
                        radioButton2.setChecked(true);
                        textView2.setTextColor(0xff29a2c1);
                    }
                }
            });
            window.findViewById(R.id.chose3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same single-choice toggle, with the third option as the active one.
                    radioButton1.setChecked(false);
                    textView1.setTextColor(0xff323232);
                    radioButton2.setChecked(false);
                    textView2.setTextColor(0xff323232);
                    if (radioButton3.isChecked()) {
                        radioButton3.setChecked(false);
                        textView3.setTextColor(0xff323232);
                    } else {
                        radioButton3.setChecked(true);
                        textView3.setTextColor(0xff29a2c1);
                    }
                }
            });
        }
        // Returns either the reused dialog or the new one; callers keep it and pass it back on the
        // next call to skip rebuilding.
        return correctDialog;
    }


    /**
     * 定时关闭对话框
     */
    public static void showTimingDialog(Activity activity,
                                        ImageView timingIcon) {
        // A new dialog is built on every call, and the static field then points only to it.
        timingDialog = new MaterialDialog(activity);

        View view = View.inflate(activity, R.layout.dialog_radio_timing
                , null);
        // One listener handles all six buttons and decides what to do from the clicked view's id.
        DialogClick dialogClick = new DialogClick(activity, timingIcon);

        view.findViewById(R.id.timing_no).setOnClickListener(dialogClick);
        view.findViewById(R.id.timing_10).setOnClickListener(dialogClick);
        view.findViewById(R.id.timing_20).setOnClickListener(dialogClick);
        view.findViewById(R.id.timing_30).setOnClickListener(dialogClick);
        view.findViewById(R.id.timing_60).setOnClickListener(dialogClick);
        view.findViewById(R.id.concer).setOnClickListener(dialogClick);

        // Touching outside closes the dialog without changing the timer.
        timingDialog.setContentView(view).setCanceledOnTouchOutside(true).show();
    }

    /**
     * 定时关闭监听器
     */
    public static class DialogClick implements View.OnClickListener {
        /**
         * Kept so the listener can build the alarm intent and choose the icon size from this
         * activity's class name.
         */
        Activity activity;
        ImageView timingIcon;

        public DialogClick(Activity activity,
                           ImageView timingIcon) {
            this.activity = activity;
            this.timingIcon = timingIcon;
        }

        @Override
        public void onClick(View v) {

            // time is in milliseconds; it stays 0 only on the two branches that return early.
            int time = 0;
            switch (v.getId()) {
                case R.id.timing_no:
                    // This intent and request code 10 match the ones in scheduleClose, so cancel
                    // finds the alarm set there; extras are not part of PendingIntent matching.
                    Intent intent = new Intent(activity,
                            CloseReceiver.class);
                    intent.putExtra("music", true);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 10,
                            intent, 0);
                    AlarmManager alarm = (AlarmManager) activity
                            .getSystemService(Context.ALARM_SERVICE);
                    alarm.cancel(pendingIntent);
                    ToastUtils.showTipsWithIcon(R.drawable.player_timing, "定时关闭已取消");
                    timingDialog.dismiss();

                    // A value of 0 picks the "no timer" icon in updateTimingIcon.
                    DialogManager.updateTimingIcon(0, timingIcon, activity);

                    // Clears the saved timer state so it no longer shows a pending close.
                    SPUtil.put("close_status", false);
                    SPUtil.put("closeTime", 0L);
                    return;
                case R.id.timing_10:
                    // 10 * 60 * 1000 = 600000 ms; the other cases scale the same way, up to
                    // 3600000 ms for 60 minutes.
                    time = 10 * 60 * 1000;
                    ToastUtils.showTipsWithIcon(R.drawable.player_timing, "10分钟后关闭");

                    DialogManager.updateTimingIcon(time, timingIcon, activity);
                    break;
                case R.id.timing_20:
                    time = 20 * 60 * 1000;
                    ToastUtils.showTipsWithIcon(R.drawable.player_timing, "20分钟后关闭");

                    DialogManager.updateTimingIcon(time, timingIcon, activity);
                    break;
                case R.id.timing_30:
                    time = 30 * 60 * 1000;
                    ToastUtils.showTipsWithIcon(R.drawable.player_timing, "30分钟后关闭");

                    DialogManager.updateTimingIcon(time, timingIcon, activity);
                    break;
                case R.id.timing_60:
                    time = 60 * 60 * 1000;
                    ToastUtils.showTipsWithIcon(R.drawable.player_timing, "60分钟后关闭");

                    DialogManager.updateTimingIcon(time, timingIcon, activity);
                    break;
                // The cancel button closes the dialog and leaves any existing alarm and saved
                // state as they are.
                case R.id.concer:
                    timingDialog.dismiss();
                    return;
            }

            // Only the four duration buttons reach this point, each with a positive time.
            DialogManager.scheduleClose(activity, time);

            SPUtil.put("close_status", true);
            // Saves the absolute wall-clock time of the close, e.g. now + 600000 for the 10-minute
            // option, and not the duration itself.
            SPUtil.put("closeTime", System.currentTimeMillis() + time);

            timingDialog.dismiss();
        }
    }

    /**
     * Sets a one-shot alarm time milliseconds from now that broadcasts to CloseReceiver with
     * "music" set to true. Because the PendingIntent matches the earlier one, a new call replaces
     * the alarm set before it instead of adding a second one.
     */
    public static void scheduleClose(Activity activity, long time) {
        // 发送定时广播
        Intent intent = new Intent(activity,
                CloseReceiver.class);
        intent.putExtra("music", true);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 10,
                intent, 0);
        AlarmManager alarm = (AlarmManager) activity
                .getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
        alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time,
                pendingIntent);
    }

    /**
     * Chooses the timer icon for a remaining time given in milliseconds: 0 shows the no-timer
     * icon, and a positive time picks the smallest bucket that holds it, out of 10, 20, 30 and 60
     * minutes. For example, 900000 ms (15 minutes) is above 600000 and at most 1200000, so it
     * shows the 20-minute icon. Activities whose class name contains "ArticleDetails" get the
     * large drawables, those containing "RadioPlayActivity" get the normal ones, and any other
     * activity gets no change.
     */
    public static void updateTimingIcon(long time, ImageView timingIcon,
                                        Activity activity) {
        String className = activity.getClass().getSimpleName();
        // A null icon or a negative time leaves the icon alone; a time above 60 minutes also
        // matches no branch. The class name is read before this check, so activity must not be
        // null.
        if (timingIcon == null || time < 0)
            return;
        if (time == 0) {
            if (className.contains("ArticleDetails"))
                timingIcon.setImageResource(R.drawable.timing_no_big);
            else if (className.contains("RadioPlayActivity"))
                timingIcon.setImageResource(R.drawable.timing_no);
        } else if (time > 0 && time <= 10 * 60 * 1000) {
            if (className.contains("ArticleDetails"))
                timingIcon.setImageResource(R.drawable.timing_10_big);
            else if (className.contains("RadioPlayActivity"))
                timingIcon.setImageResource(R.drawable.timing_10);
        } else if (time > 0 && time <= 20 * 60 * 1000) {
            if (className.contains("ArticleDetails"))
                timingIcon.setImageResource(R.drawable.timing_20_big);
            else if (className.contains("RadioPlayActivity"))
                timingIcon.setImageResource(R.drawable.timing_20);
        } else if (time > 0 && time <= 30 * 60 * 1000) {
            if (className.contains("ArticleDetails"))
                timingIcon.setImageResource(R.drawable.timing_30_big);
            else if (className.contains("RadioPlayActivity"))
                timingIcon.setImageResource(R.drawable.timing_30);
        } else if (time > 0 && time <= 60 * 60 * 1000) {
            if (className.contains("ArticleDetails"))
                timingIcon.setImageResource(R.drawable.timing_60_big);
            else if (className.contains("RadioPlayActivity"))
                timingIcon.setImageResource(R.drawable.timing_60);
        }
    }

    /**
     * 选择播放模式
     */
    public static AlertDialog showPlayModeDialog(Activity activity,
                                                 AlertDialog chosePlayModel, final ImageView playModeIcon,
                                                 int playMode) {
        // Each call builds a new dialog and stores it in the static field that the option
        // listeners use to dismiss it.
        playModeDialog = new AlertDialog.Builder(activity)
                .create();
        // 显示对话框
        playModeDialog.show();
        // 必须在show之后设置
        Window window = playModeDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        WindowManager m = activity.getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽（像素）
        // Same sizing as the other dialogs: the screen width in pixels minus 150.
        lp.width = d.getWidth() - 150; // 宽度为屏幕宽度减去150像素
        window.setAttributes(lp);
        window.setContentView(R.layout.ad_article_play_mode_view);

        // 关闭对话框
        window.findViewById(R.id.circulation_dialog).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (playModeDialog != null)
                            playModeDialog.dismiss();
                    }
                });


        // 列表循环
        window.findViewById(R.id.chose1).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passing true makes setPlayMode apply the mode to the playback service
                        // and save it, not only change the icon.
                        setPlayMode(1, playModeIcon, true);
                        if (playModeDialog != null)
                            playModeDialog.dismiss();
                    }
                });
        // 随机播放
        window.findViewById(R.id.chose2).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setPlayMode(2, playModeIcon, true);
                        if (playModeDialog != null)
                            playModeDialog.dismiss();
                    }
                });
        // 单曲循环
        window.findViewById(R.id.chose3).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setPlayMode(3, playModeIcon, true);
                        if (playModeDialog != null)
                            playModeDialog.dismiss();
                    }
                });
        // 仅播放一次
        window.findViewById(R.id.chose4).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setPlayMode(4, playModeIcon, true);
                        if (playModeDialog != null)
                            playModeDialog.dismiss();
                    }
                });

        // This must run after setContentView, because the text views it colors only exist in the
        // window once the layout is set.
        DialogManager.highlightPlayMode(window, playMode);
        return playModeDialog;
    }

    /**
     * Colors the text of the option that matches playMode (1 to 4) with 0xff219ebe; any other
     * value leaves all options at their default color.
     */
    public static void highlightPlayMode(Window window, int playMode) {
        // 高亮选中的
        switch (playMode) {
            case 1:
                ((TextView) window.findViewById(R.id.tv_chose1))
                        .setTextColor(0xff219ebe);
                break;
            case 2:
                ((TextView) window.findViewById(R.id.tv_chose2))
                        .setTextColor(0xff219ebe);
                break;
            case 3:
                ((TextView) window.findViewById(R.id.tv_chose3))
                        .setTextColor(0xff219ebe);
                break;
            case 4:
                ((TextView) window.findViewById(R.id.tv_chose4))
                        .setTextColor(0xff219ebe);
                break;
        }
    }

    /**
     * Applies a play mode from 1 to 4 in this order: list loop, shuffle, single loop, play once.
     * When isChange is true it sends the mode to the playback service and saves it under
     * "m_PlayMode". It then sets the matching icon if one is given; values outside 1 to 4 leave
     * the icon unchanged. It returns -1 in every case.
     */
    public static int setPlayMode(int playMode, ImageView playModeIcon, boolean isChange) {
        if (isChange) {
            // Goes through the application singleton, so the service manager has to exist before
            // this is called.
            KekeApplication.getInstance().serviceManager.setPlayMode(playMode);
            SPUtil.put("m_PlayMode", playMode);
        }

        // A null icon only skips the icon update, so the mode can be applied without any view.
        if (playModeIcon != null)
            switch (playMode) {
                case 1:
                    playModeIcon.setImageResource(R.drawable.ad_player_circulation_selector);
                    break;
                case 2:
                    playModeIcon.setImageResource(R.drawable.ad_player_random_selector);
                    break;
                case 3:
                    playModeIcon.setImageResource(R.drawable.ad_player_single_cycle_selector);
                    break;
                case 4:
                    playModeIcon.setImageResource(R.drawable.ad_player_once_selector);
                    break;
            }
        // The result is always -1, so it never reports the mode that was set.
        return -1;
    }

    /**
     * Shows a chain of full-screen guide images once per preference key: each tap shows the next
     * image, and the tap on the last image closes the popup, stores false under key and calls
     * clickListenerFinish with a null view. Returns true only when the popup is shown; it returns
     * false if no images are given, if the guide was already finished, or if the activity is
     * finishing.
     */
    public static boolean showGuideOnce(String key, final Activity activity, final View.OnClickListener clickListenerFinish
            , final int... drawResources) {
        // With no images there is nothing to show, so the guide counts as not shown and the
        // preference stays unchanged.
        if (drawResources == null || drawResources.length <= 0)
            return false;
        // guideStep is static, so it is reset here before a new guide starts from its first image.
        guideStep = 0;
        final View mainFrame = activity.findViewById(R.id.mainroot);
        // A missing key reads as true, so the guide appears until the last tap stores false.
        if (SPUtil.get(key, true)) {
            // Skips the popup for an activity that is already finishing.
            if (activity.isFinishing()) return false;
            View view = View.inflate(activity, R.layout.first_show_guide_pop_view, null);
            final View guideView = view.findViewById(R.id.rl_show_guide);
            guideView.setBackgroundResource(drawResources[guideStep]);
            // The popup covers the screen. The transparent background below keeps the guide image
            // visible.
            final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The popup is not focusable, and the tap listener on the root view is what moves the
            // guide forward.
            popupWindow.setFocusable(false);
            popupWindow.setAnimationStyle(android.R.style.Animation_Toast);
            popupWindow.setOutsideTouchable(false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With three images, taps one and two show images 1 and 2, and tap three
                    // closes the popup; a single image closes on the first tap.
                    if (guideStep + 1 < drawResources.length) {
                        guideView.setBackgroundResource(drawResources[++guideStep]);
                    } else {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                            // The key is saved only after the user taps through every image; if
                            // the popup goes away any other way, the guide shows again next time.
                            SPUtil.put(key, false);
                            clickListenerFinish.onClick(null);
                        }
                    }
                }
            });
            // Anchored to the view with id mainroot, which the activity's layout must contain.
            popupWindow.showAtLocation(mainFrame, Gravity.BOTTOM
                    | Gravity.CENTER_HORIZONTAL, 0, 0);
            return true;
        }
        return false;
    }

    /**
     * 等级对话框
     */
    public static AlertDialog showLevelDialog(Activity activity, AlertDialog dialog,
                                              int level,
                                              View.OnClickListener onClickListener) {
        // Works like showCorrectDialog: a dialog passed back in is only shown again, and the level
        // argument only affects a newly built dialog.
        if (dialog != null) {
            dialog.show();
        } else {
            dialog = new AlertDialog.Builder(activity).create();
            // Stored so that the cancel listener can dismiss it.
            DialogManager.levelDialog = dialog;
            View view = activity.getLayoutInflater().inflate(R.layout.sudoku_select_level_view, null);
            dialog.setView(view);
            // 显示对话框
            dialog.show();
            // 必须在show之后设置
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            WindowManager m = activity.getWindowManager();
            Display d = m.getDefaultDisplay(); // 获取屏幕宽（像素）
            lp.width = d.getWidth() - 150; // 宽度为屏幕宽度减去150像素
            window.setAttributes(lp);
            window.setContentView(R.layout.sudoku_select_level_view);
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            window.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (levelDialog != null) {
                        levelDialog.dismiss();
                    }
                }
            });
            // Confirm and all three level options share the caller's listener, which tells them
            // apart by view id and handles the selection itself.
            window.findViewById(R.id.confirm).setOnClickListener(onClickListener);
            // 选项点击
            window.findViewById(R.id.level_easy).setOnClickListener(onClickListener);
            window.findViewById(R.id.level_common).setOnClickListener(onClickListener);
            window.findViewById(R.id.level_hard).setOnClickListener(onClickListener);

            // 默认选中
            switch (level) {
                // Maps level to the option marked by default: 2 is easy, 1 is common and 0 is
                // hard; any other value marks none.
                case 2: {
                    Drawable drawable = activity.getResources().getDrawable(R.drawable.level_easy_p);
                    // setCompoundDrawables draws a drawable only within its bounds, so the bounds
                    // are set to the drawable's minimum size first.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    ((TextView) window.findViewById(R.id.level_easy)).setCompoundDrawables(drawable, null, null, null);
                }
                break;
                case 1: {
                    Drawable drawable = activity.getResources().getDrawable(R.drawable.level_common_p);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    ((TextView) window.findViewById(R.id.level_common)).setCompoundDrawables(drawable, null, null, null);
                }
                break;
                case 0: {
                    Drawable drawable = activity.getResources().getDrawable(R.drawable.level_hard_p);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    ((TextView) window.findViewById(R.id.level_hard)).setCompoundDrawables(drawable, null, null, null);
                }
                break;
            }
        }
        // The caller keeps this dialog and passes it back on later calls to reuse it.
        return dialog;
    }

}
