/*
 * Wraps the live-room, game-matching and activity requests. Each method builds a JSONObject body
 * from its arguments, hands it to the LiveService method of the same or matching name, and returns
 * that Observable unchanged. When a nullable argument is null, its key is left out of the body,
 * because org.json's put removes a mapping when given null. So the server sees the field as absent
 * rather than as null. A few methods add fixed fields, or pick a different endpoint from an
 * argument.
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
import com.global.live.utils.TabData
import com.solvevio.network.HttpEngine2

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.http.Body

import rx.Observable

class BaseLiveApi {

    /**
     * The lazy delegate calls createAPI once per BaseLiveApi instance, on the first request. Every
     * later method on that instance reuses the same service object.
     */
    private val liveService by lazy { HttpEngine2.createAPI(LiveService::class.java) }

    fun liveRoomHomepage(from: Int?): Observable<AllHomePagerJson> {
        val json = JSONObject()
        // Because from is Int?, passing null sends an empty object {} instead of a "from" key.
        json.put("from", from)
        return liveService.liveRoomHomepage(json)
    }

    fun liveRoomGetMatchingRoom(type: Int): Observable<HomePagerJson> {
        val json = JSONObject()
        json.put("type", type)
        return liveService.liveRoomGetMatchingRoom(json)
    }

    /**
     * from defaults to null, and then only game_id is sent. game_id is dropped too when it is
     * null, so rankMatch(null) posts {}.
     */
    fun rankMatch(game_id: Long?, from: String? = null): Observable<GameRankMemberJson> {
        val json = JSONObject()
        json.put("game_id", game_id)
        json.put("from", from)
        return liveService.rankMatch(json)
    }

    /**
     * The heartbeat, rankQuite, newSeasonInfo and the other argument-free methods below all post
     * an empty object, {}.
     */
    fun rankHearbeat(): Observable<EmptyJson> {
        val json = JSONObject()
        return liveService.rankHearbeat(json)
    }

    fun receiveConfirm(msg_id: Int): Observable<EmptyJson> {
        val json = JSONObject()
        json.put("msg_id", msg_id)
        return liveService.receiveConfirm(json)
    }

    fun rankQuite(): Observable<EmptyJson> {
        val json = JSONObject()
        return liveService.rankQuite(json)
    }

    fun newSeasonInfo(): Observable<NewSeasonInfoJson> {
        val json = JSONObject()
        return liveService.newSeasonInfo(json)
    }

    fun quickMatch(
        game_id: Long?,
        quantity: Int,
        is_new: Boolean? = null,
        game_tag: String? = null,
        from: String? = null
    ): Observable<GameMatchJson> {
        val json = JSONObject()
        json.put("game_id", game_id)
        json.put("quantity", quantity)
        // is_new defaults to null, so by default the flag is not in the body at all.
        json.put("is_new", is_new)

        // Only the exact tag "domino" switches to the domino endpoint and adds "from". Any other
        // tag, including null, goes to the ludo quick_match_v2 path, and the from argument is
        // ignored. For example, quickMatch(5, 2, game_tag = "domino", from = "home") posts
        // {"game_id":5,"quantity":2,"from":"home"} to the domino route.
        if (game_tag == "domino") {
            json.put("from", from)
            return liveService.dominoQuickMatch(json)
        }
        return liveService.quickMatch(json)
    }

    fun liveGiftGuide(from: String?): Observable<RoomGuideJson> {
        val json = JSONObject()
        json.put("from", from)
        return liveService.liveGiftGuide(json)
    }

    fun liveFplayPop(type: Int): Observable<GreedyJumpJson> {
        val json = JSONObject()
        json.put("type", type)
        return liveService.liveFplayPop(json)
    }

    fun liveShowFplayPop(type: Int, show_type: Int?, game_type: Int?): Observable<EmptyJson> {
        val json = JSONObject()
        json.put("type", type)
        json.put("show_type", show_type)
        json.put("game_type", game_type)
        return liveService.liveShowFplayPop(json)
    }

    fun liveSearch(id: String?): Observable<SearchDataJson> {
        val json = JSONObject()
        json.put("id", id)
        return liveService.liveSearch(json)
    }

    fun chatTabRecList(source: String): Observable<RoomListJson> {
        val json = JSONObject()
        json.put("source", source)
        return liveService.chatTabRecList(json)
    }

    fun join(
        family_id: Long?,
        from: String? = null,
        page: String? = null,
        invite_mid: Long? = null
    ): Observable<StatusJson> {
        // Only the non-null arguments reach the body; for example, join(12) posts
        // {"family_id":12}.
        val json = JSONObject()
        json.put("family_id", family_id)
        json.put("from", from)
        json.put("page", page)
        json.put("invite_mid", invite_mid)
        return liveService.join(json)
    }

    fun roomListV2(
        offset: String?,
        direction: String?,
        tab_id_v2: Int?,
        kind_id_v2: Int?,
        refresh_broadcast: Int = 0
    ): Observable<RoomListJson> {
        val json = JSONObject()
        json.put("offset", offset)
        json.put("direction", direction)
        // theme_id and sdk_type are sent as 0 and 1 on every call, whatever the arguments.
        json.put("theme_id", 0)
        json.put("sdk_type", 1)
        json.put("tab_id_v2", tab_id_v2)
        json.put("kind_id_v2", kind_id_v2)
        // country_ids is in every body. It is sent as [] when TabData.select_country is null or
        // empty. Otherwise it holds each selected entry's kind_id in list order: two selections
        // with kind_id 3 and 7 give [3,7]. TabData is read at call time, so a selection change
        // affects the next call.
        val country_ids = JSONArray()
        TabData.select_country?.forEach { country_ids.put(it.kind_id) }
        json.put("country_ids", country_ids)
        // refresh_broadcast is a non-null Int that defaults to 0, so it is always present.
        json.put("refresh_broadcast", refresh_broadcast)
        return liveService.roomList(json)
    }

    fun gameList(offset: String?): Observable<RoomListJson> {
        val json = JSONObject()
        json.put("offset", offset)
        return liveService.gameList(json)
    }

    fun followList(offset: Long?, typ: Int?): Observable<FollowListJson> {
        val json = JSONObject()
        json.put("offset", offset)
        json.put("typ", typ)
        return liveService.followList(json)
    }

    fun liveSplash(): Observable<SplashDataJson> {
        val json = JSONObject()
        return liveService.liveSplash(json)
    }

    /**
     * The caller's object is changed in place: sdk_type 1 is written into it, replacing any
     * sdk_type already there, before it is passed on. Reusing that object later therefore carries
     * the field. When json is null, nothing is added and null is forwarded to the service.
     */
    fun roomConfig(@Body json: JSONObject?): Observable<LiveConfigJson> {
        json?.put("sdk_type", 1)

        return liveService.roomConfig(json)
    }

    fun liveAristocracyInfo(): Observable<AristocracyInfoJson> {
        val json = JSONObject()
        return liveService.liveAristocracyInfo(json)
    }

    fun liveMissionReward(): Observable<EmptyJson> {
        val json = JSONObject()
        return liveService.liveMissionReward(json)
    }

    fun liveMissionSecondReward(): Observable<EmptyJson> {
        val json = JSONObject()
        return liveService.liveMissionSecondReward(json)
    }

    fun liveMissionActi(): Observable<MissionActiJson> {
        val json = JSONObject()
        return liveService.liveMissionActi(json)
    }

    fun cornerBannerList(): Observable<CornerBannerListJson> {
        val json = JSONObject()
        return liveService.cornerBannerList(json)
    }

    fun remindChangeCountry(): Observable<EmptyJson> {
        val json = JSONObject()
        return liveService.remindChangeCountry(json)
    }

    fun market_remark_options(): Observable<ScoreSheetJson> {
        val json = JSONObject()
        return liveService.market_remark_options(json)
    }

    fun new_user_join_room_guide(): Observable<NewUserJoinJson> {
        val json = JSONObject()
        return liveService.new_user_join_room_guide(json)
    }

    fun anchor_puttask_get_entrance_data(): Observable<ChatBannerJson> {
        val json = JSONObject()
        return liveService.anchor_puttask_get_entrance_data(json)
    }

    fun get_broadcast_list(): Observable<GameBroadcastListJson> {
        val json = JSONObject()
        // num is fixed at 30; no argument changes it.
        json.put("num", 30)

        return liveService.get_broadcast_list(json)
    }

}
