/*
 * Wraps the live service. Each public method puts its arguments into a fresh JSONObject under the
 * server's field names, hands it to the matching LiveService call and returns that call's
 * Observable unchanged. Methods without arguments post an empty object. The only held state is the
 * lazily created service, and the one outside read is functionList, which takes the room id from
 * RoomInstance. The two pay checks share orderBody, so verify and confirm send identical bodies
 * for identical arguments.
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
import com.global.live.ui.live.RoomInstance
import com.solvevio.network.HttpEngine2
import org.json.JSONArray
import org.json.JSONObject
import rx.Observable

/**
 * Builds the JSON bodies of the live endpoints (rooms, gifts, pay, chat missions, settings...).
 * JSONObject.put drops a key whose value is null, so a null argument is left out of the body.
 */
class LiveApi {

    /**
     * Built on first use through HttpEngine2 and then reused by every method of this instance.
     * Kotlin's lazy is synchronized by default, so concurrent first calls still create it once.
     */
    private val liveService: LiveService by lazy {
        HttpEngine2.createAPI(LiveService::class.java)
    }

    //------------------------------------ room ------------------------------------

    fun liveUserInfo(target_mid: Long?, room_id: Long?): Observable<GiftUserJson> {
        val json = JSONObject()
        json.put("target_mid", target_mid)
        json.put("room_id", room_id)
        return liveService.liveUserInfo(json)
    }

    /**
     * room_id is a non-null Long and is always sent, while target_mid, source and pos are dropped
     * when null.
     */
    fun roomDownMic(target_mid: Long?, source: String?, room_id: Long, pos: Int?): Observable<EmptyJson> {
        val json = JSONObject()
        json.put("target_mid", target_mid)
        json.put("source", source)
        json.put("room_id", room_id)
        json.put("pos", pos)
        return liveService.roomDownMic(json)
    }

    fun liveInviteMicV2(room_id: Long, target_mids: List<Long?>, pos: Int): Observable<EmptyJson> {
        val json = JSONObject()
        json.put("room_id", room_id)
        // The list is sent as a JSON array in the list's order, next to a single pos.
        json.put("target_mids", JSONArray(target_mids))
        json.put("pos", pos)
        return liveService.liveInviteMicV2(json)
    }

    fun inviteJoinGroup(room_id: Long, target_mid: Long?): Observable<EmptyJson> {
        val json = JSONObject()
        json.put("room_id", room_id)
        json.put("target_mid", target_mid)
        return liveService.inviteJoinGroup(json)
    }

    fun sharingProp(room_id: Long, target_mid: Long?): Observable<EmptyJson> {
        val json = JSONObject()
        json.put("room_id", room_id)
        json.put("target_mid", target_mid)
        return liveService.sharingProp(json)
    }

    fun liveOnlineUserList(room_id: Long?, offset: String?): Observable<RoomOnlineDataJson> {
        val json = JSONObject()
        json.put("room_id", room_id)
        json.put("offset", offset)
        return liveService.liveOnlineUserList(json)
    }

    fun liveSendText(msg: String?, room_id: Long?, at_mid: Long?): Observable<FamilApplyMemberJson> {
        val json = JSONObject()
        json.put("msg", msg)
        json.put("room_id", room_id)
        // at_mid is sent only when it is positive, and null counts as 0. So null, 0 or -1 all
        // leave the key out, while 42 puts "at_mid":42.
        if ((at_mid ?: 0L) > 0L) {
            json.put("at_mid", at_mid)
        }
        return liveService.liveSendText(json)
    }

    /**
     * type 1 follows the room, 2 unfollows it.
     */
    fun follow(room_id: Long?, type: Int): Observable<EmptyJson> {
        val json = JSONObject()
        // type is always sent and room_id only when non-null. For example, follow(7, 2) posts
        // {"room_id":7,"type":2}.
        json.put("room_id", room_id)
        json.put("type", type)
        return liveService.follow(json)
    }

    /**
     * Rooms the member follows, page by page.
     */
    fun following(offset: String?, mid: Long): Observable<RoomListJson> {
        val json = JSONObject()
        // offset is the paging cursor passed through as a string, and mid, which names whose
        // follows are listed, is always present.
        json.put("offset", offset)
        json.put("mid", mid)
        return liveService.following(json)
    }

    /**
     * Rooms the member has joined, page by page.
     */
    fun joinRoomList(offset: String?, mid: Long): Observable<RoomListJson> {
        val json = JSONObject()
        // The body has the same shape as following's. Only the endpoint differs.
        json.put("offset", offset)
        json.put("mid", mid)
        return liveService.joinRoomList(json)
    }

    /**
     * Games and tools offered in the current room.
     */
    fun functionList(from: String?): Observable<LiveToolListJson> {
        val json = JSONObject()
        // The room id is not a parameter but is read from the shared RoomInstance at call time, so
        // the request carries whatever room id RoomInstance holds at that moment.
        json.put("room_id", RoomInstance.instance.roomId)
        json.put("from", from)
        return liveService.functionList(json)
    }

    fun benefitList(): Observable<LiveBenefitJson> {
        return liveService.benefitList(JSONObject())
    }

    //------------------------------------ gifts and privileges ------------------------------------

    fun giftList(uid: Long?, liveId: Long?, channelId: String? = null, is_pk: Int = 0): Observable<GiftUserJson> {
        val json = JSONObject()
        // uid and liveId go out under the server's names target_mid and room_id, and is_pk goes
        // out as pk_status, which defaults to 0. channel_id is left out while channelId keeps its
        // null default.
        json.put("target_mid", uid)
        json.put("room_id", liveId)
        json.put("channel_id", channelId)
        json.put("pk_status", is_pk)
        return liveService.giftList(json)
    }

    fun sendGift(
        to_mids: JSONArray, room_id: Long?, gift_id: Long?, cnt: Int, is_bag: Int, is_all: Boolean,
        from: String?, source: String?
    ): Observable<SendGiftResult> {
        // The recipients are a JSONArray built by the caller and put in as is. cnt, is_bag and
        // is_all are always sent, with is_all as a JSON boolean and is_bag as a number.
        val json = JSONObject()
        json.put("to_mids", to_mids)
        json.put("room_id", room_id)
        json.put("gift_id", gift_id)
        json.put("cnt", cnt)
        json.put("is_bag", is_bag)
        json.put("is_all", is_all)
        json.put("from", from)
        json.put("source", source)
        return liveService.sendGift(json)
    }

    fun liveBackPack(room_id: Long?, typ: Int? = 0): Observable<BackPackListJson> {
        // typ defaults to 0 and is then sent as 0. Only an explicit null drops it.
        val json = JSONObject()
        json.put("room_id", room_id)
        json.put("typ", typ)
        return liveService.liveBackPack(json)
    }

    fun liveShopList(from: String?, tab_name: String?, offset: String?): Observable<ShopDataJson> {
        // All three fields are optional strings, and a call with only nulls posts an empty object.
        val json = JSONObject()
        json.put("from", from)
        json.put("tab_name", tab_name)
        json.put("offset", offset)
        return liveService.liveShopList(json)
    }

    fun liveEquipBuy(privilege_id: Long?, currency_type: Int?): Observable<StatusJson> {
        // Buys for the signed-in member. privilegeEquipSend below takes the same privilege_id and
        // currency_type plus a recipient and a from.
        val json = JSONObject()
        json.put("privilege_id", privilege_id)
        json.put("currency_type", currency_type)
        return liveService.liveEquipBuy(json)
    }

    /**
     * Gives a privilege item to another member.
     */
    fun privilegeEquipSend(privilege_id: Long?, to_mid: Long?, from: String?, currency_type: Int?): Observable<PrivilegeSendJson> {
        val json = JSONObject()
        json.put("privilege_id", privilege_id)
        json.put("to_mid", to_mid)
        json.put("from", from)
        json.put("currency_type", currency_type)
        return liveService.privilegeEquipSend(json)
    }

    fun getUserTitleMedals(mid: Long?, is_all: Boolean): Observable<com.global.live.json.UserTitleDataJson> {
        // is_all is a non-null Boolean, so it is always sent, and mid is sent only when non-null.
        val json = JSONObject()
        json.put("mid", mid)
        json.put("is_all", is_all)
        return liveService.getUserTitleMedals(json)
    }

    /**
     * Noble settings: type 1 forbids follows, 2 hides from search (value 1 on, 0 off), 3 sets the
     * profile background to imgId.
     */
    fun ariSetting(type: Int, value: Long = 0L, imgId: Long = 0L): Observable<EmptyJson> {
        // All three fields are always sent. So ariSetting(1, 1) posts
        // {"type":1,"value":1,"img_id":0}, and a type-3 call still carries "value":0.
        val json = JSONObject()
        json.put("type", type)
        json.put("value", value)
        json.put("img_id", imgId)
        return liveService.ariSetting(json)
    }

    //------------------------------------ pay ------------------------------------

    fun liveCreateOrder(product_id: String, pay_type: String, from: String, from_page: String?): Observable<LiveOrderJson> {
        // product_id, pay_type and from are non-null and always sent, and only from_page may be
        // missing.
        val json = JSONObject()
        json.put("product_id", product_id)
        json.put("pay_type", pay_type)
        json.put("from", from)
        json.put("from_page", from_page)
        return liveService.liveCreateOrder(json)
    }

    /**
     * Has the server check a Google Play purchase of the order.
     */
    fun liveOrderVerify(order_id: String, google_order_id: String?, pay_type: String, token: String?, sku: String?): Observable<VerifyJson> {
        // This builds the same body as liveOrderConfirm. Only the endpoint and the reply type
        // differ.
        return liveService.liveOrderVerify(orderBody(order_id, google_order_id, pay_type, token, sku))
    }

    /**
     * Confirms a consumed purchase, which credits the account.
     */
    fun liveOrderConfirm(order_id: String, google_order_id: String?, pay_type: String, token: String?, sku: String?): Observable<StatusJson> {
        return liveService.liveOrderConfirm(orderBody(order_id, google_order_id, pay_type, token, sku))
    }

    /**
     * order_id and pay_type are always set, while google_order_id, the purchase token and sku are
     * dropped when null.
     */
    private fun orderBody(order_id: String, google_order_id: String?, pay_type: String, token: String?, sku: String?): JSONObject {
        val json = JSONObject()
        json.put("order_id", order_id)
        json.put("google_order_id", google_order_id)
        json.put("pay_type", pay_type)
        // "token" is the session's (the common header): the purchase's goes under its own name.
        json.put("purchase_token", token)
        json.put("sku", sku)
        return json
    }

    fun firstRechargeAllowedBuy(): Observable<ShopInfomation> {
        return liveService.firstRechargeAllowedBuy(JSONObject())
    }

    fun getRechargeCountDown(): Observable<FirstChargeInfoJson> {
        return liveService.getRechargeCountDown(JSONObject())
    }

    /** The first-recharge gift offer; each read makes a new request. */
    val rechargeGiftInfo: Observable<FirstChargeInfoJson>
        get() = liveService.getRechargeGiftInfo(JSONObject())

    fun weeksCardInfo(): Observable<WeeksCardInfoJson> {
        return liveService.weeksCardInfo(JSONObject())
    }

    fun weeksCardAllowedBuy(): Observable<ShopInfomation> {
        return liveService.weeksCardAllowedBuy(JSONObject())
    }

    /**
     * A null sign_day leaves an empty object.
     */
    fun weeksCardSignIn(sign_day: Long?): Observable<WeeksCardSignJson> {
        val json = JSONObject()
        json.put("sign_day", sign_day)
        return liveService.weeksCardSignIn(json)
    }

    //------------------------------------ missions ------------------------------------

    fun liveMissionActi(): Observable<MissionActiJson> {
        return liveService.liveMissionActi(JSONObject())
    }

    /**
     * liveMissionReward and liveMissionSecondReward both post empty bodies, so the two claims
     * differ only by endpoint.
     */
    fun liveMissionReward(): Observable<EmptyJson> {
        return liveService.liveMissionReward(JSONObject())
    }

    fun liveMissionSecondReward(): Observable<EmptyJson> {
        return liveService.liveMissionSecondReward(JSONObject())
    }

    fun liveShowFplayPop(type: Int?, show_type: Int?, game_type: Int?): Observable<EmptyJson> {
        // Each of the three ints is optional, and passing null for all of them posts an empty
        // object.
        val json = JSONObject()
        json.put("type", type)
        json.put("show_type", show_type)
        json.put("game_type", game_type)
        return liveService.liveShowFplayPop(json)
    }

    /**
     * Rewards for staying stay_time minutes in the app.
     */
    fun stayTimeSustain(stay_time: Int): Observable<EmptyJson> {
        // stay_time is a non-null Int and is always sent.
        val json = JSONObject()
        json.put("stay_time", stay_time)
        return liveService.stayTimeSustain(json)
    }

    //------------------------------------ chat ------------------------------------

    fun liveTaskEnter(mid: Long?): Observable<ChatTaskEnterJson> {
        val json = JSONObject()
        json.put("mid", mid)
        return liveService.liveTaskEnter(json)
    }

    /**
     * is_first_toast is a nullable Boolean, so it goes in as a JSON boolean or not at all.
     */
    fun liveChatMission(mid: Long?, is_first_toast: Boolean?): Observable<ChatTaskDataJson> {
        val json = JSONObject()
        json.put("mid", mid)
        json.put("is_first_toast", is_first_toast)
        return liveService.liveChatMission(json)
    }

    fun liveTaskReward(mid: Long?, mission_id: Long?): Observable<RewardJson> {
        // mid and mission_id are both nullable, so either can be missing from the body.
        val json = JSONObject()
        json.put("mid", mid)
        json.put("mission_id", mission_id)
        return liveService.liveTaskReward(json)
    }

    fun liveMissionSessionV2(): Observable<MissionMidDataJson> {
        return liveService.liveMissionSessionV2(JSONObject())
    }

    /**
     * An icon to show with the first message to mid.
     */
    fun beckoningHelper(mid: Long): Observable<IconJson> {
        // mid is non-null here, unlike in the chat-mission calls above, so the key is always
        // present.
        val json = JSONObject()
        json.put("mid", mid)
        return liveService.beckoningHelper(json)
    }

    fun quickMsgList(mid: Long): Observable<QuickMsgListJson> {
        val json = JSONObject()
        json.put("mid", mid)
        return liveService.quickMsgList(json)
    }

    /**
     * The user's own quick messages: type 1 lists, 2 adds content, 3 deletes the one with id.
     */
    fun commonWord(type: Int, content: String? = null, id: Long? = null): Observable<QuickMsgListJson> {
        val json = JSONObject()
        // Only type is always present. commonWord(1) posts {"type":1}, commonWord(2, "hi") adds
        // content, and commonWord(3, id = 9) adds id.
        json.put("type", type)
        json.put("content", content)
        json.put("id", id)
        return liveService.commonWord(json)
    }

    /**
     * Questions of the question game: type 1 for a new round, 2 the ones of chat message id.
     */
    fun getDiceQuestion(type: Int, id: Long? = null): Observable<GameQuestionJson> {
        val json = JSONObject()
        // getDiceQuestion(1) posts only the type, and passing id adds it.
        json.put("type", type)
        json.put("id", id)
        return liveService.getDiceQuestion(json)
    }

    /**
     * Starts a chat game with to_uid, or joins the one of chat message id.
     */
    fun joinDice(id: Long? = null, to_uid: Long? = null, from_uid: Long? = null, gameId: Long = 0L): Observable<EmptyJson> {
        // game_id is always sent and defaults to 0, while the three ids are dropped when null. So
        // joinDice(to_uid = 5) posts {"to_uid":5,"game_id":0}.
        val json = JSONObject()
        json.put("id", id)
        json.put("to_uid", to_uid)
        json.put("from_uid", from_uid)
        json.put("game_id", gameId)
        return liveService.joinDice(json)
    }

    /**
     * Answers a party invitation: status 1 accepts, 2 refuses.
     */
    fun partyActivityHandle(apply_id: String?, status: Int): Observable<EmptyJson> {
        val json = JSONObject()
        // status is always sent, and apply_id is a string that is dropped when null.
        json.put("apply_id", apply_id)
        json.put("status", status)
        return liveService.partyActivityHandle(json)
    }

    fun doubleRoomAccept(match_id: Long?): Observable<ChatRoomIdJson> {
        val json = JSONObject()
        json.put("match_id", match_id)
        return liveService.doubleRoomAccept(json)
    }

    fun misCloseDisturb(type: Int): Observable<EmptyJson> {
        val json = JSONObject()
        json.put("type", type)
        return liveService.misCloseDisturb(json)
    }

    /**
     * The greeting an anchor sends to new members: kind 0 text, 1 voice (content is its url, dur
     * in ms), 2 deletes the voice, 3 reads the saved one.
     */
    fun saveStrategyLetter(content: String?, kind: Long, dur: Long?): Observable<StrategyLetterJson> {
        val json = JSONObject()
        // kind is always sent, while content and dur go in only when non-null. So
        // saveStrategyLetter(null, 3, null) posts {"kind":3}.
        json.put("content", content)
        json.put("kind", kind)
        json.put("dur", dur)
        return liveService.saveStrategyLetter(json)
    }

    //------------------------------------ misc ------------------------------------

    fun liveAB(): Observable<ABJson> {
        return liveService.liveAB(JSONObject())
    }

    fun liveAddAtts(mids: JSONArray, from: String?): Observable<EmptyJson> {
        // mids is the caller's JSONArray put in as is, so several members go in one request.
        val json = JSONObject()
        json.put("mids", mids)
        json.put("from", from)
        return liveService.liveAddAtts(json)
    }

    fun misScwitchCtl(switch_name: String, value: Int, toUid: Long? = null): Observable<EmptyJson> {
        // switch_name and value are always sent, and to_uid only when it is given.
        val json = JSONObject()
        json.put("switch_name", switch_name)
        json.put("value", value)
        json.put("to_uid", toUid)
        return liveService.misScwitchCtl(json)
    }

    fun liveMiscEvaluate(list: JSONArray?): Observable<EmptyJson> {
        // A null list leaves an empty object.
        val json = JSONObject()
        json.put("list", list)
        return liveService.liveMiscEvaluate(json)
    }

    fun liveMiscGetPushSetting(): Observable<PushSettingJson> {
        return liveService.liveMiscGetPushSetting(JSONObject())
    }

    fun liveMiscUpdatePushSetting(
        friend_msg_push: Int, live_reminder_push: Int, show_preview_text: Int, app_inside_push: Int
    ): Observable<EmptyJson> {
        // All four settings are non-null Ints and are sent on every call. The caller therefore
        // passes the current value of each one, not only the one that changed.
        val json = JSONObject()
        json.put("friend_msg_push", friend_msg_push)
        json.put("live_reminder_push", live_reminder_push)
        json.put("show_preview_text", show_preview_text)
        json.put("app_inside_push", app_inside_push)
        return liveService.liveMiscUpdatePushSetting(json)
    }

    fun livePushSys(last_id: String?): Observable<NotifyDataJson> {
        // last_id is a string cursor, and a null one leaves the body empty.
        val json = JSONObject()
        json.put("last_id", last_id)
        return liveService.livePushSys(json)
    }

    fun livePushSysV2(offset: Long, tab: Int?): Observable<NotifyDataJson> {
        // This version pages by a numeric offset that is always sent, plus an optional tab.
        val json = JSONObject()
        json.put("offset", offset)
        json.put("tab", tab)
        return liveService.livePushSysV2(json)
    }
}
