/*
 * Shows article-detail content of types 3 and 4 by binding each Content of an ArticleDetailsT34
 * into an EWListViewChildET row. Depending on type, a row shows Chinese, English or both. One row,
 * chosen through setSelectedPosition, gets a highlighted background whose colour depends on the
 * theme read in the constructor. setTextSize changes the font of all rows. Long-pressing a word
 * looks it up in a lazily created ADExtractWordPop.
 */
package com.evbedor.category.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evbedor.category.R;
import com.evbedor.category.entity.ArticleDetailsT34;
import com.evbedor.category.entity.Content;
import com.evbedor.category.utils.SPUtil;
import com.evbedor.category.utils.SpannableUtils;
import com.evbedor.category.widget.ADExtractWordPop;
import com.evbedor.category.widget.EWListViewChildET;
import com.evbedor.category.widget.ExtractWordEditText;

/**
 * 文章详情第3,4类型的 adapter
 */
public class ArticleDetailsConT3T4Adapter extends BaseAdapter implements ExtractWordEditText.OnLongPressWordListener {
    private ArticleDetailsT34 data;
    private Context context;
    private ADExtractWordPop popup;
    private String type;
    private int textSize;
    private final LayoutInflater inflater;

    public ArticleDetailsConT3T4Adapter(Context context, ArticleDetailsT34 data, String type) {
        this.data = data;
        this.context = context;
        this.type = type;

        // The preference holds a dimension resource id; 0 keeps the layout's text size.
        int textSizeRes = SPUtil.get("aricle_text_size", 0);
        if(textSizeRes!=0){
            textSize = context.getResources().getDimensionPixelSize(textSizeRes);
        }

        inflater = LayoutInflater.from(context);

        // Field initializers run before the constructor body, so this saved theme replaces the
        // ThemeDeepBlue default declared below.
        theme = SPUtil.get("theme", R.style.ThemeDeepBlue);
    }

    public void setTextSize(int size) {
        textSize = size;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        // Values from 0 to getCount() inclusive are accepted. A value equal to getCount() matches
        // no row, so no row is highlighted.
        if (position >= 0 && position <= getCount()) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Null data or contents gives zero rows, so getView never indexes into them.
        return (data == null || data.contents == null) ? 0 : data.contents.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    private int theme = R.style.ThemeDeepBlue;
    /**
     * Defaults to 0, so the first row starts highlighted.
     */
    private int selectedPosition = 0;

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        Content item = data.contents.get(position);

        if (view == null) {
            view = inflater.inflate(R.layout.lv_ad_t3_4_content_item, viewGroup, false);
            holder = new ViewHolder();
            holder.text = (EWListViewChildET) view.findViewById(R.id.ewe_text);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Every row sets its background, since a recycled view could otherwise keep an earlier
        // highlight.
        if (position == selectedPosition) {
            if (theme == R.style.ThemeNight) {
                view.setBackgroundColor(0xff404040);
            } else {
                view.setBackgroundColor(0xffffdead);
            }
        } else {
            view.setBackgroundColor(Color.TRANSPARENT);
        }

        // A size of 0 leaves the font size unchanged; otherwise it is in pixels.
        if(textSize!=0){
            holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        }


        if ("中文".equals(type)) {
            holder.text.setText(item.cn);
        } else if ("英文".equals(type)) {
            holder.text.setText(item.en);
        } else {
            // Both lines are needed for the bilingual form; a row missing one shows the other.
            if (!TextUtils.isEmpty(item.cn) && !TextUtils.isEmpty(item.en)) {
                // For example, en "Hi" and cn "你好" give "Hi\n你好" (length 5). "Hi" is bold over
                // 0–2, and "\n你好" is dark green over 2–5.
                String s = item.en + "\n" + item.cn;
                SpannableString ss = SpannableUtils.setBold(s, 0, item.en.length());
                ss = SpannableUtils.setForegroundColor(ss, item.en.length(), s.length(), 0xff006200);

                holder.text.setText(ss);
            } else {
                holder.text.setText(TextUtils.isEmpty(item.en) ? item.cn : item.en);
            }
        }

        return view;
    }

    class ViewHolder {
        EWListViewChildET text;
    }

    @Override
    public void onLongPressWord(String word, ExtractWordEditText ew, float x, float y) {
        if (popup == null) {
            // The popup is built on first use and needs an Activity context.
            popup = new ADExtractWordPop((Activity) context);
        }

        // An empty word closes the popup and removes focus from the field.
        if (!"".equals(word)) {
            popup.lookupWord(word);
        } else {
            popup.dismiss();
            ew.requestFocus();
            ew.setFocusable(false);
        }
    }
}
