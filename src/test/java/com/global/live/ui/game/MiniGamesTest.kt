package com.global.live.ui.game

import android.webkit.WebView
import com.global.live.AppStart
import com.global.live.accont.AccountManager
import com.global.live.ui.gift.RoomSteps
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.activity.LiveRoomActivity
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
import standin.server.LiveServerStandIn
import standin.server.PostGameRoutes

/**
 * The room game sheet's web games (RoomGreedySheet) as their entries open them: Greedy from the home tab's
 * invitation, its piggy bank, and the Lucky slot's free plays on leaving. The games' rounds are played on their own
 * web host (stake() stands for it).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MiniGamesTest {
    private val server = LiveServerStandIn()
    private val steps = RoomSteps(server)
    private val games get() = server.area<PostGameRoutes>()

    @Before
    fun setUp() {
        server.start(0)
        System.setProperty("live.server", server.url)
    }

    @After
    fun tearDown() {
        AppStart.end()
        System.clearProperty("live.server")
        server.stop()
    }

    /** Greedy: the operator's invitation on the home tab (shown once) opens its room, where the game sheet opens on Greedy. */
    @Test
    fun greedyInvitationOpensTheGameInItsRoom() {
        val rana = AppStart.account(server, "5552871", "Rana")
        val roomId = AppStart.post(server, "/live/room/create", JSONObject().put("token", rana).put("title", "Night owls"))
            .getJSONObject("room_info").getLong("room_id")
        val me = AppStart.signIn(server, "5552872").id
        AppStart.post(server, "/live/account/init_info", JSONObject().put("token", AccountManager.getInstance().token).put("name", "Sami"))
        games.greedyOffers[me] = roomId
        val main = AppStart.launch()
        AppStart.report(main, "greedy-invitation")
        assertTrue("Play Greedy with your friends tonight" in AppStart.visibleTexts(main))
        assertTrue(me in games.greedyShown)
        AppStart.tap(main, "Play now")
        AppStart.answerPermissions(AppStart.follow(), true)
        AppStart.waitFor(2000)
        val room = AppStart.follow()
        assertTrue(room is LiveRoomActivity)
        assertEquals(roomId, RoomInstance.getInstance().roomId)
        AppStart.report(room, "greedy-game")
        val loaded = shadowOf(AppStart.view<WebView>(room, "webview")).lastLoadedUrl
        assertTrue(loaded, loaded.startsWith("${server.url}/web/greedy?game_id=2&header="))
    }

    /** Piggy bank: Greedy's bank gives the coins it saved from yesterday's stakes, once, and shows what today's save. */
    @Test
    fun piggyBankGivesYesterdaysSavings() {
        val room = steps.enterRoom("5552873", "5552874", coins = 5000)
        games.stake(steps.me, 2, 2000)
        games.nextDay()
        games.stake(steps.me, 2, 400)
        steps.tapLink(room, "Greedy is on, join us", "hiya://openFunnyGame?index=1")
        assertTrue(AppStart.visibleTexts(room).containsAll(listOf("100", "20")))
        AppStart.tap(room, "ll_game_piggy")
        AppStart.report(room, "piggy-bank")
        AppStart.tap(room, "Claim 100 coins today")
        AppStart.waitFor(1000)
        AppStart.report(room, "piggy-claimed")
        assertEquals(5000L - 2400 + 100, server.coinsOf(steps.me))
        assertTrue(games.piggies.getValue(steps.me to 2).received)
        assertFalse("Claim 100 coins today" in AppStart.visibleTexts(room))
    }

    /** Lucky slot: leaving it before ever playing gives the free plays (once); leaving again asks first. */
    @Test
    fun luckySlotOffersFreePlaysOnLeaving() {
        val room = steps.enterRoom("5552875", "5552876")
        steps.tapLink(room, "Play Lucky slot with us", "hiya://openFunnyGame?index=0")
        // Back, as a user leaves; the server answers within the 300 ms the sheet waits before asking.
        room.onBackPressed()
        AppStart.settle()
        AppStart.waitFor(1000)
        AppStart.report(room, "slot-free-plays")
        assertTrue("3 free plays left" in AppStart.visibleTexts(room) && "Leave the game?" !in AppStart.visibleTexts(room))
        assertEquals(3, games.freePlays[steps.me])
        AppStart.tap(room, "tv_exit_go")
        room.onBackPressed()
        AppStart.settle()
        AppStart.waitFor(1000)
        AppStart.report(room, "slot-leave")
        assertTrue("Leave the game?" in AppStart.visibleTexts(room))
        AppStart.tap(room, "tv_sheet_confirm")
        AppStart.waitFor(1000)
        assertFalse("Lucky slot" in AppStart.visibleTexts(room))
    }
}
