/*
 * Binds eleven views of WordInfoFragment's layout to its package-private fields through
 * ButterKnife, and clears them again. inject looks up each view by id in the source and casts it
 * to the field's type. reset nulls the same fields, so the fragment keeps no views once its view
 * hierarchy is gone; WordInfoFragment triggers that from onDestroyView through ButterKnife.reset.
 */
package com.evbedor.category.fragment;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evbedor.category.R;

public class WordInfoFragment$$ViewInjector<T extends com.evbedor.category.fragment.WordInfoFragment> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.word_word, "field 'mWordWord'");
        target.mWordWord = finder.castView(view, R.id.word_word, "field 'mWordWord'");
        view = finder.findRequiredView(source, R.id.word_add, "field 'mWordAdd'");
        target.mWordAdd = finder.castView(view, R.id.word_add, "field 'mWordAdd'");
        view = finder.findRequiredView(source, R.id.word_play_en, "field 'mWordPlayEn'");
        target.mWordPlayEn = finder.castView(view, R.id.word_play_en, "field 'mWordPlayEn'");
        view = finder.findRequiredView(source, R.id.word_pron, "field 'mWordPron'");
        target.mWordPron = finder.castView(view, R.id.word_pron, "field 'mWordPron'");
        view = finder.findRequiredView(source, R.id.word_mean, "field 'mWordMean'");
        target.mWordMean = finder.castView(view, R.id.word_mean, "field 'mWordMean'");
        view = finder.findRequiredView(source, R.id.ll_word, "field 'mLlWord'");
        target.mLlWord = finder.castView(view, R.id.ll_word, "field 'mLlWord'");
        view = finder.findRequiredView(source, R.id.expandableListView, "field 'mExpandableListView'");
        target.mExpandableListView = finder.castView(view, R.id.expandableListView, "field 'mExpandableListView'");
        view = finder.findRequiredView(source, R.id.content, "field 'mContent'");
        target.mContent = finder.castView(view, R.id.content, "field 'mContent'");
        view = finder.findRequiredView(source, R.id.expand_menu, "field 'mExpandMenu'");
        target.mExpandMenu = finder.castView(view, R.id.expand_menu, "field 'mExpandMenu'");
        view = finder.findRequiredView(source, R.id.expand_text, "field 'mExpandText'");
        target.mExpandText = finder.castView(view, R.id.expand_text, "field 'mExpandText'");
        view = finder.findRequiredView(source, R.id.expand_icon, "field 'mExpandIcon'");
        target.mExpandIcon = finder.castView(view, R.id.expand_icon, "field 'mExpandIcon'");
    }

    @Override
    public void reset(T target) {
        target.mWordWord = null;
        target.mWordAdd = null;
        target.mWordPlayEn = null;
        target.mWordPron = null;
        target.mWordMean = null;
        target.mLlWord = null;
        target.mExpandableListView = null;
        target.mContent = null;
        target.mExpandMenu = null;
        target.mExpandText = null;
        target.mExpandIcon = null;
    }
}
