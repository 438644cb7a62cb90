/* Stand-in for the com.jh helper library's BaseToast: a short toast, shown on the main thread from any thread. */
package com.jh.app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class BaseToast {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private final CharSequence text;

    private BaseToast(Context context, CharSequence text) {
        this.context = context.getApplicationContext();
        this.text = text;
    }

    public static BaseToast getInstance(Context context, CharSequence text) {
        return new BaseToast(context, text);
    }

    public static BaseToast getInstance(Context context, int textResId) {
        return new BaseToast(context, context.getString(textResId));
    }

    public void show() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
