package com.global.live.ui.indicator

import androidx.viewpager2.widget.ViewPager2

/** Tabs of the visitor pages (who saw me / whom I saw). */
class VisitorIndicatorAdapter(titles: List<String>) : TextNavigatorAdapter(titles) {

    fun registerViewPager(viewPager: ViewPager2) = bind({ viewPager.currentItem }, { viewPager.currentItem = it })
}
