/*
 * Shows a self-removing overlay that fades in when attached to a window and then runs a fixed
 * timed sequence. The blue avatar container slides sideways until it is centred on the screen,
 * then after 200 ms rises by 70 dp. After another 200 ms a Lottie animation from a downloaded
 * asset is shown if a file path is available, and 1000 ms later the view fades out and removes
 * itself from its parent. Each delayed step is a Runnable field that the previous step posts,
 * which lets onDetachedFromWindow cancel whichever steps are still pending. setPkData only fills
 * the avatar and name and does not affect the sequence.
 */
package com.global.live.ui.live.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.airbnb.lottie.LottieAnimationView
import com.global.base.download.DownloaderAssets
import com.global.base.json.live.PkSongPairJson
import com.global.base.utils.LottieUtils
import com.global.base.utils.UIUtils
import com.global.live.room.R
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.user.AvatarView

class SongPkRoomStage4View @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, style: Int = 0) :
    FrameLayout(context, attrs, style), View.OnClickListener {

    /**
     * Null until runnableResult runs, then holds the fade-out animator that ends by detaching this
     * view.
     */
    var finishAnimator: ObjectAnimator? = null

    init {
        inflate(context, R.layout.layout_song_pk_room_stage_4, this)
    }

    override fun onClick(v: View?) {
        TODO("Not yet implemented")
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Fades in over 200 ms each time the view is attached, while the slide starts at the same
        // moment.
        ObjectAnimator.ofFloat(this, "alpha", 0f, 1f).apply {
            duration = 200
        }.start()
        setHeadMove()
    }

    fun setHeadMove() {
        var location = IntArray(2)
        // Posting defers the measurement until after layout, because before that the width and
        // screen location would still be 0.
        findViewById<LinearLayout>(R.id.fl_avatar_blue).post {
            findViewById<LinearLayout>(R.id.fl_avatar_blue).getLocationOnScreen(location)
            // The shift moves the container's centre onto the screen centre: with a 1080 px
            // screen, x = 100 and width 200, the target is -(100 - 540 + 100) = 340, so the centre
            // moves from 200 to 540.
            ObjectAnimator.ofFloat(
                findViewById<LinearLayout>(R.id.fl_avatar_blue),
                "translationX",
                0f,
                -(location[0] - UIUtils.getScreenWidth()
                    .toFloat() / 2 + findViewById<LinearLayout>(R.id.fl_avatar_blue).width / 2)
            ).apply {
                duration = 200
            }.apply {
                start()
                // The listener is added just after start(), which still works because the end
                // callback arrives on a later frame.
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // Waits 200 ms after the slide before the upward move.
                        findViewById<LinearLayout>(R.id.fl_avatar_blue).postDelayed(headMove, 200)
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationStart(animation: Animator) {
                    }
                })
            }
        }

    }


    /**
     * 设置用户，房间数据
     */
    fun setPkData(pair: PkSongPairJson?) {
        // A null pair or a null blue_info leaves the avatar and name as they are.
        pair?.blue_info?.let {
            findViewById<AvatarView>(R.id.av_avatar_blue).setAvatar(it.avatar)
            findViewById<FakeBoldTextView>(R.id.tv_name_move).setText(it.name)
        }
    }

    val headMove = Runnable {
        setHeadMoveUp()
    }

    fun setHeadMoveUp() {
        // Animates from 0 to -70 dp, which moves the container up; it runs only after the
        // horizontal slide has ended.
        ObjectAnimator.ofFloat(
            findViewById<LinearLayout>(R.id.fl_avatar_blue),
            "translationY", 0f,
            UIUtils.dpToPxF(-70f)
        ).apply {
            duration = 200
        }.apply {
            start()
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    findViewById<LinearLayout>(R.id.fl_avatar_blue).postDelayed(singTitle, 200)
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
        }
    }

    val singTitle: Runnable = Runnable {
        // A null or empty path skips the Lottie animation, but the fade-out below is scheduled
        // either way, so the sequence still finishes.
        DownloaderAssets.getFilePath(context as Activity, 10058L)
            ?.let { path ->
                if (path.isNotEmpty()) {
                    findViewById<LottieAnimationView>(R.id.start_sing).visibility = View.VISIBLE
                    LottieUtils.startLottieAnimation(
                        findViewById<LottieAnimationView>(R.id.start_sing),
                        path,
                        true
                    )
                }
            }
        this.postDelayed(runnableResult, 1000)
    }

    val runnableResult = Runnable {
        // Fades from 1 to 0 over 100 ms, then removes this view from its parent, which in turn
        // triggers onDetachedFromWindow.
        finishAnimator =
            ObjectAnimator.ofFloat(this@SongPkRoomStage4View, "alpha", 1F, 0F).apply {
                duration = 100
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animator: Animator) {
                        (this@SongPkRoomStage4View.parent as ViewGroup).removeView(this@SongPkRoomStage4View)
                    }
                })
            }
        finishAnimator?.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Removes the pending steps so that none of them runs after the view has left the window.
        removeCallbacks(runnableResult)
        removeCallbacks(singTitle)
        removeCallbacks(headMove)
    }
}
