package com.global.live.ui.live.view

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.android.compat.statusbar.StatusBarHeightUtil
import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.json.live.BroadCastDmkJson
import com.global.base.json.live.FlyDmkJson
import com.global.base.json.live.NetCheckJson
import com.global.base.json.live.PushJson
import com.global.base.json.live.RoomDetailJson
import com.global.base.utils.Language2Util
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.background.AppInstances
import com.global.live.room.R
import com.global.live.room.utils.LiveAction
import com.global.live.ui.gift.LiveGiftSheet
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.RoomViewInstance
import com.global.live.ui.live.activity.LiveGameActivity
import com.global.live.ui.live.bean.UserLocation
import com.global.live.ui.live.mic.BaseMicrophoneParentView
import com.global.live.ui.live.mic.MicrophoneParentBaseView
import com.global.live.ui.live.sheet.LiveBottomBroadCastSheet
import com.global.live.ui.live.sheet.LiveBottomPickSongSheet
import com.global.live.ui.live.sheet.LiveBottomPkPickSongSheet
import com.global.live.ui.live.sheet.LiveBottomSpecialPickSongSheet
import com.global.live.ui.live.width.InputBulletView
import com.global.live.widget.bottomSheet.BaseParentSheet
import java.util.HashMap
import org.json.JSONObject

abstract class BaseLiveContentView : AppBaseLiveContentView(), View.OnClickListener,
    InputBulletView.OnActionListener,
    LiveAnnouncementView.OnSheetShowListener {


    var isShowExit = false

    private var isInit = false
    var initTime = 0L

    // Network check: records the round trip of the check request as a stat event
    val checkNetRunnable: Runnable = Runnable {
        initTime = System.currentTimeMillis()
        roomApi.netCheck()
            .mainThread()
            .subscribe({ checkNetJson: NetCheckJson ->
                val map = HashMap<String, Any>()
                map["url"] = "/stat/check"
                // Client-side round trip: now minus the moment the request was started.
                map["duration"] = System.currentTimeMillis() - initTime
                map["request_time"] = checkNetJson.request_time
                // Compares the device clock with server_time, so clock skew between the two shows
                // up in this value.
                map["response_time"] = System.currentTimeMillis() - checkNetJson.server_time
                context.liveEvent("check", "network", map)
            }, { })
    }

    private var content: View? = null

    private var follow_mid: Long? = 0
    private var isUpMic: Boolean? = true

    private var bottomMargin = UIUtils.dpToPx(6f)
    private var microphone: BaseMicrophoneParentView? = null
    private lateinit var inputBulletView: InputBulletView

    private var viewBottomActivityCircle: View? = null

    private val micGuideList = ArrayList<JSONObject>()


    open fun initMicLocation() {
        // Posted so the mic views have been laid out before their screen positions are read.
        post {
            microphone?.mics?.forEach { child ->
                val location = IntArray(2)
                child.avatarView?.getLocationOnScreen(location)
                // Half the avatar width, so location plus width gives the avatar centre. Example:
                // x 100, width 72 gives a centre x of 136. A view not yet measured falls back to
                // dp36.
                var width = (child.avatarView?.width ?: 0) / 2
                if (width <= 0) {
                    width = dp36
                }

                val locationVoice = IntArray(2)
                child.ivLottieVoice?.getLocationOnScreen(locationVoice)
                val widthVoice = child.ivLottieVoice?.width ?: 0
                if (widthVoice <= 0) {
                    width = dp36
                }
                child.micJson?.let { micJson ->
                    RoomViewInstance.getInstance().micLocation[micJson.pos] =
                        UserLocation(location[0] + width, location[1] + width)
                    RoomViewInstance.getInstance().micVoiceLocation[micJson.pos] =
                        UserLocation(locationVoice[0], locationVoice[1])
                    RoomViewInstance.getInstance().micVoiceWidth[micJson.pos] = widthVoice
                    RoomViewInstance.getInstance().micAvatarLocation[micJson.pos] = width
                }
            }
            if ((follow_mid ?: 0L) > 0L) {
                if (!RoomInstance.getInstance().isInMic() && isUpMic == true) {
                    RoomHeartManager.getInstance()
                        .liveForceUpMic(-1, "follow", follow_mid)
                }
                // Reset so the forced up-mic for a followed user is tried once, not on every
                // relayout.
                follow_mid = 0
            }
            showNewGift()
        }
    }

    fun showMicGuide(pos: Int, mid: Long, title: String) {
        // Until initTime is set, guides are only stored in micGuideList as pos/id/title objects.
        if (initTime > 0) {
            (microphone as? MicrophoneParentBaseView)?.let { parentBase ->
                val childAvatar = parentBase.getMicrophonePos(pos)
                val location = IntArray(2)
                childAvatar?.getLocationOnScreen(location)
                val guideView = UserMicGuideChildView(context)
                guideView.mid = mid
                // In RTL, marginStart counts from the right edge, so the offset is the screen
                // width minus the slot's left x minus the slot width.
                val width: Int =
                    if (Language2Util.isRtl()) UIUtils.getScreenWidth() - location[0] - parentBase.microphoneWidth
                    else location[0]
                // Shifts the guide dp2 toward the start, but never to a negative margin.
                val start: Int = if (width >= dp2) width - dp2 else 0
                val params: FrameLayout.LayoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    dp36
                )
                params.marginStart = start
                params.topMargin =
                    location[1] - dp36 - StatusBarHeightUtil.getStatusBarHeight(context)
                params.gravity = Gravity.START
                guideView.tag = pos
                guideView.title = title
                guideView.startAnim()
            }
        } else {
            val obj = JSONObject()
            obj.put("pos", pos)
            obj.put("id", mid)
            obj.put("title", title)
            micGuideList.add(obj)
        }
    }

    private fun onSendFlyDmk(json: FlyDmkJson?) {
        if (json != null && json.status == 1) {
            // Spends fly_dmk_cnt first and falls back to fly_dmk_gener_cnt only when the first is
            // used up. Only one count is taken per send.
            if ((RoomInstance.getInstance().roomDetailJson?.self_member?.aristocracy?.fly_dmk_cnt
                    ?: 0) > 0
            ) {
                RoomInstance.getInstance().roomDetailJson?.self_member?.aristocracy?.fly_dmk_cnt =
                    (RoomInstance.getInstance().roomDetailJson?.self_member?.aristocracy?.fly_dmk_cnt
                        ?: 1) - 1
            } else if ((RoomInstance.getInstance().roomDetailJson?.self_member?.aristocracy?.fly_dmk_gener_cnt
                    ?: 0) > 0
            ) {
                RoomInstance.getInstance().roomDetailJson?.self_member?.aristocracy?.fly_dmk_gener_cnt =
                    (RoomInstance.getInstance().roomDetailJson?.self_member?.aristocracy?.fly_dmk_gener_cnt
                        ?: 1) - 1
            }
            inputBulletView.updateHint()
            inputBulletView.clearEtInput()
        } else if (json?.status == 2) {
            ToastUtil.showLENGTH_LONG_CENTER(R.string.Insufficient_balance)
            HiyaBase.openWallet(context, "buy_fly_comment", json.recharge_num, statFrom = "paidbarrage")
        }
    }

    private fun onSendFlyDmkError(e: Throwable) {
        ToastUtil.showLENGTH_SHORT(e)
    }

    private fun onSendBroadcast(json: BroadCastDmkJson?) {
        inputBulletView.updateHint(json?.cnt)
        inputBulletView.clearEtInput()
    }

    private fun onSendBroadcastError(e: Throwable) {
        ToastUtil.showLENGTH_SHORT(e)
    }

    private fun onSendPush(json: PushJson?) {
        RoomInstance.getInstance().roomDetailJson?.self_member?.aristocracy?.push_cnt =
            RoomInstance.getInstance().roomDetailJson?.self_member?.aristocracy?.push_cnt?.minus(1)
        if ((RoomInstance.getInstance().roomDetailJson?.self_member?.aristocracy?.push_cnt ?: 0) < 0) {
            RoomInstance.getInstance().roomDetailJson?.self_member?.aristocracy?.push_cnt = 0
        }
        inputBulletView.updateHint(RoomInstance.getInstance().roomDetailJson?.self_member?.aristocracy?.push_cnt)
        inputBulletView.clearEtInput()
        ToastUtil.showLENGTH_SHORT(json?.msg)
    }

    private fun onSendPushError(e: Throwable) {
        ToastUtil.showLENGTH_SHORT(e)
    }


    override fun onHeightChange(visible: Boolean, softInputHeight: Int) {
        // Keyboard changes are ignored until the room is joined, or while the gift count input or
        // the gift sheet is handling the keyboard.
        if (!RoomInstance.getInstance().isJoin) {
            return
        }
        val cntSheet = BaseParentSheet.getSheetView(
            context as Activity,
            R.id.id_input_gift_cnt
        ) as BaseParentSheet?
        if (cntSheet != null && cntSheet.isAdded) {
            return
        }
        if (LiveGiftSheet.IS_SHOW) {
            return
        }
        val haveNoShowSheet = haveNoShowSheet()
        if (visible && !haveNoShowSheet) {
            // Lifts the content above the keyboard with a 6dp gap. Example: a 600px keyboard and
            // 18px margin give -618.
            content?.translationY = (-softInputHeight - bottomMargin).toFloat()
        } else {
            content?.translationY = 0f
        }
        if (!isExit) {
            // Translation moves the mic avatars on screen, so their cached positions are measured
            // again.
            initMicLocation()
        }
    }

    /**
     * Returns true when the exit view is showing or any of the four song or broadcast sheets
     * exists. The content is then left in place.
     */
    fun haveNoShowSheet(): Boolean {
        if (isShowExit) {
            return true
        }

        val pickSongSheet = BaseParentSheet.getSheetView(
            context as Activity,
            R.id.id_pick_song_sheet
        ) as LiveBottomPickSongSheet?

        val pkPickSongSheet = BaseParentSheet.getSheetView(
            context as Activity,
            R.id.id_pk_pick_song_sheet
        ) as LiveBottomPkPickSongSheet?

        val broadcastSheet = BaseParentSheet.getSheetView(
            context as Activity,
            R.id.id_broadcast
        ) as LiveBottomBroadCastSheet?

        val specialPickSongSheet = BaseParentSheet.getSheetView(
            context as Activity,
            R.id.id_song_special_sheet
        ) as LiveBottomSpecialPickSongSheet?

        return pickSongSheet != null
                || specialPickSongSheet != null
                || broadcastSheet != null
                || pkPickSongSheet != null

    }

    override fun setRoomData(roomDetailJson: RoomDetailJson?) {
        super.setRoomData(roomDetailJson)
        // One-time setup. Later calls only refresh the income, the activity dot and the init
        // message.
        if (!isInit) {
            liveBulletView.setData()
            initOthers()
            isInit = true
            checkRoomUpgrade()
            postDelayed(checkNetRunnable, 5000)
        }
        setIncome(roomJson?.income)
        // A stored value of -1, the default, means the bottom activity entry has never been
        // clicked, so the dot stays visible.
        if (AppInstances.commonPreference.getInt(
                "key_bottom_activity_click",
                -1
            ) < 0
        ) {
            viewBottomActivityCircle?.visibility = View.VISIBLE
        } else {
            viewBottomActivityCircle?.visibility = View.GONE
        }

        if (context is LiveGameActivity) {
            addInitMsg(LiveAction.ACTION_ROOM_INIT)
        }
    }


}
