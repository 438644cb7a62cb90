/*
 * Builds SpannableString objects that style part of a text. Each range setter copies the input
 * into a new SpannableString, checks the range, and attaches one span over [start, end) with
 * SPAN_EXCLUSIVE_EXCLUSIVE; setColorAndStyle attaches two. highlightKeyword compiles a whole-word,
 * case-insensitive pattern and passes its matcher to highlightMatches, which colors every match.
 * applySpans applies a color and a style from each entry of a list. The range setters return null
 * for empty text or a bad range, while the match-based methods return an unstyled copy when there
 * is nothing to style.
 */
package com.evbedor.category.utils;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SpannableString工具类，
 */
public class SpannableUtils {
    /**
     * Holds the last SpannableString made by createSpannable or a range setter. Each such call
     * replaces it, so it points to the object that call returned, and it is shared by every caller
     * of this class.
     */
    private static SpannableString spannable = null;

    /**
     * Private, so the class is used only through its static methods.
     */
    private SpannableUtils() {
    }

    /**
     * 生成一个span
     *
     * @param string 文本
     * @return SpannableString
     */
    public static SpannableString createSpannable(String string) {
        // Null and empty text both give null rather than an empty SpannableString.
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        spannable = null;
        spannable = new SpannableString(string);
        return spannable;
    }

    /**
     * 设置文字大小
     *
     * @param string 文本
     * @param start  起始位置
     * @param end    结束位置
     * @param size   文字大小，单位px
     * @return SpannableString
     */

    public static SpannableString setAbsoluteSize(String string, int start, int end, int size) {
        // Accepts only 0 <= start < end <= length and a positive pixel size. For example, "Hello"
        // with start 1, end 3 and size 40 enlarges "el", while start 3, end 3 returns null.
        if (TextUtils.isEmpty(string) || size <= 0 || (start >= end) || start < 0 || end > string.length()) {
            return null;
        }
        spannable = null;
        spannable = new SpannableString(string);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(size);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted exactly at start or end outside the
        // span.
        spannable.setSpan(sizeSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * 为文字设置下标样式
     *
     * @param string 文本
     * @param start  起始位置
     * @param end    结束位置
     * @return SpannableString
     */
    public static SpannableString setSubscript(String string, int start, int end) {
        // Uses the same range rule as the other setters. end is exclusive, so an end equal to the
        // text length styles up to and including the last character.
        if (TextUtils.isEmpty(string) || start < 0 || end > string.length() || start >= end) {
            return null;
        }
        spannable = null;
        spannable = new SpannableString(string);
        SubscriptSpan subscript = new SubscriptSpan();
        spannable.setSpan(subscript, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * 为文字设置上标样式
     *
     * @param string 文本
     * @param start  起始位置
     * @param end    结束位置
     * @return SpannableString
     */
    public static SpannableString setSuperscript(String string, int start, int end) {
        if (TextUtils.isEmpty(string) || start < 0 || end > string.length() || start >= end) {
            return null;
        }
        spannable = null;
        spannable = new SpannableString(string);
        SuperscriptSpan superscript = new SuperscriptSpan();
        spannable.setSpan(superscript, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * 为文字设置删除线样式
     *
     * @param string 文本
     * @param start  起始位置
     * @param end    结束位置
     * @return SpannableString
     */
    public static SpannableString setStrikethrough(String string, int start, int end) {
        if (TextUtils.isEmpty(string) || start < 0 || end > string.length() || start >= end) {
            return null;
        }
        spannable = null;
        spannable = new SpannableString(string);
        StrikethroughSpan line = new StrikethroughSpan();
        spannable.setSpan(line, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * 为文字设置下划线样式
     *
     * @param string 文本
     * @param start  起始位置
     * @param end    结束位置
     * @return SpannableString
     */
    public static SpannableString setUnderline(String string, int start, int end) {
        if (TextUtils.isEmpty(string) || start < 0 || end > string.length() || start >= end) {
            return null;
        }
        spannable = null;
        spannable = new SpannableString(string);
        UnderlineSpan underline = new UnderlineSpan();
        spannable.setSpan(underline, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * 为文字设置加粗样式
     *
     * @param string 文本
     * @param start  起始位置
     * @param end    结束位置
     * @return SpannableString
     */
    public static SpannableString setBold(CharSequence string, int start, int end) {
        // This setter takes a CharSequence, so the result of another builder can be passed in. Its
        // spans are kept, because SpannableString copies spans from a Spanned source. The
        // String-typed setters cannot be chained this way.
        if (TextUtils.isEmpty(string) || start < 0 || end > string.length() || start >= end) {
            return null;
        }
        spannable = null;
        spannable = new SpannableString(string);
        StyleSpan bold = new StyleSpan(Typeface.BOLD);
        spannable.setSpan(bold, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * 为文字设置斜体样式
     *
     * @param string 文本
     * @param start  起始位置
     * @param end    结束位置
     * @return SpannableString
     */
    public static SpannableString setItalic(String string, int start, int end) {
        if (TextUtils.isEmpty(string) || start < 0 || end > string.length() || start >= end) {
            return null;
        }
        spannable = null;
        spannable = new SpannableString(string);
        StyleSpan italic = new StyleSpan(Typeface.ITALIC);//斜体
        spannable.setSpan(italic, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * 为文字设置粗斜体样式
     *
     * @param string 文本
     * @param start  起始位置
     * @param end    结束位置
     * @return SpannableString
     */
    public static SpannableString setBoldItalic(String string, int start, int end) {
        if (TextUtils.isEmpty(string) || start < 0 || end > string.length() || start >= end) {
            return null;
        }
        spannable = null;
        spannable = new SpannableString(string);
        StyleSpan boldItalic = new StyleSpan(Typeface.BOLD_ITALIC);//粗斜体
        spannable.setSpan(boldItalic, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * 为文字设置前景色
     *
     * @param string 文本
     * @param start  起始位置
     * @param end    结束位置
     * @param color  颜色，格式如：0xff00ff00
     * @return SpannableString
     */
    public static SpannableString setForegroundColor(CharSequence string, int start, int end, int color) {
        if (TextUtils.isEmpty(string) || start < 0 || end > string.length() || start >= end) {
            return null;
        }
        spannable = null;
        spannable = new SpannableString(string);
        ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(color);
        spannable.setSpan(foregroundSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * 为文字设置文本样式和前景色
     *
     * @param string 文本
     * @param start  起始位置
     * @param end    结束位置
     * @param color  颜色，格式如：0xff00ff00
     * @return SpannableString
     */
    public static SpannableString setColorAndStyle(CharSequence string, int start, int end, int style, int color) {
        if (TextUtils.isEmpty(string) || start < 0 || end > string.length() || start >= end) {
            return null;
        }
        spannable = null;
        spannable = new SpannableString(string);
        // Two separate spans cover the same range. style is a Typeface style constant passed
        // straight to StyleSpan, so style Typeface.BOLD with color 0xff00ff00 gives bold text in
        // that color.
        ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(color);
        spannable.setSpan(foregroundSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        StyleSpan italic = new StyleSpan(style);
        spannable.setSpan(italic, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Colors, with highlightColor as the foreground, each match the matcher finds from its current
     * position onward. Returns null for empty text, and an unstyled copy when the matcher is null
     * or finds nothing.
     */
    public static SpannableString highlightMatches(
            int highlightColor, CharSequence rawString, Matcher keywordMatcher) {
	        /*
         * Incoming parameter validation
	         */
        if (TextUtils.isEmpty(rawString)) {
            return null;
        } else if ((keywordMatcher == null) || (!keywordMatcher.find())) {

            // Reached when there is no matcher or it has no first match.
            return new SpannableString(rawString);
        }

        SpannableString highlightText = new SpannableString(rawString);
        // The find() in the check above has already moved to the first match. The do-while
        // therefore styles that match before it searches for the next one.
        do {
            try {

                // For "a cat and a Cat" with a case-insensitive \bcat\b matcher, this runs for
                // 2..5 and then for 12..15.
                highlightText.setSpan(
                        new ForegroundColorSpan(highlightColor),
                        keywordMatcher.start(),
                        keywordMatcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            } catch (Exception e) {
                // A failure while setting a span stops the scan but keeps the spans already set,
                // so the returned text may be only partly highlighted.
                break;
            }
        } while (keywordMatcher.find());
        return highlightText;
    }

    /**
     * For each entry, applies a ForegroundColorSpan and a StyleSpan over that entry's start and
     * end, using its color and typeface style. Returns null for empty text and a plain copy for a
     * null or empty list.
     */
    public static SpannableString applySpans(
            CharSequence rawString, ArrayList<? extends Spannable> spans) {
        if (TextUtils.isEmpty(rawString)) {
            return null;
        } else if ((spans == null) || (spans.size() == 0)) {

            return new SpannableString(rawString);
        }

        SpannableString highlightText = new SpannableString(rawString);
        for (Spannable entry : spans) {
            int start = entry.getStart();
            int end = entry.getEnd();
            // An entry that starts below 0 or ends past the text is skipped, and the later entries
            // still apply.
            if (start >= 0 && end <= rawString.length()) {
                highlightText.setSpan(
                        new ForegroundColorSpan(entry.getColor()),
                        entry.getStart(),
                        entry.getEnd(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                // getTypeface() is passed to StyleSpan, so its value is used as a Typeface style
                // constant.
                highlightText.setSpan(new StyleSpan(entry.getTypeface()), entry.getStart(), entry.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return highlightText;
    }

    /**
     * 为文字设置背景色
     *
     * @param string 文本
     * @param start  起始位置
     * @param end    结束位置
     * @param color  颜色，格式如：0xff00ff00
     * @return SpannableString
     */
    public static SpannableString setBackgroundColor(CharSequence string, int start, int end, int color) {
        if (TextUtils.isEmpty(string) || start < 0 || end > string.length() || start >= end) {
            return null;
        }
        spannable = null;
        spannable = new SpannableString(string);
        BackgroundColorSpan backgroundSpan = new BackgroundColorSpan(color);
        spannable.setSpan(backgroundSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * 为文字设置超链接样式
     *
     * @param string 文本
     * @param start  起始位置
     * @param end    结束位置
     * @param url    超链接地址
     * @return SpannableString
     */
    public static SpannableString setUrl(CharSequence string, int start, int end, String url) {
        if (TextUtils.isEmpty(string) || start < 0 || end > string.length() || start >= end) {
            return null;
        }
        spannable = null;
        spannable = new SpannableString(string);
        URLSpan urlSpan = new URLSpan(url);
        spannable.setSpan(urlSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * 为文字设置图片样式
     *
     * @param string   文本
     * @param start    起始位置
     * @param end      结束位置
     * @param drawable 图片资源
     * @return SpannableString
     */
    public static SpannableString setImage(CharSequence string, int start, int end, Drawable drawable) {
        if (TextUtils.isEmpty(string) || start < 0 || end > string.length() || start >= end) {
            return null;
        }
        spannable = null;
        spannable = new SpannableString(string);
        // The drawable is drawn in place of the covered characters. For example, start 0 and end 1
        // on "#note" shows the image instead of "#".
        ImageSpan imgSpan = new ImageSpan(drawable);
        spannable.setSpan(imgSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * 用红色标出文本中与关键词整词匹配（忽略大小写）的部分
     */
    public static SpannableString highlightKeyword(CharSequence target, String keyword) {

	    /*
         * Incoming parameter validation
	     */
        if (TextUtils.isEmpty(target)) {
            // Unlike the other methods, an empty target gives an empty SpannableString rather than
            // null. An empty keyword gives a plain copy, so this method never returns null.
            return new SpannableString("");
        } else if (TextUtils.isEmpty(keyword)) {
            return new SpannableString(target);
        }

        // Pattern.quote makes regex characters in the keyword literal, and \b limits matches to
        // whole words. For example, keyword "cat" matches "Cat" in "A Cat sat" but not the start
        // of "category".
        Matcher keywordMatcher = Pattern.compile(
                String.format("\\b%s\\b", Pattern.quote(keyword)), Pattern.CASE_INSENSITIVE).matcher(target);

        return highlightMatches(
                0xffff0000,
                target,
                keywordMatcher
        );

    }
}
