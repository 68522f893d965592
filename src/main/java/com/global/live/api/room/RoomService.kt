/*
 * Declares the Retrofit endpoints for the live-room client, each one a POST whose request body is
 * a JSONObject and whose reply arrives through an RxJava 1 Observable. Every @POST names a path
 * from the companion object, so a path is defined in one place and the methods only point at it.
 * Retrofit builds the implementation at runtime from these annotations. The JSON body and the
 * typed reply are converted by the converter factories of the Retrofit instance that creates it.
 * Nothing here holds state or enforces an order between calls; any sequencing is left to callers
 * and the server.
 */
package com.global.live.api.room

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
import com.global.base.json.live.LiveBenefitJson
import com.global.base.json.live.LiveModeListJson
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
import com.global.base.json.live.RoomJson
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

import org.json.JSONObject

import retrofit2.http.Body
import retrofit2.http.POST

import rx.Observable

/**
 * Callers get an implementation from a Retrofit instance's create method. With Retrofit's RxJava
 * adapter, no request is sent until the returned Observable is subscribed, and each new
 * subscription sends it again. A non-2xx reply is delivered through onError, not onNext.
 */
interface RoomService {
    /**
     * Replies with the same RoomDetailJson model as roomDetail, roomUserHeartBeat and liveJoin2,
     * so one handler can process the room state from any of these four calls.
     */
    @POST(roomCreate)
    fun roomCreate(@Body json: JSONObject): Observable<RoomDetailJson>

    /**
     * The path is update_room_info_by_anchor. The reply is declared as a plain String, so no model
     * is parsed and the Retrofit instance needs a converter that can produce a String.
     */
    @POST(roomUpdate)
    fun roomUpdate(@Body json: JSONObject): Observable<String>

    @POST(roomDetail)
    fun roomDetail(@Body json: JSONObject): Observable<RoomDetailJson>

    /**
     * Posts to user_heartbeat but returns a full RoomDetailJson, so each call also brings back
     * room state and not only an acknowledgement.
     */
    @POST(roomUserHeartBeat)
    fun roomUserHeartBeat(@Body json: JSONObject): Observable<RoomDetailJson>

    /**
     * Returns a raw JSONObject, so callers read fields by key with no typed model to catch a
     * renamed or missing field.
     */
    @POST(roomStart)
    fun roomStart(@Body json: JSONObject): Observable<JSONObject>

    /**
     * Of the room lifecycle calls, only this one replies with RoomStopJson; create, detail and
     * join all share RoomDetailJson.
     */
    @POST(roomStop)
    fun roomStop(@Body json: JSONObject): Observable<RoomStopJson>

    /**
     * Shares the JoinGroupJson reply model with liveJoinGroup and buyCustomBgCover, so a change to
     * that model affects all three calls.
     */
    @POST(roomBuyLock)
    fun roomBuyLock(@Body body: JSONObject): Observable<JoinGroupJson>

    //////////麦上操作//////////

    @POST(roomUpMic)
    fun roomUpMic(@Body json: JSONObject): Observable<String>

    /**
     * Like roomUpMic, returns an unparsed String instead of a model.
     */
    @POST(roomDownMic)
    fun roomDownMic(@Body json: JSONObject): Observable<String>

    /**
     * The method name differs from its endpoint, which is change_mic_setting, so search by the
     * path when you trace server behaviour.
     */
    @POST(roomChangeVoice)
    fun roomChangeVoice(@Body json: JSONObject): Observable<String>

    /**
     * EmptyJson carries no data. Success is signalled only by onNext arriving instead of onError.
     */
    @POST(liveForceUpMic)
    fun liveForceUpMic(@Body json: JSONObject): Observable<EmptyJson>

    /**
     * Posts under /live/misc while the surrounding seat calls use /live/room, and it replies with
     * StatusJson instead of EmptyJson.
     */
    @POST(liveSendEmojis)
    fun liveSendEmojis(@Body body: JSONObject): Observable<StatusJson>

    @POST(downMicEmoji)
    fun downMicEmoji(@Body body: JSONObject): Observable<EmptyJson>

    @POST(liveChangeMic)
    fun liveChangeMic(@Body json: JSONObject): Observable<EmptyJson>

    /**
     * Targets invite_mic_v2. Renaming the path constant would change which server version is
     * called.
     */
    @POST(liveInviteMicV2)
    fun liveInviteMicV2(@Body json: JSONObject): Observable<EmptyJson>

    /**
     * Its path constant has no leading slash, unlike most in this group (see the constant below).
     */
    @POST(inviteOpenMic)
    fun inviteOpenMic(@Body body: JSONObject): Observable<EmptyJson>

    @POST(liveBlockMic)
    fun liveBlockMic(@Body json: JSONObject): Observable<EmptyJson>

    //////////麦上操作//////////

    @POST(liveQuit)
    fun liveQuit(@Body json: JSONObject): Observable<QuitJson>

    /**
     * Returns GiftUserJson, the same model giftList returns, so both calls feed the same parsing
     * code.
     */
    @POST(liveUserInfo)
    fun liveUserInfo(@Body json: JSONObject): Observable<GiftUserJson>

    @POST(liveUpdateAnnouncements)
    fun liveUpdateAnnouncements(@Body json: JSONObject): Observable<EmptyJson>

    /**
     * onlookersList, welcomeOnlookersMsg, getOnlookersAvatar and inviteOnlookers all post under
     * /live/room with onlookers in the path. The last one is declared further down.
     */
    @POST(onlookersList)
    fun onlookersList(@Body body: JSONObject): Observable<OnlookersListJson>

    @POST(welcomeOnlookersMsg)
    fun welcomeOnlookersMsg(@Body body: JSONObject): Observable<EmptyJson>

    /**
     * Replies with BroadCastAvatarJson, a model shared with the broadcast-related packages.
     */
    @POST(getOnlookersAvatar)
    fun getOnlookersAvatar(@Body body: JSONObject): Observable<BroadCastAvatarJson>

    /**
     * The method name hides its endpoint, which is invite_natural_new_user_mic.
     */
    @POST(liveInviteMicMsg)
    fun liveInviteMicMsg(@Body json: JSONObject): Observable<EmptyJson>

    /**
     * Of the three dmk calls under /live/room, liveDmkGame and liveDmkClear return plain Strings
     * and only liveDmkHistory is parsed into DmkDataJson.
     */
    @POST(liveDmkGame)
    fun liveDmkGame(@Body json: JSONObject): Observable<String>

    @POST(liveDmkHistory)
    fun liveDmkHistory(@Body json: JSONObject): Observable<DmkDataJson>

    @POST(liveDmkClear)
    fun liveDmkClear(@Body body: JSONObject): Observable<String>

    /**
     * Fetches LiveModeListJson. Selecting a mode goes through setMode, which replies with an
     * unparsed String.
     */
    @POST(getModeList)
    fun getModeList(@Body json: JSONObject): Observable<LiveModeListJson>

    @POST(setMicCount)
    fun setMicCount(@Body body: JSONObject): Observable<EmptyJson>

    @POST(setRoomThemeEnable)
    fun setRoomThemeEnable(@Body body: JSONObject): Observable<EmptyJson>

    @POST(finishDoubleRoomTask)
    fun finishDoubleRoomTask(@Body body: JSONObject): Observable<EmptyJson>

    @POST(liveReadUpgradeMsg)
    fun liveReadUpgradeMsg(@Body body: JSONObject): Observable<EmptyJson>

    /***********直播间功能列表**********/
    @POST(functionList)
    fun functionList(@Body json: JSONObject): Observable<LiveToolListJson>

    /**
     * updateVisitorSetting and updateEffectsSwitch both reply with EmptyJson, so callers learn of
     * success only through onNext.
     */
    @POST(updateVisitorSetting)
    fun updateVisitorSetting(@Body body: JSONObject): Observable<EmptyJson>

    @POST(updateEffectsSwitch)
    fun updateEffectsSwitch(@Body body: JSONObject): Observable<EmptyJson>

    @POST(setMode)
    fun setMode(@Body json: JSONObject): Observable<String>

    /**
     * liveTurntableCreate and liveTurntableInfo both return TurntableInfoJson, so a freshly
     * created turntable and a fetched one are parsed the same way. Start and join have their own
     * reply models.
     */
    @POST(liveTurntableCreate)
    fun liveTurntableCreate(@Body body: JSONObject): Observable<TurntableInfoJson>

    @POST(liveTurntableStart)
    fun liveTurntableStart(@Body body: JSONObject): Observable<TurntableStartJson>

    @POST(liveTurntableInfo)
    fun liveTurntableInfo(@Body body: JSONObject): Observable<TurntableInfoJson>

    /**
     * Stopping replies with EmptyJson, unlike the other four turntable calls, which each return a
     * model.
     */
    @POST(liveTurntableStop)
    fun liveTurntableStop(@Body body: JSONObject): Observable<EmptyJson>

    @POST(liveTurntableJoin)
    fun liveTurntableJoin(@Body body: JSONObject): Observable<TurntableJoinJson>

    /**
     * Posts to join_v2 and yields RoomDetailJson, the same model as roomDetail.
     */
    @POST(liveJoin2)
    fun liveJoin2(@Body json: JSONObject): Observable<RoomDetailJson>

    /**
     * The getter and the setter both reply with SettingListJson, so the set call returns the
     * settings in the same shape the get call reads.
     */
    @POST(getPushInformSetting)
    fun getPushInformSetting(@Body json: JSONObject): Observable<SettingListJson>

    @POST(setPushInformSetting)
    fun setPushInformSetting(@Body json: JSONObject): Observable<SettingListJson>

    /**
     * Returns BackPackListJson from /live/privilege, outside the /live/room prefix.
     */
    @POST(liveBackPack)
    fun liveBackPack(@Body json: JSONObject): Observable<BackPackListJson>

    @POST(updateScoreboardStatus)
    fun updateScoreboardStatus(@Body body: JSONObject): Observable<EmptyJson>

    //房间列表推荐
    @POST(recommendOnQuit)
    fun recommendOnQuit(@Body body: JSONObject): Observable<RecommendOnQuitJson>

    //房间列表推荐
    @POST(getRecommendOnQuitV3)
    fun getRecommendOnQuitV3(@Body body: JSONObject): Observable<BaseDataJson3<RoomJson>>

    //更新主播席状态
    @POST(updateBossSeatStatus)
    fun updateBossSeatStatus(@Body body: JSONObject): Observable<EmptyJson>

    /**
     * updatePassword and updateInviteStatus reply with EmptyJson, while updateRoomType, declared
     * between them, returns a raw JSONObject.
     */
    @POST(updatePassword)
    fun updatePassword(@Body body: JSONObject): Observable<EmptyJson>

    /**
     * Returns a raw JSONObject read by key, like roomStart and the attention calls.
     */
    @POST(updateRoomType)
    fun updateRoomType(@Body body: JSONObject): Observable<JSONObject>

    @POST(updateInviteStatus)
    fun updateInviteStatus(@Body body: JSONObject): Observable<EmptyJson>

    @POST(movingChoice)
    fun movingChoice(@Body body: JSONObject): Observable<EmptyJson>


    /**
     * Its path constant is relative (no leading slash) and sits under live/gift.
     */
    @POST(getReturnGiftList)
    fun getReturnGiftList(@Body body: JSONObject): Observable<ReturnGiftDataJson>

    @POST(setMoveDateEnable)
    fun setMoveDateEnable(@Body body: JSONObject): Observable<EmptyJson>

    /**
     * pkRank, pkBoost, pkReward, pkPrivilegeTab and pkShareResult all post under /live/pk. Only
     * pkBoost replies with EmptyJson.
     */
    @POST(pkRank)
    fun pkRank(@Body body: JSONObject): Observable<PkRankDataJson>

    @POST(pkBoost)
    fun pkBoost(@Body body: JSONObject): Observable<EmptyJson>

    @POST(pkReward)
    fun pkReward(@Body body: JSONObject): Observable<PkRewardDataJson>

    @POST(pkPrivilegeTab)
    fun pkPrivilegeTab(@Body body: JSONObject): Observable<PkPrivilegeDataJson>

    @POST(pkShareResult)
    fun pkShareResult(@Body body: JSONObject): Observable<PkRoomShareResultJson>

    //房间 - 领取红包
    @POST(liveRecvRedPacket)
    fun liveRecvRedPacket(@Body body: JSONObject): Observable<RecvRedJson>

    /**
     * Uses /live/family and replies with StatusJson, while liveRecvRedPacket uses /live/room and
     * replies with RecvRedJson.
     */
    @POST(cofferRecvRed)
    fun cofferRecvRed(@Body json: JSONObject): Observable<StatusJson>

    //红包首页
    @POST(liveRedHomePage)
    fun liveRedHomePage(@Body body: JSONObject): Observable<RedHomeJson>

    /**
     * The method name is cofferRedPacketetail and the constant is coffer_red_packet_detail. It
     * returns the same RedPacketInfoJson as liveRedPacketInfo but reads from /live/family instead
     * of /live/room.
     */
    @POST(coffer_red_packet_detail)
    fun cofferRedPacketetail(@Body body: JSONObject): Observable<RedPacketInfoJson>

    //红包详情
    @POST(liveRedPacketInfo)
    fun liveRedPacketInfo(@Body body: JSONObject): Observable<RedPacketInfoJson>

    //发红包
    @POST(liveSendRedPacket)
    fun liveSendRedPacket(@Body body: JSONObject): Observable<StatusJson>

    //红包列表
    @POST(liveRedPacketList)
    fun liveRedPacketList(@Body body: JSONObject): Observable<RedPacketListJson>

    @POST(liveBannerList)
    fun liveBannerList(@Body json: JSONObject): Observable<BannerDataJson>

    /**
     * Returns GameBannerDataJson, while liveBannerList on banner_list returns BannerDataJson.
     */
    @POST(bannerListWithGameTag)
    fun bannerListWithGameTag(@Body body: JSONObject): Observable<GameBannerDataJson>

    /**
     * The method and constant share the snake_case name get_game_tag_list.
     */
    @POST(get_game_tag_list)
    fun get_game_tag_list(@Body body: JSONObject): Observable<GameTagDataJson>

    //上传歌曲
    @POST(uploadSong)
    fun uploadSong(@Body json: JSONObject): Observable<EmptyJson>

    //检查网络
    @POST(netCheck)
    fun netCheck(@Body body: JSONObject): Observable<NetCheckJson>

    /*******************关注*******************/
    @POST(attentionAdd)
    fun attentionAdd(@Body body: JSONObject): Observable<JSONObject>

    /**
     * Like attentionAdd, returns a raw JSONObject read by key.
     */
    @POST(attentionCancel)
    fun attentionCancel(@Body body: JSONObject): Observable<JSONObject>


    /**
     * closepk, startpk, getbatteryconfig and preparepk post under /live/pknew, a different prefix
     * from the /live/pk calls.
     */
    @POST(closepk)
    fun closepk(@Body body: JSONObject): Observable<EmptyJson>

    @POST(startpk)
    fun startpk(@Body body: JSONObject): Observable<EmptyJson>

    /**
     * Replies with PkAnimJson, whatever the name of the endpoint suggests.
     */
    @POST(getbatteryconfig)
    fun getbatteryconfig(@Body body: JSONObject): Observable<PkAnimJson>

    @POST(getEmojiList)
    fun getEmojiList(@Body json: JSONObject): Observable<EmojiDataJson>


    //准备开始
    @POST(preparepk)
    fun preparepk(@Body body: JSONObject): Observable<EmptyJson>

    //生日房间
    @POST(birthdayRoomLike)
    fun birthdayRoomLike(@Body body: JSONObject): Observable<EmptyJson>

    /**
     * The endpoint is pk_contribution_list, not a path named after the method.
     */
    @POST(pkUserList)
    fun pkUserList(@Body body: JSONObject): Observable<PkMemberDataJson>

    @POST(moveDateStageUpdate)
    fun moveDateStageUpdate(@Body body: JSONObject): Observable<EmptyJson>

    /**
     * The method is getInvitePkList but its constant is invitePKList, which maps to
     * /live/pk/invite_list.
     */
    @POST(invitePKList)
    fun getInvitePkList(@Body body: JSONObject): Observable<RoomPKListJson>

    /**
     * Posts to /live/pk/invite_handle and returns RoomPKReportJson.
     */
    @POST(reportPKInvite)
    fun reportPKInvite(@Body body: JSONObject): Observable<RoomPKReportJson>

    /**
     * Replies with NewUserFCJson, while new_user_first_recharge_pop_up and first_recharge_homepage
     * reply with NewFirstChargeJson. Its path constant is relative.
     */
    @POST(first_recharge_popup)
    fun first_recharge_popup(@Body body: JSONObject): Observable<NewUserFCJson>

    //新注册用户首充礼包弹窗
    @POST(new_user_first_recharge_pop_up)
    fun new_user_first_recharge_pop_up(@Body body: JSONObject): Observable<NewFirstChargeJson>

    /**
     * Maps to the relative path live/misc/switch_ctl.
     */
    @POST(misScwitchCtl)
    fun misScwitchCtl(@Body body: JSONObject): Observable<EmptyJson>

    @POST(first_recharge_homepage)
    fun first_recharge_homepage(@Body body: JSONObject): Observable<NewFirstChargeJson>

    /**
     * Posts to /live/pk/apply_action. requestPK, below, posts to /live/pk/apply_start.
     */
    @POST(pkReplyAd)
    fun pkReplyAd(@Body body: JSONObject): Observable<PKReplyAdJson>

    //pk时间
    @POST(requestPK)
    fun requestPK(@Body body: JSONObject): Observable<PKRequstTimeJson>

    /**
     * Returns RoomOnlineDataJson from online_user_list. Its constant sits near the top of the
     * companion, away from this method.
     */
    @POST(liveOnlineUserList)
    fun liveOnlineUserList(@Body json: JSONObject): Observable<RoomOnlineDataJson>

    /**
     * liveGroupMemberList, liveGroupSearch, liveJoinGroup, liveUpdateGroupManager, liveQuitGroup
     * and liveKickGroup all post under /live/room with group in the path.
     */
    @POST(liveGroupMemberList)
    fun liveGroupMemberList(@Body body: JSONObject): Observable<GroupMemberDataJson>

    //群搜索
    @POST(liveGroupSearch)
    fun liveGroupSearch(@Body body: JSONObject): Observable<RoomMemberDataJson>

    @POST(liveJoinGroup)
    fun liveJoinGroup(@Body body: JSONObject): Observable<JoinGroupJson>

    //更新群管理
    @POST(liveUpdateGroupManager)
    fun liveUpdateGroupManager(@Body body: JSONObject): Observable<EmptyJson>

    //离开群
    @POST(liveQuitGroup)
    fun liveQuitGroup(@Body body: JSONObject): Observable<EmptyJson>

    //踢出群
    @POST(liveKickGroup)
    fun liveKickGroup(@Body body: JSONObject): Observable<EmptyJson>

    /**
     * The path is /live/room/invite_onlookers, declared with the other onlookers paths.
     */
    @POST(inviteOnlookers)
    fun inviteOnlookers(@Body body: JSONObject): Observable<EmptyJson>
    //更新推送状态
    @POST(liveMiscUpdatePushSetting)
    fun liveMiscUpdatePushSetting(@Body body: JSONObject): Observable<String>

    /**
     * liveShutUp replies with EmptyJson. Its list counterpart uses the generic wrapper.
     */
    @POST(liveShutUp)
    fun liveShutUp(@Body json: JSONObject): Observable<EmptyJson>

    /**
     * Retrofit reads the full generic return type, so the converter receives BaseDataJson3
     * parameterised with ShutUpItemJson, as with getRecommendOnQuitV3 and RoomJson.
     */
    @POST(shutUpList)
    fun shutUpList(@Body body: JSONObject): Observable<BaseDataJson3<ShutUpItemJson>>

    //购买自定义房间背景
    @POST(buyCustomBgCover)
    fun buyCustomBgCover(@Body body: JSONObject): Observable<JoinGroupJson>

    @POST(getBroadcastTopic)
    fun getBroadcastTopic(@Body body: JSONObject): Observable<BroadCastListJson>

    //根据房间 id 获取分享房间信息
    @POST(getBroadcastByRoomid)
    fun getBroadcastByRoomid(@Body body: JSONObject): Observable<GetBroadCastJson>

    /**
     * Posts under /live/group and returns ShareRoomJson from the group package.
     */
    @POST(shareRoomGroup)
    fun shareRoomGroup(@Body json: JSONObject): Observable<ShareRoomJson>

    //背景图片列表
    @POST(liveBgCoverList)
    fun liveBgCoverList(@Body json: JSONObject): Observable<BgCoverListJson>

    /**
     * Maps to /live/pk/start, which is distinct from startpk (/live/pknew/startpk) and pkStartPk
     * (/live/room/start_pk).
     */
    @POST(startRandomPK)
    fun startRandomPk(@Body body: JSONObject): Observable<EmptyJson>


    /**
     * Returns NewFirstChargeJson, the same model as the first-recharge calls.
     */
    @POST(lucky_slot_put_send_freenum)
    fun lucky_slot_put_send_freenum(@Body body: JSONObject): Observable<NewFirstChargeJson>

    /**
     * The endpoint is /live/pk/qualifying_info.
     */
    @POST(pkRankInfo)
    fun pkRankInfo(@Body body: JSONObject): Observable<PKRankJson>

    @POST(pkRankReward)
    fun pkRankReward(@Body body: JSONObject): Observable<PKStageGiftJson>

    /**
     * Posts to subscribe_activity.
     */
    @POST(liveSubActivity)
    fun liveSubActivity(@Body body: JSONObject): Observable<EmptyJson>

    /**
     * Creating and fetching share the BroadCastCreateJson reply. publishBroadcast, further down,
     * replies with EmptyJson.
     */
    @POST(liveBroadcastCreate)
    fun liveBroadcastCreate(@Body body: JSONObject): Observable<BroadCastCreateJson>

    @POST(liveGetBroadcast)
    fun liveGetBroadcast(@Body body: JSONObject): Observable<BroadCastCreateJson>

    /*******************邀请PK*******************/
    @POST(invitePK)
    fun invitePk(@Body body: JSONObject): Observable<EmptyJson>

    /**
     * Posts to /live/room/start_pk, not to any /live/pk path.
     */
    @POST(pkStartPk)
    fun pkStartPk(@Body body: JSONObject): Observable<EmptyJson>

    @POST(publishBroadcast)
    fun publishBroadcast(@Body body: JSONObject): Observable<EmptyJson>

    /*******************活动icon数据*******************/
    @POST(liveMissionActi)
    fun liveMissionActi(@Body body: JSONObject): Observable<MissionActiJson>

    /*******************贵族*******************/
    @POST(liveGuizuConfig)
    fun liveGuizuConfig(@Body body: JSONObject): Observable<GuizuConfigDataJson>

    /**
     * Posts to /live/aristocracy/push and returns PushJson.
     */
    @POST(ariPush)
    fun ariPush(@Body body: JSONObject): Observable<PushJson>

    /*******************贵族弹幕*******************/
    @POST(liveSendImgDmk)
    fun liveSendImgDmk(@Body body: JSONObject): Observable<EmptyJson>

    /*******************贵族购买图片时间*******************/
    @POST(liveBuyImg)
    fun liveBuyImg(@Body body: JSONObject): Observable<StatusJson>

    /**
     * Goes to /live/aristocracy/fly_dmk and returns FlyDmkJson. flyDmk and sendFlyDmk use
     * /live/vip and return BroadCastDmkJson.
     */
    @POST(liveFlyDmk)
    fun liveFlyDmk(@Body body: JSONObject): Observable<FlyDmkJson>

    /**
     * Its reply model FamilApplyMemberJson comes from the family package.
     */
    @POST(liveSendText)
    fun liveSendText(@Body body: JSONObject): Observable<FamilApplyMemberJson>

    /**
     * 送礼
     */
    @POST(sendGift)
    fun sendGift(@Body json: JSONObject): Observable<SendGiftResult>

    /**
     * Shares GiftUserJson with liveUserInfo.
     */
    @POST(giftList)
    fun giftList(@Body json: JSONObject): Observable<GiftUserJson>

    @POST(liveNewUserWelcome)
    fun liveNewUserWelcome(@Body body: JSONObject): Observable<EmptyJson>

    /*******************排行榜*******************/
    @POST(liveContributionList)
    fun liveContributionList(@Body body: JSONObject): Observable<RankItemDataJson>

    /*******************领取存钱罐奖励*******************/
    @POST(save_money_receive)
    fun save_money_receive(@Body body: JSONObject): Observable<EmptyJson>

    /*******************获取存钱罐数据 *******************/
    @POST(get_save_money_data)
    fun get_save_money_data(@Body body: JSONObject): Observable<PiggyDataJson>

    /**
     * flyDmk and sendFlyDmk share BroadCastDmkJson but hit different /live/vip endpoints.
     */
    @POST(flyDmk)
    fun flyDmk(@Body body: JSONObject): Observable<BroadCastDmkJson>

    @POST(sendFlyDmk)
    fun sendFlyDmk(@Body body: JSONObject): Observable<BroadCastDmkJson>

    /**
     * rocketAward and rocketDetail post under /live/room with separate reply models.
     */
    @POST(rocketAward)
    fun rocketAward(@Body body: JSONObject): Observable<RocketAwardJson>

    @POST(rocketDetail)
    fun rocketDetail(@Body body: JSONObject): Observable<RocketDetailJson>

    /**
     * The only call under /gamestore. It returns NewUserRewardNumJson.
     */
    @POST(newUserChipsReward)
    fun newUserChipsReward(@Body body: JSONObject): Observable<NewUserRewardNumJson>


    /**
     * Returns EquityShowJson. Its path constant is relative.
     */
    @POST(timeLimitedRightsPopup)
    fun timeLimitedRightsPopup(@Body body: JSONObject): Observable<EquityShowJson>

    /**
     * The method name hides its endpoint, /live/pk/update_setting.
     */
    @POST(updateOkSetting)
    fun updateOkSetting(@Body body: JSONObject): Observable<EmptyJson>

    @POST(benefitList)
    fun benefitList(@Body json: JSONObject): Observable<LiveBenefitJson>

    /**
     * The method and constant share the name PkRich_rank and map to /live/pk/rich_rank.
     */
    @POST(PkRich_rank)
    fun PkRich_rank(@Body body: JSONObject): Observable<PkVipRankDataJson>
    /**
     * ludoPromptFrequency and quitRoomRecFrequency both reply with EmptyJson from frequency paths
     * under /live/room.
     */
    @POST(ludoPromptFrequency)
    fun ludoPromptFrequency(@Body body: JSONObject): Observable<EmptyJson>

    @POST(quitRoomRecFrequency)
    fun quitRoomRecFrequency(@Body body: JSONObject): Observable<EmptyJson>

    /**
     * Annotation arguments must be compile-time constants, so each path here has to stay a const
     * val. The interface methods refer to them by bare name because companion members are in
     * scope.
     */
    companion object {

        // Retrofit resolves each path against the base URL it was built with. A leading slash
        // resolves from the host root.
        const val roomCreate = "/live/room/create"
        const val roomUpdate = "/live/room/update_room_info_by_anchor"
        const val roomDetail = "/live/room/detail"
        const val roomUserHeartBeat = "/live/room/user_heartbeat"
        const val roomStart = "/live/room/start"
        const val roomStop = "/live/room/stop"
        const val roomBuyLock = "/live/room/buy_lock"

        //////////麦上操作//////////

        const val roomUpMic = "/live/room/up_mic"
        const val roomDownMic = "/live/room/down_mic"
        const val roomChangeVoice = "/live/room/change_mic_setting"
        const val liveForceUpMic = "/live/room/force_up_mic"
        const val liveSendEmojis = "/live/misc/send_emojis"
        const val downMicEmoji = "/live/room/down_mic_emoji"
        const val liveChangeMic = "/live/room/change_mic"
        const val liveInviteMicV2 = "/live/room/invite_mic_v2"
        // With no leading slash, Retrofit resolves this path against the base URL's own path
        // instead of the host root. When the base URL ends at the host, both forms reach the same
        // endpoint.
        const val inviteOpenMic = "live/room/invite_open_mic"
        const val liveBlockMic = "/live/room/block_mic"

        //////////麦上操作//////////

        const val liveQuit = "/live/room/quit"
        // The order of constants has no effect; each method finds its path by name.
        const val liveOnlineUserList = "/live/room/online_user_list"
        const val liveUserInfo = "/live/room/user_info"
        const val liveUpdateAnnouncements = "/live/room/update_announcements"
        const val inviteOnlookers = "/live/room/invite_onlookers"
        const val onlookersList = "/live/room/onlookers_list"
        const val welcomeOnlookersMsg = "/live/room/welcome_onlookers_msg"
        const val getOnlookersAvatar = "/live/room/get_onlookers_avatar"
        const val liveInviteMicMsg = "/live/room/invite_natural_new_user_mic"
        const val liveDmkGame = "/live/room/dmk_game"
        const val liveDmkHistory = "/live/room/dmk_history"
        const val liveDmkClear = "/live/room/dmk_clear"
        const val getModeList = "/live/room/get_mode_list"
        const val setMicCount = "/live/room/set_mic_count"
        const val setRoomThemeEnable = "/live/room/set_room_theme_enable"
        const val finishDoubleRoomTask = "/live/room/finish_double_room_task"
        const val liveReadUpgradeMsg = "/live/room/read_upgrade_msg"
        // Trailing comments on these lines follow the file's existing style of noting a path's
        // use.
        const val functionList = "/live/room/function_list"                          //功能列表
        const val updateVisitorSetting = "/live/room/update_visitor_setting"
        const val updateEffectsSwitch = "/live/room/update_effects_switch"           //礼物特效开关
        const val setMode = "/live/room/set_mode"
        const val liveTurntableCreate = "/live/turntable/create"
        const val liveTurntableStart = "/live/turntable/start"
        const val liveTurntableInfo = "/live/turntable/info"
        const val liveTurntableStop = "/live/turntable/stop"
        const val liveTurntableJoin = "/live/turntable/join"
        // The v2 suffix lives only in the path, so the method name liveJoin2 is the sole hint of
        // which version is called.
        const val liveJoin2 = "/live/room/join_v2"
        const val getPushInformSetting = "/live/misc/get_push_inform_setting"
        const val setPushInformSetting = "/live/misc/set_push_inform_setting"
        const val liveBackPack = "/live/privilege/backpack"                           //获取全部背包列表
        const val updateScoreboardStatus = "/live/room/update_scoreboard_status"       //房间排行显示隐藏
        // The recommendation has two versions: get_recommend_on_quit_v2 returns
        // RecommendOnQuitJson and the v3 path returns the generic BaseDataJson3 wrapper.
        const val recommendOnQuit = "/live/room/get_recommend_on_quit_v2"             //房内关闭或退出 房间列表推荐
        const val getRecommendOnQuitV3 = "/live/room/get_recommend_on_quit_v3"       //房间列表推荐
        const val updateBossSeatStatus = "/live/room/update_vip_mic_status"           //更新主播席状态
        const val updatePassword = "/live/room/update_password"
        const val updateRoomType = "/live/room/update_room_type"
        const val updateInviteStatus = "/live/room/update_invite_status"                //邀请上麦
        const val movingChoice = "/live/room/moving_choice"
        // A relative path under live/gift, resolved against the base URL path.
        const val getReturnGiftList = "live/gift/get_return_gift_list"
        const val setMoveDateEnable = "/live/room/set_move_date_enable"
        const val pkRank = "/live/pk/rank"
        const val pkBoost = "/live/pk/boost"
        const val pkReward = "/live/pk/reward"
        const val pkPrivilegeTab = "/live/pk/privilege_tab"
        const val pkShareResult = "/live/pk/share_result"
        const val liveRecvRedPacket = "/live/room/recv_red_packet"
        const val cofferRecvRed = "/live/family/coffer_recv_red_packet"
        const val liveRedHomePage = "/live/room/red_packet_homepage"                           //红包首页
        const val coffer_red_packet_detail = "/live/family/coffer_red_packet_detail"
        const val liveRedPacketInfo = "/live/room/get_red_packet_info"                             //红包详情
        const val liveSendRedPacket = "/live/room/send_red_packet"                              //发红包
        const val liveRedPacketList = "/live/room/red_packet_list"                              //红包列表
        const val liveBannerList = "/live/room/banner_list"
        const val bannerListWithGameTag = "/live/room/banner_list_with_game_tag"
        const val get_game_tag_list = "/live/room/get_game_tag_list"
        const val uploadSong = "/live/song/upload_song"                                       //上传歌曲
        // The only path under /stat; every other path here starts with /live or /gamestore.
        const val netCheck = "/stat/check"                                        //网络检测
        const val attentionAdd = "/live/attention/add"                                      //增加关注
        const val attentionCancel = "/live/attention/cancel"                                    //取消关注
        const val closepk = "/live/pknew/closepk"
        const val startpk = "/live/pknew/startpk"
        const val getbatteryconfig = "/live/pknew/getbatteryconfig"
        const val getEmojiList = "/live/misc/get_emojis_list"
        const val preparepk = "/live/pknew/preparepk"

        const val birthdayRoomLike = "/live/room/birthday_room_like"
        const val pkUserList = "/live/room/pk_contribution_list"
        const val moveDateStageUpdate = "/live/room/move_date_stage_update"

        const val invitePKList = "/live/pk/invite_list"
        const val reportPKInvite = "/live/pk/invite_handle"


        // first_recharge_popup and misScwitchCtl use relative paths, while the two first-recharge
        // paths between and after them begin with a slash.
        const val first_recharge_popup = "live/misc/first_recharge_popup"
        const val new_user_first_recharge_pop_up = "/live/misc/new_user_first_recharge_pop_up"
        const val misScwitchCtl = "live/misc/switch_ctl"
        const val first_recharge_homepage = "/live/misc/first_recharge_homepage"
        const val pkReplyAd = "/live/pk/apply_action"
        const val requestPK = "/live/pk/apply_start"

        const val liveSubActivity = "/live/room/subscribe_activity"

        const val pkRankInfo = "/live/pk/qualifying_info"

        const val liveBroadcastCreate = "/live/room/post_broadcast"
        const val liveGetBroadcast = "/live/room/get_broadcast"

        const val publishBroadcast = "/live/room/publish_broadcast"

        /*******************邀请PK*******************/
        const val invitePK = "/live/pk/invite"
        const val pkStartPk = "/live/room/start_pk"

        /*******************活动icon数据*******************/
        const val liveMissionActi = "/live/activity/user_mission_acti"

        /*******************贵族*******************/
        const val liveGuizuConfig = "/live/aristocracy/config"                                     //开通贵族配置
        // Paths under /live/aristocracy back ariPush, liveSendImgDmk, liveBuyImg, liveFlyDmk and
        // liveGuizuConfig.
        const val ariPush = "/live/aristocracy/push"                                                //推送
        const val liveSendImgDmk = "/live/aristocracy/send_img_dmk"                                 //贵族弹幕
        const val liveBuyImg = "/live/aristocracy/buy_send_img"
        const val liveFlyDmk = "/live/aristocracy/fly_dmk"                                           //飞屏

        const val liveSendText = "/live/misc/send_text"
        const val sendGift = "/live/gift/send_gift"
        /*******************群接口*******************/
        const val liveGroupMemberList = "/live/room/group_member_list"   //我的群列表
        const val liveGroupSearch = "/live/room/get_group_member_with_mid"
        const val liveJoinGroup = "/live/room/join_group"
        const val inviteJoinGroup = "/live/room/invite_join_group"
        const val liveUpdateGroupManager = "/live/room/update_group_manager"
        const val liveQuitGroup = "/live/room/quit_group"
        const val liveKickGroup = "/live/room/kick_group"

        const val liveMiscUpdatePushSetting = "/live/misc/update_push_setting"
        const val liveShutUp = "/live/room/shut_up"
        const val shutUpList = "/live/room/shut_up_list"

        const val giftList = "/live/gift/get_gifts_list"                                   //送礼列表

        const val liveNewUserWelcome = "/live/activity/natural_new_user_welcome"
        // A relative path, resolved against the base URL path.
        const val timeLimitedRightsPopup = "live/misc/time_limited_rights_popup"
        const val liveContributionList = "/live/room/contribution_list"
        // Both game paths here are relative and share the live/game prefix.
        const val get_save_money_data = "live/game/get_save_money_data"
        const val save_money_receive = "live/game/save_money_receive"
        const val flyDmk = "/live/vip/fly_dmk"                                           //飞屏

        const val sendFlyDmk = "/live/vip/send_fly_dmk"
        const val rocketAward = "/live/room/rocket_award"
        const val rocketDetail = "/live/room/rocket_detail"

        /************ 新用户注册领钻石  ************/
        const val newUserChipsReward = "/gamestore/common/new_user_chips_reward"

        /************ 分享房间信息到广场  ************/
        const val getBroadcastTopic = "/live/room/get_broadcast_topic"
        const val getBroadcastByRoomid = "/live/room/get_broadcast_by_roomid"
        const val shareRoomGroup = "/live/group/share_room"


        const val buyCustomBgCover = "/live/room/buy_custom_bg_cover"
        const val liveBgCoverList = "/live/room/bg_cover_list_v2"
        // Kept apart from startpk and pkStartPk; changing it only affects startRandomPk.
        const val startRandomPK = "/live/pk/start"
        /************ lucky_slot ************/

        const val lucky_slot_put_send_freenum = "/live/game/lucky_slot_put_send_freenum"
        const val pkRankReward = "/live/pk/rank_reward_info"
        const val updateOkSetting = "/live/pk/update_setting"
        const val benefitList = "/live/room/benefit_list"

        /************ pk排行版  ************/
        const val PkRich_rank = "/live/pk/rich_rank"

        const val ludoPromptFrequency = "/live/room/ludo_prompt_frequency"

        // Paired with ludoPromptFrequency above; both are EmptyJson endpoints.
        const val quitRoomRecFrequency = "/live/room/quit_room_rec_frequency"
    }
}
