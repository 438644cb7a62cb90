/*
 * Generic base for list adapters that holds the items and inflates getLayoutResId() for each row,
 * passing binding to the subclass's bindView. Unless footerState is FOOTER_NONE, one extra last
 * row acts as a footer that shows loading, complete or error status. ViewHolder.findView stores a
 * SparseArray of child views in each row's tag. getView relies on that tag to tell a bound item
 * row it can reuse. showLoading and showMessage act on the footer most recently inflated by
 * getView, so a footer row must have been drawn first.
 */
package com.evbedor.category.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evbedor.category.R;

import java.util.ArrayList;

public abstract class MyBaseAdapter<T> extends BaseAdapter {
    /**
     * Only LOADING, COMPLETE and ERROR give a visible footer. IDLE, PENDING and RESERVED still add
     * the extra row but keep it hidden. FOOTER_NONE removes the row entirely.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_COMPLETE = 2;
    public static final int STATE_PENDING = 3;
    public static final int FOOTER_NONE = 4;
    public static final int STATE_ERROR = 5;
    public static final int STATE_RESERVED = 6;

    protected Context context;
    private LayoutInflater inflater;
    protected int footerState = FOOTER_NONE;
    private LinearLayout footerView;
    protected String loadingText;
    protected String completeText;
    protected ArrayList<T> items = new ArrayList<T>();

    public MyBaseAdapter(Context context, ArrayList<T> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.loadingText = "加载中...";
        this.completeText = "已加载完毕";
    }

    /**
     * The new state does not redraw the list by itself; the caller must notify the adapter.
     */
    public void setFooterState(int state) {
        this.footerState = state;
    }

    public int getFooterState() {
        return this.footerState;
    }

    public void setItems(ArrayList<T> newItems) {
        this.items = newItems;
        // Uses BaseAdapter's notify directly, so subclass overrides of notifyDataSetChanged are
        // not run.
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count;
        // Null items give 0 in either state, so no footer appears. For example, 10 items with
        // STATE_LOADING give 11 rows.
        if (footerState == FOOTER_NONE) {
            count = (items != null) ? items.size() : 0;
        } else {
            // one extra row for the footer
            count = (items != null) ? items.size() + 1 : 0;
        }
        return count;
    }

    @Override
    public T getItem(int i) {
        T item;
        try {
            // An out-of-range index, such as the footer position, returns null instead of
            // throwing.
            item = (items != null) ? items.get(i) : null;
        } catch (Exception ex) {
            item = null;
        }
        return item;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View layout;
        // The footer is the last position. It is freshly inflated every time rather than recycled,
        // and is kept in footerView for showLoading and showMessage.
        if (i == getCount() - 1 && footerState != FOOTER_NONE) {
            LayoutInflater mInflater = LayoutInflater.from(viewGroup.getContext());
            footerView = (LinearLayout) mInflater.inflate(R.layout.list_foot, viewGroup, false);
            ProgressBar mProgressBar = (ProgressBar) footerView.findViewById(R.id.progressbar);
            TextView txtStatus = (TextView) footerView.findViewById(R.id.text);
            int state = getFooterState();
            switch (state) {
                case STATE_LOADING:
                    // showLoading works on the footerView just inflated above.
                    showLoading(loadingText);
                    break;
                case STATE_COMPLETE:
                    footerView.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                    txtStatus.setVisibility(View.VISIBLE);
                    txtStatus.setText(completeText);
                    break;
                case STATE_ERROR:
                    footerView.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                    txtStatus.setVisibility(View.VISIBLE);
                    txtStatus.setText("加载出错了");
                    break;
                default:
                    mProgressBar.setVisibility(View.GONE);
                    footerView.setVisibility(View.GONE);
                    txtStatus.setVisibility(View.GONE);
            }
            layout = footerView;
        } else {
            // Only views tagged by findView are reused. Footer views get no tag here, so they are
            // never rebound as item rows.
            if(view==null||view.getTag()==null) {
                layout = inflater.inflate(getLayoutResId(), viewGroup, false);
            }else{
                layout=view;
            }

            try {
                // A failing bindView is printed and swallowed, which leaves the row partly bound
                // instead of crashing the list.
                bindView(layout, getItem(i), i);
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
        return layout;
    }

    protected abstract int getLayoutResId();

    protected abstract void bindView(View view, T item, int position);

    public View getFooterView() {
        return footerView;
    }

    /**
     * Needs footerView to exist already; empty text falls back to loadingText.
     */
    public void showLoading(String text) {
        ProgressBar mProgressBar = (ProgressBar) footerView.findViewById(R.id.progressbar);
        TextView textStatus = (TextView) footerView.findViewById(R.id.text);
        footerView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        textStatus.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(text)) {
            textStatus.setText(loadingText);
        } else {
            textStatus.setText(text);
        }
    }

    public void showMessage(String text) {
        ProgressBar mProgressBar = (ProgressBar) footerView.findViewById(R.id.progressbar);
        TextView textStatus = (TextView) footerView.findViewById(R.id.text);
        footerView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        textStatus.setVisibility(View.VISIBLE);
        textStatus.setText(text);
    }

    public void replaceItems(ArrayList<T> items) {
        this.items = items;
        // Goes through this.notifyDataSetChanged, so subclass overrides run, unlike setItems.
        this.notifyDataSetChanged();
    }

    public void addItem(T item) {
        if(this.items ==null){
            items=new ArrayList<T>();
        }
        this.items.add(item);
        this.notifyDataSetChanged();
    }

    public void removeItem(T item) {
        if (this.items != null) {
            // Removes only the first element that equals the given item.
            this.items.remove(item);
            this.notifyDataSetChanged();
        }
    }

    public static class ViewHolder {
        // caches child views by id in the container's tag
        @SuppressWarnings("unchecked")
        public static <D extends View> D findView(View container, int id) {
            // The tag must be null or a SparseArray; a view tagged with anything else makes this
            // cast throw.
            SparseArray<View> holder = (SparseArray<View>) container.getTag();
            if (holder == null) {
                holder = new SparseArray<View>();
                container.setTag(holder);
            }
            View childView = holder.get(id);
            if (childView == null) {
                childView = container.findViewById(id);
                holder.put(id, childView);
            }
            return (D) childView;
        }
    }
}
