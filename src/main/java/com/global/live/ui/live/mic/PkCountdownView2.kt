/*
 * Shows a PK countdown as plain seconds with an icon beside it, ticking down once per second
 * through a runnable that reposts itself. Above 15 seconds the icon shows and the text is 14dp.
 * From 15 down, the icon is hidden, the text grows to 16dp and pulses in an endlessly repeating
 * scale animation. At zero the ticks and pulse stop, the layout is restored and updatePKRoom(null)
 * is called on the room instance. pkRoomDownVisibility remembers the second icon's visibility so
 * removeCallbacks can put it back.
 */
package com.global.live.ui.live.mic

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import com.global.base.utils.UIUtils
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import kotlinx.android.synthetic.main.layout_pk_countdown2.view.*

class PkCountdownView2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(
    context, attrs, defStyleAttr
) {

    private var broadcastTime: Long = 0
    // These sizes are in pixels, which is why setTextSize below is given COMPLEX_UNIT_PX rather
    // than its default scaled-pixel unit.
    val dp14f by lazy {
        UIUtils.dpToPxF(14f)
    }
    val dp16f by lazy {
        UIUtils.dpToPxF(16f)
    }
    val dp16 by lazy {
        UIUtils.dpToPx(16f)
    }
    val broadcastTimeRunnable by lazy {
        object : Runnable {
            override fun run() {
                if (broadcastTime > 0) {
                    broadcastTime--
                    tv_pk_countdown.text = "${broadcastTime}s"
                    postDelayed(this, 1000)
                    // In the last 15 seconds hide the icon, enlarge the text and pulse it
                    if (!isAnim && broadcastTime <= 15) {
                        if (iv_pk_room_countdown.visibility == View.VISIBLE) {
                            iv_pk_room_countdown.visibility = View.GONE
                            tv_pk_countdown.setTextSize(TypedValue.COMPLEX_UNIT_PX,dp16f)
                        }
                        isAnim = true
                        animScaleX.start()
                        animScaleY.start()
                    } else if (broadcastTime > 15){
                        if (iv_pk_room_countdown.visibility == View.GONE) {
                            iv_pk_room_countdown.visibility = View.VISIBLE
                            tv_pk_countdown.setTextSize(TypedValue.COMPLEX_UNIT_PX,dp14f)
                        }
                    }
                } else {
                    removeCallbacks()
                    // Runs one second after the text shows 0s; for example, setData(3) shows 3s,
                    // 2s, 1s and 0s, then reaches here.
                    RoomInstance.getInstance().updatePKRoom(null)
                }
            }
        }
    }

    // Starts at 0, which is View.VISIBLE, until init overwrites it with the inflated icon's own
    // visibility; the setter applies every new value to the icon immediately.
    var pkRoomDownVisibility:Int = 0
    set(value) {
        field = value
        iv_pk_room_down.visibility = value
    }

    var animScaleX: ObjectAnimator
    var animScaleY: ObjectAnimator

    var isAnim = false

    init {
        View.inflate(context, R.layout.layout_pk_countdown2, this)
        animScaleX = ObjectAnimator.ofFloat(tv_pk_countdown, "scaleX", 1.0f, 1.3f, 0.7f, 1.0f)
        animScaleY = ObjectAnimator.ofFloat(tv_pk_countdown, "scaleY", 1.0f, 1.3f, 0.7f, 1.0f)
        animScaleX.duration = 1000
        animScaleX.repeatCount = ValueAnimator.INFINITE
        animScaleY.duration = 1000
        animScaleY.repeatCount = ValueAnimator.INFINITE
        animScaleX.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                isAnim = true
            }

            override fun onAnimationEnd(animation: Animator) {
                tv_pk_countdown.scaleX = 1.0f
                tv_pk_countdown.scaleY = 1.0f
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        this.pkRoomDownVisibility = iv_pk_room_down.visibility
    }

    fun setData(countdown: Long) {
        broadcastTime = countdown
        removeCallbacks(countdown > 15)
        tv_pk_countdown.text = "${broadcastTime}s"
        postDelayed(broadcastTimeRunnable, 1000)
    }

    fun setPkRoomDownRotation(rotation: Float) {
        iv_pk_room_down.rotation = rotation
    }

    // In the call below, the Runnable argument resolves to View.removeCallbacks. With isStop set,
    // this also restores the icon, the second icon's saved visibility and the 14dp text, but only
    // when the countdown icon is currently hidden.
    fun removeCallbacks(isStop: Boolean = true) {
        removeCallbacks(broadcastTimeRunnable)
        if (isStop) {
            isAnim = false
            animScaleX.cancel()
            animScaleY.cancel()
            if (iv_pk_room_countdown.visibility == View.GONE) {
                iv_pk_room_countdown.visibility = View.VISIBLE
                iv_pk_room_down.visibility = pkRoomDownVisibility
                tv_pk_countdown.setTextSize(TypedValue.COMPLEX_UNIT_PX,dp14f)
            }
        }
    }

    override fun onDetachedFromWindow() {
        removeCallbacks()
        super.onDetachedFromWindow()
    }
}
