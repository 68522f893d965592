/*
 * Declares the Retrofit interface for the live-room endpoints: each method is a POST whose path
 * comes from RoomLiveServer and whose body is a JSONObject. RoomLiveApi obtains an implementation
 * through HttpEngine2.createAPI and calls these methods with the bodies it builds. Return types
 * are RxJava 1 Observables of the response models. How the JSONObject body is written and the
 * response parsed depends on the converters registered on the Retrofit instance.
 */
package com.global.live.api.live

import com.global.base.json.EmptyJson
import com.global.base.json.live.BackPackListJson
import com.global.base.json.live.BlindGiftBannerJson
import com.global.base.json.live.BlindOpenGiftJson
import com.global.base.json.live.FirstChargeInfoJson
import com.global.base.json.live.GiftListJson
import com.global.base.json.live.GiftLuckMemberJson
import com.global.base.json.live.GiftLuckyMarqueeJson
import com.global.base.json.live.GiftUserJson
import com.global.base.json.live.RelationDataJson
import com.global.base.json.live.SendGiftResult
import com.global.base.json.live.StatusJson
import org.json.JSONObject
import retrofit2.http.Body
import retrofit2.http.POST
import rx.Observable

interface RoomLiveService {

    /**
     * 直播背包
     */
    @POST(RoomLiveServer.liveBackPack)
    fun liveBackPack(@Body json: JSONObject):Observable<BackPackListJson>

    @POST(RoomLiveServer.readDotMsg)
    fun readDotMsg(@Body json: JSONObject): Observable<EmptyJson>

    /**
     * The only method typed Observable<String>, which needs a converter able to yield raw strings.
     */
    @POST(RoomLiveServer.liveUpdateWear)
    fun liveUpdateWear(@Body json: JSONObject):Observable<String>

    @POST(RoomLiveServer.liveBlockMic)
    fun liveBlockMic(@Body json: JSONObject): Observable<EmptyJson>

    @POST(RoomLiveServer.giftList)
    fun giftList(@Body json:JSONObject):Observable<GiftUserJson>

    @POST(RoomLiveServer.search_star_gift)
    fun search_star_gift(@Body json:JSONObject):Observable<GiftListJson>

    /**
     * Shared by both RoomLiveApi.sendGift overloads, so the whole send path ends here whichever
     * overload is used.
     */
    @POST(RoomLiveServer.sendGift)
    fun sendGift(@Body json:JSONObject):Observable<SendGiftResult>

    @POST(RoomLiveServer.giftNewLuckyMarquee)
    fun getNewLuckyMarquee(@Body json:JSONObject):Observable<GiftLuckyMarqueeJson>

    @POST(RoomLiveServer.luckyStarList)
    fun luckyStarList(@Body json:JSONObject):Observable<GiftLuckMemberJson>

    @POST(RoomLiveServer.blindBanner)
    fun blindBanner(@Body json:JSONObject):Observable<BlindGiftBannerJson>

    @POST(RoomLiveServer.blindPendant)
    fun blindPendant(@Body json:JSONObject):Observable<BlindOpenGiftJson>

    @POST(RoomLiveServer.getRechargeCountDown)
    fun getRechargeCountDown(@Body  body:JSONObject): Observable<FirstChargeInfoJson>

    @POST(RoomLiveServer.follow)
    fun follow(@Body  body:JSONObject): Observable<EmptyJson>

    @POST(RoomLiveServer.openAristocracy)
    fun openAristocracy(@Body body: JSONObject): Observable<EmptyJson>

    /**
     * Returns the same SendGiftResult model as sendGift, so callers can handle both results alike.
     */
    @POST(RoomLiveServer.sendAristocracy)
    fun sendAristocracy(@Body body: JSONObject): Observable<SendGiftResult>

    @POST(RoomLiveServer.relationRespond)
    fun relationRespond(@Body body: JSONObject): Observable<StatusJson>

    @POST(RoomLiveServer.relationList)
    fun relationList(@Body body: JSONObject): Observable<RelationDataJson>
}
