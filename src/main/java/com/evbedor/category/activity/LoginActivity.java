/*
 * 登录 screen: checks that user name and password are filled in, then hands them to the inherited
 * login(), which posts the "login" call and on success opens the main screen. The other links swap
 * a phone or e-mail registration fragment into register_container, open password recovery, or open
 * the guide.
 */
package com.evbedor.category.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evbedor.category.BaseActivity;
import com.evbedor.category.R;
import com.evbedor.category.fragment.EmailRegisterFragment;
import com.evbedor.category.fragment.PhoneRegisterFragment;
import com.google.gson.JsonObject;

/**
 * 登录/注册: signs in with a user name and password by the "login" call and stores the session under the
 * keys GuideActivity uses; leads to phone or e-mail registration, to finding a password and to the guide,
 * whose last page holds the guest login.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText usernameView;
    private EditText passwordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ((TextView) findViewById(R.id.title_content)).setText("登录");
        // The back arrow is hidden on this screen.
        findViewById(R.id.title_goback).setVisibility(View.GONE);
        usernameView = (EditText) findViewById(R.id.et_username);
        passwordView = (EditText) findViewById(R.id.et_password);
        // One listener serves all five controls; onClick tells them apart by view id.
        for (int id : new int[]{R.id.btn_login, R.id.tv_phone_register, R.id.tv_email_register, R.id.tv_find_password, R.id.tv_guest}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_phone_register:
                showRegister(new PhoneRegisterFragment());
                break;
            case R.id.tv_email_register:
                showRegister(new EmailRegisterFragment());
                break;
            case R.id.tv_find_password:
                startActivity(new Intent(this, FindPasswordActivity.class));
                break;
            case R.id.tv_guest:
                startActivity(new Intent(this, GuideActivity.class));
                break;
        }
    }

    /**
     * Replaces whatever register fragment is shown and adds it to the back stack, so Back returns
     * to the plain login form.
     */
    private void showRegister(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.register_container, fragment)
                .addToBackStack(null).commit();
    }

    private void login() {
        // Only the user name is trimmed; the password is sent exactly as typed.
        String username = usernameView.getText().toString().trim();
        String password = passwordView.getText().toString();
        // Either field empty stops here with a prompt and no request.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            showToast("请输入用户名和密码");
            return;
        }
        JsonObject js = new JsonObject();
        js.addProperty("username", username);
        js.addProperty("password", password);
        // Sent as a number, not a string, alongside the two text fields.
        js.addProperty("type", 1);
        login(js);
    }
}
