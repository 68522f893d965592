/*
 * Plays one gift effect at a time, choosing a renderer from stored fields. SVGA plays in an added
 * SVGAImageView, video in EffectPlayer inside fl_video, APNG in iv_apng_big, and a PAG composition
 * with fading overlays when is_star_gift is true. anim and animDirect copy their arguments into
 * shared fields, and startAnim and the renderers read those fields, so they must be set first.
 * Each renderer fetches its asset on the RxJava io scheduler, builds views on the main thread and
 * reports through OnAnimListener. A sound effect and a timed member avatar may run alongside, and
 * onGiftDone and release tear them down.
 */
package com.global.live.ui.live.view

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.vectordrawable.graphics.drawable.Animatable2Compat

import cn.galbelor.gift.OnRepeatListener
import cn.galbelor.gift.player.EffectPlayer

import com.example.matisse.matisse.media.VoicePlayer
import com.github.penfeizhou.animation.apng.APNGDrawable
import com.github.penfeizhou.animation.loader.FileLoader
import com.global.base.download.Downloader
import com.global.base.ext.glideLoad
import com.global.base.ext.isNNNEmpty
import com.global.base.json.account.MemberJson
import com.global.base.json.live.AvatarLocationJson
import com.global.base.json.live.GiftAvatarsJson
import com.global.base.json.live.PagDataJson
import com.global.base.json.live.PagTextJson
import com.global.base.utils.ColorUtils
import com.global.base.utils.FileUtil
import com.global.base.utils.FrescoUtils
import com.global.base.utils.Language2Util
import com.global.base.utils.SVGAUtil
import com.global.base.utils.UIUtils
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.activity.BaseLiveRoomActivity
import com.global.live.widget.BaseAsynFrameLayout
import com.global.live.widget.user.AvatarView
import com.global.live.widget.user.LiveAvatarView
import com.solvevio.common.PathManager
import com.solvevio.components.log.ZLog
import com.solvevio.util.MD5Utils
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.xl.basic.coreutils.android.ScreenUtil

import org.libpag.PAGFile
import org.libpag.PAGImageView

import rx.Observable
import rx.Subscriber
import rx.schedulers.Schedulers
import rx.android.schedulers.AndroidSchedulers

/**
 * Implements SVGACallback so the SVGA view's finish and repeat events arrive in onFinished and
 * onRepeat below.
 */
class LiveAnimView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BaseAsynFrameLayout(context, attrs), SVGACallback {


    var onAnimListener: OnAnimListener? = null

    var onAnimPrePareListener: OnAnimPrePareListener? = null

    interface OnAnimPrePareListener {
        fun onAnimPrepared();
    }

    /**
     * During anim the usual order is onDownload, onDownloadEnd when the asset is ready,
     * onAnimStart once playback begins, then onAnimEnd. In anim, onDownloadEnd can come both from
     * the renderer's download callback and right after startAnim returns.
     */
    interface OnAnimListener {
        fun onError()
        fun onDownload()
        fun onDownloadEnd()
        fun onAnimStart()
        fun onAnimEnd()
    }

    /**
     * Created with the view, but it joins the hierarchy only in initView, above the inflated
     * layout, so SVGA frames draw on top of the other renderers.
     */
    private val svgaImageView = SVGAImageView(context)

    /**
     * Off the main thread nothing is inflated here, and isAdd() stays false until initView runs.
     * Until then every public entry point returns early.
     */
    init {
        // 在主线程时直接加载布局
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            val view = View.inflate(context, R.layout.view_live_anim, null)
            initView(view)
        }
    }

    /**
     * Built on the first video and reused for later videos with new settings, so its state carries
     * across gifts.
     */
    var player: EffectPlayer? = null
    /**
     * Path of the last video file; the completion callback deletes it when it receives a null
     * MediaPlayer.
     */
    private var videoPath: String = ""
    var apngDrawable: APNGDrawable? = null

    /**
     * The isAdd guard makes repeated calls harmless, so the layout and the SVGA view are each
     * added once. The loops value of 1 here is overwritten by curCnt before every SVGA play.
     */
    override fun initView(view: View) {
        if (isAdd()) return
        this.addView(view)

        setAdd(true)
        svgaImageView.loops = 1
        svgaImageView.scaleType = ImageView.ScaleType.CENTER_CROP
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        params.gravity = Gravity.BOTTOM
        svgaImageView.layoutParams = params
        this.addView(svgaImageView)

        svgaImageView.callback = this

        // Under a right-to-left locale the APNG image is mirrored on its vertical axis.
        if (Language2Util.isRtl()){
            findViewById<ImageView>(R.id.iv_apng_big).rotationY = 180.0f
        }
    }

    interface OnShowAvatarListener {
        fun onShowAvatar(top: Int)
    }

    var onShowAvatarListener: OnShowAvatarListener? = null

    /**
     * Nullable flag; every check compares it with true, so null behaves like false.
     */
    var showAvatar: Boolean? = false

    var avatarLocationJson: AvatarLocationJson? = null

    var memberJson: MemberJson? = null

    var svga_avatar_key: String? = null  //头像key 为空 就不处理

    /**
     * When non-null, the video path lays out one view per entry through showAvatars instead of the
     * single avatar.
     */
    var avatars: List<GiftAvatarsJson>? = null

    /**
     * True sends startAnim to the PAG renderer whatever curType holds.
     */
    var is_star_gift: Boolean? = null
    var pag_url: String? = null

    //pag 展示头像
    var pag_info: PagDataJson? = null

    /**
     * Loaded into the cover image that fades in with the PAG avatar.
     */
    var thumb_url: String? = null


    fun getSvgaImageView(): SVGAImageView = svgaImageView

    var isRepeat = false

    //url 播放URL
    fun anim(
        type: Int?,
        url: String?,
        urlSound: String? = null,
        cnt: Int = 1,
        showAvatar: Boolean? = null,
        avatarLocationJson: AvatarLocationJson? = null,
        memberJson: MemberJson? = null,
        svga_avatar_key: String? = null,
        avatars: List<GiftAvatarsJson>? = null,
        is_star_gift: Boolean? = null,
        pag_url: String? = null,
        pag_info: PagDataJson? = null,
        thumb_url: String? = null
    ) {
        // When the layout is not attached, the caller still gets onAnimEnd, so a caller waiting
        // for the end is released even though nothing plays.
        if (!isAdd()) {
            onAnimListener?.onAnimEnd()
            return
        }

        // Every field is overwritten on each call, defaults included, so avatar or PAG data from
        // an earlier gift is reset to null unless passed again.
        this.curType = type
        this.curUrl = url
        this.curSound = urlSound
        this.curCnt = cnt
        this.showAvatar = showAvatar
        this.avatarLocationJson = avatarLocationJson
        this.memberJson = memberJson
        this.svga_avatar_key = svga_avatar_key
        this.avatars = avatars
        this.is_star_gift = is_star_gift
        this.pag_url = pag_url
        this.pag_info = pag_info
        this.thumb_url = thumb_url
        this.onAnimListener?.onDownload()

        ZLog.d("LiveBigGiftView", "animGift")

        // Without a sound URL, or with effect audio switched off in RoomInstance, playback starts
        // at once. Otherwise the asset and sound are fetched first and playback waits for that
        // download.
        if (curSound.isNullOrEmpty() || !RoomInstance.instance.isEffectOpenAudio()) {
            startAnim()
            onAnimListener?.onDownloadEnd()
        } else {
            // On download failure only onError is reported; startAnim never runs and no onAnimEnd
            // follows.
            Downloader().downloadAssets(curUrl, curSound, object : Downloader.OnDownloadCompleteListener {
                override fun onComplete(urlLoader: String, path: String) {
                    startAnim()
                    onAnimListener?.onDownloadEnd()
                }

                override fun onError() {
                    onAnimListener?.onError()
                }

            })
        }
    }

    /**
     * Unlike anim, this skips onDownload and the sound pre-download, and reports nothing when not
     * attached. It leaves avatars, is_star_gift, pag_url, pag_info and thumb_url holding their
     * previous values.
     */
    fun animDirect(
        type: Int?,
        url: String?,
        urlSound: String? = null,
        cnt: Int = 1,
        showAvatar: Boolean?,
        avatarLocationJson: AvatarLocationJson?,
        memberJson: MemberJson?,
        svga_avatar_key: String? = null
    ) {

        if (!isAdd()) return

        this.curType = type
        this.curUrl = url
        this.curSound = urlSound
        this.curCnt = cnt
        this.showAvatar = showAvatar
        this.avatarLocationJson = avatarLocationJson
        this.memberJson = memberJson
        this.svga_avatar_key = svga_avatar_key

        startAnim()
    }

    /**
     * A curType other than 1, 2 or 3 plays nothing and reports no callback, unless is_star_gift
     * routes to PAG.
     */
    fun startAnim() {
        if (!isAdd()) return

        if (is_star_gift == true) {
            startPag()
        } else {
            when (curType) {
                1 -> {
                    // Clears any running SVGA before a new one is loaded into the same view.
                    svgaImageView.stopAnimation(true)
                    startAnimSVGA()
                }
                2 -> startAnimVideo()
                3 -> startAnimApng()
            }
        }
    }

    private fun startPag() {
        if (!isAdd()) return

        // The download callback emits the path and completes. On failure it completes without
        // emitting, so the success block never runs and the error block is reserved for thrown
        // exceptions.
        Observable.unsafeCreate<String> { subscriber: Subscriber<in String> ->
            SVGAUtil.loadAssetFromURL(context, pag_url, object : SVGAUtil.OnDownloadComplete {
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
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ path: String ->
                if (!FileUtil.exists(path)) return@subscribe

                // Overlay timeline measured from this moment. Avatar and cover fade in from 500 ms
                // to 1200 ms. The caption fades in from 1600 ms (500+800+300) to 1850 ms. All
                // three fade out from 5000 ms (500+1700+2800) to 5600 ms.
                postDelayed({
                    ObjectAnimator.ofFloat(findViewById<AvatarView>(R.id.avatar_pag_gift), "alpha", 0.0f, 1.0f).apply {
                        duration = 700
                        start()
                    }
                    ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_gift_avatar_cover), "alpha", 0.0f, 1.0f).apply {
                        duration = 700
                        start()
                    }
                }, 500)

                postDelayed({
                    ObjectAnimator.ofFloat(findViewById<TextView>(R.id.tv_pag_gift), "alpha", 0.0f, 1.0f).apply {
                        duration = 250
                        start()
                    }
                }, (500 + 800 + 300).toLong())

                postDelayed({
                    ObjectAnimator.ofFloat(findViewById<TextView>(R.id.tv_pag_gift), "alpha", 1.0f, 0.0f).apply {
                        duration = 600
                        start()
                    }
                    ObjectAnimator.ofFloat(findViewById<AvatarView>(R.id.avatar_pag_gift), "alpha", 1.0f, 0.0f).apply {
                        duration = 600
                        start()
                    }
                    ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_gift_avatar_cover), "alpha", 1.0f, 0.0f).apply {
                        duration = 600
                        start()
                    }
                }, (500 + 1700 + 2800).toLong())

                // These run synchronously before any delayed fade fires. The overlays become
                // visible at alpha 0 and stay unseen until the animators raise them.
                findViewById<TextView>(R.id.tv_pag_gift).visibility = View.VISIBLE
                findViewById<AvatarView>(R.id.avatar_pag_gift).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_gift_avatar_cover).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_pag_gift).alpha = 0f
                findViewById<AvatarView>(R.id.avatar_pag_gift).alpha = 0f
                findViewById<ImageView>(R.id.iv_gift_avatar_cover).alpha = 0f

                // Uses the first image entry's url, or an empty string when the list is empty or
                // absent.
                findViewById<AvatarView>(R.id.avatar_pag_gift).setAvatar(if (pag_info?.img_list.isNNNEmpty()) pag_info?.img_list?.get(0)?.url ?: "" else "")

                // Only the first text entry is shown; with none, the caption text is set to null.
                var jsonData: PagTextJson? = null
                if (pag_info?.text_list.isNNNEmpty()) {
                    jsonData = pag_info?.text_list?.get(0)
                }

                findViewById<TextView>(R.id.tv_pag_gift).text = jsonData?.content
                findViewById<TextView>(R.id.tv_pag_gift).setTextColor(ColorUtils.parseColor(jsonData?.text_color))
                findViewById<ImageView>(R.id.iv_gift_avatar_cover).glideLoad( thumb_url)
                onAnimListener?.onAnimStart()

                // Plays once from the downloaded file. The listener is attached right after play()
                // on the same main-thread pass.
                findViewById<PAGImageView>(R.id.pag_gift)?.setRepeatCount(1)
                findViewById<PAGImageView>(R.id.pag_gift)?.setComposition(PAGFile.Load(path))
                findViewById<PAGImageView>(R.id.pag_gift)?.play()
                findViewById<PAGImageView>(R.id.pag_gift)?.addListener(object : PAGImageView.PAGImageViewListener {
                    override fun onAnimationStart(p0: PAGImageView?) {
                    }

                    // Removes itself so listeners do not pile up on the reused PAGImageView. It
                    // then ends the gift and hides the three overlays.
                    override fun onAnimationEnd(p0: PAGImageView?) {
                        findViewById<PAGImageView>(R.id.pag_gift)?.removeListener(this)

                        onAnimListener?.onAnimEnd()
                        onGiftDone()
                        findViewById<TextView>(R.id.tv_pag_gift).visibility = View.GONE
                        findViewById<AvatarView>(R.id.avatar_pag_gift).visibility = View.GONE
                        findViewById<ImageView>(R.id.iv_gift_avatar_cover).visibility = View.GONE
                    }

                    // A cancel only detaches the listener; no onAnimEnd or onGiftDone is reported.
                    override fun onAnimationCancel(p0: PAGImageView?) {
                        findViewById<PAGImageView>(R.id.pag_gift)?.removeListener(this)
                    }
                    override fun onAnimationRepeat(p0: PAGImageView?) {}
                    override fun onAnimationUpdate(p0: PAGImageView?) {}
                })
                playMusic()
            }, { e: Throwable? ->
                onAnimListener?.onError()
                // The cached file removed is keyed on the MD5 of curUrl inside liveAnimationDir,
                // the same name every renderer deletes on failure.
                try {
                    val md5 = MD5Utils.getMd5Key(curUrl)
                    FileUtil.deleteFileRx(PathManager.getInstance().liveAnimationDir + md5)
                } catch (e1: Exception) { //查找文件失败
                }
            })
    }

    private fun startAnimApng() {

        if (!isAdd()) return

        // Same download-to-main-thread chain as the PAG path; a failed download completes silently
        // after onError.
        Observable.unsafeCreate<String> { subscriber: Subscriber<in String> ->

            SVGAUtil.loadAssetFromURL(context, curUrl, object : SVGAUtil.OnDownloadComplete {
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

        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ path: String ->

                if (!FileUtil.exists(path)) return@subscribe
                // A missing file drops out above without onAnimStart or onAnimEnd.
                onAnimListener?.onAnimStart()

                val loader = FileLoader(path)
                apngDrawable = APNGDrawable(loader)
                findViewById<ImageView>(R.id.iv_apng_big).scaleType = ImageView.ScaleType.CENTER_CROP
                findViewById<ImageView>(R.id.iv_apng_big).setImageDrawable(apngDrawable)

                // curCnt sets how many loops the APNG plays before onAnimationEnd fires.
                apngDrawable?.setLoopLimit(curCnt)

                apngDrawable?.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {

                    override fun onAnimationStart(drawable: Drawable) {
                        super.onAnimationStart(drawable)
                    }

                    // Clearing the image after the end releases the drawable from the view; the
                    // next APNG creates a fresh one.
                    override fun onAnimationEnd(drawable: Drawable) {
                        super.onAnimationEnd(drawable)

                        onAnimListener?.onAnimEnd()
                        onGiftDone()

                        findViewById<ImageView>(R.id.iv_apng_big).setImageDrawable(null)
                    }
                })

                // Each new loop replays the sound, when there is one and effect audio is on, and
                // restarts the avatar timing.
                apngDrawable?.setOnRepeatListener {
                    if (!curSound.isNullOrEmpty() && RoomInstance.instance.isEffectOpenAudio()) {
                        repeatPlayMusic()
                    }

                    showAvatar()
                }

                playMusic()
                showAvatar()

            }, { e: Throwable? ->
                onAnimListener?.onError()
                try {
                    val md5 = MD5Utils.getMd5Key(curUrl)
                    FileUtil.deleteFileRx(PathManager.getInstance().liveAnimationDir + md5)
                } catch (e1: Exception) { //查找文件失败
                }
            })
    }

    private fun startAnimVideo() {

        if (!isAdd()) return

        Observable.unsafeCreate<String> { subscriber: Subscriber<in String> ->

            SVGAUtil.loadAssetFromURL(context, curUrl, object : SVGAUtil.OnDownloadComplete {
                override fun onComplete(path: String) {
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

        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ path: String ->
                ZLog.d("LiveBigGiftView", "onVideoNext")
                if (!FileUtil.exists(path)) return@subscribe

                onAnimListener?.onAnimStart()
                // Stored so the completion callback can delete this file later.
                videoPath = path

                if (player == null) {
                    // The player gets the container, file, scale mode 2, centre gravity and curCnt
                    // repeats. It also gets listeners for completion, for each repeat and for
                    // sizing.
                    player = EffectPlayer.play(context, findViewById<FrameLayout>(R.id.fl_video), path, 2, Gravity.CENTER, curCnt, object : EffectPlayer.OnPlayCompletionListener {
                        override fun onPlayCompletion(mp: MediaPlayer?) {
                            onAnimListener?.onAnimEnd()
                            onGiftDone()

                            // A null MediaPlayer at completion leads to deleting the video file
                            // kept in videoPath.
                            if (mp == null) {
                                FileUtil.deleteFileRx(videoPath)
                            }
                        }

                    }, object : OnRepeatListener {
                        // Each repeat replays the sound when allowed and relays out avatars,
                        // single or multiple, the same way as at start.
                        override fun onRepeat() {
                            if (!curSound.isNullOrEmpty() && RoomInstance.instance.isEffectOpenAudio()) {
                                repeatPlayMusic()
                            }


                            if (avatars == null) {
                                showAvatar()
                            } else {
                                showAvatars()
                            }
                        }

                    }, {
                        // The size callback resizes fl_video on the main thread, then blocks its
                        // own thread in 100 ms sleeps until that posted block has run. Example: a
                        // 720x1280 video on a 1080 px wide screen gives 1080/720*1280 = 1920 px
                        // height.
                        var bol = false

                        post {
                            val height = it?.videoHeight!!.toFloat()
                            val width = it.videoWidth.toFloat()
                            val windowWidth = ScreenUtil.getScreenWidth(context).toFloat()
                            val scaleHeight = windowWidth / width * height
                            val params = FrameLayout.LayoutParams(windowWidth.toInt(), scaleHeight.toInt())
                            params.gravity = Gravity.CENTER
                            findViewById<FrameLayout>(R.id.fl_video).layoutParams = params
                            bol = true
                        }

                        while (!bol) {
                            Thread.sleep(100)
                        }
                    })
                } else {
                    // On reuse the player gets this gift's repeat count, gravity, scale mode and
                    // file before starting in the same container.
                    player?.repeatCount = curCnt
                    player?.gravity = Gravity.CENTER
                    player?.scaleType = 2
                    player?.dataSource = path
                    player?.start(findViewById<FrameLayout>(R.id.fl_video))
                }

                playMusic()

                // A null avatars list means the single avatar configured by avatarLocationJson;
                // otherwise the list view is used.
                if (avatars == null) {
                    showAvatar()
                } else {
                    showAvatars()
                }

            }, { e: Throwable? ->
                onAnimListener?.onError()
                try {
                    val md5 = MD5Utils.getMd5Key(curUrl)
                    FileUtil.deleteFileRx(PathManager.getInstance().liveAnimationDir + md5)
                } catch (e1: Exception) { //查找文件失败
                }
            })
    }

    /**
     * Fits fl_video to the screen width at the given aspect ratio and returns half the new height.
     * Example: a 540x960 video on a 1080 px screen gives 1920 px height and returns 960.
     */
    fun setPlayerSize(width: Int, height: Int): Int {

        if (!isAdd()) return 0

        val windowWidth = ScreenUtil.getScreenWidth(context)
        val scaleHeight = windowWidth / width.toFloat() * height
        val params = FrameLayout.LayoutParams(windowWidth, scaleHeight.toInt())
        params.gravity = Gravity.CENTER
        findViewById<FrameLayout>(R.id.fl_video).layoutParams = params
        return (scaleHeight / 2).toInt()
    }

    /**
     * The music is stopped under the same condition that started it. Only the single avatar is
     * hidden; the multi-avatar container is left as is.
     */
    internal fun onGiftDone() {
        if (!curSound.isNullOrEmpty() && RoomInstance.instance.isEffectOpenAudio()) {
            stopPlayMusic()
        }
        findViewById<LiveAvatarView>(R.id.avatar_view).visibility = View.INVISIBLE
    }

    /**
     * Rebuilt on each showAvatars pass and emptied by release.
     */
    var viewList: ArrayList<LiveAvatarView> = ArrayList()
    /**
     * The container shows at once, but children are built in a posted block so this view's height
     * and width are measured first. Each child receives them, one per avatars entry, and only when
     * showAvatar is true.
     */
    internal fun showAvatars() {

        findViewById<FrameLayout>(R.id.fl_avatars_container).visibility = View.VISIBLE

        post {
            if (showAvatar == true) {
                findViewById<FrameLayout>(R.id.fl_avatars_container).removeAllViews()
                viewList = arrayListOf()
                avatars?.forEach {
                    val view = LiveAniAvatarView(context)
                    findViewById<FrameLayout>(R.id.fl_avatars_container).addView(view)
                    viewList.add(view)
                    view.setData(it, height, width)
                }
            }
        }
    }

    var animAvatarShow: ObjectAnimator? = null
    var animAvatarDismiss: ObjectAnimator? = null
    /**
     * Hides the multi-avatar container, then decides in a posted block, after layout, whether to
     * place the single avatar.
     */
    internal fun showAvatar() {

        if (!isAdd()) return

        findViewById<FrameLayout>(R.id.fl_avatars_container).visibility = View.INVISIBLE

        post {
            // An SVGA with an avatar key draws the avatar inside the animation through the dynamic
            // entity, so the overlay stays hidden.
            if (!TextUtils.isEmpty(svga_avatar_key) && showAvatar == true && curType == 1) {
                findViewById<LiveAvatarView>(R.id.avatar_view).visibility = View.INVISIBLE
            } else if (showAvatar == true) {
                // Drops pending fades and running animators from an earlier loop so the timeline
                // restarts cleanly on each repeat.
                removeCallbacks(avatarShowRunnable)
                removeCallbacks(avatarDissRunnable)
                animAvatarShow?.cancel()
                animAvatarDismiss?.cancel()

                findViewById<LiveAvatarView>(R.id.avatar_view).visibility = View.VISIBLE
                findViewById<LiveAvatarView>(R.id.avatar_view).alpha = 0f
                // Without a positive width in avatarLocationJson, the avatar is left visible at
                // alpha 0, so nothing appears.
                if ((avatarLocationJson?.width ?: 0f) > 0) {
                    // Compares the view's height/width ratio with the animation's proportion.
                    // Example: a 1080x2340 view (2.167) against 1.778 takes the fit-height branch.
                    val fit_height = (height.toFloat() / width.toFloat() > (avatarLocationJson?.proportion ?: 1f))
                    // 按动画比例把头像位置换算到当前视图尺寸
                    val scale: Float
                    val targetWidth: Float
                    val leftMargin: Float
                    val topMargin: Float
                    if (fit_height) {
                        // Continuing the 1080x2340 example: scale = 2340/1.778 ≈ 1316. With width
                        // 0.2, left 0.5 and top 0.3, targetWidth ≈ 263. Left = 658 − 131.6 −
                        // (1316−1080)/2 ≈ 408, and top = 394.8 − 131.6 ≈ 263.
                        scale = height / (avatarLocationJson?.proportion ?: 1f)
                        targetWidth = (avatarLocationJson?.width ?: 0f) * scale
                        leftMargin = (avatarLocationJson?.left ?: 0f) * scale - targetWidth / 2 - ((scale - width) / 2)
                        topMargin = (avatarLocationJson?.top ?: 0f) * scale - targetWidth / 2
                    } else {
                        // Here scale works out equal to the view width. Example: a 1080x1920 view
                        // with proportion 2.0 gives v = 2160 and scale = 1080. The top margin also
                        // subtracts (2160−1920)/2 = 120.
                        val v = (width.toFloat() * (avatarLocationJson?.proportion ?: 1f))
                        scale = v / (avatarLocationJson?.proportion ?: 1f)
                        targetWidth = (avatarLocationJson?.width ?: 0f) * scale
                        leftMargin = (avatarLocationJson?.left ?: 0f) * scale - targetWidth / 2
                        topMargin = (avatarLocationJson?.top ?: 0f) * scale - targetWidth / 2 - ((v - height) / 2)
                    }
                    // The listener receives the top margin before the layout params are applied.
                    onShowAvatarListener?.onShowAvatar(topMargin.toInt())
                    val params = findViewById<LiveAvatarView>(R.id.avatar_view).layoutParams as FrameLayout.LayoutParams
                    // The avatar is square, the computed width plus 1 dp on each side.
                    params.width = targetWidth.toInt() + UIUtils.dpToPx(1.0F)
                    params.height = params.width
                    params.marginStart = leftMargin.toInt()
                    params.topMargin = topMargin.toInt()
                    findViewById<LiveAvatarView>(R.id.avatar_view).layoutParams = params
                    findViewById<LiveAvatarView>(R.id.avatar_view).setAvatar(memberJson)

                    //头像入场
                    postDelayed(avatarShowRunnable, ((avatarLocationJson?.appear ?: 0f) * 1000).toLong())

                    //头像出场
                    postDelayed(avatarDissRunnable, ((avatarLocationJson?.dismiss ?: 0f) * 1000).toLong())
                }
            } else {
                findViewById<LiveAvatarView>(R.id.avatar_view).visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Fades the avatar in over appear_duration seconds, started appear seconds after placement.
     */
    private val avatarShowRunnable = Runnable {
        animAvatarShow = ObjectAnimator.ofFloat(findViewById<LiveAvatarView>(R.id.avatar_view), "alpha", 0.0f, 1.0f)
        animAvatarShow?.duration = ((avatarLocationJson?.appear_duration
                ?: 0f) * 1000).toLong()
        animAvatarShow?.start()
    }

    /**
     * Fades the avatar out over dismiss_duration seconds, started dismiss seconds after placement,
     * counted from the same moment as the fade-in.
     */
    private val avatarDissRunnable = Runnable {
        animAvatarDismiss = ObjectAnimator.ofFloat(findViewById<LiveAvatarView>(R.id.avatar_view), "alpha", 1.0f, 0.0f)
        animAvatarDismiss?.duration = ((avatarLocationJson?.dismiss_duration
                ?: 0f) * 1000).toLong()
        animAvatarDismiss?.start()
    }

    /**
     * Last downloaded sound file; the non-room replay reuses it through VoicePlayer.reStart.
     */
    var soundPath: String = ""

    private fun playMusic() {
        if (!isAdd()) return

        if (!TextUtils.isEmpty(curSound) && RoomInstance.instance.isEffectOpenAudio()) {

            // Runs only when a sound URL exists and effect audio is on; any thrown error is
            // swallowed by the empty error block.
            Observable.unsafeCreate<String> { subscriber: Subscriber<in String> ->
                SVGAUtil.loadAssetFromURL(context, curSound, object : SVGAUtil.OnDownloadComplete {
                    override fun onComplete(path: String) {
                        subscriber.onNext(path)
                        subscriber.onCompleted()
                    }

                    // A failed sound download reports nothing; this method does not stop the
                    // running animation, which reports onAnimEnd when it finishes.
                    override fun onError() {
                        subscriber.onCompleted()
                    }
                })
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ path: String ->
                    if (!FileUtil.exists(path)) return@subscribe
                    // Stored before playing so repeatPlayMusic can replay the same file later.
                    soundPath = path
                    startPlayMusic()
                }, { _: Throwable? -> })
        }
    }

    private fun startPlayMusic() {

        if (context is BaseLiveRoomActivity) {

            // Inside the live room, the shared RoomInstance.EFFECT_ID is bumped and saved as
            // curMusicId. stopPlayMusic then stops exactly this effect; elsewhere VoicePlayer is
            // used.
            RoomInstance.EFFECT_ID++

            curMusicId = RoomInstance.EFFECT_ID

            RoomInstance.instance.run {
                playEffect(soundPath, RoomInstance.EFFECT_ID, 0, 70)
            }
        } else {
            VoicePlayer.getInstance().start(soundPath)
        }
    }

    /**
     * startAnim maps curType 1 to SVGA, 2 to video and 3 to APNG.
     */
    var curType: Int? = 0
    var curUrl: String? = ""
    var curSound: String? = ""
    var curCnt: Int = 1
    var curMusicId = 0

    //url 播放URL
    private fun startAnimSVGA() {

        // The parsed entity is emitted only when the SVGA view is idle. If it is still animating,
        // the stream completes without playing, and only onDownloadEnd is reported for this call.
        if (!isAdd()) return

        Observable.unsafeCreate<SVGAVideoEntity> { subscriber: Subscriber<in SVGAVideoEntity> ->
            SVGAUtil.loadFromURL(context, curUrl, object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {

                    if (!svgaImageView.isAnimating) {
                        subscriber.onNext(videoItem)
                        ZLog.d("LiveBigGiftView", "onComplete")
                    }

                    onAnimListener?.onDownloadEnd()
                    subscriber.onCompleted()
                }

                override fun onError() {
                    ZLog.d("LiveBigGiftView", "onError")
                    onAnimListener?.onError()
                    // A failed parse deletes the cached file keyed on curUrl's MD5.
                    try {
                        val md5 = MD5Utils.getMd5Key(curUrl)
                        FileUtil.deleteFileRx(PathManager.getInstance().liveAnimationDir + md5)
                    } catch (e: Exception) { //查找文件失败
                    }

                    subscriber.onCompleted()
                }
            })
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ videoItem: SVGAVideoEntity ->
                ZLog.d("LiveBigGiftView", "setVideoItem")

                onAnimListener?.onAnimStart()

                // curCnt becomes the SVGA loop count; each loop boundary calls onRepeat.
                svgaImageView.loops = curCnt

                // With an avatar key and showAvatar true, the member's low-resolution avatar is
                // inserted into the SVGA under that key. A decoded bitmap is used when available;
                // otherwise the URL string is handed to the dynamic entity.
                if (svga_avatar_key.isNullOrEmpty().not() && showAvatar == true) {
                    dynamicEntity = SVGADynamicEntity()
                    FrescoUtils.loadBitmap(memberJson?.avatar_urls?.lowResolution ?: "", FrescoUtils.OnLoadListener { bitmap: Bitmap? ->
                        if (bitmap != null) {
                            dynamicEntity?.setDynamicImage(bitmap, svga_avatar_key ?: "")
                            val drawable = SVGADrawable(videoItem, dynamicEntity!!)
                            svgaImageView.setImageDrawable(drawable)
                            svgaImageView.startAnimation()
                        } else {
                            dynamicEntity?.setDynamicImage(memberJson?.avatar_urls?.lowResolution ?: "", svga_avatar_key
                                    ?: "")
                            val drawable = SVGADrawable(videoItem, dynamicEntity!!)
                            svgaImageView.setImageDrawable(drawable)
                            svgaImageView.startAnimation()
                        }
                    })
                } else {
                    svgaImageView.setVideoItem(videoItem)
                    svgaImageView.startAnimation()
                }

                playMusic()
            }, { e: Throwable? ->
                onAnimListener?.onError()
                Log.d("startAnimSVGA", "${e?.message ?: ""}")
                try {
                    val md5 = MD5Utils.getMd5Key(curUrl)
                    FileUtil.deleteFileRx(PathManager.getInstance().liveAnimationDir + md5)
                } catch (e1: Exception) { //查找文件失败
                }
            })
    }

    /**
     * Holds the avatar image for the current SVGA; onFinished clears its dynamic objects.
     */
    var dynamicEntity: SVGADynamicEntity? = null

    /**
     * Stops every renderer, cancels pending avatar fades, empties avatar views and stops the
     * music. It reports no listener callback itself.
     */
    fun release() {

        if (!isAdd()) return

        svgaImageView.stopAnimation(true)
        player?.stop()
        findViewById<LiveAvatarView>(R.id.avatar_view).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.iv_apng_big).setImageDrawable(null)
        removeCallbacks(avatarShowRunnable)
        removeCallbacks(avatarDissRunnable)
        animAvatarShow?.cancel()
        animAvatarDismiss?.cancel()

        findViewById<FrameLayout>(R.id.fl_avatars_container).removeAllViews()
        viewList.clear()
        stopPlayMusic()
    }

    /**
     * The sound is stopped only under the same condition that allowed it to play. The room path
     * stops the effect by curMusicId, while outside the room VoicePlayer is released entirely.
     */
    private fun stopPlayMusic() {
        if (!curSound.isNullOrEmpty() && RoomInstance.instance.isEffectOpenAudio()) {
            if (context is BaseLiveRoomActivity) {
                RoomInstance.instance.stopEffect(curMusicId)
            } else {
                VoicePlayer.getInstance().release()
            }
        }
    }

    /**
     * SVGA finished its loops: the gift is cleaned up before onAnimEnd is reported, then the
     * avatar image is dropped from the dynamic entity.
     */
    override fun onFinished() {

        if (!isAdd()) return

        onGiftDone()
        onAnimListener?.onAnimEnd()
        dynamicEntity?.clearDynamicObjects()
    }

    override fun onPause() {
    }

    /**
     * SVGA started another loop: the sound restarts, and the avatar is placed and faded again from
     * the start of its timeline.
     */
    override fun onRepeat() {

        if (!isAdd()) return

        repeatPlayMusic()
        showAvatar()
    }

    /**
     * In the room a fresh effect starts with a new id, replacing curMusicId. Elsewhere VoicePlayer
     * restarts the stored soundPath.
     */
    fun repeatPlayMusic() {
        if (!TextUtils.isEmpty(curSound) && RoomInstance.instance.isEffectOpenAudio()) {
            if (context is BaseLiveRoomActivity) {
                startPlayMusic()
            } else {
                VoicePlayer.getInstance().reStart(soundPath)
            }
        }
    }

    override fun onStep(frame: Int, percentage: Double) {
    }
}
