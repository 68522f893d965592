/*
 * Inflates layout_recommend_room_header into this FrameLayout. Every constructor takes the from
 * string first, so instances are created in code, and that string is kept as a read-only property.
 */
package com.global.live.ui.live.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.global.live.app.R

class RecommendRoomHeaderLayout @JvmOverloads constructor(
    val from: String,
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_recommend_room_header, this)
    }
}
