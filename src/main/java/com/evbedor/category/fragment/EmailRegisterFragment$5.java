package com.evbedor.category.fragment;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;

class EmailRegisterFragment$5 implements CompoundButton.OnCheckedChangeListener {
    final EmailRegisterFragment fragment;

    /**
     * Constructor
     */
    EmailRegisterFragment$5(EmailRegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        //明文显示
        if (isChecked) {
            // Checked means the password is shown in plain text.
            fragment.mUserPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            fragment.mUserPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Changing the transformation resets the cursor, so it is moved back to the end of the
        // text.
        fragment.mUserPassword.setSelection(fragment.mUserPassword.length());
    }
}
