/*
 * Declares the Retrofit interface behind BaseLiveApi. Every method is an HTTP POST to a path from
 * LiveServer, sends its JSONObject argument as the request body, and returns an RxJava 1
 * Observable of the declared response type. The implementation is whatever
 * HttpEngine2.createAPI(LiveService::class.java) returns inside BaseLiveApi. How the JSONObject is
 * serialised and the reply parsed therefore depends on that engine's setup. No method here adds
 * fields of its own; the body BaseLiveApi assembles is exactly what is posted.
 */
package com.global.base.home.api

import com.global.base.json.EmptyJson
import com.global.base.json.game.GameBroadcastListJson
import com.global.base.json.game.GameMatchJson
import com.global.base.json.game.GameRankMemberJson
import com.global.base.json.game.NewSeasonInfoJson
import com.global.base.json.live.AllHomePagerJson
import com.global.base.json.live.AristocracyInfoJson
import com.global.base.json.live.ChatBannerJson
import com.global.base.json.live.CornerBannerListJson
import com.global.base.json.live.FollowListJson
import com.global.base.json.live.GreedyJumpJson
import com.global.base.json.live.HomePagerJson
import com.global.base.json.live.LiveConfigJson
import com.global.base.json.live.MissionActiJson
import com.global.base.json.live.NewUserJoinJson
import com.global.base.json.live.RoomGuideJson
import com.global.base.json.live.RoomListJson
import com.global.base.json.live.ScoreSheetJson
import com.global.base.json.live.SearchDataJson
import com.global.base.json.live.SplashDataJson
import com.global.base.json.live.StatusJson

import org.json.JSONObject

import retrofit2.http.Body
import retrofit2.http.POST

import rx.Observable

interface LiveService {

    @POST(LiveServer.liveRoomGetMatchingRoom)
    fun liveRoomGetMatchingRoom(@Body json: JSONObject): Observable<HomePagerJson>

    @POST(LiveServer.liveRoomHomepage)
    fun liveRoomHomepage(@Body json: JSONObject): Observable<AllHomePagerJson>

    /**
     * rankMatch, rankHearbeat, receiveConfirm and rankQuite share the gamestore prefix. Only
     * rankMatch returns data; the other three reply with EmptyJson, so callers learn only whether
     * the call succeeded or failed.
     */
    @POST(LiveServer.rankMatch)
    fun rankMatch(@Body json: JSONObject): Observable<GameRankMemberJson>

    @POST(LiveServer.rankHearbeat)
    fun rankHearbeat(@Body json: JSONObject): Observable<EmptyJson>

    @POST(LiveServer.receiveConfirm)
    fun receiveConfirm(@Body json: JSONObject): Observable<EmptyJson>

    @POST(LiveServer.rankQuite)
    fun rankQuite(@Body json: JSONObject): Observable<EmptyJson>

    @POST(LiveServer.newSeasonInfo)
    fun newSeasonInfo(@Body json: JSONObject): Observable<NewSeasonInfoJson>

    /**
     * quickMatch and dominoQuickMatch return the same GameMatchJson type. That lets
     * BaseLiveApi.quickMatch choose between them by game tag behind one return type.
     */
    @POST(LiveServer.quickMatch)
    fun quickMatch(@Body json: JSONObject): Observable<GameMatchJson>

    @POST(LiveServer.dominoQuickMatch)
    fun dominoQuickMatch(@Body json: JSONObject): Observable<GameMatchJson>

    @POST(LiveServer.liveGiftGuide)
    fun liveGiftGuide(@Body json: JSONObject): Observable<RoomGuideJson>

    @POST(LiveServer.liveFplayPop)
    fun liveFplayPop(@Body json: JSONObject): Observable<GreedyJumpJson>

    @POST(LiveServer.liveShowFplayPop)
    fun liveShowFplayPop(@Body json: JSONObject): Observable<EmptyJson>

    /**
     * BaseLiveApi passes id as a String?, so a null id reaches this endpoint as {}.
     */
    @POST(LiveServer.liveSearch)
    fun liveSearch(@Body json: JSONObject): Observable<SearchDataJson>

    @POST(LiveServer.chatTabRecList)
    fun chatTabRecList(@Body body: JSONObject): Observable<RoomListJson>

    @POST(LiveServer.join)
    fun join(@Body json: JSONObject): Observable<StatusJson>

    @POST(LiveServer.gameList)
    fun gameList(@Body json: JSONObject): Observable<RoomListJson>

    @POST(LiveServer.followList)
    fun followList(@Body body: JSONObject): Observable<FollowListJson>

    @POST(LiveServer.liveSplash)
    fun liveSplash(@Body body: JSONObject): Observable<SplashDataJson>

    /**
     * Reached from BaseLiveApi.roomListV2, which always adds theme_id, sdk_type, country_ids and
     * refresh_broadcast to the body.
     */
    @POST(LiveServer.roomList)
    fun roomList(@Body json: JSONObject): Observable<RoomListJson>

    /**
     * This is the one method here whose body is nullable. It matches BaseLiveApi.roomConfig, which
     * forwards the caller's object, or null, after writing sdk_type into it.
     */
    @POST(LiveServer.roomConfig)
    fun roomConfig(@Body json: JSONObject?): Observable<LiveConfigJson>

    @POST(LiveServer.liveAristocracyInfo)
    fun liveAristocracyInfo(@Body body: JSONObject): Observable<AristocracyInfoJson>

    /**
     * The first and second mission rewards are separate endpoints, both posted with {} and both
     * answered with EmptyJson.
     */
    @POST(LiveServer.liveMissionReward)
    fun liveMissionReward(@Body body: JSONObject): Observable<EmptyJson>

    @POST(LiveServer.liveMissionSecondReward)
    fun liveMissionSecondReward(@Body body: JSONObject): Observable<EmptyJson>

    @POST(LiveServer.liveMissionActi)
    fun liveMissionActi(@Body body: JSONObject): Observable<MissionActiJson>

    @POST(LiveServer.cornerBannerList)
    fun cornerBannerList(@Body body: JSONObject): Observable<CornerBannerListJson>

    @POST(LiveServer.remindChangeCountry)
    fun remindChangeCountry(@Body body: JSONObject): Observable<EmptyJson>

    @POST(LiveServer.market_remark_options)
    fun market_remark_options(@Body body: JSONObject): Observable<ScoreSheetJson>

    @POST(LiveServer.new_user_join_room_guide)
    fun new_user_join_room_guide(@Body body: JSONObject): Observable<NewUserJoinJson>

    @POST(LiveServer.anchor_puttask_get_entrance_data)
    fun anchor_puttask_get_entrance_data(@Body body: JSONObject): Observable<ChatBannerJson>

    /**
     * Called with the body {"num":30} from BaseLiveApi.get_broadcast_list.
     */
    @POST(LiveServer.get_broadcast_list)
    fun get_broadcast_list(@Body body: JSONObject): Observable<GameBroadcastListJson>
}
