/*
 * Shows a birthday room's microphone layout: a fixed main seat inflated from the layout, plus
 * sixteen generated seats placed in a flow layout once initGod gets a non-null count, with a
 * Lottie background behind them. The background file comes from the asset cache or is downloaded.
 * setMicBg marks it loaded, so later isPalyBg changes start or stop it directly; before that, the
 * flag is only applied when loading finishes. load runs at construction and on each onResume, so a
 * failed download is retried on the next resume. Seat 15 decides whether it is empty from
 * godViews, and updateMicLis refreshes it after the base update.
 */
package com.global.live.ui.live.mic

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.global.base.download.DownloaderAssets
import com.global.base.json.live.MicJson
import com.global.base.utils.LottieUtils
import com.global.base.utils.SVGAUtil
import com.global.base.utils.UIUtils
import com.global.live.room.R
import com.global.live.widget.FlowLayout
import com.global.live.widget.RatioSafeLottieAnimationView

class BirthdayMicrophoneParentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) :
    BaseMicrophoneParentView(context, attrs, defStyleAttr) {

    /**
     * Set only by setMicBg; while false, load keeps trying to fetch the background and the
     * isPalyBg setter leaves the view alone.
     */
    var isLoadBg = false

    var isPalyBg = false
        set(value) {
            // Only a real change acts: a repeat count of -1 loops the animation forever, and
            // stopping cancels it and rewinds it to its first frame.
            if (field != value) {
                field = value
                if (isLoadBg) {
                    if (value) {
                        findViewById<RatioSafeLottieAnimationView>(R.id.iv_room_birthday_mic_bg)?.repeatCount =
                            -1
                        findViewById<RatioSafeLottieAnimationView>(R.id.iv_room_birthday_mic_bg)?.playAnimation()
                    } else {
                        findViewById<RatioSafeLottieAnimationView>(R.id.iv_room_birthday_mic_bg)?.repeatCount =
                            0
                        findViewById<RatioSafeLottieAnimationView>(R.id.iv_room_birthday_mic_bg)?.cancelAnimation()
                        findViewById<RatioSafeLottieAnimationView>(R.id.iv_room_birthday_mic_bg)?.progress =
                            0f
                    }
                }
            }
        }

    override fun getHost() = microphone_host

    override fun getHostAvatar() = getHost()?.findViewById<View>(R.id.rl_avatar)

    /**
     * This layout has no boss seat, so getBossAvatar also returns null.
     */
    override fun getBoss(): BaseMicrophoneView? = null

    override fun getBossAvatar(): View? = getBoss()?.findViewById<View>(R.id.rl_avatar)


    var microphone_host: BaseMicrophoneView? = null

    var microphoneWidth = 0

    init {
        View.inflate(context, R.layout.layout_birthday_microphone_parent, this)

        // The inflated main seat gets id 5000 with on_call -1 and becomes newViews[0].
        val micJson = MicJson(5000)
        micJson.on_call = -1

        findViewById<BirthdayMicrophoneHostView>(R.id.microphone_main).setData(micJson)
        // Seat width scales 70 units against a 375-unit-wide screen; a 1080 px screen gives
        // 1080*70/375 = 201 px after integer division.
        microphoneWidth = UIUtils.getScreenWidth() * 70 / 375
        newViews.add(findViewById<BirthdayMicrophoneHostView>(R.id.microphone_main))
        load()
    }

    val minPercent: Float by lazy {
        45.toFloat() / UIUtils.getPhysicsScreenSize()
    }

    val dp2: Int by lazy {
        UIUtils.dpToPx(2f)
    }

    /**
     * The count's value is never read, so any non-null count builds all sixteen seats.
     */
    override fun initGod(mic_cnt: Int?) {
        godViews.clear()
        if (mic_cnt != null) {
            for (i in 0 until 16) {
                val microphoneView = BirthdayMicrophoneView(context)
                microphoneView.layoutParams =
                    MarginLayoutParams(microphoneWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                // Index 0 becomes the host seat with id 1000, and index 15 becomes the extra seat
                // with id -1 and newViews[1]. Indices 1 to 14 become god seats whose id is their
                // index.
                when (i) {
                    0 -> {
                        microphone_host = microphoneView
                    }
                    15 -> {
                        newViews.add(microphoneView)
                        // Shown as empty while any god seat is free and not blocked
                        microphoneView.showEmpty = setShowEmpty@{
                            var isEmpty = false
                            // return@forEach only moves on to the next seat, so the result is true
                            // if any seat qualifies.
                            godViews.forEach { microphoneView ->
                                if (microphoneView?.micJson
                                        ?.member == null && microphoneView?.micJson
                                        ?.is_blocked != true
                                ) {
                                    isEmpty = true
                                    return@forEach
                                }
                            }
                            return@setShowEmpty isEmpty
                        }
                    }
                    else -> {
                        godViews.add(microphoneView)
                    }
                }
                microphoneView?.setData(
                    MicJson(
                        when (i) {
                            0 -> {
                                1000
                            }
                            15 -> {
                                -1
                            }
                            else -> {
                                i
                            }
                        }
                    )
                )
                findViewById<FlowLayout>(R.id.fl_god).addView(microphoneView)
            }
        }
    }

    override fun updateMicLis() {
        super.updateMicLis()
        // newViews[1] exists only after initGod has added seat 15, and this check avoids an index
        // error before then.
        if ((newViews.size > 1)){
            newViews[1].showEmpty()
        }
    }

    fun load() {
        if (!isLoadBg) {
            (context as Activity)?.let {
                // Asset 10037 is used straight from the cache when it is present; otherwise it is
                // downloaded and applied on completion.
                DownloaderAssets.getFilePath(it, 10037L)?.let { path ->
                    setMicBg(path)
                } ?: (context as Activity)?.let {
                    DownloaderAssets.download(it,
                        10037L,
                        object : SVGAUtil.OnDownloadComplete {
                            override fun onComplete(path: String) {
                                setMicBg(path)
                            }

                            // Errors are ignored, so isLoadBg stays false and the next onResume
                            // tries again.
                            override fun onError() {

                            }
                        })
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        load()

    }

    fun setMicBg(path: String) {
        LottieUtils.startLottieAnimation(
            findViewById<RatioSafeLottieAnimationView>(R.id.iv_room_birthday_mic_bg),
            path,
            isPalyBg
        )
        // With playing off, the view is held on its first frame; otherwise it is set to loop
        // forever.
        if (!isPalyBg) {
            findViewById<RatioSafeLottieAnimationView>(R.id.iv_room_birthday_mic_bg)?.progress = 0f
        } else {
            findViewById<RatioSafeLottieAnimationView>(R.id.iv_room_birthday_mic_bg)?.repeatCount =
                -1
        }
        isLoadBg = true
    }
}
