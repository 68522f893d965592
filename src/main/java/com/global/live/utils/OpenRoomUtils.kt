/*
 * Opens live audio rooms from anywhere in the app. Before it does, it checks for a recent tap, no
 * network, no login and another open still in progress. The usual path runs openRoom (confirm
 * leaving a mic seat elsewhere), then openRoomReal (checks, reuse of an already joined room),
 * getPermission (microphone), and joinRoomDetail. joinRoomDetail either launches the room screen
 * straight from a passed RoomJson or calls the join API and hands the result to inRoom, which
 * switches the shared RoomInstance and starts LiveRoomActivity. Shared state is kept in this
 * object and in OpenRoomVar: click and start timestamps, the isLoading flag, and the inRoom
 * callback, which openRoomReal stores and the launching paths invoke. getJoinExt reduces the
 * caller's ext JSON to the keys sent to the server.
 */
package com.global.live.utils

import android.app.Activity
import android.content.Context
import android.view.View
import com.global.base.HiyaBase
import com.global.base.RoomEventInstance
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.MicJson
import com.global.base.json.live.RoomDetailJson
import com.global.base.json.live.RoomJson
import com.global.base.utils.ActivityUtils
import com.global.base.utils.LiveLogUtils
import com.global.base.utils.NetUtils
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.ToastUtil
import com.global.live.analytics.PermissionEvent
import com.global.live.api.room.RoomApi
import com.global.live.room.R
import com.global.live.room.utils.LiveConstants
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.activity.LiveCreateActivity
import com.global.live.ui.live.activity.LiveRoomActivity
import com.global.live.ui.live.base.RoomInit
import com.global.live.ui.live.event.OpenRoomEvent
import com.global.live.ui.live.sheet.PasswordJoinSheet
import com.global.live.ui.test.adapter.LiveMicSheet
import com.global.live.utils.adjust.AdjustEventTracker
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.Loading
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.solvevio.common.base.BaseApplication
import com.solvevio.network.ClientErrorException
import com.solvevio.permission.PermissionProxy
import com.solvevio.permission.PermissionProxyListener
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

object OpenRoomUtils {
    /**
     * Time of the last room launch, set by the fast path in joinRoomDetail, by openInJoinRoom and
     * by inRoom; openRoomReal drops any open that comes within MIN_DELAY_TIME ms of it.
     */
    var lastRoomClickTime: Long = 0
    const val MIN_DELAY_TIME = 1000

    /**
     * Set when joinRoomDetail starts and reset to 0 at each openRoomReal call or on join failure;
     * it is written into ext as "start_time" so the room screen receives the moment the join
     * began.
     */
    var startTime: Long = 0
    var startGiftTime: Long = 0
    var lastInRoomTime: Long = 0

    /**
     * Used only by openInJoinRoom against lastInRoomTime: within 500 ms a reopen is always
     * dropped, and within 3000 ms it is dropped while the room screen is already showing.
     */
    val MIN_IN_ROOM_DELAY_TIME: Int = 500
    val MIN_IN_ROOM_DELAY_TIME2: Int = 3000

    /**
     * Asks for confirmation only when the user holds a mic seat and the target differs from the
     * current room or the current id is unknown. For the same room, or with no seat held, it goes
     * straight to openRoomReal. On the dialog path context must be non-null.
     */
    fun openRoom(
        context: Context?,
        roomId: Long,
        from: String = "",
        ext: JSONObject? = null,
        roomJson: RoomJson? = null,
        inRoom: (() -> Unit)? = null
    ) {
        if (RoomInstance.getInstance().isInMic()) {
            if (RoomInstance.getInstance().roomId == null || roomId != RoomInstance.getInstance().roomId) {
                GLAlertDialog.Builder(context!!)
                    .setCancelable(true)
                    .setCancel(R.string.hiya_jump_room_dialog_stay)
                    .setMessage(R.string.hiya_jump_room_dialog_title)
                    .setConfirm(R.string.hiya_jump_room_dialog_jump) {
                        openRoomReal(context, roomId, from, ext, roomJson, inRoom)
                    }.show()
                return
            }
        }
        openRoomReal(context, roomId, from, ext, roomJson, inRoom)
    }


    /**
     * 无论房子连没连接，都能打开房间
     */
    fun openRoomReal(
        context: Context?,
        roomId: Long,
        from: String = "",
        ext: JSONObject? = null,
        roomJson: RoomJson? = null,
        inRoom: (() -> Unit)? = null
    ) {
        // Cleared up front so a value from an earlier, abandoned attempt is not passed on if this
        // call returns early.
        startTime = 0

        if (!NetUtils.checkNet(BaseApplication.getAppContext())) {
            ToastUtil.showLENGTH_LONG_CENTER(R.string.Connection_failed)
            return
        }

        // Returns silently when the user is not logged in; nothing here shows a message.
        if (!HiyaBase.isLogin(context)) {
            return
        }

        // The loading flag is treated as stale 5 s after the last open attempt started. This way a
        // flow that never clears it cannot block every later open.
        if (System.currentTimeMillis() - OpenRoomVar.lastOpenRoomTime > 5000) {
            OpenRoomVar.isLoading = false
        }

        // Example: a tap 600 ms after the last launch is ignored (600 < 1000). Any tap is also
        // ignored while another open has isLoading set and is under 5 s old.
        if ((System.currentTimeMillis() - lastRoomClickTime) < MIN_DELAY_TIME || OpenRoomVar.isLoading) {
            return
        }

        // Falls back to AnalyticManager.activity when no context is passed. A context that is not
        // an Activity ends the call, because the permission prompt and dialogs below need an
        // Activity.
        val activity = context ?: AnalyticManager.activity
        if (activity == null || activity !is Activity) return

        // The stored callback is replaced on every call that gets this far, so only the latest
        // caller's callback runs on launch.
        this.inRoom = inRoom

        //如果本来就在房间的情况
        if (RoomInstance.getInstance().isJoin) {
            if (RoomInstance.getInstance().roomId != null && roomId == RoomInstance.getInstance().roomId) {
                openInJoinRoom(activity, from, ext)
                return
            }
        }

        //进入的房间，不是本来房间的情况
        if (RoomInstance.getInstance().isJoin) {
            if (RoomInstance.getInstance().roomId == null || roomId != RoomInstance.getInstance().roomId) {
                val userCreateRoomId = LiveConfig.liveConfig.user_create_room_id
                if (userCreateRoomId != null && roomId == userCreateRoomId && RoomInstance.getInstance().isBroadcaster() == true) {
                    RoomInstance.getInstance().liveQuit(RoomInstance.getInstance().roomId)
                    RoomInstance.getInstance().exit()
                }
            }
        }

        getPermission(activity, roomId, from, ext, roomJson)
    }

    private fun getPermission(
        activity: Activity,
        roomId: Long,
        from: String = "",
        ext: JSONObject? = null,
        roomJson: RoomJson? = null
    ) {
        // Set before the permission prompt so repeat taps are blocked. It is cleared on denial, by
        // the fast path, or by the join callbacks. onSettingBack does nothing, so after a trip to
        // settings the flag lapses only through the 5 s rule in openRoomReal.
        OpenRoomVar.isLoading = true
        OpenRoomVar.lastOpenRoomTime = System.currentTimeMillis()
        PermissionProxy.with(activity, object : PermissionProxyListener {
            override fun onGranted() {
                joinRoomDetail(activity, roomId, from, ext, roomJson)
            }

            override fun onDenied(permissions: List<String>, cancel: Boolean) {
                OpenRoomVar.isLoading = false
                ToastUtil.showLENGTH_SHORT(R.string.turn_on_microphone_permissions_to_use_the_live_room_feature)
                PermissionEvent.report(
                    2,
                    permissions
                )
            }

            override fun onSettingBack() {}
        })
            .title(activity.getString(R.string.turn_on_microphone_permissions_to_use_the_live_room_feature))
            .permissions("android.permission.RECORD_AUDIO")
            .needGoSetting(true)
            .start()
    }

    /**
     * Fetches room detail and gathers the anchor seat and every mic seat that has a member. If any
     * are found, LiveMicSheet lets the user pick one. A positive uid is stored as FOLLOW_MID in
     * ext (a new object when ext is null), so getJoinExt forwards it to the join call. This path
     * does not go through openRoomReal's checks or set isLoading.
     */
    fun joinDialog(
        activity: Activity,
        roomId: Long,
        from: String = "",
        ext: JSONObject? = null
    ) {
        progressSubscribe(
            roomApi.roomDetail(roomId, RoomInit.roomInstance?.source).mainThread(), {
            val members = mutableListOf<MicJson>()
            val anchorMic = it.mic_room_info?.anchor_mic
            if (anchorMic?.member != null) members.add(anchorMic)

            val micList = it.mic_room_info?.mic_list
            if (micList != null && micList.isNotEmpty()) {
                val list = it.mic_room_info?.mic_list
                list?.forEachIndexed { _, micJson ->
                    if (micJson.member != null) {
                        members.add(micJson)
                    }
                }
            }

            if (members.isNotEmpty()) {
                LiveMicSheet(activity){ uid->
                    if(uid > 0) {
                        val extJson = ext ?: JSONObject()
                        extJson.put(OpenRoomVar.FOLLOW_MID, uid)
                        joinRoomDetail(activity, roomId, from, extJson)
                    } else{
                        joinRoomDetail(activity, roomId, from, ext)
                    }
                }.apply {
                    this.addItems(members)
                    this.showOption()
                }
            } else {
                joinRoomDetail(activity, roomId, from, ext)
            }
        })
    }

    fun joinRoomDetail(
        activity: Activity,
        roomId: Long,
        from: String = "",
        ext: JSONObject? = null,
        roomJson: RoomJson? = null
    ) {
        // Marks the start of the join. It is later written into ext as "start_time" by whichever
        // path launches the screen.
        startTime = System.currentTimeMillis()

        // Fast path: a passed RoomJson with positive type and max_mic_cnt opens the screen at once
        // with a trimmed copy, skipping the join API. For example, type=1 and max_mic_cnt=8 take
        // this branch; type=0 falls through to the API call.
        val rt = roomJson?.type ?: 0
        val maxCnt = roomJson?.max_mic_cnt ?: 0
        if (rt > 0 && maxCnt > 0) {
            if (RoomInstance.getInstance().isJoin) {
                if (RoomInstance.getInstance().roomId == null || roomId != RoomInstance.getInstance().roomId) {
                    RoomInstance.getInstance().liveQuit(RoomInstance.getInstance().roomId)
                    RoomInstance.getInstance().exit()
                }
            }

            if (ext != null && ext.optBoolean(IS_REMIND_ME_MIC, false)) {
                RoomInstance.getInstance().isRemindMeMic = 1
                RoomInstance.getInstance().remindGiftId = ext.optLong(REMIND_GIFT_ID, -1)
            } else {
                RoomInstance.getInstance().isRemindMeMic = 0
                RoomInstance.getInstance().remindGiftId = -1
            }
            // When ext is null, nothing is added, and ext.toString() passes the text "null", as
            // Kotlin's toString on a nullable receiver does.
            ext?.put("start_time", startTime)
            LiveRoomActivity.open(
                activity,
                from,
                ext.toString(),
                roomJson = updateRoomJson(roomJson!!)
            )
            if (!from.startsWith("search_page_rec")) {
                EventBus.getDefault().post(OpenRoomEvent())
            }
            lastRoomClickTime = System.currentTimeMillis()
            inRoom?.invoke()

            OpenRoomVar.isLoading = false
            RoomEventInstance.getInstance().event_tab_type = from
            return
        }

        // Ref.ObjectRef lets the callbacks below reach the trace. When Firebase is switched off
        // the element stays null and every ?. call on it does nothing.
        val firebaseTrace = Ref.ObjectRef<Trace?>()
        if (!HiyaBase.isCloseFirebase) {
            firebaseTrace.element =
                FirebasePerformance.getInstance().newTrace("api_live_room_join_v2")
            firebaseTrace.element?.putAttribute("uid", HiyaBase.getMid().toString())
            firebaseTrace.element?.putAttribute("room_id", roomId.toString())
            firebaseTrace.element?.start()
        }

        TraceUtils.putFlurryLiveJoinTime("startApiJoinV2", System.currentTimeMillis())
        if (!ActivityUtils.isDestroy(activity)) {
            Loading.showLoading(activity)
        }
        // Only the keys that getJoinExt keeps are sent to the server, not the whole ext.
        val jsonExt = getJoinExt(ext)
        progressSubscribe(
            roomApi.liveJoin2(roomId, from, ext = jsonExt?.toString()).mainThread()
                .compose(RxLifecycleUtil.bindUntilEvent(activity)),
            { roomDetail ->
                val status = roomDetail != null && roomDetail.room_id == roomId
                // A response counts as a success only when it is non-null and its room_id equals
                // the requested id. Otherwise the loading view is dismissed and startTime is
                // reset, with no message shown.
                if (status) {
                    firebaseTrace.element?.stop()
                    TraceUtils.putFlurryLiveJoinTime("stopApiJoinV2", System.currentTimeMillis())
                    var info = ext
                    // The server's deeplink_scheme is copied into ext, creating ext if needed, so
                    // the room screen receives it.
                    if (!roomDetail.deeplink_scheme.isNullOrEmpty()) {
                        if (info == null) info = JSONObject()
                        info!!.put(DEEPLINK_SCHEME, roomDetail.deeplink_scheme)
                    }
                    inRoom(activity, from, info, roomId, roomDetail)
                } else {
                    if (!ActivityUtils.isDestroy(activity)) {
                        Loading.dismiss(activity)
                    }
                    startTime = 0
                }
                RoomEventInstance.getInstance().event_tab_type = from
            },
            null,
            {
                startTime = 0
                if (!ActivityUtils.isDestroy(activity)) {
                    Loading.dismiss(activity)
                }
                OpenRoomVar.isLoading = false
                // Error code -2004 opens PasswordJoinSheet with the same from, roomId and ext.
                // Code -2003 shows the server message in a dialog that cannot be dismissed by
                // cancelling. Any other error is shown as a toast.
                if (it is ClientErrorException && it.errCode() == -2004) {
                    PasswordJoinSheet(
                        activity,
                        from,
                        roomId,
                        ext
                    ).showOption()
                } else if (it is ClientErrorException && it.errCode() == -2003) {
                    GLAlertDialog.Builder(activity)
                        .setMessage(it.message)
                        .setCancelable(false)
                        .setCancelVisibility(View.GONE)
                        .setConfirm(com.global.live.room.R.string.ok, null)
                        .show()

                } else {
                    ToastUtil.showLENGTH_SHORT(it)
                }

                // Refreshes the heartbeat manager's room detail after every failed join.
                RoomHeartManager.getInstance().refreshDetail()
            },
            {
                // The last callback passed to progressSubscribe clears isLoading whatever the
                // outcome.
                OpenRoomVar.isLoading = false
            },
            false
        )
    }

    /**
     * Fetches room detail without the join API and passes it to inRoom, which still calls
     * RoomInstance.join and opens the screen.
     */
    fun notJoinRoomDetail(
        activity: Activity,
        roomId: Long,
        from: String = "",
        ext: JSONObject? = null
    ) {
        progressSubscribe(
            roomApi.roomDetail(roomId, from)
                .mainThread()
                .compose(RxLifecycleUtil.bindUntilEvent(activity)), { detailJson ->
            inRoom(activity, from, ext, roomId, detailJson)
        })
    }

    /**
     * Set by openRoomReal and invoked after LiveRoomActivity.open in the fast path and in inRoom.
     */
    var inRoom: (() -> Unit)? = null

    /**
     * Reopens the screen for the room currently joined. It requires a positive room id and isJoin,
     * and otherwise does nothing. Unlike getPermission, it never touches isLoading.
     */
    fun openInJoinRoom(
        activity: Activity, from: String = RoomInstance.getInstance().mFrom,
        ext: JSONObject? = null
    ) {
        val roomId = RoomInstance.getInstance().roomId ?: 0L
        if (roomId > 0 && RoomInstance.getInstance().isJoin) {
            PermissionProxy.with(activity, object : PermissionProxyListener {
                override fun onGranted() {
                    val time = System.currentTimeMillis()

                    if (time - lastInRoomTime < MIN_IN_ROOM_DELAY_TIME) {
                        return
                    }
                    if (RoomInstance.getInstance().isShowActivity
                        && (time - lastInRoomTime) < MIN_IN_ROOM_DELAY_TIME2
                    ) return
                    // The current room screen is finished for this room before a new one is
                    // launched.
                    RoomInstance.getInstance().onFinish(roomId)
                    lastRoomClickTime = time
                    ext?.put("start_time", startTime)
                    LiveRoomActivity.open(
                        activity,
                        from,
                        ext.toString()
                    )
                    RoomHeartManager.getInstance().refreshDetail()
                }

                override fun onDenied(permissions: List<String>, cancel: Boolean) {
                    ToastUtil.showLENGTH_SHORT(R.string.turn_on_microphone_permissions_to_use_the_live_room_feature)
                    PermissionEvent.report(
                        2,
                        permissions
                    )
                }

                override fun onSettingBack() {}
            })
                .title(activity.getString(R.string.turn_on_microphone_permissions_to_use_the_live_room_feature))
                .permissions("android.permission.RECORD_AUDIO")
                .needGoSetting(true)
                .start()

        }
    }

    fun inRoom(
        activity: Activity,
        from: String = "",
        oldExt: JSONObject? = null,
        roomId: Long,
        roomDetail: RoomDetailJson,
        isJoin: Boolean = true
    ) {
        val timeStart = System.currentTimeMillis()

        HiyaBase.liveVideoExit?.invoke()

        // A fresh ext is created only when from is non-empty; with a null ext and an empty from,
        // FRIEND_FROM is not recorded.
        var ext = oldExt
        if (oldExt == null) {
            if (from.isNotEmpty()) {
                ext = JSONObject()
            }
        }
        ext?.put(OpenRoomVar.FRIEND_FROM, from)
        // optLong returns 0 when FOLLOW_MID is absent, so any join with a caller ext resets
        // event_follow_mid to 0 unless a follow target was chosen.
        if (oldExt != null) {
            val followMid = oldExt.optLong(OpenRoomVar.FOLLOW_MID)
            RoomEventInstance.getInstance().event_follow_mid = followMid
        }

        AdjustEventTracker.sendLiveEnter()

        var repeatedJoinWithOtherRoom = false
        // Leaves any other joined room first. The flag then tells join that this is a switch, so
        // it joins directly.
        if (RoomInstance.getInstance().isJoin) { //判断是否加入其他房间 》》》》》》
            if (RoomInstance.getInstance().roomId == null || roomId != RoomInstance.getInstance().roomId) {
                RoomInstance.getInstance().liveQuit(RoomInstance.getInstance().roomId)
                RoomInstance.getInstance().exit()
                repeatedJoinWithOtherRoom = true
            }
        }

        // Config and room data are set before join so the join reads this room's details.
        LiveConfig.liveConfig.rel_member = roomDetail.rel_member
        RoomInstance.getInstance().activity_info = roomDetail.activity_info

        LiveConstants.startTs = System.currentTimeMillis()
        RoomInstance.getInstance().setData(roomDetail)
        RoomInstance.getInstance().join(
            ext,
            repeatedJoinWithOtherRoom,
            roomDetail.sdk_type
        )//重复加入其他房间，直接加入！！！
        if (ext != null && ext.optBoolean(IS_REMIND_ME_MIC, false)) {
            RoomInstance.getInstance().isRemindMeMic = 1
            RoomInstance.getInstance().remindGiftId = ext.optLong(REMIND_GIFT_ID, -1)
        } else {
            RoomInstance.getInstance().isRemindMeMic = 0
            RoomInstance.getInstance().remindGiftId = -1
        }
        ext?.put("start_time", startTime)
        LiveRoomActivity.open(
            activity,
            from,
            ext.toString()
        )
        if (!from.startsWith("search_page_rec")) {
            EventBus.getDefault().post(OpenRoomEvent())
        }
        lastRoomClickTime = System.currentTimeMillis()
        inRoom?.invoke()
        // The loading view is dismissed 1 s after launch. A WeakReference keeps the pending task
        // from holding the Activity alive, and the task checks for destruction again.
        if (!ActivityUtils.isDestroy(activity)) {
            val weakActivity = WeakReference(activity)
            RoomHeartManager.getInstance().mHandler.postDelayed({
                val weakActivityNew = weakActivity.get()
                if (!ActivityUtils.isDestroy(weakActivityNew)) {
                    Loading.dismiss(weakActivityNew)
                }
            }, 1000L)
        }

        LiveLogUtils.addStartTimeLog(this, System.currentTimeMillis() - timeStart)
    }

    /**
     * Returns null when nothing qualifies, so no ext is sent. Example: {follow_mid:0, up_status:2,
     * position:-1} yields {up_status:2}. source_id travels with source_type, and inactive (default
     * -1) travels with tag_id. Any exception is swallowed and whatever was built so far is
     * returned.
     */
    fun getJoinExt(ext: JSONObject?): JSONObject? {
        var joinExt: JSONObject? = null
        if (ext != null) {
            try {
                val followMid = ext.optLong(OpenRoomVar.FOLLOW_MID)
                if (followMid > 0) {
                    if (joinExt == null) joinExt = JSONObject()
                    joinExt!!.put(OpenRoomVar.FOLLOW_MID, followMid)
                }

                val sourceType = ext.optString(SOURCE_TYPE)
                if (sourceType.isNotEmpty()) {
                    if (joinExt == null) joinExt = JSONObject()
                    joinExt?.put(SOURCE_TYPE, sourceType)
                    joinExt?.put(SOURCE_ID, ext.optLong(SOURCE_ID))
                }
                val rtMid = ext.optLong(RT_MID)
                if (rtMid > 0) {
                    if (joinExt == null) joinExt = JSONObject()
                    joinExt!!.put(RT_MID, rtMid)
                }
                // For these keys 0 is a valid value, so a default of -1 marks them as absent;
                // follow_mid, rt_mid and onlookers_mid instead require a value above 0.
                val upStatus = ext.optInt(UP_STATUS, -1)
                if (upStatus >= 0) {
                    if (joinExt == null) joinExt = JSONObject()
                    joinExt!!.put(UP_STATUS, upStatus)
                }
                val visitedId = ext.optInt(VISITED_ID, -1)
                if (visitedId >= 0) {
                    if (joinExt == null) joinExt = JSONObject()
                    joinExt!!.put(VISITED_ID, visitedId)
                }
                val fromPostId = ext.optLong(FROM_POST_ID, -1)
                if (fromPostId >= 0) {
                    if (joinExt == null) joinExt = JSONObject()
                    joinExt!!.put(FROM_POST_ID, fromPostId)
                }
                val tagId = ext.optLong(TAG_ID, -1)
                if (tagId >= 0) {
                    if (joinExt == null) joinExt = JSONObject()
                    joinExt!!.put(TAG_ID, tagId)
                    joinExt!!.put(INACTIVE, ext.optInt(INACTIVE, -1))
                }
                val position = ext.optInt("position", -1)
                if (position != -1) {
                    if (joinExt == null) joinExt = JSONObject()
                    joinExt!!.put("position", position)
                }
                // Copied only as a non-empty array; a missing or empty country_ids is left out.
                val countryIds = ext.optJSONArray("country_ids")
                if (countryIds != null && countryIds.length() > 0) {
                    if (joinExt == null) joinExt = JSONObject()
                    joinExt!!.put("country_ids", countryIds)
                }
                val onlookersMid = ext.optLong(ONLOOKERS_MID)
                if (onlookersMid > 0) {
                    if (joinExt == null) joinExt = JSONObject()
                    joinExt!!.put(ONLOOKERS_MID, onlookersMid)
                }
            } catch (ex: Exception) {
            }
        }
        return joinExt
    }

    fun openCreateRoom(context: Context?) {
        // Requires a non-null context.
        LiveCreateActivity.open(context!!)
    }


    /**
     * Builds a fresh RoomJson holding only these fields; every other field keeps RoomJson's
     * defaults. The fast path passes this copy to LiveRoomActivity.
     */
    fun updateRoomJson(roomJson: RoomJson): RoomJson {
        val roomNewJson = RoomJson()
        roomNewJson.room_id = roomJson.room_id
        roomNewJson.mid = roomJson.mid
        roomNewJson.title = roomJson.title
        roomNewJson.cover = roomJson.cover
        roomNewJson.room_desc = roomJson.room_desc
        roomNewJson.type = roomJson.type
        roomNewJson.max_mic_cnt = roomJson.max_mic_cnt
        roomNewJson.new_show_id = roomJson.new_show_id
        roomNewJson.show_id = roomJson.show_id
        return roomNewJson
    }

    /**
     * Created on first use and shared by every call in this object.
     */
    val roomApi: RoomApi by lazy {
        RoomApi()
    }

    /**
     * Keys read from or written into the ext JSON passed between callers, getJoinExt and the room
     * screen.
     */
    val IS_UP_MIC: String = "isUpMic"
    val FROM_POST_ID: String = "from_post_id"
    val TAG_ID: String = "tag_id"
    val INACTIVE: String = "inactive"
    val RT_MID: String = "rt_mid"
    val UP_STATUS: String = "up_status"
    val VISITED_ID: String = "visited_id"
    val SOURCE_TYPE: String = "source_type"
    val SOURCE_ID: String = "source_id"
    val JOIN_GAME: String = "joinGame"
    val IS_REMIND_ME_MIC: String = "isRemindMeMic"
    val REMIND_GIFT_ID: String = "remindGiftId"
    val DEEPLINK_SCHEME: String = "deeplink_scheme"
    val ONLOOKERS_MID: String = "onlookers_mid"

    val GIFT_ID: String = "gift_id"
}
