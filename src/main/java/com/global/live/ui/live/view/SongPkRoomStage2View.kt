/*
 * Runs a one-shot intro sequence for a song PK pairing: the red and blue lanes slide in and
 * bounce, the red avatar copy travels to the screen centre and rises, a "start singing" animation
 * plays, and the view fades out and removes itself from its parent. Control passes from each step
 * to the next through animator end listeners and delayed Runnables, all posted on this view or its
 * children. setPkData fills the two lanes and should be called before the view is attached,
 * because attaching starts the sequence. Separately, construction plays one downloaded effect and,
 * two seconds later, the effect at songUrl.
 */
package com.global.live.ui.live.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.global.base.download.DownloaderAssets
import com.global.base.downloadData.UseLoadResource
import com.global.base.json.live.PkSongPairJson
import com.global.base.utils.ColorUtils
import com.global.base.utils.LottieUtils
import com.global.base.utils.SVGAUtil
import com.global.base.utils.UIUtils
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.SingerLevelView
import com.global.live.widget.fillet.FilletLabelTextView
import com.global.live.widget.fillet.FilletLayout
import com.global.live.widget.user.AvatarView

class SongPkRoomStage2View @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {
    var data: PkSongPairJson? = null
    /**
     * Read only by startEffort, about 2000 ms after construction. If it is still null at that
     * moment, no song effect plays, so it has to be set within that window.
     */
    var songUrl: String? = null
    /**
     * Created in init, with the listener that removes the stage; started when the fade step runs.
     */
    var finishAnimator: ObjectAnimator? = null

    /**
     * Posted from init rather than from onAttachedToWindow, so its timing counts from
     * construction. It is cancelled if the view is detached first.
     */
    val startEffort = Runnable {
        if (songUrl != null) {
            RoomInstance.getInstance().playEffect(songUrl)
        }
    }

    init {
        inflate(getContext(), R.layout.layout_song_pk_room_stage_2, this)
        // The two tags get three-stop colour arrays in opposite orders, so the blue tag's sequence
        // begins with the colour that ends the red tag's.
        findViewById<FilletLabelTextView>(R.id.fltv_tag).filletViewModel.setColors(
            intArrayOf(
                ColorUtils.parseColor("#FFA673"),
                ColorUtils.parseColor("#FF4D74"),
                ColorUtils.parseColor("#9B4EE3")
            )
        )
        findViewById<FilletLabelTextView>(R.id.fltv_tag_blue).filletViewModel.setColors(
            intArrayOf(
                ColorUtils.parseColor("#9B4EE3"),
                ColorUtils.parseColor("#4E88FF"),
                ColorUtils.parseColor("#8CDBFF")
            )
        )
        // No duration is set here; runnableResult sets 100 ms right before starting the fade.
        finishAnimator = ObjectAnimator.ofFloat(this@SongPkRoomStage2View, "alpha", 1f, 0f)
        finishAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {}
            override fun onAnimationEnd(animator: Animator) {
                (parent as? ViewGroup)?.removeView(
                    this@SongPkRoomStage2View
                )
            }

            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationRepeat(animator: Animator) {}
        })
        // The loaded file is handed straight to playEffect, and a failed load is ignored, so the
        // sequence carries on without that effect.
        val loadResource = UseLoadResource.getResourceData(10001L)
        UseLoadResource.loadResource(loadResource, object : SVGAUtil.OnDownloadComplete {
            override fun onComplete(filePath: String?) {
                RoomInstance.getInstance().playEffect(filePath)
            }

            override fun onError() {}
        })
        postDelayed(startEffort, 2000)
    }

    /**
     * Needs the view's context to be an Activity because of the cast. A null or empty path skips
     * the Lottie intro, and nothing else waits on it.
     */
    val startAni = Runnable {
        val path = DownloaderAssets.getFilePath(
            context as Activity, 10057L)
        if (path != null && path.isNotEmpty()) {
            LottieUtils.startLottieAnimation(
                findViewById<LottieAnimationView>(R.id.start_an), path, true
            )
        }
    }
    /**
     * Swaps the static red avatar, tag and name for the separate moving copy, so only the copy is
     * animated. It then starts the horizontal move.
     */
    var moveAni = Runnable {
        findViewById<LinearLayout>(R.id.fl_avatar_red_move).visibility = View.VISIBLE
        findViewById<FilletLayout>(R.id.fl_avatar_red).visibility = View.INVISIBLE
        findViewById<FilletLabelTextView>(R.id.fltv_tag).visibility = View.INVISIBLE
        findViewById<FakeBoldTextView>(R.id.tv_name).visibility = View.INVISIBLE
        setHeadMove()
    }
    var headMove = Runnable { setHeadMoveUp() }
    /**
     * The two null checks only guard against finishAnimator being null. Starting it fades alpha
     * from 1 to 0 over 100 ms, and its end listener then detaches the view.
     */
    val runnableResult = Runnable {
        if (finishAnimator != null) {
            finishAnimator?.setDuration(100)
        }
        if (finishAnimator != null) {
            finishAnimator?.start()
        }
    }

    /**
     * runnableResult is posted whether or not the Lottie file was found, so the stage still fades
     * out and removes itself if the asset is missing.
     */
    val startSing = Runnable {
        val path = DownloaderAssets.getFilePath(
            context as Activity, 10058L)
        if (path != null && path.isNotEmpty()) {
            findViewById<LottieAnimationView>(R.id.start_sing).visibility = View.VISIBLE
            LottieUtils.startLottieAnimation(
                findViewById<LottieAnimationView>(R.id.start_sing), path, true
            )
        }
        postDelayed(runnableResult, 1000)
    }

    /**
     * Timeline from attach: the red bounce ends at 1000 ms, moveAni runs at 2000, the head move
     * ends at 2200, headMove runs at 2400, the rise ends at 2600, startSing runs at 2800,
     * runnableResult runs at 3800 and removal follows at 3900.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        findViewById<LottieAnimationView>(R.id.start_an).postDelayed(startAni, 250)
        setRedAnimatorAndPlay()
        setBlueAnimatorAndPlay()
    }

    /**
     * A null pair or a null side leaves that lane's views as they were.
     */
    fun setPkData(pair: PkSongPairJson?) {
        pair?.red_info?.let { itUserSongResItem ->
            findViewById<AvatarView>(R.id.av_avatar_red).setAvatar(itUserSongResItem.avatar)
            // The moving copy gets the same avatar and name, because moveAni hides the static red
            // views and shows this copy in their place.
            findViewById<AvatarView>(R.id.av_avatar_red_move)
                .setAvatar(itUserSongResItem.avatar)
            findViewById<FakeBoldTextView>(R.id.tv_name).setText(itUserSongResItem.name)
            findViewById<FakeBoldTextView>(R.id.tv_name_move).setText(itUserSongResItem.name)
            findViewById<TextView>(R.id.tv_song_name_red)
                .setText(itUserSongResItem.song_name)
            // The level badge is hidden only when stars is exactly 0. A null sing_level_info makes
            // the comparison false, so the badge stays visible, and setData runs in both cases.
            if (itUserSongResItem.sing_level_info?.stars == 0L) {
                findViewById<SingerLevelView>(R.id.fl_red_level).visibility =
                    View.GONE
            } else {
                findViewById<SingerLevelView>(R.id.fl_red_level).visibility =
                    View.VISIBLE
            }
            findViewById<SingerLevelView>(R.id.fl_red_level)
                .setData(itUserSongResItem.sing_level_info)
        }


        // The blue side has no moving copy, so only the static views are filled.
        pair?.blue_info?.let { itUserSongResItem ->
            findViewById<AvatarView>(R.id.av_avatar_blue)
                .setAvatar(itUserSongResItem.avatar)
            findViewById<FakeBoldTextView>(R.id.tv_name_blue)
                .setText(itUserSongResItem.name)
            findViewById<TextView>(R.id.tv_song_name_blue)
                .setText(itUserSongResItem.song_name)
            if (itUserSongResItem.sing_level_info?.stars == 0L) {
                findViewById<SingerLevelView>(R.id.fl_blue_level).visibility =
                    View.GONE
            } else {
                findViewById<SingerLevelView>(R.id.fl_blue_level).visibility =
                    View.VISIBLE
            }
            findViewById<SingerLevelView>(R.id.fl_blue_level)
                .setData(itUserSongResItem.sing_level_info)
        }
    }

    /**
     * Seven translationX steps run one after another: a 240 ms slide from half a screen width to
     * the left, then overshoots of 35, 12 and 4 dp that return to 0. The steps add up to 1000 ms.
     */
    fun setRedAnimatorAndPlay() {
        val animatorSet = AnimatorSet()
        val animator1 = ObjectAnimator.ofFloat(
            findViewById<LinearLayout>(R.id.ll_red), "translationX", -UIUtils.getScreenWidth()
                .toFloat() / 2, 0f
        )
        animator1.setDuration(240)

        // Each overshoot pair goes out to a smaller offset and back in less time, which gives a
        // damped bounce that settles at 0.
        val animator2 = ObjectAnimator.ofFloat(
            findViewById<LinearLayout>(R.id.ll_red),
            "translationX",
            0f,
            -UIUtils.dpToPxF(35f).toFloat()
        )
        animator2.setDuration(200)

        val animator3 = ObjectAnimator.ofFloat(
            findViewById<LinearLayout>(R.id.ll_red),
            "translationX",
            -UIUtils.dpToPxF(35f),
            0f
        )
        animator3.setDuration(160)

        val animator4 = ObjectAnimator.ofFloat(
            findViewById<LinearLayout>(R.id.ll_red),
            "translationX",
            0f,
            -UIUtils.dpToPxF(12f).toFloat()
        )
        animator4.setDuration(120)

        val animator5 = ObjectAnimator.ofFloat(
            findViewById<LinearLayout>(R.id.ll_red),
            "translationX",
            -UIUtils.dpToPxF(12f),
            0f
        )
        animator5.setDuration(120)

        val animator6 = ObjectAnimator.ofFloat(
            findViewById<LinearLayout>(R.id.ll_red),
            "translationX",
            0f,
            -UIUtils.dpToPxF(4f).toFloat()
        )
        animator6.setDuration(80)

        val animator7 = ObjectAnimator.ofFloat(
            findViewById<LinearLayout>(R.id.ll_red),
            "translationX",
            -UIUtils.dpToPxF(4f),
            0f
        )
        animator7.setDuration(80)


        animatorSet.playSequentially(
            animator1, animator2, animator3, animator4, animator5, animator6, animator7
        )
        //设置动画
        animatorSet.start()
        // The listener is added after start(), which still works because the end event comes
        // later. Only the red lane's end continues the sequence, by posting moveAni 1000 ms later.
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                findViewById<LinearLayout>(R.id.fl_avatar_red_move)
                    .postDelayed(moveAni, 1000)
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })

    }

    /**
     * Mirrors the red lane with positive offsets, entering from the right. It has no end listener,
     * so the later steps follow the red lane's timing only.
     */
    fun setBlueAnimatorAndPlay() {
        val animatorSet = AnimatorSet()
        val animator1 = ObjectAnimator.ofFloat(
            findViewById<LinearLayout>(R.id.ll_blue), "translationX",
            UIUtils.getScreenWidth().toFloat() / 2, 0f
        )
        animator1.duration = 240

        val animator2 = ObjectAnimator.ofFloat(
            findViewById<LinearLayout>(R.id.ll_blue),
            "translationX",
            0f,
            UIUtils.dpToPxF(35f)
        )
        animator2.duration = 200

        val animator3 = ObjectAnimator.ofFloat(
            findViewById<LinearLayout>(R.id.ll_blue),
            "translationX",
            UIUtils.dpToPxF(35f),
            0f
        )
        animator3.duration = 160

        val animator4 =
            ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.ll_blue), "translationX", 0f, UIUtils.dpToPxF(12f))
        animator4.duration = 120

        val animator5 =
            ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.ll_blue), "translationX", UIUtils.dpToPxF(12f), 0f)
        animator5.duration = 120

        val animator6 =
            ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.ll_blue), "translationX", 0f, UIUtils.dpToPxF(4f))
        animator6.duration = 80

        val animator7 =
            ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.ll_blue), "translationX", UIUtils.dpToPxF(4f), 0f)
        animator7.duration = 80


        animatorSet.playSequentially(
            animator1, animator2, animator3, animator4, animator5, animator6, animator7
        )
        //设置动画
        animatorSet.start()
    }

    /**
     * The target offset is half the screen width, minus half the view's width, minus its current
     * screen x. For example, a 1080 px screen, a 200 px wide view and x = 100 give 540 − 100 − 100
     * = 340. The offset is computed against a translation of 0, which is where the animation
     * starts.
     */
    fun setHeadMove() {
        val location = IntArray(2)
        findViewById<LinearLayout>(R.id.fl_avatar_red_move).getLocationOnScreen(location)
        // Moves the avatar horizontally to the screen center
        val animator1 = ObjectAnimator.ofFloat(
            findViewById<LinearLayout>(R.id.fl_avatar_red_move), "translationX",
            0f, UIUtils.getScreenWidth()
                .toFloat() / 2 - findViewById<LinearLayout>(R.id.fl_avatar_red_move).width / 2 - location[0]
        )
        animator1.duration = 200
        animator1.start()
        animator1.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                // After the 200 ms move, waits another 200 ms before the upward move.
                findViewById<LinearLayout>(R.id.fl_avatar_red_move).postDelayed(headMove, 200)
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
    }

    /**
     * Hides the intro Lottie, then runs three 200 ms animations together: the avatar copy rises 70
     * dp while the red and blue lanes slide half a screen off their own sides.
     */
    fun setHeadMoveUp() {
        findViewById<LottieAnimationView>(R.id.start_an).visibility = View.GONE
        val animator1 = ObjectAnimator.ofFloat(
            findViewById<LinearLayout>(R.id.fl_avatar_red_move),
            "translationY",
            0f,
            UIUtils.dpToPxF(-70f),
        )
        animator1.duration = 200
        animator1.start()
        animator1.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            // Only the avatar animation's end continues the chain. The lanes are made invisible
            // once they are off screen, and startSing follows 200 ms later.
            override fun onAnimationEnd(animation: Animator) {
                findViewById<LinearLayout>(R.id.ll_red).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.ll_blue).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.fl_avatar_red_move).postDelayed(startSing, 200)
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })

        val animator2 = ObjectAnimator.ofFloat(
            findViewById<LinearLayout>(R.id.ll_red),
            "translationX",
            0f,
            -UIUtils.getScreenWidth().toFloat() / 2,
        )
        animator2.duration = 200
        animator2.start()

        // 2.toFloat() binds before the division, so this is a float half of the screen width.
        val animator3 = ObjectAnimator.ofFloat(
            findViewById<LinearLayout>(R.id.ll_blue),
            "translationX",
            0f,
            UIUtils.getScreenWidth() / 2.toFloat(),
        )
        animator3.duration = 200
        animator3.start()
    }

    /**
     * Cancels every pending step so that none runs after removal. Animators already running are
     * not cancelled here.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(runnableResult)
        removeCallbacks(startAni)
        removeCallbacks(moveAni)
        removeCallbacks(startSing)
        removeCallbacks(headMove)
        removeCallbacks(startEffort)
    }

    override fun onClick(v: View?) {
        TODO("Not yet implemented")
    }
}
