package com.global.live.ui.live.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.opensource.svgaplayer.SVGAImageView

/**
 * Full-size SVGA animation layer, the counterpart of [LiveAnimView] used by the download and
 * parse callbacks: they read the player ([svgaImageView]), the url being played ([curUrl]) and
 * report to [onAnimListener].
 */
class LiveAnimSwView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    var onAnimListener: LiveAnimView.OnAnimListener? = null
    var curUrl: String? = null
    val svgaImageView = SVGAImageView(context)

    init {
        addView(svgaImageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }
}
