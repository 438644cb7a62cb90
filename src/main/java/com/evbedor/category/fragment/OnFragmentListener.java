/*
 * Callbacks a host activity provides to fragments: switching the theme, naming the current theme
 * and applying a primary color.
 */
package com.evbedor.category.fragment;

public interface OnFragmentListener {

    /**
     * 切换主题
     */
    public void switchTheme();

    /**
     * 获取主题名字
     */
    public String getThemeName();

    public void applyThemeColor(int primaryColor);

}
