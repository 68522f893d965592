/*
 * Shows a live room's background as a still image or a video, taking the source either from a
 * remote URL cached on disk under an MD5-named file or from a resource id resolved through
 * UseLoadResource. setBg and setAssetsBg choose static or dynamic, skip requests that repeat what
 * is shown, and either use a local file at once or fetch it and continue in a callback; both end
 * in setPhoto (Glide into an ImageView) or setVideo (a lazily added PreviewVideoItemView). oldUrl,
 * oldTyp and oldBgCoverId record what is on screen and drive that skip. A singing mode swaps in
 * one of two fixed resource backgrounds and fades a tinted overlay as singing starts and stops.
 * The host must forward onResume and onPause so the video only plays while the screen is active.
 */
package com.global.live.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.isVisible
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.download.FileDownloadManager
import com.global.base.downloadData.UseLoadResource
import com.global.base.utils.GlideLoader
import com.global.base.utils.SVGAUtil
import com.global.base.utils.UIPxUtils
import com.global.base.view.BaseParentActivity
import com.global.base.json.live.BgCoverJson
import com.global.live.room.R
import com.global.live.ui.live.RoomSongInstance
import com.global.live.utils.HiyaUtils
import com.global.live.utils.LiveConfig
import com.global.live.widget.fillet.FilletLabelTextView
import com.solvevio.common.PathManager
import com.solvevio.common.base.BaseApplication
import com.solvevio.util.MD5Utils
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import java.io.File
import java.lang.ref.WeakReference

/**
 * 直播间背景图
 */
class LiveBgView : FrameLayout, PreviewVideoItemView.OnMediaCodecErrorListener {

    /**
     * Child at index 0, set up in the constructor; shows still backgrounds and is hidden and
     * emptied whenever a video takes over.
     */
    lateinit var iv_bg: ImageView
    /**
     * Full-size dimming layer drawn above the image and the video; its visibility is set again on
     * each photo or video load.
     */
    lateinit var view_need_obscuration: View
    /**
     * Created on the first setVideo call and inserted at child index 1, between iv_bg and the
     * dimming layer, so dimming still covers the video.
     */
    var previewVideoItemView: PreviewVideoItemView? = null

    /**
     * Remote URL last shown; null after asset loads and after a Glide failure. While empty, setBg
     * and setAssetsBg may fall back to the default drawable.
     */
    var oldUrl: String? = null
    /**
     * 0 after setPhoto succeeds, 1 after setVideo; compared with the incoming bg_cover_typ to
     * decide whether a request repeats the current one.
     */
    var oldTyp: Int? = null
    /**
     * Resource id recorded by the asset paths, null after URL loads; used with oldTyp for the
     * repeat check in setAssetsBg.
     */
    var oldBgCoverId: Long? = null

    /**
     * Overlay fades, built lazily by the isStartSong setter and dropped by hideSongStageBg so the
     * next use builds fresh ones.
     */
    var songVideoInAni: ObjectAnimator? = null
    var songVideoOutAni: ObjectAnimator? = null

    // 1:动态唱歌背景 2:静态唱歌背景
    var dress3dStatus: Int = 0
        set(value) {
            // The first assignment away from 0 loads nothing, so startSongStageBg calls
            // downloadSongBg itself; a later change such as 1 to 2 reloads here through
            // downloadSongBg(2). Assigning the same value does nothing.
            if (field != 0 && field != value)
                downloadSongBg(value)
            field = value
        }

    /**
     * True between startSongStageBg and hideSongStageBg; while set, each successful setPhoto or
     * setVideo shows the singing overlay.
     */
    var isShowSongBg: Boolean = false

    /**
     * Resource ids for the dynamic (status 1) and static (any other status) singing backgrounds
     * used by downloadSongBg.
     */
    val songBgId1: Long = 10004
    val songBgId2: Long = 10005

    /**
     * Created by showViewNeedObscurationSong and added as the last child, so it sits above every
     * other layer.
     */
    var view_need_obscuration_song: FilletLabelTextView? = null

    var isStartSong: Boolean = false
        set(value) {
            // Only real changes act. Starting fades the overlay alpha from 0.6 to 0 over 2000 ms,
            // stopping fades it from 0 back to 0.6; each direction cancels the other first so two
            // fades never fight over alpha. If the overlay is missing or hidden, alpha is set
            // directly.
            if (field != value) {
                if (value) {
                    if (view_need_obscuration_song?.let { it.isVisible } == true) {
                        if (songVideoInAni == null) {
                            songVideoInAni = ObjectAnimator.ofFloat(
                                view_need_obscuration_song,
                                "alpha",
                                0.6f,
                                0f
                            )
                            songVideoInAni?.duration = 2000
                        }
                        songVideoOutAni?.cancel()
                        songVideoInAni?.start()
                    } else
                        view_need_obscuration_song?.alpha = 0f
                } else {
                    if (view_need_obscuration_song?.let { it.isVisible } == true) {
                        if (songVideoOutAni == null) {
                            songVideoOutAni = ObjectAnimator.ofFloat(
                                view_need_obscuration_song,
                                "alpha",
                                0f,
                                0.6f
                            )
                            songVideoOutAni?.duration = 2000
                        }
                        songVideoInAni?.cancel()
                        songVideoOutAni?.start()
                    } else
                        view_need_obscuration_song?.alpha = 0.6f

                }
            }
            field = value
        }

    /**
     * Host callbacks: percent progress from remote downloads, success once an image or video is
     * shown, and error when a load fails or only the fallback drawable could be shown.
     */
    var onProgress: ((Int) -> Unit)? = null
    var onSuccess: (() -> Unit)? = null
    var onError: (() -> Unit)? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Backdrop color seen wherever the image does not cover the view.
        setBackgroundColor(-13692595)

        iv_bg = ImageView(context)
        iv_bg.scaleType = ImageView.ScaleType.CENTER_CROP
        // -1 is MATCH_PARENT for width and height, here and for every other child added.
        addView(iv_bg, LayoutParams(-1, -1))

        view_need_obscuration = View(context)
        view_need_obscuration.isVisible = false
        view_need_obscuration.setBackgroundColor(UIPxUtils.live_black_30)
        addView(view_need_obscuration, LayoutParams(-1, -1))

        // Uses a bitmap held by the application when there is one, so the first frame is not
        // blank; otherwise the bundled default drawable.
        BaseApplication.__getApplication()?.liveBgBitmap?.let {
            iv_bg.setImageBitmap(it)
        } ?: iv_bg.setImageResource(R.drawable.ic_room_bg_img_max2)
    }

    /**
     * 加载远程图片或视频
     */
    fun setBg(
        bg_cover_info: BgCoverJson?,
        resourceID: Int = 0
    ) {
        // A nonzero resourceID means the caller supplies a fallback drawable, so the image layer
        // is made visible up front.
        if (resourceID != 0) {
            iv_bg.isVisible = true
        }
        // Nothing requested and nothing remote shown yet: show the fallback and report an error;
        // with resourceID 0 this returns without any callback.
        if (bg_cover_info == null && oldUrl.isNullOrEmpty()) {
            if (resourceID != 0) {
                GlideLoader.loadImg(iv_bg, resourceID)
                onError?.invoke()
            }
            return
        }

        // typ records whether the chosen url is played as video (1) or shown as an image (0).
        var typ: Int? = 0 // 0 静态图 1 动态图
        val url = if (bg_cover_info != null &&
            bg_cover_info.bg_cover_typ == 1
        ) {
            // A dynamic cover (bg_cover_typ 1) is replaced by its static version when one exists
            // and HiyaUtils.isLow() is true; e.g. bg_cover_typ 1, static_bg_cover set, isLow true
            // gives url = static_bg_cover and typ 0, so setPhoto is used.
            if (!bg_cover_info.static_bg_cover.isNullOrEmpty() && HiyaUtils.isLow()) {
                bg_cover_info.static_bg_cover
            } else {
                typ = 1
                bg_cover_info.bg_cover
            }
        } else {
            // Static covers, and a null bg_cover_info, use bg_cover directly with typ left at 0.
            bg_cover_info?.bg_cover
        }

        // The rest runs later as a message posted through the view, on the UI thread.
        post {
            if (!url.isNullOrEmpty()) {
                // Same url and same bg_cover_typ as the last shown background: nothing to do.
                if (TextUtils.equals(oldUrl, url) &&
                    (bg_cover_info?.bg_cover_typ == oldTyp)
                ) {
                } else {
                    // Until the video file is ready, an existing video view is told to show its
                    // static cover.
                    if (typ == 1) {
                        //先播静态图
                        previewVideoItemView?.static_bg_cover = bg_cover_info?.static_bg_cover
                        previewVideoItemView?.setBgCover()
                    }
                    // The cache file is named by the MD5 key of the URL inside imageCacheDir; a
                    // non-empty file there is used without downloading.
                    val md5Key = MD5Utils.getMd5Key(url)
                    val s = PathManager.getInstance().imageCacheDir + md5Key
                    val file = File(s)

                    if (file.exists() && file.length() > 0) {
                        if (typ != 0) {
                            // Dimming for video needs both need_obscuration and a nonzero
                            // resourceID; setPhoto checks the same resourceID condition itself.
                            setVideo(
                                s,
                                need_obscuration = bg_cover_info?.need_obscuration == true && resourceID != 0,
                                url = url,
                                static_bg_cover = bg_cover_info?.static_bg_cover
                            )
                        } else {
                            setPhoto(
                                resourceID,
                                s,
                                need_obscuration = bg_cover_info?.need_obscuration,
                                url = url
                            )
                        }
                    } else {
                        // First load with a fallback: show the default drawable dimmed while the
                        // download runs. Later loads keep the current background on screen
                        // instead.
                        if (TextUtils.isEmpty(oldUrl) && resourceID > 0) {
                            iv_bg.isVisible = true
                            view_need_obscuration.isVisible = true
                            GlideLoader.loadImg(iv_bg, R.drawable.ic_room_bg_img_max2)
                        }

                        // Download callbacks hold the view only weakly, so a discarded view can be
                        // collected and callbacks arriving afterwards do nothing.
                        val weaLiveBgView = WeakReference(this)
                        FileDownloadManager.downloadImage(
                            url,
                            object : FileDownloadListener() {
                                override fun warn(task: BaseDownloadTask) {}

                                override fun pending(
                                    task: BaseDownloadTask,
                                    soFarBytes: Int,
                                    totalBytes: Int
                                ) {
                                }

                                override fun progress(
                                    task: BaseDownloadTask,
                                    soFarBytes: Int,
                                    totalBytes: Int
                                ) {
                                    // Percent from bytes, e.g. 512000 of 2048000 gives 0.25 * 100
                                    // = 25.
                                    weaLiveBgView.get()?.let {
                                        it.onProgress?.invoke(((1f * soFarBytes / totalBytes) * 100).toInt())
                                    }
                                }

                                override fun paused(
                                    task: BaseDownloadTask,
                                    soFarBytes: Int,
                                    totalBytes: Int
                                ) {
                                }

                                override fun completed(task: BaseDownloadTask) {
                                    // Looks for the result at the same MD5-named cache path and
                                    // shows it only if present and non-empty; otherwise nothing is
                                    // shown and no callback fires.
                                    weaLiveBgView.get()?.let {
                                        val md5Key = MD5Utils.getMd5Key(url)
                                        val s = PathManager.getInstance().imageCacheDir + md5Key
                                        val file = File(s)
                                        if (file.exists() && file.length() > 0) {
                                            if (typ != 0) {
                                                it.setVideo(
                                                    s,
                                                    need_obscuration = (bg_cover_info?.need_obscuration == true) && resourceID != 0,
                                                    url = url,
                                                    static_bg_cover =
                                                    bg_cover_info?.static_bg_cover
                                                )
                                            } else {
                                                it.setPhoto(
                                                    resourceID,
                                                    s,
                                                    need_obscuration = bg_cover_info?.need_obscuration,
                                                    url = url
                                                )
                                            }
                                        }
                                    }
                                }

                                // A failed download reports onError and leaves the current
                                // background and recorded state unchanged.
                                override fun error(task: BaseDownloadTask, e: Throwable) {
                                    weaLiveBgView.get()?.let {
                                        it.onError?.invoke()
                                    }
                                }
                            }
                        )
                    }
                }
            } else {
                // Empty url: only when nothing remote is shown yet, fall back to resourceID
                // without dimming and report an error.
                if (TextUtils.isEmpty(oldUrl)) {
                    if (resourceID != 0) {
                        iv_bg.isVisible = true
                        view_need_obscuration.isVisible = false
                        GlideLoader.loadImg(iv_bg, resourceID)
                    }
                    onError?.invoke()
                }
            }
        }
    }

    /**
     * 加载assets图片或视频
     */
    fun setAssetsBg(
        bg_cover_id: Long,
        bg_cover_typ: Int?,
        static_bg_cover_id: Long? = null,
        resourceID: Int = 0
    ) {
        if (resourceID != 0) {
            iv_bg.isVisible = true
        }
        // Same flow as setBg, keyed by resource id instead of URL; an unknown id with no remote
        // background shown ends in the fallback, like the null case in setBg.
        if (UseLoadResource.getResourceData(bg_cover_id) == null && oldUrl.isNullOrEmpty()) {
            if (resourceID != 0) {
                GlideLoader.loadImg(iv_bg, resourceID)
                onError?.invoke()
            }
            return
        }

        var typ = 0 // 0 静态图 1 动态图
        val assetsId = if (bg_cover_typ == 1) {
            // A dynamic id is replaced by static_bg_cover_id when that id is positive, known to
            // UseLoadResource and HiyaUtils.isLow() is true; a null static id counts as 0 and is
            // never chosen.
            if ((static_bg_cover_id ?: 0) > 0 && UseLoadResource.getResourceData(
                    static_bg_cover_id ?: 0
                ) != null && HiyaUtils.isLow()
            ) {
                static_bg_cover_id ?: 0
            } else {
                typ = 1
                bg_cover_id
            }
        } else {
            bg_cover_id
        }
        post {
            // assetsId is 0 or less only when bg_cover_typ is not 1 and bg_cover_id itself is not
            // positive.
            if (assetsId > 0) {
                // URL loads leave oldBgCoverId null, so after one of them an asset request never
                // counts as a repeat.
                if (oldBgCoverId == assetsId &&
                    (bg_cover_typ == oldTyp)
                ) {
                } else {
                    if (typ == 1) {
                        //先播静态图
                        previewVideoItemView?.static_bg_cover_id = static_bg_cover_id
                        previewVideoItemView?.setBgCover()
                    }
                    // A non-empty path from UseLoadResource is used directly; asset loads never
                    // dim the background.
                    val filePath = UseLoadResource.getFilePath(assetsId)
                    if (!filePath.isNullOrEmpty()) {
                        if (typ != 0) {
                            setVideo(
                                filePath,
                                need_obscuration = false,
                                url = null,
                                static_bg_cover = null,
                                bg_cover_id = assetsId,
                                static_bg_cover_id = static_bg_cover_id
                            )
                        } else {
                            setPhoto(
                                resourceID,
                                filePath,
                                need_obscuration = false,
                                url = null,
                                bg_cover_id = assetsId
                            )
                        }
                    } else {
                        // This checks oldUrl and oldBgCoverId, since asset-based loads leave oldUrl null.
                        if (TextUtils.isEmpty(oldUrl) && oldBgCoverId == null && resourceID > 0) {
                            iv_bg.isVisible = true
                            view_need_obscuration.isVisible = true
                            GlideLoader.loadImg(iv_bg, R.drawable.ic_room_bg_img_max2)
                        }

                        // Fetches the resource with the view held weakly, as in setBg; an empty
                        // path on completion shows nothing.
                        val weaLiveBgView = WeakReference(this)
                        UseLoadResource.loadResource1(
                            assetsId,
                            object : SVGAUtil.OnDownloadComplete {
                                override fun onComplete(path: String?) {
                                    weaLiveBgView.get()?.let {
                                        if (!path.isNullOrEmpty()) {
                                            if (typ != 0) {
                                                it.setVideo(
                                                    path,
                                                    need_obscuration = false,
                                                    url = null,
                                                    static_bg_cover = null,
                                                    bg_cover_id = bg_cover_id,
                                                    static_bg_cover_id = static_bg_cover_id
                                                )
                                            } else {
                                                it.setPhoto(
                                                    resourceID,
                                                    path,
                                                    need_obscuration = false,
                                                    url = null,
                                                    bg_cover_id = assetsId
                                                )
                                            }
                                        }
                                    }
                                }

                                override fun onError() {
                                    weaLiveBgView.get()?.let {
                                        it.onError?.invoke()
                                    }
                                }
                            })
                    }
                }
            } else {
                if (TextUtils.isEmpty(oldUrl)) {
                    if (resourceID != 0) {
                        iv_bg.isVisible = true
                        view_need_obscuration.isVisible = false
                        GlideLoader.loadImg(iv_bg, resourceID)
                    }
                    onError?.invoke()
                }
            }
        }
    }

    /**
     * Loads a local file into iv_bg through Glide with the default drawable as placeholder. The
     * recorded state changes only inside the listener, while the video and dimming layers change
     * at once, before the image arrives.
     */
    fun setPhoto(
        resourceID: Int,
        path: String,
        need_obscuration: Boolean?,
        url: String? = null,
        bg_cover_id: Long? = null
    ) {
        GlideLoader.loadImg(
            iv_bg,
            path,
            R.drawable.ic_room_bg_img_max2,
            object : RequestListener<Drawable?> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable?>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Clearing oldUrl keeps a later request for the same url from being skipped as
                    // a repeat.
                    oldUrl = null
                    onError?.invoke()
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable?>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Success records url, type 0 and bg_cover_id for the repeat checks. Returning
                    // false here and on failure lets Glide go on updating the target itself.
                    iv_bg.isVisible = true
                    oldUrl = url
                    oldTyp = 0
                    oldBgCoverId = bg_cover_id
                    onSuccess?.invoke()
                    if (isShowSongBg)
                        showViewNeedObscurationSong()
                    return false
                }
            }
        )

        // Pause before hiding so a video behind the image stops playing.
        if (previewVideoItemView?.isVisible == true) {
            previewVideoItemView?.onPause()
            previewVideoItemView?.isVisible = false
        }
        // Dimming needs need_obscuration true and a nonzero resourceID; a null need_obscuration
        // counts as false.
        if (need_obscuration == true && resourceID != 0) {
            view_need_obscuration.isVisible = true
        } else {
            view_need_obscuration.isVisible = false
        }
    }

    /**
     * Points the video view at a local file and shows it. Unlike setPhoto, state is recorded and
     * onSuccess fires at once, without waiting for playback to start.
     */
    fun setVideo(
        path: String,
        need_obscuration: Boolean?,
        url: String? = null,
        static_bg_cover: String? = null,
        bg_cover_id: Long? = null,
        static_bg_cover_id: Long? = null
    ) {
        if (previewVideoItemView == null) {
            previewVideoItemView = PreviewVideoItemView(context)
            previewVideoItemView?.isVisible = false
            // Index 1 puts the video above iv_bg but below view_need_obscuration.
            addView(previewVideoItemView, 1, LayoutParams(-1, -1))
            previewVideoItemView?.onMediaCodecErrorListener = this
        }
        oldUrl = url
        oldTyp = 1
        oldBgCoverId = bg_cover_id
        previewVideoItemView?.static_bg_cover = static_bg_cover
        previewVideoItemView?.static_bg_cover_id = static_bg_cover_id
        previewVideoItemView?.path = path
        previewVideoItemView?.isVisible = true
        // Requires the context to be a BaseParentActivity, or this cast throws. Playback starts
        // now only if that activity is resumed; otherwise a later onResume starts it.
        if ((context as BaseParentActivity).isResume())
            previewVideoItemView?.onResume()
        // Clearing the drawable releases the image once the video covers it.
        if (iv_bg.isVisible) {
            iv_bg.isVisible = false
            iv_bg.setImageDrawable(null)
        }
        if (isShowSongBg)
            showViewNeedObscurationSong()
        onSuccess?.invoke()
        if (need_obscuration == true) {
            view_need_obscuration.isVisible = true
        } else {
            view_need_obscuration.isVisible = false
        }
    }

    /**
     * Lifecycle hooks the host must call; both act only while the video layer is visible.
     */
    fun onResume() {
        if (previewVideoItemView?.isVisible == true) previewVideoItemView?.onResume()
    }

    fun onPause() {
        if (previewVideoItemView?.isVisible == true) previewVideoItemView?.onPause()
    }

    /**
     * Pauses the video and stops overlay fades so nothing keeps running on a detached view.
     */
    override fun onDetachedFromWindow() {
        if (previewVideoItemView?.isVisible == true) previewVideoItemView?.onPause()

        songVideoInAni?.cancel()
        songVideoOutAni?.cancel()
        super.onDetachedFromWindow()
    }

    /**
     * Called by the video view when decoding fails. A static cover URL is tried first, downloaded
     * to the MD5 cache path and shown dimmed; otherwise a positive static id is loaded and shown
     * undimmed. With neither, nothing is loaded.
     */
    override fun onMediaCodecError(static_bg_cover: String?, static_bg_cover_id: Long?) {
        HiyaUtils.setError(true)
        val weaLiveBgView = WeakReference(this)
        if (!static_bg_cover.isNullOrEmpty())
            FileDownloadManager.downloadImage(
                static_bg_cover,
                object : FileDownloadListener() {
                    override fun warn(task: BaseDownloadTask) {}

                    override fun pending(
                        task: BaseDownloadTask,
                        soFarBytes: Int,
                        totalBytes: Int
                    ) {
                    }

                    override fun progress(
                        task: BaseDownloadTask,
                        soFarBytes: Int,
                        totalBytes: Int
                    ) {
                        weaLiveBgView.get()?.let {
                            it.onProgress?.invoke(((1f * soFarBytes / totalBytes) * 100).toInt())
                        }
                    }

                    override fun paused(
                        task: BaseDownloadTask,
                        soFarBytes: Int,
                        totalBytes: Int
                    ) {
                    }

                    override fun completed(task: BaseDownloadTask) {
                        weaLiveBgView.get()?.let {
                            val md5Key = MD5Utils.getMd5Key(static_bg_cover)
                            val s = PathManager.getInstance().imageCacheDir + md5Key
                            val file = File(s)
                            if (file.exists() && file.length() > 0) {
                                // A nonzero drawable id together with need_obscuration true turns
                                // dimming on in setPhoto.
                                it.setPhoto(
                                    R.drawable.ic_room_bg_img_max,
                                    s,
                                    need_obscuration = true,
                                    url = static_bg_cover
                                )
                            }
                        }
                    }

                    // A failed fallback download is ignored; onError is not called on this path.
                    override fun error(task: BaseDownloadTask, e: Throwable) {}
                }
            )
        else if ((static_bg_cover_id ?: 0) > 0) {
            val resourceData = UseLoadResource.getResourceData(static_bg_cover_id ?: 0)
            UseLoadResource.loadResource(resourceData, object : SVGAUtil.OnDownloadComplete {
                override fun onComplete(path: String?) {
                    weaLiveBgView.get()?.let {
                        if (!path.isNullOrEmpty()) {
                            it.setPhoto(
                                R.drawable.ic_room_bg_img_max,
                                path,
                                need_obscuration = false,
                                url = null,
                                bg_cover_id = static_bg_cover_id
                            )
                        }
                    }
                }

                override fun onError() {
                    weaLiveBgView.get()?.let {
                        it.onError?.invoke()
                    }
                }
            })
        }
    }

    /**
     * Same as hideSongStageBg.
     */
    fun hideIvBg2() {
        hideSongStageBg()
    }

    /**
     * @param isStartSong 是否在唱歌
     */
    fun startSongStageBg(isStartSong: Boolean) {
        LiveConfig.liveConfig.dress_3d_config?.let { it.dress_3d_enable = false }
        val b = LiveConfig.liveConfig.dress_3d_config?.dress_3d_enable
        val bgAspectLow = LiveConfig.liveConfig.song_config?.bg_aspect_low ?: false
        val status =
            if (b == true && !bgAspectLow && !RoomSongInstance.getInstance().isOpenRush && !HiyaUtils.isLow()) 1 else 2
        // On entering singing mode the status is stored and its background loaded explicitly,
        // since the setter skips loads when the old value is 0 or unchanged, and the overlay
        // starts at 0.6 alpha. Already in singing mode, only a different status is stored, which
        // reloads through the setter.
        when {
            !isShowSongBg -> {
                dress3dStatus = status
                downloadSongBg(dress3dStatus)
                isShowSongBg = true
                view_need_obscuration_song?.alpha = 0.6f
            }
            dress3dStatus != status -> {
                dress3dStatus = status
            }
        }

        // Applied after the mode bookkeeping; the setter only fades when the value actually
        // changes.
        this.isStartSong = isStartSong
    }

    /**
     * Status 1 loads the dynamic singing background as a video, any other value the static one as
     * an image; both pass the default drawable so a failure still leaves something on screen.
     */
    fun downloadSongBg(status: Int) {
        when (status) {
            1 -> {
                setAssetsBg(songBgId1, 1, null, R.drawable.ic_room_bg_img_max2)
            }
            else -> {
                setAssetsBg(songBgId2, 0, null, R.drawable.ic_room_bg_img_max2)
            }
        }
    }

    /**
     * Leaves the room background and dress3dStatus as they are; only the overlay is hidden and its
     * animators discarded, so the next isStartSong change builds new ones.
     */
    fun hideSongStageBg() {
        songVideoInAni?.cancel()
        songVideoOutAni?.cancel()
        isShowSongBg = false
        view_need_obscuration_song?.isVisible = false
        songVideoInAni = null
        songVideoOutAni = null
    }

    /**
     * Created once and reused; being added last, it covers the image, video and dimming layers.
     */
    fun showViewNeedObscurationSong() {
        if (view_need_obscuration_song == null) {
            view_need_obscuration_song = FilletLabelTextView(context)
            view_need_obscuration_song?.isVisible = false
            view_need_obscuration_song?.isSelected = true
            view_need_obscuration_song?.filletViewModel?.setLableMatch(3)
            view_need_obscuration_song?.filletViewModel?.setColors(
                intArrayOf(
                    0x9902474D.toInt(),
                    0x0024074D
                )
            )
            addView(view_need_obscuration_song, LayoutParams(-1, -1))
        }
        view_need_obscuration_song?.isVisible = true
    }

    fun setIvBg2(resId: Int) {}
}
