/*
 * Collects an email, user name and password for sign-up, checks them, asks the user to confirm the
 * email, then sends the registration request and stores the session data it returns. Tapping next
 * trims the three inputs and passes them to validateRegisterInput, which returns the first error
 * message or an empty string. Only on the empty result does showEmailConfirm open a dialog, whose
 * positive button calls registerCustomer. On success, the server's key and token are AES-decrypted
 * and kept in SPUtil and on the JVolleyUtils singleton, then MainActivity is opened and the host
 * activity is finished. The listeners set in onViewCreated rely on the view fields that
 * onCreateView binds.
 */
package com.evbedor.category.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.JsonObject;
import com.evbedor.category.BaseActivity;
import com.evbedor.category.MainActivity;
import com.evbedor.category.R;
import com.evbedor.category.dialog.AlertDialog;
import com.evbedor.category.entity.UserInfo;
import com.evbedor.category.kekeutils.JVolleyUtils;
import com.evbedor.category.kekeutils.RequestCallBack;
import com.evbedor.category.kekeutils.ResponseInfo;
import com.evbedor.category.utils.Aes;
import com.evbedor.category.utils.SPUtil;
import com.evbedor.category.utils.SpannableUtils;

import java.util.regex.Pattern;

public class EmailRegisterFragment extends BaseFragment {


    /**
     * The annotated fields are package-private because the injector in the same package assigns
     * them directly.
     */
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
        // attachToRoot is false because the fragment's container adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_email_register, container, false);
        // Binding here, before onViewCreated runs, is what lets the listeners below use the
        // fields.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRegisterNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes input of only spaces count as empty, so it fails the emptiness
                // checks.
                String email = mUserEmail.getText().toString().trim();
                String name = mUserName.getText().toString().trim();
                String password = mUserPassword.getText().toString().trim();
                String error = validateRegisterInput(email, name, password);
                if (!TextUtils.isEmpty(error)) {
                    showToast(error);
                    return;
                }
                showEmailConfirm(email, name, password);
            }
        });
        // The clear button is visible only while the email field has text; clearing the field
        // through it fires onTextChanged and hides the button again.
        mUserEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    mClearEdit.setVisibility(View.INVISIBLE);
                } else {
                    mClearEdit.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mClearEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserEmail.setText("");
            }
        });
        mUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String emailAddress = mUserEmail.getText().toString();
                    String emailRegex = "^[\\w]([-|\\.]?[\\w])*[-|\\.]?[a-z0-9A-Z]@([\\w]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
                    //正则表达式
                    boolean isValid = emailAddress.matches(emailRegex);
                    if (!isValid) {
                        Toast toast = Toast.makeText(getActivity(), "邮件地址格式不正确", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.TOP, 0, 50);//距离顶部50像素
                        toast.show();
                    }
                }
            }
        });
        mHidePassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //明文显示
                if (isChecked) {
                    mUserPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mUserPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor back at the end of the password after the display mode changes.
                mUserPassword.setSelection(mUserPassword.length());
            }
        });

    }

    void showEmailConfirm(final String email, final String name, final String password) {
        String msg = "邮箱用于账号登陆和密码找回,非常重要,请确认你填写的邮箱是否正确.\n\n" + email;
        SpannableString title = SpannableUtils.setColorAndStyle(msg, msg.length() - email.length(), msg.length(), Typeface.BOLD, Color.RED);
        AlertDialog dialog = new AlertDialog(getActivity()).create();
        dialog.setTitle("确认邮箱")
                .setMessage(title)
                .setNegativeButton("返回修改", null)
                .setPositiveButton("正确继续", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Registration starts only after the user confirms the email in this
                        // dialog.
                        registerCustomer(email, name, password);
                    }
                })
                .show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    /**
     * Returns the first failing message, or "" if every check passes. All emptiness checks run
     * before any format check, so name "bob", password "12345" and email "" yield the
     * missing-email message, not the password-length one.
     */
    public static String validateRegisterInput(String email, String name, String password) {
        String error = "请输入用户名";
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
            // matches() requires the whole name to consist of letters, digits, underscore, '@' and
            // '.'. "bob_1" passes and "bob 1" fails.
            boolean isMatch = Pattern.compile("[a-z0-9A-Z_@\\.]+").matcher(name).matches();
            if (!isMatch) {
                return error;
            }
        } catch (Exception ignored) {
            return error;
        }
        error = "密码必须大于6位";
        // Passwords of 6 characters are accepted; 5 characters are rejected.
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

        return "";
    }

    /**
     * 注册
     */
    final void registerCustomer(final String email, final String username, final String password) {
        // The request body carries the raw inputs plus a fixed flag of 1, and is sent under the
        // "customer_register" action.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("email", email);
        jsonObject.addProperty("username", username);
        jsonObject.addProperty("password", password);
        jsonObject.addProperty("flag", 1);

        JVolleyUtils.getInstance().send("customer_register", jsonObject, new RequestCallBack<UserInfo>() {
            @Override
            public void onStart() {
                // The progress indicator is shown when the request starts and hidden in onFinish
                // whether or not it succeeded.
                showProgress();
            }

            @Override
            public void onFinish(boolean isSuccess) {
                hideProgress();
            }

            @Override
            public void onSuccess(ResponseInfo<UserInfo> responseInfo) {
                try {
                    // An empty decryption result is turned into an exception so that it ends in
                    // the failure toast below.
                    final String decodeKey = Aes.decrypt(responseInfo.result.key, JVolleyUtils.AES_KEY, "");
                    if (TextUtils.isEmpty(decodeKey)) {
                        throw new RuntimeException();
                    }
                    // The key is kept both in preferences and on the JVolleyUtils singleton,
                    // together with the returned user id.
                    SPUtil.put("DECODE_KEY", decodeKey);
                    JVolleyUtils.getInstance().decodeKey = decodeKey;
                    JVolleyUtils.getInstance().userId = responseInfo.result.uid;

                    // The token is optional: it is decrypted and stored only when the response
                    // carries a non-empty one, and an empty decryption of a present token counts
                    // as failure.
                    if (!TextUtils.isEmpty(responseInfo.responseEntity.token)) {
                        final String token = Aes.decrypt(responseInfo.responseEntity.token, JVolleyUtils.AES_KEY, "");
                        if (TextUtils.isEmpty(token)) {
                            throw new RuntimeException();
                        }
                        SPUtil.put("USER_TOKEN", token);
                        JVolleyUtils.getInstance().userToken = token;
                    }

                    // Profile fields from the response are stored under the SPUtil keys.
                    SPUtil.put("set_user_id", responseInfo.result.uid);
                    SPUtil.put("set_user_name", responseInfo.result.username);
                    SPUtil.put("set_user_middle", responseInfo.result.icon);
                    SPUtil.put("set_user_email", responseInfo.result.email);
                    SPUtil.put("user_is_password", responseInfo.result.ispassword);

                    showToast("注册成功");
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                    ((BaseActivity) getActivity()).finish(false);
                } catch (Exception e) {
                    showToast("注册失败，请稍后重试");
                }
            }
        });
    }


}
