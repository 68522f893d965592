/*
 * Creates one MyPAGView on the first getView call, sizes it to fill this frame and returns that
 * same instance on every later call. The autoPlay argument applies only on that first call.
 */
package com.global.live.widget.pag

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

open class MyPAGFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? =null, defStyleAttr: Int =0)
    : FrameLayout(context, attrs, defStyleAttr) {

    private var pAGView: MyPAGView? = null

    fun getView(autoPlay: Boolean? = null): MyPAGView {
        if (pAGView == null) {
            pAGView = MyPAGView(context)
            // A null autoPlay keeps the view's own default, which comes from the attributes read
            // in its init.
            autoPlay?.let { pAGView!!.autoPlay = it }
            addView(pAGView,LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT))
        }
        return pAGView!!
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }
}
