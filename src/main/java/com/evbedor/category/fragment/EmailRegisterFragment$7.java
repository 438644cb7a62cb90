package com.evbedor.category.fragment;

import android.content.Intent;
import android.text.TextUtils;

import com.evbedor.category.BaseActivity;
import com.evbedor.category.MainActivity;
import com.evbedor.category.entity.UserInfo;
import com.evbedor.category.kekeutils.JVolleyUtils;
import com.evbedor.category.kekeutils.RequestCallBack;
import com.evbedor.category.kekeutils.ResponseInfo;
import com.evbedor.category.utils.Aes;
import com.evbedor.category.utils.SPUtil;

class EmailRegisterFragment$7 extends RequestCallBack<UserInfo> {
    final EmailRegisterFragment fragment;

    /**
     * Constructor
     */
    EmailRegisterFragment$7(EmailRegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStart() {
        fragment.showProgress();
    }

    @Override
    public void onFinish(boolean suc) {
        fragment.hideProgress();
    }

    @Override
    public void onSuccess(ResponseInfo<UserInfo> responseInfo) {
        try {
            // The key must decrypt to a non-empty value; otherwise the catch reports failure and
            // nothing is saved.
            final String decodeKey = Aes.decrypt(responseInfo.result.key, JVolleyUtils.AES_KEY, "");
            if (TextUtils.isEmpty(decodeKey)) {
                throw new RuntimeException();
            }
            // The decode key is both persisted and set on the shared JVolleyUtils instance so
            // later requests in this session use it at once.
            SPUtil.put("DECODE_KEY", decodeKey);
            JVolleyUtils.getInstance().decodeKey = decodeKey;
            JVolleyUtils.getInstance().userId = responseInfo.result.uid;

            // The token is optional: it is decrypted and stored only when the response carries
            // one, but a present token that decrypts empty fails the whole registration.
            if (!TextUtils.isEmpty(responseInfo.responseEntity.token)) {
                final String token = Aes.decrypt(responseInfo.responseEntity.token, JVolleyUtils.AES_KEY, "");
                if (TextUtils.isEmpty(token)) {
                    throw new RuntimeException();
                }
                SPUtil.put("USER_TOKEN", token);
                JVolleyUtils.getInstance().userToken = token;
            }

            SPUtil.put("set_user_id", responseInfo.result.uid);
            SPUtil.put("set_user_name", responseInfo.result.username);
            SPUtil.put("set_user_middle", responseInfo.result.icon);
            SPUtil.put("set_user_email", responseInfo.result.email);
            SPUtil.put("user_is_password", responseInfo.result.ispassword);

            fragment.showToast2("注册成功");
            Intent intent = new Intent(fragment.getActivity(), MainActivity.class);
            fragment.startActivity(intent);
            ((BaseActivity) fragment.getActivity()).finish(false);
        } catch (Exception e) {
            fragment.showToast2("注册失败，请稍后重试");
        }
    }
}
