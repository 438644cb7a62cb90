/*
 * Stand-in for support-v7 RecyclerView (not served at the version the FloatingActionButton package was built
 * against): only the two members com.melnykov.fab 1.3.0 links to, setOnScrollListener and OnScrollListener
 * (onScrollStateChanged, onScrolled). The app has no RecyclerView, so the view itself lays out nothing.
 */
package android.support.v7.widget;

import android.content.Context;
import android.view.ViewGroup;

public class RecyclerView extends ViewGroup {
    private OnScrollListener scrollListener;

    public RecyclerView(Context context) {
        super(context);
    }

    /**
     * This stub never calls the listener, unlike RecyclerView, which calls it while scrolling.
     */
    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }
}
