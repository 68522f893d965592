package com.global.live.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.global.live.widget.fillet.RatioLayout

/**
 * Keeps only AsynFrameLayout's isAdd flag and initView contract. Nothing here inflates a layout or
 * calls initView.
 */
abstract class BaseAsynFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RatioLayout(context, attrs, defStyleAttr) {
    var isAdd = false
    abstract fun initView(layoutView: View)
}
