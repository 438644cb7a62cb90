package com.evbedor.category.utils;

/**
 * A styled range of a text: SpannableUtils.applySpans colours [getStart(), getEnd()) with
 * getColor() and sets the android.graphics.Typeface style getTypeface() (0 normal, 1 bold).
 */
public interface Spannable {

    /**
     * Inclusive start offset.
     */
    int getStart();

    /** Exclusive end offset. */
    int getEnd();

    int getTypeface();

    int getColor();
}
