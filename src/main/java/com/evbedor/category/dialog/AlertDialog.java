/*
 * A reusable confirm-style dialog built in three steps: create() inflates the layout and hides
 * every part, the chainable setters fill in text and listeners and record which parts were set,
 * and show() displays the dialog and then makes visible only the parts that were set. create()
 * must run before any setter or show(), because they all use the views and the dialog it builds.
 * When no title, message or button was set, show() fills in a default title and a single
 * dismissing button, so the dialog is never empty.
 */
package com.evbedor.category.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evbedor.category.R;

public class AlertDialog {
    /**
     * Created in create(); null until then, so setters that use it before create() fail.
     */
    Dialog dialog;

    private Context context;
    private final DisplayMetrics displayMetrics;
    /** 标题 */
    private TextView titleView;
    /** 消息 */
    private TextView messageView;
    /** 积极 */
    private Button positiveButton;
    /** 消极 */
    private Button negativeButton;
    /** 分割区域 */
    private ImageView dividerLine;
    /**
     * These four flags record which setters were called; only updateViews reads them to choose
     * visibility and button backgrounds.
     */
    private boolean hasTitle = false;
    private boolean hasMessage = false;
    private boolean hasPositiveButton = false;
    private boolean hasNegativeButton = false;

    public AlertDialog(Context context) {
        this.context = context;
        displayMetrics = context.getResources().getDisplayMetrics();
    }

    /**
     * Every part starts hidden so that updateViews can reveal just the ones that were configured.
     */
    public AlertDialog create() {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.view_alertdialog, null, false);
        LinearLayout lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        titleView = (TextView) view.findViewById(R.id.txt_title);
        titleView.setVisibility(View.GONE);
        messageView = (TextView) view.findViewById(R.id.txt_msg);
        messageView.setVisibility(View.GONE);
        negativeButton = (Button) view.findViewById(R.id.btn_neg);
        negativeButton.setVisibility(View.GONE);
        positiveButton = (Button) view.findViewById(R.id.btn_pos);
        positiveButton.setVisibility(View.GONE);
        dividerLine = (ImageView) view.findViewById(R.id.img_line);
        dividerLine.setVisibility(View.GONE);
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);

        // 调整dialog背景大小
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (displayMetrics.widthPixels * 0.85),
                FrameLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public AlertDialog setTitle(String title) {
        hasTitle = true;
        // Only an exact empty string gets the fixed placeholder text; any other value, including
        // null, goes straight to setText.
        if ("".equals(title)) {
            titleView.setText("标题");
        } else {
            titleView.setText(title);
        }
        return this;
    }

    public AlertDialog setMessage(CharSequence message) {
        hasMessage = true;
        // String.equals matches only a String instance, so an empty non-String CharSequence such
        // as a StringBuilder is not replaced by the placeholder.
        if ("".equals(message)) {
            messageView.setText("内容");
        } else {
            messageView.setText(message);
        }
        return this;
    }

    public AlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        hasPositiveButton = true;
        if ("".equals(text)) {
            positiveButton.setText("确定");
        } else {
            positiveButton.setText(text);
        }
        // The caller's listener runs first and the dialog is then dismissed either way, so a null
        // listener just closes the dialog.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        return this;
    }

    public AlertDialog setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        dialog.setOnDismissListener(onDismissListener);
        return this;
    }

    public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        hasNegativeButton = true;
        if ("".equals(text)) {
            negativeButton.setText("取消");
        } else {
            negativeButton.setText(text);
        }
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * Applies the has-flags after show(); backgrounds depend on the button count: one visible
     * button gets the single-button drawable, while two get left and right drawables plus the
     * divider between them.
     */
    private void updateViews() {
        if (!hasTitle && !hasMessage) {
            titleView.setText("提示");
            titleView.setVisibility(View.VISIBLE);
        }

        if (hasTitle) {
            titleView.setVisibility(View.VISIBLE);
        }

        if (hasMessage) {
            messageView.setVisibility(View.VISIBLE);
        }

        // With no buttons configured, the positive button is given default text and a listener
        // that only dismisses, so the dialog can always be closed.
        if (!hasPositiveButton && !hasNegativeButton) {
            positiveButton.setText("确定");
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        if (hasPositiveButton && hasNegativeButton) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.alertdialog_right_selector);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setBackgroundResource(R.drawable.alertdialog_left_selector);
            dividerLine.setVisibility(View.VISIBLE);
        }

        if (hasPositiveButton && !hasNegativeButton) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
        }

        if (!hasPositiveButton && hasNegativeButton) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
        }
    }

    public void show() {
        // updateViews runs only on a real transition to showing; calling show() on a visible
        // dialog changes nothing.
        if (!dialog.isShowing()) {
            dialog.show();
            updateViews();
        }
    }
}
