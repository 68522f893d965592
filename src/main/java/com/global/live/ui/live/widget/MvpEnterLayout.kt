/*
 * Inflates layout_mvp_enter directly into this FrameLayout, so the layout's views become its
 * children, and adds no behaviour of its own.
 */
package com.global.live.ui.live.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.global.live.app.R

class MvpEnterLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(
    context, attrs, defStyleAttr
) {
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_mvp_enter, this)
    }
}
