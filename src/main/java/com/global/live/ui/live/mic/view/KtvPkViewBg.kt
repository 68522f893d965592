/*
 * Inflates layout_ktv_pk_bg into this frame once at construction and adds no behavior of its own.
 */
package com.global.live.ui.live.mic.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.global.live.room.R

/**
 * KTV pk控件群
 */
class KtvPkViewBg @JvmOverloads constructor(mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(mContext, attrs, defStyleAttr) {
    init {
        View.inflate(mContext, R.layout.layout_ktv_pk_bg, this)
    }
}
