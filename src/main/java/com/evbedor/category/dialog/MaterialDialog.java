package com.evbedor.category.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A plain card dialog around a caller's view: white with rounded corners, no title. The setters
 * return the dialog so they can be chained before show().
 */
public class MaterialDialog {

    private final Dialog dialog;

    public MaterialDialog(Context context) {
        dialog = new Dialog(context);
        // Has to come before setContentView, since window features can't be requested once content
        // is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable card = new GradientDrawable();
        card.setColor(0xffffffff);
        // 4 dp, which is 8 px on a density-2 screen.
        card.setCornerRadius(4 * density);
        dialog.getWindow().setBackgroundDrawable(card);
    }

    public MaterialDialog setContentView(View view) {
        dialog.setContentView(view);
        return this;
    }

    public MaterialDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /** Shows the dialog at nine tenths of the screen width. */
    public void show() {
        dialog.show();
        // Set after show(). A 1080 px wide screen gives a 972 px dialog whose height follows its
        // content.
        int width = (int) (dialog.getContext().getResources().getDisplayMetrics().widthPixels * 0.9f);
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
