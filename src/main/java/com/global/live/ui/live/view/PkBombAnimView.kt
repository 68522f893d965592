/*
 * Hosts a one-shot PK bomb effect played through EffectPlayer. The view removes itself from its
 * parent when playback completes or when release is called.
 */
package com.global.live.ui.live.view

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import cn.galbelor.gift.player.EffectPlayer

class PkBombAnimView : FrameLayout {
    var player: EffectPlayer? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    }


    /**
     * On completion it stops the player, releases the MediaPlayer and detaches the view, so a
     * played view cannot be reused.
     */
    fun play(path: String) {
        player = EffectPlayer.play(context, this, path, 2, 17, 1, object : EffectPlayer.OnPlayCompletionListener {
            override fun onPlayCompletion(mp: MediaPlayer?) {
                try {
                    if (player != null) {
                        player?.stop()
                    }
                    if (mp != null) {
                        mp.release()
                    }
                    player = null
                    (this@PkBombAnimView.parent as ViewGroup).removeView(this@PkBombAnimView)
                } catch (ignore: Exception) {

                }
            }
        })
        // Called on the player returned by play, and skipped if play returned null.
        player?.setDataSource(path)
    }

    /**
     * Tears down like the completion path but does not release a MediaPlayer, and a view with no
     * parent throws inside the try, so the error is swallowed.
     */
    fun release() {
        try {
            if (player != null) {
                player?.stop()
            }
            player = null
            (this@PkBombAnimView.parent as ViewGroup).removeView(this@PkBombAnimView)
        } catch (ignore: Exception) {

        }
    }
}
