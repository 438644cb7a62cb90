/*
 * Stand-in for Umeng's online configuration service (OnlineConfigAgent). The app only asks it to refresh and
 * reads no parameter, so the stand-in fetches nothing.
 */
package com.umeng.onlineconfig;

import android.content.Context;

public class OnlineConfigAgent {
    private static final OnlineConfigAgent instance = new OnlineConfigAgent();

    public static OnlineConfigAgent getInstance() {
        return instance;
    }

    public void updateOnlineConfig(Context context) {
    }
}
