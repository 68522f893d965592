package com.global.live.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** ImageView for Glide animations that tells [onDetachedListener] when it leaves the window. */
class GlideImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /** Runs once on the next detach, then is cleared. */
    var onDetachedListener: (() -> Unit)? = null

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        val listener = onDetachedListener
        onDetachedListener = null
        listener?.invoke()
    }
}
