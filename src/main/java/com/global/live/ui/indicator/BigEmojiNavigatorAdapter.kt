/*
 * Builds one icon tab per EmojiTabJson, loading its tab_url into a WebImageView. Because
 * getIndicator returns null, the selected tab is marked by opacity alone. The selected state comes
 * from the registered ViewPager2 at the time a tab view is built, and tapping a tab moves that
 * pager to its page. setTitle replaces the tab list and calls notifyDataSetChanged so the
 * navigator can rebuild the tabs from it.
 */
package com.global.live.ui.indicator

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2
import com.global.base.json.live.EmojiTabJson
import com.global.live.widget.WebImageView
import com.global.live.widget.indicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import com.global.live.widget.indicator.buildins.commonnavigator.abs.IPagerIndicator
import com.global.live.widget.indicator.buildins.commonnavigator.abs.IPagerTitleView

/**
 * Icon tabs of the emoji panel, one per emoji group (its tab_url icon). The current group's icon
 * is fully opaque and the others are dimmed; there is no line indicator.
 */
class BigEmojiNavigatorAdapter(private var tabs: List<EmojiTabJson>) : CommonNavigatorAdapter() {
    private var viewPager: ViewPager2? = null

    fun registerViewPager(viewPager: ViewPager2) {
        this.viewPager = viewPager
    }

    fun setTitle(tabs: List<EmojiTabJson>) {
        // Keeps its own copy, so later changes to the caller's list do not change the tabs until
        // setTitle is called again.
        this.tabs = ArrayList(tabs)
        notifyDataSetChanged()
    }

    override fun getCount(): Int = tabs.size

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        val view = EmojiTabView(context)
        view.icon.setImageURI(tabs[index].tab_url)
        // With no pager registered, no tab starts selected.
        if (viewPager?.currentItem == index) view.onSelected(index, count) else view.onDeselected(index, count)
        view.setOnClickListener { viewPager?.currentItem = index }
        return view
    }

    override fun getIndicator(context: Context): IPagerIndicator? = null

    private class EmojiTabView(context: Context) : FrameLayout(context), IPagerTitleView {
        val icon = WebImageView(context)

        init {
            val dp = resources.displayMetrics.density
            setPadding((12 * dp).toInt(), 0, (12 * dp).toInt(), 0)
            // A 24dp square icon centred between 12dp side paddings.
            addView(icon, LayoutParams((24 * dp).toInt(), (24 * dp).toInt(), Gravity.CENTER))
        }

        override fun onSelected(index: Int, totalCount: Int) {
            icon.alpha = 1f
        }

        override fun onDeselected(index: Int, totalCount: Int) {
            // Unselected icons drop to 40% opacity.
            icon.alpha = 0.4f
        }

        override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {}

        override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {}
    }
}
