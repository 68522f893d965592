/*
 * Builds JSON request bodies for live-room calls covering gifts, backpack, privileges, blind
 * boxes, aristocracy, follow and relations. Each call is passed to the matching RoomLiveService
 * method, and that method's Observable is returned unchanged. Most wrappers create a fresh
 * JSONObject and put their arguments under the server's field names. The two
 * sendGift-with-arguments and follow methods also hand their body to RoomEventInstance first. The
 * JSONObject overloads of sendGift and sendAristocracy forward a caller-built body untouched.
 */
package com.global.live.api.live

import com.global.base.RoomEventInstance
import com.global.base.json.EmptyJson
import com.global.base.json.live.BackPackListJson
import com.global.base.json.live.BlindGiftBannerJson
import com.global.base.json.live.BlindOpenGiftJson
import com.global.base.json.live.FirstChargeInfoJson
import com.global.base.json.live.GiftJson
import com.global.base.json.live.GiftListJson
import com.global.base.json.live.GiftLuckMemberJson
import com.global.base.json.live.GiftLuckyMarqueeJson
import com.global.base.json.live.GiftUserJson
import com.global.base.json.live.RelationDataJson
import com.global.base.json.live.SendGiftResult
import com.global.base.json.live.StatusJson
import com.solvevio.network.HttpEngine2
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import rx.Observable

/**
 * 直播间接口
 */
class RoomLiveApi {
    /**
     * Created from HttpEngine2 on the first call of any wrapper and reused afterwards; Kotlin's
     * default lazy mode synchronizes that first creation across threads.
     */
    private val liveService:RoomLiveService by lazy{
        HttpEngine2.createAPI(RoomLiveService::class.java)
    }

    /**
     * 直播背包
     *
     * @param is_privilege_sort
     * 标识特权礼物是否需要服务端进行排序返回
     */
    fun liveBackPack(room_id:Long?,typ:Int?=0,is_privilege_sort:Int=0): Observable<BackPackListJson> {
        // typ and is_privilege_sort default to 0; org.json's put stores nothing for a null value,
        // so a null room_id leaves that key out of the body.
        val json= JSONObject()
        json.put("room_id",room_id)
        json.put("typ",typ)
        json.put("is_privilege_sort",is_privilege_sort)
        return liveService.liveBackPack(json)
    }

    /**
     * 读取特权消息
     */
    fun readDotMsg(): Observable<EmptyJson> {
        // The body is an empty object, since this call carries no arguments; luckyStarList,
        // getNewLuckyMarquee and getRechargeCountDown work the same way.
        val json= JSONObject()
        return liveService.readDotMsg(json)
    }

    /**
     * 点亮/熄灭
     */
    fun liveUpdateWear(room_id:Long?,privilege_id:Long?,action:String?,from_mid:Long?): Observable<String> {
        // Null arguments are dropped from the body by put; the result is typed as a plain String
        // rather than a JSON model.
        val json= JSONObject()
        json.put("room_id",room_id)
        json.put("privilege_id",privilege_id)
        json.put("action",action)
        json.put("from_mid",from_mid)
        return liveService.liveUpdateWear(json)
    }

    /**
     * 礼物列表
     *
     * @param pk_status 是否PK中。PK中pk_status = 1 其余pk_status均填 0
     */
    fun giftList(target_mid:Long?,room_id:Long?,from:String?=null,pk_status:Int=0): Observable<GiftUserJson> {
        val json= JSONObject()
        json.put("target_mid",target_mid)
        json.put("room_id",room_id)
        json.put("from",from)
        json.put("pk_status",pk_status)
        // is_show_star_tab is always sent as true, and from is omitted when left at its null
        // default.
        json.put("is_show_star_tab",true)
        return liveService.giftList(json)
    }

    /**
     * 搜索明星
     */
    fun search_star_gift(key:String?=null): Observable<GiftListJson> {
        // A null key, the default, yields an empty body.
        val json= JSONObject()
        json.put("key",key)
        return liveService.search_star_gift(json)
    }

    /**
     * 奖池
     */
    fun getNewLuckyMarquee(): Observable<GiftLuckyMarqueeJson> {
        val json= JSONObject()
        return liveService.getNewLuckyMarquee(json)
    }


    /**
     * 送礼
     *
     * @param to_mids 可传数组、英文竖线分隔的字符串，或单个英文竖线字符串。为“0|”时表示全麦，单播时为不含“|”字符的纯数字主播mid。
     * @param room_id 必填 对应新的群发直播间room_id
     * @param gift_id 礼物ID
     * @param cnt 送礼数量
     * @param is_bag
     * 是否赠送背包礼物
    0：送A类型礼物；
    1：送背包礼物
     * @param is_all
    true：全麦、连麦全麦，需要填fid
    false：格式化后的to_mid为单个mid，sendto连麦/剪刀手连麦/常规单播
     * @param from
    live：pk全麦、连麦全麦之外的live类型，配合source字段
     * @param source
    follow_interact: 亲密榜送礼，接口成功返回亲密值时，需要继续开启5s倒计时去获取最新亲密值。
    flash：卡丁车直播间连麦麦位上用户互送或麦位用户给主播送礼，最终落在麦位，不落主推；剩余pk全麦、连麦全麦之外的source值均为空或者不传
     * @param bag_first
    true全麦送足A类礼物，其余为送背包礼物。未传默认为false，只送A类礼物
    入参逻辑：优先展示背包礼物，若该礼物id在最终背包列表Bcard中，按照"优先取背包数量+不足部分取A类数量，组合赠送"的逻辑赠送背包礼物，否则责送A类礼物
     * @param dur_new_user_popup 新送礼弹窗，需要传一个true
     * @param fid 全麦、连麦时为必填字段，对应newSendGift接口传递的“_msg”字段
     * @param send_type
    为了标记线上线下活动推广5s去重送礼请求的标记，默认为0
    0： 常规送礼或未开倒计时送礼
     * @param ids
     * 选择粉丝ID，可传list数组
     * 为空时，对所有人发放权益，发放数量不一定。
     * 传入非空数组时，则为“为粉丝发放礼物”的权益场景，发放数量以实际选择的数量为准。
     * 传入数组时，若要选择全部粉丝，需在数组中携带中传入0。
     * @param star_mid 群发礼物：全麦、连麦时为必填字段，可传输具体明星的mid，也可传0：代表从全麦/连麦开始的单播送礼。
     */
    fun sendGift( to_mids:JSONArray,
                  room_id:Long?,
                  gift_id:Long,
                  cnt:Int,
                   is_bag:Int,
                   is_all:Boolean,
                   from:String?=null,
                   source:String?=null,
                   bag_first:Boolean?=null,
                   dur_new_user_popup:Boolean?=null,
                   fid:Long?=null,
                   send_type:Int=0,
                   ids:List<Long>?=null,
                   star_mid:Long?=null): Observable<SendGiftResult> {
        // Each argument maps onto a body field of the same name. Optionals left at null are
        // omitted, while cnt, is_bag, is_all and send_type (default 0) are always present.
        val json= JSONObject()
        json.put("to_mids",to_mids)
        json.put("room_id",room_id)
        json.put("gift_id",gift_id)
        json.put("cnt",cnt)
        json.put("is_bag",is_bag)
        json.put("is_all",is_all)
        json.put("from",from)
        json.put("source",source)
        json.put("bag_first",bag_first)
        json.put("dur_new_user_popup",dur_new_user_popup)
        json.put("fid",fid)
        json.put("send_type",send_type)
        json.put("ids",ids)
        json.put("star_mid",star_mid)
        // The finished body goes to RoomEventInstance before the request is made, as the same
        // object later sent; the JSONObject overload below skips this step.
        RoomEventInstance.getInstance().addRoomEvent(json)
        return liveService.sendGift(json)
    }

    /**
     * Forwards a body the caller has already built, with no default fields and no
     * RoomEventInstance call.
     */
    fun sendGift(data:JSONObject): Observable<SendGiftResult> {
        return liveService.sendGift(data)
    }

    /**
     * 幸运星列表
     */
    fun luckyStarList(): Observable<GiftLuckMemberJson> {
        val json= JSONObject()
        return liveService.luckyStarList(json)
    }

    /**
     * 盲盒进度条
     */
    @Throws(JSONException::class)
    fun blindBanner(gift_id:Long?): Observable<BlindGiftBannerJson> {
        // @Throws declares JSONException for Java callers; a null gift_id is simply left out of
        // the body.
        val json= JSONObject()
        json.put("gift_id",gift_id)
        return liveService.blindBanner(json)
    }

    /**
     * 盲盒/水晶球悬浮显示接口
     */
    @Throws(JSONException::class)
    fun blindPendant(room_id:Long?): Observable<BlindOpenGiftJson> {
        // Same shape as blindBanner, keyed by room_id instead of gift_id.
        val json= JSONObject()
        json.put("room_id",room_id)
        return liveService.blindPendant(json)
    }

    /**
     * 获取充值颗砖优惠活动
     */
    fun getRechargeCountDown(): Observable<FirstChargeInfoJson> {
        val json= JSONObject()
        return liveService.getRechargeCountDown(json)
    }

    /**
     * action is sent as given with no check, and like the argument form of sendGift the body is
     * passed to RoomEventInstance before the request.
     */
    fun follow(room_id:Long?,action:Int?): Observable<EmptyJson> {
        val json= JSONObject()
        json.put("room_id",room_id)
        json.put("action",action)
        RoomEventInstance.getInstance().addRoomEvent(json)
        return liveService.follow(json)
    }

    /**
     * 开通贵族
     */
    fun openAristocracy(giftJson: GiftJson?): Observable<EmptyJson> {
        // level and days come from the gift and are both omitted when giftJson is null.
        val json= JSONObject()
        json.put("level",giftJson?.ari_level)
        json.put("days",giftJson?.day)
        // type is 1 only when giftJson is non-null and can_send is exactly true. A null gift, or a
        // null or false can_send, gives 0; for example, can_send = null yields type 0.
        json.put("type", if (giftJson!=null){
            if (giftJson.can_send == true)  1 else 0
        }else{
            0
        })
        return liveService.openAristocracy(json)
    }


    /**
     * Passes the caller's body straight through, with no fields added.
     */
    fun sendAristocracy(jsonObject: JSONObject): Observable<SendGiftResult> {
        return liveService.sendAristocracy(jsonObject)
    }

    /**
     * 好友关系接受
     */
    fun relationRespond(rid:String?,msgid:Long?,status:Int?): Observable<StatusJson> {
        // A null rid, msgid or status drops that key, so fewer than three fields may be sent.
        val json= JSONObject()
        json.put("rid",rid)
        json.put("msgid",msgid)
        json.put("status",status)
        return liveService.relationRespond(json)
    }

    /**
     * A call with both arguments null sends an empty object.
     */
    fun relationList(show_type:Int?,target_mid:Long?): Observable<RelationDataJson> {
        val json= JSONObject()
        json.put("show_type",show_type)
        json.put("target_mid",target_mid)
        return liveService.relationList(json)
    }
}
