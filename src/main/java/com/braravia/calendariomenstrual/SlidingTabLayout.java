/*
 * Shows a horizontally scrolling row of icon tabs and keeps it in step with a ViewPager.
 * setViewPager hooks an inner listener to the pager and calls populateTabStrip, which builds one
 * inflated tab per adapter page into the strip. Tapping a tab sets the pager's current item. Pager
 * scroll and selection events then move the strip's indicator, scroll this view so the active tab
 * stays visible, and mark the selected tab before being passed to the optional outside listener.
 * populateTabStrip reads the icons, content descriptions and even-width flag, so these are set
 * before the tabs are built.
 */
package com.braravia.calendariomenstrual;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class SlidingTabLayout extends HorizontalScrollView {
    private boolean distributeEvenly;
    private Integer[] iconResourceArray;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Pixel gap left of the selected tab when scrolling to it, so part of the previous tab stays
     * visible.
     */
    private int scrollOffset;
    private ViewPager viewPager;
    /**
     * Kept as a single instance so the same object can be removed from an old pager.
     */
    private final PageChangeListener tabPageChangeListener = new PageChangeListener();
    private boolean enabled = false;
    private final SlidingTabStrip tabStrip;
    /**
     * Content descriptions keyed by tab index, applied only while tabs are being built.
     */
    private SparseArray<String> contentDescriptions = new SparseArray<>();

    public interface TabColorizer {
        int getIndicatorColor(int i);
    }

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.tabStrip = new SlidingTabStrip(context);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        // 24dp in pixels; with density 2.0 this is 48.
        this.scrollOffset = (int) (getResources().getDisplayMetrics().density * 24.0f);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabView(int layoutResId, int textViewId) {
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setContentDescription(int i, String desc) {
        this.contentDescriptions.put(i, desc);
    }

    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setSelectedIndicatorColors(colors);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.setCustomTabColorizer(tabColorizer);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        // Old tabs are cleared first, so repeated calls do not append duplicate tabs.
        tabStrip.removeAllViews();
        // The listener leaves the previous pager, so page events reach this view once.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(tabPageChangeListener);
        }
        this.viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(tabPageChangeListener);
            populateTabStrip();
        }
    }

    /**
     * Builds a centered, bold, all-caps 9sp label with 16dp padding and the theme's selectable
     * background.
     */
    protected TextView createDefaultTabView(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.0f);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        TypedValue outValue = new TypedValue();
        // With reference resolution on, resourceId holds the drawable that the attribute points
        // to.
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        tv.setBackgroundResource(outValue.resourceId);
        tv.setAllCaps(true);
        int padding = (int) (getResources().getDisplayMetrics().density * 16.0f);
        tv.setPadding(padding, padding, padding, padding);
        return tv;
    }

    public Integer[] getIconResourceArray() {
        return this.iconResourceArray;
    }

    public void setIconResourceArray(Integer[] iconResourceArray) {
        this.iconResourceArray = iconResourceArray;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            // The view can attach after the pager already sits on a later page, so the strip jumps
            // to that tab.
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        int tabStripChildCount = tabStrip.getChildCount();
        // An index outside the built tabs is ignored, which also covers the empty strip before
        // population.
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }
        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;
            // Only the first tab at rest scrolls flush to its left edge. For a tab at left 300
            // with scrollOffset 48, the target is 252, and HorizontalScrollView clamps values
            // outside its range.
            if (tabIndex > 0 || positionOffset > 0) {
                scrollTo(targetScrollX - this.scrollOffset, 0);
            } else {
                scrollTo(targetScrollX, 0);
            }
        }
    }

    public void populateTabStrip() {
        // Needs a non-null pager with an adapter, and an icon array with at least as many entries
        // as the adapter has pages.
        PagerAdapter adapter = this.viewPager.getAdapter();
        TabClickListener tabClickListener = new TabClickListener();
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.tab_layout, tabStrip, false);
            ((ImageView) view.findViewById(R.id.tab_layout_icon)).setImageDrawable(ContextCompat.getDrawable(getContext(), getIconResourceArray()[i]));
            // Zero width with weight 1 gives every tab an equal share of the strip's width.
            if (this.distributeEvenly) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
                lp.width = 0;
                lp.weight = 1.0f;
            }
            view.setOnClickListener(tabClickListener);
            String desc = this.contentDescriptions.get(i, null);
            if (desc != null) {
                view.setContentDescription(desc);
            }
            tabStrip.addView(view);
            // Marks the pager's current page so the initial selection matches before any page
            // event arrives.
            if (i == this.viewPager.getCurrentItem()) {
                view.setSelected(true);
            }
        }
    }

    private class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The clicked view is matched by identity to find its index, which equals its page
            // number.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                if (v == tabStrip.getChildAt(i)) {
                    viewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = tabStrip.getChildCount();
            // Scroll events for positions without a tab are dropped, so the strip and outside
            // listener see nothing.
            if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
                return;
            }
            tabStrip.onPageChanged(position, positionOffset);
            View selectedTitle = tabStrip.getChildAt(position);
            // The fraction of the swipe is turned into pixels of the current tab's width. A 200px
            // tab at offset 0.25 scrolls to its left plus 50.
            scrollToTab(position, selectedTitle != null ? (int) (selectedTitle.getWidth() * positionOffset) : 0);
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Stored so onPageSelected can tell whether a drag or settle is already moving the
            // strip.
            this.scrollState = state;
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // While dragging or settling, onPageScrolled already moves the strip, so it is only
            // updated here when the pager is idle.
            if (this.scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onPageChanged(position, 0.0f);
                scrollToTab(position, 0);
            }
            // Selection state is refreshed on every page change whatever the scroll state, so
            // exactly one tab is selected.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setSelected(position == i);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }
    }
}
