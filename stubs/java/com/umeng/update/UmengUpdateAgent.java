/*
 * Stand-in for Umeng's self-update service (UmengUpdateAgent). The check for a newer build is an outside
 * service: the stand-in finds nothing to update and shows nothing.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void update(Context context) {
    }
}
