/*
 * 个人中心 screen: shows the avatar and profile lines the login stored in preferences, one
 * "label：value" line per field, with the password line showing only whether a password is set.
 */
package com.evbedor.category.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbedor.category.BaseActivity;
import com.evbedor.category.R;
import com.evbedor.category.utils.SPUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 个人中心: the signed-in user's details as the login stored them.
 */
public class UserCenterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        ((TextView) findViewById(R.id.title_content)).setText("个人中心");
        findViewById(R.id.title_goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The avatar view is left unchanged when no icon URL is stored.
        String icon = SPUtil.getString("set_user_middle", "");
        if (!TextUtils.isEmpty(icon)) {
            ImageLoader.getInstance().displayImage(icon, (ImageView) findViewById(R.id.user_avatar));
        }
        show(R.id.user_name, "用户名", SPUtil.getString("set_user_name", ""));
        show(R.id.user_id, "用户ID", SPUtil.getString("set_user_id", ""));
        show(R.id.user_phone, "手机", SPUtil.getString("set_user_phone", ""));
        show(R.id.user_email, "邮箱", SPUtil.getString("set_user_email", ""));
        show(R.id.user_qq, "QQ", SPUtil.getString("set_user_qq", ""));
        show(R.id.user_weixin, "微信", SPUtil.getString("set_user_weixin", ""));
        show(R.id.user_weibo, "微博", SPUtil.getString("set_user_weibo", ""));
        // Stored as an int by the login; 1 shows 已设置 and any other value, including a missing key,
        // shows 未设置.
        show(R.id.user_password, "登录密码", SPUtil.getInt("user_is_password", 0) == 1 ? "已设置" : "未设置");
    }

    /**
     * An empty value shows 未填写, so an empty phone becomes "手机：未填写".
     */
    private void show(int id, String label, String value) {
        ((TextView) findViewById(id)).setText(label + "：" + (TextUtils.isEmpty(value) ? "未填写" : value));
    }
}
