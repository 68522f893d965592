package com.global.live.ui.indicator

import androidx.viewpager.widget.ViewPager

/** Tabs of the chip activity and PK VIP sheets. */
class chipActivityNavigatorAdapter(titles: List<String>) : TextNavigatorAdapter(titles) {

    fun registerViewPager(viewPager: ViewPager) = bind({ viewPager.currentItem }, { viewPager.currentItem = it })
}
