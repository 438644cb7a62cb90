/*
 * Lists an article's key words, showing each word's text, phonetic spelling and meaning plus a
 * play button. The play button streams the word's pronunciation through the application's service
 * manager, using the lowercased word in the query. Tapping a word in the row's ExtractWordEditText
 * looks it up in a popup shared by every row.
 */
package com.evbedor.category.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evbedor.category.KekeApplication;
import com.evbedor.category.R;
import com.evbedor.category.entity.ADContentKetWord;
import com.evbedor.category.widget.ADExtractWordPop;
import com.evbedor.category.widget.ExtractWordEditText;

import java.util.ArrayList;

/**
 * 文章重点词汇 adapter
 */
public class ArticleWordAdapter extends MyBaseAdapter<ADContentKetWord> {
    public ArticleWordAdapter(Context context, ArrayList<ADContentKetWord> items) {
        super(context, items);
        // With no footer, getCount equals the number of words and no status row is appended.
        footerState = FOOTER_NONE;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.lv_ad_content_item_keywords;
    }

    /**
     * A single popup is shared by all rows and created on the first word tap.
     */
    ADExtractWordPop popup;

    @Override
    protected void bindView(View view, final ADContentKetWord word, int i) {
        final ExtractWordEditText ewet = ViewHolder.findView(view, R.id.ewe_word);
        TextView tv_spell = ViewHolder.findView(view, R.id.tv_spell);
        TextView tv_meaning = ViewHolder.findView(view, R.id.tv_meaning);
        TextView tv_play = ViewHolder.findView(view, R.id.tv_play);

        ewet.setText(word.word);
        tv_spell.setText(word.spell);
        // mean must be non-null. Otherwise trim throws, and MyBaseAdapter.getView catches the
        // exception and only prints it.
        tv_meaning.setText(word.mean.trim());
        tv_play.setTag(word.word);

        // Listeners are reattached on every bind, so a recycled row plays and looks up its current
        // word rather than an earlier one.
        tv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = String.format("http://dict.example/dict/1/mp3.php?w=%s", word.word.toLowerCase());
                KekeApplication.getInstance().serviceManager.playByUriIndie(url);
            }
        });

        ewet.setOnClickWordListener(new ExtractWordEditText.OnClickWordListener() {
            @Override
            public void onClickWord(String keyword, ExtractWordEditText ew, float x, float y) {
                if (popup == null) {
                    popup = new ADExtractWordPop((Activity) context);
                }

                // An empty keyword closes the popup and stops the field from taking focus.
                if (!"".equals(keyword)) {
                    popup.lookupWord(keyword);
                } else {
                    popup.dismiss();
                    ew.requestFocus();
                    ew.setFocusable(false);
                }
            }
        });
    }
}
