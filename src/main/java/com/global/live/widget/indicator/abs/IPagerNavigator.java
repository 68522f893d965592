package com.global.live.widget.indicator.abs;

/** What a MagicIndicator shows: it receives the pager's events forwarded by the indicator. */
public interface IPagerNavigator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();

    /** Rebuilds the navigator from its adapter. */
    void notifyDataSetChanged();
}
