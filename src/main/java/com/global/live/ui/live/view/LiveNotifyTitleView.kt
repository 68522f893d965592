/*
 * Shows a name, optionally followed by a title drawn in the CT_4 color, as a single text. The
 * LinkMovementMethod set in init lets ClickableSpans such as ColorSpan receive touches.
 */
package com.global.live.ui.live.view

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import com.global.live.app.R
import com.global.live.widget.common.UrlSpanTextView

class LiveNotifyTitleView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : UrlSpanTextView(context, attrs) {

    init {
        movementMethod = LinkMovementMethod()
    }

    fun setData(
        name: String?,
        title: String? = null
    ) {
        if (title == null) {
            text = name
        } else {
            // The span runs from the name's length to the end, so it covers the separating space
            // and the title. "Ann" plus "VIP" gives "Ann VIP" with the span over 3..7. A null name
            // becomes "null" both here and in toString, so the offsets still match.
            val string = SpannableString("$name $title")
            string.setSpan(
                    ColorSpan(resources.getColor(R.color.CT_4)),
                    name.toString().length,
                    string.length,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            text = string
        }

    }

    /**
     * Recolors the span without an underline, and its click does nothing.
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
