/*
 * Holds a single RtlEditText inflated lazily from a caller-given layout; later getView calls
 * return that same view and ignore their layout argument.
 */
package com.global.live.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import com.global.base.R

open class RtlEditTextLayout : FrameLayout {
    private var text: RtlEditText? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

    fun getView(layout: Int): RtlEditText {
        if (text == null) {
            // The layout must contain an RtlEditText with id live_edit_text, or the cast or the
            // `!!` below fails.
            text = LayoutInflater.from(context).inflate(layout, null).findViewById(R.id.live_edit_text)
            (text?.parent as? ViewGroup)?.removeView(text)
            addView(text, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        return text!!
    }
}
