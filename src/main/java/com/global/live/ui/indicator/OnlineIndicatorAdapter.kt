package com.global.live.ui.indicator

import androidx.viewpager2.widget.ViewPager2

/** Tabs of the room online sheet (online users / members). */
class OnlineIndicatorAdapter(titles: List<String>) : TextNavigatorAdapter(titles) {

    fun registerViewPager(viewPager: ViewPager2) = bind({ viewPager.currentItem }, { viewPager.currentItem = it })
}
