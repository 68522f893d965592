/*
 * Queues incoming gift messages and plays their full-screen effects one at a time through the
 * LiveAnimView, which reports back through the OnAnimListener callbacks. onGiftMsg only adds to
 * the queue. An entry is played or dropped only when checkQueue is called. The callbacks then
 * remove the entry from the queue, set isStart, and show or hide the view_bg backdrop.
 */
package com.global.live.ui.live.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.view.View

import com.global.base.json.account.MemberJson
import com.global.base.json.live.GiftJson
import com.global.live.app.R

import java.util.LinkedList

class ChatGiftMsgView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
) : FrameLayout(context, attrs), LiveAnimView.OnAnimListener {
    init {
        inflate(context, R.layout.view_chat_gift_msg, this)
    }

    /**
     * Entries are added at the head and read from the tail, so the oldest message is handled
     * first.
     */
    private val msgList = LinkedList<GiftJson?>()
    var last: GiftJson? = null
    private var curGiftJson: GiftJson? = null
    var toMemberJson: MemberJson? = null
    /**
     * True from onDownload until onAnimEnd, onError or release, which stops checkQueue from
     * starting another effect in the meantime.
     */
    private var isStart = false

    /**
     * Each call handles at most the oldest entry. Types 1, 2 and 3 start only when the player for
     * that type is idle, isStart is false, and the entry's time differs from curGiftJson. Type 0
     * is removed without playing.
     */
    fun checkQueue() {
        last = msgList.peekLast()
        if (last != null && last!!.type == 1 && !findViewById<LiveAnimView>(R.id.live_anim_view).getSvgaImageView().isAnimating && curGiftJson?.time != last!!.time && !isStart) {
            animFull()
        } else if (last != null && last!!.type == 0) {
            curGiftJson = msgList.pollLast()
        } else if (last != null && last!!.type == 2
            && findViewById<LiveAnimView>(R.id.live_anim_view).player?.isStarting != true && curGiftJson?.time != last!!.time && !isStart
        ) {
            animFull()
        } else if (last != null && last!!.type == 3 && findViewById<LiveAnimView>(R.id.live_anim_view).apngDrawable?.isRunning != true && curGiftJson?.time != last!!.time && !isStart) {
            animFull()
        }
    }

    private fun animFull() {
        var count = 1
        if (last != null) {
            count = last!!.cnt ?: 1
        }
        findViewById<LiveAnimView>(R.id.live_anim_view).onAnimListener = this
        findViewById<LiveAnimView>(R.id.live_anim_view).anim(
            last?.type,
            last?.show_url,
            last?.sound,
            count,
            last?.show_effect_avatar ?: false,
            last?.avatar_location,
            toMemberJson,
            last?.svga_avatar_key,
            null,
            last?.is_star_gift,
            last?.pag_url,
            last?.pag_info,
            last?.thumb_url
        )
    }

    fun onGiftMsg(giftJson: GiftJson) {
        msgList.addFirst(giftJson)
    }

    fun release() {
        findViewById<LiveAnimView>(R.id.live_anim_view).release()
        findViewById<View>(R.id.view_bg).visibility = INVISIBLE
        isStart = false
    }

    /**
     * 动画开始
     */
    override fun onAnimStart() {
        if (last != null) {
            // The played entry is removed here, not in animFull, so it stays queued until playback
            // has actually begun.
            curGiftJson = msgList.pollLast()
            findViewById<View>(R.id.view_bg).visibility = VISIBLE
        }
    }

    /**
     * 动画结束
     */
    override fun onAnimEnd() {
        isStart = false
        if (msgList.peekLast() == null) {
            findViewById<View>(R.id.view_bg).visibility = INVISIBLE
        }
    }

    override fun onDownload() {
        isStart = true
    }

    override fun onDownloadEnd() {}
    override fun onError() {
        isStart = false
        if (last != null) {
            curGiftJson = msgList.pollLast()
        } else {
            findViewById<View>(R.id.view_bg).visibility = INVISIBLE
        }
    }
}
