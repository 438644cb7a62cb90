package com.evbedor.category.fragment;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

class EmailRegisterFragment$2 implements TextWatcher {
    final EmailRegisterFragment fragment;

    /**
     * Constructor
     */
    EmailRegisterFragment$2(EmailRegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The clear button is hidden with INVISIBLE rather than GONE, so the layout keeps its
        // space when the email is empty.
        if (TextUtils.isEmpty(s)) {
            fragment.mClearEdit.setVisibility(View.INVISIBLE);
        } else {
            fragment.mClearEdit.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
