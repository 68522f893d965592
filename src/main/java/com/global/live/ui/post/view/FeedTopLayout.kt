/*
 * Shows topics in the rv_topic list through TopicHotAdapter, with a tappable fl_topic area that
 * opens the topic list screen and logs an analytics event. setTopic passes data straight to the
 * adapter that is built in init.
 */
package com.global.live.ui.post.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.global.base.json.post.SimpleTopicJson
import com.global.live.analytics.liveEvent
import com.global.live.app.R
import com.global.live.ui.activity.PostTopicListActivity
import com.global.live.ui.post.adapter.TopicHotAdapter
import com.global.live.widget.CustomRecylerScrollView
import com.global.live.widget.card.CenterLayoutManager

class FeedTopLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    private val horyzontalLayoutManager: CenterLayoutManager
    var tabAdapter: TopicHotAdapter? = null

    init {
        this.horyzontalLayoutManager = CenterLayoutManager(getContext(), 0, false)

        val inflate = LayoutInflater.from(context).inflate(R.layout.layout_feed_top,this)
        // Created once in init, so tabAdapter is already set for any setTopic call made after
        // construction.
        tabAdapter = TopicHotAdapter(context)
        inflate.findViewById<CustomRecylerScrollView>(R.id.rv_topic).layoutManager = horyzontalLayoutManager
        inflate.findViewById<CustomRecylerScrollView>(R.id.rv_topic).adapter = tabAdapter
        inflate.findViewById<CustomRecylerScrollView>(R.id.rv_topic).overScrollMode = View.OVER_SCROLL_NEVER
        // Overscroll effects and nested scrolling are off, so the list does not dispatch its
        // scrolls to a nested-scrolling parent.
        inflate.findViewById<CustomRecylerScrollView>(R.id.rv_topic).isNestedScrollingEnabled = false
        inflate.findViewById<FrameLayout>(R.id.fl_topic).setOnClickListener {
            // The topic list screen gets the source string hot_topic_rcm_feed, and the click is
            // logged as more_hot_topic with an empty parameter map.
            PostTopicListActivity.open(context, "hot_topic_rcm_feed")
            context.liveEvent("click", "more_hot_topic", HashMap())
        }
    }

    fun setTopic(list :List<SimpleTopicJson>){
        // Hands the whole list to the adapter; whether rows are replaced or merged depends on
        // TopicHotAdapter.setData.
        tabAdapter?.setData(list)
    }
}
