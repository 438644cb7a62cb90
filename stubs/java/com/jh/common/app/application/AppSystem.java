/* Stand-in for the com.jh helper library's AppSystem: gives the running application's Context. */
package com.jh.common.app.application;

import android.content.Context;

public class AppSystem {
    private static final AppSystem INSTANCE = new AppSystem();

    public static AppSystem getInstance() {
        return INSTANCE;
    }

    /** The process's Application, read from the framework's ActivityThread. */
    public Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
