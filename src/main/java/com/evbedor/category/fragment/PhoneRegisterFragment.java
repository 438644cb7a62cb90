/*
 * Phone sign-up screen: it collects a phone number, user name, password and SMS code, checks them
 * locally, then posts a register request. On success it decrypts and stores the session key, the
 * token and the profile, then opens MainActivity. The send-code button detaches its own click
 * listener before each request. A successful send starts a 60-second countdown that restores the
 * listener when it ends, and an error restores it at once. Views are bound in onCreateView and
 * nulled in onDestroyView, which is why the network callbacks check mSendNum for null first.
 */
package com.evbedor.category.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.evbedor.category.BaseActivity;
import com.evbedor.category.KekeApplication;
import com.evbedor.category.MainActivity;
import com.evbedor.category.R;
import com.evbedor.category.entity.UserInfo;
import com.evbedor.category.kekeutils.JVolleyUtils;
import com.evbedor.category.kekeutils.RequestCallBack;
import com.evbedor.category.kekeutils.ResponseInfo;
import com.evbedor.category.kekeutils.UltimateError;
import com.evbedor.category.utils.Aes;
import com.evbedor.category.utils.SPUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneRegisterFragment extends BaseFragment implements View.OnClickListener{

    @InjectView(R.id.user_phone)
    EditText mUserPhone;
    @InjectView(R.id.user_name)
    EditText mUserName;
    @InjectView(R.id.user_password)
    EditText mUserPassword;
    @InjectView(R.id.register_next)
    TextView mRegisterNext;
    @InjectView(R.id.check_num)
    EditText mCheckNum;
    @InjectView(R.id.send_num)
    TextView mSendNum;
    @InjectView(R.id.hide_password)
    CheckBox mHidePassword;

    /**
     * Created only after a code is sent successfully; onDestroyView cancels it so ticks stop
     * before the views are cleared.
     */
    TimeCount timer = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phone_register, container, false);
        // Must run before onViewCreated, which uses the injected fields right away.
        ButterKnife.inject(this,view);
        return  view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRegisterNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String verifyCode = mCheckNum.getText().toString().trim();
                String phone = mUserPhone.getText().toString().trim();
                String userName =mUserName.getText().toString().trim();
                String password = mUserPassword.getText().toString().trim();
                // An empty result means every check passed; any other string is the message to
                // show the user.
                String checkResult = PhoneRegisterFragment.validateRegisterInput(phone, userName,password, verifyCode);
                if (!TextUtils.isEmpty(checkResult))
                    showToast(checkResult);
                else{
                    register(phone, userName,password, verifyCode);
                }

            }
        });
        mHidePassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text; unchecked masks it again.
                if (isChecked){
                    mUserPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{
                    mUserPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor back at the end of the text after the display mode changes.
                mUserPassword.setSelection(mUserPassword.length());
            }
        });
        mSendNum.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String phoneNumber = mUserPhone.getText().toString().trim();
        // Only the length is checked here; the all-digits rule is enforced later in
        // validateRegisterInput.
        if(TextUtils.isEmpty(phoneNumber) || phoneNumber.length() != 11){
            showToast("请输入正确的手机号");
            return;
        }
        sendVerifyCode(phoneNumber);
        // Taps do nothing until a send callback or the countdown reattaches this listener, so one
        // request cannot be fired twice.
        mSendNum.setOnClickListener(null);

    }

    /**
     * Runs its checks in a fixed order and returns the first message that applies. First it checks
     * for empty user name, password, phone and code. Then the user name must be 1 to 20 letters,
     * digits, underscores or characters in the CJK range. The password must be at least 6
     * characters, and the phone exactly 11 digits. For example "ab_1" with password "12345" fails
     * on the length rule.
     */
    public static String validateRegisterInput(String phone,String userName,
                                               String password,String verifyCode) {
        String msg = "请输入正确用户名";
        if (TextUtils.isEmpty(userName))
            return "请输入用户名";
        if (TextUtils.isEmpty(password))
            return "请输入密码";
        if (TextUtils.isEmpty(phone))
            return "请输入手机号";
        if (TextUtils.isEmpty(verifyCode))
            return "请输入验证码";
        // On an exception, the catch returns whatever message msg held at that moment.
        try {
            Pattern p = Pattern.compile("^[a-zA-Z\\d\\u4e00-\\u9fa5_]{1,20}$");
            Matcher m = p.matcher(userName);
            if (!m.matches()){
                msg = "请输入正确用户名";
                return msg;
            }

            if (password.length() < 6){
                msg = "密码必须大于6位";
                return msg;
            }
            // Set before the phone check so the catch below would report the phone message from
            // this point on.
            msg = "请输入正确手机号码";
            p = Pattern.compile("^[\\d]{11}$");
            m = p.matcher(phone);
            if (!m.matches()){
                return msg;
            }
        } catch (Exception e) {
            return msg;
        }
        msg = "";
        return msg;
    }

    private void sendVerifyCode(String phone) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("mobile",phone);
        jsonObject.addProperty("flag","register");
        jsonObject.addProperty("isnew",1);
        JVolleyUtils.getInstance().send("customer_sendmsg", jsonObject, new RequestCallBack<JsonElement>() {
            @Override
            public void onSuccess(ResponseInfo<JsonElement> responseInfo) {
                // The screen may have been left before the answer came: its views are gone.
                if (mSendNum == null)
                    return;
                // Disabled for the countdown; TimeCount.onFinish enables it again.
                mSendNum.setEnabled(false);
                // 60000 ms total with a tick every 1000 ms, so the label counts down in whole
                // seconds from about 60.
                timer = new TimeCount(60000, 1000); // 构造CountDownTimer对象
                timer.start();
                showToast("已发送验证码到您的手机");
            }

            @Override
            public void onFinish(boolean isSuccess) {
                hideProgress();
            }

            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onError(UltimateError ultimateError) {
                // After the base handling, the button is made usable again so the user can retry
                // without waiting.
                super.onError(ultimateError);
                if (mSendNum == null)
                    return;
                mSendNum.setOnClickListener(PhoneRegisterFragment.this);
                mSendNum.setEnabled(true);
            }
        });
    }
    /**
     * Drives the resend label through mSendNum, so it relies on onDestroyView cancelling it before
     * the fields are nulled.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发

            mSendNum.setText("获取验证码");
            mSendNum.setEnabled(true);
            mSendNum.setOnClickListener(PhoneRegisterFragment.this);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Integer division drops the remainder: 45500 ms left shows 45.
            mSendNum.setText(String.format("重新获取(%d)", millisUntilFinished / 1000));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelled before ButterKnife.reset, so no later tick writes to a nulled view.
        if(timer!=null){
            timer.cancel();
        }
        ButterKnife.reset(this);
    }

    /**
     * Sends the four values with a numeric flag of 2; the progress display is tied to onStart and
     * onFinish.
     */
    final void register(String phone,String userName,String password,String verifyCode){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("mobile",phone);
        jsonObject.addProperty("username",userName);
        jsonObject.addProperty("password",password);
        jsonObject.addProperty("mobilecode",verifyCode);
        jsonObject.addProperty("flag",2);
        JVolleyUtils.getInstance().send("customer_register", jsonObject, new RequestCallBack<UserInfo>() {
            @Override
            public void onSuccess(ResponseInfo<UserInfo> responseInfo) {
                // Skips the result when the host activity is gone or finishing, since saving the
                // session would then start a new screen.
                if (getActivity() != null && !getActivity().isFinishing())
                    handleRegisterResponse(responseInfo);
            }

            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onFinish(boolean isSuccess) {
                hideProgress();
            }



        });
    }
    /**
     * Decrypts the session key with JVolleyUtils.AES_KEY. An empty result throws, so the catch
     * shows the failure toast. The token is decrypted only when the response carries one. The key
     * is stored before the token, so a failed token decryption still leaves the new key saved.
     */
    private void handleRegisterResponse(ResponseInfo<UserInfo> responseInfo) {
        try {
            // 解密key
            String key = Aes.decrypt(responseInfo.result.key, JVolleyUtils.AES_KEY, "");
            if (TextUtils.isEmpty(key)) {
                throw new RuntimeException();
            }
            // Kept both in preferences and in the JVolleyUtils singleton so that later requests
            // use it.
            SPUtil.put("DECODE_KEY", key);
            JVolleyUtils.getInstance().decodeKey = key;
            JVolleyUtils.getInstance().userId = responseInfo.result.uid;

            // 解密token
            if (!TextUtils.isEmpty(responseInfo.responseEntity.token)) {
                String token = Aes.decrypt(responseInfo.responseEntity.token, JVolleyUtils.AES_KEY, "");
                if (TextUtils.isEmpty(token)) {
                    throw new RuntimeException();
                }
                SPUtil.put("USER_TOKEN", token);
                JVolleyUtils.getInstance().userToken = token;
            }

            // Profile fields are written only after the key and any token have decrypted without
            // error.
            SPUtil.put("set_user_id", responseInfo.result.uid);
            SPUtil.put("set_user_name", responseInfo.result.username);
            SPUtil.put("set_user_middle", responseInfo.result.icon);
            SPUtil.put("set_user_email", responseInfo.result.email);
            SPUtil.put("set_user_phone", responseInfo.result.mobile);
            SPUtil.put("user_is_password", responseInfo.result.ispassword);
            // The application-wide token field holds the user id, not the decrypted token.
            KekeApplication.getInstance().token = responseInfo.result.uid;
            showToast("注册成功");

            // The host must be a BaseActivity; otherwise the cast throws after all data is saved,
            // and the catch shows the failure toast.
            startActivityAnimated(new Intent(getActivity(), MainActivity.class), false);
            ((BaseActivity)getActivity()).finish(false);

        } catch (Exception e) {
            // Catches any failure in this method, including null fields in the response, and keeps
            // the user on this screen.
            showToast("注册失败，请稍后重试");
        }
    }

}
