package com.global.live.ui.gift

import android.net.Uri
import android.view.View
import android.widget.TextView
import com.global.live.AppStart
import com.global.live.accont.AccountManager
import com.global.live.app.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.activity.LiveRoomActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import standin.server.HomeRoutes
import standin.server.LiveServerStandIn
import standin.server.RoomFeatureRoutes
import standin.server.WalletRoutes

/**
 * The room's reward pop-ups: the upgrade notice when gifts raise the room a level, the
 * time-limited rights pack the banner data offers when the gift panel closes, the activity
 * subscription and the first-recharge pack.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RewardTest {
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
    fun upgradeNoticeAndRightsPack() {
        val room = steps.enterRoom("5552351", "5552352")
        // The owner's gifts to this user raise the room to level 1: the room shows the notice.
        server.setCoins(steps.ownerMid, 1000)
        AppStart.post(server, "/live/gift/send_gift", JSONObject().put("token", steps.ownerToken).put("room_id", steps.roomId)
            .put("gift_id", 2).put("cnt", 10).put("to_mids", JSONArray().put(steps.me)))
        AppStart.waitFor(1000)
        AppStart.report(room, "reward-upgrade")
        assertTrue("Level 1: 9 seats and a new theme" in AppStart.visibleTexts(room))
        AppStart.tap(room, "layout_sheet_dialog")
        assertEquals(1, AppStart.post(server, "/live/room/detail", JSONObject().put("token", steps.ownerToken).put("room_id", steps.roomId))
            .getJSONObject("room_info").getJSONObject("room_exp").getInt("level"))
        // Closing the gift panel brings the rights pack the banner data offers; Open shows what it holds.
        steps.tapIn(room, "fl_bottom", "iv_gift")
        room.onBackPressed()
        repeat(10) { if (room.getString(R.string.Open) !in AppStart.visibleTexts(room)) AppStart.waitFor(500) }
        AppStart.tap(room, room.getString(R.string.Open))
        AppStart.waitFor(1000)
        AppStart.report(room, "reward-rights")
        assertTrue(listOf("$ 0.99", "$4.99", "Rose x10").all { it in AppStart.visibleTexts(room) })
    }

    /**
     * The room's activity (set up by an operator) shows in its messages once the room is set
     * up, and is subscribed from there; the operator's first-recharge offer shows the pack and its
     * gifts to one who has not paid, whose Buy orders it (Play billing answers unpaid).
     */
    @Test
    fun activitySubscriptionAndFirstCharge() {
        val start = System.currentTimeMillis() / 1000 + 86400
        val room = steps.enterRoom("5552353", "5552354", prepare = { server.area<RoomFeatureRoutes>().activities[it] = RoomFeatureRoutes.Activity(7, "Poetry week", "Read us a poem", start) })
        val activity = server.area<RoomFeatureRoutes>().activities.getValue(steps.roomId)
        assertTrue("Poetry week" in AppStart.visibleTexts(room))
        AppStart.tap(room, "iv_sub")
        assertEquals(setOf(steps.me), activity.subscribers)
        AppStart.report(room, "reward-activity")
        assertTrue(room.getString(R.string.Number_of_subscribers) + "1" in AppStart.visibleTexts(room))

        server.area<RoomFeatureRoutes>().offerFirstCharge(steps.roomId)
        repeat(10) { if ("$0.99" !in AppStart.visibleTexts(room)) AppStart.waitFor(500) }
        AppStart.tap(room, room.getString(R.string.Buy))
        val order = server.area<WalletRoutes>().orders.values.single()
        assertEquals(listOf(steps.me, "coins_600", "first_recharge_from_room"), listOf(order.mid, order.product, order.from))
        assertFalse(order.confirmed)
        println("Billing: ${ShadowToast.getTextOfLatestToast()}")
        AppStart.report(room, "reward-first-charge")
        assertTrue(listOf("$1.99", "Rose", "x3", "Golden frame", "7 days").all { it in AppStart.visibleTexts(room) })
    }

    /**
     * With the operator's new-user switch on, Sami's first game room (opened through the game
     * process, as GameProcessTest does) shows her new-user chips, kept once by the stand-in; Next closes it.
     */
    @Test
    fun newUserChipsInAGameRoom() {
        server.area<RoomFeatureRoutes>().newUserChipsOn = true
        val roomId = gameRoom("5552355")
        val me = signIn("5552356")
        val game = steps.openGameRoom(roomId)
        assertEquals(RoomFeatureRoutes.NEW_USER_CHIPS, server.area<RoomFeatureRoutes>().chips[me])
        AppStart.report(game, "reward-chips")
        assertTrue("Welcome to ludo! Here are 500 chips for you" in AppStart.visibleTexts(game))
        AppStart.tap(game, game.getString(R.string.Next))
        assertFalse("500" in AppStart.visibleTexts(game))
    }

    /**
     * Sami, on the operator's new-user missions, sees their banner in a game room; it opens the missions with
     * their rewards, not all done yet (she follows nobody), so its button says Go.
     */
    @Test
    fun missionBannerInAGameRoom() {
        val roomId = gameRoom("5552357")
        server.area<HomeRoutes>().offer(signIn("5552358"), HomeRoutes.MISSIONS)
        val game = steps.openGameRoom(roomId)
        AppStart.tap(game, "Missions")
        AppStart.report(game, "reward-missions")
        assertTrue(AppStart.visibleTexts(game).containsAll(HomeRoutes.MISSION_REWARDS))
        assertEquals(game.getString(R.string.Go), AppStart.view<TextView>(game, "tv_btn").text.toString())
    }

    /** A host the operator put on the anchor tasks' list sees their entrance in her room; it opens the task page. */
    @Test
    fun anchorTaskEntranceOpensTheTaskPage() {
        val room = steps.enterOwnRoom("5552359", prepare = { server.area<RoomFeatureRoutes>().taskHosts += it })
        steps.closeBroadcastOffer(room)
        AppStart.report(room, "reward-anchor-tasks")
        AppStart.tap(room, "Tasks")
        val page = AppStart.follow()
        val url = AppStart.loadedUrl(page)
        assertTrue(url, url.startsWith(server.web.page("anchor_tasks")) && "\"host_id\":${steps.me}" in Uri.decode(url))
    }

    /**
     * The rocket: the gifts given in Lina's room fill its rocket until it launches (RocketRoutes); Sami, in Rana's game
     * room, sees the launch's banner (its art the operator's assets) with Lina's name, and its tap takes her to Lina's room.
     */
    @Test
    fun rocketLaunchBannerTakesToItsRoom() {
        server.web.addAsset(10024, 0x283593)
        server.web.addAsset(10025, 0xFF7043)
        val roomId = gameRoom("5552901")
        val lina = AppStart.account(server, "5552902", "Lina")
        val linaMid = AppStart.post(server, "/live/account/profile", JSONObject().put("token", lina)).getLong("id")
        val linaRoom = AppStart.post(server, "/live/room/create", JSONObject().put("token", lina).put("title", "Rocket club"))
            .getJSONObject("room_info").getLong("room_id")
        signIn("5552903")
        // The rocket's art, as the main screen's pre-download (DownloadsTest) left it on an earlier start.
        for (id in listOf(10024, 10025)) java.io.File(com.solvevio.common.PathManager.getInstance().imageCacheDir + "assets_$id.png")
            .writeBytes(server.web.cdn.getValue("assets/$id.png"))
        val game = steps.openGameRoom(roomId)
        server.setCoins(linaMid, 2000)
        AppStart.post(server, "/live/gift/send_gift", JSONObject().put("token", lina).put("room_id", linaRoom)
            .put("gift_id", 2).put("cnt", 20).put("to_mids", JSONArray().put(linaMid)))
        val banner = { runCatching { AppStart.view<View>(game, "rcl_rocket_push").alpha == 1f }.getOrDefault(false) }
        repeat(60) { if (!banner()) AppStart.waitFor(500) }
        AppStart.report(game, "reward-rocket")
        assertTrue(banner() && "Lina" in AppStart.visibleTexts(game))
        AppStart.tap(game, "rcl_rocket_push")
        AppStart.answerPermissions(AppStart.follow(), true)
        AppStart.waitFor(2000)
        val room = AppStart.follow()
        assertTrue(room is LiveRoomActivity && RoomInstance.getInstance().roomId == linaRoom)
    }

    /** Rana's game room (Ludo). */
    private fun gameRoom(phone: String): Long {
        val rana = AppStart.account(server, phone, "Rana")
        return AppStart.post(server, "/live/room/create", JSONObject().put("token", rana).put("title", "Ludo lounge")
            .put("room_type", HomeRoutes.GAME_ROOM).put("game_tag", "ludo")).getJSONObject("room_info").getLong("room_id")
    }

    /** Sami signs in: her id. */
    private fun signIn(phone: String): Long {
        val me = AppStart.signIn(server, phone).id
        AppStart.post(server, "/live/account/init_info", JSONObject().put("token", AccountManager.getInstance().token).put("name", "Sami"))
        return me
    }
}
