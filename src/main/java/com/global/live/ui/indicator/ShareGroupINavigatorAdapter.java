/*
 * Feeds a CommonNavigator tab strip for a ViewPager2 whose tabs come from ShareTypeJson items
 * rather than strings. getTitleView builds a ShareGroupIndicatorTitleView per index, sets its
 * selected state from the registered pager's current item, and makes a click move the pager to
 * that index. getIndicator supplies a rounded line indicator. The tab count is fixed by the list
 * size at construction.
 */
package com.global.live.ui.indicator;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.viewpager2.widget.ViewPager2;

import com.global.base.json.live.ShareTypeJson;
import com.global.base.utils.UIUtils;
import com.global.live.app.R;
import com.global.live.widget.indicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.global.live.widget.indicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.global.live.widget.indicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.global.live.widget.indicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import java.util.List;

public class ShareGroupINavigatorAdapter extends CommonNavigatorAdapter {
    /**
     * Each item supplies a tab's label through its share name. The list is stored by reference and
     * left null for a null or empty input.
     */
    private List<ShareTypeJson> titles;
    private int count;
    private ViewPager2 mViewPager;

    public ShareGroupINavigatorAdapter(List<ShareTypeJson> titles) {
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
    public IPagerTitleView getTitleView(Context context, int i) {
        ShareGroupIndicatorTitleView titleView = new ShareGroupIndicatorTitleView(context);
        // The whole item is passed, and the title view reads the display name from it.
        titleView.setText(titles.get(i));
        // Without a registered pager, all tabs start deselected.
        if (mViewPager != null && mViewPager.getCurrentItem() == i) {
            titleView.onSelected(i, getCount());
        } else {
            titleView.onDeselected(i, getCount());
        }
        // The lambda captures i, so each tab switches to its own page. After unregisterViewPager,
        // clicks do nothing.
        titleView.setOnClickListener(v -> {
            if (mViewPager != null)
                mViewPager.setCurrentItem(i);
        });
        return titleView;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        // Inflated without a parent. The layout's root must be a LinePagerIndicator for the cast.
        LinePagerIndicator indicator = (LinePagerIndicator) LayoutInflater.from(context).inflate(R.layout.view_indicator_line, null, false);
        indicator.setMode(2);
        float lineHeight = UIUtils.dpToPx(3.0F);
        indicator.setColorRes(R.color.CM);
        indicator.setLineWidth(UIUtils.dpToPx(16.0F));
        indicator.setLineHeight(lineHeight);
        // The corner radius uses the same value as the line height, taken from dpToPx(3).
        indicator.setRoundRadius(lineHeight);
        return indicator;
    }

}
