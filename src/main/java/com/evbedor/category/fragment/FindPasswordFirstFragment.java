/*
 * Starts password recovery from a phone number or an email typed by the user. Tapping next
 * classifies the text; an 11-digit number goes straight to the SMS code request. An email first
 * asks the server which usernames use it, and when several come back a single-choice dialog picks
 * one. The fields email, usernames and selectedIndex carry that state from the lookup callback
 * through the dialog to the email-code request. A successful code request under a
 * FindPasswordActivity opens FindPasswordPhoneFragment with the address and type, plus the
 * username for email.
 */
package com.evbedor.category.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evbedor.category.R;
import com.evbedor.category.activity.FindPasswordActivity;
import com.evbedor.category.kekeutils.JVolleyUtils;
import com.evbedor.category.kekeutils.RequestCallBack;
import com.evbedor.category.kekeutils.ResponseInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FindPasswordFirstFragment extends BaseFragment {
    @InjectView(R.id.phone_num)
    EditText mPhoneNum;
    @InjectView(R.id.register_next)
    TextView mRegisterNext;


    public FindPasswordFirstFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_find_password_first, container, false);
        // Fills mPhoneNum and mRegisterNext, which stay null until this runs; that is why the
        // click listener is set only in onViewCreated.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRegisterNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String _input = mPhoneNum.getText().toString().trim();
                // checkInputType returns 3 for anything else, which falls to default; e.g. '12345'
                // shows the error toast and sends nothing.
                switch (checkInputType(_input)) {
                    case TYPE_EMAIL:
                        requestUsernamesByEmail(_input);
                        break;
                    case TYPE_PHONE:
                        sendSmsCode(_input);
                        break;
                    default:
                        showToast("请输入正确的手机号或邮箱！");
                        break;
                }

            }
        });
    }

    /**
     * 通过邮箱获取用户名
     */
    String email;
    /**
     * Filled only when the email lookup returns two or more names; the dialog lists it and
     * dialogListener indexes into it.
     */
    String[] usernames;

    private void requestUsernamesByEmail(String _input) {
        // Kept in a field because the lookup callback and dialogListener run later and both pass
        // it to sendEmailCode.
        email = _input;
        JsonObject _params = new JsonObject();
        _params.addProperty("email", _input);
        JVolleyUtils.getInstance().send("customer_getusernamesbyemail", _params, new RequestCallBack<JsonArray>() {
            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onSuccess(ResponseInfo<JsonArray> info) {
                // Zero names means the address is not registered; exactly one skips the dialog and
                // requests the email code at once for that name.
                if (info.result.size() == 0) {
                    showToast("该邮箱没有注册");
                } else if (info.result.size() == 1) {
                    JsonObject _json = info.result.get(0).getAsJsonObject();
                    String _username = _json.get("username").getAsString();
                    sendEmailCode(email, _username);
                } else {
                    usernames = new String[info.result.size()];
                    for (int i = 0; i < usernames.length; i++) {
                        // An element that is not an object, or has no username, gets the
                        // placeholder text instead, so the dialog never receives a null entry.
                        try {
                            JsonObject _json = info.result.get(i).getAsJsonObject();
                            usernames[i] = _json.get("username").getAsString();
                        } catch (Exception e) {
                            usernames[i] = "服务器异常";
                        }

                    }
                    // 多个用户名的时候需要选择用户名
                    showUsernameChoice();
                }
            }

            @Override
            public void onFinish(boolean success) {
                hideProgress();
            }
        });
    }

    /**
     * 选择用户名
     */
    int selectedIndex = 0;

    void showUsernameChoice() {
        // Reset to 0 to match the item checked by default below, so confirming without touching
        // the list picks the first name.
        selectedIndex = 0;
        new AlertDialog.Builder(getActivity())
                .setTitle("请选择您的用户名")
                .setSingleChoiceItems(usernames, 0, dialogListener)
                .setPositiveButton("确定", dialogListener)
                .show();
    }

    public DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // List taps pass the item position (0 or more), while the confirm button passes
            // BUTTON_POSITIVE, which is negative. A tap only records the choice, and confirm sends
            // the code.
            if (which >= 0) {
                // 选择用户名
                selectedIndex = which;
            } else if (which == DialogInterface.BUTTON_POSITIVE) {
                String username = usernames[selectedIndex];
                sendEmailCode(email, username);
            }

        }
    };


    /**
     * Passed on through newInstance; FindPasswordPhoneFragment tests against its own TYPE_EMAIL of
     * 1 and treats every other value as phone.
     */
    public static final int TYPE_PHONE = 2;
    public static final int TYPE_EMAIL = 1;

    /**
     * 判断输入的是手机号还是邮箱
     *
     * @param _input 输入值
     * @return 1 邮箱，2 手机号，3 其他
     */
    private int checkInputType(String _input) {
        try {
            // 手机号
            String REGEX_PHONE = "^[\\d]{11}$";
            Pattern _phonePattern = Pattern.compile(REGEX_PHONE);
            Matcher _match = _phonePattern.matcher(_input);
            // Checked first: exactly 11 digits and nothing else; e.g. '13800138000' is a phone,
            // while a 10- or 12-digit number falls through.
            if (_match.matches()) {
                return TYPE_PHONE;
            }

            // 邮箱
            String REGEX_EMAIL = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
            Pattern _emailPattern = Pattern.compile(REGEX_EMAIL);
            _match = _emailPattern.matcher(_input);
            if (_match.matches()) {
                return TYPE_EMAIL;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when neither pattern matches or compiling fails; 3 matches no case in the
        // caller's switch.
        return 3;
    }

    private void sendEmailCode(final String email, final String _username) {
        JsonObject _params = new JsonObject();
        _params.addProperty("email", email);
        _params.addProperty("flag", "forget");
        JVolleyUtils.getInstance().send("customer_sendemailcode", _params, new RequestCallBack<JsonElement>() {
            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onSuccess(ResponseInfo<JsonElement> info) {
                FragmentActivity fragmentActivity = getActivity();
                // If the reply arrives when getActivity() is null or the host is another activity,
                // nothing happens, not even the toast.
                if (fragmentActivity != null && fragmentActivity instanceof FindPasswordActivity) {
                    showToast("已发送验证码到您的邮箱");
                    // Carries the chosen username so the next screen can show it and send it with
                    // the new password.
                    Fragment _fragment = FindPasswordPhoneFragment.newInstance(email, TYPE_EMAIL, _username);
                    ((FindPasswordActivity) fragmentActivity).showFragment(_fragment, false);
                }
            }


            @Override
            public void onFinish(boolean success) {
                hideProgress();
            }
        });
    }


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
            public void onSuccess(ResponseInfo<JsonElement> info) {
                FragmentActivity fragmentActivity = getActivity();
                if (fragmentActivity != null && fragmentActivity instanceof FindPasswordActivity) {
                    showToast("已发送验证码到您的手机");
                    Fragment _fragment = FindPasswordPhoneFragment.newInstance(mobile, TYPE_PHONE);
                    ((FindPasswordActivity) fragmentActivity).showFragment(_fragment, false);
                }
            }

            @Override
            public void onFinish(boolean success) {
                hideProgress();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }


}
