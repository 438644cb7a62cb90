/*
 * Binds the views of the first find-password screen into the target's fields. inject looks up each
 * id in the source, requires that view to exist, and casts it to the field's type. reset sets both
 * fields back to null.
 */
package com.evbedor.category.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evbedor.category.R;

public class FindPasswordFirstFragment$$ViewInjector<T extends com.evbedor.category.fragment.FindPasswordFirstFragment> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.phone_num, "field 'mPhoneNum'");
        target.mPhoneNum = finder.castView(view, R.id.phone_num, "field 'mPhoneNum'");
        view = finder.findRequiredView(source, R.id.register_next, "field 'mRegisterNext'");
        target.mRegisterNext = finder.castView(view, R.id.register_next, "field 'mRegisterNext'");
    }

    @Override
    public void reset(T target) {
        target.mPhoneNum = null;
        target.mRegisterNext = null;
    }
}
