/*
 * Stand-in for the YouDao native ad SDK's YouDaoAdAdapter (an ad service, not served). The stand-in serves no
 * ads: it passes the wrapped adapter through unchanged, so every position is the original one, and
 * registerAdRenderer and loadAds do nothing. Data set observers are registered on the wrapped adapter, so
 * its notifyDataSetChanged reaches the list.
 */
package com.youdao.sdk.nativeads;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

public class YouDaoAdAdapter extends BaseAdapter {
    private final Adapter adapter;

    public YouDaoAdAdapter(Context context, Adapter adapter, YouDaoNativeAdPositioning positioning) {
        this.adapter = adapter;
    }

    public void registerAdRenderer(YouDaoNativeAdRenderer renderer) {
    }

    public void loadAds(String adUnitId) {
    }

    public int getOriginalPosition(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return adapter.getView(position, convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }
}
