/*
 * Gson-bound style range for a span of text: the JSON start, len, color and bold values feed the
 * Spannable getters that report the range, weight and color.
 */
package com.evbedor.category.entity;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;
import com.evbedor.category.utils.Spannable;

/**
 * 文字样式
 */
public class De implements Spannable {


    private static final String FIELD_START = "start";
    private static final String FIELD_LEN = "len";
    private static final String FIELD_COLOR = "color";
    private static final String FIELD_BOLD = "bold";
    @SerializedName(value = FIELD_START)
    public int mStart;
    @SerializedName(value = FIELD_LEN)
    public int mLen;
    @SerializedName(value = FIELD_COLOR)
    public String mColor;
    @SerializedName(value = FIELD_BOLD)
    public int mBold;

    @Override
    public int getStart() {
        return mStart;
    }

    /**
     * The end is start plus len, so start 5 and len 3 give 8.
     */
    @Override
    public int getEnd() {
        return mStart + mLen;
    }

    /**
     * Returns bold unchanged, since Gson already reads it as an int and no string parsing is
     * needed.
     */
    @Override
    public int getTypeface() {
        return mBold;
    }

    /**
     * A null or invalid mColor makes parseColor fail ("#null" when mColor is null), and the
     * 0xff017f00 fallback is returned instead.
     */
    @Override
    public int getColor() {
        int color = 0xff017f00;
        try {
            color = Color.parseColor("#" + mColor);
        } catch (Exception e) {
            color = 0xff017f00;
        }
        return color;
    }
}
