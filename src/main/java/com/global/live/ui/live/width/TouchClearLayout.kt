/*
 * Slides a registered set of views horizontally off screen to clear the room display, and brings
 * them back on demand. animClear and animShow animate each view in viewList between translation 0
 * and endOffset, while show resets them at once. All three go through setIsHide, which records the
 * state in RoomInstance and shows the restore button only while the views are hidden.
 */
package com.global.live.ui.live.width

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import com.global.base.utils.Language2Util
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.ui.live.RoomInstance

class TouchClearLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /**
     * Views moved by clear and show; callers fill this list before using those methods.
     */
    val viewList = ArrayList<View>()
    var iv_clear_screes: View? = null
    var isFirst = true
    val screenWidth = UIUtils.getScreenWidth()
    var endOffset = screenWidth.toFloat()
    var isInDrag = false
    var downX: Float = 0.0f
    var downY: Float = 0.0f
    var curOffsetX = 0.0f
    var isHide = false
    var slop = 0
    var minVelocityX = 0f
    var isRtl = false

    /**
     * Must be called after iv_clear_screes is assigned; a click on it animates the views back.
     */
    fun setOnClick() {
        iv_clear_screes?.setOnClickListener {
            animShow()
        }
    }

    init {
        isRtl = Language2Util.isRtl()
        // In right-to-left layouts the views leave toward the left, so the offset is negated.
        if (isRtl) endOffset = -screenWidth.toFloat()
        slop = ViewConfiguration.get(context).scaledTouchSlop
        minVelocityX = ViewConfiguration.get(context).scaledMinimumFlingVelocity.toFloat()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return super.onInterceptTouchEvent(ev)
    }

    fun animShow() {
        viewList.forEach {
            it?.animate()?.translationX(0f)
        }
        setIsHide(false)
        liveEvent("click", "clear_screen_false")
    }

    fun show() {
        // Does nothing when the views are already shown; otherwise it snaps them back with no
        // animation and logs no event.
        if (isHide) {
            viewList.forEach {
                it?.translationX = 0f
            }
            setIsHide(false)
        }
    }

    fun animClear() {
        viewList.forEach {
            it?.animate()?.translationX(endOffset)
        }
        setIsHide(true)
        liveEvent("click", "clear_screen_true")
    }

    fun setIsHide(isHide: Boolean) {
        this.isHide = isHide
        RoomInstance.instance.isRoomClear = isHide
        if (this.isHide) {
            iv_clear_screes?.visibility = View.VISIBLE
        } else {
            iv_clear_screes?.visibility = View.GONE
        }
    }
}
