/*
 * Plays song-pick effects one at a time from the shared EffectManager.songAnimList queue.
 * addPickAnimation only enqueues through EffectManager, and checkQueue starts the entry at the
 * tail when nothing is playing. The playing state is kept both locally in isStart and globally in
 * EffectManager.isSongStart. Both are set in onDownload and reset in onAnimEnd or onError.
 */
package com.global.live.ui.live.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.global.base.HiyaBase
import com.global.base.json.live.SongPickPickJson
import com.global.live.common.HiyaConstants
import com.global.live.room.R
import com.global.live.ui.live.EffectManager

class LivePickSongView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), LiveAnimView.OnAnimListener {
    var isStart = false

    init {
        tag = "pickpickView"
        inflate(context, R.layout.view_pick_pick_anim, this)
    }

    fun checkQueue() {
        // Starts nothing while an effect is running or the queue is empty.
        if (!isStart) {
            if (EffectManager.getInstance().songAnimList.size > 0) {
                // Reads the tail entry, starts it, and only then removes it from the queue.
                val dataJson = EffectManager.getInstance().songAnimList.peekLast()
                animFull(dataJson)
                EffectManager.getInstance().songAnimList.pollLast()
            }
        }
    }

    fun addPickAnimation(data: SongPickPickJson) {
        if (HiyaConstants.IS_STOP_EFFECT)
            return
        EffectManager.getInstance().addSongMsg(data)
    }

    private fun animFull(data: SongPickPickJson) {
        findViewById<LiveAnimView>(R.id.live_anim_view).onAnimListener = this
        // The mp3_url is passed to the player only when the pick was made by the current user.
        // Otherwise just the visual effect is played.
        if (HiyaBase.isSelf(data.mid)) {
            findViewById<LiveAnimView>(R.id.live_anim_view).anim(
                2,
                data.effect_url,
                data.mp3_url
            )
        } else {
            findViewById<LiveAnimView>(R.id.live_anim_view).anim(
                2,
                data.effect_url
            )
        }

    }

    fun release() {
        findViewById<LiveAnimView>(R.id.live_anim_view).release()
    }

    override fun onDownload() {
        isStart = true
        // Mirrors the playing state into EffectManager so code outside this view can see it.
        EffectManager.getInstance().isSongStart = true
    }

    override fun onDownloadEnd() {

    }

    override fun onAnimEnd() {
        isStart = false
        EffectManager.getInstance().isSongStart = false
    }

    override fun onAnimStart() {

    }

    override fun onError() {
        isStart = false
        EffectManager.getInstance().isSongStart = false
    }

}
