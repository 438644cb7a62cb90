/*
 * Builds a custom toast view in code. makeText creates the toast, lays an icon over centred text
 * on a rounded, partly transparent black panel, and keeps both child views so setIcon and setText
 * can change them later. The icon stays empty until setIcon is called. A toast made with the plain
 * constructor has no such views, so setIcon and setText need one from makeText.
 */
package com.evbedor.category.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast showing an icon above a line of text on a dark rounded panel in the middle of the
 * screen. Icon and text may be changed after show(); the shown toast follows.
 */
public class TipsToast extends Toast {

    /**
     * Set only in makeText; null for a toast made with the constructor alone.
     */
    private ImageView iconView;
    private TextView textView;

    public TipsToast(Context context) {
        super(context);
    }

    public static TipsToast makeText(Context context, String text, int duration) {
        TipsToast toast = new TipsToast(context);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        panel.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xcc000000);
        background.setCornerRadius(8 * density);
        panel.setBackgroundDrawable(background);

        toast.iconView = new ImageView(context);
        panel.addView(toast.iconView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        toast.textView = new TextView(context);
        toast.textView.setTextColor(0xffffffff);
        toast.textView.setTextSize(16);
        toast.textView.setGravity(Gravity.CENTER);
        toast.textView.setText(text);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Half the panel padding separates the text from the icon above it, e.g. 8dp of gap when
        // the padding is 16dp.
        textParams.topMargin = padding / 2;
        panel.addView(toast.textView, textParams);

        toast.setView(panel);
        // Centre gravity with zero offsets puts the panel in the middle of the screen instead of
        // the usual toast position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        return toast;
    }

    public void setIcon(int iconResId) {
        iconView.setImageResource(iconResId);
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
