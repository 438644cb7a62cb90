/*
 * A base for support fragments. It reads the user id from preferences on attach. Toasts, progress
 * dialogs and activity transitions go to the host when the host is a BaseActivity. When the host
 * is another activity, toasts fall back to a Toast owned by the fragment, and progress calls do
 * nothing.
 */
package com.evbedor.category.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.evbedor.category.BaseActivity;
import com.evbedor.category.utils.SPUtil;

public class BaseFragment extends Fragment {

    private Toast toast;
    public static final String TAG = "TAG";
    /**
     * Read from the set_user_id preference on each attach; an empty string when unset.
     */
    public String userId;

    //动画
    @Override
    public void startActivity(Intent intent) {
        // Every startActivity from a subclass plays the BaseActivity transition after launching.
        super.startActivity(intent);
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).startAnimation();
        }
    }

    /**
     * Passing false calls Fragment.startActivity directly, which skips the transition.
     */
    public void startActivityAnimated(Intent intent, boolean animated) {
        if (animated) {
            startActivity(intent);
        } else {
            super.startActivity(intent);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        userId = SPUtil.getString("set_user_id", "");
    }

    /**
     * 显示Toast
     * @param msg : 显示信息的字符序列
     */
    public void showToast(CharSequence msg) {
        // Does nothing when detached. Non-BaseActivity hosts reuse one Toast per fragment and
        // ignore empty text.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).showToast(msg);
            } else {
                if (!TextUtils.isEmpty(msg)) {
                    if (toast == null) {
                        toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
                    } else {
                        toast.setText(msg);
                    }
                    toast.show();
                }
            }
        }
    }

    //显示进度框
    protected void showProgress() {
        FragmentActivity activity = getActivity();
        // Skipped when the fragment is detached, the activity is finishing, or the host is not a
        // BaseActivity.
        if (activity != null && !activity.isFinishing() && activity instanceof BaseActivity)
            ((BaseActivity) activity).showProgressDialog();
    }

    //隐藏进度框
    protected void hideProgress() {
        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing() && activity instanceof BaseActivity)
            ((BaseActivity) activity).closeProgressDialog();
    }
}
