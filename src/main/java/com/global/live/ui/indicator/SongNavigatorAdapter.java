/*
 * Supplies tab titles and a line indicator to a CommonNavigator tab strip bound to a ViewPager2.
 * Each tab is a PkIndicatorTitleView whose text, selected state and optional crumb count are set
 * in getTitleView from the title list, the registered pager and the crumb map. setCrumbCount and
 * changeTitleTxt change that shared state and call notifyDataSetChanged so the strip rebuilds.
 * Register the pager before the strip builds its titles, or no tab starts selected and clicks do
 * nothing.
 */
package com.global.live.ui.indicator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.global.base.utils.UIUtils;
import com.global.live.room.R;
import com.global.live.widget.indicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.global.live.widget.indicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.global.live.widget.indicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.global.live.widget.indicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import java.util.HashMap;
import java.util.List;

public class SongNavigatorAdapter extends CommonNavigatorAdapter {
    /**
     * The caller's list is kept, not copied, and changeTitleTxt edits it in place. It remains null
     * when the constructor gets a null or empty list.
     */
    private List<String> titles;
    /**
     * Set only in the constructor. Later changes to the list size are not reflected.
     */
    private int count;
    private ViewPager2 mViewPager;
    /**
     * Crumb counts are keyed by the tab's title text. Renaming a tab leaves a count stored under
     * its previous title unattached.
     */
    private HashMap<String, Integer> crumbData = new HashMap<>();

    public SongNavigatorAdapter(List<String> titles) {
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
        PkIndicatorTitleView titleView = new PkIndicatorTitleView(context);
        titleView.setText(titles.get(index));
        // The current item is read once per build. With no pager, each tab starts deselected.
        if (mViewPager != null && mViewPager.getCurrentItem() == index) {
            titleView.onSelected(index, getCount());
        } else {
            titleView.onDeselected(index, getCount());
        }

        // Only titles present in the map receive a count. For example, setCrumbCount("Hot", 2)
        // shows 2 on the tab titled Hot after the next rebuild.
        Integer crumbCount = crumbData.get(titles.get(index));
        if (crumbCount != null) {
            titleView.setCrumbCount(crumbCount);
        }

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After unregisterViewPager, this check makes clicks do nothing.
                if (mViewPager != null)
                    mViewPager.setCurrentItem(index);
            }
        });
        return titleView;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        // Inflated with no parent. The cast needs the layout root to be a LinePagerIndicator.
        LinePagerIndicator indicator = (LinePagerIndicator) LayoutInflater.from(context)
                                                                          .inflate(R.layout.view_indicator_line,
                                                                                  null, false);
        indicator.setMode(2);
        float lineHeight = UIUtils.dpToPx(3.0F);
        indicator.setColorRes(R.color.CM);
        indicator.setLineWidth(UIUtils.dpToPx(16.0F));
        indicator.setLineHeight(lineHeight);
        // The corner radius is the same value as the line height from dpToPx(3).
        indicator.setRoundRadius(lineHeight);
        return indicator;
    }

    public void setCrumbCount(String type, int crumb) {
        crumbData.put(type, crumb);
        // The map is read only in getTitleView, so the new count appears only after this rebuild.
        notifyDataSetChanged();
    }

    public void changeTitleTxt(int index, String msg) {
        // A null list or an index at or past the end is ignored. The tab count stays as
        // constructed.
        if (titles != null && index < titles.size()) {
            titles.set(index, msg);
            notifyDataSetChanged();
        }
    }
}
