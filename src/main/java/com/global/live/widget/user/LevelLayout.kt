/*
 * Shows a rounded label with text such as LV12 whose fill colours change with the level band.
 */
package com.global.live.widget.user

import android.content.Context
import android.util.AttributeSet
import com.global.base.utils.ColorUtils
import com.global.base.utils.UIUtils
import com.global.live.widget.fillet.FilletLabelTextView

class LevelLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FilletLabelTextView(context, attrs, defStyle) {

    /**
     * Each pair is parsed only on first use and then reused by every later setData call.
     */
    private val lv0Colors by lazy { intArrayOf(ColorUtils.parseColor("#9934FF"), ColorUtils.parseColor("#A386FF")) }
    private val lv6Colors by lazy { intArrayOf(ColorUtils.parseColor("#008EFF"), ColorUtils.parseColor("#75E0FF")) }
    private val lv16Colors by lazy { intArrayOf(ColorUtils.parseColor("#FF00DC"), ColorUtils.parseColor("#FF80EE")) }
    private val lv30Colors by lazy { intArrayOf(ColorUtils.parseColor("#FF2E62"), ColorUtils.parseColor("#FF7A9B")) }

    init {
        filletViewModel.radius = UIUtils.dpToPxF(4f)
        isSelected = true
    }

    /**
     * The bands are 0 to 5, 6 to 15, 16 to 29, and 30 and up, so level 12 gives the second pair. A
     * negative level matches no branch, so the colours from the previous call stay.
     */
    fun setData(level: Int) {
        text = "LV$level"
        filletViewModel.run {
            when {
                (level in 0 until 6) -> colors = lv0Colors
                (level in 6 until 16) -> colors = lv6Colors
                (level in 16 until 30) -> colors = lv16Colors
                (level >= 30) -> colors = lv30Colors
            }
        }
    }
}
