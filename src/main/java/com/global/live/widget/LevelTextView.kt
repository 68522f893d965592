/*
 * A text view in a fixed typeface that shows a level as "LV" plus the number and colors it by
 * range.
 */
package com.global.live.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.global.base.R
import com.global.base.utils.TypeFaceInstances

open class LevelTextView : AppCompatTextView {
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context, attrs, defStyleAttr
    )

    init {
        typeface = TypeFaceInstances.getInstances().getTypeface(1)
    }

    /**
     * The ranges are 0–5, 6–15, 16–29 and 30 or more; a negative level keeps the previous color.
     * E.g. 16 shows "LV16" in CLV_16.
     */
    fun setData(level: Int) {
        text = "LV$level"
        if (level in 0..5) {
            setTextColor(resources.getColor(R.color.CLV_0))
        } else if (6 <= level && level < 16) {
            setTextColor(resources.getColor(R.color.CLV_6))
        } else if (16 <= level && level < 30) {
            setTextColor(resources.getColor(R.color.CLV_16))
        } else if (level >= 30) {
            setTextColor(resources.getColor(R.color.CLV_30))
        }
    }
}
