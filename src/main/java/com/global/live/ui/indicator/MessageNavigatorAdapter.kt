package com.global.live.ui.indicator

import android.content.Context
import androidx.viewpager2.widget.ViewPager2
import com.global.base.json.live.UnreadJson

/** Tabs of the message page (post, follow, system notices), each with its unread count. */
class MessageNavigatorAdapter(titles: List<String>) : TextNavigatorAdapter(titles) {
    private var unread = IntArray(0)

    fun registerViewPager(viewPager: ViewPager2) = bind({ viewPager.currentItem }, { viewPager.currentItem = it })

    /** Unread counts in tab order; null clears them. */
    fun setBadge(unreadJson: UnreadJson?) {
        unread = intArrayOf(unreadJson?.post ?: 0, unreadJson?.follow ?: 0, unreadJson?.system ?: 0)
        notifyDataSetChanged()
    }

    override fun createTitleView(context: Context, index: Int) =
        CrumbIndicatorTitleView(context).apply {
            setText(titles[index])
            setCrumbCount(unread.getOrElse(index) { 0 })
        }
}
