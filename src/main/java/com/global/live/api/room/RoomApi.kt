/*
 * Wraps room, mic, PK, gift, red-packet and related server calls, one method per call, for the
 * RoomService proxy. Each method packs its arguments into a new JSONObject, passes that body to
 * the proxy and returns the resulting Observable unchanged. Nullable values handed to
 * JSONObject.put are removed from the body, not sent as null. Some methods add keys only after
 * explicit non-empty or positive checks. A few methods also read or write the RoomInstance
 * singleton (current room id, owner role, game tag, and a shared lastSendTime that throttles emoji
 * and text sends), and several hand their body to RoomEventInstance before the request goes out;
 * nothing here subscribes to or catches errors from the returned Observables.
 */
package com.global.live.api.room

import android.os.SystemClock

import com.global.base.RoomEventInstance
import com.global.base.json.BaseDataJson3
import com.global.base.json.EmptyJson
import com.global.base.json.family.FamilApplyMemberJson
import com.global.base.json.group.ShareRoomJson
import com.global.base.json.live.BackPackListJson
import com.global.base.json.live.BannerDataJson
import com.global.base.json.live.BgCoverListJson
import com.global.base.json.live.BroadCastAvatarJson
import com.global.base.json.live.BroadCastCreateJson
import com.global.base.json.live.BroadCastDmkJson
import com.global.base.json.live.BroadCastListJson
import com.global.base.json.live.DmkDataJson
import com.global.base.json.live.EmojiDataJson
import com.global.base.json.live.EquityShowJson
import com.global.base.json.live.FlyDmkJson
import com.global.base.json.live.GameBannerDataJson
import com.global.base.json.live.GameTagDataJson
import com.global.base.json.live.GetBroadCastJson
import com.global.base.json.live.GiftUserJson
import com.global.base.json.live.GroupMemberDataJson
import com.global.base.json.live.GuizuConfigDataJson
import com.global.base.json.live.JoinGroupJson
import com.global.base.json.live.LiveModeListJson
import com.global.base.json.live.LiveTagJson
import com.global.base.json.live.LiveToolListJson
import com.global.base.json.live.MissionActiJson
import com.global.base.json.live.NetCheckJson
import com.global.base.json.live.NewFirstChargeJson
import com.global.base.json.live.NewUserFCJson
import com.global.base.json.live.NewUserRewardNumJson
import com.global.base.json.live.OnlookersListJson
import com.global.base.json.live.PKRankJson
import com.global.base.json.live.PKReplyAdJson
import com.global.base.json.live.PKRequstTimeJson
import com.global.base.json.live.PKStageGiftJson
import com.global.base.json.live.PiggyDataJson
import com.global.base.json.live.PkAnimJson
import com.global.base.json.live.PkMemberDataJson
import com.global.base.json.live.PkPrivilegeDataJson
import com.global.base.json.live.PkRankDataJson
import com.global.base.json.live.PkRewardDataJson
import com.global.base.json.live.PkRoomShareResultJson
import com.global.base.json.live.PkVipRankDataJson
import com.global.base.json.live.PushJson
import com.global.base.json.live.QuitJson
import com.global.base.json.live.RankItemDataJson
import com.global.base.json.live.RecommendOnQuitJson
import com.global.base.json.live.RecvRedJson
import com.global.base.json.live.RedHomeJson
import com.global.base.json.live.RedPacketInfoJson
import com.global.base.json.live.RedPacketListJson
import com.global.base.json.live.ReturnGiftDataJson
import com.global.base.json.live.RocketAwardJson
import com.global.base.json.live.RocketDetailJson
import com.global.base.json.live.RoomDetailJson
import com.global.base.json.live.RoomMemberDataJson
import com.global.base.json.live.RoomOnlineDataJson
import com.global.base.json.live.RoomPKListJson
import com.global.base.json.live.RoomPKReportJson
import com.global.base.json.live.RoomStopJson
import com.global.base.json.live.SendGiftResult
import com.global.base.json.live.SettingListJson
import com.global.base.json.live.ShutUpItemJson
import com.global.base.json.live.StatusJson
import com.global.base.json.live.TurntableInfoJson
import com.global.base.json.live.TurntableJoinJson
import com.global.base.json.live.TurntableStartJson
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.base.BaseRoomInstance
import com.global.live.utils.OpenRoomVar
import com.solvevio.json.GSON
import com.solvevio.network.HttpEngine2

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import rx.Observable

/**
 * The only state an instance keeps is the lazily built service proxy; every method builds its own
 * body object, and no body is reused between calls.
 */
class RoomApi {

    /**
     * Created by HttpEngine2.createAPI on first access and then shared by every method of this
     * instance; Kotlin's default lazy is synchronized, so concurrent first calls still end up with
     * one proxy.
     */
    private val roomService by lazy {
        HttpEngine2.createAPI(RoomService::class.java)
    }

    fun updateInviteStatus(
        room_id: Long?, mid: Long?, status: Int
    ): Observable<EmptyJson> {
        // status is a non-null Int and is always present. A null room_id or mid is removed by
        // JSONObject.put, so that key is missing from the body rather than set to null; the same
        // rule applies to every nullable put below.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("mid", mid)
        `object`.put("status", status)
        return roomService.updateInviteStatus(`object`)
    }

    fun giftList(
        target_mid: Long?, room_id: Long?, from: String? = null, pk_status: Int = 0
    ): Observable<GiftUserJson> {
        // pk_status defaults to 0. from defaults to null and is then left out. is_show_star_tab is
        // fixed to true, so no caller can turn the star tab off through this method.
        val `object` = JSONObject()
        `object`.put("target_mid", target_mid)
        `object`.put("room_id", room_id)
        `object`.put("from", from)
        `object`.put("pk_status", pk_status)
        `object`.put("is_show_star_tab", true)
        return roomService.giftList(`object`)
    }

    //随机房 飞机提示频率
    @Throws(JSONException::class)
    fun ludoPromptFrequency(
        room_id: Long?
    ): Observable<EmptyJson> {
        // The body holds room_id alone; a null room_id yields an empty object. The @Throws
        // annotation only exposes JSONException as a checked exception to Java callers.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        return roomService.ludoPromptFrequency(`object`)
    }

    //完成双人房任务
    fun finishDoubleRoomTask(
        room_id: Long?, anchor_mid: Long?
    ): Observable<EmptyJson> {
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        return roomService.finishDoubleRoomTask(`object`)
    }

    fun liveTurntableInfo(
        room_id: Long?
    ): Observable<TurntableInfoJson> {
        // Same single-key body as liveTurntableStart and liveTurntableStop; the reply type
        // TurntableInfoJson is shared with liveTurntableCreate.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        return roomService.liveTurntableInfo(`object`)
    }

    fun roomUserHeartBeat(
        room_id: Long?,
        speaking_status: Int?
    ): Observable<RoomDetailJson> {
        // Returns a full RoomDetailJson, the same type as roomDetail and liveJoin2.
        // speaking_status is Int?, so a null status drops the key instead of sending a default.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("speaking_status", speaking_status)
        return roomService.roomUserHeartBeat(`object`)
    }

    @Throws(JSONException::class)
    fun roomDetail(room_id: Long?, source: String? = null): Observable<RoomDetailJson> {
        // sdk_type is fixed to 1, as in roomCreate. source is added only when it is non-null and
        // has at least one character, so both null and "" produce a body with just sdk_type and
        // room_id.
        val `object` = JSONObject()
        `object`.put("sdk_type", 1)
        `object`.put("room_id", room_id)
        if (source?.isNotEmpty() == true) {
            `object`.put("source", source) // 跳转来源
        }
        return roomService.roomDetail(`object`)
    }

    fun liveQuit(
        room_id: Long?
    ): Observable<QuitJson> {
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        // The body goes to RoomEventInstance first, and that same object is then sent, so anything
        // that call does to it happens before the request is built. liveForceUpMic, roomUpMic,
        // liveJoinGroup, roomDownMic and liveSendText follow the same order.
        RoomEventInstance.getInstance().addRoomEvent(`object`)
        return roomService.liveQuit(`object`)
    }

    /**
     * 禁麦
     * target_mid 想禁麦的人id
     * room_id  房间id
     * pos 位置
     * close_status 是关麦操作还是开麦操作
     */
    fun roomChangeVoice(
        target_mid: Long?, source: String, room_id: Long?, pos: Int, close_status: Int
    ): Observable<String> {
        // source, pos and close_status are non-null, so all three are always sent; only target_mid
        // and room_id can drop out. The reply is typed as a plain String.
        val `object` = JSONObject()
        `object`.put("target_mid", target_mid)
        `object`.put("source", source)
        `object`.put("room_id", room_id)
        `object`.put("pos", pos)
        `object`.put("close_status", close_status)
        return roomService.roomChangeVoice(`object`)
    }

    /**
     * 邀请开麦
     * room_id 房间id
     * target_mid 禁麦的用户id
     */
    @Throws(JSONException::class)
    fun inviteOpenMic(room_id: Long?, target_mid: Long?): Observable<EmptyJson> {
        // Both ids are nullable; a null target_mid sends a body with room_id only.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("target_mid", target_mid)
        return roomService.inviteOpenMic(`object`)
    }


    //直接上麦
    fun liveForceUpMic(
        room_id: Long?, pos: Int?, source: String? = null, follow_mid: Long?
    ): Observable<EmptyJson> {
        // source is skipped only when null, so an empty string is still sent, unlike roomDetail,
        // which drops "" as well. source has a default but follow_mid after it does not, so a
        // caller that leaves out source must pass follow_mid by name.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("pos", pos)
        if (source != null) {
            `object`.put("source", source)
        }
        // The key name comes from OpenRoomVar.FOLLOW_MID rather than a literal; a null follow_mid
        // removes it.
        `object`.put(OpenRoomVar.FOLLOW_MID, follow_mid)
        RoomEventInstance.getInstance().addRoomEvent(`object`)
        return roomService.liveForceUpMic(`object`)
    }

    //转换坑位
    fun liveChangeMic(room_id: Long?, pos: Int?): Observable<EmptyJson> {
        // Both values are nullable and drop out on null, so a null pos sends only room_id.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("pos", pos)
        return roomService.liveChangeMic(`object`)
    }

    /**
     * 房主邀请上麦
     */
    @Throws(JSONException::class)
    fun roomUpMic(room_id: Long, pos: Int): Observable<String> {
        // Both parameters are non-null here, so room_id and pos are always in the body before it
        // goes to RoomEventInstance and then to the service.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("pos", pos)
        RoomEventInstance.getInstance().addRoomEvent(`object`)
        return roomService.roomUpMic(`object`)
    }

    /**
     *  房主踢麦相关接口
     *  action  PRIVATE_KICK_MIC，PUBLIC_KICK_MIC，PUBLIC_KICK_AND_SHUTUP_MIC，UP_DOWN_MIC_SHUT_UP
     *  kick_out_mid 将要踢下麦的用户mid
     *  pos 使用位置的id
     *  room_id 房间id
     *
     *  将用户踢出房间或下麦
     */
    fun liveBlockMic(
        kick_out_mid: Long? = null,
        kind: Long? = null,
        room_id: Long?,
        pos: Int?,
        action: String
    ): Observable<EmptyJson> {
        // kick_out_mid and kind default to null and are then omitted, so a call that gives only
        // room_id, pos and action sends at most three keys. action is a required string.
        val `object` = JSONObject()
        `object`.put("kick_out_mid", kick_out_mid)
        `object`.put("kind", kind)
        `object`.put("room_id", room_id)
        `object`.put("pos", pos)
        `object`.put("action", action)
        return roomService.liveBlockMic(`object`)
    }

    //退出直播间
    fun liveQuitGroup(room_id: Long?): Observable<EmptyJson> {
        // Plain room_id body. Unlike liveQuit, this body is not passed to RoomEventInstance.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        return roomService.liveQuitGroup(`object`)
    }

    //加入直播间
    fun liveJoinGroup(
        from: String?, room_id: Long?, source: String?, ticket: Long? = null
    ): Observable<JoinGroupJson> {
        // ticket is added only when non-null. from and source drop out on null through put itself.
        // The finished body goes to RoomEventInstance before the request, in the same order as
        // liveQuit.
        val `object` = JSONObject()
        `object`.put("from", from)
        `object`.put("room_id", room_id)
        `object`.put("source", source)
        if (ticket != null) {
            `object`.put("ticket", ticket)
        }
        RoomEventInstance.getInstance().addRoomEvent(`object`)
        return roomService.liveJoinGroup(`object`)
    }

    //群里踢人
    fun liveKickGroup(room_id: Long?, target_mid: Long?): Observable<EmptyJson> {
        // Room and target ids only; either one is missing from the body when null.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("target_mid", target_mid)
        return roomService.liveKickGroup(`object`)
    }

    /**
     * 添加关注
     * uid：希望关注的用户的用户id，long
     * from：关注来源，String
     */
    fun attentionAdd(uid: Long, from: String? = null, room_id: Long? = null): Observable<JSONObject> {
        // uid is non-null and always sent; from and room_id are added only when non-null. The
        // reply is the raw JSONObject rather than a typed model, so callers read the fields
        // themselves.
        val `object` = JSONObject()
        `object`.put("uid", uid)
        from?.let {
            `object`.put("from", from)
        }
        room_id?.let {
            `object`.put("room_id", room_id)
        }
        return roomService.attentionAdd(`object`)
    }

    /**
     * 添加取消
     * uid：希望取消关注的用户的用户id，long
     */
    fun attentionCancel(uid: Long): Observable<JSONObject> {
        // Counterpart of attentionAdd that sends only uid, with no from or room_id, and also
        // returns a raw JSONObject.
        val `object` = JSONObject()
        `object`.put("uid", uid)
        return roomService.attentionCancel(`object`)
    }

    /**
     * 更新推送设置
     */
    fun liveMiscUpdatePushSetting(
        friend_msg_push: Int, live_reminder_push: Int, show_preview_text: Int, app_inside_push: Int
    ): Observable<String> {
        // All four flags are non-null Ints and are written together, so a caller changing one
        // setting has to pass the current values of the other three or they are overwritten.
        val `object` = JSONObject()
        `object`.put("friend_msg_push", friend_msg_push)
        `object`.put("live_reminder_push", live_reminder_push)
        `object`.put("show_preview_text", show_preview_text)
        `object`.put("app_inside_push", app_inside_push)
        return roomService.liveMiscUpdatePushSetting(`object`)
    }

    /**
     * 记录用户已阅读升级开播权限的弹框信息靠这个接口
     */
    fun liveReadUpgradeMsg(room_id: Long?): Observable<EmptyJson> {
        // Single room_id body; a null id sends an empty object.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        return roomService.liveReadUpgradeMsg(`object`)
    }

    /**
     * 下麦
     * target_mid：用户id
     * source：发起操作的地点
     * room_id：房间号
     * pos：麦坑下标
     */
    fun roomDownMic(
        target_mid: Long, source: String, room_id: Long, pos: Int
    ): Observable<String> {
        // Every parameter is non-null, so all four keys are always present; the body then goes
        // through RoomEventInstance before the service call.
        val `object` = JSONObject()
        `object`.put("target_mid", target_mid)
        `object`.put("source", source)
        `object`.put("room_id", room_id)
        `object`.put("pos", pos)
        RoomEventInstance.getInstance().addRoomEvent(`object`)
        return roomService.roomDownMic(`object`)
    }

    /**
     * 上传房间歌曲
     */
    @Throws(JSONException::class)
    fun uploadSong(name: String?, author: String?, song_data: String?, lrc_data: String?): Observable<EmptyJson> {
        // No room id is sent, only the four song fields; any null string is left out of the body.
        val `object` = JSONObject()
        `object`.put("name", name)
        `object`.put("author", author)
        `object`.put("song_data", song_data)
        `object`.put("lrc_data", lrc_data)
        return roomService.uploadSong(`object`)
    }

    /**
     * 发布房间公告
     * @param room_id 房间id
     * @param title 标题
     * @param content 内容
     */
    fun liveUpdateAnnouncements(room_id: Long?, title: String?, content: String?): Observable<EmptyJson> {
        // title and content are nullable, so an announcement with a null title sends room_id and
        // content only.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("title", title)
        `object`.put("content", content)
        return roomService.liveUpdateAnnouncements(`object`)
    }

    /**
     * 查询pk关系
     */
    fun pkRankInfo(room_id: Long): Observable<PKRankJson> {
        // The role is worked out here rather than passed in. It depends on the room singleton, so
        // the result changes with who is viewing the room.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        // isFangzhu() true sends role 0 and anything else sends role 1. The cast requires
        // RoomInstance.getInstance() to be a BaseRoomInstance at call time.
        if ((RoomInstance.getInstance() as BaseRoomInstance).isFangzhu()) {
            `object`.put("role", 0)
        } else {
            `object`.put("role", 1)
        }
        return roomService.pkRankInfo(`object`)
    }

    /**
     * 查询pk排名奖励
     */
    fun pkRankReward(
    ): Observable<PKStageGiftJson> {
        // Posts an empty JSON object; no argument reaches the service.
        val `object` = JSONObject()
        return roomService.pkRankReward(`object`)
    }

    /**
     * 回复IPK邀请
     */
    fun pkReplyAd(apply_mid: Int, room_id: Int, action: Int): Observable<PKReplyAdJson> {
        // The ids here are Int, not Long as in most other methods, so a caller holding Long ids
        // must convert them. All three values are non-null and always sent.
        val `object` = JSONObject()
        `object`.put("apply_mid", apply_mid)
        `object`.put("room_id", room_id)
        `object`.put("action", action)
        return roomService.pkReplyAd(`object`)
    }

    /**
     * 加成
     */
    fun pkBoost(room_id: Long?, pk_id: Long?): Observable<EmptyJson> {
        // Either id drops out when null, so a boost with no known pk_id sends room_id only.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("pk_id", pk_id)
        return roomService.pkBoost(`object`)
    }

    /**
     * 周榜
     */
    fun pkRank(room_id: Long?, type: Int?, offset: Int?): Observable<PkRankDataJson> {
        // offset is an Int page position here, whereas list calls such as liveGroupMemberList page
        // with a String offset.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("type", type)
        `object`.put("offset", offset)
        return roomService.pkRank(`object`)
    }

    /**
     * pk奖励
     */
    fun pkReward(pk_id: Long?): Observable<PkRewardDataJson> {
        // The body holds pk_id alone, with no room id.
        val `object` = JSONObject()
        `object`.put("pk_id", pk_id)
        return roomService.pkReward(`object`)
    }

    /**
     * pk特权
     */
    fun pkPrivilegeTab(room_id: Long?): Observable<PkPrivilegeDataJson> {
        // Single room_id body.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        return roomService.pkPrivilegeTab(`object`)
    }

    /**
     * pk富豪榜
     */
    fun PkRich_rank(room_id: Long?, offset: Long?): Observable<PkVipRankDataJson> {
        // offset is a Long here, unlike the Int used by pkRank for its list.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("offset", offset)
        return roomService.PkRich_rank(`object`)
    }

    /**
     * pk分享结果
     */
    fun pkShareResult(
        room_id: Long?, pk_id: Long?, before_pk_level: Int?, after_pk_level: Int?, win_streak: Int?, mvp_mid: Long?
    ): Observable<PkRoomShareResultJson> {
        // All six values are nullable and put directly. A null one is simply omitted, so a result
        // with no MVP sends five keys.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("pk_id", pk_id)
        `object`.put("before_pk_level", before_pk_level)
        `object`.put("after_pk_level", after_pk_level)
        `object`.put("win_streak", win_streak)
        `object`.put("mvp_mid", mvp_mid)
        return roomService.pkShareResult(`object`)
    }

    //开启或关闭randompk
    fun startRandomPk(room_id: Long?, action: Int?, type: Int): Observable<EmptyJson> {
        // type is non-null and always sent; a null action is left out.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("action", action)
        `object`.put("type", type)
        return roomService.startRandomPk(`object`)
    }

    /**
     * 回复邀请
     * action : 1 accept 0 reject
     */
    fun reportPKInvite(
        invite_id: Int, action: Int
    ): Observable<RoomPKReportJson> {
        // Both values are non-null Ints, so the reply to an invite always carries invite_id and
        // action.
        val `object` = JSONObject()
        `object`.put("invite_id", invite_id)
        `object`.put("action", action)
        return roomService.reportPKInvite(`object`)
    }

    /**
     * 广播，话题列表
     * room_id
     */
    fun getBroadcastTopic(room_id: Long?): Observable<BroadCastListJson> {
        // Single room_id body returning the topic list.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        return roomService.getBroadcastTopic(`object`)
    }

    fun liveRedHomePage(
        room_id: Long?
    ): Observable<RedHomeJson> {
        // Single room_id body.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        return roomService.liveRedHomePage(`object`)
    }

    /**
     * 开启/关闭守护标位
     * @param room_id 房间id
     * @param kind 标位：1 最前麦，2 房主座位 邀请上麦，3 房主麦 邀请上麦 4 守护麦 云朵选项 房主和守护魔术（台下），5 最后一麦
     * @param location 开启/关闭： 0 不开，1 开
     */
    fun updateBossSeatStatus(
        room_id: Long?, kind: Int?, location: Int?
    ): Observable<EmptyJson> {
        // kind and location are nullable; a null one is left out rather than sent as 0.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("kind", kind)
        `object`.put("location", location)
        return roomService.updateBossSeatStatus(`object`)
    }

    /**
     * 更新 房间约会邀请 开关状态
     * @param room_id  房间id
     * @param status  约会邀请开关： 0 不开，1 开
     */
    fun setMoveDateEnable(
        room_id: Long?, status: Int
    ): Observable<EmptyJson> {
        // status is non-null, so each call states the switch value explicitly.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("status", status)
        return roomService.setMoveDateEnable(`object`)
    }

    /**
     * 设置直播间小游戏  切换房间模式
     * @param room_id 房间id
     * @param type //1=主播默认文字，观众双排相关，2 = 麦位寻玩家相关文言 3 = lovers
     */
    fun liveDmkGame(
        room_id: Long?, type: Int
    ): Observable<String> {
        // type is non-null, so each call names a mode explicitly; the reply is typed as a String.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("type", type)
        return roomService.liveDmkGame(`object`)
    }

    /**
     * 查询围观用户头像
     *
     * @param room_id
     */
    fun getOnlookersAvatar(
        room_id: Long?
    ): Observable<BroadCastAvatarJson> {
        // Single room_id body.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        return roomService.getOnlookersAvatar(`object`)
    }

    /**
     * 更新 特效 开关状态
     * @param room_id  房间id
     * @param kind  特效类型
     * @param status  开关状态
     */
    fun updateEffectsSwitch(
        room_id: Long?, kind: Int, status: Int
    ): Observable<EmptyJson> {
        // kind and status are both non-null Ints and always present.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("kind", kind)
        `object`.put("status", status)
        return roomService.updateEffectsSwitch(`object`)
    }

    /**
     * 更新此房间是否能换背景的开关，只有房主能够更改
     * 0为关闭，1为开启
     * @param room_id
     * @param status 开关状态
     */
    fun setRoomThemeEnable(
        room_id: Long?, status: Int
    ): Observable<EmptyJson> {
        // status is non-null and always sent; only room_id can drop out.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("status", status)
        return roomService.setRoomThemeEnable(`object`)
    }

    /**
     * 守护配置
     */
    fun liveGuizuConfig(): Observable<GuizuConfigDataJson> {
        // Posts an empty object; the configuration does not depend on any room.
        val `object` = JSONObject()
        return roomService.liveGuizuConfig(`object`)
    }

    /**
     * 发送红包
     */
    fun liveSendRedPacket(
        room_id: Long?, coins: Int, quantity: Int, type: Int
    ): Observable<StatusJson> {
        // coins, quantity and type are non-null Ints passed through as given, so coins 100 with
        // quantity 10 is sent exactly as those two numbers.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("coins", coins)
        `object`.put("quantity", quantity)
        `object`.put("type", type)
        return roomService.liveSendRedPacket(`object`)
    }

    /**
     * 清空弹幕
     */
    fun liveDmkClear(room_id: Long?): Observable<String> {
        // Single room_id body; the reply is a plain String.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        return roomService.liveDmkClear(`object`)
    }

    /**
     * 使用图片
     */
    fun liveBuyImg(id: Int?): Observable<StatusJson> {
        // The key is plain id; a null id leaves an empty body.
        val `object` = JSONObject()
        `object`.put("id", id)
        return roomService.liveBuyImg(`object`)
    }

    /**
     * 房主和守护提交并发布广播
     *  @param action 1 P12，2提交，3发布
     * @param room_id
     * @param topic_id   广播话题id
     */
    fun publishBroadcast(
        action: Int?, room_id: Long?, topic_id: Int?, desc: String?
    ): Observable<EmptyJson> {
        // All four values are nullable, so a submission without desc sends action, room_id and
        // topic_id only.
        val `object` = JSONObject()
        `object`.put("action", action)
        `object`.put("room_id", room_id)
        `object`.put("topic_id", topic_id)
        `object`.put("desc", desc)
        return roomService.publishBroadcast(`object`)
    }

    /**
     * 获取上镜用户列表
     *@param room_id
     */
    fun onlookersList(
        offset: Int?, room_id: Long?
    ): Observable<OnlookersListJson> {
        // offset is an Int here; a null offset is left out.
        val `object` = JSONObject()
        `object`.put("offset", offset)
        `object`.put("room_id", room_id)
        return roomService.onlookersList(`object`)
    }

    /**
     * 邀请上镜
     *@param mid   被邀请的 用户id
     */
    fun inviteOnlookers(
        mid: Long?
    ): Observable<EmptyJson> {
        // Only the invited mid is sent, with no room_id key.
        val `object` = JSONObject()
        `object`.put("mid", mid)
        return roomService.inviteOnlookers(`object`)
    }


    /**
     * 根据房间id查询广播
     * @param room_id
     */
    fun getBroadcastByRoomid(
        room_id: Long?
    ): Observable<GetBroadCastJson> {
        // Single room_id body.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        return roomService.getBroadcastByRoomid(`object`)
    }

    /**
     * 房间付费
     * 输入密码
     *@param kind   付费类型
     */
    fun roomBuyLock(
        kind: Int?
    ): Observable<JoinGroupJson> {
        // Only kind is sent, with no room id. The reply reuses JoinGroupJson, the type that
        // liveJoinGroup and buyCustomBgCover also return.
        val `object` = JSONObject()
        `object`.put("kind", kind)
        return roomService.roomBuyLock(`object`)
    }

    fun invitePk(target_mid: Int, action: Int, type: Int): Observable<EmptyJson> {
        // target_mid is an Int here rather than a Long; all three values are always sent.
        val `object` = JSONObject()
        `object`.put("target_mid", target_mid)
        `object`.put("action", action)
        `object`.put("type", type)
        return roomService.invitePk(`object`)
    }

    fun requestPK(room_id: Long?, fangzhu: Long?): Observable<PKRequstTimeJson> {
        // The fangzhu argument is sent under the key room_owner_id, so the key name differs from
        // the parameter name.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("room_owner_id", fangzhu)
        return roomService.requestPK(`object`)
    }

    fun updateOkSetting(accept_pk: Long?): Observable<EmptyJson> {
        // accept_pk is a Long? sent as a number; a null value leaves an empty body.
        val `object` = JSONObject()
        `object`.put("accept_pk", accept_pk)
        return roomService.updateOkSetting(`object`)
    }

    fun getInvitePkList(room_id: Long?): Observable<RoomPKListJson> {
        // Single room_id body returning the pending invites.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        return roomService.getInvitePkList(`object`)
    }

    fun pkStartPk(room_id: Long?, duration: Long?): Observable<EmptyJson> {
        // duration drops out when null, leaving only room_id.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("duration", duration)
        return roomService.pkStartPk(`object`)
    }

    fun liveContributionList(
        room_id: Long?, offset: String?, type: Int
    ): Observable<RankItemDataJson> {
        // offset is a String cursor and type a non-null Int; a null offset leaves that key out of
        // the body.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("offset", offset)
        `object`.put("type", type)
        return roomService.liveContributionList(`object`)
    }

    //获取房间成员列表
    fun liveGroupMemberList(
        room_id: Long?, offset: String?
    ): Observable<GroupMemberDataJson> {
        // offset is a String cursor; when it is null, only room_id is sent.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("offset", offset)
        return roomService.liveGroupMemberList(`object`)
    }

    //群人员搜索
    fun liveGroupSearch(
        room_id: Long?, target_mid: String?
    ): Observable<RoomMemberDataJson> {
        // target_mid is a String here, not a Long as in other methods, so the search text is sent
        // exactly as typed.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("target_mid", target_mid)
        return roomService.liveGroupSearch(`object`)
    }

    //设置和取消管理
    fun liveUpdateGroupManager(
        room_id: Long?, target_mid: Long?, role: Int
    ): Observable<EmptyJson> {
        // role is non-null and always present; a null target_mid sends room_id and role only.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("target_mid", target_mid)
        `object`.put("role", role)
        return roomService.liveUpdateGroupManager(`object`)
    }

    /**
     * 更新 房间计分器 开关状态
     * @param room_id  房间id
     * @param status  计分器开关： 0 不开，1 开
     */
    fun updateScoreboardStatus(
        room_id: Long?, status: Int?
    ): Observable<EmptyJson> {
        // Both values are nullable, so a null status sends room_id alone.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("status", status)
        return roomService.updateScoreboardStatus(`object`)
    }

    /**
     * 切换房间模式
     * @param room_id   房间间id
     * @param mode_id   房间模式id
     * @param password  密码
     */
    fun setMode(
        room_id: Long?, mode_id: Long?, password: String?
    ): Observable<String> {
        // A null password is left out, while an empty string is still sent as "". The reply is a
        // plain String.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("mode_id", mode_id)
        `object`.put("password", password)
        return roomService.setMode(`object`)
    }

    /**
     * 获取房间模式列表
     * @param room_id   房间间id
     */
    fun getModeList(
        room_id: Long?
    ): Observable<LiveModeListJson> {
        // Single room_id body.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        return roomService.getModeList(`object`)
    }

    /**
     * 更新房间密码
     * @param room_id   房间间id
     * @param password  密码
     */
    fun updatePassword(
        room_id: Long?, password: String?
    ): Observable<EmptyJson> {
        // A null password removes the key, while "" is sent as an empty value.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("password", password)
        return roomService.updatePassword(`object`)
    }

    /**
     * @param room_id  房间id
     * @param title   房间标题
     * @param cover_id  封面id
     * @param theme_list  房间标签
     * @param bg_cover_id 封面背景
     * @param bg_cover       无用参数，都传null
     * @param type 0普通 1付费 2密码 3私密房
     * @param ticket
     */
    fun roomUpdate(
        room_id: Long?, title: String?, cover_id: Long?, theme_list: ArrayList<Int>?, bg_cover_id: Long?, bg_cover: String?, ticket: Long?, type: Int, not_disturb_status: Int? = null
    ): Observable<String> {
        // Optional fields are added only when non-null, so unchanged fields can be passed as null.
        // For example, a new title with type 0 and every other field null sends room_id, title and
        // type.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        title?.let {
            `object`.put("title", title)
        }
        cover_id?.let {
            `object`.put("cover_id", cover_id)
        }
        theme_list?.let {
            // The Int list is wrapped in a JSONArray, so [3, 7] is sent as a JSON array value
            // rather than a string.
            `object`.put("theme_list", JSONArray(theme_list))
        }
        // The two background keys are handled together. If either is non-null, both puts run and
        // put drops whichever is null, so bg_cover_id 12 with bg_cover null sends only
        // bg_cover_id.
        if (bg_cover_id != null || bg_cover != null) {
            `object`.put("bg_cover_id", bg_cover_id)
            `object`.put("bg_cover", bg_cover)
        }
        ticket?.let {
            `object`.put("ticket", ticket)
        }
        not_disturb_status?.let {
            `object`.put("not_disturb_status", not_disturb_status) // 防打扰入口
        }
        // type is non-null and written last, so every update restates the room type even when only
        // the title changes.
        `object`.put("type", type)
        return roomService.roomUpdate(`object`)
    }

    /**
     * 获取  房间功能入口
     * @param from  来源
     *
     */
    fun functionList(from : String): Observable<LiveToolListJson> {
        val `object` = JSONObject()
        // room_id is taken from the RoomInstance singleton rather than a parameter, so this must
        // run while the singleton holds the room in question.
        `object`.put("room_id", RoomInstance.getInstance().roomId)
        `object`.put("from", from)
        return roomService.functionList(`object`)
    }

    /**
     * 弹幕历史列表
     *@param room_id  房间id
     */
    fun liveDmkHistory(room_id: Long?): Observable<DmkDataJson> {
        // Single room_id body returning the history list.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        return roomService.liveDmkHistory(`object`)
    }

    /**
     * 获取 pk 双方用户列表
     */
    fun pkUserList(room_id: Long?, pk_id: Long?, team: Int): Observable<PkMemberDataJson> {
        // team is non-null and always sent; either id drops out when null.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("pk_id", pk_id)
        `object`.put("team", team)
        return roomService.pkUserList(`object`)
    }

    /**
     * 房主触发房间推荐的频次接口
     *  根据房间id 判断房间推荐频次是否满足推荐规则
     */
    @Throws(JSONException::class)
    fun quitRoomRecFrequency(room_id: Long?): Observable<EmptyJson> {
        // Single room_id body; the check itself happens on the server.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        return roomService.quitRoomRecFrequency(`object`)
    }

    /**
     * 关闭直播后的房间推荐
     */
    @Throws(JSONException::class)
    fun recommendOnQuit(room_id: Long?): Observable<RecommendOnQuitJson> {
        // Single room_id body returning the recommendation data.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        return roomService.recommendOnQuit(`object`)
    }

    /**
     * 报名活动
     */
    fun liveSubActivity(aid: Long?, kind: Int?): Observable<EmptyJson> {
        // Either value drops out when null.
        val `object` = JSONObject()
        `object`.put("aid", aid)
        `object`.put("kind", kind)
        return roomService.liveSubActivity(`object`)
    }

    /**
     * 送礼物
     *
     * to_mids：目标用户 id
     * room_id：房间 id
     * gift_id：礼物 id
     * cnt: 数量
     * is_bag: 0， （1：从背包送出）
     * is_all: 全服（true） 个人（false）
     * from：送礼物来源
     * source：送礼物的界面
     * fid： 装饰麦位下mid
     * star_mid： 周星下mid
     * bag_first： (true: 优先使用背包数量)
     * dur_new_user_popup
     */
    fun sendGift(
        to_mids: JSONArray?,
        room_id: Long?,
        gift_id: Long,
        cnt: Int,
        is_bag: Int,
        is_all: Boolean,
        from: String? = null,
        source: String? = null,
        bag_first: Boolean? = null,
        dur_new_user_popup: Boolean? = null,
        fid: Long? = null,
        star_mid: Long? = null,
    ): Observable<SendGiftResult> {
        // Every field is put directly, so null optionals are left out. to_mids is the caller's
        // JSONArray placed into the body as it is, and a null array removes the key.
        val `object` = JSONObject()
        `object`.put("to_mids", to_mids)
        `object`.put("room_id", room_id)
        `object`.put("gift_id", gift_id)
        `object`.put("cnt", cnt)
        `object`.put("is_bag", is_bag)
        // is_all is a non-null Boolean, so it is always present as true or false, as are gift_id,
        // cnt and is_bag.
        `object`.put("is_all", is_all)

        // These six values all default to null. A minimal call therefore sends only the six keys
        // above, with to_mids and room_id also dropping out if null.
        `object`.put("from", from)
        `object`.put("source", source)
        `object`.put("bag_first", bag_first)
        `object`.put("dur_new_user_popup", dur_new_user_popup)
        `object`.put("fid", fid)
        `object`.put("star_mid", star_mid)
        return roomService.sendGift(`object`)
    }

    /**
     * 围观用户发消息
     *@param mid   被邀请的 用户id
     */
    fun welcomeOnlookersMsg(
        room_id: Long?, mid: Long?
    ): Observable<EmptyJson> {
        // Both ids are nullable; the put order has no effect on the body.
        val `object` = JSONObject()
        `object`.put("mid", mid)
        `object`.put("room_id", room_id)
        return roomService.welcomeOnlookersMsg(`object`)
    }

    /**
     *  放弃礼物·和礼物币
     */
    fun getReturnGiftList(): Observable<ReturnGiftDataJson> {
        // Posts an empty object.
        val `object` = JSONObject()
        return roomService.getReturnGiftList(`object`)
    }

    /**
     * 邀请用户上麦
     */
    fun liveInviteMicMsg(room_id: Long?, target_mid: Long?): Observable<EmptyJson> {
        // Invites one user; liveInviteMicV2 takes a list of ids and a position instead.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("target_mid", target_mid)
        return roomService.liveInviteMicMsg(`object`)
    }

    /**
     * 用户进房间发消息
     */
    fun liveNewUserWelcome(wel_mid: Long?, room_id: Long?): Observable<EmptyJson> {
        // Both ids are nullable and drop out on null.
        val `object` = JSONObject()
        `object`.put("wel_mid", wel_mid)
        `object`.put("room_id", room_id)
        return roomService.liveNewUserWelcome(`object`)
    }

    /**
     * 分享房间到群
     *
     *  @param share_type: 1 intent   2 sharesdk
     */
    fun shareRoomGroup(
        room_id: Long?, t_mid: Long? = null, group_id: Long? = null, share_type: Int? = null
    ): Observable<ShareRoomJson> {
        // t_mid, group_id and share_type default to null, so a call that passes only room_id sends
        // a one-key body.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("t_mid", t_mid)
        `object`.put("group_id", group_id)
        `object`.put("share_type", share_type)
        return roomService.shareRoomGroup(`object`)
    }

    /**
     * 转盘抽奖，开启
     *
     * room_id：房间号 long
     */
    fun liveTurntableStart(room_id: Long?): Observable<TurntableStartJson> {
        // Single room_id body.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        return roomService.liveTurntableStart(`object`)
    }

    /**
     * 参与抽奖
     * room_id：房间号 long
     */
    fun liveTurntableJoin(
        room_id: Long?
    ): Observable<TurntableJoinJson> {
        // Single room_id body; the reply type differs from liveTurntableStart.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        return roomService.liveTurntableJoin(`object`)
    }

    /**
     * 开启或创建
     *
     * room_id：房间号 long
     * ticket:  单次抽奖价格
     * max_user： int 最大人数
     * mode： 1 开始抽奖， 2 重新抽奖
     */
    fun liveTurntableCreate(
        room_id: Long?, ticket: Int, max_user: Int, mode: Int
    ): Observable<TurntableInfoJson> {
        // ticket, max_user and mode are non-null Ints and always present.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("ticket", ticket)
        `object`.put("max_user", max_user)
        `object`.put("mode", mode)
        return roomService.liveTurntableCreate(`object`)
    }

    /**
     * 转盘抽奖，停止
     *
     * room_id：房间号 long
     */
    fun liveTurntableStop(
        room_id: Long?
    ): Observable<EmptyJson> {
        // Single room_id body with an empty reply type.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        return roomService.liveTurntableStop(`object`)
    }

    /**
     * 获取和领取红包
     * 点击领取红包
     * room_id
     * rid 红包id
     */
    fun liveRecvRedPacket(room_id: Long?, rid: Long?): Observable<RecvRedJson> {
        // Both ids drop out when null.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("rid", rid)
        return roomService.liveRecvRedPacket(`object`)
    }

    /**
     *实时红包
     * 点击红包按钮弹窗
     */
    fun liveRedPacketList(room_id: Long?, red_packet_id: Long? = 0): Observable<RedPacketListJson> {
        // red_packet_id defaults to 0, which the check below treats as absent.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        // null is read as 0, so only a positive id is sent: null or 0 leaves the key out, while 57
        // adds it.
        if ((red_packet_id ?: 0L) > 0L) {
            `object`.put("red_packet_id", red_packet_id)
        }
        return roomService.liveRedPacketList(`object`)
    }

    /**
     * 查看红包详情
     */
    fun liveRedPacketInfo(room_id: Long?, rid: Long?, offset: String?): Observable<RedPacketInfoJson> {
        // offset is a String cursor; a null offset leaves it out of the body.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("rid", rid)
        `object`.put("offset", offset)
        return roomService.liveRedPacketInfo(`object`)
    }

    /**
     * 约会接口
     * a 给b 发邀请的接口
     * b 给a 发同意的接口
     *
     * target_mid 邀请目标的id
     */
    fun movingChoice(
        room_id: Long?, target_mid: Long?
    ): Observable<EmptyJson> {
        // The body is the same for inviting and accepting, room_id and target_mid only.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("target_mid", target_mid)
        return roomService.movingChoice(`object`)
    }

    /**
     * 手动调台上麦的人下麦  只有台主
     *  room_id
     */
    fun moveDateStageUpdate(
        room_id: Long?
    ): Observable<EmptyJson> {
        // Single room_id body.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        return roomService.moveDateStageUpdate(`object`)
    }

    /**
     * 房主禁言列表
     */
    fun shutUpList(
        room_id: Long?, offset: String?
    ): Observable<BaseDataJson3<ShutUpItemJson>> {
        // The reply comes wrapped in BaseDataJson3 with ShutUpItemJson items; a null offset leaves
        // the key out.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("offset", offset)
        return roomService.shutUpList(`object`)
    }

    /**
     * 禁言
     * action：1（禁言）、2（解禁）
     * target_mid：被禁言的用户id
     * room_id：房间id
     * type：后台设置的禁言时间
     * shut_type：1、普通禁言，不能发言   2、踢上麦用户公屏后解禁，1分钟后不能再点禁言
     */
    fun liveShutUp(
        target_mid: Long?, action: String, room_id: Long?, type: Int = 2, shut_type: Int? = null
    ): Observable<EmptyJson> {
        // action is a String even though the codes it carries are numbers. type defaults to 2, and
        // shut_type defaults to null and is then left out.
        val `object` = JSONObject()
        `object`.put("target_mid", target_mid)
        `object`.put("action", action)
        `object`.put("room_id", room_id)
        `object`.put("type", type)
        `object`.put("shut_type", shut_type)
        return roomService.liveShutUp(`object`)
    }

    /**
     * 幸运火箭
     */
    @Throws(JSONException::class)
    fun rocketDetail(room_id: Long?): Observable<RocketDetailJson> {
        // Single room_id body.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        return roomService.rocketDetail(`object`)
    }

    /**
     * 幸运火箭开奖详情查询
     */
    @Throws(JSONException::class)
    fun rocketAward(room_id: Long?): Observable<RocketAwardJson> {
        // Single room_id body, with a different reply type from rocketDetail.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        return roomService.rocketAward(`object`)
    }

    /**
     * 发送表情
     * url：表情url
     * type：表情的类型
     * room_id：房间号（非必填）
     */
    @Throws(JSONException::class)
    fun liveSendEmojis(
        url: String?, type: Int?, room_id: Long?, emoji_id: Int?
    ): Observable<StatusJson>? {
        // Throttles on RoomInstance state. The time since lastSendTime is divided by 1000.0f,
        // giving fractional seconds, and must be strictly greater than emoji_fre. For example,
        // 1200 ms elapsed with emoji_fre 1.5 gives 1.2, so nothing is sent; 1600 ms gives 1.6,
        // which passes.
        return if ((SystemClock.elapsedRealtime() - RoomInstance.getInstance().lastSendTime) / 1000.0f > RoomInstance.getInstance().emoji_fre) {
            val `object` = JSONObject()
            `object`.put("url", url)
            `object`.put("type", type)
            `object`.put("room_id", room_id)
            `object`.put("emoji_id", emoji_id)
            // The timestamp is stamped before the request exists, so a later failed request still
            // counts. liveSendText reads and writes the same field, so an emoji also restarts the
            // text cooldown.
            RoomInstance.getInstance().lastSendTime = SystemClock.elapsedRealtime()
            roomService.liveSendEmojis(`object`)
        } else {
            // null means the call was throttled and no Observable was built, so callers must check
            // for null before subscribing.
            null
        }
    }

    /**
     * 房间购买封面
     */
    fun buyCustomBgCover(custom_bg_cover_id: Long?, gid: Long?): Observable<JoinGroupJson> {
        val `object` = JSONObject()
        `object`.put("custom_bg_cover_id", custom_bg_cover_id)
        `object`.put("gid", gid)
        // room_id comes from the RoomInstance singleton rather than a parameter, alongside the
        // cover and gid ids.
        `object`.put("room_id", RoomInstance.getInstance().roomId)
        return roomService.buyCustomBgCover(`object`)
    }

    fun netCheck(): Observable<NetCheckJson> {
        // Posts an empty object.
        val `object` = JSONObject()
        return roomService.netCheck(`object`)
    }

    /**
     * 发送文字
     * @参数
     * msg：输入的文字
     * room_id：房间号
     * at_mid：@的id
     */
    fun liveSendText(msg: String?, room_id: Long?, at_mid: Long?): Observable<FamilApplyMemberJson>? {
        // Same throttle as liveSendEmojis, but the millisecond difference is divided by the
        // integer 1000, so whole seconds are compared. For example, 2999 ms becomes 2, which fails
        // against a text_fre of 2 because the test is strictly greater than.
        return if ((SystemClock.elapsedRealtime() - RoomInstance.getInstance().lastSendTime) / 1000 > RoomInstance.getInstance().text_fre) {
            val `object` = JSONObject()
            `object`.put("msg", msg)
            `object`.put("room_id", room_id)
            // at_mid is sent only when positive; null or 0 means no mention.
            if ((at_mid ?: 0L) > 0L) {
                `object`.put("at_mid", at_mid)
            }
            // Shared with liveSendEmojis, and set before the request is built.
            RoomInstance.getInstance().lastSendTime = SystemClock.elapsedRealtime()
            // The body, including at_mid when present, goes to RoomEventInstance before the
            // service call.
            RoomEventInstance.getInstance().addRoomEvent(`object`)
            roomService.liveSendText(`object`)
        } else {
            // null signals that the send was throttled; callers must handle the nullable return.
            null
        }
    }

    /**
     * 发送图片弹幕
     *
     *
     * room_id：房间号  Long
     * img_id：图片id	Long
     * img_w：图片宽度	int
     * img_h ：图片高度	int
     */
    fun liveSendImgDmk(
        room_id: Long?, img_id: Long?, img_w: Int?, img_h: Int?
    ): Observable<EmptyJson> {
        // All four values are nullable; a null width or height is left out rather than sent as 0.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("img_id", img_id)
        `object`.put("img_w", img_w)
        `object`.put("img_h", img_h)
        return roomService.liveSendImgDmk(`object`)
    }
    /**
     * 发送飞屏弹幕
     * room_id：房间号
     * text：弹幕文字
     */
    fun sendFlyDmk(room_id: Long?, text: String?): Observable<BroadCastDmkJson> {
        // Both values drop out when null. This call has no throttle, unlike liveSendText.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("text", text)
        return roomService.sendFlyDmk(`object`)
    }

    /**
     * 发送消息
     * msg：消息文字
     * room_id：房间号
     */
    fun ariPush(msg: String?, room_id: Long?): Observable<PushJson> {
        // Both values are nullable; the reply type is PushJson.
        val `object` = JSONObject()
        `object`.put("msg", msg)
        `object`.put("room_id", room_id)
        return roomService.ariPush(`object`)
    }

    fun flyDmk(): Observable<BroadCastDmkJson> {
        // Posts an empty object but returns the same BroadCastDmkJson type as sendFlyDmk.
        val `object` = JSONObject()
        return roomService.flyDmk(`object`)
    }

    /**
     * 弹幕发送
     * @参数
     * content：弹幕内容
     * room_id：房间号
     * at_mid：@的id
     */
    fun liveFlyDmk(
        room_id: Long?, content: String?, at_mid: Long?
    ): Observable<FlyDmkJson> {
        // This call is not throttled and does not touch lastSendTime.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("content", content)
        // Same rule as liveSendText: at_mid is sent only when greater than 0.
        if ((at_mid ?: 0L) > 0L) {
            `object`.put("at_mid", at_mid)
        }
        return roomService.liveFlyDmk(`object`)
    }

    /**
     * 获取背包列表
     * room_id：输入房间号
     * typ：0表示获取全部种类的背包，1表示获取座驾，2表示获取头饰
     */
    @Throws(JSONException::class)
    fun liveBackPack(room_id: Long?, typ: Int? = 0): Observable<BackPackListJson> {
        // typ defaults to 0. An explicit null removes the key instead of sending 0.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("typ", typ)
        return roomService.liveBackPack(`object`)
    }

    /**
     * 表情列表
     * room_id：输入房间号
     */
    fun getEmojiList(
        room_id: Long
    ): Observable<EmojiDataJson> {
        // room_id is non-null here, so it is always present.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        return roomService.getEmojiList(`object`)
    }

    /**
     * 获取推送开关设置
     * app_out：false开启服务通知，在会话页面本地显示，true服务通知在通知栏显示
     */
    fun getPushInformSetting(app_out: Int): Observable<SettingListJson> {
        // app_out is a non-null Int and always sent.
        val `object` = JSONObject()
        `object`.put("app_out", app_out)
        return roomService.getPushInformSetting(`object`)
    }

    /**
     * 设置推送设置
     * id:  消息列表id
     * status： 1设置 2关闭
     */
    fun setPushInformSetting(id: Long?, status: Long?): Observable<SettingListJson> {
        // Both values are nullable; the reply is the refreshed setting list type.
        val `object` = JSONObject()
        `object`.put("id", id)
        `object`.put("status", status)
        return roomService.setPushInformSetting(`object`)
    }

    /**
     * 封面/背景列表
     * room_id: 房间id
     * offset: 翻页偏移量
     * kind
     */
    fun liveBgCoverList(room_id: Long?, offset: String?, kind: Int?): Observable<BgCoverListJson> {
        // Any of the three values drops out when null.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("offset", offset)
        `object`.put("kind", kind)
        return roomService.liveBgCoverList(`object`)
    }

    /**
     * 横幅列表
     * room_id：房间id
     */
    fun liveBannerList(room_id: Long?): Observable<BannerDataJson> {
        // Single room_id body.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        return roomService.liveBannerList(`object`)
    }

    /**
     * 邀请麦
     * room_id：房间号
     */
    fun liveInviteMicV2(room_id: Long?, target_mids: ArrayList<Long>?, pos: Int?): Observable<EmptyJson> {
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        // A non-null id list is wrapped in a JSONArray, so [101, 102] becomes a JSON array, while
        // a null list leaves the key out.
        `object`.put("target_mids", target_mids?.let { JSONArray(it) })
        `object`.put("pos", pos)
        return roomService.liveInviteMicV2(`object`)
    }

    /**
     * 房间在线用户列表
     * room_id(变传递): 房间id
     * offset(变传递): 翻页偏移量
     */
    fun liveOnlineUserList(room_id: Long?, offset: String?): Observable<RoomOnlineDataJson> {
        // A null offset leaves the key out.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("offset", offset)
        return roomService.liveOnlineUserList(`object`)
    }

    fun birthdayRoomLike(
        room_id: Long?, cnt: Int?
    ): Observable<EmptyJson> {
        // cnt is nullable; a null count sends room_id only.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("cnt", cnt)
        return roomService.birthdayRoomLike(`object`)
    }

    /**
     * 房主设置麦位数状态
     *
     * @param room_id   房间id
     * @param cnt       房间麦位数量
     * @param room_type 是否创建默认四麦房，房间类型 surprise 模式下传 （ room_type 值4 -》5麦，5 -》 8麦）
     */
    fun setMicCount(
        room_id: Long?, cnt: Int, room_type: Int
    ): Observable<EmptyJson> {
        // cnt and room_type are non-null Ints and always sent.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("cnt", cnt)
        `object`.put("room_type", room_type)
        return roomService.setMicCount(`object`)
    }

    /**
     * 下麦点赞：down_mic_emoji：1为点赞 0为点踩
     */
    fun downMicEmoji(down_mic_emoji: Long, room_id: Long? = null): Observable<EmptyJson> {
        // down_mic_emoji is non-null and always sent; room_id defaults to null and is then left
        // out.
        val `object` = JSONObject()
        `object`.put("down_mic_emoji", down_mic_emoji)
        `object`.put("room_id", room_id)
        return roomService.downMicEmoji(`object`)
    }

    /**
     * 开关配置：
     *
     *
     * switch_name：开关名字，详细见开关说明
     * value：1-开关开启，0-开关关闭
     * room_id：房间号（切换某个房间某个状态时需要）
     * mid : 切换某个用户的某个状态
     */
    fun misScwitchCtl(
        switch_name: String, value: Int, room_id: Long? = null, mid: Long? = null
    ): Observable<EmptyJson> {
        // switch_name and value are always sent; room_id and mid are each added only when
        // non-null.
        val `object` = JSONObject()
        `object`.put("switch_name", switch_name)
        `object`.put("value", value)
        //这两个传第一个就可以了
        room_id?.let {
            `object`.put("room_id", room_id)
        }
        mid?.let {
            `object`.put("mid", mid)
        }
        return roomService.misScwitchCtl(`object`)
    }

    /**
     * 房间id	必须: 房间id
     * source	必须: 开播的位置：直播间是 4，附近页是 1，关注页是 2,	live_hurricane
     */
    fun roomStart(room_id: Long?, source: String): Observable<JSONObject> {
        // source is non-null and always present; the reply is a raw JSONObject.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("source", source)
        return roomService.roomStart(`object`)
    }


    fun roomStop(room_id: Long? = null): Observable<RoomStopJson> {
        // room_id defaults to null, so a call with no argument posts an empty object.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        return roomService.roomStop(`object`)
    }

    /**
     * 此房间是否允许游客上台
     * @param room_id 房间id
     * @param up_mic_status the enable, 1 yes; 0 no
     */
    fun updateVisitorSetting(
        room_id: Long?, up_mic_status: Int?
    ): Observable<EmptyJson> {
        // A null up_mic_status leaves only room_id in the body.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("up_mic_status", up_mic_status)
        return roomService.updateVisitorSetting(`object`)
    }

    fun bannerListWithGameTag(
        room_id: Long?, game_tag: String?
    ): Observable<GameBannerDataJson> {
        // Both values drop out when null.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("game_tag", game_tag)
        return roomService.bannerListWithGameTag(`object`)
    }

    /**
     * 创建广播
     * action：1提交 2发布
     * @param room_id  房间id
     *
     */
    fun liveGetBroadcast(action: Int?, room_id: Long?): Observable<BroadCastCreateJson> {
        // Both values are nullable; a null action sends room_id only.
        val `object` = JSONObject()
        `object`.put("action", action)
        `object`.put("room_id", room_id)
        return roomService.liveGetBroadcast(`object`)
    }

    /**
     * 广播
     * @param content  广播内容
     * @param room_id  房间id
     *
     */
    fun liveBroadcastCreate(content: String?, room_id: Long?): Observable<BroadCastCreateJson> {
        // content and room_id drop out when null.
        val `object` = JSONObject()
        `object`.put("content", content)
        `object`.put("room_id", room_id)
        return roomService.liveBroadcastCreate(`object`)
    }

    /**
     * 金库本场抢红包
     * @param room_id 房间id
     */
    fun cofferRecvRed(room_id: Long?): Observable<StatusJson> {
        // Single room_id body.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        return roomService.cofferRecvRed(`object`)
    }

    /**
     * 金库任务
     */
    fun liveMissionActi(
    ): Observable<MissionActiJson> {
        // Posts an empty object.
        val `object` = JSONObject()
        return roomService.liveMissionActi(`object`)
    }

    /**
     *获取用户页面资料
     * @param target_mid  目标用户id
     * @param room_id     房间id
     */
    @Throws(JSONException::class)
    fun liveUserInfo(
        target_mid: Long?, room_id: Long?
    ): Observable<GiftUserJson> {
        // The game_tag value is not a parameter but is read from the current room below.
        val `object` = JSONObject()
        `object`.put("target_mid", target_mid)
        `object`.put("room_id", room_id)
        // roomJson is read with a safe call, so when no room is loaded or the room has no tag, the
        // key is left out.
        `object`.put("game_tag", RoomInstance.getInstance().roomJson?.game_tag)    //game 直播才传
        return roomService.liveUserInfo(`object`)
    }

    /**
     * 创建房间
     * @param title           给房间设置标题
     * @param bg_cover_id     给房间设置封面
     * @param cover_id        给直播间设置封面
     * @param theme_list      房间标签
     * @param room_type       房间类型 0表示普通房， 1 表示直播模式
     * @param game_tag        game标签模式
     */
    fun roomCreate(
        title: String,
        cover_id: Long? = null,
        bg_cover_id: Long? = null,
        theme_list: List<LiveTagJson>? = null,
        room_type: Int? = null,
        game_tag: String? = null
    ): Observable<RoomDetailJson> {
        val `object` = JSONObject()
        // sdk_type is fixed to 1, matching roomDetail; title is non-null and always present.
        `object`.put("sdk_type", 1)
        `object`.put("title", title)
        `object`.put("bg_cover_id", bg_cover_id)
        `object`.put("cover_id", cover_id)
        // The tag list is turned into text by GSON.toJSONString and read back with GSON.parseArray
        // before being stored under theme_list.
        `object`.put("theme_list", GSON.parseArray(GSON.toJSONString(theme_list)))
        `object`.put("room_type", room_type)
        `object`.put("game_tag", game_tag)
        return roomService.roomCreate(`object`)
    }


    /**
     * 新用户金币礼包
     */
    fun newUserChipsReward(
    ): Observable<NewUserRewardNumJson> {
        val `object` = JSONObject()
        // Posts an empty object.
        return roomService.newUserChipsReward(`object`)
    }

    /**
     * 加入房间
     * @param room_id 房间id
     * @param from 来源
     * @参数 ext：1跳过引流低版本弹窗
     */
    fun liveJoin2(
        room_id: Long?, from: String?, password: String? = null, ext: String? = null
    ): Observable<RoomDetailJson> {
        // room_id is always put, though a null value still drops it.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        // from and password are added only when non-null and non-empty, so "" is treated like
        // null.
        if (from != null && from.isNotEmpty()) {
            `object`.put("from", from)
        }
        if (password != null && password.isNotEmpty()) {
            `object`.put("password", password)
        }
        // ext is put directly; a null ext removes the key.
        `object`.put("ext", ext)
        return roomService.liveJoin2(`object`)
    }

    /**
     *  房间模式切换   房主登这个直播间也踢用户出去
     * @param room_id
     * @param room_type 0表示普通房， 1 表示直播模式
     * @param from : 只为统计有哪些地方切换
     */
    fun updateRoomType(
        room_id: Long?,
        room_type: Int?,
        game_tag: String? = null,
        from: String? = null,
        last_status: Int? = null
    ): Observable<JSONObject> {
        // Every field is put directly, so the defaulted game_tag, from and last_status are absent
        // unless given. The reply is a raw JSONObject.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("room_type", room_type)
        `object`.put("game_tag", game_tag)
        `object`.put("from", from)
        `object`.put("last_status", last_status)
        return roomService.updateRoomType(`object`)
    }

    /**
     * 我的公会画面红包收入详情
     * @参数 room_id
     * @参数 offset
     */
    fun cofferRedPacketetail(room_id: Long?, offset: String?): Observable<RedPacketInfoJson> {
        // Returns RedPacketInfoJson, the same type as liveRedPacketInfo; a null offset leaves the
        // key out.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("offset", offset)
        return roomService.cofferRedPacketetail(`object`)
    }

    //首次充值弹窗
    fun firstRechargePopup(): Observable<NewUserFCJson> {
        val `object` = JSONObject()
        // Posts an empty object to the service method first_recharge_popup.
        return roomService.first_recharge_popup(`object`)
    }

    /**
     * 限时权益组合弹窗
     *
     * type: 商城入口/覆盖用户享受的限制权益   传1/2
     */
    @Throws(JSONException::class)
    fun timeLimitedRightsPopup(
        type: Int
    ): Observable<EquityShowJson> {
        // type is non-null and always sent.
        val `object` = JSONObject()
        `object`.put("type", type)
        return roomService.timeLimitedRightsPopup(`object`)
    }

    /**
     * 首冲活动音视频直播间主页入口
     */
    fun first_recharge_homepage(): Observable<NewFirstChargeJson> {
        // Posts an empty object; the reply type is shared with the next two methods.
        val `object` = JSONObject()
        return roomService.first_recharge_homepage(`object`)
    }

    /**
     * 首冲活动直播间-音视频
     */
    fun new_user_first_recharge_pop_up(): Observable<NewFirstChargeJson> {
        // Posts an empty object and returns NewFirstChargeJson.
        val `object` = JSONObject()
        return roomService.new_user_first_recharge_pop_up(`object`)
    }

    //老虎机免费送转化统一口
    fun lucky_slot_put_send_freenum(): Observable<NewFirstChargeJson> {
        // Posts an empty object; the reply reuses NewFirstChargeJson.
        val `object` = JSONObject()
        return roomService.lucky_slot_put_send_freenum(`object`)
    }


    fun preparepk(room_id: Long?, pk_type: Int?,pk_time : Int?, room_host_pk_team: Int?): Observable<EmptyJson> {
        // All four values are nullable and put directly, so any null one is left out.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("pk_type", pk_type)
        `object`.put("pk_time", pk_time)
        `object`.put("room_host_pk_team", room_host_pk_team)
        return roomService.preparepk(`object`)
    }

    fun startpk(room_id: Long?, is_again: Int?): Observable<EmptyJson> {
        // is_again drops out when null, leaving room_id only.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        `object`.put("is_again", is_again)
        return roomService.startpk(`object`)
    }

    //退出pk
    fun closepk(room_id: Long?): Observable<EmptyJson> {
        // Single room_id body.
        val `object` = JSONObject()
        `object`.put("room_id", room_id)
        return roomService.closepk(`object`)
    }

    //获取pk配置图
    fun getbatteryconfig(): Observable<PkAnimJson> {
        // Posts an empty object.
        val `object` = JSONObject()
        return roomService.getbatteryconfig(`object`)
    }


    /**
     * 获取房间类型 到标签
     */
    fun get_game_tag_list(): Observable<GameTagDataJson> {
        // Posts an empty object.
        val `object` = JSONObject()
        return roomService.get_game_tag_list(`object`)
    }

    /**
     * 获取存钱罐状态数据
     */
    fun get_save_money_data(game_id: Int?): Observable<PiggyDataJson> {
        // game_id is nullable; a null id posts an empty object.
        val `object` = JSONObject()
        `object`.put("game_id", game_id)
        return roomService.get_save_money_data(`object`)
    }

    /**
     * 领钱
     */
    fun save_money_receive(game_id: Int?): Observable<EmptyJson> {
        // Same body shape as get_save_money_data, with an empty reply type.
        val `object` = JSONObject()
        `object`.put("game_id", game_id)
        return roomService.save_money_receive(`object`)
    }
}
