package com.global.live.ui.gift

import android.webkit.WebView
import com.global.live.AppStart
import com.global.live.accont.AccountManager
import com.global.live.app.R
import com.global.live.ui.webview.YomiBridge
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import standin.server.HomeRoutes
import standin.server.LiveServerStandIn
import standin.server.PostGameRoutes
import standin.server.TurntableRoutes

/**
 * An operator's link in a room's messages opens the room's game sheet, whose web view loads the
 * game set up for rooms. The room's owner opens a roulette, which members join and which drops
 * them out down to a winner.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WebGameTest {
    private val server = LiveServerStandIn()
    private val steps = RoomSteps(server)

    @Before
    fun setUp() {
        server.start(0)
        System.setProperty("live.server", server.url)
    }

    @After
    fun tearDown() {
        steps.endGameProcess()
        AppStart.end()
        System.clearProperty("live.server")
        server.stop()
    }

    @Test
    fun linkOpensWebGame() {
        val room = steps.enterRoom("5552395", "5552396")
        steps.tapLink(room, "Play Lucky slot with us", "hiya://openFunnyGame?index=0")
        AppStart.report(room, "web-game")
        assertTrue("Lucky slot" in AppStart.visibleTexts(room))
        val loaded = shadowOf(AppStart.view<WebView>(room, "webview")).lastLoadedUrl
        assertTrue(loaded, loaded.startsWith("${server.url}/web/LuckySlot?game_id=1&header="))
    }

    /**
     * An external game's web link (is_external_game, on the yomi platform) opens the game sheet on it, which loads it
     * with Sami's id and the sign-in code the server gave her; the game's page leaves through its bridge (yomi).
     */
    @Test
    fun externalGameLoadsWithItsCode() {
        val room = steps.enterRoom("5552391", "5552392")
        steps.tapLink(room, "Yomi ludo is open", "${server.url}/web/yomi?is_external_game=1&game_platform=yomi")
        val web = AppStart.view<WebView>(room, "webview")
        // The page loads once the code has come (at most 5 s).
        (1..10).any { shadowOf(web).lastLoadedUrl != null || run { AppStart.waitFor(500); false } }
        AppStart.report(room, "external-game")
        assertTrue("Yomi ludo" in AppStart.visibleTexts(room))
        val code = server.area<PostGameRoutes>().externalCodes.getValue(steps.me)
        val loaded = shadowOf(web).lastLoadedUrl
        assertTrue(loaded, loaded.startsWith("${server.url}/web/yomi?game_id=3&game_platform=yomi&header=") && "&userId=${steps.me}&code=$code&" in loaded)
        (shadowOf(web).getJavascriptInterface("yomi") as YomiBridge).closeGame()
        AppStart.waitFor(1000)
        assertFalse("Yomi ludo" in AppStart.visibleTexts(room))
    }


    @Test
    fun rouletteDropsPlayersToAWinner() {
        val room = steps.enterRoom("5552397", "5552398", coins = 100)
        val lina = AppStart.account(server, "5552399", "Lina")
        AppStart.post(server, "/live/room/join_v2", JSONObject().put("token", lina).put("room_id", steps.roomId))
        server.setCoins(AppStart.post(server, "/live/account/profile", JSONObject().put("token", lina)).getLong("id"), 100)
        fun owner(path: String, body: JSONObject = JSONObject()) = AppStart.post(server, path, body.put("token", steps.ownerToken).put("room_id", steps.roomId))
        // Rana opens a roulette in her room: 20 coins a player, five at most; its sheet opens for the room; Lina joins, then Sami.
        owner("/live/turntable/create", JSONObject().put("ticket", 20).put("max_user", 5).put("mode", 1))
        AppStart.post(server, "/live/turntable/join", JSONObject().put("token", lina).put("room_id", steps.roomId))
        AppStart.waitFor(1000)
        AppStart.tap(room, room.getString(R.string.Join))
        AppStart.waitFor(1000)
        AppStart.report(room, "roulette-joined")
        assertEquals(80L, server.coinsOf(steps.me))
        // Sami closes the sheet to watch the room; Rana starts the game.
        room.onBackPressed()
        owner("/live/turntable/start")
        AppStart.waitFor(6000)
        AppStart.report(room, "roulette-won")
        val game = server.area<TurntableRoutes>().games.getValue(steps.roomId)
        val winner = server.accounts.getValue(game.winner!!)
        assertTrue(AppStart.visibleTexts(room).containsAll(listOf(room.getString(R.string.Congrats), winner.name!!, "+40 Coins")))
        assertEquals(if (winner.mid == steps.me) 120L else 80L, server.coinsOf(steps.me))
    }

    /**
     * In a game room: Sami has the room's More panel open when Rana opens a roulette there; the roulette's sheet
     * still opens for her and she joins, paying the ticket.
     */
    @Test
    fun rouletteOpensInAGameRoomOverItsMorePanel() {
        val rana = AppStart.account(server, "5552393", "Rana")
        val roomId = AppStart.post(server, "/live/room/create", JSONObject().put("token", rana).put("title", "Ludo lounge")
            .put("room_type", HomeRoutes.GAME_ROOM).put("game_tag", "ludo")).getJSONObject("room_info").getLong("room_id")
        server.setCoins(AppStart.signIn(server, "5552394").id, 100)
        val game = steps.openGameRoom(roomId)
        AppStart.tap(game, "iv_bottom_activity2")
        AppStart.post(server, "/live/turntable/create", JSONObject().put("token", rana).put("room_id", roomId).put("ticket", 20).put("max_user", 5).put("mode", 1))
        AppStart.waitFor(1000)
        AppStart.report(game, "roulette-game-room")
        AppStart.tap(game, game.getString(R.string.Join))
        AppStart.waitFor(1000)
        assertEquals(80L, server.coinsOf(AccountManager.getInstance().id))
    }
}
