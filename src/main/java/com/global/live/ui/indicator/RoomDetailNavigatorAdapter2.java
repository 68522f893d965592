/*
 * Supplies tab titles and a line indicator to a CommonNavigator tab strip that drives a
 * ViewPager2. The tab count is fixed from the title list when the adapter is constructed.
 * registerViewPager should be called before titles are built so the current page renders as
 * selected and clicks can move the pager. getTitleView creates a RoomDetailIndicatorTitleView for
 * each index and applies its text, its selected or deselected state and any crumb count stored for
 * its title. setCrumbCount and changeTitleTxt update that state, then call notifyDataSetChanged to
 * rebuild the strip.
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

import java.util.HashMap;
import java.util.List;

public class RoomDetailNavigatorAdapter2 extends CommonNavigatorAdapter {
    /**
     * The caller's list itself is stored, so edits made by changeTitleTxt are visible to the
     * caller. It remains null if the constructor received a null or empty list.
     */
    private List<String> titles;
    /**
     * Only assigned in the constructor, so it does not follow later size changes of the list.
     */
    private int count;
    private ViewPager2 mViewPager;
    /**
     * Maps a tab's title text to its crumb count. Renaming a tab with changeTitleTxt detaches it
     * from a count stored under its former title.
     */
    private HashMap<String, Integer> crumbData = new HashMap<>();

    public RoomDetailNavigatorAdapter2(List<String> titles) {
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

    @Override
    public IPagerTitleView getTitleView(Context context, final int index) {
        RoomDetailIndicatorTitleView titleView = new RoomDetailIndicatorTitleView(context);
        titleView.setText(titles.get(index));
        // The pager's current item is sampled once per build. Without a registered pager, all tabs
        // are shown deselected.
        if (mViewPager != null && mViewPager.getCurrentItem() == index) {
            titleView.onSelected(index, getCount());
        } else {
            titleView.onDeselected(index, getCount());
        }

        // A tab whose title has no entry keeps the view's default. For example,
        // setCrumbCount("Fans", 5) shows 5 on the tab titled Fans after the rebuild.
        Integer crumbCount = crumbData.get(titles.get(index));
        if (crumbCount != null) {
            titleView.setCrumbCount(crumbCount);
        }

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks after unregisterViewPager are dropped by this null check.
                if (mViewPager != null)
                    mViewPager.setCurrentItem(index);
            }
        });
        return titleView;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        // Inflated with no parent view. The cast requires the layout root to be a
        // LinePagerIndicator.
        LinePagerIndicator indicator = (LinePagerIndicator) LayoutInflater.from(context)
                                                                          .inflate(R.layout.view_indicator_line,
                                                                                  null, false);
        indicator.setMode(2);
        float lineHeight = UIUtils.dpToPx(3.0F);
        indicator.setColorRes(R.color.CC_4);
        indicator.setLineWidth(UIUtils.dpToPx(16.0F));
        indicator.setLineHeight(lineHeight);
        // The rounding radius is the same value as the line height, which comes from dpToPx(3).
        indicator.setRoundRadius(lineHeight);
        return indicator;
    }

    public void setCrumbCount(String type, int crumb) {
        crumbData.put(type, crumb);
        // getTitleView is the only reader of the map, so the new count shows only after this
        // rebuild.
        notifyDataSetChanged();
    }

    public void changeTitleTxt(int index, String msg) {
        // Out-of-range indices at or past the end, and a null list, leave everything unchanged.
        // The tab count is not updated here.
        if (titles != null && index < titles.size()) {
            titles.set(index, msg);
            notifyDataSetChanged();
        }
    }
}
