/*
 * Feeds a navigator strip tied to a ViewPager2 with text tabs and a line indicator. One
 * FriendIndicatorTitleView is built per title. It is marked selected when it matches the pager's
 * current item, and a tap on it moves the pager there. Unlike the crumb-tracking adapters in this
 * package, it keeps no per-tab extra state.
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

public class FriendIndicatorAdapter extends CommonNavigatorAdapter {

    /**
     * Kept without copying; stays null when the constructor receives null or an empty list.
     */
    private List<String> titles;
    private ViewPager2 mViewPager;
    /**
     * Taken from the list size at construction; 0 for null or empty input.
     */
    private int count;
    public FriendIndicatorAdapter(List<String> titles){
        if(titles==null||titles.size()==0){
            this.count=0;
            return;
        }
        this.count=titles.size();
        this.titles=titles;

    }
    /**
     * Register before title views are built; without a pager every tab is built deselected and
     * taps are ignored.
     */
    public void registerViewPager(ViewPager2 viewPager){
        mViewPager=viewPager;
    }

    /**
     * After this call, taps no longer move the pager.
     */
    public void unregisterViewPager(){
        mViewPager=null;
    }

    @Override
    public int getCount() {
        return count;
    }


    /**
     * Selection is fixed here from the pager's current item; for example, with current item 0 only
     * tab 0 gets onSelected.
     */
    @Override
    public IPagerTitleView getTitleView(Context context,final int index) {

        FriendIndicatorTitleView commonPagerTitleView = new FriendIndicatorTitleView(context);
        commonPagerTitleView.setText(titles.get(index));
        if(mViewPager!=null&&mViewPager.getCurrentItem()==index){
            commonPagerTitleView.onSelected(index,getCount());
        }else {
            commonPagerTitleView.onDeselected(index,getCount());
        }
        // The listener captures this tab's index and does nothing if the pager has been
        // unregistered.
        commonPagerTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mViewPager!=null){
                    mViewPager.setCurrentItem(index);
                }
            }
        });
        return commonPagerTitleView;

    }



    @Override
    public IPagerIndicator getIndicator(Context context) {
        // The indicator is a 16dp-wide, 3dp-tall line with a 3dp corner radius, colored
        // R.color.CB.
        LinePagerIndicator indicatorView = (LinePagerIndicator) LayoutInflater.from(context).inflate(R.layout.view_indicator_line, null, false);
        indicatorView.setMode(2);
        indicatorView.setColorRes(R.color.CB);
        float roundRadius = UIUtils.dpToPx(3);
        indicatorView.setLineWidth(UIUtils.dpToPx(16));
        indicatorView.setLineHeight(roundRadius);
        indicatorView.setRoundRadius(roundRadius);
        return indicatorView;

    }
}
