/*
 * Binds the eight views of the verification-code screen to the fields of
 * FindPasswordPhoneFragment. inject resolves each id in the source through the finder, which
 * requires the view to exist and casts it to the field's declared type. A layout without one of
 * these ids, or with a view of another type, therefore fails when inject runs. reset sets all
 * eight fields back to null; the fragment triggers it from onDestroyView, so its late resend
 * callbacks test mResend for null.
 */
package com.evbedor.category.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evbedor.category.R;

public class FindPasswordPhoneFragment$$ViewInjector<T extends com.evbedor.category.fragment.FindPasswordPhoneFragment> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.phone_desc, "field 'mPhoneDesc'");
        target.mPhoneDesc = finder.castView(view, R.id.phone_desc, "field 'mPhoneDesc'");
        view = finder.findRequiredView(source, R.id.email_desc, "field 'mEmailDesc'");
        target.mEmailDesc = finder.castView(view, R.id.email_desc, "field 'mEmailDesc'");
        view = finder.findRequiredView(source, R.id.security_code, "field 'mSecurityCode'");
        target.mSecurityCode = finder.castView(view, R.id.security_code, "field 'mSecurityCode'");
        view = finder.findRequiredView(source, R.id.resend, "field 'mResend'");
        target.mResend = finder.castView(view, R.id.resend, "field 'mResend'");
        view = finder.findRequiredView(source, R.id.password, "field 'mPassword'");
        target.mPassword = finder.castView(view, R.id.password, "field 'mPassword'");
        view = finder.findRequiredView(source, R.id.hide_password, "field 'mHidePassword'");
        target.mHidePassword = finder.castView(view, R.id.hide_password, "field 'mHidePassword'");
        view = finder.findRequiredView(source, R.id.user_name, "field 'mUserName'");
        target.mUserName = finder.castView(view, R.id.user_name, "field 'mUserName'");
        view = finder.findRequiredView(source, R.id.submit, "field 'mSubmit'");
        target.mSubmit = finder.castView(view, R.id.submit, "field 'mSubmit'");
    }

    /**
     * Must null the same fields that inject sets; each field added to inject needs a matching line
     * here.
     */
    @Override
    public void reset(T target) {
        target.mPhoneDesc = null;
        target.mEmailDesc = null;
        target.mSecurityCode = null;
        target.mResend = null;
        target.mPassword = null;
        target.mHidePassword = null;
        target.mUserName = null;
        target.mSubmit = null;
    }
}
