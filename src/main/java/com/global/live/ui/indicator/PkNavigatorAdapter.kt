package com.global.live.ui.indicator

import androidx.viewpager.widget.ViewPager

/** Tabs of the room PK sheet. */
class PkNavigatorAdapter(titles: List<String>) : TextNavigatorAdapter(titles) {

    fun registerViewPager(viewPager: ViewPager) = bind({ viewPager.currentItem }, { viewPager.currentItem = it })
}
