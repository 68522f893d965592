/*
 * Abstract RatioLayout base that only stores an added flag and requires subclasses to supply
 * initView; nothing here inflates or calls it.
 */
package com.global.live.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.global.live.widget.fillet.RatioLayout

abstract class BaseAsynFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RatioLayout(context, attrs, defStyleAttr) {
    private var add = false
    fun isAdd() = add
    fun setAdd(add: Boolean) {
        this.add = add
    }
    abstract fun initView(layoutView: View)
}
