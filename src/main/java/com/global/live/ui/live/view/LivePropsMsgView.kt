/*
 * Plays queued gift prop effects one at a time through the child LiveAnimView, using the list held
 * by EffectManager. onGiftMsg appends each incoming message to EffectManager's propList unless
 * effects are turned off, and each checkQueue call peeks the newest entry and starts it only when
 * nothing is in progress. The view registers itself as the LiveAnimView's listener so the
 * callbacks keep the shared state in step. onDownload sets isStart and EffectManager.isPropStart.
 * onAnimStart and onError pop the newest entry into curMsgJson, and onAnimEnd and onError clear
 * both flags.
 */
package com.global.live.ui.live.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.global.base.json.live.GiftMsgJson
import com.global.live.common.HiyaConstants
import com.global.live.room.R
import com.global.live.ui.live.EffectManager

class LivePropsMsgView : FrameLayout, LiveAnimView.OnAnimListener {
    private var isStart = false
    var last: GiftMsgJson? = null
    var curMsgJson: GiftMsgJson? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.view_gift_props, this)
    }

    fun checkQueue() {
        last = EffectManager.getInstance().propList.peekLast()
        // Types 1, 2 and 3 each test a different player for idleness (SVGA image, effect player,
        // APNG drawable), and an empty list or any other type does nothing.
        if (last != null && last!!.type == 1) {
            // The time check skips an entry whose time matches curMsgJson, the message popped when
            // the last animation started, and isStart blocks a new start while a download is
            // pending.
            if (!findViewById<LiveAnimView>(R.id.live_anim_view).getSvgaImageView().isAnimating && (curMsgJson == null || curMsgJson!!.time.toLong() != last!!.time.toLong()) && !isStart) {
                animFull()
                return
            }
        }
        if (last != null && last!!.type == 2) {
            if (findViewById<LiveAnimView>(R.id.live_anim_view).player?.isStarting != true && (curMsgJson == null || curMsgJson!!.time.toLong() != last!!.time.toLong()) && !isStart) {
                animFull()
                return
            }
        }
        if (last != null && last!!.type == 3) {
            if (findViewById<LiveAnimView>(R.id.live_anim_view).apngDrawable?.isRunning != true && (curMsgJson == null || curMsgJson!!.time.toLong() != last!!.time.toLong()) && !isStart) {
                animFull()
            }
        }
    }

    private fun animFull() {
        findViewById<LiveAnimView>(R.id.live_anim_view).onAnimListener = this
        findViewById<LiveAnimView>(R.id.live_anim_view).anim(
            last?.type,
            last?.show_url,
            last?.sound,
            last?.cnt ?: 1,
            last?.show_effect_avatar ?: false,
            last?.avatar_location,
            last?.member,
            last?.svga_avatar_key
        )
    }

    fun onGiftMsg(giftMsgJson: GiftMsgJson) {
        if (HiyaConstants.IS_STOP_EFFECT) return
        EffectManager.getInstance().addPropMsg(giftMsgJson)
    }

    fun release() {
        findViewById<LiveAnimView>(R.id.live_anim_view).release()
    }

    /**
     * This is set before the animation starts, so repeated checkQueue calls during a download
     * cannot start a second effect.
     */
    override fun onDownload() {
        isStart = true
        EffectManager.getInstance().isPropStart = true
    }

    override fun onDownloadEnd() {

    }

    /**
     * Removes the newest entry only once playback has really begun, so an entry stays queued while
     * its asset downloads.
     */
    override fun onAnimStart() {
        if (last != null) {
            curMsgJson = EffectManager.getInstance().propList.pollLast()
        }
    }

    override fun onAnimEnd() {
        isStart = false
        EffectManager.getInstance().isPropStart = false
    }

    /**
     * Drops the newest entry as well as clearing the flags, so the next checkQueue moves past it
     * instead of retrying.
     */
    override fun onError() {
        isStart = false
        EffectManager.getInstance().isPropStart = false
        if (last != null) {
            curMsgJson = EffectManager.getInstance().propList.pollLast()
        }
    }
}
