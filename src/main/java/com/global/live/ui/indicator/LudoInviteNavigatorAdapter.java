/*
 * Supplies a ViewPager2 navigator strip with PkIndicatorTitleView tabs and a white line indicator.
 * Each tab gets black as its selected color. Selection is taken from the pager's current item and
 * a tap moves the pager to that tab. Crumb counts are stored by title text and reapplied whenever
 * views are rebuilt. setCrumbCount and changeTitleTxt change this state and call
 * notifyDataSetChanged.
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

public class LudoInviteNavigatorAdapter extends CommonNavigatorAdapter {
    /**
     * Keyed by title text, so a rename through changeTitleTxt separates a tab from a count stored
     * under its old name.
     */
    private HashMap<String,Integer> crumbData=new HashMap<>();
    /**
     * The caller's list is held directly; changeTitleTxt modifies it.
     */
    private List<String> titles;
    private ViewPager2 mViewPager;
    /**
     * Set once from the list size; 0 for null or empty input.
     */
    private int count;
    public LudoInviteNavigatorAdapter(List<String> titles){
        if(titles==null||titles.size()==0){
            this.count=0;
            return;
        }
        this.count=titles.size();
        this.titles=titles;

    }

    /**
     * Needed for both the selection check and tap navigation; without it all tabs start
     * deselected.
     */
    public void registerViewPager(ViewPager2 viewPager){
        mViewPager=viewPager;
    }

    /**
     * After this call, taps stop moving the pager.
     */
    public void unregisterViewPager(){
        mViewPager=null;
    }

    @Override
    public int getCount() {
        return count;
    }
    /**
     * Selection is decided only here; for example, with current item 1, tab 1 gets onSelected and
     * the others get onDeselected.
     */
    @Override
    public IPagerTitleView getTitleView(Context context,final int index) {

        PkIndicatorTitleView commonPagerTitleView = new PkIndicatorTitleView(context);
        // Overrides the title view's selected color with black before the selection state is
        // applied.
        commonPagerTitleView.setSelectedColor(context.getResources().getColor(com.global.live.room.R.color.black));
        commonPagerTitleView.setText(titles.get(index));
        if(mViewPager!=null&&mViewPager.getCurrentItem()==index){
            commonPagerTitleView.onSelected(index,getCount());
        }else {
            commonPagerTitleView.onDeselected(index,getCount());
        }
        String s = titles.get(index);
        // Looks up the count by the title now at this index; for example, setCrumbCount("Friends",
        // 2) reaches the tab showing "Friends".
        Integer integer = crumbData.get(s);
        if(integer!=null){
            commonPagerTitleView.setCrumbCount(integer.intValue());
        }

        // Each listener captures its own index and does nothing once the pager is unregistered.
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
        // The indicator is 16dp wide and 3dp tall, with a 3dp corner radius, in live_white from
        // the room module.
        LinePagerIndicator indicatorView = (LinePagerIndicator) LayoutInflater.from(context).inflate(R.layout.view_indicator_line, null, false);
        indicatorView.setMode(2);
        indicatorView.setColorRes(com.global.live.room.R.color.live_white);
        float roundRadius = UIUtils.dpToPx(3);
        indicatorView.setLineWidth(UIUtils.dpToPx(16));
        indicatorView.setLineHeight(roundRadius);
        indicatorView.setRoundRadius(roundRadius);
        return indicatorView;

    }

    /**
     * Replaces any earlier count for this key and refreshes so the tab is rebuilt with it.
     */
    public void setCrumbCount(String titleId,int count){
        crumbData.put(titleId,count);
        notifyDataSetChanged();
    }

    /**
     * Ignored when titles is null or index is at or past the end; the size is unchanged, so count
     * stays correct.
     */
    public void changeTitleTxt(int index,String titleName){
        if(titles != null && index < titles.size()){
            titles.set(index,titleName);
            notifyDataSetChanged();
        }
    }
}
