package com.global.live.ui.indicator

import androidx.viewpager.widget.ViewPager

/** Tabs of the shop and bag pages. */
class PaddingNavigatorAdapter(titles: List<String>) : TextNavigatorAdapter(titles) {

    fun registerViewPager(viewPager: ViewPager) = bind({ viewPager.currentItem }, { viewPager.currentItem = it })
}
