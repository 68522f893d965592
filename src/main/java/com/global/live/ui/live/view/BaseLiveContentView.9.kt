package com.global.live.ui.live.view

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.android.compat.statusbar.StatusBarHeightUtil
import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.EquityShowJson
import com.global.base.json.live.GuizuConfigDataJson
import com.global.base.json.live.HabiRocketJson
import com.global.base.json.live.MemberDataJson
import com.global.base.json.live.NewUserFCJson
import com.global.base.json.live.RocketDetailJson
import com.global.base.json.live.RoomMic
import com.global.base.utils.RxLifecycleUtil
import com.global.live.room.R
import com.global.live.ui.live.game.rocket.RocketUnlitSheet
import com.global.live.ui.live.mic.BaseMicrophoneParentView
import com.global.live.ui.live.sheet.EquityGiftSheet
import com.global.live.ui.live.sheet.LiveBuyImgSheet
import com.global.live.ui.live.width.InputBulletView
import com.global.live.ui.sheet.NewUserRechargeSheet
import com.global.live.widget.draw.DragViewUtil
import com.global.live.widget.pag.MyPAGView
import com.global.live.widget.user.LiveAvatarView
import com.xl.basic.coreutils.log.XLLog
import org.json.JSONException
import org.libpag.PAGFile
import rx.android.schedulers.AndroidSchedulers

abstract class BaseLiveContentView : AppBaseLiveContentView, View.OnClickListener,
    InputBulletView.OnActionListener, LiveAnnouncementView.OnSheetShowListener {
    private var ivUnsupportedMicVoice: View? = null
    private var avatarUnsupportedMic1: LiveAvatarView? = null
    private var unSupportedMicLottieVoice: MyPAGView? = null
    private var avatarUnsupportedMic2: LiveAvatarView? = null
    private var flUnsupportedMic: View? = null
    var isUnsupportedMicStartAnim: Boolean = false

    // Hides the speaking animation once no volume update has restarted it in time
    private val unsupportedMicRunnable = Runnable {
        unSupportedMicLottieVoice?.stop()
        unSupportedMicLottieVoice?.visibility = INVISIBLE
        ivUnsupportedMicVoice?.visibility = INVISIBLE
        isUnsupportedMicStartAnim = false
    }

    private var live_rock_view: LiveRockView? = null
    private var initTime: Long = 0
    private var microphone: BaseMicrophoneParentView? = null
    var onContentClickListener: OnContentClickListener? = null
    private var live_gift_new_view: LiveGiftNewView? = null
    private var content: View? = null
    private lateinit var fl_drag: ViewGroup

    @Throws(JSONException::class)
    fun rocketDetail() {
        // The request is bound to the context's lifecycle, so the sheet is not shown after that
        // lifecycle ends.
        roomApi.rocketDetail(roomDetailJson?.room_info?.room_id)
            .compose(RxLifecycleUtil.bindUntilEvent<RocketDetailJson?>(context))
            .mainThread()
            .progressSubscribe({ rocketDetailJson ->
                if (rocketDetailJson != null) {
                    RocketUnlitSheet(
                        context as Activity, rocketDetailJson
                    ).showOption()
                }
            }, context)
    }

    fun sendPhoto() {
        roomApi.liveGuizuConfig()
            .compose(RxLifecycleUtil.bindUntilEvent<GuizuConfigDataJson?>(context))
            .mainThread()
            .progressSubscribe({ data ->
                if (data?.enable_send_img == true) {
                    onContentClickListener?.onContentClick(1)
                } else {
                    // When image sending is disabled, the buy sheet is shown only if there are at
                    // least two goods; otherwise nothing happens.
                    if ((data?.send_img_goods?.size ?: 0) >= 2) {
                        LiveBuyImgSheet(
                            context as Activity, data!!
                        ).showOption()
                    }
                }
            }, context)
    }

    /**
     * 聊天弹窗
     */
    fun showChatSheet() {
        HiyaBase.showSessionSheet(context as Activity)
    }


    /**
     * 限时礼包
     */
    @Throws(JSONException::class)
    fun showRightsPop(from: String? = null) {
        roomApi.timeLimitedRightsPopup(1).mainThread()
            .subscribe({ limitedRightsJson: EquityShowJson? ->
                if (limitedRightsJson?.is_popup == true) {
                    EquityGiftSheet(
                        context as Activity, true, limitedRightsJson, from
                    ).showOption()
                }
            }, { })
    }

    /**
     * 展示新用户礼包
     */
    fun showNewUserRechargeSheet(from: String? = null) {
        roomApi.firstRechargePopup()
            .mainThread()
            .subscribe({ data: NewUserFCJson? ->
                if ((data?.pri_list?.size?:0) > 5) {
                    NewUserRechargeSheet(
                        context as Activity, data!!, from
                    ).showOption()
                }
            }, { e -> XLLog.d("showNewUserRechargeSheet", e.message) })
    }

    /**
     * 显示说话动画
     */
    fun onVolumeChanged(uids: MutableList<Long> ?) {
        if (uids != null) {
            microphone?.onVolumeChanged(uids)
            // The unsupported-mic check is posted to the main thread because it changes view
            // visibility and posts view callbacks.
            AndroidSchedulers.mainThread().createWorker().schedule {
                val unsupportedMicList = roomDetailJson?.mic_room_info?.unsupported_mic_list
                if (unsupportedMicList != null) {
                    for (micJson in unsupportedMicList) {
                        // Several matching members in one update just reset the same timer, so
                        // repeated calls here are harmless.
                        if (uids.contains(micJson.member?.id)) {
                            startUnsupportedMicAnim()
                        }
                    }
                }
            }
        }
    }

    fun updateMicView() {
        if (flUnsupportedMic != null) {
            // Deferred with post so the microphone view has been laid out and its screen position
            // and height are real.
            post {
                val margin = flUnsupportedMic?.layoutParams as ViewGroup.MarginLayoutParams
                val size = IntArray(2)
                microphone?.getLocationOnScreen(size)
                // Puts the panel just under the microphone, in coordinates below the status bar,
                // e.g. screen y 300 + translation 0 + height 200 - status bar 60 = top margin 440.
                margin.topMargin =
                    (size[1] + (content?.translationY ?: 0f) + (microphone?.height ?: 0) - StatusBarHeightUtil.getStatusBarHeight(
                        context
                    )).toInt()
                DragViewUtil.drag(flUnsupportedMic!!, 150)
            }
        }
    }

    /**
     * Restarting the 1000 ms hide timer on every call keeps the speaking animation up while volume
     * updates keep coming; the flag stops play() from restarting an animation already running.
     */
    fun startUnsupportedMicAnim() {
        removeCallbacks(unsupportedMicRunnable)
        if (!isUnsupportedMicStartAnim) {
            ivUnsupportedMicVoice?.visibility = VISIBLE
            unSupportedMicLottieVoice?.visibility = VISIBLE
            unSupportedMicLottieVoice?.play()
            isUnsupportedMicStartAnim = true
        }
        postDelayed(unsupportedMicRunnable, 1000)
    }

    fun setUnsupportedMic(micRoomInfo: RoomMic?) {
        if (micRoomInfo != null && !micRoomInfo.unsupported_mic_list.isNullOrEmpty()) {
            // The panel is inflated and added to fl_drag only once; later calls reuse it and only
            // refresh visibility and avatars.
            if (flUnsupportedMic == null) {
                flUnsupportedMic =
                    LayoutInflater.from(context).inflate(R.layout.layout_live_fl_unsupported_mic, null)
                avatarUnsupportedMic1 = flUnsupportedMic?.findViewById(R.id.avatar_unsupported_mic1)
                avatarUnsupportedMic2 = flUnsupportedMic?.findViewById(R.id.avatar_unsupported_mic2)
                unSupportedMicLottieVoice =
                    flUnsupportedMic?.findViewById(R.id.unsupported_mic_lottie_voice)
                ivUnsupportedMicVoice = flUnsupportedMic?.findViewById(R.id.iv_unsupported_mic_voice)
                val pagFile =
                    PAGFile.Load(context.getAssets(), "anim/livenew/说话中.pag")
                unSupportedMicLottieVoice?.setComposition(pagFile)
                // A repeat count of 0 loops the speaking animation until unsupportedMicRunnable or
                // the empty-list branch stops it.
                unSupportedMicLottieVoice?.setRepeatCount(0)
                val params = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )
                params.gravity = Gravity.END
                fl_drag.addView(flUnsupportedMic, params)
                // Without a microphone view there is nothing to place the panel under, so
                // positioning waits for a later updateMicView call.
                if (microphone != null) {
                    updateMicView()
                }
                flUnsupportedMic?.setOnClickListener(this)
            }
            flUnsupportedMic?.visibility = VISIBLE
            if (avatarUnsupportedMic1 != null) {
                avatarUnsupportedMic1!!.setAvatar(
                    micRoomInfo.unsupported_mic_list?.get(0)?.member
                )
            }
            // At most two members are shown; the second avatar is hidden when the list has only
            // one.
            if ((micRoomInfo.unsupported_mic_list?.size ?: 0)  > 1) {
                avatarUnsupportedMic2?.visibility = VISIBLE
                if (avatarUnsupportedMic2 != null) {
                    avatarUnsupportedMic2!!.setAvatar(
                        micRoomInfo.unsupported_mic_list?.get(1)?.member
                    )
                }
            } else {
                avatarUnsupportedMic2?.visibility = GONE
            }
        } else {
            // A null or empty list hides the panel with INVISIBLE, so it keeps its place in the
            // layout.
            flUnsupportedMic?.visibility = INVISIBLE
            unSupportedMicLottieVoice?.stop()
        }
    }

    constructor(context: Context) : this(context, null)

    abstract fun initOthers()

    open fun onGuideFinish() {
    }

    open fun setIncome(income: Long?) {
    }

    open fun setMemberCnt(member_cnt: Long?) {
    }

    open fun setMicRoomInfo(mic_room_info: RoomMic?) {
    }

    open fun setOnlineMembers(online_members: ArrayList<MemberDataJson>?) {
    }


    fun playRock(rocketJson: HabiRocketJson?) {
        // Rockets are ignored until initTime is positive; the full-size rock view is created on
        // the first rocket only.
        if (initTime > 0) {
            if (null == live_rock_view) {
                live_rock_view = LiveRockView(context)
                fl_drag.addView(live_rock_view, FrameLayout.LayoutParams(-1, -1))
            }
            live_rock_view?.playRock(rocketJson)
        }
    }

    fun initGiftNewView() {
        live_gift_new_view?.initView()
    }


    fun showNewGift() {

    }


    /**
     * sendPhoto reports type 1 when image sending is enabled.
     */
    interface OnContentClickListener {
        fun onContentClick(type: Int)
    }
}
