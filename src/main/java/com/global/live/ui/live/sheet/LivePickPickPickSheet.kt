/*
 * Shows a timed pick sheet in a live room where the user can clap for the current singer, dislike
 * them, or tap outside. On construction it wires clicks, plays a pop-in scale animation and logs a
 * "show" event. When the pop-in ends, waitPickAnimation starts a pulsing countdown whose length
 * comes from rushData's dur (10000 ms when absent). It also starts a progress view whose
 * completion runs outShowAnimation, which shrinks the buttons and then dismisses the sheet. Each
 * tap sets chosen and logs a "process" event with its type, so the countdown's end logs type 3
 * only when nothing was tapped.
 */
package com.global.live.ui.live.sheet

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.EmptyJson
import com.global.base.json.live.RushPickPickPickJson
import com.global.base.utils.RxLifecycleUtil
import com.global.live.analytics.liveEvent
import com.global.live.api.song.SongApi
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.RoomSongInstance
import com.global.live.ui.live.view.SongProgressView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet

/**
 * rushData supplies the countdown length and the rush_id, round and singer_mid sent with each
 * choice; when it is null, the defaults and null ids are used. function runs in the callback of a
 * clap or dislike request, just before dismiss.
 */
class LivePickPickPickSheet(
    activity: Activity,
    private val rushData: RushPickPickPickJson? = null,
    val function: (() -> Unit)? = null
) : BaseCenterSheet(activity), View.OnClickListener {

    /**
     * Kept so onClick can remove its listeners; it stays null until the pop-in ends, so the ?.
     * calls in onClick do nothing before then.
     */
    var objectAnimatorPickX: ObjectAnimator? = null

    /**
     * Set first thing in onClick and read by the countdown's end listener, so a timeout is logged
     * only when no tap came first.
     */
    private var chosen = false

    init {
        id = R.id.id_pick_pick_pick_sheet
        setViewClickListener()
        startShowAnimation()
        // In rush mode the dislike button is hidden but keeps its layout space, and
        // startShowAnimation skips its pop-in to match.
        if (RoomSongInstance.getInstance().isOpenRush) {
           findViewById<ImageView>(R.id.iv_unpick).visibility = View.INVISIBLE
        }
        val map = hashMapOf<String, Any?>()
        map["user_id"] = HiyaBase.getMid()
        context.liveEvent("show", "clap_dislike_button", map)
    }

    private val songApi by lazy { SongApi() }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_pick_pick_pick
    }

    /**
     * All three views share this sheet as listener; onClick tells them apart by comparing the
     * clicked view with each findViewById result.
     */
    fun setViewClickListener() {
        findViewById<LinearLayout>(R.id.layout_sheet_dialog).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_unpick).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_pick).setOnClickListener(this)
    }

    /**
     * Each pop-in runs through keyframes 0, 1, 1.1, 0.9, 1, 1 in 1000 ms; five equal segments give
     * 200 ms per step, with a linear interpolator.
     */
    fun startShowAnimation() {
        val picKX = ObjectAnimator.ofFloat(
            findViewById<FrameLayout>(R.id.fl_pick), "scaleX",
            0f, 1f, 1.1f, 0.9f, 1f, 1f
        )?.apply {
            setDuration(1000)
        }?.apply { interpolator = LinearInterpolator() }

        val picKY = ObjectAnimator.ofFloat(
            findViewById<FrameLayout>(R.id.fl_pick), "scaleY",
            0f, 1f, 1.1f, 0.9f, 1f, 1f
        ).apply {
            setDuration(1000)
        }.apply { interpolator = LinearInterpolator() }

        picKX?.start()
        picKY.start()

        // Only the X animator carries the listener, so one pop-in end starts the countdown exactly
        // once; adding it after start() still works because the end arrives on a later frame.
        picKX?.addListener(
            object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    // once the pop-in finishes, start the pulsing countdown and fade in the progress bar
                    waitPickAnimation()
                    // Fades the progress view in over 200 ms as it becomes visible.
                    val animation = AlphaAnimation(0f, 1f)
                    animation.duration = 200
                    findViewById<SongProgressView>(R.id.song_pro).visibility = View.VISIBLE
                    findViewById<SongProgressView>(R.id.song_pro).startAnimation(animation)
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {

                }

            }
        )

        // The dislike pop-in plays only outside rush mode, matching init hiding the button there.
        if (!RoomSongInstance.getInstance().isOpenRush) {
            ObjectAnimator.ofFloat(
                findViewById<ImageView>(R.id.iv_unpick), "scaleX",
                0f, 1f, 1.1f, 0.9f, 1f, 1f
            ).apply {
                setDuration(1000)
            }.apply { interpolator = LinearInterpolator() }.start()

            ObjectAnimator.ofFloat(
                findViewById<ImageView>(R.id.iv_unpick), "scaleY",
                0f, 1f, 1.1f, 0.9f, 1f, 1f
            ).apply {
                setDuration(1000)
            }.apply { interpolator = LinearInterpolator() }.start()
        }

    }

    /**
     * The countdown pulses the pick background and hand once per second and runs the progress view
     * for dur, whose callback closes the sheet.
     */
    fun waitPickAnimation() {
        val dur = rushData?.dur ?: 10000L
        // one pulse per second of the pick duration
        val repeatCount = dur.toInt() / 1000
        objectAnimatorPickX = ObjectAnimator.ofFloat(
            findViewById<ImageView>(R.id.iv_pick_bg), "scaleX",
            1f, 1f, 1.05f, 0.95f, 1f, 1f
        )
        objectAnimatorPickX?.apply {
            setDuration(1000)
        }?.apply {
            this.repeatCount = repeatCount
        }?.apply { interpolator = LinearInterpolator() }


        // Only the X pulse logs the timeout, so it fires once when all its repeats finish.
        objectAnimatorPickX?.addListener(
            object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                // Logs only when no tap has come first, so type 3 means the
                // countdown ran out with no choice.
                override fun onAnimationEnd(animation: Animator) {
                    if (chosen) return
                    val map = hashMapOf<String, Any?>()
                    map["singer_id"] = RoomSongInstance.getInstance().song?.mid
                    map["user_id"] = HiyaBase.getMid()
                    map["type"] = 3
                    // Song PK takes precedence: PK gives 1, otherwise rush mode gives 2, otherwise
                    // 0.
                    map["room_type"] = if (RoomInstance.getInstance()
                                .isSongPk()) 1 else if (RoomSongInstance.getInstance().isOpenRush) 2 else 0
                    context.liveEvent("process", "clap_dislike_button", map)
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }

            }
        )

        val  objectAnimatorPickY = ObjectAnimator.ofFloat(
            findViewById<ImageView>(R.id.iv_pick_bg), "scaleY",
            1f, 1f, 1.05f, 0.95f, 1f, 1f
        ).apply {
            setDuration(1000)
            this.repeatCount = repeatCount
        }.apply { interpolator = LinearInterpolator() }


        objectAnimatorPickX?.start()
        objectAnimatorPickY.start()

        // This callback is the close path when no one taps: it starts outShowAnimation, which ends
        // in dismiss, independently of the pulse animators.
        findViewById<SongProgressView>(R.id.song_pro).startAnimator(
            dur
        ) {
            outShowAnimation()
        }

        // The hand pulse dips to 0.85 before overshooting, in four segments of 250 ms each.
        val objectAnimatorPickHandX = ObjectAnimator.ofFloat(
            findViewById<ImageView>(R.id.iv_pick_hand), "scaleX",
            1f, 0.85f, 1.1f, 0.9f, 1f
        ).apply {
            setDuration(1000)
            this.repeatCount = repeatCount
        }.apply { interpolator = LinearInterpolator() }

        val objectAnimatorPickHandY = ObjectAnimator.ofFloat(
            findViewById<ImageView>(R.id.iv_pick_hand), "scaleY",
            1f, 0.85f, 1.1f, 0.9f, 1f
        ).apply {
            setDuration(1000)
            this.repeatCount = repeatCount
        }.apply { interpolator = LinearInterpolator() }

        objectAnimatorPickHandX.start()

        objectAnimatorPickHandY.start()

    }

    /**
     * Shrinks both buttons to zero in 200 ms; only the end of the pick frame's X shrink calls
     * dismiss.
     */
    fun outShowAnimation() {
        val picKX = ObjectAnimator.ofFloat(
            findViewById<FrameLayout>(R.id.fl_pick), "scaleX",
            1f, 0f
        ).apply {
            setDuration(200)
        }


        val picKY = ObjectAnimator.ofFloat(
            findViewById<FrameLayout>(R.id.fl_pick), "scaleY",
            1f, 0f
        ).apply {
            setDuration(200)
        }


        picKX.start()
        picKY.start()
        picKX.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                dismiss()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        }
        )


        // The dislike shrink runs even in rush mode, where the button is invisible anyway.
        ObjectAnimator.ofFloat(
            findViewById<ImageView>(R.id.iv_unpick), "scaleX",
            1f, 0f
        ).apply {
            setDuration(200)
        }.start()

        ObjectAnimator.ofFloat(
            findViewById<ImageView>(R.id.iv_unpick), "scaleY",
            1f, 0f
        ).apply {
            setDuration(200)
        }.start()
    }

    /**
     * A tap on a button sends a light request and logs at once, without waiting for the response.
     * The request is bound to the context's lifecycle through RxLifecycleUtil.
     */
    override fun onClick(v: View?) {
        // Set before the branches, so even the outer tap keeps the timeout from being logged.
        chosen = true
        // Dislike sends value 1L with the rush ids. Dismiss and function wait for the
        // progressSubscribe callback, so the sheet stays open until it runs.
        if (v == findViewById<ImageView>(R.id.iv_unpick)) {
            // 1 = dislike
            songApi.light(
                RoomInstance.getInstance().roomId,
                1L,
                rushData?.rush_id,
                rushData?.round,
                rushData?.singer_mid
            ).mainThread().compose(RxLifecycleUtil.bindUntilEvent<EmptyJson>(context))
                .progressSubscribe(
                    {function?.let { it() }
                        // Runs function before closing, so the caller reacts while the sheet is
                        // still attached.
                        dismiss() },
                    context
                )
            // Logged at tap time with type 1, before the request returns.
            val map = hashMapOf<String, Any?>()
            map["singer_id"] = RoomSongInstance.getInstance().song?.mid
            map["user_id"] = HiyaBase.getMid()
            map["type"] = 1
            map["room_type"] = if (RoomInstance.getInstance()
                    .isSongPk()
            ) 1 else if (RoomSongInstance.getInstance().isOpenRush) 2 else 0
            context.liveEvent("process", "clap_dislike_button", map)
            // Dropping the X pulse's listeners also drops its timeout log, alongside the chosen
            // flag.
            objectAnimatorPickX?.removeAllListeners()
        } else if (v == findViewById<FrameLayout>(R.id.fl_pick)) {
            // 0 = clap
            songApi.light(
                RoomInstance.getInstance().roomId,
                0L,
                rushData?.rush_id,
                rushData?.round,
                rushData?.singer_mid
            ).mainThread().compose(RxLifecycleUtil.bindUntilEvent<EmptyJson>(context))
                .progressSubscribe(
                    {function?.let { it() }
                        // Same ordering as the dislike path: function first, then dismiss.
                        dismiss() },
                    context
                )
            val map = hashMapOf<String, Any?>()
            map["singer_id"] = RoomSongInstance.getInstance().song?.mid
            map["user_id"] = HiyaBase.getMid()
            // Type 0 marks a clap in the event, matching the 0L sent to light.
            map["type"] = 0
            map["room_type"] = if (RoomInstance.getInstance()
                    .isSongPk()
            ) 1 else if (RoomSongInstance.getInstance().isOpenRush) 2 else 0
            context.liveEvent("process", "clap_dislike_button", map)
            // Same guard as the dislike path against a later timeout event.
            objectAnimatorPickX?.removeAllListeners()
        }else if (v == findViewById<LinearLayout>(R.id.layout_sheet_dialog)) {
            // The outer layout closes the sheet at once with no request, and function is not
            // called; the event records type 2.
            dismiss()
            val map = hashMapOf<String, Any?>()
            map["singer_id"] = RoomSongInstance.getInstance().song?.mid
            map["user_id"] = HiyaBase.getMid()
            map["type"] = 2
            map["room_type"] = if (RoomInstance.getInstance()
                    .isSongPk()
            ) 1 else if (RoomSongInstance.getInstance().isOpenRush) 2 else 0
            context.liveEvent("process", "clap_dislike_button", map)
            // Clears the timeout listener, although the sheet is already dismissing.
            objectAnimatorPickX?.removeAllListeners()
        }
    }
}
