package com.evbedor.category.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Converts dp values to pixels with the screen density.
 */
public class DensityUtil {

    /**
     * Same result as dp2px(Context, float).
     */
    public static int dip2px(Context context, float dp) {
        return dp2px(context.getResources(), dp);
    }

    public static int dp2px(Context context, float dp) {
        return dp2px(context.getResources(), dp);
    }

    /** Rounded to the nearest pixel, e.g. 10dp at density 1.5 gives 15px. */
    public static int dp2px(Resources resources, float dp) {
        // For a negative dp the cast truncates toward zero after the shift, e.g. -10dp at density
        // 1.5 gives -15 + 0.5 = -14.5, which becomes -14px.
        return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
    }
}
