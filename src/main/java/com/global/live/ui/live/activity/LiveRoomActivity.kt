/*
 * Shows a live voice room: it joins the room over the network when needed, builds the room's
 * content view, and keeps that view and the background in step with the shared room, voice and
 * song singletons. Start-up runs along two paths. If the room is already joined, the stored room
 * detail drives the content at once. If it is not, liveJoin2 shows a loading overlay, join stores
 * the server's detail, and the content is filled once both the view and the data exist. The
 * isInitView counter and the posted runnables keep that order. Some layouts are inflated on an io
 * thread and handed over whenever the content view exists, and every listener registered in
 * initView is released in onDestroy.
 */
package com.global.live.ui.live.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.android.compat.statusbar.StatusBarHeightUtil
import com.example.matisse.matisse.MatisseHelper
import com.example.matisse.matisse.media.LocalMedia
import com.example.matisse.matisse.media.VoicePlayer
import com.example.upload.listener.UploadFinishCallback
import com.global.base.HiyaBase
import com.global.base.ext.isNNNEmpty
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.EmptyJson
import com.global.base.json.live.BirthdayLikeMsgJson
import com.global.base.json.live.MicJson
import com.global.base.json.live.MsgJson
import com.global.base.json.live.PkRoomInfoJson
import com.global.base.json.live.PkSongInfoJson
import com.global.base.json.live.PkUpdateJson
import com.global.base.json.live.PushMsgJson
import com.global.base.json.live.RoomDetailJson
import com.global.base.json.live.RoomInfoMsgJson
import com.global.base.json.live.RoomJson
import com.global.base.json.live.TurntableInfoJson
import com.global.base.json.song.SongSearchItemJson
import com.global.base.matisse.ui.MatisseActivity
import com.global.base.upload.Uploader
import com.global.base.utils.LiveLogUtils
import com.global.base.utils.ToastUtil
import com.global.base.utils.moshi.MoshiUtils
import com.global.live.analytics.PermissionEvent
import com.global.live.common.HiyaProfilerPlugin
import com.global.live.net.LiveConnection
import com.global.live.room.R
import com.global.live.room.utils.GiftUtils
import com.global.live.room.utils.LiveAction
import com.global.live.room.utils.LiveConstants
import com.global.live.ui.gift.LiveGiftSheet
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.RoomSongInstance
import com.global.live.ui.live.agora.LiveVoiceModel
import com.global.live.ui.live.base.BaseRoomInstance
import com.global.live.ui.live.event.ChargeSuccessEvent
import com.global.live.ui.live.floatingview.FloatingView
import com.global.live.ui.live.gift.ChargeRuleUtils
import com.global.live.ui.live.sheet.PasswordJoinSheet
import com.global.live.ui.live.view.BaseLiveContentView
import com.global.live.ui.live.view.LiveContentView
import com.global.live.ui.live.view.RoomKeepAndExitView
import com.global.live.utils.HiyaUtils
import com.global.live.utils.LiveConfig
import com.global.live.utils.OpenRoomUtils
import com.global.live.utils.OpenRoomVar
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.LiveBgView
import com.global.live.widget.Loading
import com.global.live.widget.bottomSheet.BaseParentSheet
import com.solvevio.network.ClientErrorException
import com.solvevio.permission.PermissionProxy
import com.solvevio.permission.PermissionProxyListener

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Receives room messages from the room singleton, content clicks from LiveContentView, and
 * image-picker results, and passes most of them on to live_content.
 */
class LiveRoomActivity : BaseLiveRoomActivity(), LiveConnection.OnNewMsgListener, View.OnClickListener,
    BaseLiveContentView.OnContentClickListener {
    /**
     * Parsed form of mExt, filled in initView or liveJoin2; stays null when mExt is absent, the
     * literal "null", or not valid JSON.
     */
    var ext: JSONObject? = null
    /**
     * Room summary passed by open() as the "room_data" extra; used to find the room id and to lay
     * out a placeholder content view before the join finishes.
     */
    var roomJson: RoomJson? = null
    /**
     * Created lazily by addLiveContent and at most once; many callbacks arrive before it exists,
     * which is why nearly every use is null-safe.
     */
    var live_content: LiveContentView? = null
    /** The room's content view under the name the room's child views use. */
    val liveContentView: LiveContentView?
        get() = live_content
    /**
     * Makes initLive run only once per activity.
     */
    var isInItLive = false
    /**
     * Content start-up stage: 0 means nothing is scheduled, 1 means initLiveContentRunnable is
     * posted, 2 means initLiveContent has run.
     */
    var isInitView = 0
    /**
     * True when the room was not yet joined as the activity started, so the join happens here; it
     * is reported in the first-resume profiling event.
     */
    var isFastIn = false
    /**
     * Holds the bottom view when its background inflation finishes before live_content exists;
     * addLiveContent consumes it.
     */
    var liveBottomView: View? = null
    /**
     * Posted on the background view instead of being called directly, so the content is built
     * after the current layout pass; onDestroy removes it if it is still pending.
     */
    private val initLiveContentRunnable = Runnable {
        initLiveContent()
    }
    /**
     * Posted with a 100 ms delay after room data reaches the content view; onDestroy removes it.
     */
    private val initLiveRunnable = Runnable { initLive() }
    /**
     * True until the first onResume ends; the first resume does one-off work and delays the
     * content set-up.
     */
    var isFirst = true
    /**
     * The bottom layout starts inflating before super.onCreate, so the inflation overlaps the rest
     * of the activity's set-up.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        asynBottomView()
        super.onCreate(savedInstanceState)
    }

    /**
     * Registers the listeners that onDestroy later unregisters, works out the room id, and reads
     * start_time and gift_id from the launch ext.
     */
    override fun initView() {
        super.initView()
        // Kept in the companion, so it stays readable without an activity instance.
        extraHeight = StatusBarHeightUtil.getStatusBarHeight(this)
        // Read before any join starts, so it records whether the room singleton was already in a
        // room at launch.
        isFastIn = !RoomInstance.getInstance().isJoin
        LiveVoiceModel.getInstance().registerOnLiveVoiceModelListener(onLiveVoiceModelListener)
        RoomInstance.getInstance().registerOnChangedListener(onRoomChangedListener)
        RoomInstance.getInstance().registerOnExpandListener(onRoomExpandListener)
        RoomSongInstance.getInstance().registerOnSongListener(onRoomSongListener)
        RoomInstance.getInstance().registerOnNewMsgListener(this)
        // A missing room id means the activity was opened from a room summary and not from an
        // already-joined room; the id is then taken from "room_data".
        if (roomId <= 0) {
            val roomDataJson = intent.getStringExtra("room_data")
            if (!roomDataJson.isNullOrEmpty()) {
                roomJson = MoshiUtils.parseObject<RoomJson>(roomDataJson, RoomJson::class.java)
            }
            // Example: open() with a RoomJson whose room_id is 42 gives roomId 42, and liveJoin2
            // runs; with no room_data, roomId stays 0 and the activity finishes.
            roomId = if (roomJson != null) roomJson!!.room_id else 0L
            if (roomId <= 0) {
                finish()
            } else {
                liveJoin2()
            }
        }
        // Party rooms start with the room-clear flag reset.
        if (RoomInstance.getInstance().isPartyRoom) {
            RoomInstance.getInstance().isRoomClear = false
        }
        // mExt is parsed only here or in liveJoin2, whichever comes first; a parse failure is
        // swallowed and leaves startTime and giftId unchanged.
        if (ext == null && mExt != null && mExt != "null") {
            try {
                ext = JSONObject(mExt)
                startTime = ext!!.optLong("start_time", 0)
                giftId = ext!!.optLong("gift_id", 0)
            } catch (ignored: Exception) {
            }
        } else if (ext != null) {
            // ext was already set by liveJoin2 during this method, so only the two values are read
            // from it.
            try {
                startTime = ext!!.optLong("start_time", 0)
                giftId = ext!!.optLong("gift_id", 0)
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Layout inflated by the base activity for this screen.
     */
    override fun getLayoutResId(): Int = R.layout.activity_live_room

    /**
     * Guarded so repeated posts of initLiveRunnable, from initLiveContent and from join, run the
     * set-up once, and never after exit.
     */
    override fun initLive() {
        if (isExit || isInItLive) {
            return
        }
        isInItLive = true
        // When the room is initialised but its history is not, a ROOM_INIT message is added to the
        // content view before the base class starts the live session.
        if (RoomInstance.getInstance().isInit && !RoomInstance.getInstance()
                .isInitHistory
        ) live_content?.addInitMsg(
            LiveAction.ACTION_ROOM_INIT
        )
        // After the base set-up the content view becomes clickable and picks up the current
        // audio-mixing state and the gift view.
        super.initLive()
        live_content?.isEnableClick = true
        live_content?.updateudioMixingState(
            LiveVoiceModel.getInstance().musicModel.getAudioMixingState()
        )
        live_content?.initGiftNewView()
    }

    /**
     * Sends room detail to the content view, or schedules the content view's creation, and always
     * updates the background. A delayed call (the first resume) or a missing content view posts
     * initLiveContentRunnable and moves isInitView to 1. A later call with a content view pushes
     * the data straight in. While isInitView is 1, content data is skipped because the posted
     * runnable will read the current detail itself.
     */
    fun setRoomData(data: RoomDetailJson, isDelayed: Boolean) {
        if (isExit) {
            return
        }
        if (isInitView != 1) {
            if (!isDelayed && live_content != null) {
                live_content?.setRoomData(data)
            } else {
                isInitView = 1
                findViewById<LiveBgView>(R.id.liveBgView).post(initLiveContentRunnable)
            }
        }
        // Sing rooms show the song stage background, animated when a song is playing; other room
        // types show the room's cover with a default image and hide the second background layer.
        if (data.room_info.type == RoomInstance.TYPE_SING) {
            findViewById<LiveBgView>(R.id.liveBgView).startSongStageBg(RoomSongInstance.getInstance().isSonging)
        } else {
            findViewById<LiveBgView>(R.id.liveBgView).setBg(
                data.room_info.bg_cover_info,
                R.drawable.ic_room_bg_img_max
            )
            findViewById<LiveBgView>(R.id.liveBgView).hideIvBg2()
        }
    }

    /**
     * Runs from initLiveContentRunnable and adds the content view. In a joined room it needs the
     * stored room detail, fills the view, then schedules initLive. While a join is still pending
     * it lays the view out from roomJson's type and mic count; join later fills it, because
     * isInitView is already 2.
     */
    fun initLiveContent() {
        if (isExit) {
            return
        }
        // Set first, so a join that finishes after this point fills the view itself.
        isInitView = 2
        if (RoomInstance.getInstance().isJoin) {
            val data = RoomInstance.getInstance().roomDetailJson
            if (data == null) {
                return
            }
            addLiveContent()
            live_content?.setRoomData(data)
            // Runs initLive 100 ms after the data is set.
            findViewById<LiveBgView>(R.id.liveBgView)?.postDelayed(initLiveRunnable, 100)
        } else {
            addLiveContent()
            if (live_content != null) {
                // Without room detail, only the room type and seat count from the launch summary
                // are known, so the view builds its seats from these.
                live_content!!.updateRoomType(
                    roomJson?.type,
                    roomJson?.max_mic_cnt
                )
            }
            if (live_content != null) {
                live_content!!.initGod(roomJson?.max_mic_cnt)
            }

        }
    }

    /**
     * Called by the base class and by the room listener whenever room detail changes; updates only
     * reach the view while resumed and after the content view exists.
     */
    override fun setRoomData(roomDetailJson: RoomDetailJson) {
        if (isResume && isInitView == 2) {
            setRoomData(roomDetailJson, false)
        }
    }

    /**
     * Passes room messages to the content view only when they belong to the room this activity
     * shows and the activity has not exited.
     */
    override fun onNewMsg(type: Int, data: String, time: Long) {
        val roomId = RoomInstance.getInstance().roomId
        val roomId2 = this.roomId
        // The room singleton may already be in another room, so its id is compared with this
        // activity's id.
        if (roomId != null && roomId == roomId2 && !isExit) {
            // Allow-list: a type missing here is dropped by the early return. Some types appear as
            // bare numbers and not as LiveAction constants; a new message type must be added here
            // before the content view can receive it.
            if (type != LiveAction.ACTION_EFFECT_SWITCH && type != LiveAction.ACTION_EMOJI
                && type != LiveAction.ACTION_ROOM_INIT && type != LiveAction.ACTION_BULLET
                && type != LiveAction.ACTION_FOLLOW && type != LiveAction.ACTION_FORBID
                && type != LiveAction.ACTION_GIFT && type != LiveAction.ACTION_GIFT_ALL
                && type != LiveAction.ACTION_GIFT_NOTIFY && type != LiveAction.ACTION_SYSTEM_MSG
                && type != LiveAction.ACTION_ROOM_OUT && type != LiveAction.ACTION_ROOM_IN
                && type != LiveAction.ACTION_GAME_TOUZI && type != LiveAction.ACTION_GAME_SHUZI
                && type != LiveAction.ACTION_CLEAR_BULLET && type != LiveAction.ACTION_TURNTABLE_CREATE
                && type != LiveAction.ACTION_TURNTABLE_START && type != LiveAction.ACTION_TURNTABLE_STOP
                && type != LiveAction.ACTION_TURNTABLE_JOIN && type != LiveAction.ACTION_TURNTABLE_PUSH
                && type != LiveAction.ACTION_BOX && type != 30012
                && type != LiveAction.ACTION_WORLD_PUSH && type != 30013
                && type != LiveAction.ACTION_BOX_BULLET && type != LiveAction.ACTION_BULLET_WELCOME
                && type != LiveAction.ACTION_FOLLOWED && type != LiveAction.ACTION_MISSION_COMPLETE
                && type != LiveAction.ACTION_BULLET_THANK_EMOJI && type != LiveAction.ACTION_BULLET_FOLLOW_SUCCESS
                && type != LiveAction.ACTION_BULLET_NEW_GIFT && type != LiveAction.ACTION_BULLET_WELCOM_NEW
                && type != LiveAction.ACTION_JOIN_SUCCESS && type != LiveAction.ACTION_ROOM_UPGRADE
                && type != LiveAction.ACTION_RED_PACKET && type != LiveAction.ACTION_IMG_BULLET
                && type != LiveAction.ACTION_FLY_BULLET && type != LiveAction.ACTION_LUCK_FLY
                && type != LiveAction.ACTION_FLY_GENER_BULLET && type != LiveAction.ACTION_GIFT_REMAIN
                && type != LiveAction.ACTION_GUIZU_NOTIFT && type != LiveAction.ACTION_WORLD_RED_PACKET
                && type != LiveAction.ACTION_LUCKY_TURNTABLE && type != LiveAction.关注消息
                && type != LiveAction.ACTION_GIFT_RECV && type != LiveAction.LUDO_GAME_MESSAGE
                && type != LiveAction.ACTION_FOLLOW_IN_ROOM && type != LiveAction.ACTION_FOLLOW_UP_MIC
                && type != LiveAction.ACTION_ROCKET_BULLET && type != LiveAction.ACTION_ROCKET_BOX
                && type != LiveAction.ACTION_ROCKET_PLAY && type != LiveAction.ACTION_ROCKET_RESULT
                && type != LiveAction.ACTION_TASK_REFRESH && type != LiveAction.ACTION_ROCKET_UPDATE
                && type != LiveAction.ACTION_PK_RESULT && type != LiveAction.ACTION_COFFER
                && type != LiveAction.ACTION_COFFER_HIDE && type != LiveAction.ACTION_PK_UPDATE
                && type != LiveAction.INVITE_INTER_GAME && type != LiveAction.UPDATA_GAME_STATUS
                && type != LiveAction.ACTION_OPEN_CENTER_WEB && type != LiveAction.ACTION_BULLET_LINK
                && type != LiveAction.ACTION_ENTER_OFFICE_LUDO_GAME && type != LiveAction.ACTION_PROPS
                && type != LiveAction.ACTION_GIFT_BOX_BULLET && type != 30014 && type != 30015
                && type != LiveAction.ACTION_INVITE_JOIN_PK && type != LiveAction.ACTION_INVITE_SUCCESSED
                && type != LiveAction.ACTION_PK_ROOM_UPDATE && type != LiveAction.ACTION_PK_ROOM_REFUSE
                && type != LiveAction.ACTION_WEB_MESSAGE && type != LiveAction.ACTION_PK_FIRST_BLOOD
                && type != LiveAction.ACTION_PK_BOMB && type != LiveAction.ACTION_PK_DRINKS
                && type != LiveAction.ACTION_PK_MEDICALBOX_START && type != LiveAction.ACTION_PK_MEDICALBOX_RES
                && type != LiveAction.ACTION_PK_ACCEPT_OTHER && type != LiveAction.ACTION_PK_REFUSE_OTHER
                && type != LiveAction.ACTION_PK_SEND_REQUEST && type != LiveAction.ACTION_PK_CANCEL
                && type != LiveAction.ACTION_PK_NO_DISPOSE && type != LiveAction.ACTION_PK_MATCH
                && type != LiveAction.ACTION_PK_VIP_UP && type != LiveAction.UPDATE_BANNER_GAME_TAG
                && type != LiveAction.ACTION_PICK_SONG_NUM_CHANGE && type != LiveAction.ACTION_SONG_TOP
                && type != LiveAction.ACIONT_PROFILE_GUIDE && type != LiveAction.ACIONT_BROADCAST_BUBBLE
                && type != LiveAction.ACTION_LUCKLY_GAME_BANNER && type != LiveAction.ACTION_SHOW_PICK_ANIMATION
                && type != LiveAction.TWO_ROOM_TASK && type != LiveAction.BIRTHDAY_ROOM_LIKE
                && type != LiveAction.ROOM_AVARD_DIALOG && type != 2015 && type != 2016
                && type != LiveAction.UPDATE_BOSS_SEAT && type != LiveAction.DATING_STATUS_UPDATE
                && type != LiveAction.DATING_SWITCH_TARGET && type != LiveAction.DATING_FUNCTION_SWITCH
                && type != LiveAction.REWARD_POPUP && type != 1048 && type != 1030 && type != 1028
                && type != 2022 && type != 2026 && type != 2025 && type != 2023 && type != 2028
                && type != 2029 && type != 2030 && type != 2031 && type != 2032 && type != 2033
                && type != 2034 && type != 2035 && type != 2039 && type != 2040 && type != 2041
                && type != 2042 && type != 2043 && type != 2044
                && type != LiveAction.ACTION_PK_ROOM_RESULT && type != 1031 && type != 1032
                && type != 1034 && type != 1035 && type != 1037 && type != 1036 && type != 1038
                && type != 1039 && type != LiveAction.ACTION_NEW_USER_JOIN && type != 20001
                && type != 20002 && type != 20003 && type != 20004 && type != 20005 && type != 20006
                && type != LiveAction.SHARE_ROOM_GROUP
            ) {
                return
            }
            // Only allow-listed types of the current room reach this call.
            live_content?.onMsg(type, data)
        }
    }

    /**
     * Parsed messages go to the content view without a room or exit check.
     */
    override fun onNewMsg(type: Int, msgJson: MsgJson, data: String?) {
        live_content?.onNewMsg(type, msgJson)
    }

    /**
     * Passes room-state changes from the room singleton to the background and content view; most
     * callbacks do nothing once the activity has exited.
     */
    private val onRoomChangedListener: BaseRoomInstance.OnRoomChangedListener =
        object : BaseRoomInstance.OnRoomChangedListener() {
            // Each code in type_list picks a field of the message to apply, and one message may
            // carry several codes.
            override fun updateInfoMsg(infoMsg: RoomInfoMsgJson) {
                val type_list = infoMsg.type_list
                if (!this@LiveRoomActivity.isExit && type_list != null && !type_list.isEmpty()) {
                    // Code 6 changes the background cover, 5 the income, 3 the member count, 2 the
                    // online members, and 1 the mic room info.
                    if (type_list.contains(6)) findViewById<LiveBgView>(R.id.liveBgView).setBg(
                        infoMsg.bg_cover_info,
                        R.drawable.ic_room_bg_img_max
                    )
                    if (type_list.contains(5)) live_content?.setIncome(
                        infoMsg.income
                    )
                    if (type_list.contains(3)) live_content?.setMemberCnt(
                        infoMsg.member_cnt
                    )
                    if (type_list.contains(2)) live_content?.setOnlineMembers(
                        infoMsg.online_members
                    )
                    if (type_list.contains(1)) live_content?.setMicRoomInfo(
                        infoMsg.mic_room_info
                    )
                }
            }

            override fun updateMic(micJson: MicJson) {
                if (!this@LiveRoomActivity.isExit) {
                    live_content?.updateMic(micJson)
                }
            }

            override fun updateBirthdayMsg(birthdayLikeMsgJson: BirthdayLikeMsgJson) {
                if (!this@LiveRoomActivity.isExit) {
                    live_content?.updateBirthdayMsg(birthdayLikeMsgJson)
                }
            }

            // Forwarded without an exit check.
            override fun onApplyMic(micPos: Int) {
                live_content?.onApplyMic()
            }

            // Routes through the one-argument setRoomData, so the update is applied only while
            // resumed with the content view built.
            override fun updateDetail(newsDetailJson: RoomDetailJson) {
                if (!this@LiveRoomActivity.isExit) {
                    this@LiveRoomActivity.setRoomData(
                        newsDetailJson
                    )
                }
            }

            override fun voiceChange(micJson: MicJson) {
                if (!this@LiveRoomActivity.isExit) {
                    live_content?.voiceChange(micJson)
                }
            }

            override fun muteChange(isRoomMute: Boolean) {
                if (!this@LiveRoomActivity.isExit) {
                    live_content?.setVoiceOff()
                }
            }

            // Closes the screen when the finished room is this one, or when the singleton is no
            // longer in any room.
            override fun onFinish(room_id: Long) {
                if (!this@LiveRoomActivity.isExit && (room_id == this@LiveRoomActivity.roomId || !RoomInstance.getInstance().isJoin)) {
                    exit()
                }
            }
        }
    /**
     * Extra room features (groups, turntable, PK, 3D dress status); each override calls the
     * superclass and then updates the content view.
     */
    private val onRoomExpandListener: RoomInstance.OnRoomExpandListener =
        object : RoomInstance.OnRoomExpandListener() {
            override fun updateJoinGroup() {
                super.updateJoinGroup()
                live_content?.updateJoinGroup()
            }

            override fun updateFollowGroup() {
                super.updateJoinGroup()
                live_content?.updateFollowGroup()
            }

            override fun setTurntableInfo(
                turntable_info: TurntableInfoJson?,
                isInTurntable: Boolean
            ) {
                super.setTurntableInfo(turntable_info, isInTurntable)
                live_content?.refreshTurntable(isInTurntable)
            }

            override fun updatePK(pkUpdateJson: PkUpdateJson) {
                super.updatePK(pkUpdateJson)
                if (!this@LiveRoomActivity.isExit) {
                    live_content?.updatePK(pkUpdateJson)
                }
            }

            override fun updatePKRoom(pkUpdateJson: PkRoomInfoJson?) {
                super.updatePKRoom(pkUpdateJson)
                if (!this@LiveRoomActivity.isExit) {
                    live_content?.updatePKRoom(pkUpdateJson)
                }
            }

            override fun updateGameRoomRed() {
                super.updateGameRoomRed()
            }

            // While rush mode is open, the background's dress status is left unchanged.
            override fun updateDress3dStatus(status: Int) {
                super.updateDress3dStatus(status)
                live_content?.updateDress3dStatus(status)
                if (!RoomSongInstance.getInstance().isOpenRush) {
                    findViewById<LiveBgView>(R.id.liveBgView).dress3dStatus = status
                }
            }
        }
    /**
     * Song-room events: the song PK panel and the stage background follow the song singleton.
     */
    private val onRoomSongListener: RoomSongInstance.OnRoomSongListener =
        object : RoomSongInstance.OnRoomSongListener() {
            override fun updateSongPk(pk_song_info: PkSongInfoJson?) {
                super.updateSongPk(pk_song_info)
                live_content?.updateSongPk(pk_song_info)
            }

            // The stage background starts animating as soon as a song starts loading.
            override fun startLoadingSong(songSearchItemJson: SongSearchItemJson?) {
                super.startLoadingSong(songSearchItemJson)
                findViewById<LiveBgView>(R.id.liveBgView).startSongStageBg(true)
            }

            override fun updateLiveBg() {
                findViewById<LiveBgView>(R.id.liveBgView).startSongStageBg(RoomSongInstance.getInstance().isSonging)
            }
        }

    /**
     * EventBus handler on the main thread: after a charge succeeds, the content view is told and
     * any open gift sheet is closed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun chargeSuccess(event: ChargeSuccessEvent) {
        live_content?.chargeSuccess()
        val sheet = live_content?.giftSheet
        if (sheet != null && sheet.isShow) {
            sheet.dismiss()
        }
    }

    /**
     * On the first resume this starts the layout pre-inflation and logs how long the room took to
     * open. It then fills or schedules the content, resumes the views, and opens a gift sheet
     * asked for by the launch ext.
     */
    override fun onResume() {
        super.onResume()
        if (isFirst) {
            // asynView1 chains asynView2 when it finishes, so both batches start from here once.
            asynView1()
            // Time since open() set lastInRoomTime; example: open at t=10 000 ms and first resume
            // at t=10 800 ms log 800 ms.
            val past = System.currentTimeMillis() - OpenRoomUtils.lastInRoomTime
            LiveLogUtils.addStartTimeLog(this, past)
            HiyaUtils.updateStartRoomTime(past.toInt())
            // start_time comes from the launch ext; a zero value skips the profiling report, and
            // action_time is measured from it.
            if (startTime != 0L) {
                val obj = JSONObject()
                obj.put("tag", "In_Room")
                obj.put("is_fast_in", isFastIn)
                obj.put("action_time", System.currentTimeMillis() - startTime)
                HiyaProfilerPlugin.report(obj)
            }
        }
        // Everything below needs a live screen, but the first-resume logging above still runs
        // after exit.
        if (isExit) {
            return
        }
        // With room detail already stored, the first resume passes isFirst as isDelayed, so the
        // content set-up is posted instead of run inline.
        val data = RoomInstance.getInstance().roomDetailJson
        if (data != null) {
            setRoomData(data, isFirst)
        } else if (roomJson != null && isInitView == 0) {
            // The join is still pending but the launch summary is known, so the content view is
            // built early from roomJson.
            findViewById<LiveBgView>(R.id.liveBgView).post(initLiveContentRunnable)
            isInitView = 1
        }
        // Resume order: voice-off state, background, content, then the singleton's mute shield is
        // reset.
        live_content?.setVoiceOff()
        findViewById<LiveBgView>(R.id.liveBgView).onResume()
        live_content?.onResume()
        RoomInstance.getInstance().resetshieldRoomMute()
        isFirst = false
        // The gift sheet opens once for the gift id from ext; clearing it stops later resumes from
        // opening it again.
        if (giftId != 0L) {
            GiftUtils.openGiftSheet(giftId, RoomInstance.getInstance().roomId ?: 0L, this)
            giftId = 0L
        }
    }

    /**
     * When a sheet closes, the content view checks whether to show the rush guide.
     */
    override fun sheetUpdate(isShow: Boolean) {
        super.sheetUpdate(isShow)
        if (!isShow) {
            live_content?.checkRushGuideNeedShow()
        }
    }

    /**
     * The background and content pause before the base activity.
     */
    override fun onPause() {
        findViewById<LiveBgView>(R.id.liveBgView).onPause()
        this.live_content?.onPause()
        super.onPause()
    }

    /**
     * Undoes everything the activity started: pending posts on the background view, the content
     * view, audio mute, and each listener from initView.
     */
    override fun onDestroy() {
        super.onDestroy()
        LiveLogUtils.stopStartTimeLog()
        // These runnables were posted on the background view; removing them stops them from
        // running on a destroyed activity.
        findViewById<LiveBgView>(R.id.liveBgView)?.removeCallbacks(openBoxRunnable)
        findViewById<LiveBgView>(R.id.liveBgView)?.removeCallbacks(initLiveContentRunnable)
        findViewById<LiveBgView>(R.id.liveBgView)?.removeCallbacks(initLiveRunnable)
        live_content?.destroy()
        // The voice player is unmuted when leaving the room screen.
        VoicePlayer.getInstance().unMute()
        RoomInstance.getInstance().unregisterOnNewMsgListener(this)
        LiveVoiceModel.getInstance().unregisterOnLiveVoiceModelListener(
            onLiveVoiceModelListener
        )
        RoomInstance.getInstance().unregisterOnChangedListener(onRoomChangedListener)
        RoomInstance.getInstance()
            .unregisterOnExpandListener(onRoomExpandListener)
        RoomSongInstance.getInstance()
            .unregisterOnSongListener(onRoomSongListener)
        // Invoked only when a group-room listener has been set.
        HiyaBase.clearGroupRoomListener?.invoke()
    }

    /**
     * Voice engine callbacks: audio-mixing state and speaker volumes go to the content view.
     */
    private val onLiveVoiceModelListener: LiveVoiceModel.OnLiveVoiceModelListener =
        object : LiveVoiceModel.OnLiveVoiceModelListener() {
            override fun updateudioMixingState(audioMixingState: Int) {
                live_content?.updateudioMixingState(audioMixingState)
            }

            // The room singleton is told when the voice channel join succeeds.
            override fun onJoinChannelSuccess() {
                RoomInstance.getInstance().liveVoiceJoinSuccess()
            }

            // Volume indications redraw speakers only while resumed, but every callback marks that
            // someone has spoken in the room.
            override fun stat(mids: MutableList<Long>?) {
                if (isResume) {
                    live_content?.onVolumeChanged(mids)
                }
                RoomInstance.getInstance().hasSpeakInRoom = 1
            }
        }
    /**
     * Opens the guess-box web page from the live config; posted by joinRoom and removed in
     * onDestroy.
     */
    private val openBoxRunnable = Runnable {
        HiyaBase.openActivityByUrl(
            this@LiveRoomActivity, LiveConfig.liveConfig.web_url_config?.guessbox_url
        )
    }

    /**
     * Runs once the room is joined: checks the charge rule, offers the turntable game sheet and,
     * for launch type 2, opens the guess-box page after 500 ms.
     */
    override fun joinRoom() {
        ChargeRuleUtils.checkRule(this, 4)
        live_content?.showTurntableGameSheet()
        // mType is read from the launch ext in addLiveContent.
        if (mType == 2) {
            findViewById<LiveBgView>(R.id.liveBgView)?.postDelayed(openBoxRunnable, 500)
        }
    }

    /**
     * Back press in priority order: the gift sheet, other open sheets, the join loading overlay,
     * then leaving the room or showing the keep-or-exit choice.
     */
    override fun onBackPressed() {
        val gift_sheet = findViewById<LiveGiftSheet>(R.id.id_live_gift_sheet)
        if (gift_sheet != null && gift_sheet.isShow) {
            gift_sheet.dismiss()
            return
        }
        // Stops here when one of the open sheets consumes the back press.
        if (BaseParentSheet.onBackPressed(this, true)) {
            return
        }
        // While the join request is loading, back does nothing.
        if (findViewById<FrameLayout>(R.id.loadingProgressBar).visibility == View.VISIBLE) {
            return
        }
        // isEnableBack turns true only in join; before that, back leaves the room at once and
        // clears the room singleton.
        if (!isEnableBack) {
            isExit = true
            live_content?.isExit = true
            RoomInstance.getInstance().clear()
            super.onBackPressed()
        } else if (roomKeepAndExitView.visibility == View.VISIBLE) {
            // A second back press while the choice is shown closes it.
            roomKeepAndExitView.hideKeepAndExit()
        } else {
            // Accessing roomKeepAndExitView creates it on first use.
            live_content?.isShowExit = true
            roomKeepAndExitView.showKeepAndExit()
        }
    }

    /**
     * Click type 1 asks for storage and camera permission and then opens the single image picker
     * for an image bullet; other types are ignored here.
     */
    override fun onContentClick(type: Int) {
        if (type == 1) {
            PermissionProxy.with(this, object : PermissionProxyListener {
                override fun onGranted() {
                    MatisseHelper.openForSingleStaticImageSelect(
                        this@LiveRoomActivity,
                        reqCodeSelectPicture,
                        false,
                        MatisseActivity::class.java
                    )
                }

                // A denial shows a toast and reports the denied permissions.
                override fun onDenied(permissions: List<String>, isPermanent: Boolean) {
                    ToastUtil.showLENGTH_SHORT(R.string.turn_on_storage_to_preview_images)
                    PermissionEvent.report(2, permissions)
                }

                override fun onSettingBack() {}
            }).title(getString(R.string.turn_on_storage_to_preview_images))
                .permissions(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                )
                .needGoSetting(true)
                .start()
        }
    }

    /**
     * Request code shared by the picker launch and onActivityResult.
     */
    private val reqCodeSelectPicture = 100
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful picker result is used, and from it only the first selected image.
        if (resultCode == Activity.RESULT_OK && requestCode == reqCodeSelectPicture) {
            val selectDate =
                MatisseHelper.obtainLocalResult(data) as ArrayList<LocalMedia>
            if (selectDate.isNotEmpty()) {
                val localMedia = selectDate[0]
                sendImageBullet(localMedia)
            }
        }
    }

    /**
     * Uploads the chosen image and then sends it to the current room as an image bullet. A loading
     * dialog covers the upload and is dismissed in both callbacks unless the activity is gone.
     */
    private fun sendImageBullet(localMedia: LocalMedia) {
        Loading.showLoading(this@LiveRoomActivity)
        Uploader("live_bullet").upload(
            arrayListOf(localMedia),
            "live_bullet", null,
            object : UploadFinishCallback {
                override fun onUploadFinished(
                    videoIds: List<Long?>?,
                    imgIds: List<Long?>?,
                    medias: ArrayList<LocalMedia?>?
                ) {
                    // The upload can finish after the activity is destroyed; the dialog and the
                    // request are then skipped.
                    if (isActivityDestroyed) {
                        return
                    }
                    Loading.dismiss(this@LiveRoomActivity)
                    // When the upload returns no image id, nothing is sent and no message is
                    // shown.
                    if (!imgIds.isNullOrEmpty()) {
                        val imgId = imgIds[0]
                        // Sends the image id with the picked image's width and height; the request
                        // is bound to the activity lifecycle, success is ignored, and errors show
                        // a toast.
                        roomApi
                            .liveSendImgDmk(
                                RoomInstance.getInstance().roomId,
                                imgId!!,
                                localMedia.width,
                                localMedia.height
                            )
                            .mainThread()
                            .compose(
                                bindUntilEvent<EmptyJson>()
                            )
                            .subscribe(
                                { emptyJson: EmptyJson ->
                                },
                                { throwable: Throwable ->
                                    ToastUtil.showLENGTH_SHORT(throwable)
                                }
                            )
                    }
                }
                // The error toast shows even when the activity is already destroyed.
                override fun onUploadFailed(ex: Throwable) {
                    ToastUtil.showLENGTH_SHORT(ex)
                    if (!isActivityDestroyed) {
                        Loading.dismiss(this@LiveRoomActivity)
                    }
                }
            }
        )
    }

    override fun onClick(v: View) {}
    override fun onFailure() {

    }

    override fun onRetry() {

    }


    /**
     * Turntable push messages go to the content view's push view when both exist.
     */
    override fun insertOnTurnTablePush(data: PushMsgJson?) {
        data?.run {
            liveContentView?.live_push_view?.run {
                this.onTurnTablePush(data)
            }
        }
    }

    /**
     * Hold pre-inflated views when a batch finishes before live_content exists; keys are the
     * layout ids.
     */
    var asynLayoutViewMap1: ArrayMap<Int, View>? = null
    var asynLayoutViewMap2: ArrayMap<Int, View>? = null
    /**
     * First batch of layouts inflated off the main thread by asynView1.
     */
    val asynLayoutIds1 = arrayOf(
        R.layout.view_live_announcement,
        R.layout.view_live_emoji,
        R.layout.view_live_input
    )
    /**
     * Second batch, inflated by asynView2 after the first one finishes.
     */
    val asynLayoutIds2 = arrayOf(
        R.layout.view_blind_gift_msg,
        R.layout.view_gift_msg_new_item,
        R.layout.view_live_enter
    )

    /**
     * Asks the server to join roomId and shows the loading overlay until it answers. Success goes
     * to join. Error -2004 opens the password sheet, -2003 shows the server message with only an
     * OK button that exits, and any other error offers Exit or Retry.
     */
    fun liveJoin2() {
        // ext may still be unparsed when this runs from initView before the ext block below it, so
        // it is parsed here as well.
        if (ext == null && mExt != null && mExt != "null") {
            try {
                ext = JSONObject(mExt)
            } catch (ignored: Exception) {
            }
        }
        val joinExt = OpenRoomUtils.getJoinExt(ext)
        // The overlay also blocks the back key, as onBackPressed shows.
        findViewById<FrameLayout>(R.id.loadingProgressBar).visibility = View.VISIBLE
        roomApi.liveJoin2(
            roomId,
            mFrom,
            ext = joinExt?.toString()
        )
            .mainThread()
            .compose(this.bindUntilEvent())
            .progressSubscribe(
                { roomDetailJson ->
                    join(roomDetailJson)
                },
                false,
                { throwable ->
                    findViewById<FrameLayout>(R.id.loadingProgressBar).visibility = View.GONE
                    // Closing the password sheet leaves the room.
                    if (throwable is ClientErrorException && throwable.errCode() == -2004) {
                        //需要输入房间密码
                        PasswordJoinSheet(this@LiveRoomActivity, mFrom, roomId, ext, success = {

                        }, close = {
                            exit()
                        }).showOption()
                    } else if (throwable is ClientErrorException && throwable.errCode() == -2003) {
                        // Not cancelable, so the user can only confirm and leave.
                        GLAlertDialog.Builder(this@LiveRoomActivity)
                            .setMessage(throwable.message)
                            .setCancelable(false)
                            .setCancelVisibility(View.GONE)
                            .setConfirm(R.string.ok) {
                                exit()
                            }.show()
                    } else {
                        //其他错误
                        GLAlertDialog.Builder(this@LiveRoomActivity)
                            .setMessage(
                                ToastUtil.convertExceptionMessage2(throwable),
                                getString(R.string.Tips)
                            )
                            .setCancelable(false)
                            .setCancel(R.string.Exit) { exit() }
                            .setConfirm(getString(R.string.retry).capitalize()) { liveJoin2() }.show()
                    }
                }
            )
    }

    /**
     * Applies a successful join: checks the room id, stores the detail in the room singleton and
     * starts the room session. It fills the content view if it already exists, then opens a
     * deeplink or welcome page.
     */
    fun join(data: RoomDetailJson) {
        // A detail for another room, or one without an id, closes the screen.
        if (data.room_id == null || data.room_id != roomId) {
            finish()
        } else {
            findViewById<FrameLayout>(R.id.loadingProgressBar).visibility = View.GONE
            LiveConfig.liveConfig.rel_member = data.rel_member
            RoomInstance.getInstance().activity_info = data.activity_info
            LiveConstants.startTs = System.currentTimeMillis()
            // From now on back shows the keep-or-exit choice instead of leaving at once.
            isEnableBack = true
            // The detail must be stored before join, and initLiveContent reads it from the
            // singleton later when the content view is not built yet.
            RoomInstance.getInstance().setData(data)
            RoomInstance.getInstance().join(ext, true, data.sdk_type)
            // With the content view already built, it is filled here and initLive runs 100 ms
            // later; otherwise initLiveContent does both once posted.
            if (isInitView == 2) {
                setRoomData(data)
                findViewById<LiveBgView>(R.id.liveBgView)?.postDelayed(initLiveRunnable, 100)
            }
            // The server's deeplink wins; without one, a non-empty game_slos_url from ext opens
            // the greedy sheet, and failing that greedy_scheme is opened.
            if (!data.deeplink_scheme.isNullOrEmpty()) {
                HiyaBase.openActivityByUrl(this, data.deeplink_scheme)
            } else {
                ext?.optString("game_slos_url")?.run {
                    if (this.isNNNEmpty()) {
                        HiyaBase.showRoomGreedySheet(
                            this@LiveRoomActivity,
                            url = this,
                            event_from = "welcome_gift"
                        )
                    } else {
                        ext?.optString("greedy_scheme")?.run {
                            if (this.isNNNEmpty()) {
                                HiyaBase.openActivityByUrl(this@LiveRoomActivity, this)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the content view once and attaches whatever finished early: the bottom view, the
     * pre-inflated layouts and launch options from mExt.
     */
    fun addLiveContent() {
        if (live_content != null) {
            return
        }
        live_content = LiveContentView(this)
        live_content!!.roomId = roomId
        live_content?.onContentClickListener = this
        // The bottom view is used here only if its inflation already finished; otherwise
        // asynBottomView hands it over later.
        if (liveBottomView != null) {
            live_content?.initBottomView(liveBottomView!!)
        }
        findViewById<FrameLayout>(R.id.fl_content).addView(
            live_content,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
        )
        // A missing or invalid mExt makes the constructor throw and skips this whole block,
        // including mType, follow and deeplink handling.
        try {
            val jsonObject = JSONObject(mExt)
            mType = jsonObject.optInt("type")
            // Launch type 3 carries an rid for the content view.
            if (mType == 3) {
                val rid = jsonObject.optLong("rid")
                live_content?.rid = rid
            }
            val follow_mid = jsonObject.optLong(OpenRoomVar.FOLLOW_MID)
            // Following oneself is ignored; for someone else, is_up_mic defaults to true when
            // absent.
            val isSelf = HiyaBase.isSelf(follow_mid)
            if (!isSelf) {
                live_content?.follow_mid = follow_mid
                val is_up_mic = jsonObject.optBoolean(OpenRoomUtils.IS_UP_MIC, true)
                live_content?.isUpMic = is_up_mic
            }
            // On the fast path (room already joined) join never runs, so the deeplink or welcome
            // page is opened here instead, taking the deeplink from ext.
            if (RoomInstance.getInstance().isJoin) {
                val deeplink = jsonObject.optString(OpenRoomUtils.DEEPLINK_SCHEME)
                if (deeplink.isNotEmpty()) {
                    HiyaBase.openActivityByUrl(this, deeplink)
                } else {
                    ext?.optString("game_slos_url")?.run {
                        if (this.isNNNEmpty()) {
                            HiyaBase.showRoomGreedySheet(
                                this@LiveRoomActivity,
                                url = this,
                                event_from = "welcome_gift"
                            )
                        } else {
                            ext?.optString("greedy_scheme")?.run {
                                if (this.isNNNEmpty()) {
                                    HiyaBase.openActivityByUrl(this@LiveRoomActivity, this)
                                }
                            }
                        }
                    }
                }
            }
        } catch (ignored: Exception) {
        }
        // Layouts pre-inflated before the content view existed are handed over now.
        asynLayoutViewMap1?.let {
            live_content?.addAsynView(it)
        }
        asynLayoutViewMap2?.let {
            live_content?.addAsynView2(it)
        }
        // onResume may have run before this view existed, so it is resumed here to catch up.
        if (isResume) {
            live_content?.onResume()
        }
    }

    /**
     * Inflates the bottom bar on an io thread without a parent; the result arrives on the main
     * thread and is dropped once the lifecycle binding ends.
     */
    fun asynBottomView() {
        Observable.unsafeCreate { subscriber: Subscriber<in View?> ->
            val layoutInflater =
                LayoutInflater.from(this@LiveRoomActivity)
            val view = layoutInflater.inflate(
                R.layout.layout_live_room_content_bottom,
                null
            )
            subscriber.onNext(view)
            subscriber.onCompleted()
        }
            .subscribeOn(Schedulers.io())
            .compose(
                bindUntilEvent<Any>()
            )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { view: Any ->
                if (live_content != null) {
                    // Handed over directly when the content view exists, otherwise kept for
                    // addLiveContent.
                    live_content!!.initBottomView((view as View))
                } else {
                    liveBottomView = view as View
                }
            }
    }

    /**
     * Inflates the first layout batch on an io thread and then starts the second; each batch ends
     * up either in the content view or in its map field.
     */
    fun asynView1() {
        Observable.unsafeCreate { subscriber: Subscriber<in ArrayMap<Int, View?>?> ->
            val layoutInflater =
                LayoutInflater.from(this@LiveRoomActivity)
            val viewMap = ArrayMap<Int, View?>()
            for (id in asynLayoutIds1) {
                val view = layoutInflater.inflate(id, null)
                viewMap[id] = view
            }
            subscriber.onNext(viewMap)
            subscriber.onCompleted()
        }
            .subscribeOn(Schedulers.io())
            .compose(
                bindUntilEvent<Any>()
            )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { map: Any ->
                val asynLayoutViewMap = map as ArrayMap<Int, View>
                if (live_content != null) {
                    live_content!!.addAsynView(asynLayoutViewMap)
                } else {
                    asynLayoutViewMap1 = asynLayoutViewMap
                }
                // Started only after the first batch arrives, so the two batches inflate one after
                // the other.
                asynView2()
            }
    }

    /**
     * Second batch, same hand-off as asynView1 but through addAsynView2.
     */
    fun asynView2() {
        Observable.unsafeCreate { subscriber: Subscriber<in ArrayMap<Int, View?>?> ->
            val layoutInflater =
                LayoutInflater.from(this@LiveRoomActivity)
            val viewMap = ArrayMap<Int, View?>()
            for (id in asynLayoutIds2) {
                val view = layoutInflater.inflate(id, null)
                viewMap[id] = view
            }
            subscriber.onNext(viewMap)
            subscriber.onCompleted()
        }
            .subscribeOn(Schedulers.io())
            .compose(
                bindUntilEvent<Any>()
            )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { map: Any ->
                val asynLayoutViewMap = map as ArrayMap<Int, View>
                if (live_content != null) {
                    live_content!!.addAsynView2(asynLayoutViewMap)
                } else {
                    asynLayoutViewMap2 = asynLayoutViewMap
                }
            }
    }

    /**
     * Leaves the room screen: the content view is marked exited and destroyed, then the activity
     * finishes and isExit is set.
     */
    fun exit() {
        live_content?.isExit = true
        live_content?.destroy()
        finish()
        isExit = true
    }

    /**
     * The keep-or-exit view's actions are handled by separate action objects that receive this
     * activity.
     */
    private fun onFloatingAction() = LiveRoomKeepAndExitAction(this).invoke()

    private fun hideRoomKeepAndExitAction() = LiveRoomHideExitAction(this).invoke()

    /**
     * Created on first access and added to the keep-and-exit container at that time; it carries
     * the room id and three callbacks.
     */
    val roomKeepAndExitView: RoomKeepAndExitView by lazy {
        val view = RoomKeepAndExitView(this).apply {
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            roomId = this@LiveRoomActivity.roomId
            // Floating keeps the room in a floating window, exit leaves the room, and hide closes
            // the choice.
            onFloating = {
                onFloatingAction()
            }
            onExit = {
                LiveRoomLeaveAction(this@LiveRoomActivity).invoke()
            }
            hide = {
                hideRoomKeepAndExitAction()
            }
        }
        findViewById<FrameLayout>(R.id.fl_keep_and_exit).addView(view)
        view
    }

    companion object {
        /**
         * Status bar height, set in initView.
         */
        var extraHeight = 0

        /**
         * Starts the room screen. The start time recorded here is measured against in the first
         * onResume, and any floating room view is removed after the start.
         */
        @JvmStatic
        fun open(
            context: Context,
            from: String = "",
            ext: String? = null,
            isJoin: Boolean = false,
            roomJson: RoomJson? = null
        ) {
            OpenRoomUtils.lastInRoomTime = System.currentTimeMillis()
            val intent = Intent(context, LiveRoomActivity::class.java)
            intent.putExtra("from", from)
            // ext reaches the activity as mExt and is parsed in initView or liveJoin2.
            intent.putExtra("ext", ext)
            intent.putExtra("isJoin", isJoin)
            // The summary is passed as JSON and read back in initView when no room id is known.
            if (roomJson != null) {
                intent.putExtra("room_data", MoshiUtils.toJSONString(roomJson))
            }
            context.startActivity(intent)
            FloatingView.get().remove(true)
        }
    }



}
