/*
 * Shared base of the app's screens, giving each one the stored theme, the signed-in user id, one
 * reused toast, one lazily made loading dialog and slide transitions on start and finish. The
 * lifecycle keeps the rest in step: onCreate registers the screen with AppManager and makes a
 * screen-bright wake lock, onResume acquires it when "setting_play_light" is on (default true),
 * onPause releases it, and onDestroy closes the dialog and unregisters. login() posts the "login"
 * call, decrypts the returned key and token, stores the session and profile in preferences, then
 * opens MainActivity and starts SyncUserData.
 */
package com.evbedor.category;

import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.evbedor.category.entity.UserInfo;
import com.evbedor.category.kekeutils.JVolleyUtils;
import com.evbedor.category.kekeutils.RequestCallBack;
import com.evbedor.category.kekeutils.ResponseInfo;
import com.evbedor.category.service.SyncUserData;
import com.evbedor.category.utils.Aes;
import com.evbedor.category.utils.SPUtil;
import com.evbedor.category.utils.ToastUtils;
import com.evbedor.category.widget.LoadingProgressDialog;
import com.google.gson.JsonObject;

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
        // Read before super.onCreate, since a theme only takes effect on views created after
        // setTheme.
        currentTheme = SPUtil.get("theme", R.style.ThemeDeepBlue);
        setTheme(currentTheme);
        super.onCreate(savedInstanceState);
        userId = SPUtil.getString("set_user_id", "");
        AppManager.getInstance().addActivity(this);
        // ON_AFTER_RELEASE keeps the screen lit briefly after release instead of cutting it off at
        // once.
        mWakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass().getSimpleName());
        // Not reference-counted, so one release in onPause undoes any number of acquires made by
        // repeated resumes.
        mWakeLock.setReferenceCounted(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records which screen is in front, by simple class name.
        app.currentActivityName = getClass().getSimpleName();
        if (SPUtil.getBoolean("setting_play_light", true)) {
            mWakeLock.acquire();
        }
    }

    @Override
    protected void onPause() {
        // Released before super.onPause so the screen may turn off while the app is in the
        // background.
        mWakeLock.release();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismissed first so no dialog window outlives its screen.
        closeProgressDialog();
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    public void showToast(CharSequence msg) {
        // Null or empty messages are ignored.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // One Toast per screen is reused, so a new message replaces the shown text rather than
        // queuing another toast.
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
        // Skipped on a finishing screen, where showing a window can fail.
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
        // Slides back the other way, the reverse of startAnimation.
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
        // Bypasses the override, so the screen closes with the default transition.
        super.finish();
    }

    /** The "login" call with the given parameters; on success the session is stored and the main screen opens. */
    protected void login(JsonObject js) {
        JVolleyUtils.getInstance().send("login", js, new RequestCallBack<UserInfo>() {
            @Override
            public void onStart() {
                // The dialog opens when the request starts and closes in onFinish whatever the
                // outcome.
                showProgressDialog();
            }

            @Override
            public void onFinish(boolean isSussess) {
                super.onFinish(isSussess);
                closeProgressDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<UserInfo> responseInfo) {
                try {
                    UserInfo info = responseInfo.result;
                    // The key is decrypted with the app's AES key; an empty result counts as
                    // failure and goes to the catch below.
                    String decodeKey = Aes.decrypt(info.key,
                            JVolleyUtils.AES_KEY, "");
                    if (TextUtils.isEmpty(decodeKey))
                        throw new RuntimeException();
                    SPUtil.put("DECODE_KEY", decodeKey);
                    // Kept both in preferences and on the request helper, which uses it for later
                    // calls.
                    JVolleyUtils.getInstance().decodeKey = decodeKey;
                    JVolleyUtils.getInstance().userId = info.uid;
                    // The token is optional: when absent nothing is stored; when present it must
                    // decrypt to a non-empty value or the login fails.
                    if (!TextUtils.isEmpty(responseInfo.responseEntity.token)) {
                        String userToken = Aes.decrypt(
                                responseInfo.responseEntity.token,
                                JVolleyUtils.AES_KEY, "");
                        if (TextUtils.isEmpty(userToken))
                            throw new RuntimeException();
                        SPUtil.put("USER_TOKEN", userToken);
                        JVolleyUtils.getInstance().userToken = userToken;
                    }
                    // These keys are what UserCenterActivity reads back to show the profile.
                    SPUtil.put("set_user_id", info.uid);
                    SPUtil.put("set_user_name", info.username);
                    SPUtil.put("set_user_middle", info.icon);
                    SPUtil.put("set_user_email", info.email);
                    SPUtil.put("set_user_phone", info.mobile);
                    SPUtil.put("user_is_password", info.ispassword);
                    app.userId = info.uid;
                    SPUtil.put("set_user_qq", info.qq);
                    SPUtil.put("set_user_weixin", info.weixin);
                    SPUtil.put("set_user_weibo", info.sina);
                    showToast("登录成功");
                    // Opens the main screen first, then starts SyncUserData with the user id in
                    // extra "userId".
                    gotoMain();
                    Intent i = new Intent(BaseActivity.this, SyncUserData.class);
                    i.putExtra("userId", info.uid);
                    startService(i);
                } catch (Exception e) {
                    // Any exception in the steps above, including a failed decryption, ends here
                    // with a failure toast.
                    showToast("登录失败，请稍后重试");
                }
            }
        });
    }

    final void gotoMain() {
        // Opens the main screen with the slide animation, then closes this one without its own, so
        // the login screen leaves the back stack.
        startActivity(new Intent(this, MainActivity.class));
        finish(false);
    }
}
