/*
 * Plays a gift message's animation through live_anim_view and replays it until the message's
 * play_cnt reaches its cnt. anim stores the message in curMsgJson and starts the first play. The
 * listener callbacks keep isStart and the EffectManager big-gift flag in step. onAnimEnd adds each
 * play's curCnt to play_cnt, and checkNeedPlay resumes a message that is not finished.
 */
package com.global.live.ui.live.view

import android.content.Context
import android.os.Looper
import android.util.AttributeSet
import android.view.View

import com.global.base.ext.isNNNEmpty
import com.global.base.json.live.GiftMsgJson
import com.global.live.common.HiyaConstants
import com.global.live.room.R
import com.global.live.ui.live.EffectManager
import com.global.live.ui.live.RoomInstance
import com.global.live.widget.BaseAsynFrameLayout
import kotlinx.android.synthetic.main.view_gift_msg_big_anim.view.*

/**
 * @description 高级公屏（礼物）动效
 */
class LiveGiftBigAnimView(context: Context, attrs: AttributeSet?) : BaseAsynFrameLayout(context, attrs), LiveAnimView.OnAnimListener {
    var animEndFun: (() -> Unit)? = null
    var curMsgJson: GiftMsgJson? = null
    var isStart: Boolean = false

    constructor(context: Context) : this(context, null)

    override fun initView(view: View) {
        addView(view)
    }

    init {
        // Inflation happens here only when the view is built on the main thread. On any other
        // thread, this block adds no child view.
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            val view: View = inflate(context, R.layout.view_gift_msg_big_anim, null)
            initView(view)
        }
    }

    fun anim(giftMsgJson: GiftMsgJson) {
        // Returning before curMsgJson is set means a later checkNeedPlay cannot pick up this
        // message.
        if (RoomInstance.getInstance().isEffectClose()) {
            return
        }
        curMsgJson = giftMsgJson
        animFull()
    }

    // First play: cnt 3 sent to all of 4 members gives 12. A repeat with cnt 3 and play_cnt 1
    // gives 2.
    private fun animFull(isRepeat: Boolean = false) {
        val curMsgJson = curMsgJson?: return
        var cnt = curMsgJson.cnt!!
        if (curMsgJson.is_all) {
            cnt *= curMsgJson.to_members_num!!
        }
        if (isRepeat) {
            // Remaining plays are based on the single count, not the per-member total
            cnt = curMsgJson.cnt!! - curMsgJson.play_cnt!!
        }
        // Set before every play, so end and error callbacks come back to this view.
        live_anim_view.onAnimListener = this
        if (RoomInstance.getInstance().isEffectCloseAudio()) {
            // This clears sound on the stored message itself, so repeats are also silent.
            curMsgJson.sound = ""
        }
        live_anim_view.anim(
            curMsgJson.type,
            if (HiyaConstants.EFFECT_LEVEL == 3 && isNNNEmpty(curMsgJson.hd_show_url)) curMsgJson.hd_show_url else curMsgJson.show_url,
            curMsgJson.sound,
            cnt, curMsgJson.show_effect_avatar ?: false,
            curMsgJson.avatar_location,
            curMsgJson.member,
            curMsgJson.svga_avatar_key,
            curMsgJson.avatars,
            curMsgJson.gift?.is_star_gift,
            curMsgJson.gift?.pag_url,
            curMsgJson.gift?.pag_info,
            curMsgJson.gift?.thumb_url
        )
    }

    fun release() {
        live_anim_view.release()
    }

    fun checkNeedPlay() {
        // Does nothing when there is no current message.
        if (curMsgJson != null && curMsgJson!!.play_cnt!! < curMsgJson!!.cnt!!) {
            animFull(true)
        }
    }

    override fun onDownload() {
        isStart = true
        EffectManager.getInstance().isBigGiftStart = true
    }

    override fun onAnimEnd() {
        if (curMsgJson != null) {
            animEndFun?.invoke()
            // animEndFun runs on every end, including ends that lead to a replay.
            curMsgJson!!.play_cnt = curMsgJson!!.play_cnt!! + this.live_anim_view.curCnt
            if (curMsgJson!!.play_cnt!! < curMsgJson!!.cnt!!) {
                animFull(true)
                return
            }
        }
        // Flags are cleared only when no message is set or every play is done.
        isStart = false
        EffectManager.getInstance().isBigGiftStart = false
    }

    override fun onError() {
        isStart = false
        EffectManager.getInstance().isBigGiftStart = false
    }

    override fun onDownloadEnd() {}
    override fun onAnimStart() {}
}
