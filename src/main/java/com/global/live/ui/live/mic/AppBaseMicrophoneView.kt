/*
 * Renders one microphone seat in a live room: the avatar or an empty or locked placeholder, the PK
 * team cover and turret, avatar frames, a speaking animation, emoji and dice overlays, and the
 * seat's action menus. setData stores the seat's MicJson and calls updateData, which redraws the
 * seat. Most other methods read that stored MicJson together with the room-wide RoomInstance
 * state, mainly the PK seat and team lists and the PK animation map. Overlays are timed with
 * delayed runnables posted on the view. removeCallback cancels them whenever the seat's member
 * changes, the seat empties or the view is detached.
 */
package com.global.live.ui.live.mic

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.global.base.download.Downloader
import com.global.base.download.DownloaderAssets
import com.global.base.downloadData.UseLoadResource
import com.global.base.ext.glideLoad
import com.global.base.ext.isNNNEmpty
import com.global.base.json.live.MicJson
import com.global.base.json.live.MsgJson
import com.global.base.json.live.PkAnimItemJson
import com.global.base.json.live.PkSeatJson
import com.global.base.utils.ColorUtils
import com.global.base.utils.GlideLoader
import com.global.base.utils.SVGAUtil
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.room.R
import com.global.live.room.utils.LiveConstants
import com.global.live.ui.live.PagImageViewListenerAdapter
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.RoomViewInstance
import com.global.live.ui.live.base.RoomInit
import com.global.live.ui.live.bean.UserLocation
import com.global.live.ui.live.sheet.HabiOnlineSheet
import com.global.live.ui.live.sheet.JoinRoomMicSheet
import com.global.live.utils.adjust.AdjustEventTracker
import com.global.live.widget.RtlImageView
import com.global.live.widget.bottomSheet.bottom.BaseSelectBottomSheet
import com.global.live.widget.bottomSheet.bottom.SelectBottomSheet
import com.global.live.widget.user.LiveAvatarView
import com.xl.basic.coreutils.log.XLLog
import org.json.JSONObject
import org.libpag.PAGFile
import org.libpag.PAGImageView
import org.libpag.PAGText

/**
 * Abstract base for seat views. Every child view field is nullable and is assigned by a subclass,
 * so each method checks for null before touching a view and does nothing when it is missing.
 * Subclasses must also implement the videoAnimStart and videoAnimStop hooks.
 */
abstract class AppBaseMicrophoneView constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var avatarView: LiveAvatarView? = null
    var ivMicOff: ImageView? = null
    var ivEmpty: ImageView? = null

    //波纹动画和语音动画
    var ivLottieVoice: PAGImageView? = null
    var ivUpMic: PAGImageView? = null
    /**
     * The seat currently shown. Its pos is the key used to look up this seat in the PK seat_list
     * and in the shared mic location map. Null means the seat has no data and is drawn as empty.
     */
    var micJson: MicJson? = null

    var flAvatarStroke: TextView? = null

    var pagLeft: PAGImageView? = null
    var pagRight: PAGImageView? = null

    //头像边框
    var wivAvatarExt: ImageView? = null
    var wivAvatarExt_v2: PAGImageView? = null

    /**
     * The dice message now on screen. Its number selects the result image shown by
     * touZiPlayDoneRunnable, and touZiRunnable clears it when the dice overlay hides.
     */
    var touziMsgJson: MsgJson? = null

    var emojiView: ImageView? = null

    var ivPaoTaiLeft: RtlImageView? = null
    var ivPaoTaiRight: RtlImageView? = null
    var iv_pk_img: ImageView? = null

    /**
     * Used only by playPkAnim to fetch the turret launch animations.
     */
    val downloader: Downloader = Downloader()
    /**
     * Set when the red-side (left) launch animation starts. While it is true, setPkPaotai and
     * playPkAnim leave the left turret alone.
     */
    var isLeftPlay = false
    /**
     * The blue-side (right) counterpart of isLeftPlay. While it is true, the right turret image is
     * not made visible again.
     */
    var isRightPlay = false
    /**
     * Set by checkShowMicVfc when the entry effect starts, and cleared by that effect's end
     * listener.
     */
    var isUpMic = false //是否正在播放上麦特效


    /**
     * Stores the centre of the avatar in the shared location map, keyed by seat pos (0 when there
     * is no data). For example, an 80 px avatar at x=100, y=200 is stored as (140, 240). The width
     * is halved with integer division, so an 81 px avatar also adds 40. A view that has not been
     * laid out yet has width 0 and stores the corner point.
     */
    fun updateMicLocation(x: Float, y: Float) {
        val halfSize = avatarView?.width?.let { it / 2 } ?: 0
        RoomViewInstance.getInstance().micLocation[micJson?.pos ?: 0] =
            UserLocation((x + halfSize).toInt(), (y + halfSize).toInt())
    }

    /**
     * Returns true when on_call differs from the previous data. This is also the case on the first
     * call whenever the new on_call is not null, because the old value then reads as null. When
     * the member id changes, the emoji overlay is hidden and every pending runnable is cancelled,
     * so the previous user's overlays never appear on the new user.
     */
    open fun setData(micJson: MicJson): Boolean {
        var isVoiceChange = false
        if (micJson.member?.id != this.micJson?.member?.id) {
            emojiView?.visibility = INVISIBLE
            removeCallback()
        }
        if (micJson.on_call != this.micJson?.on_call) isVoiceChange = true
        this.micJson = micJson

        updateData()

        return isVoiceChange
    }

    fun getData(): MicJson? {
        return micJson
    }

    /**
     * Redraws the seat from micJson. A null micJson or on_call == -1 counts as empty and removes
     * the PK cover and both turrets. Otherwise the seat shows the avatar, picks the red or blue
     * cover from the PK seat list, and shows the mic-off mark only when close_status is 1.
     */
    open fun updateData() {
        if (micJson == null || micJson?.on_call == -1) {
            showEmpty()
            iv_pk_img?.visibility = GONE
            ivPaoTaiLeft?.visibility = GONE
            ivPaoTaiRight?.visibility = GONE
        } else {
            avatarView?.visibility = VISIBLE
            avatarView?.setAvatar(micJson?.member)
            hideEmpty()
            if (isPkRed()) {
                iv_pk_img?.visibility = VISIBLE
                iv_pk_img?.setImageResource(R.drawable.ic_habi_pk_red_mic_cover)
            } else if (isPkBlue()) {
                iv_pk_img?.visibility = VISIBLE
                iv_pk_img?.setImageResource(R.drawable.ic_habi_pk_blue_mic_cover)
            } else {
                iv_pk_img?.visibility = GONE
            }

            //禁麦标记显示
            if (micJson?.close_status == 1) {
                ivMicOff?.visibility = VISIBLE
            } else {
                ivMicOff?.visibility = INVISIBLE
            }
        }
    }


    /**
     * 更新pk 状态
     */
    fun setPkPaotai() {
        // Finds the entry in the PK animation map whose level equals the team's battery_level.
        // Blue reads team_list index 2 and red reads index 1. Every seat that is not blue searches
        // the red list. The loop does not stop at the first hit, so the last matching entry wins.
        // With no match, the turret image is loaded with a null icon.
        var paoTaiUrl: PkAnimItemJson? = null

        if (isPkBlue()) {
            RoomInstance.getInstance().pkAnimJson?.map?.get("blue")?.forEach {
                if (RoomInstance.getInstance().roomDetailJson?.room_info?.pk_new_info?.team_list?.get(
                        2
                    )?.battery_level == it.level
                ) {
                    paoTaiUrl = it

                }
            }
        } else {
            RoomInstance.getInstance().pkAnimJson?.map?.get("red")?.forEach {
                if (RoomInstance.getInstance().roomDetailJson?.room_info?.pk_new_info?.team_list?.get(
                        1
                    )?.battery_level == it.level
                ) {
                    paoTaiUrl = it

                }
            }
        }

        // Blue seats use the right turret and red seats use the left. Seats in neither team change
        // nothing here. The turret stays hidden while its launch animation plays, because the PAG
        // view covers it until the onComplete callback hides the image.
        if (isPkBlue()) {
            ivPaoTaiLeft?.visibility = INVISIBLE
            if (!isRightPlay) {
                ivPaoTaiRight?.visibility = VISIBLE
            }
            ivPaoTaiRight?.glideLoad(paoTaiUrl?.icon)

        } else if (isPkRed()) {
            // Returns early while the left launch animation plays, so the left turret keeps the
            // state that playPkAnim gave it.
            if (isLeftPlay) return
            ivPaoTaiRight?.visibility = INVISIBLE
            if (!isLeftPlay) {
                ivPaoTaiLeft?.visibility = VISIBLE
            }
            ivPaoTaiLeft?.glideLoad(paoTaiUrl?.icon)

        }

    }

    /**
     * Hides both turrets. It does not change the play flags.
     */
    fun hidePaotai() {
        ivPaoTaiLeft?.visibility = View.INVISIBLE
        ivPaoTaiRight?.visibility = View.INVISIBLE
    }


    /**
     * 加载pk开始时特效
     */
    fun playPkAnim(): String {
        // Returns the explosion_pag of the matching turret entry, or "" when no entry matches. The
        // caller gets this URL even when nothing below is played.
        XLLog.d("playPkAnim", "1111")
        var paoTaiUrl: PkAnimItemJson? = null
        var url = ""

        // Looks up the turret entry the same way setPkPaotai does: blue reads team_list index 2,
        // any other seat reads the red list with index 1, and the last match wins.
        if (isPkBlue()) {
            val list: MutableList<PkAnimItemJson>? =
                RoomInstance.getInstance().pkAnimJson?.map?.get("blue")
            list?.forEach {
                if (RoomInstance.getInstance().roomDetailJson?.room_info?.pk_new_info?.team_list?.get(
                        2
                    )?.battery_level == it.level
                ) {
                    paoTaiUrl = it

                }
            }
        } else {
            val list: MutableList<PkAnimItemJson>? =
                RoomInstance.getInstance().pkAnimJson?.map?.get("red")
            list?.forEach {
                if (RoomInstance.getInstance().roomDetailJson?.room_info?.pk_new_info?.team_list?.get(
                        1
                    )?.battery_level == it.level
                ) {
                    paoTaiUrl = it

                }
            }
        }



        if (paoTaiUrl != null) {
            url = paoTaiUrl?.explosion_pag ?: ""
        }

        // Icons and launch animations are touched only while pk_status is 1 or 2. For any other
        // status the method just returns the URL.
        if (RoomInstance.getInstance().roomDetailJson?.room_info?.pk_new_info?.pk_status == 1
            || RoomInstance.getInstance().roomDetailJson?.room_info?.pk_new_info?.pk_status == 2
        ) {
            if (isPkBlue()) {
                ivPaoTaiRight?.glideLoad(paoTaiUrl?.icon)

            } else if (isPkRed()) {
                ivPaoTaiLeft?.glideLoad(paoTaiUrl?.icon)
            } else {
                // A seat in neither team gets no turret. It returns here before any flag is set.
                return url
            }


            // Each side starts its launch animation once. The flag is set before the download
            // finishes, so a repeated call in the meantime does not start a second download.
            if (isPkBlue() && !isRightPlay) {
                XLLog.d("playPkAnim", "222  -- ${micJson?.member?.id}")
                isRightPlay = true
                pagRight?.visibility = VISIBLE
                paoTaiUrl?.let {
                    // The downloaded file plays once, and then the turret image is hidden. The PAG
                    // view stays visible after playback.
                    downloader.loadAssetFromURL(it.launch_pag, object :
                        SVGAUtil.OnDownloadComplete {
                        override fun onComplete(path: String?) {
                            XLLog.d("playPkAnim", "3333  -- ${micJson?.member?.id}")

                            pagRight?.setRepeatCount(1)
                            pagRight?.setComposition(PAGFile.Load(path))
                            pagRight?.play()
                            ivPaoTaiRight?.visibility = INVISIBLE

                        }

                        override fun onError() {
                        }

                    })
                }



            } else {
                // This branch is reached when the seat is red, or when it is blue but the right
                // animation has already started. In either case, a left animation that has already
                // started ends the method.
                if (isLeftPlay) {
                    return url
                }
                if (isPkRed()) {
                    XLLog.d("playPkAnim", "4444  -- ${micJson?.member?.id}")
                    isLeftPlay = true
                    pagLeft?.visibility = VISIBLE

                    paoTaiUrl?.let {
                        downloader.loadAssetFromURL(it.launch_pag, object :
                            SVGAUtil.OnDownloadComplete {
                            override fun onComplete(path: String?) {
                                XLLog.d("playPkAnim", "5555  -- ${micJson?.member?.id}")
                                pagLeft?.setRepeatCount(1)
                                pagLeft?.setComposition(PAGFile.Load(path))
                                pagLeft?.play()
                                ivPaoTaiLeft?.visibility = INVISIBLE

                            }

                            override fun onError() {
                            }

                        })
                    }
                }
            }
        }

        return url
    }


    /**
     * Always refreshes the avatar frame first. The entry effect is started only when none is
     * already playing.
     */
    open fun checkShowMicVfc() {
        if (isUpMic) {
            setWivAvatarExt()
            return
        }
        setWivAvatarExt()
        val pagUrl = micJson?.member?.live_privilege?.on_mic_vfx?.android_ani
        // The entry effect plays only when its file is already available locally. It plays once,
        // and its listener removes itself when the animation ends, so listeners do not pile up
        // across calls.
        if (pagUrl != null && pagUrl.isNNNEmpty()) {
            val localPath = SVGAUtil.exitFile(pagUrl, "pag")
            if (localPath != null) {
                isUpMic = true
                ivUpMic?.setPath(localPath)
                ivUpMic?.setRepeatCount(1)
                ivUpMic?.visibility = VISIBLE
                ivUpMic?.addListener(object : PagImageViewListenerAdapter() {
                    override fun onAnimationEnd(pagImageView: PAGImageView) {
                        pagImageView.removeListener(this)
                        isUpMic = false
                        ivUpMic?.visibility = INVISIBLE
                    }
                })
                ivUpMic?.play()
            } else {
                // When the file is not local, this only requests the download. Nothing is played
                // during this call.
                UseLoadResource.loadResourceFromUrl(
                    micJson?.member?.live_privilege?.on_mic_vfx?.android_ani,
                    "pag",
                    object : SVGAUtil.OnDownloadComplete {
                        override fun onComplete(path: String?) {
                        }

                        override fun onError() {
                        }
                    }
                )
            }
        }
    }


    /**
     * Chooses between two frame styles. The first is a PAG frame with a text layer, used when
     * pag_url and text_list both pass isNNNEmpty and the PAG view exists. The second is an image
     * frame. Each style hides the other frame view and the plain stroke.
     */
    fun setWivAvatarExt() {
        val avatarExt2PagInfo = micJson?.member?.live_privilege?.avatar?.pag_url
        if (avatarExt2PagInfo != null && avatarExt2PagInfo.isNNNEmpty() && micJson?.member?.live_privilege?.avatar?.pag_info?.text_list.isNNNEmpty()) {
            wivAvatarExt_v2?.let { wivAvatarExt_v2 ->
                wivAvatarExt?.visibility = View.GONE
                wivAvatarExt_v2.visibility = View.VISIBLE
                flAvatarStroke?.visibility = View.INVISIBLE
                // The file loads asynchronously. In the callback, the first text_list entry
                // replaces text layer 0. A missing size becomes 0 and a missing colour falls back
                // to the default shown. A stroke is added only when stroke_color passes
                // isNNNEmpty. setRepeatCount(-1) is passed before playback starts.
                wivAvatarExt_v2.setPathAsync(micJson?.member?.live_privilege?.avatar?.pag_url) { pagFile ->
                    val text_info =
                        micJson?.member?.live_privilege?.avatar?.pag_info?.text_list?.get(0)
                    val nickNameText = PAGText()
                    nickNameText.text = text_info?.content
                    nickNameText.fontSize = text_info?.text_size?.toFloat() ?: 0f
                    val textColor = text_info?.text_color?:"#FFDE6F"
                    nickNameText.fillColor = ColorUtils.parseColor(textColor)
                    if (text_info?.stroke_color.isNNNEmpty()) {
                        nickNameText.applyStroke = true
                        nickNameText.strokeColor = ColorUtils.parseColor(text_info?.stroke_color?:"#6445E5")
                        nickNameText.strokeOverFill = true
                        nickNameText.strokeWidth = 3f
                        nickNameText.fauxBold = true
                    }
                    nickNameText.justification = 1
                    pagFile.replaceText(0, nickNameText)
                    // The callback goes through the outer field, so it works on whatever view is
                    // assigned when the load finishes.
                    this@AppBaseMicrophoneView.wivAvatarExt_v2?.setRepeatCount(-1)
                    this@AppBaseMicrophoneView.wivAvatarExt_v2?.setComposition(pagFile)
                    this@AppBaseMicrophoneView.wivAvatarExt_v2?.play()
                }
            }
        } else {
            // The room-wide mic_frame takes priority over the member's own frame icon. When both
            // are empty, the plain stroke is shown instead. Nothing happens when the image frame
            // view is missing.
            if (wivAvatarExt != null) {
                val avatarFrameResource =
                    if (!RoomInstance.getInstance().roomDetailJson?.mic_frame.isNullOrEmpty()) RoomInstance.getInstance().roomDetailJson?.mic_frame else micJson?.member?.live_privilege?.avatar?.icon
                if (avatarFrameResource != null && avatarFrameResource.isNotEmpty()) {
                    wivAvatarExt_v2?.visibility = View.GONE
                    wivAvatarExt?.visibility = View.VISIBLE
                    flAvatarStroke?.visibility = View.INVISIBLE
                    GlideLoader.loadWebP(wivAvatarExt!!, avatarFrameResource)
                } else {
                    wivAvatarExt?.visibility = View.INVISIBLE
                    flAvatarStroke?.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Hides both frame views without loading anything, so setWivAvatarExt must run again before a
     * frame reappears.
     */
    fun hideWivAvatarExt() {
        wivAvatarExt?.visibility = View.INVISIBLE
        wivAvatarExt_v2?.visibility = View.INVISIBLE
    }

    /**
     * Has an effect only when the drawable is an animated WebP. Other drawables, or no drawable at
     * all, are ignored. stopAvatarExt mirrors this.
     */
    fun startAvatarExt() {
        if (wivAvatarExt != null) {
            val drawable: Drawable? = wivAvatarExt?.drawable
            if (drawable is WebpDrawable) {
                val webpDrawable: WebpDrawable = drawable
                webpDrawable.start()
            }
        }
    }

    fun stopAvatarExt() {
        if (wivAvatarExt != null) {
            val drawable: Drawable? = wivAvatarExt?.drawable
            if (drawable is WebpDrawable) {
                val webpDrawable: WebpDrawable = drawable
                webpDrawable.stop()
            }
        }
    }

    /**
     * The placeholder depends on two things: whether the seat is blocked (lock icons) or free
     * (empty icons), and its PK team, in the order red, blue, no team, none. When micJson is null
     * no PK seat matches, so the plain seat icon is used. It also cancels all pending overlays and
     * hides the emoji.
     */
    open fun showEmpty() {

        if (micJson?.is_blocked == true) {
            if (isPkRed()) {
                setImageResource(R.drawable.ic_habi_pk_red_mic_lock)
            } else if (isPkBlue()) {
                setImageResource(R.drawable.ic_habi_pk_blue_mic_lock)
            } else if (isPkNoTeam()) {
                setImageResource(R.drawable.ic_habi_pk_yellow_mic_lock)
            } else {
                setImageResource(R.drawable.ic_live_mic_lock)
            }
        } else {
            if (isPkRed()) {
                setImageResource(R.drawable.ic_habi_pk_red_mic_empty)
            } else if (isPkBlue()) {
                setImageResource(R.drawable.ic_habi_pk_blue_mic_empty)
            } else if (isPkNoTeam()) {
                setImageResource(R.drawable.ic_habi_pk_yellow_mic_empty)
            } else {
                setImageResource(R.drawable.ic_live_mic_god_seat)
            }
        }
        removeCallback()
        this.emojiView?.visibility = INVISIBLE
    }

    /**
     * Hides the avatar and shows ivEmpty with the given drawable. Every placeholder is shown
     * through this method.
     */
    fun setImageResource(resourceId: Int) {
        this.avatarView?.visibility = View.INVISIBLE
        this.ivEmpty?.visibility = VISIBLE
        this.ivEmpty?.setImageResource(resourceId)
    }

    open fun hideEmpty() {
        this.ivEmpty?.visibility = View.INVISIBLE
    }

    /**
     * Scans seat_list for entries whose location equals this seat's pos. A seat with pos 1000 also
     * matches location 0. The result is true if any matching entry has pk_team 1. For example, pos
     * 3 with an entry {location 3, pk_team 2} gives false here and true in isPkBlue. A null list
     * or a missing micJson gives false. isPkNoTeam and isPkBlue use the same matching but test for
     * team 0 and team 2.
     */
    fun isPkRed(): Boolean {
        var ppkTeam = false
        val seatJsonList: MutableList<PkSeatJson>? =
            RoomInstance.getInstance().roomDetailJson?.room_info?.pk_new_info?.seat_list
        seatJsonList?.forEach {
            if (it.location != micJson?.pos && !(micJson?.pos == 1000 && it.location == 0)) {
                return@forEach
            }
            if (it.pk_team == 1) ppkTeam = true
        }
        return ppkTeam
    }


    fun isPkNoTeam(): Boolean {
        var ppkTeam = false
        val seatJsonList: MutableList<PkSeatJson>? =
            RoomInstance.getInstance().roomDetailJson?.room_info?.pk_new_info?.seat_list
        seatJsonList?.forEach {
            if (it.location != micJson?.pos && !(micJson?.pos == 1000 && it.location == 0)) {
                return@forEach
            }
            if (it.pk_team == 0) ppkTeam = true
        }
        return ppkTeam
    }


    /**
     * Returns the score of the last matching seat entry. A null score or no match gives 0.
     */
    fun pkScore(): Long {
        var score = 0L
        val seatJsonList: MutableList<PkSeatJson>? =
            RoomInstance.getInstance().roomDetailJson?.room_info?.pk_new_info?.seat_list
        seatJsonList?.forEach {
            if (it.location != micJson?.pos && !(micJson?.pos == 1000 && it.location == 0)) {
                return@forEach
            }
            score = it.score ?: 0L
        }
        return score
    }


    fun isPkBlue(): Boolean {
        var ppkTeam = false
        val seatJsonList: MutableList<PkSeatJson>? =
            RoomInstance.getInstance().roomDetailJson?.room_info?.pk_new_info?.seat_list
        seatJsonList?.forEach {
            if (it.location != micJson?.pos && !(micJson?.pos == 1000 && it.location == 0)) {
                return@forEach
            }
            if (it.pk_team == 2) ppkTeam = true
        }
        return ppkTeam
    }

    /**
     * Ends the speaking animation: it pauses, rewinds to frame 0, hides the view, clears
     * isStartAnim and then calls the subclass stop hook.
     */
    private val runnable = Runnable {
        this.ivLottieVoice?.pause()
        this.ivLottieVoice?.setCurrentFrame(0)
        this.ivLottieVoice?.visibility = INVISIBLE
        this.isStartAnim = false
        videoAnimStop()
    }

    /**
     * Each call cancels the pending hide and posts a new one, so the animation keeps running while
     * calls keep arriving. The composition is chosen and playback started only when no animation
     * is running.
     */
    fun startAnim() {
        if (this.ivLottieVoice == null) {
            return
        }
        removeCallbacks(runnable)
        if (!isStartAnim) {
            val pagUrl = micJson?.member?.live_privilege?.voice_print?.android_ani
            // A member's custom voice animation is used when it is cached. Otherwise it is only
            // requested, and the view keeps whatever composition it already has for this run.
            if (pagUrl != null && pagUrl.isNNNEmpty()) {
                val localPath = SVGAUtil.exitFile(pagUrl, "pag")
                if (localPath != null) {
                    ivLottieVoice?.setPath(localPath)
                } else {
                    UseLoadResource.loadResourceFromUrl(
                        micJson?.member?.live_privilege?.voice_print?.android_ani,
                        "pag",
                        object : SVGAUtil.OnDownloadComplete {
                            override fun onComplete(path: String?) {
                            }

                            override fun onError() {
                            }
                        }
                    )
                }

            } else {

                // The listed subclasses use the green speaking asset and all other subclasses use
                // the white one.
                val composition = when (this) {
                    is MicrophoneView, is MicrophoneView2, is MicrophoneView3, is BirthdayMicrophoneHostView, is BirthdayMicrophoneView -> PAGFile.Load(
                        context.assets, "anim/livenew/green_speak.pag"
                    )
                    else -> PAGFile.Load(
                        context.assets, "anim/livenew/white_speak.pag"
                    )
                }
                ivLottieVoice?.setComposition(composition)
            }
            this.ivLottieVoice?.setRepeatCount(0)
            this.ivLottieVoice?.visibility = VISIBLE

            this.ivLottieVoice?.play()
            videoAnimStart()
            this.isStartAnim = true
        }
        // hide the speaking animation again if no new voice event arrives within a second
        postDelayed(runnable, 1000)
    }

    /**
     * Called whenever the speaking animation starts. videoAnimStop is called from runnable and
     * removeAnim.
     */
    abstract fun videoAnimStart()

    abstract fun videoAnimStop()

    /**
     * Stops the speaking animation at once and also hides the mic-off mark. Unlike runnable, it
     * does not change isStartAnim.
     */
    fun removeAnim() {
        this.ivMicOff?.visibility = View.INVISIBLE
        this.ivLottieVoice?.visibility = View.INVISIBLE
        this.ivLottieVoice?.pause()
        this.ivLottieVoice?.setCurrentFrame(0)
        removeCallbacks(runnable)
        videoAnimStop()
    }

    /**
     * True between a startAnim that began playback and the next run of runnable. startAnim reads
     * it to skip setup, and removeCallback reads it to decide whether to run runnable.
     */
    var isStartAnim = false
    /**
     * The id of the seated member, or null when the seat has no member or no data.
     */
    val uid: Long?
        get() {
            return micJson?.member?.id
        }

    private val touZiRunnable = Runnable {
        this.emojiView?.let {
            it.visibility = INVISIBLE
            this.touziMsgJson = null
        }
    }

    /**
     * Fires 1980 ms after showTouzi and swaps the rolling image for the result. Numbers 1 to 6 map
     * to indexes 0 to 5 of numberList, so 4 shows index 3. Any other number leaves the rolling
     * image in place.
     */
    private val touZiPlayDoneRunnable = Runnable {
        this.emojiView?.let {
            if (touziMsgJson?.number ?: 0 >= 1 && touziMsgJson?.number ?: 0 <= 6) {
                GlideLoader.loadWebP(it, LiveConstants.numberList[touziMsgJson?.number?.minus(1)!!])
            }
        }
    }

    /**
     * Cancels any pending emoji or dice timers first, so a new roll restarts both timings. The
     * result appears at 1980 ms and the overlay hides at 2900 ms.
     */
    fun showTouzi(msgJson: MsgJson) {
        this.touziMsgJson = msgJson
        removeCallback()
        postDelayed(touZiRunnable, 2900L)
        postDelayed(touZiPlayDoneRunnable, 1980)
        this.emojiView?.let {
            it.visibility = VISIBLE
            GlideLoader.loadWebP(it, R.drawable.ic_touzi)
        }
    }

    private val emojiRunnable = Runnable {
        this.emojiView?.visibility = INVISIBLE
    }

    /**
     * An empty URL is ignored. Otherwise it cancels pending overlays, shows the image and hides it
     * after 3000 ms. It shares emojiView with the dice overlay, so one replaces the other.
     */
    fun addEmoji(url: String) {
        if (url.isEmpty()) return
        removeCallback()
        postDelayed(emojiRunnable, 3000L)
        this.emojiView?.let {
            it.visibility = VISIBLE
            GlideLoader.loadWebP(it, url)
        }
    }

    /**
     * The setter adds an end listener that hides the view after playback. It adds a new listener
     * every time a view is assigned.
     */
    var luckGiftGetAni: PAGImageView? = null
        set(value) {
            value?.addListener(object : PagImageViewListenerAdapter() {
                override fun onAnimationEnd(pagImageView: PAGImageView) {
                    super.onAnimationEnd(pagImageView)
                    luckGiftGetAni?.visibility = View.INVISIBLE
                }
            })
            field = value
        }

    /**
     * Does nothing when no local file path is returned or when the animation is already playing.
     * The context must be an Activity, or the cast throws.
     */
    fun startLuckyGetAni() {
        DownloaderAssets.getFilePath(context as Activity, 10085)?.let {
            if (luckGiftGetAni?.isPlaying == true) return
            luckGiftGetAni?.visibility = View.VISIBLE
            luckGiftGetAni?.setPath(it)
            luckGiftGetAni?.play()
        }
    }

    /**
     * Opens the online-user sheet for this seat's pos. As with the other sheets, the context must
     * be an Activity.
     */
    fun showRoomOnlineInviteSheet() {
        HabiOnlineSheet(
            context as Activity,
            0,
            micJson?.pos
        ).showOption()
    }

    /**
     * Cancels every delayed task this view posts: emoji hide, dice result and dice hide. A
     * pending voice hide is run at once instead of waiting.
     */
    private fun removeCallback() {
        removeCallbacks(emojiRunnable)
        removeCallbacks(touZiPlayDoneRunnable)
        removeCallbacks(touZiRunnable)
        removeCallbacks(runnable)
        // Runs only when the speaking animation is active, so an idle seat does not call
        // videoAnimStop.
        if (isStartAnim) runnable.run()
    }

    /**
     * Cancels pending runnables so none of them fire after the view leaves the window.
     */
    override fun onDetachedFromWindow() {
        removeCallback()
        super.onDetachedFromWindow()
    }

    /**
     * A blocked seat offers only unlock and invite. A free seat offers lock, take and invite. Lock
     * and unlock both redraw the seat through updateData in the server callback, and only lock
     * logs an analytics event.
     */
    fun showBottomSheet1() {
        val selectBottomSheet = SelectBottomSheet(context as Activity, object : BaseSelectBottomSheet.OnSheetItemClickListener {
            override fun onSheetItemClicked(tag: Int, extra: JSONObject?) {
                when (tag) {
                    R.string.lock_the_seat -> {
                        RoomHeartManager.getInstance().liveBlockMic(micJson?.pos, "block", context) {
                            updateData()
                        }
                        liveEvent(context, "live_show", "seat")
                    }
                    R.string.open_the_seat -> {
                        RoomHeartManager.getInstance().liveBlockMic(micJson?.pos, "cancel", context) {
                            updateData()
                        }
                    }
                    R.string.take_the_seat -> {
                        // Forces this user onto this seat. A missing pos becomes 0.
                        forceUpMic(micJson?.pos ?: 0)
                    }
                    R.string.invite_to_seat -> {
                        inviteMic()
                    }
                }
            }
        })
        val items = ArrayList<BaseSelectBottomSheet.OptionItem>()
        if (micJson?.is_blocked == true) {
            items.add(BaseSelectBottomSheet.OptionItem(context?.getString(R.string.open_the_seat), R.string.open_the_seat))
        } else {
            items.add(BaseSelectBottomSheet.OptionItem(context?.getString(R.string.lock_the_seat), R.string.lock_the_seat))
            items.add(BaseSelectBottomSheet.OptionItem(context?.getString(R.string.take_the_seat), R.string.take_the_seat))
        }
        items.add(BaseSelectBottomSheet.OptionItem(context.getString(R.string.invite_to_seat), R.string.invite_to_seat))
        if (items.isNotEmpty()) {
            selectBottomSheet.addItems(items)
            selectBottomSheet.showOption()
        }
    }

    /**
     * Used where the seat may be the host's. Lock, unlock and invite are left out for the host
     * seat, and take appears only when the seat is not blocked. For example, a blocked host seat
     * produces no items, so no sheet is shown.
     */
    fun showBottomSheet2() {
        val selectBottomSheet = SelectBottomSheet(context as Activity, object : BaseSelectBottomSheet.OnSheetItemClickListener {
            override fun onSheetItemClicked(tag: Int, extra: JSONObject?) {
                when (tag) {
                    R.string.lock_the_seat -> {
                        RoomHeartManager.getInstance().liveBlockMic(micJson?.pos, "block", context) {
                            updateData()
                        }
                        liveEvent(context, "live_show", "seat")
                    }
                    R.string.open_the_seat -> {
                        RoomHeartManager.getInstance().liveBlockMic(micJson?.pos, "cancel", context) {
                            updateData()
                        }
                    }
                    R.string.take_the_seat -> {
                        // The blocked state is checked again at click time. A missing pos is
                        // passed as -1.
                        if (micJson?.is_blocked == true) {
                            ToastUtil.showLENGTH_SHORT(R.string.Seat_locked_by_owner)
                        } else {
                            changeMic(micJson?.pos ?: -1)
                        }
                    }
                    R.string.invite_to_seat -> {
                        inviteMic()
                    }
                }
            }
        })
        val items = ArrayList<BaseSelectBottomSheet.OptionItem>()
        val isHost = micJson?.isHost(RoomInit.getRoomInstance()?.roomDetailJson?.room_info?.type) == true
        if (!isHost) {
            if (micJson?.is_blocked == true) {
                items.add(BaseSelectBottomSheet.OptionItem(context.getString(R.string.open_the_seat), R.string.open_the_seat))
            } else {
                items.add(BaseSelectBottomSheet.OptionItem(context.getString(R.string.lock_the_seat), R.string.lock_the_seat))
            }
        }
        if (micJson?.is_blocked != true) {
            items.add(BaseSelectBottomSheet.OptionItem(context.getString(R.string.take_the_seat), R.string.take_the_seat))
        }
        if (!isHost) {
            items.add(BaseSelectBottomSheet.OptionItem(context.getString(R.string.invite_to_seat), R.string.invite_to_seat))
        }
        if (items.isNotEmpty()) {
            selectBottomSheet.addItems(items)
            selectBottomSheet.showOption()
        }
    }

    /**
     * When up_mic_status is 1 and the user has not joined the group, the join sheet is shown
     * instead of the request. Otherwise it records the tracking event and sends a forced seat
     * request.
     */
    fun forceUpMic(pos: Int) {
        if (RoomInstance.getInstance().roomJson?.up_mic_status == 1 && !RoomInstance.getInstance().isJoinGroup()) {
            JoinRoomMicSheet(context as Activity, "4").showOption()
        } else {
            AdjustEventTracker.liveSuccess()
            RoomHeartManager.getInstance().liveForceUpMic(pos, "force")
        }
    }

    /**
     * Checks run in order. First, only managers may move onto the host seat. Second, the group
     * requirement from forceUpMic applies. Only if both pass is the seat change request sent.
     */
    fun changeMic(pos: Int) {
        val isHost = micJson?.isHost(RoomInit.getRoomInstance()?.roomDetailJson?.room_info?.type) == true
        if (isHost && !RoomInstance.getInstance().isManager()) {
            ToastUtil.showLENGTH_SHORT(R.string.Sorry_you_don_have_permission)
        } else if (RoomInstance.getInstance().roomJson?.up_mic_status == 1 && !RoomInstance.getInstance().isJoinGroup()) {
            JoinRoomMicSheet(context as Activity, "4").showOption()
        } else {
            RoomHeartManager.getInstance().liveChangeMic(pos)
        }
    }

    /**
     * Opens the same online-user sheet as showRoomOnlineInviteSheet.
     */
    fun inviteMic() {
        showRoomOnlineInviteSheet()
    }

}
