/*
 * Shows a fixed two-colour sentence built from five string resources joined by single spaces, with
 * the second and fourth pieces tinted in the CC_8 colour and the rest in live_white. The
 * constructor installs a link movement method and then calls setData, so the text is ready as soon
 * as the view is inflated. Each coloured range comes from the length of the same string prefix
 * used to build the text, so the two must change together.
 */
package com.global.base.home

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import com.global.base.R
import com.global.live.widget.common.UrlSpanTextView

class LiveMissionCompleteTitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : UrlSpanTextView(context, attrs) {
    init {
        // ClickableSpan ranges only get touch handling when a LinkMovementMethod is set; drawing
        // works either way.
        movementMethod = LinkMovementMethod()
        setData()
    }

    fun setData(){
        val text =
            "${resources.getString(R.string.Success)} ${resources.getString(R.string.log_in_tomorrow)} ${resources.getString(
                R.string.will
            )} ${resources.getString(R.string.double_str)} ${resources.getString(R.string.the_reward)}"
        // Span offsets are character indexes into this exact string. For example, if Success were
        // "Done" (4 chars), the first coloured range would start at index 5, just past its space.
        val span = SpannableString(text)
        val defaultColor = resources.getColor(R.color.live_white)
        // color
        span.setSpan(
            ColorSpan(resources.getColor(R.color.CC_8)),
            "${resources.getString(R.string.Success)} ".length,
            "${resources.getString(R.string.Success)} ${resources.getString(R.string.log_in_tomorrow)} ".length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        // The start includes the space after "will", but the end stops right after double_str, so
        // the space before the_reward stays in the default colour.
        span.setSpan(
            ColorSpan(resources.getColor(R.color.CC_8)),
            "${resources.getString(R.string.Success)} ${resources.getString(R.string.log_in_tomorrow)} ${resources.getString(R.string.will)} ".length,
            "${resources.getString(R.string.Success)} ${resources.getString(R.string.log_in_tomorrow)} ${resources.getString(R.string.will)} ${resources.getString(R.string.double_str)}".length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        // Sets the colour for every character not covered by a ColorSpan.
        setTextColor(defaultColor)
        setText(span)
    }

    /**
     * Used only to recolour text: the click does nothing, and the underline a ClickableSpan
     * normally draws is turned off.
     */
    inner class ColorSpan(val color: Int) : ClickableSpan() {
        override fun onClick(widget: View) {

        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
            ds.color = color
        }
    }
}
