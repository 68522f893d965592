/*
 * Plays a noble-entry banner for messages queued in EffectManager's guizuList. checkQueue takes a
 * message only when the view is idle. animEnter downloads that message's PAG background on an io
 * thread and plays it on the main thread. startAnim then schedules the message row to fade in and
 * out at offsets carried by the message. The isEnd flag and EffectManager's isGuizuStart are set
 * together when a banner starts, and cleared together when the PAG ends or is cancelled, on a tap,
 * a download error or destroy. onEnter only adds to the queue and does not start playback.
 */
package com.global.live.ui.live.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.global.base.downloadData.UseLoadResource
import com.global.base.json.live.GuizuMsgJson
import com.global.base.utils.ColorUtils
import com.global.base.utils.Language2Util
import com.global.base.utils.LiveLogUtils
import com.global.base.utils.SVGAUtil
import com.global.live.common.HiyaConstants
import com.global.live.room.R
import com.global.live.ui.live.EffectManager
import com.global.live.ui.live.PagImageViewListenerAdapter
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.user.AvatarView
import org.libpag.PAGImageView
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * 嗨鸭贵族横幅进入动画
 */
class LiveGuizuView : FrameLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Times the inflation and listener setup, and the result is logged through LiveLogUtils at
        // the end of the constructor.
        var time = System.currentTimeMillis()
        inflate(context, R.layout.view_live_notify, this)
        // Tapping the banner ends it at once. It clears both flags, stops the background PAG and
        // notifies the listener, then cancels the pending text show and hide so they cannot run on
        // the hidden view.
        setOnClickListener {
            EffectManager.getInstance().isGuizuStart = false
            isEnd = true
            visibility = View.INVISIBLE
            findViewById<PAGImageView>(R.id.piv_bg).pause()
            onAnimEndListener?.onAnimEnd()
            removeCallbacks(showMesRunnable)
            removeCallbacks(hideMesRunnable)
        }
        // The background PAG finishing or being cancelled is what ends a banner; one already ended
        // (tapped away, whose pause cancels the PAG) is not ended again. Hiding and the listener
        // call go through post so they run from the view's message queue.
        findViewById<PAGImageView>(R.id.piv_bg).addListener(object : PagImageViewListenerAdapter() {
            override fun onAnimationEnd(pag: PAGImageView?) {
                super.onAnimationEnd(pag)
                if (isEnd) return
                post {
                    visibility = View.INVISIBLE
                    onAnimEndListener?.onAnimEnd()
                }
                isEnd = true
                EffectManager.getInstance().isGuizuStart = false
            }
            override fun onAnimationCancel(pag: PAGImageView?) {
                super.onAnimationCancel(pag)
                if (isEnd) return
                post {
                    visibility = View.INVISIBLE
                    onAnimEndListener?.onAnimEnd()
                }
                isEnd = true
                EffectManager.getInstance().isGuizuStart = false
            }
        })
        time = System.currentTimeMillis() - time
        LiveLogUtils.addStartTimeLog(this, time)
    }

    fun checkQueue(guizuMsgJson: GuizuMsgJson? = null) {
        // Without an explicit message, take the next one from the queue
        val msg = guizuMsgJson ?: EffectManager.getInstance().guizuList.peekLast()
        if (msg == null) {
            return
        }
        // While a banner runs, nothing happens: a queued message stays in guizuList for a later
        // call, but an explicitly passed message is neither played nor queued.
        if (isEnd) {
            curMsg = msg
            animEnter(msg)
            EffectManager.getInstance().guizuList.pollLast()
        }
    }

    /**
     * 进入动画
     */
    private fun animEnter(msgJson: GuizuMsgJson) {
        // Marking busy before the asynchronous download keeps a second checkQueue, made while the
        // file loads, from starting another banner.
        isEnd = false
        EffectManager.getInstance().isGuizuStart = true
        Observable.unsafeCreate<String> {
            // On failure the stream completes without onNext, so the subscribe block never runs,
            // nothing becomes visible, and only the two flags are reset here, without calling
            // onAnimEndListener.
            UseLoadResource.loadResourceFromUrl(msgJson.show_url, "pag", object : SVGAUtil.OnDownloadComplete {
                override fun onComplete(path: String) {
                    it.onNext(path)
                    it.onCompleted()
                }

                override fun onError() {
                    isEnd = true
                    EffectManager.getInstance().isGuizuStart = false
                    it.onCompleted()
                }
            })
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Runs on the main thread with the downloaded local path; the PAG's end or
                    // cancel later finishes the banner through the constructor's listener.
                    findViewById<PAGImageView>(R.id.piv_bg).setPath(it)
                    findViewById<PAGImageView>(R.id.piv_bg).play()
                    startAnim()
                }, {
                    // A stream error resets the flags like a download error and likewise does not
                    // notify onAnimEndListener.
                    isEnd = true
                    EffectManager.getInstance().isGuizuStart = false
                })

    }


    /**
     * Fades for the ll_mes row, rebuilt for each banner in startAnim and started by showMes and
     * hideMes.
     */
    private var animatorShow: AlphaAnimation? = null
    private var animatorStop: AlphaAnimation? = null

    private fun startAnim() {
        visibility = View.VISIBLE
        animatorShow = AlphaAnimation(0f, 1f)
        // Durations come in seconds and are turned into milliseconds; for example appear_duration
        // 0.5 gives 500 ms, and a missing value gives 1000 ms.
        animatorShow?.duration = ((curMsg?.avatar_location?.appear_duration ?: 1f) * 1000).toLong()
        animatorShow?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                // The row is made visible when the fade-in starts, so it is seen from alpha 0
                // upward.
                findViewById<LinearLayout>(R.id.ll_mes).visibility = View.VISIBLE
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {

            }
        })
        animatorStop = AlphaAnimation(1f, 0f)
        animatorStop?.duration = ((curMsg?.avatar_location?.dismiss_duration ?: 1f) * 1000).toLong()
        animatorStop?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation?) {
                // Only the row is hidden after the fade-out; the banner itself stays visible until
                // the background PAG ends.
                findViewById<LinearLayout>(R.id.ll_mes).visibility = View.INVISIBLE
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationStart(animation: Animation?) {
            }
        })
        // appear and dismiss are delays in seconds from this call; for example appear 0.3 and
        // dismiss 4 show the text at 300 ms and hide it at 4000 ms, while missing values give 0
        // and run both at once.
        postDelayed(showMesRunnable, (1000 * (curMsg?.avatar_location?.appear ?: 0f)).toLong())
        postDelayed(hideMesRunnable, (1000 * (curMsg?.avatar_location?.dismiss ?: 0f)).toLong())
    }

    /**
     * lazy keeps one Runnable instance per field, which lets removeCallbacks in the click listener
     * and destroy match the ones posted in startAnim.
     */
    val showMesRunnable by lazy { Runnable { showMes() } }
    val hideMesRunnable by lazy { Runnable { hideMes() } }


    /**
     * Starts the fade-in, then fills avatar, names and colours from curMsg; the localized name_map
     * text is used both alone and inside the Hiya_noble_became_type string.
     */
    fun showMes() {
        findViewById<LinearLayout>(R.id.ll_mes).startAnimation(animatorShow)
        findViewById<AvatarView>(R.id.av_member).setAvatar(curMsg?.member)
        findViewById<FakeBoldTextView>(R.id.tv_guizu_name).text = Language2Util.getStrByLanguage(curMsg?.name_map)
        findViewById<FakeBoldTextView>(R.id.tv_des).text = resources.getString(R.string.Hiya_noble_became_type, Language2Util.getStrByLanguage(curMsg?.name_map))
        findViewById<FakeBoldTextView>(R.id.tv_name).text = curMsg?.member?.name
        findViewById<FakeBoldTextView>(R.id.tv_guizu_name).setTextColor(ColorUtils.parseColor(curMsg?.ari_name_color))
        findViewById<FakeBoldTextView>(R.id.tv_des).setTextColor(ColorUtils.parseColor(curMsg?.msg_color))
        findViewById<FakeBoldTextView>(R.id.tv_name).setTextColor(ColorUtils.parseColor(curMsg?.nick_name_color))
    }

    fun hideMes() {
        findViewById<LinearLayout>(R.id.ll_mes).startAnimation(animatorStop)
    }

    /**
     * Message of the banner now playing, set in checkQueue before the download and read later by
     * startAnim and showMes.
     */
    private var curMsg: GuizuMsgJson? = null;

    /**
     * true means idle. It is checked before starting and on the PAG's end or cancel, and reset on
     * end, cancel, tap, error and destroy.
     */
    internal var isEnd: Boolean = true
    /**
     * Called when a banner ends through the PAG or a tap; download and stream errors do not call
     * it.
     */
    var onAnimEndListener: OnAnimEndListener? = null

    interface OnAnimEndListener {
        fun onAnimEnd()
    }


    /**
     * 添加进入动画到队列中
     */
    fun onEnter(msgJson: GuizuMsgJson) {
        // With the global stop flag set, the message is dropped instead of queued.
        if (HiyaConstants.IS_STOP_EFFECT) {
            return
        }
        EffectManager.getInstance().addGuizuMsg(msgJson)
    }

    /**
     * Empties the queue, clears the current message and both flags, and removes pending text show
     * and hide runnables.
     */
    fun destroy() {
        EffectManager.getInstance().guizuList.clear()
        curMsg = null;
        isEnd = true;
        EffectManager.getInstance().isGuizuStart = false
        removeCallbacks(showMesRunnable)
        removeCallbacks(hideMesRunnable)
    }
}
