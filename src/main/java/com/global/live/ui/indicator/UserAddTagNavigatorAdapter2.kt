package com.global.live.ui.indicator

import androidx.viewpager2.widget.ViewPager2

/** Tabs of the impression tag sheet, one per tag group. */
class UserAddTagNavigatorAdapter2(titles: List<String>) : TextNavigatorAdapter(titles) {

    fun registerViewPager(viewPager: ViewPager2) = bind({ viewPager.currentItem }, { viewPager.currentItem = it })
}
