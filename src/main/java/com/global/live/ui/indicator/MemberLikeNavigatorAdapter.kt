/*
 * Text tabs for a ViewPager2 that use MemberLikeIndicatorTitleView in place of the default badge
 * tab.
 */
package com.global.live.ui.indicator

import android.content.Context
import androidx.viewpager2.widget.ViewPager2
import com.global.live.widget.indicator.buildins.commonnavigator.abs.IPagerTitleView

/** Tabs of the like and special-relation lists. */
class MemberLikeNavigatorAdapter(titles: List<String>) : TextNavigatorAdapter(titles) {

    /**
     * Until this runs, no tab starts selected and taps do nothing.
     */
    fun registerViewPager(viewPager: ViewPager2) = bind({ viewPager.currentItem }, { viewPager.currentItem = it })

    /**
     * Only the view type differs; selection and taps still come from
     * TextNavigatorAdapter.getTitleView.
     */
    override fun createTitleView(context: Context, index: Int): IPagerTitleView =
        MemberLikeIndicatorTitleView(context).apply { setText(titles[index]) }
}
