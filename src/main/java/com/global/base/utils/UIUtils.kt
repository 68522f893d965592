package com.global.base.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Rect
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.TypedValue
import android.view.View
import com.solvevio.common.base.BaseApplication

/**
 * dp/sp/px conversions and screen sizes, read from the application's display metrics.
 */
object UIUtils {

    private val metrics
        get() = BaseApplication.getAppContext().resources.displayMetrics

    @JvmStatic
    fun dpToPx(dp: Float): Int {
        return (dpToPxF(dp) + if (dp >= 0) 0.5f else -0.5f).toInt()
    }

    @JvmStatic
    fun dpToPxF(dp: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics)
    }

    @JvmStatic
    fun dpToPxF(dp: Int): Float = dpToPxF(dp.toFloat())

    @JvmStatic
    fun spToPxF(sp: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics)
    }

    @JvmStatic
    fun spToPx(sp: Float): Float = spToPxF(sp)

    @JvmStatic
    fun pxToDp(px: Int): Float = px / metrics.density

    @JvmStatic
    fun getPixelDensity(): Float = metrics.density

    @JvmStatic
    fun getScreenWidth(): Int = metrics.widthPixels

    @JvmStatic
    fun getScreenHeight(): Int = metrics.heightPixels

    @get:JvmName("screenWidthValue")
    val screenWidth: Int
        get() = getScreenWidth()

    /**
     * Density dpi of the screen, sent to the server as screen_dpi.
     */
    val screen_dpi: Int
        get() = metrics.densityDpi

    /**
     * Screen width in dp, e.g. 360 for a 1080 px wide screen at density 3.
     */
    @JvmStatic
    fun getPhysicsScreenSize(): Float = getScreenWidth() / metrics.density

    @JvmStatic
    fun getStatusBarHeight(activity: Activity): Int {
        val frame = Rect()
        activity.window.decorView.getWindowVisibleDisplayFrame(frame)
        if (frame.top > 0) return frame.top
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
    }

    /**
     * Height of the activity's visible window area; the screen height when no activity is found.
     */
    @JvmStatic
    fun getActivityHeight(context: Context?): Int {
        var ctx = context
        while (ctx is ContextWrapper && ctx !is Activity) {
            ctx = ctx.baseContext
        }
        if (ctx is Activity) {
            val height = ctx.window.decorView.height
            if (height > 0) return height
            val frame = Rect()
            ctx.window.decorView.getWindowVisibleDisplayFrame(frame)
            if (frame.height() > 0) return frame.bottom
        }
        return getScreenHeight()
    }

    /**
     * Measures the view unconstrained so measuredWidth/measuredHeight are valid before layout.
     */
    @JvmStatic
    fun preMeasureView(view: View) {
        val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(spec, spec)
    }

    /**
     * Cuts text to at most maxLine lines of the given width, ending with ellipse. first tells
     * whether it was cut; second is the text to show (the whole text when it fits).
     */
    @JvmStatic
    fun truncateText(text: String?, paint: TextPaint, width: Int, maxLine: Int, ellipse: String): Pair<Boolean, String> {
        val content = text ?: ""
        if (width <= 0 || content.isEmpty()) return Pair(false, content)
        val layout = StaticLayout(content, paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false)
        if (layout.lineCount <= maxLine) return Pair(false, content)
        val lineEnd = layout.getLineEnd(maxLine - 1)
        val ellipseWidth = paint.measureText(ellipse)
        val lineStart = layout.getLineStart(maxLine - 1)
        var end = lineEnd
        // Drops characters from the last line until the ellipse fits beside them.
        while (end > lineStart && paint.measureText(content, lineStart, end) + ellipseWidth > width) {
            end--
        }
        var cut = content.substring(0, end)
        if (cut.endsWith("\n")) cut = cut.substring(0, cut.length - 1)
        return Pair(true, cut + ellipse)
    }
}
