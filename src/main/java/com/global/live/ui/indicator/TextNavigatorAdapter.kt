package com.global.live.ui.indicator

import android.content.Context
import android.view.View
import com.global.live.app.R
import com.global.live.widget.indicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import com.global.live.widget.indicator.buildins.commonnavigator.abs.IPagerIndicator
import com.global.live.widget.indicator.buildins.commonnavigator.abs.IPagerTitleView
import com.global.live.widget.indicator.buildins.commonnavigator.indicators.LinePagerIndicator

/**
 * Tabs for a pager from a list of titles: each tab starts selected when it is the pager's current
 * page, a tap switches the pager to it, and a short rounded line marks the current tab. Subclasses
 * connect their pager type through [bind] and may pick another title view.
 */
open class TextNavigatorAdapter(protected val titles: List<String>) : CommonNavigatorAdapter() {
    private var currentItem: () -> Int = { -1 }
    private var selectItem: (Int) -> Unit = {}

    protected fun bind(current: () -> Int, select: (Int) -> Unit) {
        currentItem = current
        selectItem = select
    }

    override fun getCount(): Int = titles.size

    protected open fun createTitleView(context: Context, index: Int): IPagerTitleView =
        CrumbIndicatorTitleView(context).apply { setText(titles[index]) }

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        val view = createTitleView(context, index)
        if (currentItem() == index) view.onSelected(index, count) else view.onDeselected(index, count)
        (view as View).setOnClickListener { selectItem(index) }
        return view
    }

    override fun getIndicator(context: Context): IPagerIndicator? = LinePagerIndicator(context).apply {
        val dp = context.resources.displayMetrics.density
        setMode(LinePagerIndicator.MODE_EXACTLY)
        setColorRes(R.color.CM)
        setLineWidth(16 * dp)
        setLineHeight(3 * dp)
        setRoundRadius(1.5f * dp)
    }
}
