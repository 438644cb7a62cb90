/*
 * Base for list rows that inflate their own layout into a LinearLayout. Each constructor stores
 * the context, gets a LayoutInflater and then calls the subclass's initViews. After that, callers
 * fill the row through bind.
 */
package com.evbedor.category.utils.itemview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class BaseItemView extends LinearLayout {
    protected LayoutInflater inflater;
    protected Context context;
    protected OnClickListener clickListener;

    public BaseItemView(Context context) {
        super(context);
        this.context = context;
        this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // initViews runs inside the super constructor, before the subclass's field initializers
        // run, so any subclass field it assigns must not have an initializer of its own or it
        // would be reset afterwards.
        initViews();
    }


    public BaseItemView(Context context, OnClickListener clickListener) {
        super(context);
        this.context = context;
        this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The listener is stored before initViews so subclasses can hand it to views while
        // building them; with the one-argument constructor it stays null.
        this.clickListener = clickListener;
        initViews();
    }

    public abstract void bind(Object itemBean, boolean isEditMode);

    protected void setTextIfNotNull(String str, TextView tv) {
        if (str != null && tv != null) {
            tv.setText(str);
        }
    }

    protected abstract void initViews();

}
