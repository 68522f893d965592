// Stand-in for SVGAPlayer (com.github.yyued:SVGAPlayer-Android, not served here). SVGA files are
// not decoded or drawn in this build: parsing reports an error, and a started animation finishes at once.
package com.opensource.svgaplayer

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

open class SVGAImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ImageView(context, attrs) {
    var loops = 0
    var callback: SVGACallback? = null
    var isAnimating = false
        private set
    private var videoItem: SVGAVideoEntity? = null
    private val finish = Runnable {
        isAnimating = false
        callback?.onFinished()
    }

    fun setVideoItem(videoItem: SVGAVideoEntity?) {
        this.videoItem = videoItem
    }

    /** Nothing can be drawn here, so the animation ends straight away (onFinished is posted). */
    fun startAnimation() {
        removeCallbacks(finish)
        isAnimating = true
        post(finish)
    }

    fun stopAnimation(clear: Boolean) {
        removeCallbacks(finish)
        isAnimating = false
        if (clear) {
            videoItem = null
            setImageDrawable(null)
        }
    }
}
