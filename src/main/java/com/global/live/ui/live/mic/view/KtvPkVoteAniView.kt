package com.global.live.ui.live.mic.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.global.live.room.R
import com.global.live.ui.live.RoomViewInstance

/**
 * Overlay of the KTV PK panel that flies a vote heart from the singer's mic seat to the score
 * centre whenever a vote arrives.
 */
class KtvPkVoteAniView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val size = (28 * resources.displayMetrics.density).toInt()

    /**
     * target is the on-screen position of the score centre; micPos the singer's seat (-1 when the
     * singer is not on a mic, then the heart starts at the bottom centre of this view).
     */
    fun animView(target: IntArray, micPos: Int) {
        val own = IntArray(2)
        getLocationOnScreen(own)
        val start = RoomViewInstance.getInstance().micLocation[micPos]
        val startX = (start?.x?.minus(own[0]) ?: width / 2) - size / 2f
        val startY = (start?.y?.minus(own[1]) ?: height) - size / 2f
        val heart = ImageView(context).apply {
            setImageResource(R.drawable.ic_ktv_send_vote1)
            x = startX
            y = startY
        }
        addView(heart, LayoutParams(size, size))
        heart.animate()
            .x(target[0] - own[0] - size / 2f)
            .y(target[1] - own[1] - size / 2f)
            .scaleX(0.6f).scaleY(0.6f)
            .setDuration(600)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    removeView(heart)
                }
            })
            .start()
    }
}
