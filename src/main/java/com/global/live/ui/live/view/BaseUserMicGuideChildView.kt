/*
 * Open FrameLayout base for guide views: subclasses override startAnim and hide, and detaching
 * from the window calls hide(false) before the framework teardown.
 */
package com.global.live.ui.live.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

open class BaseUserMicGuideChildView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr){

    var mid:Long? = null

    open fun startAnim() {

    }

    open fun hide(isRemove:Boolean = true){

    }

    override fun onDetachedFromWindow() {
        hide(false)
        super.onDetachedFromWindow()
    }
}
