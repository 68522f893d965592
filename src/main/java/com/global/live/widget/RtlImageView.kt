package com.global.live.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.global.base.utils.Language2Util

/** ImageView for directional art (arrows, pointers): the image is mirrored in right-to-left languages. */
open class RtlImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    init {
        if (Language2Util.isRtl()) scaleX = -1f
    }
}
