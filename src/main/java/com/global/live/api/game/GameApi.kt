/*
 * Builds JSON request bodies for the game calls and hands each one to a GameService created on
 * first use. The Observable comes back untouched, so the caller decides when and how to subscribe.
 * Every method starts from a new JSONObject, so calls share no request state. The only shared
 * input is the current room, read from RoomInstance.instance at call time. Because org.json drops
 * a key whose put value is null, a null argument leaves its field out of the body instead of
 * sending null.
 */
package com.global.live.api.game

import com.global.base.json.EmptyJson
import com.global.base.json.game.GameBannerJson
import com.global.base.json.game.GameEntrancesDataJson
import com.global.base.json.game.GameMatchJson
import com.global.base.json.game.GameSpecialEmojiJson
import com.global.base.json.game.InviteEnterGameJson
import com.global.base.json.game.IsOfficeGameJson
import com.global.live.ui.live.RoomInstance
import com.solvevio.network.HttpEngine2
import org.json.JSONException
import org.json.JSONObject
import rx.Observable

class GameApi {

    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls still create the service
     * only once.
     */
    private val gameService: GameService by lazy {
        HttpEngine2.createAPI(GameService::class.java)
    }

    /**
     * If mes is null, every put below receives null, so the body goes out as an empty object.
     */
    fun invite_inter_game(mes: InviteEnterGameJson?): Observable<EmptyJson> {
        val jo = JSONObject()
        jo.put("game_id", mes?.game_id)
        jo.put("round_id", mes?.round_id)
        jo.put("room_id", mes?.room_id)
        jo.put("mid", mes?.mid)
        jo.put("type", mes?.type)
        jo.put("invite_id", mes?.invite_id)
        return gameService.invite_inter_game(jo)
    }

    @Throws(JSONException::class)
    fun accept_inter_game(mes: InviteEnterGameJson?): Observable<EmptyJson> {
        val jo = JSONObject()
        jo.put("game_id", mes?.game_id)
        jo.put("round_id", mes?.round_id)
        jo.put("room_id", mes?.room_id)
        jo.put("mid", mes?.mid)
        return gameService.accept_inter_game(jo)
    }

    /**
     * The request body is always an empty object.
     */
    fun get_game_list(): Observable<ArrayList<GameBannerJson>> {
        val jo = JSONObject()
        return gameService.get_game_list(jo)
    }

    fun is_offical_game_room(): Observable<IsOfficeGameJson> {
        val jo = JSONObject()
        // The room id is read when the method runs, so it is the room current at that moment that
        // gets sent.
        jo.put("room_id", RoomInstance.instance.roomId)
        return gameService.is_offical_game_room(jo)
    }

    @Throws(JSONException::class)
    fun gameEntrances(game_tag: String?): Observable<GameEntrancesDataJson> {
        val jo = JSONObject()
        jo.put("game_tag", game_tag)
        return gameService.gameEntrances(jo)
    }

    /**
     * Parameters left at their null defaults are absent from the body; for example
     * commonQuickMatch(5) sends only game_id.
     */
    fun commonQuickMatch(
        game_id: Long?,
        game_tag: String? = null,
        from: String? = null,
        currency_mode: Int? = null,
        is_new: Boolean? = null
    ): Observable<GameMatchJson> {
        val jo = JSONObject()
        jo.put("game_id", game_id)
        jo.put("from", from)
        jo.put("game_tag", game_tag)
        jo.put("currency_mode", currency_mode)
        jo.put("is_new", is_new)
        return gameService.commonQuickMatch(jo)
    }

    @Throws(JSONException::class)
    fun send_emoji_prop(
        emoji_prop_id: Long?, room_id: Long?, to_mid: Long?
    ): Observable<GameSpecialEmojiJson> {
        val jo = JSONObject()
        // With no room JSON loaded, the game_tag key is left out rather than sent empty.
        jo.put("game_tag", RoomInstance.instance.roomJson?.game_tag)
        jo.put("emoji_prop_id", emoji_prop_id)
        jo.put("room_id", room_id)
        jo.put("to_mid", to_mid)
        return gameService.send_emoji_prop(jo)
    }

    fun setCoinsBetInfo(game_tag: String?, from: String? = null): Observable<EmptyJson> {
        val jo = JSONObject()
        jo.put("game_tag", game_tag)
        jo.put("from", from)
        return gameService.setCoinsBetInfo(jo)
    }
}
