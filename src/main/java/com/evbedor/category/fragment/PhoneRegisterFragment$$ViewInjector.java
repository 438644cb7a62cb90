/*
 * Binds the seven view fields of PhoneRegisterFragment to views in a layout source, and clears
 * them again. inject looks up each required id, casts the view to the field's declared type and
 * stores it on the target. reset sets the same seven fields back to null, so the fragment must not
 * touch them after reset until inject runs again.
 */
package com.evbedor.category.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.evbedor.category.R;

public class PhoneRegisterFragment$$ViewInjector<T extends com.evbedor.category.fragment.PhoneRegisterFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup reuses the local view, and the quoted field name is the label ButterKnife puts
    // in its error when the id is absent from the source.
    view = finder.findRequiredView(source, R.id.user_phone, "field 'mUserPhone'");
    target.mUserPhone = finder.castView(view, R.id.user_phone, "field 'mUserPhone'");
    view = finder.findRequiredView(source, R.id.user_name, "field 'mUserName'");
    target.mUserName = finder.castView(view, R.id.user_name, "field 'mUserName'");
    view = finder.findRequiredView(source, R.id.user_password, "field 'mUserPassword'");
    target.mUserPassword = finder.castView(view, R.id.user_password, "field 'mUserPassword'");
    view = finder.findRequiredView(source, R.id.register_next, "field 'mRegisterNext'");
    target.mRegisterNext = finder.castView(view, R.id.register_next, "field 'mRegisterNext'");
    view = finder.findRequiredView(source, R.id.check_num, "field 'mCheckNum'");
    target.mCheckNum = finder.castView(view, R.id.check_num, "field 'mCheckNum'");
    view = finder.findRequiredView(source, R.id.send_num, "field 'mSendNum'");
    target.mSendNum = finder.castView(view, R.id.send_num, "field 'mSendNum'");
    view = finder.findRequiredView(source, R.id.hide_password, "field 'mHidePassword'");
    target.mHidePassword = finder.castView(view, R.id.hide_password, "field 'mHidePassword'");
  }

  /**
   * Nulls every field that inject filled, so the target stops holding views from a destroyed
   * layout.
   */
  @Override public void reset(T target) {
    target.mUserPhone = null;
    target.mUserName = null;
    target.mUserPassword = null;
    target.mRegisterNext = null;
    target.mCheckNum = null;
    target.mSendNum = null;
    target.mHidePassword = null;
  }
}
