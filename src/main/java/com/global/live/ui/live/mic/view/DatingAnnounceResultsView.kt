/*
 * Inflates the dating results announcement layout into itself, with no state or behaviour beyond
 * that.
 */
package com.global.live.ui.live.mic.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.global.live.room.R

class DatingAnnounceResultsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    style: Int = 0
) : FrameLayout(context, attrs, style) {

    init {
        inflate(context, R.layout.layout_dating_announce_results, this)
    }
}
