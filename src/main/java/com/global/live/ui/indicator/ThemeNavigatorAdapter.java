/*
 * Supplies tab titles and a line indicator to a CommonNavigator tab strip driving a ViewPager. For
 * each index, getTitleView builds a ThemeIndicatorTitleView and applies its text and its selection
 * from the registered pager, plus a crumb count looked up by title. setCrumbCount and
 * changeTitleTxt update that state and call notifyDataSetChanged to rebuild the strip.
 * registerViewPager has to precede title building for selection and click navigation to work.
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

public class ThemeNavigatorAdapter extends CommonNavigatorAdapter {
    /**
     * Stored as given, so changeTitleTxt modifies the caller's list. It is null when the
     * constructor got a null or empty list.
     */
    private List<String> titles;
    /**
     * Fixed by the constructor. It does not track later list size changes.
     */
    private int count;
    private ViewPager mViewPager;
    /**
     * Keyed by title text, so a renamed tab no longer finds a count stored under its old title.
     */
    private HashMap<String, Integer> crumbData = new HashMap<>();

    public ThemeNavigatorAdapter(List<String> titles) {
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
        ThemeIndicatorTitleView titleView = new ThemeIndicatorTitleView(context);
        titleView.setText(titles.get(index));
        // Selection comes from the pager at build time. With none registered, all tabs are
        // deselected.
        if (mViewPager != null && mViewPager.getCurrentItem() == index) {
            titleView.onSelected(index, getCount());
        } else {
            titleView.onDeselected(index, getCount());
        }

        // For example, setCrumbCount("New", 4) makes the tab titled New show 4 on its next build.
        // Titles with no entry get no count.
        Integer crumbCount = crumbData.get(titles.get(index));
        if (crumbCount != null) {
            titleView.setCrumbCount(crumbCount);
        }

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks after unregisterViewPager do nothing because of this null check.
                if (mViewPager != null)
                    mViewPager.setCurrentItem(index);
            }
        });
        return titleView;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        // The layout root must be a LinePagerIndicator for the cast. It is inflated without a
        // parent.
        LinePagerIndicator indicator = (LinePagerIndicator) LayoutInflater.from(context)
                .inflate(R.layout.view_indicator_line,
                        null, false);
        indicator.setMode(2);
        float lineHeight = UIUtils.dpToPx(3.0F);
        indicator.setColorRes(R.color.CM);
        indicator.setLineWidth(UIUtils.dpToPx(16.0F));
        indicator.setLineHeight(lineHeight);
        // The line-height value from dpToPx(3) also sets the corner radius.
        indicator.setRoundRadius(lineHeight);
        return indicator;
    }

    public void setCrumbCount(String type, int crumb) {
        crumbData.put(type, crumb);
        // The count becomes visible only when getTitleView runs again during this rebuild.
        notifyDataSetChanged();
    }

    public void changeTitleTxt(int index, String msg) {
        // A null list or an index at or past the end leaves everything unchanged, including the
        // tab count.
        if (titles != null && index < titles.size()) {
            titles.set(index, msg);
            notifyDataSetChanged();
        }
    }
}
