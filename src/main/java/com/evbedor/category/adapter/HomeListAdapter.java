/*
 * Binds home-list ProgramDetail rows into item_home. Each row shows a downloaded marker, a
 * thumbnail, a title, the update time, a hit count, the audio size, read/unread title colours and
 * an edit-mode checkbox. Read state is looked up in ReadDbAdapter on every bind, while the theme
 * is fixed at construction. The current_iscover preference decides whether titles lose their
 * prefix up to the first colon. That preference is reread in setItems and notifyDataSetChanged, so
 * a change shows on the next refresh.
 */
package com.evbedor.category.adapter;

import android.content.Context;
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

import java.util.ArrayList;

public class HomeListAdapter extends MyBaseAdapter<ProgramDetail> {

    private final ReadDbAdapter readDb;
    public boolean editMode = false;
    public final int theme;
    private boolean stripTitlePrefix;

    public HomeListAdapter(Context context, ArrayList<ProgramDetail> items) {
        super(context, items);
        readDb = ReadDbAdapter.getInstance(context);
        theme = SPUtil.get("theme", R.style.ThemeDeepBlue);
        // Controls title stripping; it is kept in step with the preference whenever the data is
        // refreshed.
        stripTitlePrefix = SPUtil.get("current_iscover", false);
    }

    @Override
    public void setItems(ArrayList<ProgramDetail> newItems) {
        super.setItems(newItems);
        // super.setItems notifies through BaseAdapter directly, bypassing the override below, so
        // the flag is reread here.
        stripTitlePrefix = SPUtil.get("current_iscover", false);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Rows are rebound later during layout, so they see the value read here.
        stripTitlePrefix = SPUtil.get("current_iscover", false);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.item_home;
    }

    @Override
    protected void bindView(View view, ProgramDetail item, int index) {
        final View isDownload = ViewHolder.findView(view, R.id.isDownload);
        ImageView icon = ViewHolder.findView(view, R.id.image);
        TextView title = ViewHolder.findView(view, R.id.title);
        TextView time = ViewHolder.findView(view, R.id.time);
        TextView clickNum = ViewHolder.findView(view, R.id.click_num);
        TextView size = ViewHolder.findView(view, R.id.size);
        CheckBox checkBox = ViewHolder.findView(view, R.id.checkBox);
        
        // already downloaded
        if (item.getAppStatus() == ProgramDetail.SUCCESS) {
            isDownload.setVisibility(View.VISIBLE);
        } else {
            isDownload.setVisibility(View.GONE);
        }

        // mThumb must be non-null. A null makes equals throw, and the base getView swallows that.
        if (item.mThumb.equals("")) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(item.mThumb, icon);
        }

        try {
            if (stripTitlePrefix) {
                // For example, "Lesson 3: Greetings" becomes " Greetings" (the space is kept). A
                // title with no colon gives indexOf -1, so substring(0) keeps the whole title.
                title.setText(item.mTitle.substring(item.mTitle.indexOf(":") + 1));
            } else {
                title.setText(item.mTitle);
            }
        } catch (Exception ex) {
            title.setText(item.mTitle);
        }

        time.setText(item.mUpdatetime);


        if (TextUtils.isEmpty(item.mHit)) {
            clickNum.setVisibility(View.GONE);
        } else {
            clickNum.setText(item.mHit);
            clickNum.setVisibility(View.VISIBLE);
        }

        // An empty or "0" size hides the label; otherwise "3.2" is shown as "3.2M".
        if (TextUtils.isEmpty(item.mMp3size) || "0".equals(item.mMp3size)) {
            size.setVisibility(View.GONE);
        } else {
            size.setText(item.mMp3size + "M");
            size.setVisibility(View.VISIBLE);
        }

        // Night theme uses 0xff666666 for read titles and 0xffeeeeee for unread ones. Other themes
        // use 0xff999999 and 0xff212121.
        if (readDb.isRead(item.mId)) {
            if (theme == R.style.ThemeNight) {
                title.setTextColor(0xff666666);
            } else {
                title.setTextColor(0xff999999);
            }
        } else {
            if (theme == R.style.ThemeNight) {
                title.setTextColor(0xffeeeeee);
            } else {
                title.setTextColor(0xff212121);
            }
        }
        checkBox.setChecked(item.isCheck);

        // Downloaded items (SUCCESS) never show a checkbox in edit mode, though their isCheck
        // state is still applied.
        if (editMode && item.getAppStatus() != ProgramDetail.SUCCESS) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }

    }
}
