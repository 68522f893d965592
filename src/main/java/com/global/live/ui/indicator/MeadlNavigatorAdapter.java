/*
 * Supplies tab titles and a line indicator for a ViewPager navigator strip using
 * MedalIndicatorTitleView tabs. Each title view is marked selected when its index matches the
 * pager's current item, and a tap moves the pager there. Crumb counts are stored by title text and
 * looked up when views are built. The indicator uses CC_22, the same color resource the title view
 * uses for selected text.
 */
package com.global.live.ui.indicator;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.viewpager.widget.ViewPager;

import com.global.base.utils.UIUtils;
import com.global.live.app.R;
import com.global.live.widget.indicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.global.live.widget.indicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.global.live.widget.indicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.global.live.widget.indicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import java.util.HashMap;
import java.util.List;

public class MeadlNavigatorAdapter extends CommonNavigatorAdapter {
    /**
     * Keyed by title text rather than index; renaming a tab separates it from counts stored under
     * the old name.
     */
    private HashMap<String,Integer> crumbData=new HashMap<>();
    /**
     * Held without a copy; changeTitleTxt writes into the caller's list.
     */
    private List<String> titles;
    private ViewPager mViewPager;
    /**
     * Fixed at construction; 0 for null or empty input.
     */
    private int count;
    public MeadlNavigatorAdapter(List<String> titles){
        if(titles==null||titles.size()==0){
            this.count=0;
            return;
        }
        this.count=titles.size();
        this.titles=titles;
    }

    /**
     * Register before views are built, or every tab starts deselected and taps are ignored.
     */
    public void registerViewPager(ViewPager viewPager){
        mViewPager=viewPager;
    }

    public void unregisterViewPager(){
        mViewPager=null;
    }

    @Override
    public int getCount() {
        return count;
    }
    /**
     * Selection state comes only from the pager's current item at build time.
     */
    @Override
    public IPagerTitleView getTitleView(Context context,final int index) {

        MedalIndicatorTitleView commonPagerTitleView = new MedalIndicatorTitleView(context);
        commonPagerTitleView.setText(titles.get(index));
        if(mViewPager!=null&&mViewPager.getCurrentItem()==index){
            commonPagerTitleView.onSelected(index,getCount());
        }else {
            commonPagerTitleView.onDeselected(index,getCount());
        }
        String s = titles.get(index);
        // Looks up the count by the title text now at this index.
        Integer integer = crumbData.get(s);
        if(integer!=null){
            commonPagerTitleView.setCrumbCount(integer.intValue());
        }

        // Captures this tab's index; taps are ignored once the pager is unregistered.
        commonPagerTitleView.setOnClickListener(v -> {
            if(mViewPager!=null){
                mViewPager.setCurrentItem(index);
            }
        });
        return commonPagerTitleView;

    }
    @Override
    public IPagerIndicator getIndicator(Context context) {
        // The indicator is 16dp wide and 3dp tall, with a 3dp corner radius.
        LinePagerIndicator indicatorView = (LinePagerIndicator) LayoutInflater.from(context).inflate(R.layout.view_indicator_line, null, false);
        indicatorView.setMode(2);
        indicatorView.setColorRes(R.color.CC_22);
        float roundRadius = UIUtils.dpToPx(3);
        indicatorView.setLineWidth(UIUtils.dpToPx(16));
        indicatorView.setLineHeight(roundRadius);
        indicatorView.setRoundRadius(roundRadius);
        return indicatorView;

    }

    /**
     * Overwrites any earlier count for the same key and refreshes the navigator.
     */
    public void setCrumbCount(String titleId,int count){
        crumbData.put(titleId,count);
        notifyDataSetChanged();
    }

    /**
     * Skips a null titles list and indexes at or past the end; count stays valid since the size
     * does not change.
     */
    public void changeTitleTxt(int index,String titleName){
        if(titles != null && index < titles.size()){
            titles.set(index,titleName);
            notifyDataSetChanged();
        }
    }
}
