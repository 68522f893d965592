/*
 * Builds one sentence from four string resources joined by spaces. The second and fourth parts are
 * drawn in CC_8 and the rest in CC_11. The colour comes from a ClickableSpan subclass whose click
 * does nothing.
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

class LiveMissionBottomView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : UrlSpanTextView(context, attrs) {

    init {
        // Lets touches reach the ClickableSpans. Their onClick is empty.
        setMovementMethod(LinkMovementMethod())
        setData()
    }

    fun setData() {
        val spanStr = resources.getString(R.string.Finish_the_task_today) + " " + resources.getString(R.string.log_in_tomorrow) + " " + resources.getString(R.string.will) + " " + resources.getString(R.string.double_the_reward)
        val spannableString = SpannableString(spanStr)
        val normalColor = resources.getColor(R.color.CC_11)
        // Offsets are string lengths. If the first part has 6 characters and the second 8, the
        // span covers 7 to 15, skipping the space.
        spannableString.setSpan(ColorSpan(resources.getColor(R.color.CC_8)), (resources.getString(R.string.Finish_the_task_today) + " ").length, (resources.getString(R.string.Finish_the_task_today) + " " + resources.getString(R.string.log_in_tomorrow)).length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        // Starts after the third part and its space, and runs to the end of the text.
        spannableString.setSpan(ColorSpan(resources.getColor(R.color.CC_8)), (resources.getString(R.string.Finish_the_task_today) + " " + resources.getString(R.string.log_in_tomorrow) + " " + resources.getString(R.string.will) + " ").length, spanStr.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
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
