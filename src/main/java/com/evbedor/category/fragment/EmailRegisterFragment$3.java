package com.evbedor.category.fragment;

import android.view.View;

class EmailRegisterFragment$3 implements View.OnClickListener {
    final EmailRegisterFragment fragment;

    /**
     * Constructor
     */
    EmailRegisterFragment$3(EmailRegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Clearing the text fires the TextWatcher, which then hides this clear button.
        fragment.mUserEmail.setText("");
    }
}
