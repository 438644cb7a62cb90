package com.evbedor.category.fragment;

import android.text.TextUtils;
import android.view.View;

class EmailRegisterFragment$1 implements View.OnClickListener {
    final EmailRegisterFragment fragment;

    /**
     * Constructor
     */
    EmailRegisterFragment$1(EmailRegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // All three inputs are trimmed, so leading or trailing spaces never reach validation or
        // the server, and a password of only spaces counts as empty.
        String email = fragment.mUserEmail.getText().toString().trim();
        String name = fragment.mUserName.getText().toString().trim();
        String password = fragment.mUserPassword.getText().toString().trim();
        String error = EmailRegisterFragment.validateRegisterInput(email, name, password);
        // Registration goes on only through the confirm dialog, never directly from this click.
        if (!TextUtils.isEmpty(error)) {
            fragment.showToast2(error);
            return;
        }
        fragment.showEmailConfirm(email, name, password);
    }
}
