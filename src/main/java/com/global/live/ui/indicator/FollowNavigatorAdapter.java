/*
 * Supplies the tab titles and the line indicator for a navigator strip paired with a ViewPager.
 * getTitleView builds one FollowIndicatorTitleView per title. It marks the view selected when its
 * index is the pager's current item and attaches any crumb count stored under that title's text. A
 * tap on the view moves the pager to that tab. setCrumbCount and changeTitleTxt change the shared
 * state and then call notifyDataSetChanged. The pager should be registered before views are built,
 * or every tab starts deselected and taps do nothing.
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

public class FollowNavigatorAdapter extends CommonNavigatorAdapter {
    /**
     * Crumb counts are keyed by title text, not by index, so renaming a tab with changeTitleTxt
     * separates it from a count stored under its old name.
     */
    private HashMap<String,Integer> crumbData=new HashMap<>();
    /**
     * The caller's list is kept as is, without a copy, so changeTitleTxt writes into that same
     * list.
     */
    private List<String> titles;
    private ViewPager mViewPager;
    /**
     * Fixed at construction from the list size and not updated when the list changes later.
     */
    private int count;
    public int dp13;
    public float textSizeMax;
    public FollowNavigatorAdapter(List<String> titles){
        // On null or empty input, count is 0 and titles, dp13 and textSizeMax keep their defaults,
        // so the navigator is told there are no tabs.
        if(titles==null||titles.size()==0){
            this.count=0;
            return;
        }
        this.count=titles.size();
        this.titles=titles;

        dp13=UIUtils.dpToPx(13);
        float screenSize = UIUtils.getPhysicsScreenSize();
        // On a small screen the second assignment is the one kept, so textSizeMax is pixel density
        // × 17 (for example 51 at density 3); otherwise it stays 0.
        if(screenSize<400){
            this.textSizeMax=  UIUtils.getScreenWidth()/23.5f;
            this.textSizeMax= UIUtils.getPixelDensity()*17;
        }


    }

    /**
     * The pager is read when title views are built, to decide selection, and is driven on tap.
     */
    public void registerViewPager(ViewPager viewPager){
        mViewPager=viewPager;
    }

    /**
     * After this call, taps stop moving the pager and any views built later all start deselected.
     */
    public void unregisterViewPager(){
        mViewPager=null;
    }

    @Override
    public int getCount() {
        return count;
    }
    /**
     * Selection is decided here only from the pager's current item; for example, with current item
     * 1, tab 1 gets onSelected and every other tab gets onDeselected.
     */
    @Override
    public IPagerTitleView getTitleView(Context context,final int index) {

        FollowIndicatorTitleView commonPagerTitleView = new FollowIndicatorTitleView(context);
        commonPagerTitleView.setText(titles.get(index));
        if(mViewPager!=null&&mViewPager.getCurrentItem()==index){
            commonPagerTitleView.onSelected(index,getCount());
        }else {
            commonPagerTitleView.onDeselected(index,getCount());
        }
        String s = titles.get(index);
        // The lookup uses the title currently at this index; for example, setCrumbCount("Fans", 5)
        // reaches the tab whose text is "Fans".
        Integer integer = crumbData.get(s);
        if(integer!=null){
            commonPagerTitleView.setCrumbCount(integer.intValue());
        }

        // Each listener captures its own final index, and the null check makes taps a no-op once
        // the pager is unregistered.
        commonPagerTitleView.setOnClickListener(v -> {
            if(mViewPager!=null){
                mViewPager.setCurrentItem(index);
            }
        });
        return commonPagerTitleView;

    }
    @Override
    public IPagerIndicator getIndicator(Context context) {
        // The indicator line is 16dp wide and 3dp tall, with a 3dp corner radius, in R.color.CM.
        LinePagerIndicator indicatorView = (LinePagerIndicator) LayoutInflater.from(context).inflate(R.layout.view_indicator_line, null, false);
        indicatorView.setMode(2);
        indicatorView.setColorRes(R.color.CM);
        float roundRadius = UIUtils.dpToPx(3);
        indicatorView.setLineWidth(UIUtils.dpToPx(16));
        indicatorView.setLineHeight(roundRadius);
        indicatorView.setRoundRadius(roundRadius);
        return indicatorView;

    }

    /**
     * Overwrites any earlier count for the same key and refreshes, so the next getTitleView pass
     * applies it.
     */
    public void setCrumbCount(String titleId,int count){
        crumbData.put(titleId,count);
        notifyDataSetChanged();
    }

    /**
     * Indexes at or past the end, and a null titles list (from empty constructor input), are
     * ignored; count stays valid because the size does not change.
     */
    public void changeTitleTxt(int index,String titleName){
        if(titles != null && index < titles.size()){
            titles.set(index,titleName);
            notifyDataSetChanged();
        }
    }
}
