package com.evbedor.category;

import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.evbedor.category.utils.SPUtil;
import com.evbedor.category.utils.ToastUtils;
import com.evbedor.category.widget.LoadingProgressDialog;

/**
 * Base of the app's screens: the theme stored under "theme", the signed-in user id, toasts, the
 * loading dialog, tips, slide transitions, registration with AppManager and the screen-on lock of the
 * "setting_play_light" setting.
 */
public class BaseActivity extends FragmentActivity {
    protected KekeApplication app;
    public String userId;
    protected int currentTheme;
    private Toast toast;
    private LoadingProgressDialog progressDialog;
    protected PowerManager.WakeLock mWakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        app = KekeApplication.getInstance();
        currentTheme = SPUtil.get("theme", R.style.ThemeDeepBlue);
        setTheme(currentTheme);
        super.onCreate(savedInstanceState);
        userId = SPUtil.getString("set_user_id", "");
        AppManager.getInstance().addActivity(this);
        mWakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass().getSimpleName());
        mWakeLock.setReferenceCounted(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        app.currentActivityName = getClass().getSimpleName();
        if (SPUtil.getBoolean("setting_play_light", true)) {
            mWakeLock.acquire();
        }
    }

    @Override
    protected void onPause() {
        mWakeLock.release();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        closeProgressDialog();
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    public void showToast(CharSequence msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    public void showTips(int iconId, String tips) {
        ToastUtils.showTipsWithIcon(iconId, tips);
    }

    public void showTipsDefault(String tips) {
        ToastUtils.showTips(tips);
    }

    public void showProgressDialog() {
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new LoadingProgressDialog(this);
        }
        progressDialog.show();
    }

    public void closeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void startAnimation() {
        overridePendingTransition(R.anim.lewan_view_right_in, R.anim.lewan_view_left_out);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        startAnimation();
    }

    public void startActivity(Intent intent, boolean animate) {
        super.startActivity(intent);
        if (animate) {
            startAnimation();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.lewan_view_left_in, R.anim.lewan_view_right_out);
    }

    public void finish(boolean animate) {
        if (animate) {
            finish();
        } else {
            finishNoAnim();
        }
    }

    public void finishNoAnim() {
        super.finish();
    }
}
