/*
 * Text tabs for a ViewPager2 that use TopicDetailsIndicatorTitleView for each title.
 */
package com.global.live.ui.indicator

import android.content.Context
import androidx.viewpager2.widget.ViewPager2
import com.global.live.widget.indicator.buildins.commonnavigator.abs.IPagerTitleView

/** Tabs of the topic page (hot / new). */
class TopicDetailsNavigatorAdapter(titles: List<String>) : TextNavigatorAdapter(titles) {

    /**
     * The pager's page is read each time a tab view is built, and a tab tap moves the pager.
     */
    fun registerViewPager(viewPager: ViewPager2) = bind({ viewPager.currentItem }, { viewPager.currentItem = it })

    /**
     * Only the view type changes; selection and taps stay with the base class.
     */
    override fun createTitleView(context: Context, index: Int): IPagerTitleView =
        TopicDetailsIndicatorTitleView(context).apply { setText(titles[index]) }
}
