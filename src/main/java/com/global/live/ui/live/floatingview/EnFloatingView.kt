/*
 * Floating bubble that shows the current room's cover, or the room member's avatar, in an
 * endlessly rotating image, with close buttons that leave the room. While attached it listens to
 * RoomInstance for room detail updates and runs the rotation; detaching undoes both. Drag
 * callbacks from FloatingMagnetView drive the close controls: moveView hides them during a drag,
 * moveToEdge lays them out for the docked side at zero alpha, and moveUp fades them in. A close
 * tap acts only when the tapped button is visible.
 */
package com.global.live.ui.live.floatingview

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import com.global.base.json.live.RoomDetailJson
import com.global.base.utils.Language2Util
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.base.BaseRoomInstance
import com.global.live.widget.fillet.base.BaseFilletViewModel
import kotlinx.android.synthetic.main.en_floating_view.view.*

class EnFloatingView(context: Context) : FloatingMagnetView(context, null), View.OnClickListener {
    // Forwards room detail updates to setData; the same instance must be passed to register and
    // unregister.
    private val onRoomChangedListener: BaseRoomInstance.OnRoomChangedListener
    // Rotates iv_profile one full turn every 4000 ms, restarting forever; started on attach and
    // cancelled on detach.
    var animator: ObjectAnimator

    // After snapping, the background is made VISIBLE but everything is set fully transparent, so
    // nothing shows until moveUp raises the alpha.
    override fun moveToEdge(isLeftEdge: Boolean, isLandscape: Boolean) {
        super.moveToEdge(isLeftEdge, isLandscape)
        refreshFloating(isLeftEdge)
        tv_bg.visibility = View.VISIBLE
        iv_close_left.alpha = 0f
        iv_close_right.alpha = 0f
        tv_bg.alpha = 0f
    }

    /**
     * 根据悬浮窗所在的边调整关闭按钮和背景的位置
     */
    override fun refreshFloating(isLeftEdge: Boolean) {
        // Acts as an XOR of edge and RTL: left edge in LTR or right edge in RTL takes this branch,
        // e.g. isLeftEdge false with RTL true gives the left close button.
        if ((isLeftEdge && Language2Util.isRtl().not())
            || (isLeftEdge.not() && Language2Util.isRtl())
        ) {
            iv_close_left.visibility = View.VISIBLE
            iv_close_right.visibility = View.INVISIBLE
            // Rounds only the right corners here; the other branch rounds only the left ones.
            tv_bg.filletViewModel
                .setDrawRadius(
                    BaseFilletViewModel.BORDER_TOP_RIGHT or BaseFilletViewModel.BORDER_BOTTOM_RIGHT
                )
            val layoutParams = tv_bg.layoutParams as FrameLayout.LayoutParams
            layoutParams.gravity = Gravity.START
        } else {
            iv_close_left.visibility = View.INVISIBLE
            iv_close_right.visibility = View.VISIBLE
            val layoutParams = tv_bg.layoutParams as FrameLayout.LayoutParams
            layoutParams.gravity = Gravity.END
            tv_bg.filletViewModel
                .setDrawRadius(
                    BaseFilletViewModel.BORDER_TOP_LEFT or BaseFilletViewModel.BORDER_BOTTOM_LEFT
                )
        }
        // Gravity was changed on the existing LayoutParams in place, so a layout pass is requested
        // for it to apply.
        tv_bg.requestLayout()
    }

    override fun moveView() {
        super.moveView()
        // The check skips redundant visibility changes on later move events once the controls are
        // hidden.
        if (tv_bg.visibility == View.VISIBLE) {
            iv_close_left.visibility = View.INVISIBLE
            iv_close_right.visibility = View.INVISIBLE
            tv_bg.visibility = View.INVISIBLE
        }
    }

    override fun moveUp(toleranceY: Float) {
        super.moveUp(toleranceY)
        // Alpha is twice toleranceY, capped at 1: 0.3 gives 0.6, 0.7 gives 1; once the left button
        // is fully opaque, further calls change nothing.
        if (iv_close_left.alpha < 1) {
            var f = toleranceY * 2
            if (f > 1f) {
                f = 1f
            }
            iv_close_left.alpha = f
            iv_close_right.alpha = f
            tv_bg.alpha = f
        }
    }

    init {
        // Must come first, because the synthetic view properties used below only resolve after the
        // layout is inflated into this view.
        inflate(context, R.layout.en_floating_view, this)
        iv_close_left.setOnClickListener(this)
        iv_close_right.setOnClickListener(this)
        animator =
            ObjectAnimator.ofFloat(iv_profile, "rotation", 0f, 360f)
        animator.duration = 4000
        animator.interpolator = LinearInterpolator()
        animator.repeatCount = ValueAnimator.INFINITE
        animator.repeatMode = ValueAnimator.RESTART
        onRoomChangedListener = object : BaseRoomInstance.OnRoomChangedListener() {
            override fun updateDetail(newsDetailJson: RoomDetailJson) {
                setData(newsDetailJson)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        RoomInstance.getInstance().registerOnChangedListener(onRoomChangedListener)
        // Sets the image immediately instead of waiting for an update; skipped when no room detail
        // is loaded yet.
        RoomInstance.getInstance().roomDetailJson?.let { setData(it) }
        animator.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        RoomInstance.getInstance().unregisterOnChangedListener(onRoomChangedListener)
        animator.cancel()
    }

    fun setData(roomDetailJson: RoomDetailJson) {
        val cover = roomDetailJson.room_info.cover
        // A null or empty cover falls back to the member's low-resolution avatar, which may itself
        // be null.
        if (cover.isNullOrEmpty().not()) {
            iv_profile.setImageURI(cover)
        } else {
            iv_profile.setImageURI(roomDetailJson.room_info.member?.avatar_urls?.lowResolution)
        }
    }

    override fun onClick(v: View?) {
        if (v == iv_close_left || v == iv_close_right) {
            // Both buttons keep their listener while INVISIBLE, so this guard lets only the shown
            // one quit the room by id and then exit.
            if (v?.visibility == View.VISIBLE) {
                RoomInstance.getInstance().liveQuit(RoomInstance.getInstance().roomId)
                RoomInstance.getInstance().exit()
            }
        }
    }
}
