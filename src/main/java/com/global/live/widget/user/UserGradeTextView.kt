/*
 * Draws a nickname in one of three ways, chosen from the profile's nck_colors: in a default
 * resource color, in a single parsed color, or with a horizontal multi-color LinearGradient set as
 * the paint shader. Style 3 uses a REPEAT gradient. Each onDraw shifts that gradient through a
 * local matrix and schedules the next redraw, so the colors scroll in a loop. Other styles use a
 * static CLAMP gradient. onSizeChanged stores the width and then rebuilds the gradient to span it.
 * The width also sets the per-frame shift, which shrinks for narrow views.
 */
package com.global.live.widget.user

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Shader
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.global.base.json.live.ProfileJson
import com.global.base.utils.ColorUtils
import com.global.base.utils.Language2Util
import com.global.base.utils.UIUtils
import com.global.live.widget.FakeBoldTextView

open class UserGradeTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) :
    FakeBoldTextView(context, attrs, defStyleAttr) {

    private var animator: ValueAnimator? = null
    var colors: IntArray? = null
    private var mLinearGradient: LinearGradient? = null
    private var mViewWidth: Int = 0
    private var mMatrix = Matrix()
    var invalidateDelayedMilliseconds: Long = 50L
    private var profile: ProfileJson? = null
    var mTranslate = 0
    private val dp5 = UIUtils.dpToPx(5F)

    /**
     * This is the number of pixels the style-3 gradient moves each frame, and initWidth
     * recalculates it from the view width.
     */
    private var kTranslateDx = dp5
    private fun setMViewWidth(value: Int) {
        mViewWidth = value
        initWidth()
    }

    private var realfakeBoldText: Int = 0

    fun setRealFakeBoldText(realfakeBoldText: Int) {
        this.realfakeBoldText = realfakeBoldText
    }

    fun setNick(nick: String?, profile: ProfileJson?, defaultColorId: Int) {
        text = nick ?: ""
        this.profile = profile
        // The gradient and colors are cleared first, so a previous profile's shader is never
        // reused.
        mLinearGradient = null
        colors = null
        val textColorInt = ContextCompat.getColor(context, defaultColorId)
        val hasNickColor = profile != null && profile.nck_colors != null && (profile.nck_colors?.colors?.isNotEmpty() == true)
        if (!hasNickColor) {
            paint.shader = null
            setTextColor(textColorInt)
            // Only the uncolored path uses the level given from XML. Both colored paths force
            // level 2.
            setFakeBoldText(realfakeBoldText)
        } else {
            val isSingleColor = profile!!.nck_colors?.colors?.size == 1
            if (isSingleColor) {
                setFakeBoldText(2)
                paint.shader = null
                setTextColor(ColorUtils.parseColor(profile.nck_colors?.colors?.get(0), textColorInt))
            } else {
                setFakeBoldText(2)
                val size = profile.nck_colors?.colors!!.size
                colors = IntArray(size)
                profile.nck_colors?.colors?.forEachIndexed { index, color ->
                    colors!![index] = ColorUtils.parseColor(color, textColorInt)
                }

                val isStyle_3 = profile.nck_colors?.style == 3
                // For style 3 the gradient is built later, in onSizeChanged or lazily in neonLight
                // on the first draw.
                if (!isStyle_3) {
                    initLinearGradient()
                }
                this.invalidate()
            }
        }
    }


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The width must be stored before the gradient is rebuilt, because the gradient's end
        // point comes from mViewWidth.
        setMViewWidth(w)
        initLinearGradient()
    }


    fun initLinearGradient() {
        if (colors != null) {
            val style_3 = profile?.nck_colors?.style == 3
            if (style_3) {
                // In RTL the start and end points are swapped, so the first color begins at the
                // right edge.
                mLinearGradient = LinearGradient(
                    if (Language2Util.isRtl()) mViewWidth.toFloat() else 0f,
                    0f,
                    if (Language2Util.isRtl()) 0f else mViewWidth.toFloat(),
                    0f,
                    colors!!,
                    profile?.nck_colors?.locs?.toFloatArray(),
                    Shader.TileMode.REPEAT
                )
                paint.shader = mLinearGradient
            } else {
                mLinearGradient = LinearGradient(
                    if (Language2Util.isRtl()) mViewWidth.toFloat() else 0f,
                    0f,
                    if (Language2Util.isRtl()) 0f else mViewWidth.toFloat(),
                    0f,
                    colors!!,
                    profile?.nck_colors?.locs?.toFloatArray(),
                    Shader.TileMode.CLAMP
                )
                paint.shader = mLinearGradient
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val style_3 = profile?.nck_colors?.style == 3
        if (style_3) {
            neonLight(canvas)
        }
    }

    /**
     * This runs on every style-3 draw and advances the gradient offset by kTranslateDx. For
     * example, with width 200 and step 8, 196 becomes 204 and then wraps to 4.
     */
    fun neonLight(canvas: Canvas) {
        if (mLinearGradient == null) {
            initLinearGradient()
        }
        mTranslate += kTranslateDx
        if (mTranslate > mViewWidth) {
            mTranslate -= mViewWidth
        }
        // In RTL the offset is mirrored so that the gradient scrolls the other way.
        val dx = if (Language2Util.isRtl()) {
            mViewWidth - mTranslate
        } else {
            mTranslate
        }
        mMatrix.setTranslate(dx.toFloat(), 0f)
        mLinearGradient?.setLocalMatrix(mMatrix)
        // Each draw schedules the next one, so the scrolling continues while the style stays 3 and
        // the view keeps drawing.
        postInvalidateDelayed(invalidateDelayedMilliseconds)
    }


    private fun startAni() {
    }

    open fun stopAni() {
        if (animator != null) {
            animator!!.cancel()
            animator = null
        }
    }

    fun initWidth() {
        // The step shrinks in proportion when the view is narrower than ten text heights. For
        // example, width 200 with textSize 40 gives 0.5 × dp5, and width 80 gives 0.2, which is
        // raised to the 0.3 floor.
        kTranslateDx = if (mViewWidth > 0 && mViewWidth < textSize * 10) {
            var reductCoefficient = (mViewWidth / (textSize * 10))
            if (reductCoefficient < .3f) {
                reductCoefficient = .3f
            }
            (dp5 * reductCoefficient).toInt()
        } else {
            dp5
        }
    }

    open fun release() {
        stopAni()
    }

    /**
     * release runs before the superclass detach and cancels any animator that is held.
     */
    override fun onDetachedFromWindow() {
        release()
        super.onDetachedFromWindow()
    }
}
