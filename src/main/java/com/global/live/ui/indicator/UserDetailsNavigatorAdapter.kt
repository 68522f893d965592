/*
 * Text tabs bound to a classic ViewPager rather than ViewPager2, drawn with the same title view as
 * the topic page tabs.
 */
package com.global.live.ui.indicator

import android.content.Context
import androidx.viewpager.widget.ViewPager
import com.global.live.widget.indicator.buildins.commonnavigator.abs.IPagerTitleView

/** Tabs of the user detail page (honor, relation, post). */
class UserDetailsNavigatorAdapter(titles: List<String>) : TextNavigatorAdapter(titles) {

    /**
     * bind only stores these two lambdas; the pager is held through them.
     */
    fun registerViewPager(viewPager: ViewPager) = bind({ viewPager.currentItem }, { viewPager.currentItem = it })

    /**
     * Reuses TopicDetailsIndicatorTitleView, so these tabs share the topic page tab's view.
     */
    override fun createTitleView(context: Context, index: Int): IPagerTitleView =
        TopicDetailsIndicatorTitleView(context).apply { setText(titles[index]) }
}
