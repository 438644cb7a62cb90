package com.evbedor.category.fragment;

import android.view.View;

/**
 * Holds the validated values until the user confirms the email in the dialog.
 */
class EmailRegisterFragment$6 implements View.OnClickListener {
    final EmailRegisterFragment fragment;
    final String email;
    final String name;
    final String password;

    /**
     * Constructor
     */
    EmailRegisterFragment$6(EmailRegisterFragment fragment, String email, String name, String password) {
        this.fragment = fragment;
        this.email = email;
        this.name = name;
        this.password = password;
    }

    @Override
    public void onClick(View v) {
        // Runs only after the user confirms the email is correct.
        fragment.registerCustomer(email, name, password);
    }
}
