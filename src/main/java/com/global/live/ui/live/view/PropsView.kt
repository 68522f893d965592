/*
 * Shows a chat message inside a decorative bubble. setData stores the bubble description, sets the
 * bubble background through setBubble, pads the background and text when corner decorations exist,
 * and shows or hides four animated corner images. Each view registers with DanmakuBitmapManager
 * when it is constructed and unregisters on detach. While registered, each onFinish reruns
 * setBubble on the main thread, so the default background can be replaced by the bubble's drawable
 * once the manager has it.
 */
package com.global.live.ui.live.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.global.base.json.live.DmkBubbleJson
import com.global.base.utils.GlideLoader
import com.global.base.utils.UIUtils
import com.global.live.app.R
import com.global.live.widget.danmu.DanmakuBitmapManager
import kotlinx.android.synthetic.main.layout_props.view.*
import rx.android.schedulers.AndroidSchedulers

class PropsView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defaultStyle: Int = 0
) : FrameLayout(context, attrs, defaultStyle), DanmakuBitmapManager.DownloadLoadListener {
    /**
     * Extra top or bottom space for corner decorations. It is lazy, so the dp conversion runs once
     * per view.
     */
    val dp6_7 by lazy { UIUtils.dpToPx(6.7f) }

    init {
        inflate(context, R.layout.layout_props, this)
        // From here until detach, this view receives the manager's finish callbacks.
        DanmakuBitmapManager.getInstance().registerDownloadLoadListener(this)
    }

    /**
     * Holds the bubble last passed to setData. setBubble reads it again when onFinish fires later.
     */
    var dmk_bubble: DmkBubbleJson? = null

    fun setData(dmk_bubble: DmkBubbleJson?) {
        this.dmk_bubble = dmk_bubble

        // A bubble is treated as custom only when it has a background address. Otherwise the else
        // branch restores the default look and hides all corners.
        if (dmk_bubble != null && !dmk_bubble.back_andr.isNullOrEmpty()) {
            setBubble()
            // Example: left_up is set and the other three corners are empty. This gives paddingUp
            // = dp6_7 and paddingDown = 0, so space is reserved only above the bubble.
            val paddingUp = if (dmk_bubble.left_up.isNullOrEmpty() && dmk_bubble.right_up.isNullOrEmpty()) 0 else dp6_7
            val paddingDown = if (dmk_bubble.left_down.isNullOrEmpty() && dmk_bubble.right_down.isNullOrEmpty()) 0 else dp6_7

            iv_live_bullet.setPaddingRelative(
                    0, paddingUp, 0, paddingDown
            )
            // Start and end padding are kept, and only top and bottom follow the corners, so the
            // text lines up with the padded background.
            tv_msg_view.setPaddingRelative(
                    tv_msg_view.paddingStart, paddingUp,
                    tv_msg_view.paddingEnd, paddingDown
            )
            //左上角动效
            if (!dmk_bubble.left_up.isNullOrEmpty()) {
                win_left_up.visibility = View.VISIBLE
                GlideLoader.loadWebP(win_left_up, dmk_bubble.left_up)
            } else {
                win_left_up.visibility = View.GONE
            }
            //左下角动效
            if (!dmk_bubble.left_down.isNullOrEmpty()) {
                win_left_down.visibility = View.VISIBLE
                GlideLoader.loadWebP(win_left_down, dmk_bubble.left_down)
            } else {
                win_left_down.visibility = View.GONE
            }
            if (!dmk_bubble.right_up.isNullOrEmpty()) {
                win_right_up.visibility = View.VISIBLE
                GlideLoader.loadWebP(win_right_up, dmk_bubble.right_up)
            } else {
                win_right_up.visibility = View.GONE
            }
            if (!dmk_bubble.right_down.isNullOrEmpty()) {
                win_right_down.visibility = View.VISIBLE
                GlideLoader.loadWebP(win_right_down, dmk_bubble.right_down)
            } else {
                win_right_down.visibility = View.GONE
            }
            //左下角动效
            if (!dmk_bubble.left_down.isNullOrEmpty()) {
                win_left_down.visibility = View.VISIBLE
                GlideLoader.loadWebP(win_left_down, dmk_bubble.left_down)
            } else {
                win_left_down.visibility = View.GONE
            }
        } else {
            // Every corner, padding and the image are reset because a view may be reused after
            // showing a custom bubble.
            win_left_up.visibility = View.GONE
            win_right_up.visibility = View.GONE
            win_right_down.visibility = View.GONE
            win_left_down.visibility = View.GONE
            iv_live_bullet.setPaddingRelative(
                    0, 0, 0, 0
            )
            tv_msg_view.setPaddingRelative(
                    tv_msg_view.paddingStart, 0,
                    tv_msg_view.paddingEnd, 0
            )
            iv_live_bullet.setImageResource(R.drawable.bg_live_bullet)
        }
        // Runs in both branches. A null bubble or null content gives empty text.
        tv_msg_view.text = dmk_bubble?.content.orEmpty()
    }

    override fun onDetachedFromWindow() {
        DanmakuBitmapManager.getInstance().unregisterDownloadLoadListener(this)
        super.onDetachedFromWindow()
    }

    /**
     * If the manager returns no drawable for back_andr, the default background is shown. A later
     * onFinish calls this method again.
     */
    fun setBubble() {
        if (!dmk_bubble?.back_andr.isNullOrEmpty()) {
            val drawable = DanmakuBitmapManager.getInstance().getOrDownloadNineDrawable(context, dmk_bubble?.back_andr, null)
            if (drawable != null) {
                iv_live_bullet.setImageDrawable(drawable)
            } else {
                iv_live_bullet.setImageResource(R.drawable.bg_live_bullet)
            }
        }
    }

    override fun onFinish() {
        // The call is posted to the main thread because setBubble changes views. It rereads
        // dmk_bubble, so any finished download reapplies this view's current bubble.
        AndroidSchedulers.mainThread().createWorker().schedule { setBubble() }
    }

    var onError: (() -> Unit)? = null

    var onProgress: ((progress: Int) -> Unit)? = null

    var onSuccess: (() -> Unit)? = null
}
