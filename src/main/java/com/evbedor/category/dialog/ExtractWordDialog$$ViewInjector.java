/*
 * ButterKnife injector for ExtractWordDialog: inject looks up each annotated view by id in the
 * inflated layout, casts it to the field's type and assigns it, and reset clears the same fields
 * to null. ButterKnife.inject in ExtractWordDialog.create runs it, so the fields are set before
 * any click listener is bound.
 */
package com.evbedor.category.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evbedor.category.R;

public class ExtractWordDialog$$ViewInjector<T extends ExtractWordDialog> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is absent from the layout; the quoted field name is
        // used in that error message.
        view = finder.findRequiredView(source, R.id.tv_word, "field 'mTvWord'");
        // castView checks the view against the field type; a layout element of a different class
        // fails here rather than later.
        target.mTvWord = (TextView) finder.castView(view, R.id.tv_word, "field 'mTvWord'");
        view = finder.findRequiredView(source, R.id.tv_spell, "field 'mTvSpell'");
        target.mTvSpell = (TextView) finder.castView(view, R.id.tv_spell, "field 'mTvSpell'");
        view = finder.findRequiredView(source, R.id.tv_meaning, "field 'mTvMeaning'");
        target.mTvMeaning = (TextView) finder.castView(view, R.id.tv_meaning, "field 'mTvMeaning'");
        view = finder.findRequiredView(source, R.id.play_word, "field 'mPlayWord'");
        target.mPlayWord = (ImageView) finder.castView(view, R.id.play_word, "field 'mPlayWord'");
        view = finder.findRequiredView(source, R.id.pop_loding, "field 'mPopLoding'");
        target.mPopLoding = (ProgressBar) finder.castView(view, R.id.pop_loding, "field 'mPopLoding'");
        view = finder.findRequiredView(source, R.id.ll_explain, "field 'mLlExplain'");
        target.mLlExplain = (RelativeLayout) finder.castView(view, R.id.ll_explain, "field 'mLlExplain'");
        view = finder.findRequiredView(source, R.id.plus_minus, "field 'mPlusMinus'");
        target.mPlusMinus = (TextView) finder.castView(view, R.id.plus_minus, "field 'mPlusMinus'");
        view = finder.findRequiredView(source, R.id.ll_plus_minus, "field 'mLlPlusMinus'");
        target.mLlPlusMinus = (RelativeLayout) finder.castView(view, R.id.ll_plus_minus, "field 'mLlPlusMinus'");
        view = finder.findRequiredView(source, R.id.ll_close, "field 'mLlClose'");
        target.mLlClose = (RelativeLayout) finder.castView(view, R.id.ll_close, "field 'mLlClose'");
    }

    /**
     * Nulls every field assigned by inject, so the dialog no longer holds those views.
     */
    @Override
    public void reset(T target) {
        target.mTvWord = null;
        target.mTvSpell = null;
        target.mTvMeaning = null;
        target.mPlayWord = null;
        target.mPopLoding = null;
        target.mLlExplain = null;
        target.mPlusMinus = null;
        target.mLlPlusMinus = null;
        target.mLlClose = null;
    }
}
