/*
 * Supplies the CommonNavigator with one GiftTitleView per title and no line indicator, so the
 * selected tab is shown only by its white text. A new title view is built on every call to
 * getTitleView, and its starting state is read from the registered ViewPager2 at that moment. A
 * tap on a tab sets that pager's page. setCircleVisibility stores the dot state and calls
 * notifyDataSetChanged so the navigator can rebuild the tabs with it applied.
 */
package com.global.live.ui.gift

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.global.base.utils.UIUtils
import com.global.live.app.R
import com.global.live.widget.indicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import com.global.live.widget.indicator.buildins.commonnavigator.abs.IPagerIndicator
import com.global.live.widget.indicator.buildins.commonnavigator.abs.IPagerTitleView

/**
 * Tab titles of the gift panel. The last tab, "backpack", is shown as the bag; the star tab
 * (star_index) carries a small red dot while setCircleVisibility says so.
 */
class GiftIndicatorAdapter(private val titles: List<String>) : CommonNavigatorAdapter() {
    /**
     * Index of the tab that may show the red dot; the default -1 matches no tab, so no dot shows
     * until it is set.
     */
    var star_index = -1
    private var viewPager: ViewPager2? = null
    /**
     * Visibility applied to the star tab's dot; View.GONE until setCircleVisibility changes it.
     */
    private var circleVisibility = View.GONE

    fun registerViewPager(viewPager: ViewPager2) {
        this.viewPager = viewPager
    }

    fun setCircleVisibility(visibility: Int) {
        circleVisibility = visibility
        notifyDataSetChanged()
    }

    override fun getCount(): Int = titles.size

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        // The title "backpack" is a key, not a label: it is replaced by the localized bag string,
        // and every other title is shown as given.
        val title = if (titles[index] == "backpack") context.getString(R.string.Habi_profile_bag) else titles[index]
        val view = GiftTitleView(context, title)
        // Only the tab at star_index uses circleVisibility and every other tab hides its dot; for
        // example, star_index 2 with VISIBLE shows the dot on tab 2 alone.
        view.circle.visibility = if (index == star_index) circleVisibility else View.GONE
        // With no pager registered, currentItem is null, never equals index, and every tab starts
        // deselected.
        if (viewPager?.currentItem == index) view.onSelected(index, count) else view.onDeselected(index, count)
        // Does nothing while no pager is registered.
        view.setOnClickListener { viewPager?.currentItem = index }
        return view
    }

    /**
     * Returning null means no line is drawn under the selected tab.
     */
    override fun getIndicator(context: Context): IPagerIndicator? = null

    private class GiftTitleView(context: Context, title: String) : FrameLayout(context), IPagerTitleView {
        val text = TextView(context)
        val circle = View(context)

        init {
            val padding = UIUtils.dpToPx(10f)
            setPadding(padding, 0, padding, 0)
            text.text = title
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            addView(text, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            val size = UIUtils.dpToPx(6f)
            circle.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(Color.RED)
            }
            // The 6dp dot is pinned to the top end corner, 8dp below the top edge.
            val lp = LayoutParams(size, size, Gravity.TOP or Gravity.END)
            lp.topMargin = UIUtils.dpToPx(8f)
            addView(circle, lp)
        }

        override fun onSelected(index: Int, totalCount: Int) {
            text.setTextColor(Color.WHITE)
        }

        override fun onDeselected(index: Int, totalCount: Int) {
            // Unselected text is white at alpha 128 of 255, about half opacity.
            text.setTextColor(Color.argb(128, 255, 255, 255))
        }

        /**
         * Swipe progress is ignored; tabs change colour only when the selection changes.
         */
        override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {}

        override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {}
    }
}
