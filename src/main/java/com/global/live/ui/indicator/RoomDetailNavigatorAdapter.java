/*
 * Supplies tab titles and a line indicator to a CommonNavigator tab strip that drives a ViewPager.
 * The constructor fixes the tab count from the title list. registerViewPager must run before
 * titles are built, or no tab renders as selected and clicks cannot switch pages. getTitleView
 * builds one RoomDetailIndicatorTitleView per index and applies the text, the selection state and
 * any stored crumb count. setCrumbCount and changeTitleTxt change shared state and then call
 * notifyDataSetChanged so the strip rebuilds its titles.
 */
package com.global.live.ui.indicator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.global.base.utils.UIUtils;
import com.global.live.room.R;
import com.global.live.widget.indicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.global.live.widget.indicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.global.live.widget.indicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.global.live.widget.indicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import java.util.HashMap;
import java.util.List;

public class RoomDetailNavigatorAdapter extends CommonNavigatorAdapter {
    /**
     * Held by reference, not copied, so changeTitleTxt writes into the caller's list. It stays
     * null when the constructor receives a null or empty list.
     */
    private List<String> titles;
    /**
     * Set once in the constructor. Later changes to the list's size do not change it.
     */
    private int count;
    private ViewPager mViewPager;
    /**
     * Crumb counts are keyed by tab title text. After changeTitleTxt renames a tab, a count stored
     * under the old title no longer matches it.
     */
    private HashMap<String, Integer> crumbData = new HashMap<>();

    public RoomDetailNavigatorAdapter(List<String> titles) {
        if (titles == null || titles.size() == 0) {
            count = 0;
            return;
        }
        count = titles.size();
        this.titles = titles;
    }

    public void registerViewPager(ViewPager viewPager) {
        this.mViewPager = viewPager;
    }

    public void unregisterViewPager() {
        this.mViewPager = null;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public IPagerTitleView getTitleView(Context context, final int index) {
        RoomDetailIndicatorTitleView titleView = new RoomDetailIndicatorTitleView(context);
        titleView.setText(titles.get(index));
        // Selection is read from the pager at build time. With no pager registered, every tab
        // starts deselected.
        if (mViewPager != null && mViewPager.getCurrentItem() == index) {
            titleView.onSelected(index, getCount());
        } else {
            titleView.onDeselected(index, getCount());
        }

        // Only titles with an entry get a count. For example, after setCrumbCount("Gifts", 3), a
        // tab titled Gifts shows 3 the next time its view is built.
        Integer crumbCount = crumbData.get(titles.get(index));
        if (crumbCount != null) {
            titleView.setCrumbCount(crumbCount);
        }

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check makes clicks after unregisterViewPager do nothing.
                if (mViewPager != null)
                    mViewPager.setCurrentItem(index);
            }
        });
        return titleView;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        // Inflated without a parent. The layout's root must be a LinePagerIndicator or the cast
        // throws.
        LinePagerIndicator indicator = (LinePagerIndicator) LayoutInflater.from(context)
                                                                          .inflate(R.layout.view_indicator_line,
                                                                                  null, false);
        indicator.setMode(2);
        float lineHeight = UIUtils.dpToPx(3.0F);
        indicator.setColorRes(R.color.CC_4);
        indicator.setLineWidth(UIUtils.dpToPx(16.0F));
        indicator.setLineHeight(lineHeight);
        // The corner radius reuses the line-height value, so both come from the same dpToPx(3)
        // result.
        indicator.setRoundRadius(lineHeight);
        return indicator;
    }

    public void setCrumbCount(String type, int crumb) {
        crumbData.put(type, crumb);
        // The map is only read inside getTitleView, so the rebuild is what makes the new count
        // appear.
        notifyDataSetChanged();
    }

    public void changeTitleTxt(int index, String msg) {
        // A null list or an index at or past the end is ignored. The tab count is never changed
        // here.
        if (titles != null && index < titles.size()) {
            titles.set(index, msg);
            notifyDataSetChanged();
        }
    }
}
