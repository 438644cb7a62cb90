package com.evbedor.category.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evbedor.category.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tab titles over a ViewPager: tapping a title turns to its page, and the current tab
 * is marked as the pager moves. The titles come from the pager's adapter (setViewPager(ViewPager))
 * or from a list (setViewPager(ViewPager, List)). Set the public fields before setViewPager.
 * The marks use the theme's theme_color; the strip paints no background of its own.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /** tabMode bit: a bar under the current tab. */
    private static final int MODE_INDICATOR = 1;
    /** tabMode bit: the current tab's title in selectedTabTextColor, the others in tabTextColor. */
    private static final int MODE_TEXT_COLOR = 4;

    /** How the current tab is marked, a sum of the MODE_ bits above. */
    public int tabMode = MODE_INDICATOR;
    /** Text appearance style of the titles; 0 keeps the TextView default. */
    public int tabTextStyle = 0;
    /** Title colour of the other tabs in MODE_TEXT_COLOR. */
    public int tabTextColor = 0xff999999;
    /** Title colour of the current tab in MODE_TEXT_COLOR. */
    public int selectedTabTextColor;
    /** Whether the tabs share the strip's width equally instead of taking their titles' width. */
    public boolean equalTabWidth = false;
    /** Layout of each tab; when set it wins over equalTabWidth. */
    public LinearLayout.LayoutParams tabLayoutParams;

    /**
     * Holds one TextView per page, with child i standing for page i; updateTabTexts casts every
     * child to TextView.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private int indicatorColor;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the container to the strip's width when the tabs are narrower, so
        // equalTabWidth weights have room to share.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // A ViewGroup skips onDraw by default, and the indicator bar is painted there.
        setWillNotDraw(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        TypedValue value = new TypedValue();
        // theme_color is used only when it resolves to a plain colour int; any other kind of value
        // falls back to the fixed colour.
        if (context.getTheme().resolveAttribute(R.attr.theme_color, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            indicatorColor = value.data;
        } else {
            indicatorColor = 0xff55bb28;
        }
        // Defaults to the indicator colour; assign the field after construction to change it.
        selectedTabTextColor = indicatorColor;
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStyle(Paint.Style.FILL);
    }

    /** Shows the adapter's page titles. The pager must have its adapter. */
    public void setViewPager(ViewPager pager) {
        // The adapter's count and titles are read once here, so later adapter changes show only
        // after another setViewPager call.
        PagerAdapter adapter = pager.getAdapter();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            CharSequence title = adapter.getPageTitle(i);
            titles.add(title == null ? "" : title.toString());
        }
        setViewPager(pager, titles);
    }

    /** Shows the given titles, one a page. */
    public void setViewPager(ViewPager pager, List<String> titles) {
        this.pager = pager;
        // This replaces any listener already set on the pager. To hear the events too, use this
        // strip's setOnPageChangeListener.
        pager.setOnPageChangeListener(pageListener);
        // Starts from the pager's current page, so a strip attached after the pager has moved
        // marks the right tab.
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0f;

        // Calling again rebuilds every tab, which is also how changes to the public fields take
        // effect.
        tabsContainer.removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            addTab(i, titles.get(i));
        }
        updateTabTexts();
        invalidate();
    }

    /** Listens to the pager's page changes after the strip has followed them. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    private void addTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        if (tabTextStyle != 0) {
            tab.setTextAppearance(getContext(), tabTextStyle);
        }
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        // 12dp on each side, e.g. 24px at density 2.0.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        tab.setPadding(padding, 0, padding, 0);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
            }
        });

        LinearLayout.LayoutParams params;
        if (tabLayoutParams != null) {
            // The same params object is given to every tab.
            params = tabLayoutParams;
        } else if (equalTabWidth) {
            // Width 0 with weight 1, so each tab takes an equal share of the container's width.
            params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        } else {
            params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        tabsContainer.addView(tab, position, params);
    }

    private void updateTabTexts() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // Selected state lets a state-list text colour from tabTextStyle follow the current
            // tab, even without MODE_TEXT_COLOR.
            tab.setSelected(i == currentPosition);
            if ((tabMode & MODE_TEXT_COLOR) != 0) {
                tab.setTextColor(i == currentPosition ? selectedTabTextColor : tabTextColor);
            }
        }
    }

    /** Scrolls so the current tab, moved on by offset of a tab, shows. */
    private void scrollToChild(int position, float offset) {
        View tab = tabsContainer.getChildAt(position);
        if (tab == null) {
            return;
        }
        // Example: a tab with left 200, width 100 and offset 0.5 gives x = 250 and a scroll to
        // 150.
        int x = tab.getLeft() + (int) (offset * tab.getWidth());
        // Keeps the tab one tab width in from the left edge, so the one before it stays in sight.
        scrollTo(Math.max(0, x - tab.getWidth()), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws no bar when the MODE_INDICATOR bit is clear or there are no tabs.
        if ((tabMode & MODE_INDICATOR) == 0 || tabsContainer.getChildCount() == 0) {
            return;
        }
        View current = tabsContainer.getChildAt(currentPosition);
        // The pager can have more pages than there are titles, so the current page may have no
        // tab.
        if (current == null) {
            return;
        }
        float left = current.getLeft();
        float right = current.getRight();
        // While a page is being dragged the bar slides towards the next tab.
        if (currentPositionOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            // Example: left 0, next tab's left 100 and offset 0.25 put the bar's left edge at 25.
            left = left + currentPositionOffset * (next.getLeft() - left);
            right = right + currentPositionOffset * (next.getRight() - right);
        }
        // The bar is 3dp high along the strip's bottom edge.
        float height = 3 * getResources().getDisplayMetrics().density;
        indicatorPaint.setColor(indicatorColor);
        canvas.drawRect(left, getHeight() - height, right, getHeight(), indicatorPaint);
    }

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The tab and bar follow the drag at once, while the title colours wait for
            // onPageSelected or idle.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            scrollToChild(position, positionOffset);
            invalidate();
            // The delegate is called only after the strip has updated.
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            currentPositionOffset = 0f;
            updateTabTexts();
            scrollToChild(position, 0);
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // When scrolling stops, the state is re-read from the pager, since a drag can end
                // on a different page than onPageScrolled last reported.
                currentPosition = pager.getCurrentItem();
                currentPositionOffset = 0f;
                updateTabTexts();
                invalidate();
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    };
}
