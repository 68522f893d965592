package com.global.live.ui.live.floatingview

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout

/**
 * Floating button the user can drag anywhere in its parent. On release it glides to the nearer
 * side edge; a tap without dragging is reported to the [MagnetViewListener]. Subclasses follow
 * the drag through [moveView], the settling edge through [moveToEdge] / [refreshFloating] and the
 * glide's progress through [moveUp].
 */
open class FloatingMagnetView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var magnetViewListener: MagnetViewListener? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downRawX = 0f
    private var downRawY = 0f
    private var startX = 0f
    private var startY = 0f
    private var dragging = false
    private var edgeAnimator: ValueAnimator? = null

    init {
        isClickable = true
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Children (e.g. close buttons) keep their taps; a drag is taken over.
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            downRawX = ev.rawX
            downRawY = ev.rawY
            startX = x
            startY = y
            dragging = false
        }
        return ev.actionMasked == MotionEvent.ACTION_MOVE && isDrag(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downRawX = event.rawX
                downRawY = event.rawY
                startX = x
                startY = y
                dragging = false
                edgeAnimator?.cancel()
            }
            MotionEvent.ACTION_MOVE -> if (dragging || isDrag(event)) {
                dragging = true
                moveView()
                val parentView = parent as? View ?: return true
                x = (startX + event.rawX - downRawX).coerceIn(0f, (parentView.width - width).toFloat())
                y = (startY + event.rawY - downRawY).coerceIn(0f, (parentView.height - height).toFloat())
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging) {
                    val parentView = parent as? View
                    val isLeftEdge = parentView == null || x + width / 2f < parentView.width / 2f
                    moveToEdge(isLeftEdge, resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                } else if (event.actionMasked == MotionEvent.ACTION_UP) {
                    magnetViewListener?.onClick(this)
                }
                dragging = false
            }
        }
        return true
    }

    private fun isDrag(event: MotionEvent) =
        Math.abs(event.rawX - downRawX) > touchSlop || Math.abs(event.rawY - downRawY) > touchSlop

    /** Called while the view is being dragged. */
    protected open fun moveView() {}

    /** Glides the view to the left or right edge of its parent. */
    protected open fun moveToEdge(isLeftEdge: Boolean, isLandscape: Boolean) {
        val parentView = parent as? View ?: return
        val from = x
        val to = if (isLeftEdge) 0f else (parentView.width - width).toFloat()
        edgeAnimator?.cancel()
        edgeAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 300
            addUpdateListener {
                val fraction = it.animatedValue as Float
                x = from + (to - from) * fraction
                moveUp(fraction)
            }
            start()
        }
    }

    /** Progress (0..1) of the glide to the edge. */
    protected open fun moveUp(toleranceY: Float) {}

    /** Lays out the view's decorations for the edge it sits on. */
    protected open fun refreshFloating(isLeftEdge: Boolean) {}

    override fun onDetachedFromWindow() {
        edgeAnimator?.cancel()
        super.onDetachedFromWindow()
    }
}
