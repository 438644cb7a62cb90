/*
 * Keeps an int count between two buttons built in code. init reads the range and start number from
 * layout attributes, adds "-", the number text and "+", and then shows the start number through
 * setNum. setNum is the only place num changes: it clamps the value, updates the text and disables
 * the button at each end of the range. Only onClick also calls the listener.
 */
package com.evbedor.category.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evbedor.category.R;

/**
 * A number between a "-" and a "+" button. Each tap moves it by one within minNum..maxNum and
 * tells the OnNumChangeListener; setNum and reset change it without telling the listener.
 * The range and the start number come from the layout (attrs minNum, maxNum, startNum).
 */
public class PlusMinusNum extends LinearLayout implements View.OnClickListener {

    private int minNum = 1;
    private int maxNum = 9;
    private int startNum = 1;
    private int num;

    private Button minusButton;
    private Button plusButton;
    private TextView numView;
    private OnNumChangeListener listener;

    public interface OnNumChangeListener {
        void onNumChange(View v, int num);
    }

    public PlusMinusNum(Context context) {
        super(context);
        init(context, null);
    }

    public PlusMinusNum(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PlusMinusNum);
            minNum = a.getInt(R.styleable.PlusMinusNum_minNum, minNum);
            maxNum = a.getInt(R.styleable.PlusMinusNum_maxNum, maxNum);
            // startNum defaults to the minNum just read, not to the field's 1, so a layout giving
            // only minNum="3" starts at 3. An out-of-range startNum is clamped later by setNum.
            startNum = a.getInt(R.styleable.PlusMinusNum_startNum, minNum);
            a.recycle();
        } else {
            startNum = minNum;
        }

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        int buttonSize = (int) (40 * density);

        minusButton = new Button(context);
        minusButton.setText("-");
        minusButton.setOnClickListener(this);
        addView(minusButton, new LayoutParams(buttonSize, buttonSize));

        numView = new TextView(context);
        numView.setGravity(Gravity.CENTER);
        numView.setTextSize(18);
        numView.setTextColor(0xff333333);
        addView(numView, new LayoutParams(buttonSize, LayoutParams.WRAP_CONTENT));

        plusButton = new Button(context);
        plusButton.setText("+");
        plusButton.setOnClickListener(this);
        addView(plusButton, new LayoutParams(buttonSize, buttonSize));

        // Runs last because setNum touches numView and both buttons, which would still be null any
        // earlier.
        setNum(startNum);
    }

    public void setOnNumChangeListener(OnNumChangeListener listener) {
        this.listener = listener;
    }

    /** Shows num, kept within the range. */
    public void setNum(int num) {
        // With the range 1..9, setNum(12) shows 9 and disables "+", and setNum(0) shows 1 and
        // disables "-".
        this.num = Math.max(minNum, Math.min(num, maxNum));
        numView.setText(String.valueOf(this.num));
        minusButton.setEnabled(this.num > minNum);
        plusButton.setEnabled(this.num < maxNum);
    }

    /** Goes back to the start number. */
    public void reset() {
        setNum(startNum);
    }

    @Override
    public void onClick(View v) {
        int next = v == plusButton ? num + 1 : num - 1;
        // A step that would leave the range is dropped before setNum, so the listener never hears
        // of a tap that cannot move the count.
        if (next < minNum || next > maxNum) {
            return;
        }
        setNum(next);
        if (listener != null) {
            // Passes num after clamping, and this view rather than the tapped button.
            listener.onNumChange(this, num);
        }
    }
}
