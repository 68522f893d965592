/*
 * Loads an image from a URL into this view through GlideLoader and keeps the last URL loaded. A
 * null URL is ignored, so the stored URL and the shown image stay as they were.
 */
package com.global.live.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.global.base.utils.GlideLoader

class XunzhangImageView : AppCompatImageView {

    var url: String? = null
    var hw_ratio: Float = 0f

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    public fun loadImg(url: String?) {
        url?.let {
            this.url = url
            GlideLoader.loadImg(this, url)
        }
    }
    
}
