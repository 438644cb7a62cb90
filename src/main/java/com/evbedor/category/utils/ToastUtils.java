/*
 * Shows system toasts from text or string resources through an application context held in a
 * static field, and shows a custom TipsToast with an icon. A single TipsToast instance is created
 * on first use and reused for later tips.
 */
package com.evbedor.category.utils;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.evbedor.category.KekeApplication;
import com.evbedor.category.R;
import com.evbedor.category.widget.TipsToast;

/**
 * Toast 封装
 *
 */
public class ToastUtils {

    /**
     * Taken from KekeApplication.getInstance() when the class is first loaded and never updated
     * afterwards.
     */
    public static Context context = KekeApplication.getInstance();
    private static TipsToast tipsToast;

    public static void showLong(String text) {
        showToast(text, Toast.LENGTH_LONG);
    }

    public static void showLongResource(int textResId) {
        showToast(context.getResources().getString(textResId), Toast.LENGTH_LONG);
    }

    public static void showShort(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public static void showShortResource(int textResId) {
        showToast(context.getResources().getString(textResId), Toast.LENGTH_SHORT);
    }

    private static void showToast(String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void showResource(int textResId,int duration){
        Toast.makeText(context,textResId,duration).show();
    }

    public static void showTips(String tips) {
        showTipsWithIcon(R.drawable.tips_k, tips);
    }

    public static void showTipsWithIcon(int iconId, String tips) {
        // On API levels below ICE_CREAM_SANDWICH the reused toast is cancelled before it is shown
        // again; later calls update its text and icon rather than creating a new toast.
        if (tipsToast != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                tipsToast.cancel();
            }
        } else {
            tipsToast = TipsToast.makeText(KekeApplication.getInstance().getBaseContext(), tips, Toast.LENGTH_LONG);
        }

        tipsToast.show();
        tipsToast.setIcon(iconId);
        tipsToast.setText(tips);
    }
}
