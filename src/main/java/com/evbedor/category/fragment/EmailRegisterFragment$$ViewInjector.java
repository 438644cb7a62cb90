/*
 * Binds the registration fragment's six view fields to views found under a source by resource id,
 * and clears them again. inject looks up each id with findRequiredView, which fails with the
 * quoted field description if the view is absent. castView then converts the view to the field's
 * type. reset sets every field back to null. EmailRegisterFragment calls inject right after
 * inflating its layout and reset in onDestroyView, so the fields are usable only between those two
 * calls.
 */
package com.evbedor.category.fragment;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evbedor.category.R;

public class EmailRegisterFragment$$ViewInjector<T extends EmailRegisterFragment> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.user_email, "field 'mUserEmail'");
        target.mUserEmail = finder.castView(view, R.id.user_email, "field 'mUserEmail'");
        view = finder.findRequiredView(source, R.id.user_name, "field 'mUserName'");
        target.mUserName = finder.castView(view, R.id.user_name, "field 'mUserName'");
        view = finder.findRequiredView(source, R.id.user_password, "field 'mUserPassword'");
        target.mUserPassword = finder.castView(view, R.id.user_password, "field 'mUserPassword'");
        view = finder.findRequiredView(source, R.id.register_next, "field 'mRegisterNext'");
        target.mRegisterNext = finder.castView(view, R.id.register_next, "field 'mRegisterNext'");
        view = finder.findRequiredView(source, R.id.clear_edit, "field 'mClearEdit'");
        // mClearEdit is declared as a plain View, so the found view is assigned without a cast.
        target.mClearEdit = view;
        view = finder.findRequiredView(source, R.id.hide_password, "field 'mHidePassword'");
        target.mHidePassword = finder.castView(view, R.id.hide_password, "field 'mHidePassword'");
    }

    /**
     * Nulling the fields drops the fragment's references to views that no longer exist once its
     * view is destroyed.
     */
    @Override public void reset(T target) {
        target.mUserEmail = null;
        target.mUserName = null;
        target.mUserPassword = null;
        target.mRegisterNext = null;
        target.mClearEdit = null;
        target.mHidePassword = null;
    }
}
