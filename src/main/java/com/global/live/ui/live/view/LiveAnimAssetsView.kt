/*
 * Plays a downloaded gift effect, either a video through EffectPlayer or an APNG in an ImageView,
 * with an optional sound and a member avatar placed over the animation. anim() stores the request
 * in fields, then startAnim() picks the player from curType. Each path downloads its file on an io
 * thread and delivers the path on the main thread, where playback, playMusic() and showAvatar()
 * start together. Every repeat restarts the sound and re-runs the avatar fade, and every end hides
 * the avatar and releases the sound. release() stops all of it, and the SVGA view's callbacks use
 * the same end and repeat handling.
 */
package com.global.live.ui.live.view

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.vectordrawable.graphics.drawable.Animatable2Compat

import cn.galbelor.gift.OnRepeatListener
import cn.galbelor.gift.player.EffectPlayer

import com.example.matisse.matisse.media.VoicePlayer
import com.github.penfeizhou.animation.apng.APNGDrawable
import com.github.penfeizhou.animation.loader.FileLoader
import com.github.penfeizhou.animation.loader.Loader
import com.global.base.download.Downloader
import com.global.base.download.DownloaderAssets
import com.global.base.download.DownloaderAssets2
import com.global.base.json.account.MemberJson
import com.global.base.json.live.AvatarLocationJson
import com.global.base.utils.FileUtil
import com.global.base.utils.Language2Util
import com.global.base.utils.SVGAUtil
import com.global.base.utils.UIUtils
import com.global.live.room.R
import com.global.live.widget.user.LiveAvatarView
import com.solvevio.components.log.ZLog
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class LiveAnimAssetsView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : FrameLayout(context, attrs), SVGACallback {

    /**
     * Added over the inflated layout at full size with bottom gravity and a single loop per start;
     * its callbacks come back to onFinished and onRepeat here.
     */
    val svgaImageView = SVGAImageView(context)
    var onAnimListener: OnAnimListener? = null
    var player: EffectPlayer? = null
    var apngDrawable: APNGDrawable? = null
    var avatarLocationJson: AvatarLocationJson? = null
    var memberJson: MemberJson? = null
    var svga_avatar_key: String? = null
    var animAvatarShow: ObjectAnimator? = null
    var animAvatarDismiss: ObjectAnimator? = null
    var isRepeat = false
    /**
     * Loop count for the current request, passed to the APNG loop limit or the EffectPlayer repeat
     * count.
     */
    var curCnt = 1
    /**
     * Only true turns the avatar on; null and false both keep it hidden.
     */
    var showAvatar: Boolean? = false
    /**
     * Empty means no sound is loaded; anim() clears it and playMusic() sets it once the file
     * exists, and every restart or release of sound checks it first.
     */
    var soundPath: String = ""
    /**
     * Last path handed to the video player, kept so completion can delete that file.
     */
    private var curVideoPath: String? = null
    var onShowAvatarListener: OnShowAvatarListener? = null

    /**
     * Fades the avatar in over appear_duration seconds converted to milliseconds, so 0.5 gives 500
     * ms; a missing location gives a 0 ms fade.
     */
    private val avatarShowRunnable = Runnable {
        animAvatarShow =
            ObjectAnimator.ofFloat(findViewById<LiveAvatarView>(R.id.avatar_view), "alpha", 0f, 1f)
        animAvatarShow?.duration = ((avatarLocationJson?.appear_duration ?: 0f) * 1000).toLong()
        animAvatarShow?.start()
    }
    /**
     * Same as the show fade but from alpha 1 to 0 over dismiss_duration seconds.
     */
    private val avatarDissRunnable = Runnable {
        animAvatarDismiss =
            ObjectAnimator.ofFloat(findViewById<LiveAvatarView>(R.id.avatar_view), "alpha", 1f, 0f)
        animAvatarDismiss?.duration = ((avatarLocationJson?.dismiss_duration ?: 0f) * 1000).toLong()
        animAvatarDismiss?.start()
    }

    init {
        inflate(context, R.layout.view_live_anim, this)

        svgaImageView.loops = 1
        svgaImageView.scaleType = android.widget.ImageView.ScaleType.CENTER_CROP
        svgaImageView.layoutParams =
            FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
                gravity = Gravity.BOTTOM
            }
        addView(svgaImageView)
        svgaImageView.callback = this
        // Mirrors the APNG view horizontally in right-to-left layouts.
        if (Language2Util.isRtl()) {
            findViewById<ImageView>(R.id.iv_apng_big).rotationY = 180f
        }
    }

    /**
     * Chooses the player in startAnim(): 2 plays video, 3 plays APNG, and any other value starts
     * nothing; showAvatar() also checks for 1.
     */
    var curType: Int? = 0

    var curUrlId: Long? = null
    var curSoundId: Long? = null

    /**
     * Every argument is stored before any download starts, so later callbacks read this request's
     * values; a new call overwrites them. Needs the context to be an Activity because of the
     * casts.
     */
    fun anim(
        type: Int?, urlId: Long,
        urlSoundId: Long? = null, cnt: Int = 1, showAvatar: Boolean? = null,
        avatarLocationJson: AvatarLocationJson? = null,
        memberJson: MemberJson? = null,
        svga_avatar_key: String? = null
    ) {
        curType = type
        curUrlId = urlId
        curSoundId = urlSoundId
        soundPath = ""
        curCnt = cnt
        this.showAvatar = showAvatar
        this.avatarLocationJson = avatarLocationJson
        this.memberJson = memberJson
        this.svga_avatar_key = svga_avatar_key

        onAnimListener?.onDownload()

        ZLog.d("LiveBigGiftView", "animGift")

        // With a sound id above 0, the effect and sound are fetched together first and startAnim()
        // waits for both; otherwise it starts at once. Because the download paths inside
        // startAnim() also report onDownloadEnd, the listener can get it more than once per
        // request.
        if ((curSoundId ?: 0) > 0) {
            DownloaderAssets2().downloadAssets(context as Activity,
                curUrlId ?: 0,
                curSoundId ?: 0,
                object : Downloader.OnDownloadCompleteListener {
                    override fun onComplete(path1: String, path2: String) {
                        startAnim()
                        onAnimListener?.onDownloadEnd()
                    }

                    override fun onError() {
                        onAnimListener?.onError()
                    }
                })
        } else {
            startAnim()
            onAnimListener?.onDownloadEnd()
        }

    }

    /**
     * Dispatches on curType; a type with no branch leaves the view idle and sends no further
     * listener calls.
     */
    fun startAnim() {
        when (curType) {
            2 -> {
                startAnimVideo()
            }
            3 -> {
                startAnimApng()
            }
        }
    }

    private fun startAnimApng() {
        // Wraps the callback-based download in an Observable so the result arrives on the main
        // thread, where views are touched. A download error only completes the stream, so no path
        // is emitted and no animation starts.
        Observable.unsafeCreate<String> {
            var subscriber = it
            DownloaderAssets.download(context as Activity, curUrlId ?: 0,
                object : SVGAUtil.OnDownloadComplete {
                    override fun onComplete(path: String) {
                        onAnimListener?.onDownloadEnd()

                        subscriber.onNext(path)
                        subscriber.onCompleted()
                    }

                    override fun onError() {
                        onAnimListener?.onError()

                        subscriber.onCompleted()
                    }

                })
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ path ->
                if (!FileUtil.exists(path)) {
                    return@subscribe
                }

                onAnimListener?.onAnimStart()

                val loader: Loader = FileLoader(path)
                apngDrawable = APNGDrawable(loader)
                findViewById<ImageView>(R.id.iv_apng_big).scaleType =
                    ImageView.ScaleType.CENTER_CROP
                findViewById<ImageView>(R.id.iv_apng_big).setImageDrawable(apngDrawable)
                // Caps the APNG at curCnt loops before onAnimationEnd fires, so 3 plays three
                // loops.
                apngDrawable?.setLoopLimit(curCnt)
                apngDrawable?.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                    override fun onAnimationStart(drawable: Drawable) {
                        super.onAnimationStart(drawable)
                    }

                    // Reports the end, hides the avatar and releases sound, then clears the
                    // drawable from the view.
                    override fun onAnimationEnd(drawable: Drawable) {
                        super.onAnimationEnd(drawable)
                        onAnimListener?.onAnimEnd()
                        onGiftDone()
                        findViewById<ImageView>(R.id.iv_apng_big).setImageDrawable(null)
                    }
                })

                // Each loop restarts the loaded sound and re-runs the avatar timeline from the
                // start.
                apngDrawable?.setOnRepeatListener {
                    if (soundPath.isNotEmpty()) {
                        VoicePlayer.getInstance().reStart(soundPath)
                    }
                    showAvatar()
                }
                // Sound and avatar start with the first loop; repeats handle later loops.
                playMusic()
                showAvatar()
            }) {
                onAnimListener?.onError()
                try {
                    DownloaderAssets.getFilePath(
                        context!! as Activity,
                        curUrlId ?: 0
                    )?.let {
                        FileUtil.deleteFileRx(it)
                    }
                } catch (ex: Exception) {

                }
            }
    }

    private fun startAnimVideo() {
        // Same download-then-play flow as the APNG path, but for a video played by EffectPlayer.
        Observable.unsafeCreate<String> {
            var subscriber = it
            DownloaderAssets.download(context as Activity, curUrlId ?: 0,
                object : SVGAUtil.OnDownloadComplete {
                    override fun onComplete(path: String?) {
                        onAnimListener?.onDownloadEnd()

                        subscriber.onNext(path)
                        ZLog.d("LiveBigGiftView", "onVideoComplete")
                        subscriber.onCompleted()
                    }

                    override fun onError() {
                        ZLog.d("LiveBigGiftView", "onVideoError")
                        onAnimListener?.onError()

                        subscriber.onCompleted()
                    }
                })
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ path ->
                ZLog.d("LiveBigGiftView", "onVideoNext")
                if (!FileUtil.exists(path)) {
                    return@subscribe
                }

                onAnimListener?.onAnimStart()

                curVideoPath = path
                // The first video creates the player along with its completion and repeat
                // listeners; later videos reuse it, setting the new repeat count, gravity, scale
                // value and source, then start it in the same container. The reused listeners read
                // the current fields, so they follow the newest request.
                if (player == null) {
                    player = EffectPlayer.play(
                        context,
                        findViewById<FrameLayout>(R.id.fl_video),
                        path,
                        2,
                        Gravity.CENTER,
                        curCnt,
                        object : EffectPlayer.OnPlayCompletionListener {
                            override fun onPlayCompletion(mp: MediaPlayer?) {
                                onAnimListener?.onAnimEnd()
                                onGiftDone()
                                // When completion reports no MediaPlayer, the file at the current
                                // path is deleted.
                                if (mp == null) {
                                    curVideoPath?.let { FileUtil.deleteFileRx(it) }
                                }
                            }
                        },
                        object : OnRepeatListener {
                            override fun onRepeat() {
                                if (soundPath.isNotEmpty()) {
                                    VoicePlayer.getInstance().reStart(soundPath)
                                }
                                showAvatar()
                            }
                        })
                } else {
                    player?.repeatCount = curCnt
                    player?.setGravity(Gravity.CENTER)
                    player?.setScaleType(2)
                    player?.setDataSource(path)
                    player?.start(findViewById<FrameLayout>(R.id.fl_video))
                }
                playMusic()
                showAvatar()
            }) {
                // Same cleanup as the APNG error branch: report the error and delete the cached
                // effect file.
                onAnimListener?.onError()
                try {
                    DownloaderAssets.getFilePath(
                        context!! as Activity,
                        curUrlId ?: 0
                    )?.let {
                        FileUtil.deleteFileRx(it)
                    }
                } catch (ex: Exception) {

                }
            }
    }

    /**
     * Shared end step for every player: releases sound only if one was loaded, and hides the
     * avatar.
     */
    private fun onGiftDone() {
        if (soundPath.isNotEmpty()) {
            VoicePlayer.getInstance().release()
        }
        findViewById<LiveAvatarView>(R.id.avatar_view).visibility = View.INVISIBLE
    }

    /**
     * The work is posted to the view's queue, so it runs on the main thread after the caller
     * returns and reads the view's size at that time.
     */
    private fun showAvatar() {
        post {
            // For type 1 with an avatar key, the separate avatar view stays hidden even though the
            // avatar is on.
            if (!TextUtils.isEmpty(svga_avatar_key)
                && showAvatar == true
                && curType == 1
            ) {
                findViewById<LiveAvatarView>(R.id.avatar_view).visibility =
                    View.INVISIBLE
                return@post
            }

            // Pending and running fades are cancelled first so that a repeat restarts the timeline
            // at alpha 0 instead of mixing with the previous one.
            if (showAvatar == true) {
                removeCallbacks(avatarShowRunnable)
                removeCallbacks(avatarDissRunnable)
                animAvatarShow?.let {
                    it.cancel()
                }
                animAvatarDismiss?.let {
                    it.cancel()
                }
                findViewById<LiveAvatarView>(R.id.avatar_view).visibility = View.VISIBLE
                findViewById<LiveAvatarView>(R.id.avatar_view).alpha = 0f

                val imW: Float = (avatarLocationJson?.width ?: 0f)
                // With no width in the location data, the avatar stays visible at alpha 0 and no
                // fade is scheduled.
                if (imW > 0f) {
                    /// 算高的比例
                    val svgaHPer = height.toFloat() / width

                    val svgaIconW: Float
                    val marginL: Float
                    val marginT: Float
                    // Location values are fractions of the content width, and the content is
                    // centered in the view. If the view is taller than proportion, the content
                    // fills the height: a 1080x1920 view with proportion 1.5 gives s = 1280, so
                    // width 0.1 gives a 128 px icon, and left 0.5 gives 640 - 64 - 100 = 476.
                    if (svgaHPer > avatarLocationJson?.proportion ?: 1f) {
                        // 按高度比例缩放
                        val s = height.toFloat() / (avatarLocationJson?.proportion ?: 1f)

                        svgaIconW = ((avatarLocationJson?.width ?: 0f) * s)
                        marginL =
                            (avatarLocationJson?.left ?: 0f) * s - svgaIconW / 2 - (s - width) / 2
                        marginT = (avatarLocationJson?.top ?: 0f) * s - svgaIconW / 2
                    } else {
                        // 按宽度比例缩放
                        val s = width.toFloat() * (avatarLocationJson?.proportion ?: 1f)

                        svgaIconW = ((avatarLocationJson?.width ?: 0f) * (s / (avatarLocationJson?.proportion ?: 1f)))
                        marginL =
                            ((avatarLocationJson?.left ?: 0f) * (s / (avatarLocationJson?.proportion ?: 1f))) - svgaIconW / 2
                        marginT =
                            (avatarLocationJson?.top ?: 0f) * (s / (avatarLocationJson?.proportion ?: 1f)) - svgaIconW / 2 - (s - height) / 2
                    }
                    // The listener gets the computed top margin in pixels before the layout change
                    // is applied.
                    onShowAvatarListener?.onShowAvatar(marginT.toInt())

                    val params =
                        findViewById<LiveAvatarView>(R.id.avatar_view).layoutParams as LayoutParams
                    // The avatar is kept square, with 1 dp added to the computed icon width.
                    params.width = svgaIconW.toInt() + UIUtils.dpToPx(1f)
                    params.height = params.width
                    params.marginStart = marginL.toInt()
                    params.topMargin = marginT.toInt()
                    findViewById<LiveAvatarView>(R.id.avatar_view).layoutParams =
                        params

                    findViewById<LiveAvatarView>(R.id.avatar_view).setAvatar(memberJson)

                    // Both delays are seconds counted from this moment, so appear 1.2 starts the
                    // fade-in at 1200 ms and the dismiss delay already includes the appear time.
                    postDelayed(avatarShowRunnable, ((avatarLocationJson?.appear ?: 0f) * 1000).toLong())
                    postDelayed(
                        avatarDissRunnable,
                        ((avatarLocationJson?.dismiss ?: 0f) * 1000).toLong()
                    )
                }
            } else {
                findViewById<LiveAvatarView>(R.id.avatar_view).visibility = View.INVISIBLE
            }
        }

    }

    /**
     * Stops every player and avatar timer this view owns and releases the sound if one was loaded;
     * fields keep their values until the next anim().
     */
    fun release() {
        svgaImageView.stopAnimation(true)
        player?.stop()
        findViewById<LiveAvatarView>(R.id.avatar_view).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.iv_apng_big).setImageDrawable(null)
        removeCallbacks(avatarShowRunnable)
        removeCallbacks(avatarDissRunnable)
        animAvatarShow?.let {
            it.cancel()
        }
        animAvatarDismiss?.let {
            it.cancel()
        }
        if (soundPath.isNotEmpty()) {
            VoicePlayer.getInstance().release()
        }
    }

    /**
     * Called when the SVGA view finishes; the avatar and sound are cleaned up before the listener
     * hears of the end.
     */
    override fun onFinished() {
        onGiftDone()
        onAnimListener?.onAnimEnd()
    }

    override fun onPause() {
    }

    /**
     * Same repeat handling as the APNG and video paths.
     */
    override fun onRepeat() {
        if (soundPath.isNotEmpty()) {
            VoicePlayer.getInstance().reStart(soundPath)
        }
        showAvatar()
    }

    override fun onStep(frame: Int, percentage: Double) {

    }

    /**
     * Downloads the sound separately by its id, after the visual has already started, so the sound
     * can begin later than the first frame. The path is stored in soundPath before playback so
     * repeat and end handlers can find it, and a stream error is ignored.
     */
    private fun playMusic() {
        if ((curSoundId ?: 0) > 0) {
            Observable.unsafeCreate<String> {
                DownloaderAssets.download(context as Activity,
                    curSoundId ?: 0,
                    object : SVGAUtil.OnDownloadComplete {
                        override fun onComplete(path: String?) {
                            it.onNext(path)
                            it.onCompleted()
                        }

                        override fun onError() {
                            // A failed sound download reports nothing; the visual effect still
                            // plays and reports its own end.
                            it.onCompleted()
                        }
                    })
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (!FileUtil.exists(it)) {
                        return@subscribe
                    }

                    soundPath = it
                    VoicePlayer.getInstance().start(it)
                }) {

                }
        }
    }

    /**
     * Lifecycle of one anim() request; if the combined sound and effect download fails, onError
     * ends the request with no effect started.
     */
    interface OnAnimListener {
        fun onDownload()    // 开始加载资源时调用
        fun onDownloadEnd() // 资源就绪后调用
        fun onAnimStart()   // 效果播放时调用
        fun onAnimEnd()     // 效果播放结束时调用
        fun onError()
    }

    /**
     * Receives the avatar's top margin in pixels each time it is placed.
     */
    interface OnShowAvatarListener {
        fun onShowAvatar(top: Int)
    }
}
