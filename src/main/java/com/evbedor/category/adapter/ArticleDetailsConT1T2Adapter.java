/*
 * Shows article-detail content of types 1 and 2, with each Content row holding text in an
 * ExtractWordEditText and an optional image. The type string selects Chinese-only, English-only or
 * bilingual text. Bilingual text uses SpannableUtils, either with the row's des spans or with the
 * Chinese part coloured green. Tapping a word looks it up in a lazily created ADExtractWordPop.
 * Tapping an image opens PicBrowseGalleryActivity with the image URLs gathered so far in
 * imageUrls, which only grows as rows are bound. As a result, the gallery holds only images from
 * rows that have already been displayed.
 */
package com.evbedor.category.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evbedor.category.KekeApplication;
import com.evbedor.category.R;
import com.evbedor.category.activity.PicBrowseGalleryActivity;
import com.evbedor.category.entity.ADContentKetWord;
import com.evbedor.category.entity.ArticleDetailsT12;
import com.evbedor.category.utils.SPUtil;
import com.evbedor.category.utils.SpannableUtils;
import com.evbedor.category.widget.ADExtractWordPop;
import com.evbedor.category.widget.ExtractWordEditText;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章详情第1,2类型内容 adapter
 */
public class ArticleDetailsConT1T2Adapter extends BaseAdapter implements View.OnClickListener,
        ExtractWordEditText.OnClickWordListener {
    private List<ArticleDetailsT12.Content> contents;
    private String type;
    private Context context;
    private ADExtractWordPop popup;
    private ArrayList<ADContentKetWord> words = new ArrayList<ADContentKetWord>();
    /**
     * A value of 0 means keep the layout's own text size; otherwise the value is in pixels.
     */
    private int textSize;

    public ArticleDetailsConT1T2Adapter(Context context, ArrayList<ArticleDetailsT12.Content> contents, String type) {
        this.context = context;
        this.contents = contents;
        this.type = type;

        //文字大小
        int textSizeRes = SPUtil.get("aricle_text_size", 0);
        if(textSizeRes!=0){
            textSize = context.getResources().getDimensionPixelSize(textSizeRes);
        }
    }

    @Override
    public int getCount() {
        // In "单词" mode the count comes from words, which stays empty: that tab's words are shown
        // by ArticleWordAdapter, so this adapter then has no rows.
        return !"单词".equals(type) ? contents.size() : words.size();
    }

    /**
     * The size must be in pixels, because getView applies it with COMPLEX_UNIT_PX.
     */
    public void setTextSize(int size){
        textSize = size;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int i) {
        // Rows are read straight from contents by position, so getItem and getItemId carry no
        // data.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        ArticleDetailsT12.Content item = contents.get(i);

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.lv_ad_t1_2_content_item, viewGroup, false);
            holder = new ViewHolder();
            holder.text = (ExtractWordEditText) view.findViewById(R.id.ewe_text);
            // The word listener is attached only when the row is first inflated; recycled rows
            // keep it.
            holder.text.setOnClickWordListener(this);
            holder.image = (ImageView) view.findViewById(R.id.iv_img);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        if(textSize !=0){
            holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        }

        // Rows with des entries build the bilingual text from SpannableUtils.applySpans over cn,
        // placing the English line first when it exists.
        if (item.des != null && item.des.size() > 0) {
            if ("中文".equals(type)) {
                holder.text.setText(item.cn+"\n");
            }else if("英文".equals(type)){
                holder.text.setText(item.en+"\n");
            } else {
                SpannableString cnss = SpannableUtils.applySpans(item.cn, item.des);
                if(TextUtils.isEmpty(item.en)){
                    holder.text.setText(cnss+"\n");
                }else{
                    holder.text.setText(item.en +"\n"+ cnss+"\n");
                }

            }

        } else {
            if ("中文".equals(type)) {
                holder.text.setText(item.cn+"\n");
            }else if("英文".equals(type)){
                holder.text.setText(item.en+"\n");
            }else{
                // For example, en "Hi" and cn "你好" give s = "Hi\n你好\n" of length 6. Colouring from
                // 2 to 6 paints "\n你好\n" dark green (0xff006200) and leaves the English plain.
                if(!TextUtils.isEmpty(item.en)){
                    String s = item.en + "\n" + item.cn+"\n";
                    SpannableString ss = SpannableUtils.setForegroundColor(s, item.en.length(), s.length(), 0xff006200);

                    holder.text.setText(ss);
                }else{
                    holder.text.setText(item.cn+"\n");
                }

            }
        }

        if (item.img != null) {
            holder.image.setVisibility(View.VISIBLE);
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.image.setOnClickListener(this);
            // The tag carries the URL so that onClick can find the image's position in imageUrls.
            holder.image.setTag(item.img.url);
            // URLs are kept unique, in the order their rows were first bound. This keeps indexOf
            // matched to the list sent to the gallery.
            if (!imageUrls.contains(item.img.url)) {
                imageUrls.add(item.img.url);
            }
            ImageLoader.getInstance().displayImage(item.img.url, holder.image);
        } else {
            holder.image.setVisibility(View.GONE);
        }

        return view;
    }

    class ViewHolder {
        ExtractWordEditText text;
        ImageView image;
    }

    @Override
    public void onClickWord(String word, ExtractWordEditText ew, float x, float y) {
        if (popup == null) {
            // The cast requires the adapter's context to be an Activity.
            popup = new ADExtractWordPop((Activity) context);
        }

        // An empty word means the tap hit no word, so the popup closes and the field stops taking
        // focus.
        if (!"".equals(word)) {
            popup.lookupWord(word);
        } else {
            popup.dismiss();
            ew.requestFocus();
            ew.setFocusable(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_play:
                // The view's tag must hold the word as a String; it is lowercased before going
                // into the pronunciation query.
                String url = String.format("http://dict.example/dict/1/mp3.php?w=%s", ((String)view.getTag()).toLowerCase());
                KekeApplication.getInstance().serviceManager.playByUriIndie(url);
                break;
            case R.id.iv_img:
                // A single Intent is reused, and its extras are overwritten on each tap.
                if (intent == null) {
                    intent = new Intent(context, PicBrowseGalleryActivity.class);
                }
                // Gives the gallery the start position of the tapped image within the URL list
                // passed alongside it.
                intent.putExtra("index", imageUrls.indexOf(view.getTag().toString()));
                intent.putStringArrayListExtra("pic_urls", imageUrls);
                context.startActivity(intent);
                break;
        }
    }

    Intent intent;
    private ArrayList<String> imageUrls = new ArrayList<String>();

}
