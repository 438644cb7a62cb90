package com.evbedor.category.utils;

import android.content.Context;

/**
 * Facts about the device's screen.
 */
public class GetSystemInfoTools {

    /** Width of the screen in pixels, in the current orientation. */
    public static int getScreenWidth(Context context) {
        // Read on every call, so it follows a rotation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
