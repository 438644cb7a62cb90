package com.evbedor.category.widget;

import android.app.Activity;
import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list whose rows hold text (EWListViewChildET, which leaves touches to the list). A long press
 * on a row picks the English word under the finger and looks it up in an ADExtractWordPop over
 * hostActivity. With wordSelectEnabled false, or before hostActivity is set, a long press does
 * nothing special. A long press that comes without a touch (keyboard, accessibility) picks the
 * row's first word.
 */
public class EWListView extends ListView {

    /** The activity the word popup is shown over; the popup needs its R.id.mainroot. */
    public Activity hostActivity;
    /** Whether a long press looks up a word. */
    public boolean wordSelectEnabled = true;

    private ADExtractWordPop popup;
    /** Where the finger went down, in screen coordinates, while it is down. */
    private float downRawX, downRawY;
    private boolean fingerDown;

    public EWListView(Context context) {
        super(context);
        init();
    }

    public EWListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EWListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return lookupWordAt(view);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // This runs before the rows and the long-press detection see the event, so the finger's
        // position is known when onItemLongClick fires.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Screen coordinates, so they can be set against getLocationOnScreen of whichever
                // TextView the row holds.
                downRawX = ev.getRawX();
                downRawY = ev.getRawY();
                fingerDown = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Once no finger is down, a later long press counts as one without a touch and
                // takes the first word.
                fingerDown = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Looks up the word of the row's text under the finger. Returns true when a word was found,
     * so the press is not also taken as a tap.
     */
    private boolean lookupWordAt(View row) {
        if (!wordSelectEnabled || hostActivity == null) {
            return false;
        }
        TextView textView = findTextView(row);
        if (textView == null) {
            return false;
        }
        String text = textView.getText().toString();
        int offset = 0;
        if (!fingerDown) {
            // When the text has no letters, offset ends at text.length() and wordAt returns "".
            while (offset < text.length() && !isWordChar(text.charAt(offset))) {
                offset++;
            }
        } else if (textView.getLayout() != null) {
            int[] location = new int[2];
            textView.getLocationOnScreen(location);
            // Screen coordinates become layout coordinates: the view's screen origin and padding
            // are taken off and its scroll is added.
            int x = (int) downRawX - location[0] - textView.getTotalPaddingLeft() + textView.getScrollX();
            int y = (int) downRawY - location[1] - textView.getTotalPaddingTop() + textView.getScrollY();
            Layout layout = textView.getLayout();
            // A press past the end of a line gives the line's end offset, which wordAt reads as
            // just after the last word.
            offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        }
        String word = wordAt(text, offset);
        if (word.length() == 0) {
            return false;
        }
        // The popup is made on the first word found and reused after that.
        if (popup == null) {
            popup = new ADExtractWordPop(hostActivity);
        }
        popup.lookupWord(word);
        return true;
    }

    /**
     * Searches depth first and returns the first TextView, which is the row itself if it is one.
     */
    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The run of letters and apostrophes at offset, or just before it when offset sits right
     * after a word. Empty when there is none.
     */
    private static String wordAt(String text, int offset) {
        int at = Math.min(offset, text.length());
        // For example, in "cat dog" with offset 3, the space, at becomes 2 and the word is "cat".
        if ((at == text.length() || !isWordChar(text.charAt(at))) && at > 0 && isWordChar(text.charAt(at - 1))) {
            at--;
        }
        if (at >= text.length() || !isWordChar(text.charAt(at))) {
            return "";
        }
        int start = at;
        while (start > 0 && isWordChar(text.charAt(start - 1))) {
            start--;
        }
        int end = at;
        while (end < text.length() && isWordChar(text.charAt(end))) {
            end++;
        }
        return text.substring(start, end);
    }

    private static boolean isWordChar(char c) {
        // Only ASCII letters and the apostrophe count, so "don't" stays whole, while digits,
        // hyphens and non-Latin letters end a word.
        return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c == '\'';
    }
}
