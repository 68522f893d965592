/*
 * Builds a sentence from four string resources joined by spaces, followed by "!". The first and
 * fourth parts are drawn in CC_8 and the rest in live_white. The colour comes from a ClickableSpan
 * subclass whose click does nothing.
 */
package com.global.live.ui.live.view

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import com.global.live.app.R
import com.global.live.widget.common.UrlSpanTextView

class LiveMissionReceivedTitleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : UrlSpanTextView(context, attrs) {
    init {
        // Lets touches reach the ClickableSpans. Their onClick is empty.
        setMovementMethod(LinkMovementMethod())
        setData()
    }

    fun setData() {
        val spanStr = resources.getString(R.string.Log_in_tomorrow) + " " + resources.getString(R.string.the_reward_below) + " " + resources.getString(R.string.will) + " " + resources.getString(R.string.double_str) + "!"
        val spannableString = SpannableString(spanStr)
        val normalColor = resources.getColor(R.color.live_white)
        // Colours the first part together with its trailing space. If it has 9 characters, the
        // span covers 0 to 10.
        spannableString.setSpan(ColorSpan(resources.getColor(R.color.CC_8)), 0, (resources.getString(R.string.Log_in_tomorrow) + " ").length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        // The end offset rebuilds the whole sentence, so it equals the text length and includes
        // the "!".
        spannableString.setSpan(ColorSpan(resources.getColor(R.color.CC_8)), (resources.getString(R.string.Log_in_tomorrow) + " " + resources.getString(R.string.the_reward_below) + " " + resources.getString(R.string.will) + " ").length, (resources.getString(R.string.Log_in_tomorrow) + " " + resources.getString(R.string.the_reward_below) + " " + resources.getString(R.string.will) + " " + resources.getString(R.string.double_str) + "!").length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        setTextColor(normalColor)
        text = spannableString
    }

    /**
     * Only the drawing changes: the span's colour with no underline.
     */
    inner class ColorSpan constructor(val color: Int) : ClickableSpan() {

        override fun updateDrawState(paint: TextPaint) {
            super.updateDrawState(paint)
            paint.isUnderlineText = false
            paint.color = color
        }

        override fun onClick(widget: View) {}
    }
}
