/*
 * Binds ProgramDetail rows into the item_new_articles layout through MyBaseAdapter's
 * getView/bindView. Each row shows a title, a category, a date, an optional thumbnail and, in edit
 * mode, a checkbox. The public showSaveTime flag decides whether the date column shows the
 * formatted save time or the item's update-time string. It also turns off the read/unread title
 * colouring. The theme is read once per adapter, so a theme change only shows in a newly built
 * adapter.
 */
package com.evbedor.category.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbedor.category.R;
import com.evbedor.category.db.ReadDbAdapter;
import com.evbedor.category.entity.ProgramDetail;
import com.evbedor.category.utils.SPUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ArticleCollectListAdapter extends MyBaseAdapter<ProgramDetail> {
    private boolean editMode;
    public boolean showSaveTime = false;

    private int theme = SPUtil.get("theme", R.style.ThemeDeepBlue);

    public ArticleCollectListAdapter(Context context, ArrayList<ProgramDetail> items) {
        super(context, items);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.item_new_articles;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Redraws every visible row, so the checkboxes appear or vanish together.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();

    }

    @Override
    protected void bindView(View view, ProgramDetail item, int i) {
        final TextView itemTitle = ViewHolder.findView(view, R.id.item_title);
        final TextView itemCat = ViewHolder.findView(view, R.id.list_cat);
        final TextView listDate = ViewHolder.findView(view, R.id.list_date);
        final ImageView itemHead = ViewHolder.findView(view, R.id.newsHead);
        CheckBox checkBox = ViewHolder.findView(view, R.id.checkBox);

        itemTitle.setText(item.mTitle);
        itemCat.setText(item.catName);

        if (showSaveTime) {
            // A saveTime of 0 means no save time was recorded, so the date view is hidden instead
            // of showing the epoch.
            if (item.saveTime == 0) {
                listDate.setVisibility(View.GONE);
            } else {
                listDate.setVisibility(View.VISIBLE);
                // saveTime is epoch milliseconds, formatted as a medium-length date in the default
                // locale.
                listDate.setText(SimpleDateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(item.saveTime)));
            }
        } else {
            listDate.setText(item.mUpdatetime);
        }


        if (TextUtils.isEmpty(item.mThumb)) {
            itemHead.setVisibility(View.GONE);
        } else {
            ImageLoader.getInstance().displayImage(item.mThumb, itemHead);
            itemHead.setVisibility(View.VISIBLE);
        }

        if (editMode) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(item.isCheck);
        } else {
            checkBox.setVisibility(View.GONE);
        }

        // Read-state colouring applies only to the update-time list. The night theme uses
        // 0xff666666 for read titles and 0xffa6a6a6 for unread ones. Other themes use 0xff999999
        // for read titles and black for unread ones.
        if (!showSaveTime) {
            ReadDbAdapter readDbAdapter = ReadDbAdapter.getInstance(context);
            //主题
            if (readDbAdapter.isRead(item.mId)) {
                if (theme == R.style.ThemeNight) {
                    itemTitle.setTextColor(0xff666666);
                } else {
                    itemTitle.setTextColor(0xff999999);
                }
            } else {
                if (theme == R.style.ThemeNight) {
                    itemTitle.setTextColor(0xffa6a6a6);
                } else {
                    itemTitle.setTextColor(Color.BLACK);
                }
            }

        }
    }
}
