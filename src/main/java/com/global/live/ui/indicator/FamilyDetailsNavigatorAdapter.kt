package com.global.live.ui.indicator

import androidx.viewpager2.widget.ViewPager2

/** Tabs of the family detail page (profile, room, rank). */
class FamilyDetailsNavigatorAdapter(titles: List<String>) : TextNavigatorAdapter(titles) {

    fun registerViewPager(viewPager: ViewPager2) = bind({ viewPager.currentItem }, { viewPager.currentItem = it })
}
