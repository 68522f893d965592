/*
 * Supplies the home tab navigator with one title view per TabJson and a shared line indicator. The
 * count is fixed at construction from the list size, so later changes to the list are not
 * reflected. A ViewPager registered through registerViewPager decides which title starts selected,
 * and clicks on a title switch that pager's page. After unregisterViewPager, new titles are built
 * deselected and clicks do nothing.
 */
package com.global.base.home.indicater;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.viewpager.widget.ViewPager;

import com.global.base.R;
import com.global.base.home.tools.BaseConstants;
import com.global.base.json.live.TabJson;
import com.global.base.utils.UIUtils;
import com.global.live.background.AppInstances;
import com.global.live.widget.indicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.global.live.widget.indicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.global.live.widget.indicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.global.live.widget.indicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import java.util.List;

public class HomeNavigatorAdapterV2 extends CommonNavigatorAdapter {
    public int dark = 0;
    public boolean isFirstSelectGame = true;

    private int count;
    public List<TabJson> titles;
    private ViewPager mViewPager;

    /**
     * A null or empty list leaves count at zero, titles null and isFirstSelectGame at its true
     * default. Otherwise the flag is read from common preferences under KEY_HAS_SHOW_GAME_SELECT,
     * defaulting to true when the key is absent.
     */
    public HomeNavigatorAdapterV2(List<TabJson> titles) {
        if (titles == null || titles.size() == 0) {
            count = 0;
        } else {
            count = titles.size();
            this.titles = titles;
            isFirstSelectGame = AppInstances.getCommonPreference().getBoolean(BaseConstants.KEY_HAS_SHOW_GAME_SELECT, true);
        }
    }

    public void registerViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
    }

    public void unregisterViewPager() {
        mViewPager = null;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public IPagerTitleView getTitleView(Context context, final int position) {
        // Each call builds a fresh view that holds a back-reference to this adapter and its own
        // TabJson.
        final HomeIndicatorTitleViewV2 titleView = new HomeIndicatorTitleViewV2(context);
        titleView.adapterV2 = this;
        int padding = UIUtils.dpToPx(8.0F);
        titleView.setPadding(padding, 0, padding, 0);
        titleView.tabJson = titles.get(position);
        titleView.setText(titles.get(position).getName(), position);
        // The initial state mirrors the pager. With current item 2, position 2 gets onSelected and
        // every other position gets onDeselected. No select listener fires here, because the new
        // view has none assigned yet.
        if (mViewPager != null && mViewPager.getCurrentItem() == position) {
            titleView.onSelected(position, getCount());
        } else {
            titleView.onDeselected(position, getCount());
        }
        // The lambda captures position but reads mViewPager only at click time, so a pager
        // unregistered later turns the click into a no-op.
        titleView.setOnClickListener(view -> {
            if (mViewPager != null) {
                mViewPager.setCurrentItem(position);
            }
        });
        return titleView;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        // Inflated with a null parent, and the root is cast straight to LinePagerIndicator, so the
        // layout's root must be that type or the cast throws.
        LinePagerIndicator indicator = (LinePagerIndicator) LayoutInflater.from(context).inflate(R.layout.view_indicator_line_home, null, false);
        indicator.setMode(2);
        indicator.setColorRes(R.color.CB);
        // The same 3dp value serves as both line height and corner radius, on an 18dp-wide line in
        // the CB color.
        float lineHeight = UIUtils.dpToPx(3.0F);
        indicator.setLineWidth(UIUtils.dpToPx(18.0F));
        indicator.setLineHeight(lineHeight);
        indicator.setRoundRadius(lineHeight);
        return indicator;
    }
}
