package com.evbedor.category.entity;

/**
 * One entry of the theme dialog: a theme style and its name. As a CharSequence it reads as its
 * name, so an array of them can be a dialog's item list.
 */
public class TitleBackground implements CharSequence {
    public int themeId;
    public String title;

    public TitleBackground(int themeId, String title) {
        this.themeId = themeId;
        this.title = title;
    }

    /**
     * All CharSequence methods read title, so a null title makes them throw NullPointerException.
     */
    @Override
    public int length() {
        return title.length();
    }

    @Override
    public char charAt(int index) {
        return title.charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return title.subSequence(start, end);
    }

    @Override
    public String toString() {
        return title;
    }
}
