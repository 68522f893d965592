/*
 * Builds and drives a tab row for a pager. notifyDataSetChanged creates the views from the
 * adapter; it runs from setAdapter, from the adapter's observer, or on attach. onLayout then
 * records each title's bounds in positions, hands that list to the indicator and restores the
 * current tab. The page callbacks move the indicator, fire the titles' enter/leave and
 * selected/deselected calls and, outside adjust mode, scroll the row. currentIndex is the shared
 * state that lets a rebuild or relayout return the indicator and the scroll to the selected tab.
 */
package com.global.live.widget.indicator.buildins.commonnavigator;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.global.live.widget.indicator.abs.IPagerNavigator;
import com.global.live.widget.indicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.global.live.widget.indicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;
import com.global.live.widget.indicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.global.live.widget.indicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.global.live.widget.indicator.buildins.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of tab titles from a {@link CommonNavigatorAdapter} with the adapter's indicator, following
 * the pager: titles get onEnter/onLeave while swiping and onSelected/onDeselected when a page
 * settles. In adjust mode the titles share the width equally; otherwise they keep their own width
 * and the row scrolls to keep the current title centred.
 */
public class CommonNavigator extends FrameLayout implements IPagerNavigator {
    private CommonNavigatorAdapter adapter;
    /**
     * Like the margin, padding and indicatorBottom fields, this is read only by
     * notifyDataSetChanged, so a change shows after the next rebuild.
     */
    private boolean adjustMode;
    private boolean indicatorBottom;
    private int indicatorBottomMargin;
    private int leftPadding;
    private int rightPadding;
    private HorizontalScrollView scrollView;
    private LinearLayout titleContainer;
    private FrameLayout indicatorContainer;
    private IPagerIndicator indicator;
    /**
     * The same list object is handed to the indicator and refilled in place on every layout, so an
     * indicator that keeps the reference reads the latest bounds.
     */
    private final List<PositionData> positions = new ArrayList<>();
    private int currentIndex;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    public CommonNavigator(Context context) {
        super(context);
    }

    public CommonNavigatorAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        // Re-setting the same adapter neither rebuilds nor registers the observer twice.
        // Unregistering the old adapter stops its changes from rebuilding this row. The rebuild
        // runs even for null, which leaves the row empty.
        if (this.adapter == adapter) return;
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    public boolean isAdjustMode() {
        return adjustMode;
    }

    public boolean getAdjustMode() {
        return adjustMode;
    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    /** True puts the indicator behind the titles, false (default) over them. */
    public void setIndicatorBottom(boolean indicatorBottom) {
        this.indicatorBottom = indicatorBottom;
    }

    /** Lifts the indicator this many px above the bottom edge. */
    public void setmIsNeedBottomMargin(int bottomMargin) {
        indicatorBottomMargin = bottomMargin;
    }

    /** False drops the indicator's bottom margin. */
    public void setIsNeedMargin(boolean needMargin) {
        // True leaves the current margin as it is.
        if (!needMargin) indicatorBottomMargin = 0;
    }

    public int getLeftPadding() {
        return leftPadding;
    }

    public void setLeftPadding(int leftPadding) {
        this.leftPadding = leftPadding;
    }

    public int getRightPadding() {
        return rightPadding;
    }

    public void setRightPadding(int rightPadding) {
        this.rightPadding = rightPadding;
    }

    @Override
    public void notifyDataSetChanged() {
        // Starts from empty views, positions and indicator, so a null adapter leaves nothing
        // shown.
        removeAllViews();
        positions.clear();
        indicator = null;
        if (adapter == null) return;
        FrameLayout content = new FrameLayout(getContext());
        titleContainer = new LinearLayout(getContext());
        titleContainer.setPadding(leftPadding, 0, rightPadding, 0);
        indicatorContainer = new FrameLayout(getContext());
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        indicatorParams.bottomMargin = indicatorBottomMargin;
        // Full width lets weighted titles split the row; wrap width lets the row grow past the
        // screen and scroll.
        LayoutParams titleParams = new LayoutParams(adjustMode ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // FrameLayout draws later children on top, so adding the indicator first puts it behind
        // the titles, and adding it last puts it over them.
        if (indicatorBottom) content.addView(indicatorContainer, indicatorParams);
        content.addView(titleContainer, titleParams);
        if (!indicatorBottom) content.addView(indicatorContainer, indicatorParams);
        if (adjustMode) {
            // Without a scroll view, scrollTo returns at once, so adjust mode never scrolls.
            scrollView = null;
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            scrollView = new HorizontalScrollView(getContext());
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.setOverScrollMode(OVER_SCROLL_NEVER);
            scrollView.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = adapter.getTitleView(getContext(), i);
            // A title that is not a View is left out of the row.
            if (!(title instanceof View)) continue;
            // Width 0 with weight 1 splits the row equally: three titles in 360 px get 120 px
            // each, less the container's padding.
            LinearLayout.LayoutParams lp = adjustMode
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            titleContainer.addView((View) title, lp);
        }
        indicator = adapter.getIndicator(getContext());
        if (indicator instanceof View) {
            indicatorContainer.addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // Keeps the index inside the new count: 5 with 3 tabs becomes 2, and any index with 0 tabs
        // becomes 0.
        if (currentIndex >= count) currentIndex = Math.max(0, count - 1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (titleContainer == null) return;
        positions.clear();
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            View v = titleContainer.getChildAt(i);
            PositionData data = new PositionData();
            // Child bounds are relative to the title container, so they include its left padding.
            data.left = v.getLeft();
            data.top = v.getTop();
            data.right = v.getRight();
            data.bottom = v.getBottom();
            if (v instanceof IMeasurablePagerTitleView) {
                IMeasurablePagerTitleView m = (IMeasurablePagerTitleView) v;
                data.contentLeft = m.getContentLeft();
                data.contentTop = m.getContentTop();
                data.contentRight = m.getContentRight();
                data.contentBottom = m.getContentBottom();
            } else {
                data.contentLeft = data.left;
                data.contentTop = data.top;
                data.contentRight = data.right;
                data.contentBottom = data.bottom;
            }
            positions.add(data);
        }
        if (indicator != null) {
            // Bounds exist only after layout, so this is where the indicator gets them and is
            // placed on currentIndex with no offset.
            indicator.onPositionDataProvide(positions);
            indicator.onPageScrolled(currentIndex, 0f, 0);
        }
        scrollTo(currentIndex, 0f);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (indicator != null) indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        if (titleContainer == null) return;
        int count = titleContainer.getChildCount();
        // Enter and leave run only between two existing titles and only while the offset is above
        // 0. At position 1 with offset 0.3, title 1 leaves at 0.3 and title 2 enters at 0.3.
        // leftToRight is passed as true for both swipe directions.
        if (positionOffset > 0 && position + 1 < count) {
            titleAt(position, t -> t.onLeave(position, count, positionOffset, true));
            titleAt(position + 1, t -> t.onEnter(position + 1, count, positionOffset, true));
        }
        scrollTo(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        // Stored even before the views exist, so the first layout lands on this page.
        currentIndex = position;
        if (indicator != null) indicator.onPageSelected(position);
        if (titleContainer == null) return;
        int count = titleContainer.getChildCount();
        // Each title gets exactly one of onSelected or onDeselected, matching the new position.
        for (int i = 0; i < count; i++) {
            final int index = i;
            titleAt(i, t -> {
                if (index == position) t.onSelected(index, count);
                else t.onDeselected(index, count);
            });
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (indicator != null) indicator.onPageScrollStateChanged(state);
    }

    @Override
    public void onAttachToMagicIndicator() {
        // Builds only when no row exists yet.
        if (titleContainer == null) notifyDataSetChanged();
    }

    @Override
    public void onDetachFromMagicIndicator() {
    }

    private interface TitleAction {
        void run(IPagerTitleView title);
    }

    private void titleAt(int index, TitleAction action) {
        // getChildAt gives null for an index out of range, so missing titles and non-title
        // children are skipped.
        View v = titleContainer.getChildAt(index);
        if (v instanceof IPagerTitleView) action.run((IPagerTitleView) v);
    }

    /** Keeps the title at position (moving toward the next by offset) in the middle of the row. */
    private void scrollTo(int position, float offset) {
        if (scrollView == null || position < 0 || position >= positions.size()) return;
        int center = positions.get(position).horizontalCenter();
        if (position + 1 < positions.size()) {
            // Example: centres 100 and 300 at offset 0.5 give 200. In a 360 px wide scroll view
            // this scrolls to 20, and HorizontalScrollView clamps any value past its content's
            // ends.
            center += (int) ((positions.get(position + 1).horizontalCenter() - center) * offset);
        }
        scrollView.scrollTo(center - scrollView.getWidth() / 2, 0);
    }
}
