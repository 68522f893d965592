/*
 * Puts a web image over a one-line, centred, white 11sp label inside a frame, and setData fills
 * both from a reward; a null reward passes null to both.
 */
package com.global.live.ui.live.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.global.base.json.live.KtvRewardJson
import com.global.live.widget.WebImageView

/** One reward of the KTV singer level-up sheet: the reward's icon with its tag (e.g. "x3") below. */
class RewardAwardLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val icon = WebImageView(context)
    private val tag = TextView(context).apply {
        setTextColor(Color.WHITE)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
        gravity = Gravity.CENTER
        maxLines = 1
    }

    init {
        val dp = resources.displayMetrics.density
        addView(icon, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
            // The icon fills the frame except a 16dp strip at the bottom, where the bottom-gravity
            // tag sits over it; at density 2 the margin is 32 px.
            bottomMargin = (16 * dp).toInt()
        })
        addView(tag, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
    }

    fun setData(reward: KtvRewardJson?) {
        icon.setImageURI(reward?.icon)
        tag.text = reward?.tag
    }
}
