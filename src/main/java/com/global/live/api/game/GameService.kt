/*
 * Declares the game-store endpoints as a Retrofit interface. Each method POSTs the JSONObject it
 * is given as the request body to its path. It returns an rx Observable of the reply, typed by the
 * method's generic parameter, with EmptyJson where the caller reads nothing back. The path strings
 * sit in the companion so the annotations below can refer to them by name.
 */
package com.global.live.api.game

import com.global.base.json.EmptyJson
import com.global.base.json.game.GameBannerJson
import com.global.base.json.game.GameEntrancesDataJson
import com.global.base.json.game.GameMatchJson
import com.global.base.json.game.GameSpecialEmojiJson
import com.global.base.json.game.IsOfficeGameJson
import org.json.JSONObject
import retrofit2.http.Body
import retrofit2.http.POST
import rx.Observable

/**
 * Retrofit service behind GameApi. The paths follow the other game-store endpoints
 * (/gamestore/common/...): /gamestore/common/ and the method name in snake case.
 */
interface GameService {
    companion object {
        const val invite_inter_game = "/gamestore/common/invite_inter_game"
        const val accept_inter_game = "/gamestore/common/accept_inter_game"
        const val get_game_list = "/gamestore/common/get_game_list"
        const val is_offical_game_room = "/gamestore/common/is_offical_game_room"
        const val gameEntrances = "/gamestore/common/game_entrances"
        const val commonQuickMatch = "/gamestore/common/common_quick_match"
        const val send_emoji_prop = "/gamestore/common/send_emoji_prop"
        const val setCoinsBetInfo = "/gamestore/common/set_coins_bet_info"
    }

    @POST(invite_inter_game)
    fun invite_inter_game(@Body body: JSONObject): Observable<EmptyJson>

    @POST(accept_inter_game)
    fun accept_inter_game(@Body body: JSONObject): Observable<EmptyJson>

    @POST(get_game_list)
    fun get_game_list(@Body body: JSONObject): Observable<ArrayList<GameBannerJson>>

    /**
     * The constant keeps the is_offical spelling of the server path, and its value is the URL
     * itself, so correcting the spelling would point the call at a different path.
     */
    @POST(is_offical_game_room)
    fun is_offical_game_room(@Body body: JSONObject): Observable<IsOfficeGameJson>

    @POST(gameEntrances)
    fun gameEntrances(@Body body: JSONObject): Observable<GameEntrancesDataJson>

    @POST(commonQuickMatch)
    fun commonQuickMatch(@Body body: JSONObject): Observable<GameMatchJson>

    @POST(send_emoji_prop)
    fun send_emoji_prop(@Body body: JSONObject): Observable<GameSpecialEmojiJson>

    @POST(setCoinsBetInfo)
    fun setCoinsBetInfo(@Body body: JSONObject): Observable<EmptyJson>
}
