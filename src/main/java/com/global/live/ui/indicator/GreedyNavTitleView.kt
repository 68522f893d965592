package com.global.live.ui.indicator

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.global.live.widget.indicator.buildins.commonnavigator.abs.IPagerTitleView

/**
 * Tab of the room tool sheet: a coloured background ([view_bg]) behind an icon ([iv_tab_img]) and
 * a name ([title]). The selected tab is fully opaque, the others are dimmed.
 */
class GreedyNavTitleView(context: Context) : FrameLayout(context), IPagerTitleView {
    /**
     * Pixels per dp, used for every size below.
     */
    private val dp = resources.displayMetrics.density

    @JvmField
    val view_bg: View = View(context)

    @JvmField
    val iv_tab_img: ImageView = ImageView(context)

    @JvmField
    val title: TextView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        setTextColor(0xFFFFFFFF.toInt())
        maxLines = 1
    }

    init {
        // Added first, so it is drawn beneath the icon row.
        addView(view_bg, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val row = LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding((10 * dp).toInt(), 0, (10 * dp).toInt(), 0)
            addView(iv_tab_img, LinearLayout.LayoutParams((20 * dp).toInt(), (20 * dp).toInt()))
            addView(title, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                marginStart = (4 * dp).toInt()
            })
        }
        // The row wraps its content and is centred, while view_bg fills the whole tab.
        addView(row, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
    }

    override fun onSelected(index: Int, totalCount: Int) {
        alpha = 1f
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        // Dims the whole tab, background included, to half opacity.
        alpha = 0.5f
    }

    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {}

    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {}
}
