/*
 * Builds a dialog whose only content is a ProgressBar; back dismisses it, but touches outside it
 * do not.
 */
package com.evbedor.category.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A modal spinner shown while a screen loads.
 */
public class LoadingProgressDialog extends Dialog {
    public LoadingProgressDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }
}
