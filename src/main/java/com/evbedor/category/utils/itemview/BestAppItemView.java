/*
 * Catalogue list row that inflates the game item layout and hands every view update to a
 * BaseItemViewManager, which owns the download button logic.
 */
package com.evbedor.category.utils.itemview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.evbedor.category.R;
import com.evbedor.category.entity.ProgramDetail;

/**
 * 精品推荐列表项
 */
public class BestAppItemView extends BaseItemView {
    protected ProgramDetail programDetail;
    protected View itemView;
    protected BaseItemViewManager manager;

    public BestAppItemView(Context context, OnClickListener clickListener) {
        super(context, clickListener);
    }

    public BestAppItemView(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        // This method runs from the super constructor; manager therefore gets its value there,
        // which is why the field has no initializer.
        itemView = inflater.inflate(R.layout.item_game, null);
        addView(itemView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The manager receives the click listener that the two-argument super constructor stored
        // before calling this method; with the one-argument constructor it is null.
        manager = new BaseItemViewManager(this.context, itemView, clickListener);
    }

    @Override
    public void bind(Object itemBean, boolean isEditMode) {
        programDetail = (ProgramDetail) itemBean;
        if (programDetail != null) {
            // Non-null items are passed to the manager; the edit-mode flag is not used by this
            // row.
            manager.bind(itemBean);
        }
    }
}
