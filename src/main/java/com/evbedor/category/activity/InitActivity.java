/*
 * Launch screen that chooses the next screen and prepares stored settings. If a user id is stored,
 * it opens MainActivity after 300 ms; otherwise it opens LoginActivity after 300 ms and writes the
 * default settings. It also makes sure a current_catId value is stored. Then it starts an HTTP
 * request in the background and saves the JSON result as adConfig.
 */
package com.evbedor.category.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evbedor.category.BaseActivity;
import com.evbedor.category.MainActivity;
import com.evbedor.category.R;
import com.evbedor.category.utils.SPUtil;

import java.util.Locale;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class InitActivity extends BaseActivity {

    /**
     * Message 1 opens LoginActivity and message 3 opens MainActivity; after that the activity
     * finishes without an animation, so it does not stay on the back stack.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Intent intent = new Intent();
            switch (msg.what) {
                case 1://登录页
                    intent.setClass(InitActivity.this,
                            LoginActivity.class);
                    break;
                case 3://主页面所在页面登录
                    intent.setClass(InitActivity.this, MainActivity.class);
                    break;
                default:
                    break;
            }
            startActivity(intent, false);
            finishNoAnim();
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init);
        // A non-empty set_user_id counts as logged in.
        boolean isLoggedIn = !TextUtils.isEmpty(SPUtil.get("set_user_id", ""));
        if (isLoggedIn) {
            handler.sendEmptyMessageDelayed(3, 300);
        } else {
            handler.sendEmptyMessageDelayed(1, 300);
            //初始化默认设置
            SPUtil.put("setting_autu_play", true);
            SPUtil.put("setting_autu_play_dict", true);
            SPUtil.put("setting_shake_phone", false);
            SPUtil.put("setting_play_light", true);
        }
        //初始化当前的版本id值
        initCatId();
        //初始化加载广告配置信息
        loadAdConfig();

    }

    private void initCatId() {
        try {
            // Runs only while no catId is stored, that is while the value is 0. The value comes
            // from the catId meta-data in the manifest, and falls back to 124 when the key is
            // missing or the lookup fails.
            if (SPUtil.get("current_catId", 0) == 0) {
                ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                int catId = appInfo.metaData.getInt("catId", 124);
                SPUtil.put("current_catId", catId);
            }
        } catch (Exception e) {
            SPUtil.put("current_catId", 124);
        }
    }

    private void loadAdConfig() {
        // The request path includes the stored catId, so a catId of 124 asks for a file named
        // 124_adshow.json.
        RequestParams requestParams = new RequestParams(String.format(Locale.getDefault(), "http://mobile.app.example/app/json/child/%d_adshow.json", SPUtil.get("current_catId", 124)));
        x.http().get(requestParams, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                saveAdConfig(result);
            }

            private void saveAdConfig(String result) {
                // An empty response keeps any earlier adConfig; errors and cancellations do
                // nothing.
                if (!TextUtils.isEmpty(result)) {
                    //保存网络请求的广告配置文件
                    SPUtil.put("adConfig", result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

}
