package com.evbedor.category.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.JsonObject;
import com.evbedor.category.R;
import com.evbedor.category.dialog.AlertDialog;
import com.evbedor.category.kekeutils.JVolleyUtils;
import com.evbedor.category.utils.SpannableUtils;

import java.util.regex.Pattern;

public class EmailRegisterFragment extends BaseFragment {


    @InjectView(R.id.user_email)
    AutoCompleteTextView mUserEmail;
    @InjectView(R.id.user_name)
    EditText mUserName;
    @InjectView(R.id.user_password)
    EditText mUserPassword;
    @InjectView(R.id.register_next)
    TextView mRegisterNext;
    @InjectView(R.id.clear_edit)
    View mClearEdit;
    @InjectView(R.id.hide_password)
    CheckBox mHidePassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_email_register, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRegisterNext.setOnClickListener(new EmailRegisterFragment$1(this));
        mUserEmail.addTextChangedListener(new EmailRegisterFragment$2(this));
        mClearEdit.setOnClickListener(new EmailRegisterFragment$3(this));
        mUserName.setOnFocusChangeListener(new EmailRegisterFragment$4(this));
        mHidePassword.setOnCheckedChangeListener(new EmailRegisterFragment$5(this));

    }

    /**
     * The dialog's positive button triggers registration; the negative button only closes it so
     * the user can edit.
     */
    void showEmailConfirm(final String email, final String name, final String password) {
        String msg = "邮箱用于账号登陆和密码找回,非常重要,请确认你填写的邮箱是否正确.\n\n" + email;
        // Only the trailing email part, from msg.length() - email.length() to msg.length(), is
        // drawn bold and red, so any text appended after the email would shift that range.
        SpannableString title = SpannableUtils.setColorAndStyle(msg, msg.length() - email.length(), msg.length(), Typeface.BOLD, Color.RED);
        AlertDialog dialog = new AlertDialog(getActivity()).create();
        dialog.setTitle("确认邮箱")
                .setMessage(title)
                .setNegativeButton("返回修改", null)
                .setPositiveButton("正确继续", new EmailRegisterFragment$6(this, email, name, password))
                .show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the injected views so callbacks running after the view is destroyed see null
        // fields instead of stale views.
        ButterKnife.reset(this);
    }

    /**
     * Returns the first failing check's message, or "" when all pass; callers treat a non-empty
     * result as an error.
     */
    public static String validateRegisterInput(String email, String name, String password) {
        String error = "请输入用户名";
        // Emptiness is checked for name, password and email before any format check, so a blank
        // field always reports "missing" rather than "malformed".
        if (TextUtils.isEmpty(name)) {
            return error;
        }
        error = "请输入密码";
        if (TextUtils.isEmpty(password)) {
            return error;
        }
        error = "请输入邮箱";
        if (TextUtils.isEmpty(email)) {
            return error;
        }

        error = "请输入正确用户名";
        try {
            // The name may only hold ASCII letters, digits, underscore, '@' and '.'; a name like
            // "li wei" fails on the space.
            boolean isMatch = Pattern.compile("[a-z0-9A-Z_@\\.]+").matcher(name).matches();
            if (!isMatch) {
                return error;
            }
        } catch (Exception ignored) {
            return error;
        }
        error = "密码必须大于6位";
        // A password of exactly 6 characters passes; only 5 or fewer are rejected.
        if (password.length() < 6) {
            return error;
        }

        error = "请输入正确邮箱";
        try {
            boolean isMatch = Pattern.compile("^[a-z0-9A-Z]([-_|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$").matcher(email).matches();
            if (!isMatch) {
                return error;
            }
        } catch (Exception ignored) {
            return error;
        }

        // An empty string signals that all checks passed.
        return "";
    }

    /**
     * 注册
     */
    final void registerCustomer(final String email, final String username, final String password) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("email", email);
        jsonObject.addProperty("username", username);
        jsonObject.addProperty("password", password);
        // The flag is always sent as 1 for this email registration path.
        jsonObject.addProperty("flag", 1);

        JVolleyUtils.getInstance().send("customer_register", jsonObject, new EmailRegisterFragment$7(this));
    }


}
