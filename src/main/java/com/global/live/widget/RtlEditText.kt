/*
 * EditText that aligns its text to the view's start edge, so it follows the layout direction,
 * right in RTL and left in LTR, and forwards every selection change to an optional listener.
 */
package com.global.live.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText

open class RtlEditText : EditText {
    constructor(context: Context) : super(context) {
        initRtlEditText()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initRtlEditText()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        initRtlEditText()
    }

    private fun initRtlEditText() {
        textAlignment = View.TEXT_ALIGNMENT_VIEW_START
    }

    interface OnSelectionChangeListener {
        fun onSelectionChange(selStart: Int, selEnd: Int);
    }

    public var onSelectionChangeListener: OnSelectionChangeListener? = null

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        // super runs first; when no listener is set, the change is just not forwarded.
        onSelectionChangeListener?.onSelectionChange(selStart, selEnd)
    }

}
