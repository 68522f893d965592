/*
 * Provides a room overlay that offers floating and exit actions. It starts hidden. showKeepAndExit
 * reveals it and fades in the dim backdrop, and hideKeepAndExit fades the whole overlay out before
 * hiding it. Taps on the floating or edit icon or label are passed to the onFloating or onExit
 * callbacks set by the owner, and tapping the dim area dismisses the overlay. Every tap first goes
 * through FastClickUtils.
 */
package com.global.live.ui.live.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import com.global.base.utils.FastClickUtils
import com.global.live.api.room.RoomApi
import com.global.live.room.R
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.StretchedImageView

/**
 * @Description 房间内推出和悬浮的封装类
 *
 */
class RoomKeepAndExitView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defaultStyle: Int = 0
) : FrameLayout(context, attrs, defaultStyle), View.OnClickListener {

    val roomApi by lazy { RoomApi() }

    var roomId: Long = 0

    init {
        inflate(context, R.layout.layout_room_keep_and_exit, this)
        // The overlay stays hidden until showKeepAndExit is called.
        visibility = View.GONE
        findViewById<View>(R.id.view_keep_and_exit_dim).setOnClickListener(this)
        findViewById<StretchedImageView>(R.id.iv_room_floating).setOnClickListener(this)
        findViewById<FakeBoldTextView>(R.id.tv_room_floating).setOnClickListener(this)
        findViewById<StretchedImageView>(R.id.iv_room_edit).setOnClickListener(this)
        findViewById<FakeBoldTextView>(R.id.tv_room_edit).setOnClickListener(this)
    }

    /**
     * 显示 keep and exit
     */
    fun showKeepAndExit() {
        visibility = View.VISIBLE
        val dim = findViewById<View>(R.id.view_keep_and_exit_dim)
        // Only the dim backdrop fades in. The buttons appear at once.
        dim?.startAnimation(mAlphaInAnimation)
    }

    /**
     * 关闭保留和退出的界面
     */
    fun hideKeepAndExit() {
        // The owner is notified when the dismissal starts, not after the view is gone.
        hide?.invoke()
        startAnimation(mAlphaOutAnimation)
        // Each call replaces the previous listener. Visibility becomes GONE only when the fade
        // ends, so the fade-out stays visible while it runs.
        mAlphaOutAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                visibility = View.GONE
            }

            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })
    }

    /**
     * 动画
     */
    val mAlphaInAnimation by lazy {
        AnimationUtils.loadAnimation(
                context, R.anim.alpha_in2
        )
    }
    /**
     * Loaded once and reused by every hide call.
     */
    val mAlphaOutAnimation by lazy {
        AnimationUtils.loadAnimation(
                context, R.anim.alpha_out2
        )
    }

    override fun onClick(v: View?) {
        // Dispatch goes on only when isFastClick returns true. Otherwise the tap is dropped.
        if (!FastClickUtils.isFastClick()) {
            return
        }
        // v is compared with each looked-up view, so an action's icon and label lead to the same
        // callback.
        when (v) {
            findViewById<View>(R.id.view_keep_and_exit_dim) -> {
                hideKeepAndExit()
            }
            findViewById<StretchedImageView>(R.id.iv_room_floating), findViewById<FakeBoldTextView>(R.id.tv_room_floating) -> {
                onFloating?.invoke()
            }
            findViewById<StretchedImageView>(R.id.iv_room_edit), findViewById<FakeBoldTextView>(R.id.tv_room_edit) -> {
                onExit?.invoke()
            }
        }
    }

    /**
     * Invoked when the floating icon or label is tapped.
     */
    var onFloating: (() -> Unit)? = null

    /**
     * Invoked when the edit icon or label is tapped.
     */
    var onExit: (() -> Unit)? = null

    var hide: (() -> Unit)? = null
}
