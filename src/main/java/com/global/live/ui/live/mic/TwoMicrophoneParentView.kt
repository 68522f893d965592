/*
 * Shows a two-seat mic layout, with a host seat and one god seat, alongside a timed task panel and
 * a Lottie background. Assigning data starts a one-second loop. taskProgressRun adds one to
 * data.duration and calls updateProgress(), which redraws the bar, milestone icons and reminder
 * through updateProgress(duration) and then reposts the runnable. lastDuration keeps the previous
 * tick so that crossing an interval can fire the throttled showAnim. isPalyBg chooses looping or
 * idle background playback, and isLoadBg holds that back until load() and setMicBg have the
 * animation file.
 */
package com.global.live.ui.live.mic

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.global.base.download.DownloaderAssets
import com.global.base.json.live.DoubleTaskInfoJson
import com.global.base.json.live.MicJson
import com.global.base.utils.LottieUtils
import com.global.base.utils.SVGAUtil
import com.global.live.room.R
import com.global.live.utils.LiveConfig
import com.global.live.utils.NumberUtils
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.MarqueeTextView
import com.global.live.widget.StretchedImageView
import com.global.live.widget.fillet.FilletLabelTextView

class TwoMicrophoneParentView : BaseMicrophoneParentView {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attr: AttributeSet?) : this(context, attr, 0)
    constructor(context: Context, attr: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attr, defStyleAttr) {
        View.inflate(context, R.layout.layout_two_microphone_parent, this)

        findViewById<TwoMicrophoneView>(R.id.microphone_host)!!.let { el ->
            val mic = MicJson(1000)
            mic.on_call = -1
            el.setData(mic)
        }

        findViewById<TwoMicrophoneView>(R.id.microphone_god)!!.let { el ->
            val mic = MicJson(1).apply {
                empty = context.getString(R.string.empty)
            }
            el.setData(mic)
        }

        // Starts fetching the background immediately; onResume calls load again, and the isLoadBg
        // check turns repeat calls into no-ops.
        load()
    }

    /**
     * This layout has no boss seat, so getBossAvatar always yields null as well.
     */
    override fun getBoss(): BaseMicrophoneView? {
        return null
    }

    override fun getHost(): BaseMicrophoneView? {
        return findViewById<BaseMicrophoneView>(R.id.microphone_host)
    }

    /**
     * mic_cnt is ignored; the list is rebuilt with exactly the one god seat from the layout.
     */
    override fun initGod(mic_cnt: Int?) {
        godViews!!.clear()
        godViews!!.add(findViewById<TwoMicrophoneView>(R.id.microphone_god))
    }

    override fun getHostAvatar(): View? {
        return getHost()?.findViewById<View>(R.id.rl_avatar)
    }

    override fun getBossAvatar(): View? {
        return getBoss()?.findViewById<View>(R.id.rl_avatar)
    }

    var data: DoubleTaskInfoJson? = null
        set(value) {
            field = value
            // Cancels any pending tick first, so reassigning data never leaves two one-second
            // loops running.
            removeCallbacks(taskProgressRun)
            if (LiveConfig.liveConfig.template_room_enter?.double_room_task == true) {
                var duration = data?.duration ?: -1L
                findViewById<View>(R.id.fcl_two_mic_task)!!.visibility = View.VISIBLE
                var task_interval = data?.task_interval ?: 600L
                // task_interval arrives in seconds; the 600 default becomes 10, which labels the
                // milestones 10, 20 and 30 minutes.
                task_interval /= 60L
                findViewById<FakeBoldTextView>(R.id.tv_10_minutes).text = "$task_interval ${context.getString(R.string.minutes)}"
                findViewById<FakeBoldTextView>(R.id.tv_20_minutes).text = "${2 * task_interval} ${context.getString(R.string.minutes)}"
                findViewById<FakeBoldTextView>(R.id.tv_30_minutes).text = "${3 * task_interval} ${context.getString(R.string.minutes)}"
                // A non-negative duration starts the ticking loop. A negative one draws the idle
                // state once and stores the value so a later idle draw with the same value does
                // not restart the invite text.
                if (duration >= 0) {
                    updateProgress()
                } else {
                    updateProgress(-1)
                    lastDuration = duration
                }
            } else {
                // -2 means no tick yet and differs from the -1 idle value, so the next idle draw
                // passes the duration != lastDuration check.
                lastDuration = -2
                findViewById<View>(R.id.fcl_two_mic_task)!!.visibility = View.GONE
                findViewById<View>(R.id.ll_room_cp_remind).visibility = View.INVISIBLE
                isPalyBg = false
            }
        }

    val taskProgressRun: Runnable by lazy {
        // When data is null the safe call writes nothing, and updateProgress keeps redrawing with
        // -1 while reposting itself.
        Runnable {
            val duration = data?.duration ?: -1L
            data?.duration = duration + 1
            updateProgress()
        }
    }

    /**
     * Holds the duration seen on the previous tick, or a negative value after an idle or disabled
     * state.
     */
    var lastDuration: Long = -2

    /**
     * Draws the current state and schedules the next tick; it must run only with data set, since
     * every call reposts taskProgressRun.
     */
    fun updateProgress() {
        val duration = data?.duration ?: -1L
        val task_interval = data?.task_interval ?: 600L
        updateProgress(duration)
        postDelayed(taskProgressRun, 1000)
        // A task interval boundary was crossed since the last tick
        if (lastDuration in 1..(duration - 1) && (lastDuration % task_interval > duration % task_interval)) {
            showAnim()
        }
        lastDuration = duration
    }

    /**
     * Minimum fraction of the track the bar takes once any time has passed, so it stays visible at
     * the start.
     */
    val minPercentWidth = 0.022f

    fun updateProgress(duration: Long) {
        val finish_task_time = data?.finish_task_time ?: 0L
        val task_interval = data?.task_interval ?: 600L
        findViewById<FakeBoldTextView>(R.id.tv_task_intime).text = NumberUtils.getCountdownString3(if (duration < 0) 0 else duration)
        // When finish_task_time is 0 or already reached, the ratio is pinned to 1, which also
        // avoids dividing by zero.
        val progressPercent = if (finish_task_time > duration) duration.toFloat() / finish_task_time.toFloat() else 1F
        // For duration 900 and finish_task_time 1800, the ratio is 0.5 and the width fraction is
        // 0.022 + 0.5 * 0.978 = 0.511.
        if (duration > 0) {
            (findViewById<FilletLabelTextView>(R.id.tv_task_progress).layoutParams as ConstraintLayout.LayoutParams).matchConstraintPercentWidth = minPercentWidth + progressPercent * (1 - minPercentWidth)
        } else {
            (findViewById<FilletLabelTextView>(R.id.tv_task_progress).layoutParams as ConstraintLayout.LayoutParams).matchConstraintPercentWidth = 0F;
        }
        findViewById<FilletLabelTextView>(R.id.tv_task_progress).requestLayout()
        if (duration >= task_interval) {
            findViewById<StretchedImageView>(R.id.iv_10_minutes).setImageResource(R.drawable.ic_room_cp_heart_h)
        } else {
            findViewById<StretchedImageView>(R.id.iv_10_minutes).setImageResource(R.drawable.ic_room_cp_heart)
        }
        if (duration >= 2 * task_interval) {
            findViewById<StretchedImageView>(R.id.iv_20_minutes).setImageResource(R.drawable.ic_room_cp_heart_h)
        } else {
            findViewById<StretchedImageView>(R.id.iv_20_minutes).setImageResource(R.drawable.ic_room_cp_heart)
        }
        // The last milestone is lit by finish_task_time, not by 3 * task_interval. Reaching it
        // hides the reminder and switches the background to looping.
        if (duration >= finish_task_time) {
            findViewById<StretchedImageView>(R.id.iv_30_minutes).setImageResource(R.drawable.ic_room_cp_box_h)
            findViewById<View>(R.id.ll_room_cp_remind).visibility = View.INVISIBLE
            isPalyBg = true
        } else {
            findViewById<StretchedImageView>(R.id.iv_30_minutes).setImageResource(R.drawable.ic_room_cp_box)
            findViewById<View>(R.id.ll_room_cp_remind).visibility = View.VISIBLE
            if (duration < 0) {
                // The text is reset only on entering the idle state. The marquee is paused and
                // re-enabled three seconds later by ellipsizeRemindProgressRun.
                if (duration != lastDuration) {
                    findViewById<MarqueeTextView>(R.id.tv_room_cp_remind).setText(R.string.Invite_your_friends_to_chat_and_complete)
                    findViewById<MarqueeTextView>(R.id.tv_room_cp_remind).ellipsize = null
                    removeCallbacks(ellipsizeRemindProgressRun)
                    postDelayed(ellipsizeRemindProgressRun, 3 * 1000)
                }
            } else {
                // For duration 650 and interval 600, left is 550, so the reminder shows 9 minutes
                // 10 seconds.
                val left = task_interval - (duration % task_interval)
                val min = left / 60L
                val sec = left % 60L
                // The marquee is reset only when coming back from the finished or idle state;
                // ordinary countdown ticks leave it scrolling.
                if (lastDuration >= finish_task_time || lastDuration < 0) {
                    findViewById<MarqueeTextView>(R.id.tv_room_cp_remind).ellipsize = null
                }
                findViewById<MarqueeTextView>(R.id.tv_room_cp_remind).text = context.getString(R.string.turn_on_the_next_one, min.toString(), sec.toString())
            }
            isPalyBg = false
        }
    }

    val ellipsizeRemindProgressRun = Runnable {
        findViewById<MarqueeTextView>(R.id.tv_room_cp_remind).ellipsize = TextUtils.TruncateAt.MARQUEE
    }

    /**
     * Fires at most once every 50 seconds. The one-shot background plays only when it is not
     * already looping, but the showAnim callback is invoked either way.
     */
    fun showAnim() {
        if (System.currentTimeMillis() - lastAnimTime > 50 * 1000) {
            lastAnimTime = System.currentTimeMillis()
            if (!isPalyBg) {
                findViewById<LottieAnimationView>(R.id.iv_room_mic_two_bg).playAnimation()
            }
            showAnim?.invoke()
        }
    }

    var lastAnimTime = 0L
    var isLoadBg = false
    var isPalyBg = false
        set(value) {
            if (field != value) {
                field = value
                if (isLoadBg) {
                    if (value) {
                        findViewById<LottieAnimationView>(R.id.iv_room_mic_two_bg)?.let { el -> el.repeatCount = -1 }
                        findViewById<LottieAnimationView>(R.id.iv_room_mic_two_bg)?.playAnimation()
                    } else {
                        findViewById<LottieAnimationView>(R.id.iv_room_mic_two_bg)?.let { el -> el.repeatCount = 0 }
                        findViewById<LottieAnimationView>(R.id.iv_room_mic_two_bg)?.cancelAnimation()
                        findViewById<LottieAnimationView>(R.id.iv_room_mic_two_bg)?.progress = 0F
                    }
                }
            }
        }

    var showAnim: (() -> Unit)? = null

    /**
     * Drops both pending runnables so ticks and marquee changes stop once the view leaves the
     * window.
     */
    override fun onDetachedFromWindow() {
        removeCallbacks(taskProgressRun)
        removeCallbacks(ellipsizeRemindProgressRun)
        super.onDetachedFromWindow()
    }

    override fun onResume() {
        super.onResume()
        load()
    }

    fun load() {
        if (isLoadBg) return
        val downloaderAssets = DownloaderAssets
        // The context must be an Activity, or both casts throw.
        val path = downloaderAssets.getFilePath(context as Activity, 10040)
        if (path == null) {
            downloaderAssets.download(context as Activity, 10040, object : SVGAUtil.OnDownloadComplete {
                override fun onComplete(path: String?) {
                    setMicBg(path)
                }

                // Errors are ignored, so isLoadBg stays false and the next onResume tries load
                // again.
                override fun onError() {
                }
            })
        } else {
            setMicBg(path)
        }
    }

    /**
     * Applies the current isPalyBg: looping forever when true, or a single pass reset to frame 0
     * when false.
     */
    fun setMicBg(path: String?) {
        LottieUtils.startLottieAnimation(findViewById<LottieAnimationView>(R.id.iv_room_mic_two_bg), path, isPalyBg)
        if (!isPalyBg) {
            findViewById<LottieAnimationView>(R.id.iv_room_mic_two_bg)?.let { el -> el.repeatCount = 0 }
            findViewById<LottieAnimationView>(R.id.iv_room_mic_two_bg)?.progress = 0F
        } else {
            findViewById<LottieAnimationView>(R.id.iv_room_mic_two_bg)?.let { el -> el.repeatCount = -1 }
        }
        // Set last, so the isPalyBg setter starts driving the animation only after a file has been
        // applied.
        isLoadBg = true
    }

}
