/*
 * Declares the live endpoints for Retrofit. Each method POSTs its JSONObject body to the path
 * named in its annotation and returns an rx Observable of the typed reply, with EmptyJson where
 * nothing is read. Most paths are constants of LiveServer, which is not imported and so resolves
 * in this package. follow, getRechargeCountDown, liveBackPack and sendGift take their paths from
 * RoomLiveServer. The three mission calls and liveShowFplayPop read the home module's LiveServer,
 * imported as HomeLiveServer so that both objects can be named here. LiveApi builds the bodies for
 * the calls it wraps.
 */
package com.global.live.api.live

import com.global.base.json.BaseDataJson
import com.global.base.json.EmptyJson
import com.global.base.json.account.ChatRoomIdJson
import com.global.base.json.family.FamilApplyMemberJson
import com.global.base.json.live.ABJson
import com.global.base.json.live.BackPackListJson
import com.global.base.json.live.ChatTaskDataJson
import com.global.base.json.live.ChatTaskEnterJson
import com.global.base.json.live.FirstChargeInfoJson
import com.global.base.json.live.GiftUserJson
import com.global.base.json.live.IconJson
import com.global.base.json.live.LiveBenefitJson
import com.global.base.json.live.LiveToolListJson
import com.global.base.json.live.MissionActiJson
import com.global.base.json.live.MissionMidDataJson
import com.global.base.json.live.NotifyDataJson
import com.global.base.json.live.PushSettingJson
import com.global.base.json.live.QuickMsgListJson
import com.global.base.json.live.RewardJson
import com.global.base.json.live.RoomListJson
import com.global.base.json.live.RoomOnlineDataJson
import com.global.base.json.live.SendGiftResult
import com.global.base.json.live.ShopDataJson
import com.global.base.json.live.ShopInfomation
import com.global.base.json.live.StatusJson
import com.global.base.json.live.VerifyJson
import com.global.base.json.live.WeeksCardInfoJson
import com.global.live.json.GameQuestionJson
import com.global.live.json.StrategyLetterJson
import com.global.live.json.UserTitleMedalJson
import org.json.JSONObject
import retrofit2.http.Body
import retrofit2.http.POST
import rx.Observable
import com.global.base.home.api.LiveServer as HomeLiveServer

/**
 * Retrofit service behind LiveApi. Paths are the same-named constants of LiveServer, or of the
 * server objects of the sibling services for the endpoints they share.
 */
interface LiveService {

    @POST(LiveServer.ariSetting)
    fun ariSetting(@Body body: JSONObject): Observable<EmptyJson>

    @POST(LiveServer.beckoningHelper)
    fun beckoningHelper(@Body body: JSONObject): Observable<IconJson>

    @POST(LiveServer.benefitList)
    fun benefitList(@Body body: JSONObject): Observable<LiveBenefitJson>

    @POST(LiveServer.commonWord)
    fun commonWord(@Body body: JSONObject): Observable<QuickMsgListJson>

    @POST(LiveServer.doubleRoomAccept)
    fun doubleRoomAccept(@Body body: JSONObject): Observable<ChatRoomIdJson>

    @POST(LiveServer.firstRechargeAllowedBuy)
    fun firstRechargeAllowedBuy(@Body body: JSONObject): Observable<ShopInfomation>

    /**
     * The path comes from RoomLiveServer rather than LiveServer, so moving it to the other object
     * changes the URL even though the method name stays the same.
     */
    @POST(RoomLiveServer.follow)
    fun follow(@Body body: JSONObject): Observable<EmptyJson>

    @POST(LiveServer.following)
    fun following(@Body body: JSONObject): Observable<RoomListJson>

    @POST(LiveServer.functionList)
    fun functionList(@Body body: JSONObject): Observable<LiveToolListJson>

    @POST(LiveServer.getDiceQuestion)
    fun getDiceQuestion(@Body body: JSONObject): Observable<GameQuestionJson>

    @POST(RoomLiveServer.getRechargeCountDown)
    fun getRechargeCountDown(@Body body: JSONObject): Observable<FirstChargeInfoJson>

    @POST(LiveServer.getRechargeGiftInfo)
    fun getRechargeGiftInfo(@Body body: JSONObject): Observable<FirstChargeInfoJson>

    /**
     * The reply type is written fully qualified from com.global.live.json.
     */
    @POST(LiveServer.getUserTitleMedals)
    fun getUserTitleMedals(@Body body: JSONObject): Observable<com.global.live.json.UserTitleDataJson>

    @POST(LiveServer.giftList)
    fun giftList(@Body body: JSONObject): Observable<GiftUserJson>

    @POST(LiveServer.inviteJoinGroup)
    fun inviteJoinGroup(@Body body: JSONObject): Observable<EmptyJson>

    @POST(LiveServer.joinDice)
    fun joinDice(@Body body: JSONObject): Observable<EmptyJson>

    @POST(LiveServer.joinRoomList)
    fun joinRoomList(@Body body: JSONObject): Observable<RoomListJson>

    @POST(LiveServer.liveAB)
    fun liveAB(@Body body: JSONObject): Observable<ABJson>

    @POST(LiveServer.liveAddAtts)
    fun liveAddAtts(@Body body: JSONObject): Observable<EmptyJson>

    @POST(RoomLiveServer.liveBackPack)
    fun liveBackPack(@Body body: JSONObject): Observable<BackPackListJson>

    @POST(LiveServer.liveChatMission)
    fun liveChatMission(@Body body: JSONObject): Observable<ChatTaskDataJson>

    /**
     * LiveOrderJson, like PrivilegeSendJson and WeeksCardSignJson, is declared in this package
     * next to the service.
     */
    @POST(LiveServer.liveCreateOrder)
    fun liveCreateOrder(@Body body: JSONObject): Observable<LiveOrderJson>

    @POST(LiveServer.liveEquipBuy)
    fun liveEquipBuy(@Body body: JSONObject): Observable<StatusJson>

    @POST(LiveServer.liveInviteMicV2)
    fun liveInviteMicV2(@Body body: JSONObject): Observable<EmptyJson>

    @POST(LiveServer.liveMiscEvaluate)
    fun liveMiscEvaluate(@Body body: JSONObject): Observable<EmptyJson>

    @POST(LiveServer.liveMiscGetPushSetting)
    fun liveMiscGetPushSetting(@Body body: JSONObject): Observable<PushSettingJson>

    @POST(LiveServer.liveMiscUpdatePushSetting)
    fun liveMiscUpdatePushSetting(@Body body: JSONObject): Observable<EmptyJson>

    /**
     * An unaliased LiveServer here would mean this package's object, so these paths depend on the
     * HomeLiveServer alias.
     */
    @POST(HomeLiveServer.liveMissionActi)
    fun liveMissionActi(@Body body: JSONObject): Observable<MissionActiJson>

    @POST(HomeLiveServer.liveMissionReward)
    fun liveMissionReward(@Body body: JSONObject): Observable<EmptyJson>

    @POST(HomeLiveServer.liveMissionSecondReward)
    fun liveMissionSecondReward(@Body body: JSONObject): Observable<EmptyJson>

    @POST(LiveServer.liveMissionSessionV2)
    fun liveMissionSessionV2(@Body body: JSONObject): Observable<MissionMidDataJson>

    @POST(LiveServer.liveOnlineUserList)
    fun liveOnlineUserList(@Body body: JSONObject): Observable<RoomOnlineDataJson>

    /**
     * LiveApi.orderBody builds the same body for this call and liveOrderVerify, which differ only
     * in path and reply type.
     */
    @POST(LiveServer.liveOrderConfirm)
    fun liveOrderConfirm(@Body body: JSONObject): Observable<StatusJson>

    @POST(LiveServer.liveOrderVerify)
    fun liveOrderVerify(@Body body: JSONObject): Observable<VerifyJson>

    @POST(LiveServer.livePushSys)
    fun livePushSys(@Body body: JSONObject): Observable<NotifyDataJson>

    @POST(LiveServer.livePushSysV2)
    fun livePushSysV2(@Body body: JSONObject): Observable<NotifyDataJson>

    @POST(LiveServer.liveSendText)
    fun liveSendText(@Body body: JSONObject): Observable<FamilApplyMemberJson>

    @POST(LiveServer.liveShopList)
    fun liveShopList(@Body body: JSONObject): Observable<ShopDataJson>

    @POST(HomeLiveServer.liveShowFplayPop)
    fun liveShowFplayPop(@Body body: JSONObject): Observable<EmptyJson>

    @POST(LiveServer.liveTaskEnter)
    fun liveTaskEnter(@Body body: JSONObject): Observable<ChatTaskEnterJson>

    @POST(LiveServer.liveTaskReward)
    fun liveTaskReward(@Body body: JSONObject): Observable<RewardJson>

    @POST(LiveServer.liveUserInfo)
    fun liveUserInfo(@Body body: JSONObject): Observable<GiftUserJson>

    @POST(LiveServer.misCloseDisturb)
    fun misCloseDisturb(@Body body: JSONObject): Observable<EmptyJson>

    @POST(LiveServer.misScwitchCtl)
    fun misScwitchCtl(@Body body: JSONObject): Observable<EmptyJson>

    @POST(LiveServer.partyActivityHandle)
    fun partyActivityHandle(@Body body: JSONObject): Observable<EmptyJson>

    @POST(LiveServer.privilegeEquipSend)
    fun privilegeEquipSend(@Body body: JSONObject): Observable<PrivilegeSendJson>

    @POST(LiveServer.quickMsgList)
    fun quickMsgList(@Body body: JSONObject): Observable<QuickMsgListJson>

    @POST(LiveServer.roomDownMic)
    fun roomDownMic(@Body body: JSONObject): Observable<EmptyJson>

    @POST(LiveServer.saveStrategyLetter)
    fun saveStrategyLetter(@Body body: JSONObject): Observable<StrategyLetterJson>

    /**
     * sendGift's path comes from RoomLiveServer, like follow's.
     */
    @POST(RoomLiveServer.sendGift)
    fun sendGift(@Body body: JSONObject): Observable<SendGiftResult>

    @POST(LiveServer.sharingProp)
    fun sharingProp(@Body body: JSONObject): Observable<EmptyJson>

    @POST(LiveServer.stayTimeSustain)
    fun stayTimeSustain(@Body body: JSONObject): Observable<EmptyJson>

    @POST(LiveServer.weeksCardAllowedBuy)
    fun weeksCardAllowedBuy(@Body body: JSONObject): Observable<ShopInfomation>

    @POST(LiveServer.weeksCardInfo)
    fun weeksCardInfo(@Body body: JSONObject): Observable<WeeksCardInfoJson>

    @POST(LiveServer.weeksCardSignIn)
    fun weeksCardSignIn(@Body body: JSONObject): Observable<WeeksCardSignJson>

    /**
     * The reply is typed as a raw JSONObject, so callers read its fields by key instead of through
     * a model class.
     */
    @POST(LiveServer.liveGetAppDetect)
    fun liveGetAppDetect(@Body body: JSONObject): Observable<JSONObject>

    /**
     * Unlike liveGetAppDetect, this reply is typed as EmptyJson, so nothing from it is read.
     */
    @POST(LiveServer.liveReportAppDetect)
    fun liveReportAppDetect(@Body body: JSONObject): Observable<EmptyJson>
}
