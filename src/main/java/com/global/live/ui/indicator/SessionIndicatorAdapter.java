/*
 * Feeds a CommonNavigator tab strip for a ViewPager2 with plain text titles and a line indicator.
 * getTitleView builds a SessionIndicatorTitleView per index, marks it selected when it matches the
 * registered pager's current item, and wires clicks to switch pages. It also publishes the badge
 * view of the tab at index 1 through the public badge field. That field is only set once that tab
 * has been built.
 */
package com.global.live.ui.indicator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.global.base.utils.UIUtils;
import com.global.live.app.R;
import com.global.live.widget.indicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.global.live.widget.indicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.global.live.widget.indicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.global.live.widget.indicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import java.util.List;

public class SessionIndicatorAdapter extends CommonNavigatorAdapter {
    /**
     * Stored by reference and left null when the constructor receives a null or empty list.
     */
    private List<String> titles;
    /**
     * Fixed at construction. It is what getCount reports to the navigator.
     */
    private int count;
    private ViewPager2 mViewPager;

    public SessionIndicatorAdapter(List<String> titles) {
        if (titles == null || titles.size() == 0) {
            count = 0;
            return;
        }
        count = titles.size();
        this.titles = titles;
    }

    public void registerViewPager(ViewPager2 viewPager) {
        this.mViewPager = viewPager;
    }

    public void unregisterViewPager() {
        this.mViewPager = null;
    }

    @Override
    public int getCount() {
        return count;
    }

    /**
     * Points at the badge view inside the title view at index 1. It stays null until that tab is
     * built and is replaced on every rebuild, so holders of an old reference see a detached view.
     */
    public View badge;

    @Override
    public IPagerTitleView getTitleView(Context context, final int index) {
        SessionIndicatorTitleView titleView = new SessionIndicatorTitleView(context);
        titleView.setText(titles.get(index));
        // Only index 1 is captured. With fewer than two titles the field never gets set.
        if (index == 1) {
            badge = titleView.badge;
        }
        // Without a registered pager, every tab is built deselected.
        if (mViewPager != null && mViewPager.getCurrentItem() == index) {
            titleView.onSelected(index, getCount());
        } else {
            titleView.onDeselected(index, getCount());
        }
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check turns clicks into no-ops after unregisterViewPager.
                if (mViewPager != null)
                    mViewPager.setCurrentItem(index);
            }
        });
        return titleView;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        // The layout root must be a LinePagerIndicator for this cast to succeed. It is inflated
        // without a parent.
        LinePagerIndicator indicator = (LinePagerIndicator) LayoutInflater.from(context)
                                                                          .inflate(R.layout.view_indicator_line,
                                                                                  null, false);
        indicator.setMode(2);
        float lineHeight = UIUtils.dpToPx(3.0F);
        indicator.setColorRes(R.color.CB);
        indicator.setLineWidth(UIUtils.dpToPx(27.0F));
        indicator.setLineHeight(lineHeight);
        // The radius reuses the line height from dpToPx(3). The line itself is wider here, from
        // dpToPx(27).
        indicator.setRoundRadius(lineHeight);
        return indicator;
    }

}
