package com.evbedor.category.fragment;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

class EmailRegisterFragment$4 implements View.OnFocusChangeListener {
    final EmailRegisterFragment fragment;

    /**
     * Constructor
     */
    EmailRegisterFragment$4(EmailRegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs when the name field gains focus, so the email is checked once the user moves past
        // it; this only shows a warning and blocks nothing.
        if (hasFocus) {
            String EmailAdd = fragment.mUserEmail.getText().toString();
            String regEx1 = "^[\\w]([-|\\.]?[\\w])*[-|\\.]?[a-z0-9A-Z]@([\\w]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
            //正则表达式
            boolean rs = EmailAdd.matches(regEx1);
            if (!rs) {
                Toast toast = Toast.makeText(fragment.getActivity(), "邮件地址格式不正确", Toast.LENGTH_SHORT);
                // Places the toast at the top, 50 pixels down.
                toast.setGravity(Gravity.TOP, 0, 50);//距离顶部50像素
                toast.show();
            }
        }
    }
}
