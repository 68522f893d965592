/*
 * Lets the user record, play back, delete and publish a personal voice clip inside a bottom sheet,
 * starting from the voice_info saved on the account. A recording from VoiceRecordLayout goes to
 * convertVoice, which converts it off the main thread. recordDone then stores the result in
 * curPath and curFmt, and publicVoice uploads it and publishes it through PostApi. curUrl being
 * non-empty marks the server clip as current, and that choice decides both what playback uses and
 * whether delete needs a server call. Two self-reposting runnables share the tv_content view as
 * their handler: one rotates prompt text, the other counts down playback seconds.
 */
package com.global.live.ui.user.sheet

import android.animation.ObjectAnimator
import android.app.Activity
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView

import com.global.base.ext.mainThread
import com.global.base.json.post.VoiceFeedJson
import com.global.base.upload.impl.SoundUploader
import com.global.base.utils.ToastUtil
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.api.post.PostApi
import com.global.live.app.R
import com.global.live.ui.chat.recorder.AudioPart
import com.global.live.ui.chat.recorder.ChatVoiceProxy
import com.global.live.ui.live.widget.RippleBackground
import com.global.live.ui.live.widget.record.OnRecordListener
import com.global.live.ui.live.widget.record.OnTimeListener
import com.global.live.ui.live.widget.record.VoiceRecordLayout
import com.global.live.utils.LiveConfig
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.Loading
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.pag.MyPAGView
import com.solvevio.common.PathManager
import com.solvevio.components.log.ZLog
import com.solvevio.media.FFmpeg

import java.io.File

import org.json.JSONException
import org.json.JSONObject

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * from is passed to publishMyVoice; outListener receives the published voice feed, or null after
 * deleteVoice clears the account's voice.
 */
class ChangeVoiceSheet(
    activity: Activity,
    var from: Int = 0,
    var outListener: ((VoiceFeedJson?) -> Unit)? = null
) : BaseBottomSheet(activity), View.OnClickListener {

    /**
     * Used only as the "from" value in the analytics events sent by this sheet.
     */
    var eventFrom = 0

    /**
     * Index of the next prompt string in my_voice_config contents; setAnim wraps it to 0 once it
     * reaches textCount.
     */
    private var curIndex = 0

    private var animAlphaIn: ObjectAnimator? = null
    private var animAlphaOut: ObjectAnimator? = null

    /**
     * This instance is bound to the record layout in init, but onClick replaces it with a fresh
     * proxy for every playback.
     */
    private var chatVoiceProxy: ChatVoiceProxy = ChatVoiceProxy()

    private var isRecording = false
    /**
     * curPath and curFmt come from the conversion result ("aac" or "wav"); they stay empty until a
     * recording finishes and are cleared again by deleteVoice.
     */
    private var curPath = ""
    private var curFmt = ""

    var url: String? = ""
    /**
     * Non-empty while the saved server clip is the current one; recordDone and deleteVoice set it
     * back to empty.
     */
    var curUrl = ""
    var isPlay = false
    var voiceJson: VoiceFeedJson? = null

    /**
     * Number of prompt strings, taken at the end of init; setAnim does nothing once the live
     * config has fewer entries than this.
     */
    var textCount = 0;

    /**
     * Seconds shown in tv_record_time during playback, counted down by playTimeRunnable.
     */
    var curPlayTime = 0L

    override fun getLayoutResId(): Int? = R.layout.sheet_change_voice

    /**
     * Reposts itself every 3000 ms. Each tick fades the next prompt in over 1000 ms, and
     * dismissRunnable fades it out at 2000 ms over 1000 ms, so each prompt fades in, holds, and is
     * gone by the next tick.
     */
    val runnable = object : Runnable {
        override fun run() {
            setAnim()
            findViewById<FakeBoldTextView>(R.id.tv_content)?.postDelayed(this, 3000)
        }
    }

    /**
     * Playback, both fades and the prompt-rotation callbacks are stopped after the superclass
     * dismiss, so no runnable keeps reposting on the sheet's views.
     */
    override fun dismiss(animate: Boolean, listener: Animation.AnimationListener?) {
        super.dismiss(animate, listener)
        chatVoiceProxy.onStop()
        animAlphaIn?.cancel()
        animAlphaOut?.cancel()
        findViewById<FakeBoldTextView>(R.id.tv_content)?.removeCallbacks(runnable)
        findViewById<FakeBoldTextView>(R.id.tv_content)?.removeCallbacks(dismissRunnable)
    }


    init {
        // Outside taps do not cancel the sheet; iv_close and a successful publish call dismiss.
        setCancelable(false)
        url = AccountManager.getInstance().account.userInfo.voice_info?.voice_url
        voiceJson = AccountManager.getInstance().account.userInfo.voice_info
        findViewById<MyPAGView>(R.id.iv_lottie)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_delete)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_done)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_close)?.setOnClickListener(this)
        // iv_start is the press target whose touches the record layout turns into start, stop and
        // cancel callbacks.
        findViewById<VoiceRecordLayout>(R.id.record_status_layout)
            ?.registerVoiceControl(findViewById(R.id.iv_start))

        findViewById<VoiceRecordLayout>(R.id.record_status_layout)?.bindChatVoiceProxy(
            chatVoiceProxy
        )

        findViewById<VoiceRecordLayout>(R.id.record_status_layout)
            ?.setOnOnRecordListener(object : OnRecordListener {
                override fun start() {
                    isRecording = true
                    findViewById<RippleBackground>(R.id.ripple_background)?.startRippleAnimation()
                }

                // Only clips longer than 2 seconds are kept: a duration of 3 goes to convertVoice,
                // while a duration of 2 shows the minimum-length toast and resets the label to
                // "0s".
                override fun stop(filePath: String) {
                    if (findViewById<VoiceRecordLayout>(R.id.record_status_layout)?.duration!! > 2) {
                        convertVoice(filePath)
                    } else {
                        ToastUtil.showLENGTH_SHORT(R.string.The_minimum_recording)
                        findViewById<FakeBoldTextView>(R.id.tv_record_time)?.text = "0s"
                        liveEvent(
                            mActivity, "show",
                            "register_recorded_toast",
                            hashMapOf(Pair("from", eventFrom))
                        )
                    }
                    // Runs on both branches, so the ripple stops whether or not the clip was kept.
                    isRecording = false
                    findViewById<RippleBackground>(R.id.ripple_background)?.stopRippleAnimation()

                }

                override fun cancel() {
                    isRecording = false
                    findViewById<FakeBoldTextView>(R.id.tv_record_time)?.text = "0s"
                    findViewById<RippleBackground>(R.id.ripple_background)?.stopRippleAnimation()
                }
            })
        findViewById<VoiceRecordLayout>(R.id.record_status_layout)
            ?.setOnTimeListener(object : OnTimeListener {
                // Called per elapsed second while recording; onTimeFinish below only shows a
                // toast.
                override fun onTime(time: Int) {
                    findViewById<FakeBoldTextView>(R.id.tv_record_time)?.text = "${time}s"
                }

                override fun onTimeFinish() {
                    ToastUtil.showLENGTH_SHORT(R.string.The_maximum_recording)

                }

            })
        // Starts the prompt rotation right away; runnable keeps reposting itself until dismiss
        // removes it.
        findViewById<FakeBoldTextView>(R.id.tv_content)?.post(runnable)
        // With a saved voice, the sheet opens in playback mode: curUrl points at the server clip,
        // and the label shows its duration with "Click to play".
        if (voiceJson != null) {
            curUrl = voiceJson?.voice_url ?: ""
            findViewById<MyPAGView>(R.id.iv_lottie)?.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_delete)?.visibility = View.VISIBLE
            findViewById<FakeBoldTextView>(R.id.tv_record_time)?.text =
                "${voiceJson?.duration}s"
            findViewById<TextView>(R.id.tv_hold)?.text =
                resources.getString(R.string.Click_to_play)
            curPlayTime = voiceJson?.duration ?: 0
        } else {
            findViewById<View>(R.id.iv_start)?.background =
                resources.getDrawable(R.drawable.ic_circle_cm1)
        }

        // Counted after the branch above, but before the first post of runnable runs, so setAnim
        // sees a set textCount.
        textCount = LiveConfig.getLiveConfig().my_voice_config?.contents?.size ?: 0
    }

    /**
     * Stops the animation on its end frame and restores the label to the full length of the
     * current clip, then cancels the countdown. The length is the server duration when curUrl is
     * set, otherwise the recorded duration.
     */
    fun cancelLottie() {
        findViewById<MyPAGView>(R.id.iv_lottie)?.stop()
        findViewById<MyPAGView>(R.id.iv_lottie)?.setProgress(1.0)
        curPlayTime = if (curUrl.isNotEmpty()) {
            voiceJson?.duration ?: 0
        } else {
            findViewById<VoiceRecordLayout>(R.id.record_status_layout)?.duration?.toLong() ?: 0
        }
        findViewById<FakeBoldTextView>(R.id.tv_record_time)?.text =
            "${curPlayTime}s"
        findViewById<FakeBoldTextView>(R.id.tv_content)?.removeCallbacks(playTimeRunnable)
    }

    private fun setAnim() {
        // This guard keeps get(curIndex) in range when the config list is empty or has shrunk
        // below textCount. Example: with textCount 4, curIndex 4 wraps to 0 and the first prompt
        // is shown again.
        if ((LiveConfig.getLiveConfig().my_voice_config?.contents?.size
                ?: 0) >= textCount && (LiveConfig.getLiveConfig().my_voice_config?.contents?.size
                ?: 0) > 0
        ) {
            if (curIndex >= textCount) {
                curIndex = 0
            }
            findViewById<FakeBoldTextView>(R.id.tv_content)?.text =
                LiveConfig.getLiveConfig().my_voice_config?.contents?.get(curIndex)?.trim()
            animAlphaIn =
                ObjectAnimator.ofFloat(findViewById<FakeBoldTextView>(R.id.tv_content), "alpha", 0f, 1f)
            animAlphaIn?.duration = 1000
            animAlphaIn?.start()
            // Schedules the fade-out 2000 ms after the fade-in starts, before the next 3000 ms
            // tick.
            findViewById<FakeBoldTextView>(R.id.tv_content)?.postDelayed(dismissRunnable, 2000)
            curIndex++
        }
    }

    /**
     * Ticks once per second and shows the current value before decrementing. The value is clamped
     * at 0, so a 3-second clip shows 3s, 2s, 1s, 0s, then keeps showing 0s until cancelLottie
     * removes the callback.
     */
    val playTimeRunnable by lazy {
        object : Runnable {
            override fun run() {
                if (curPlayTime < 0) {
                    curPlayTime = 0
                }
                findViewById<FakeBoldTextView>(R.id.tv_record_time)?.text =
                    "${curPlayTime}s"
                curPlayTime -= 1
                findViewById<FakeBoldTextView>(R.id.tv_content)?.postDelayed(this, 1000)
            }
        }
    }

    /**
     * Fades tv_content from opaque to transparent over 1000 ms; the animator is kept in
     * animAlphaOut so dismiss can cancel it.
     */
    val dismissRunnable by lazy {
        Runnable {
            animAlphaOut = ObjectAnimator.ofFloat(
                findViewById<FakeBoldTextView>(R.id.tv_content),
                "alpha",
                1f,
                0f
            )
            animAlphaOut?.setDuration(1000)
            animAlphaOut?.start()
        }
    }

    override fun onClick(v: View?) {
        if (v == findViewById<ImageView>(R.id.iv_delete)) {
            // A server clip has to be deleted through the API first; a local-only recording is
            // just reset.
            if (curUrl.isNotEmpty()) {
                deleteUrlVoice()
            } else {
                deleteVoice()
            }
            liveEvent(
                mActivity, "click",
                "register_recorded_delete",
                hashMapOf(Pair("from", eventFrom))
            )
        } else if (v == findViewById<ImageView>(R.id.iv_done)) {
            liveEvent(
                mActivity, "click",
                "register_recorded_ok",
                hashMapOf(Pair("from", eventFrom))
            )
            // The analytics event is logged before the upload starts, whatever the upload's
            // outcome.
            publicVoice()
        } else if (v == findViewById<ImageView>(R.id.iv_close)) {
            dismiss()
        } else if (v == findViewById<MyPAGView>(R.id.iv_lottie)) {
            // The same button toggles: while playing it stops the proxy and resets the animation
            // and label.
            if (isPlay) {
                chatVoiceProxy.onStop()
                cancelLottie()
            } else {
                liveEvent(
                    mActivity, "click",
                    "register_recorded_play",
                    hashMapOf(Pair("from", eventFrom))
                )
                // Removes any pending countdown before resetting curPlayTime, so two countdowns
                // never run against the same label.
                findViewById<FakeBoldTextView>(R.id.tv_content)?.removeCallbacks(playTimeRunnable)
                curPlayTime = if (curUrl.isNotEmpty()) {
                    voiceJson?.duration ?: 0
                } else {
                    findViewById<VoiceRecordLayout>(R.id.record_status_layout)?.duration?.toLong() ?: 0
                }
                findViewById<FakeBoldTextView>(R.id.tv_content)?.post(playTimeRunnable)
                findViewById<MyPAGView>(R.id.iv_lottie)?.play()
                // The server clip wins while curUrl is set. recordDone clears curUrl, so a fresh
                // recording plays from the local curPath instead.
                if (voiceJson != null && curUrl.isNotEmpty()) {
                    // A server clip plays by its URL; finishing or a player error resets the
                    // animation and clears isPlay.
                    var done = AudioPart(
                        curUrl,
                        0
                    )
                    chatVoiceProxy = ChatVoiceProxy()
                    chatVoiceProxy?.setOnVoicePlayListener(object :
                        ChatVoiceProxy.OnVoicePlayListener {
                        override fun onBufferingStart() {
                        }

                        override fun onPlayFinished(audio: AudioPart?) {
                            cancelLottie()
                            isPlay = false
                        }

                        override fun onBufferingEnd() {
                        }

                        override fun onPlayerError() {
                            cancelLottie()
                            isPlay = false
                        }
                    })
                    chatVoiceProxy.play(done)
                    isPlay = true
                } else if (curPath.isNotEmpty()) {
                    // A fresh local recording plays from the converted file with the same reset on
                    // finish or error.
                    chatVoiceProxy = ChatVoiceProxy()
                    var done = AudioPart(curPath, 0)
                    chatVoiceProxy?.setOnVoicePlayListener(object :
                        ChatVoiceProxy.OnVoicePlayListener {
                        override fun onBufferingStart() {
                        }

                        override fun onPlayFinished(audio: AudioPart?) {
                            cancelLottie()
                            isPlay = false
                        }

                        override fun onBufferingEnd() {
                        }

                        override fun onPlayerError() {
                            cancelLottie()
                            isPlay = false
                        }
                    })

                    chatVoiceProxy.play(done)
                    isPlay = true
                }
            }
        }

    }

    /**
     * The local reset runs only after the server confirms the delete by voice_id. On failure the
     * sheet stays as it was and the error is shown as a toast.
     */
    private fun deleteUrlVoice() {
        Loading.showLoading(mActivity)
        val api = PostApi()
        api.voiceDelete(voiceJson?.voice_id).mainThread()
            .compose(bindUntilEvent())
            .subscribe(
                {
                    Loading.dismiss(mActivity)
                    deleteVoice()
                },
                {
                    Loading.dismiss(mActivity)
                    ToastUtil.showLENGTH_SHORT(it)
                }
            )
    }

    /**
     * Resets the sheet to its empty recording state. When the server copy was current or there is
     * no saved voice, it also drops voice_info from the account, persists that, and reports null
     * to outListener.
     */
    fun deleteVoice() {
        // Computed before curUrl is cleared below; otherwise the reset would hide whether the
        // server copy was current.
        val clearAccount = curUrl.isNotEmpty() || voiceJson == null
        findViewById<ImageView>(R.id.iv_delete)?.visibility = View.INVISIBLE
        findViewById<MyPAGView>(R.id.iv_lottie)?.visibility = View.INVISIBLE
        findViewById<View>(R.id.iv_start)?.background =
            resources.getDrawable(R.drawable.ic_circle_cm1)
        curPath = ""
        curFmt = ""
        curUrl = ""
        // Zeroing the layout duration makes a later playback or publish read 0 instead of the
        // discarded clip's length.
        findViewById<VoiceRecordLayout>(R.id.record_status_layout)?.duration = 0
        findViewById<ImageView>(R.id.iv_done)?.visibility = View.INVISIBLE
        findViewById<MyPAGView>(R.id.iv_lottie)?.visibility = View.INVISIBLE
        findViewById<FakeBoldTextView>(R.id.tv_record_time)?.text = "0s"
        findViewById<TextView>(R.id.tv_hold)?.text = resources.getString(R.string.Hold_to_record)
        chatVoiceProxy.onStop()
        if (clearAccount) {
            outListener?.invoke(null)
            AccountManager.getInstance().account.userInfo.voice_info = null
            AccountManager.getInstance().saveToPreference(AccountManager.getInstance().userInfo)
        }
    }

    /**
     * Converts the wav at filePath to AAC in the chat directory, working on the io scheduler, and
     * delivers {fmt, path} to recordDone on the main thread. The target name appends ".aac", so
     * "rec.wav" becomes "rec.wav.aac".
     */
    private fun convertVoice(filePath: String) {
        val orgFile = File(filePath)
        Loading.showLoading(mActivity)
        Observable.unsafeCreate<JSONObject> { subscriber ->
            val json = JSONObject()
            val mFile =
                File(PathManager.getInstance().chatDir(), orgFile.getName() + ".aac")
            // A stale output is removed first, so the file existing after FFmpeg runs shows that
            // this conversion produced it.
            if (mFile.exists()) {
                mFile.delete()
            }
            val fmt: String
            val path: String
            val wavPath = orgFile.absolutePath
            val wavFile = File(wavPath)
            if (!wavFile.exists()) {
                ZLog.e("文件不存在")
            }
            FFmpeg.wavToAac(wavPath, mFile.absolutePath)
            // On success the AAC file is used and the source wav deleted; if no output appears,
            // the wav itself is kept with fmt "wav".
            if (mFile.exists()) {
                path = mFile.absolutePath
                fmt = "aac"
                try {
                    json.put("fmt", fmt)
                    json.put("path", path)
                    subscriber.onNext(json)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    subscriber.onError(e)
                }
                val wavFile1 = File(wavPath)
                if (wavFile1.exists()) {
                    wavFile1.delete()
                }
            } else {
                fmt = "wav"
                path = wavPath
                try {
                    json.put("fmt", fmt)
                    json.put("path", path)
                    subscriber.onNext(json)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    subscriber.onError(e)
                }
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    Loading.dismiss(mActivity)
                    // The JSON is passed as a string and parsed again in recordDone.
                    recordDone(it.toString())
                },
                {
                    Loading.dismiss(mActivity)
                    ToastUtil.showLENGTH_SHORT(it)
                }
            )
    }

    /**
     * Switches the sheet to a new local clip: curUrl is cleared so playback and delete use
     * curPath. Play, done and delete controls appear, and the label shows the recorded duration.
     */
    private fun recordDone(data: String) {
        val json = JSONObject(data)
        curFmt = json.optString("fmt")
        curPath = json.optString("path")
        curUrl = ""
        findViewById<MyPAGView>(R.id.iv_lottie)?.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_done)?.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_delete)?.visibility = View.VISIBLE
        findViewById<View>(R.id.iv_start)?.background = resources.getDrawable(R.drawable.bg_circle_cm)
        findViewById<FakeBoldTextView>(R.id.tv_record_time)?.text =
            "${findViewById<VoiceRecordLayout>(R.id.record_status_layout)?.duration}s"
        findViewById<TextView>(R.id.tv_hold)?.text =
            resources.getString(R.string.Click_to_play)
    }


    /**
     * Runs in two stages. SoundUploader sends curPath with curFmt under "chat", and its callback's
     * url is then published with the recorded duration and from. An upload that reports failure
     * only hides the loading view.
     */
    fun publicVoice() {
        Loading.showLoading(mActivity)
        val soundUploader = SoundUploader(
            curPath, curFmt, "chat"
        ) { success, url, content_info ->
            if (success) {
                val api = PostApi()
                api.publishMyVoice(
                    findViewById<VoiceRecordLayout>(R.id.record_status_layout)!!.duration,
                    url, from
                ).mainThread()
                    .subscribe({
                        ToastUtil.showLENGTH_SHORT(R.string.Release_success)
                        outListener?.invoke(it.voice_feed)
                        // The returned voice_feed becomes the account's voice_info and is saved to
                        // preferences. It is also passed to outListener before the sheet closes.
                        AccountManager.getInstance().account.userInfo.voice_info = it.voice_feed
                        AccountManager.getInstance().saveToPreference(AccountManager.getInstance().userInfo)
                        voiceJson = it.voice_feed
                        Loading.dismiss(mActivity)
                        dismiss()
                    }, {
                        Loading.dismiss(mActivity)
                        ToastUtil.showLENGTH_SHORT(it)
                    })
            } else {
                Loading.dismiss(mActivity)
            }
        }
        soundUploader.upload()
    }
}
