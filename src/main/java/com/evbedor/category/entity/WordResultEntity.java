/*
 * A located text match: it hands its start, end and color to Spannable consumers, and always
 * reports typeface 0.
 */
package com.evbedor.category.entity;

import com.evbedor.category.utils.Spannable;

/**
 * @desc 文本搜索结果-->带有位置索引信息
 */
public class WordResultEntity implements Spannable {

    public int startIndex;
    public int endIndex;

    public int color;

    @Override
    public int getStart() {
        return startIndex;
    }

    @Override
    public int getEnd() {
        return endIndex;
    }

    @Override
    public int getTypeface() {
        return 0;
    }

    @Override
    public int getColor() {
        return color;
    }
}
