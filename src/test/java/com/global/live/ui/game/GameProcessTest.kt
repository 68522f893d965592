package com.global.live.ui.game

import com.global.live.AppStart
import com.global.live.accont.AccountManager
import com.global.live.api.account.AccountApi
import com.global.live.process.GameHandler
import com.global.live.process.GameService
import com.global.live.process.IPCInstance
import com.global.base.home.LudoRankActivity
import com.global.base.home.api.BaseLiveApi
import com.quavidex.android.games.jsb.HYCCGamesJSB
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowDialog
import com.global.live.ui.MainActivity
import com.global.live.ui.gift.RoomSteps
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.activity.LiveRoomActivity
import com.global.live.ui.webview.SchemeUtils
import com.global.live.utils.LiveConfig
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import standin.server.LiveServerStandIn
import standin.server.PostGameRoutes
import standin.server.HomeRoutes

/**
 * Games: the game process's messages, the game room (with its banner), ranked Ludo. The main process and the game process (GameService, ":game") talk through the AIDL binders. Android's part,
 * starting the game process's service and handing its binder to the app's bindService, is done here as AppStart does
 * the host's part; both sides then run the app's own code.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GameProcessTest {
    private val server = LiveServerStandIn()
    private val steps = RoomSteps(server)

    @Before
    fun setUp() {
        server.start(0)
        System.setProperty("live.server", server.url)
        AppStart.signIn(server, "5550291")
        AccountApi().initInfo(0, "Sami", 1, 0, null, null, null, null, 0, 966, null).toBlocking().first()
    }

    @After
    fun tearDown() {
        steps.endGameProcess()
        AppStart.end()
        System.clearProperty("live.server")
        server.stop()
    }

    /**
     * The main screen binds the game process; the game side's messages reach the main side's handler: a charge
     * success turns the first-recharge offer off, opening the Ludo tab closes the screens over the main one, and a
     * game room asked for opens once the game process has gone and the main screen has bound it again.
     */
    @Test
    fun gameProcessMessagesReachTheMainProcess() {
        val rana = AppStart.account(server, "5550292", "Rana")
        val roomId = AppStart.post(server, "/live/room/create", JSONObject().put("token", rana).put("title", "Ludo lounge")).getJSONObject("room_info").getLong("room_id")
        steps.bindGameService()
        val main = AppStart.launch()
        AppStart.waitFor(200)
        assertNotNull(IPCInstance.getInstance().gameBinder)
        assertNotNull(GameService.gameCallback)

        LiveConfig.getLiveConfig().func_config = com.global.base.json.live.FuncConfigJson(first_recharge_enable = true)
        GameHandler.chargeSuccess()
        assertEquals(false, LiveConfig.getLiveConfig().func_config?.first_recharge_enable)

        SchemeUtils.openActivityByUrl(main, "hiya://openSetting")
        val settings = AppStart.follow()
        assertFalse(settings is MainActivity)
        GameHandler.openLudoTab("ludo_tab")
        AppStart.settle()
        assertTrue(settings.isFinishing)

        GameHandler.openGameRoom(JSONObject().put("room_id", roomId).put("from", "game").toString())
        GameHandler.exit()
        AppStart.settle()
        assertEquals(null, IPCInstance.getInstance().gameBinder)
        AppStart.waitFor(8200)
        AppStart.answerPermissions(AppStart.follow(), true)
        AppStart.waitFor(2000)
        val room = AppStart.follow()
        AppStart.report(room, "game-process-opens-room")
        assertTrue(room.javaClass.name, room is LiveRoomActivity)
        assertEquals(roomId, RoomInstance.getInstance().roomId)
        assertTrue(AccountManager.getInstance().id in server.inRoomSockets(roomId) || AppStart.visibleTexts(room).contains("Ludo lounge"))
    }

    /** The main side lets the game process go (unbind, as its screen does when it ends): the service's binding is released. */
    @Test
    fun unbindReleasesTheGameServiceBinding() {
        steps.bindGameService()
        AppStart.launch()
        AppStart.waitFor(200)
        val bound = shadowOf(RuntimeEnvironment.getApplication()).boundServiceConnections
        assertTrue(IPCInstance.getInstance().gameConnection in bound)
        IPCInstance.getInstance().unbind()
        assertFalse(IPCInstance.getInstance().gameConnection in shadowOf(RuntimeEnvironment.getApplication()).boundServiceConnections)
    }

    /**
     * The main side hands the game process the room's detail (SYNC_ROOM_INSTANCE) and asks for the game screen; the game
     * process joins the room and LiveGameActivity shows it with its game view (the Cocos bridge's stand-in). The game
     * calls the app through HYCCGamesJSB as its page does: loaded, the room's id, the login info, a toast.
     */
    @Test
    fun gameRoomOpensAndTheGameCallsTheApp() {
        val rana = AppStart.account(server, "5550292", "Rana")
        val roomId = AppStart.post(server, "/live/room/create", JSONObject().put("token", rana).put("title", "Ludo lounge")).getJSONObject("room_info").getLong("room_id")
        val ranaId = AppStart.post(server, "/live/account/profile", JSONObject().put("token", rana)).getLong("id")
        AppStart.post(server, "/live/misc/add_user_friend", JSONObject().put("token", AccountManager.getInstance().token).put("to_mid", ranaId))
        AppStart.post(server, "/live/misc/process_user_friend", JSONObject().put("token", rana).put("mid", AccountManager.getInstance().id).put("status", 1))
        val game = steps.openGameRoom(roomId)
        assertTrue(AccountManager.getInstance().id in server.inRoomSockets(roomId))

        HYCCGamesJSB.initSuccess("")
        AppStart.waitFor(300)
        assertEquals(roomId, JSONObject(HYCCGamesJSB.getRoomId("")).getLong("room_id"))
        assertEquals(AccountManager.getInstance().token, JSONObject(HYCCGamesJSB.requestLoginInfo("")).getString("token"))
        HYCCGamesJSB.showToast("{\"text\":\"Your turn\"}")
        AppStart.settle()
        assertEquals("Your turn", ShadowToast.getTextOfLatestToast())
        AppStart.report(game, "game-room")
        assertTrue(AppStart.visibleTexts(game).contains("Ludo lounge"))
        // The seats' names are drawn at 10sp, as the seat view sets them.
        val seat = game.findViewById<com.global.live.ui.live.mic.GameMicrophoneParentView>(com.global.live.room.R.id.microphone_game).microphone_host!!
        assertEquals(com.global.base.utils.UIUtils.spToPxF(10f), seat.nick_container!!.findViewById<com.global.live.widget.user.UserGradeTextLayout>(com.global.live.room.R.id.tv_mic_nick).textSzie, 0.01f)

        // the game asks to invite friends to its round: Rana, a friend, is invited from the sheet
        HYCCGamesJSB.inviteFriend("{\"game_id\":7,\"round_id\":3,\"invite_online\":false}")
        AppStart.waitFor(500)
        AppStart.tap(game, "Invite")
        AppStart.report(game, "game-room-invite")
        val invite = synchronized(server) { server.area<PostGameRoutes>().gameInvites.single() }
        assertEquals(listOf(ranaId, roomId, 7L, 3L), listOf(invite.to, invite.roomId, invite.gameId, invite.roundId))
        assertTrue(AppStart.visibleTexts(game).contains("Invited"))
    }

    /** The game asks for its banner (gameBanner, as its page does); the banner the operator put up for Ludo rooms opens its page. */
    @Test
    fun gameRoomBannerOpensItsPage() {
        val rana = AppStart.account(server, "5550293", "Rana")
        val roomId = AppStart.post(server, "/live/room/create", JSONObject().put("token", rana).put("title", "Ludo lounge")
            .put("room_type", HomeRoutes.GAME_ROOM).put("game_tag", "ludo")).getJSONObject("room_info").getLong("room_id")
        server.area<HomeRoutes>().putBanner("ludo", server.url + "/cdn/ludo-cup.png", server.web.page("event"))
        val game = steps.openGameRoom(roomId)
        HYCCGamesJSB.gameBanner("{\"action\":1}")
        AppStart.settle()
        AppStart.report(game, "game-room-banner")
        AppStart.tap(game, "iv_img")
        val page = AppStart.follow()
        AppStart.report(page, "game-room-banner-page")
        assertTrue(AppStart.loadedUrl(page).startsWith(server.web.page("event")))
    }

    /**
     * The ranked Ludo screen (its own open(), with the waiting list ranking_match gives: the home views that
     * open it have no host) sends its heartbeat; quitting asks first and leaves the queue. Matching again, Rana comes:
     * a heartbeat matches them, the group socket tells the screen, which confirms the push and opens the room made.
     */
    @Test
    fun ludoRankedMatchOpensTheMatchedRoom() {
        val rana = AppStart.account(server, "5550292", "Rana")
        val main = AppStart.launch()
        AppStart.waitFor(500)
        val routes = server.area<PostGameRoutes>()
        LudoRankActivity.open(main, BaseLiveApi().rankMatch(1L, "homepage_new").toBlocking().first().members!!)
        val waiting = AppStart.follow()
        AppStart.waitFor(2100)
        AppStart.tap(waiting, "tv_cancel")
        ShadowDialog.getLatestDialog().findViewById<android.widget.TextView>(com.global.live.app.R.id.dialog_confirm).performClick()
        AppStart.settle()
        assertTrue(waiting.isFinishing)
        assertTrue(synchronized(server) { routes.rankQueue.isEmpty() })

        LudoRankActivity.open(main, BaseLiveApi().rankMatch(1L, "homepage_new").toBlocking().first().members!!)
        val rank = AppStart.follow()
        AppStart.post(server, "/gamestore/ludo/ranking_match", JSONObject().put("token", rana).put("game_id", 1))
        AppStart.waitFor(1000)
        AppStart.report(rank, "ludo-rank-waiting")
        AppStart.waitFor(4000)
        AppStart.answerPermissions(AppStart.follow(), true)
        AppStart.waitFor(2000)
        val room = AppStart.follow()
        AppStart.report(room, "ludo-rank-room")
        val match = synchronized(server) { routes.matches.single() }
        assertTrue(room.javaClass.name, room is LiveRoomActivity)
        assertEquals(match.first, RoomInstance.getInstance().roomId)
        assertTrue(synchronized(server) { AccountManager.getInstance().id to PostGameRoutes.LUDO_RANK in routes.confirmed })
    }
}
