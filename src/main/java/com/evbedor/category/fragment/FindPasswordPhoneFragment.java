/*
 * Second step of password recovery. The user enters the code already sent by email or SMS and a
 * new password, and a successful reset finishes the host activity. The find type, the address and,
 * for email, the username come in through the argument Bundle. They decide the description text,
 * whether the username shows, which resend endpoint is called and which reset fields are sent. A
 * TimeCount keeps resend disabled for 60 seconds from view creation and again after each
 * successful resend, while a failed resend restores it at once. onDestroyView cancels the timer
 * before the views are cleared.
 */
package com.evbedor.category.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evbedor.category.R;
import com.evbedor.category.kekeutils.JVolleyUtils;
import com.evbedor.category.kekeutils.RequestCallBack;
import com.evbedor.category.kekeutils.ResponseInfo;
import com.evbedor.category.kekeutils.UltimateError;

import java.util.Locale;

/**
 * 使用手机号或邮箱验证码找回密码
 */
public class FindPasswordPhoneFragment extends BaseFragment implements View.OnClickListener {

    @InjectView(R.id.phone_desc)
    TextView mPhoneDesc;
    @InjectView(R.id.email_desc)
    TextView mEmailDesc;
    @InjectView(R.id.security_code)
    EditText mSecurityCode;
    @InjectView(R.id.resend)
    TextView mResend;
    @InjectView(R.id.password)
    EditText mPassword;
    @InjectView(R.id.hide_password)
    CheckBox mHidePassword;
    @InjectView(R.id.user_name)
    TextView mUserName;
    @InjectView(R.id.submit)
    TextView mSubmit;
    // 找回方式：1 邮箱，2 手机号
    private int findType;
    /**
     * Two %s slots, the channel word and the address; the font tag shows the address in red once
     * Html.fromHtml renders it. onViewCreated overwrites this field with the filled text.
     */
    private String descTemplate = "已发送%s验证码到<font color='#FF0000'>%s</font>";

    /**
     * Bundle keys written by newInstance and read back in onCreate; ARG_PHONE_NUM holds either the
     * phone number or the email address, depending on the find type.
     */
    public static final String ARG_PHONE_NUM = "phone_num";
    public static final String ARG_FIND_TYPE = "find_type";
    public static final String ARG_USER_NAME = "user_name";
    private String phone;
    private String userName;
    /**
     * Must equal FindPasswordFirstFragment.TYPE_EMAIL; any other find type, including 0 when no
     * arguments were set, is handled as phone.
     */
    private static final int TYPE_EMAIL = 1;

    /**
     * Values go into the argument Bundle, not constructor parameters, so the platform can rebuild
     * the fragment with the empty constructor and onCreate still finds them.
     */
    public static Fragment newInstance(String _phoneNumOrUsername, int type, String _userName) {
        FindPasswordPhoneFragment _fragment = new FindPasswordPhoneFragment();
        Bundle _b = new Bundle();
        _b.putString(ARG_PHONE_NUM, _phoneNumOrUsername);
        _b.putString(ARG_USER_NAME, _userName);
        _b.putInt(ARG_FIND_TYPE, type);
        _fragment.setArguments(_b);
        return _fragment;
    }

    public static Fragment newInstance(String _phoneNumOrUsername, int type) {
        // The phone path carries an empty username; it is never shown because the username view is
        // hidden unless the type is email.
        return newInstance(_phoneNumOrUsername, type, "");
    }


    public FindPasswordPhoneFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle _b = getArguments();
        // Without arguments the fields keep their defaults: findType 0, phone and userName null.
        if (_b != null) {
            phone = _b.getString(ARG_PHONE_NUM);
            findType = _b.getInt(ARG_FIND_TYPE);
            userName = _b.getString(ARG_USER_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_find_password_phone, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 根据不同的找回方式来显示文本信息
        if (findType == TYPE_EMAIL) {
            descTemplate = String.format(Locale.CHINA, descTemplate, "邮件", phone);
            mEmailDesc.setVisibility(View.VISIBLE);
            mUserName.setVisibility(View.VISIBLE);
            mUserName.setText("用户名：" + userName);
        } else {
            descTemplate = String.format(Locale.CHINA, descTemplate, "短信", phone);
            mEmailDesc.setVisibility(View.GONE);
            mUserName.setVisibility(View.GONE);
        }
        mPhoneDesc.setText(Html.fromHtml(descTemplate));

        mSubmit.setOnClickListener(this);
        // 刚刚进入页面时已经发送过一次验证码
        mResend.setOnClickListener(null);
        mResend.setEnabled(false);
        // Starts the first 60-second wait; until its onFinish, resend has no listener and is
        // disabled, so taps do nothing.
        timer.start();

        mHidePassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text; unchecked masks it again.
                if (isChecked) {
                    mPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // 切换后将EditText光标置于末尾
                mPassword.setSelection(mPassword.length());
            }
        });
    }

    /**
     * 重新获取验证码的倒计时
     */
    TimeCount timer = new TimeCount(60 * 1000, 1000);

    /**
     * Counts down 60,000 ms in steps of 1,000 ms and shows the seconds left on the resend view.
     * When it ends, the view becomes tappable again with this fragment as its listener. Each
     * successful resend builds a fresh instance into timer.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            mResend.setText("获取验证码");
            mResend.setEnabled(true);
            mResend.setOnClickListener(FindPasswordPhoneFragment.this);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder; e.g. 45,300 ms left shows 重新获取(45).
            mResend.setText("重新获取(" + millisUntilFinished / 1000 + ")");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelled before ButterKnife.reset nulls the views, so no later onTick or onFinish
        // reaches a null mResend.
        if (timer != null) {
            timer.cancel();
        }
        ButterKnife.reset(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mHidePassword) {

        } else if (v == mResend) {
            // 重新获取验证码
            if (findType == TYPE_EMAIL) {
                sendEmailCode(phone);
            } else {
                sendSmsCode(phone);
            }

            // Removed as soon as the request is sent, so repeat taps cannot fire more requests
            // while one is pending. The callback then restarts the wait on success or puts the
            // listener back on error.
            mResend.setOnClickListener(null);
        } else if (v == mSubmit) {
            // Both trimmed, so a password made only of spaces counts as empty, and surrounding
            // spaces are not sent.
            String _code = mSecurityCode.getText().toString().trim();
            String _password = mPassword.getText().toString().trim();

            // 验证码不能为空
            if (TextUtils.isEmpty(_code)) {
                showToast("验证码不能为空");
                return;
            }

            // 密码不能为空
            if (TextUtils.isEmpty(_password)) {
                showToast("密码不能为空");
                return;
            }

            // 密码长度不能小于 6
            if (_password.length() < 6) {
                showToast("密码不能小于六位");
                return;
            }

            // Email sends emailcode with flag 1 and the username; phone sends mobilecode with flag
            // 2 and no username. Both go to customer_forgetpassword.
            if (findType == TYPE_EMAIL) {
                forgetPasswordByEmail(phone, _code, _password);
            } else {
                forgetPasswordByPhone(phone, _code, _password);
            }


        }
    }

    /**********************************************
     * 申请找回密码
     ***********************************************/

    /**
     * 通过邮箱找回密码
     *
     * @param email    邮箱
     * @param code     验证码
     * @param password 密码
     */
    private void forgetPasswordByEmail(String email, String code, String password) {
        JsonObject _params = new JsonObject();
        _params.addProperty("email", email);
        _params.addProperty("emailcode", code);
        _params.addProperty("password", password);
        _params.addProperty("flag", 1);
        _params.addProperty("username", userName);
        JVolleyUtils.getInstance().send("customer_forgetpassword", _params, new RequestCallBack<JsonElement>() {
            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onSuccess(ResponseInfo<JsonElement> info) {
                // Finishes the whole host activity on success; the null check covers a reply that
                // arrives after the fragment is detached.
                if (getActivity() != null) {
                    showToast("设置密码成功");
                    getActivity().finish();
                }
            }

            @Override
            public void onFinish(boolean success) {
                hideProgress();
            }
        });
    }

    /**
     * 通过手机号找回密码
     *
     * @param mobile       手机号
     * @param mobileCode   验证码
     * @param mobilePasswd 密码
     */
    private void forgetPasswordByPhone(String mobile, String mobileCode, String mobilePasswd) {
        JsonObject _params = new JsonObject();
        _params.addProperty("mobile", mobile);
        _params.addProperty("mobilecode", mobileCode);
        _params.addProperty("password", mobilePasswd);
        _params.addProperty("flag", 2);
        JVolleyUtils.getInstance().send("customer_forgetpassword", _params, new RequestCallBack<JsonElement>() {
            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onFinish(boolean success) {
                hideProgress();
            }

            @Override
            public void onSuccess(ResponseInfo<JsonElement> info) {
                if (getActivity() != null) {
                    showToast("设置密码成功");
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * 通过邮箱重新获取验证码
     *
     * @param email 邮箱
     */
    private void sendEmailCode(final String email) {
        JsonObject _params = new JsonObject();
        _params.addProperty("email", email);
        _params.addProperty("flag", "forget");
        JVolleyUtils.getInstance().send("customer_sendemailcode", _params, new RequestCallBack<JsonElement>() {
            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onFinish(boolean success) {
                hideProgress();
            }

            @Override
            public void onSuccess(ResponseInfo<JsonElement> info) {
                // The screen may have been left before the answer came: its views are gone.
                if (mResend == null) {
                    return;
                }
                mResend.setOnClickListener(null);
                mResend.setEnabled(false);
                // A new timer restarts the 60-second wait. Resend could only be tapped after the
                // previous timer's onFinish or after an error, so no other countdown is running.
                timer = new TimeCount(60 * 1000, 1000);
                timer.start();
                showToast("已发送验证码到您的邮箱");
            }

            @Override
            public void onError(UltimateError error) {
                super.onError(error);
                if (mResend == null) {
                    return;
                }
                // On failure no new wait starts, so the listener and enabled state come back at
                // once for another try.
                mResend.setOnClickListener(FindPasswordPhoneFragment.this);
                mResend.setEnabled(true);
            }
        });
    }

    /**
     * Same steps as sendEmailCode, but sends the phone number to the SMS endpoint.
     */
    private void sendSmsCode(final String mobile) {
        JsonObject _params = new JsonObject();
        _params.addProperty("mobile", mobile);
        _params.addProperty("flag", "forget");
        JVolleyUtils.getInstance().send("customer_sendmsg", _params, new RequestCallBack<JsonElement>() {
            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onFinish(boolean success) {
                hideProgress();
            }


            @Override
            public void onSuccess(ResponseInfo<JsonElement> info) {
                // The screen may have been left before the answer came: its views are gone.
                if (mResend == null) {
                    return;
                }
                mResend.setOnClickListener(null);
                mResend.setEnabled(false);
                timer = new TimeCount(60 * 1000, 1000);
                timer.start();
                showToast("已发送验证码到您的手机");
            }

            @Override
            public void onError(UltimateError error) {
                super.onError(error);
                if (mResend == null) {
                    return;
                }
                mResend.setOnClickListener(FindPasswordPhoneFragment.this);
                mResend.setEnabled(true);
            }
        });
    }


}
