/*
 * Renders a mission title of the form "<Just> <three> <steps_to_get> # <worth>" in which the '#'
 * is covered by a gold icon image span. The "three" word and the worth number are tinted CC_8, and
 * everything else uses live_white. Unlike the completion title, nothing is shown until a caller
 * passes the reward amount to setData. Every range is measured from the same prefixes used to
 * build the text.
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
import com.global.live.widget.common.UrlImageSpan
import com.global.live.widget.common.UrlSpanTextView

class LiveMissionTitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : UrlSpanTextView(context, attrs) {
    init {
        movementMethod = LinkMovementMethod()
    }

    /**
     * The '#' in the text is only a placeholder character for the image span set below.
     */
    fun setData(worth:Int){
        val text =
            "${resources.getString(R.string.Just)} ${resources.getString(R.string.three)} ${resources.getString(
                R.string.steps_to_get
            )} # $worth"
        val span = SpannableString(text)
        val defaultColor = resources.getColor(R.color.live_white)
        // image
        var end_ = ("${resources.getString(R.string.Just)} ${resources.getString(R.string.three)} ${resources.getString(
            R.string.steps_to_get
        )} ")
        span.setSpan(
            UrlImageSpan(
                "res:///${R.drawable.ic_gold}",
                480,
                R.drawable.ic_live_gift_placeholder
            )
                .scaleMode(11)
                .fontMetricScaleMode(21)
                .scaleImg(0.9f),
            end_.length,
            end_.length+1,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        // color
        span.setSpan(
            ColorSpan(resources.getColor(R.color.CC_8)),
            "${resources.getString(R.string.Just)} ".length,
            ("${resources.getString(R.string.Just)} ${resources.getString(R.string.three)}").length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        // Starts after "# " and runs to the end, so only the digits of worth are coloured. For
        // example, worth 50 makes the text end in "# 50", and only "50" is tinted.
        span.setSpan(
            ColorSpan(resources.getColor(R.color.CC_8)),
            "${resources.getString(R.string.Just)} ${resources.getString(R.string.three)} ${resources.getString(R.string.steps_to_get)} # ".length,
            text.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        setTextColor(defaultColor)
        setText(span)
    }

    /**
     * Colour-only span: the click is a no-op and the underline is disabled.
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
