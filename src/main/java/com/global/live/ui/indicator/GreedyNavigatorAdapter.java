/*
 * Builds tab views for a ViewPager2 strip from LiveToolFunctionJson items, each showing the item's
 * name, icon and background color. getTitleView fills a GreedyNavTitleView and marks it selected
 * against the pager's current item. It also wires a tap that reports the index through
 * IndicatorBack and, while isCanLeave is true, switches the pager too. The host must set activity
 * before views are built, because icons load through Glide with it. Registering the pager and the
 * callback is optional.
 */
package com.global.live.ui.indicator;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.global.base.json.live.LiveToolFunctionJson;
import com.global.live.widget.indicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.global.live.widget.indicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.global.live.widget.indicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.HashMap;
import java.util.List;

public class GreedyNavigatorAdapter extends CommonNavigatorAdapter {
    /**
     * Filled by setCrumbCount; the title views built here do not read it.
     */
    private HashMap<String,Integer> crumbData=new HashMap<>();
    /**
     * Optional listener; taps only reach it when it is registered.
     */
    private IndicatorBack indicatorBack;
    private List<LiveToolFunctionJson> titles;
    private ViewPager2 mViewPager;
    /**
     * Glide requests are tied to this activity; it has to be set before getTitleView runs.
     */
    public Activity activity;
    /**
     * When false, a tap reports the index but leaves the page unchanged, so switching is left to
     * the IndicatorBack listener.
     */
    public boolean isCanLeave = true;
    private int count;
    public GreedyNavigatorAdapter(List<LiveToolFunctionJson> titles){
        // On null or empty input, count is 0 and titles stays null.
        if(titles==null||titles.size()==0){
            this.count=0;
            return;
        }
        this.count=titles.size();
        this.titles=titles;
    }

    public void registerViewPager(ViewPager2 viewPager){
        mViewPager=viewPager;
    }

    public void registerInterface(IndicatorBack indicatorBack){
        this.indicatorBack = indicatorBack;
    }

    public void unregisterViewPager(){
        mViewPager=null;
    }

    @Override
    public int getCount() {
        return count;
    }
    /**
     * Receives the tapped index whether or not isCanLeave allows the page switch.
     */
    public interface IndicatorBack{
      void indicatorClick(int index);
    }
    @Override
    public IPagerTitleView getTitleView(Context context,final int index) {
        GreedyNavTitleView commonPagerTitleView = new GreedyNavTitleView(context);
        LiveToolFunctionJson liveToolFunctionJson = titles.get(index);
        // A null or empty background_color falls back to a fixed hex color. Any other value goes
        // to Color.parseColor, which throws IllegalArgumentException for an unparseable string.
        if (TextUtils.isEmpty(liveToolFunctionJson.getBackground_color())) {
            commonPagerTitleView.view_bg.setBackgroundColor(Color.parseColor("#412093"));
        } else {
            commonPagerTitleView.view_bg.setBackgroundColor(Color.parseColor(liveToolFunctionJson.getBackground_color()));
        }
        commonPagerTitleView.title.setText(liveToolFunctionJson.getName());
        // The icon loads asynchronously into the tab's image view.
        Glide.with(activity).load(liveToolFunctionJson.getIcon()).into(commonPagerTitleView.iv_tab_img);

        // Selection is set once here; for example, with current item 2 only tab 2 gets onSelected.
        if(mViewPager!=null&&mViewPager.getCurrentItem()==index){
            commonPagerTitleView.onSelected(index,getCount());
        }else {
            commonPagerTitleView.onDeselected(index,getCount());
        }

        commonPagerTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With isCanLeave true, the pager switches first and the listener runs after it;
                // with false, only the listener runs.
                if (isCanLeave) {
                    if(mViewPager!=null){
                        mViewPager.setCurrentItem(index);
                    }
                    if (indicatorBack != null) {
                        indicatorBack.indicatorClick(index);
                    }
                } else {
                    if (indicatorBack != null) {
                        indicatorBack.indicatorClick(index);
                    }
                }


            }
        });

        return  commonPagerTitleView;

    }


    /**
     * No indicator is supplied for this strip.
     */
    @Override
    public IPagerIndicator getIndicator(Context context) {

        return null;
    }

    /**
     * Stores the count under titleId, replacing any earlier value, and asks the navigator to
     * refresh.
     */
    public void setCrumbCount(String titleId,int count){
        crumbData.put(titleId,count);
        notifyDataSetChanged();
    }
}
