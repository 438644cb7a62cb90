/*
 * A ListFragment base that inflates its root view once and reuses it when the view is recreated.
 * It uses layoutResId when set and ListFragment's default view otherwise. It injects annotated
 * views, stores the list in listView, and tells an optional listener the list and position once
 * the view exists. It also keeps the host context, the application, and one loading dialog shared
 * by showLoading and hideLoading.
 */
package com.evbedor.category.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evbedor.category.KekeApplication;
import com.evbedor.category.utils.LogUtil;
import com.evbedor.category.widget.LoadingProgressDialog;
import com.lidroid.xutils.ViewUtils;

public class BaseListFragment extends ListFragment {

    private OnListViewLoadingCompleteListener loadingCompleteListener;

    /**
     * Taken from the runtime subclass, so log lines name the concrete fragment.
     */
    public String className = getClass().getSimpleName();
    protected Context context;
    protected KekeApplication application;
    public View rootView;
    private LoadingProgressDialog loadingDialog;
    /**
     * 0 until setLayoutResId is called; it only takes effect before the first onCreateView, since
     * later calls reuse the cached rootView.
     */
    private int layoutResId;
    public Handler handler = new Handler();
    /**
     * Passed to the loading listener; stays 0 unless setPosition is called.
     */
    public int position = 0;

    public void setPosition(int position) {
        this.position = position;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtil.debug(className, className + " : " + className + " : onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.debug(className, className + " : " + className + " : onCreate");
        // The host activity captured at creation, used later as the dialog context.
        context = getActivity();
        application = KekeApplication.getInstance();
    }



    /**
     * 重写这个方法保持只加载一次布局
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // layoutResId 0 means no layout was set; the default list view is then used.
            if (layoutResId == 0) {
                rootView = super.onCreateView(inflater, container, savedInstanceState);
            } else {
                // Inflated with no parent, so the root element's layout_ attributes are not
                // applied against the container.
                rootView = inflater.inflate(layoutResId, null);
            }
            // Injection happens only on first inflation; reused views keep their earlier bindings.
            ViewUtils.inject(this, rootView);//注入view和事件
        } else {
            //缓存的rootView如果已有parent，需要先从parent删除
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }


    /**
     * 获取ListView，并通知加载完成监听
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // listView is null until this point, so subclasses must not read it earlier.
        listView = getListView();
        // The listener only hears about this view creation if it was set before it.
        if (loadingCompleteListener != null) {
            loadingCompleteListener.onLoadingComplete(listView, position);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void setLayoutResId(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingProgressDialog(context);
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        // Creates the dialog if none exists yet, then dismisses the dialog shared with
        // showLoading.
        if (loadingDialog == null) {
            loadingDialog = new LoadingProgressDialog(context);
        }
        loadingDialog.dismiss();
    }


    /**
     * ListView加载完成回调接口
     */
    public interface OnListViewLoadingCompleteListener {
        /**
         * Called from onViewCreated with the fragment's list and its position field.
         */
        public void onLoadingComplete(ListView listView, int position);
    }

    public void setOnListViewLoadingCompleteListener(OnListViewLoadingCompleteListener listener) {
        this.loadingCompleteListener = listener;
    }

    public ListView listView;

}
