/*
 * Flows children into rows the way text wraps. onMeasure and onLayout walk the children by the
 * same rule: skip GONE children, count margins, and start a new row when the next child would pass
 * the right padding and the row already holds something. Because of that shared rule, the places
 * layout chooses match the size that was measured. onLayout reads back the child sizes stored by
 * onMeasure, so it depends on a measure pass having run first. The layout-param overrides make
 * every child carry MarginLayoutParams, which both passes cast to.
 */
package com.evbedor.category.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right in rows, starting a new row when the next child does not
 * fit the width, like words of a sentence. Children keep their own sizes and margins.
 */
public class TextGroupView extends ViewGroup {

    public TextGroupView(Context context) {
        super(context);
    }

    public TextGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With an unspecified width there is no edge to wrap at, so all children stay in one row
        // and the width is the sum of theirs.
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int maxRight = widthSize - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Children are measured against this view's specs minus its padding and their margins.
            // A wrap_content child is therefore limited to the inner width rather than exceeding
            // it.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A child that does not fit starts a new row, unless it is the first on its row; x >
            // getPaddingLeft() stops an over-wide child from leaving an empty row above it.
            // Example with inner width 100 and no padding: children 60 and 50 wide land on two
            // rows, and rows 30 and 40 tall give a height of 70.
            if (!unbounded && x + w > maxRight && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            x += w;
            rowHeight = Math.max(rowHeight, h);
            // widest is a right edge that already includes the left padding, so only the right
            // padding is added when sizing.
            widest = Math.max(widest, x);
        }
        // resolveSize gives the spec's size under EXACTLY, the content size capped by the spec
        // under AT_MOST, and the content size under UNSPECIFIED.
        int width = resolveSize(widest + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(y + rowHeight + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The width comes from the final bounds r - l; when it equals the measured width, rows
        // break exactly where onMeasure counted them.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // This is the same wrap test as in onMeasure, so a change to either must be made in
            // both.
            if (x + w > maxRight && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            // Margins only offset the child inside its slot; the full slot width w, margins
            // included, is what moves x on.
            int left = x + lp.leftMargin;
            int top = y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Children added with other params fail this check and are converted by
        // generateLayoutParams, so the casts in onMeasure and onLayout hold.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof MarginLayoutParams) {
            // Keeps the margins when the given params already have them.
            return new MarginLayoutParams((MarginLayoutParams) p);
        }
        return new MarginLayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Lets layout XML set layout_margin attributes on children.
        return new MarginLayoutParams(getContext(), attrs);
    }
}
