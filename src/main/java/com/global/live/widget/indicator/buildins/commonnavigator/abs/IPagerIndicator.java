package com.global.live.widget.indicator.buildins.commonnavigator.abs;

import com.global.live.widget.indicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

/** The mark under (or behind) the selected tab of a CommonNavigator. */
public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** Called after each layout with the bounds of every tab title. */
    void onPositionDataProvide(List<PositionData> dataList);
}
