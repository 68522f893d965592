package com.global.live.ui.mediabrowse.dragzoom

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout

/**
 * Page of the media browser that zooms its content in from the thumbnail's screen rect
 * ([transformIn]) and back into it ([transformOut]) over a dark background. With dragging enabled,
 * pulling the content down shrinks it and fades the background; letting go far enough closes it
 * with [transformOut]. The transform listener hears 1 when the zoom in ends and 2 when the zoom
 * out ends.
 */
class DragZoomLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var thumbRect: Rect? = null
    private var ratio = 0f
    private var dragEnable = false
    private var listener: ((Int) -> Unit)? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var dragging = false
    private var animator: ValueAnimator? = null

    // Current content transform and background alpha (0..255).
    private var curScale = 1f
    private var curDx = 0f
    private var curDy = 0f
    private var curAlpha = 255

    init {
        // A page the browser turns to (not zoomed in) shows on the dark background from the start.
        setBackgroundColor(Color.argb(curAlpha, 3, 3, 3))
    }

    fun setThumbRect(rect: Rect?) {
        thumbRect = rect
    }

    fun setDragEnable(enable: Boolean) {
        dragEnable = enable
    }

    /** Width / height of the shown image, to work out where it sits on screen. */
    fun setWidthAndHeightRatio(ratio: Float) {
        this.ratio = ratio
    }

    fun setOnTransformListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    fun transformIn() {
        val target = thumbTransform()
        if (target == null) {
            animateTo(1f, 0f, 0f, 255, 1)
            return
        }
        apply(target[0], target[1], target[2], 0)
        animateTo(1f, 0f, 0f, 255, 1)
    }

    fun transformOut() {
        val target = thumbTransform()
        if (target == null) animateTo(curScale, curDx, curDy, 0, 2)
        else animateTo(target[0], target[1], target[2], 0, 2)
    }

    /** Scale and offsets that put the fitted image onto the thumbnail rect, or null without one. */
    private fun thumbTransform(): FloatArray? {
        val rect = thumbRect ?: return null
        val w = (width - paddingLeft - paddingRight).toFloat()
        val h = (height - paddingTop - paddingBottom).toFloat()
        if (w <= 0 || h <= 0 || rect.isEmpty) return null
        val r = if (ratio > 0) ratio else rect.width().toFloat() / Math.max(1, rect.height())
        val fitW = if (w / h > r) h * r else w
        val own = IntArray(2)
        getLocationOnScreen(own)
        val scale = rect.width() / fitW
        val dx = rect.exactCenterX() - own[0] - (paddingLeft + w / 2)
        val dy = rect.exactCenterY() - own[1] - (paddingTop + h / 2)
        return floatArrayOf(scale, dx, dy)
    }

    private fun apply(scale: Float, dx: Float, dy: Float, alpha: Int) {
        curScale = scale
        curDx = dx
        curDy = dy
        curAlpha = alpha
        for (i in 0 until childCount) {
            getChildAt(i).apply {
                scaleX = scale
                scaleY = scale
                translationX = dx
                translationY = dy
            }
        }
        setBackgroundColor(Color.argb(alpha, 3, 3, 3))
    }

    private fun animateTo(scale: Float, dx: Float, dy: Float, alpha: Int, state: Int) {
        animator?.cancel()
        val s0 = curScale
        val x0 = curDx
        val y0 = curDy
        val a0 = curAlpha
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 250
            addUpdateListener {
                val f = it.animatedValue as Float
                apply(s0 + (scale - s0) * f, x0 + (dx - x0) * f, y0 + (dy - y0) * f, (a0 + (alpha - a0) * f).toInt())
                if (f >= 1f) listener?.invoke(state)
            }
            start()
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!dragEnable) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.rawX
                downY = ev.rawY
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = ev.rawX - downX
                val dy = ev.rawY - downY
                if (dy > touchSlop && dy > Math.abs(dx)) dragging = true
            }
        }
        return dragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!dragging) return super.onTouchEvent(event)
        val dx = event.rawX - downX
        val dy = Math.max(0f, event.rawY - downY)
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                val progress = Math.min(1f, dy / Math.max(1, height))
                apply(1f - progress / 2, dx, dy, (255 * (1 - progress)).toInt())
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                if (dy > height / 6f) transformOut() else animateTo(1f, 0f, 0f, 255, 1)
            }
        }
        return true
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        super.onDetachedFromWindow()
    }
}
