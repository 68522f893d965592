package com.global.live.ui.gift

import android.view.View
import android.widget.TextView
import com.global.live.AppStart
import com.global.live.accont.AccountManager
import com.global.live.app.R
import com.global.live.utils.NumberUtils
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import standin.server.LiveServerStandIn
import standin.server.RoomFeatureRoutes
import standin.server.RoomPkRoutes

/**
 * A room's owner runs a team PK in her room: prepares it from the More panel, starts it, sees a
 * guest's gift score for the red team. Two rooms' owners run a PK between their rooms.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PkTest {
    private val server = LiveServerStandIn()
    private val steps = RoomSteps(server)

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

    @Test
    fun teamPkScoresGifts() {
        val room = steps.enterOwnRoom("5552361")
        // A guest takes seat 1 (the red team's); another pays for gifts.
        val guest = AppStart.account(server, "5552362", "Lina")
        val fan = AppStart.account(server, "5552363", "Omar")
        for (token in listOf(guest, fan)) AppStart.post(server, "/live/room/join_v2", JSONObject().put("token", token).put("room_id", steps.roomId))
        AppStart.post(server, "/live/room/up_mic", JSONObject().put("token", guest).put("room_id", steps.roomId).put("pos", 1))
        val guestMid = AppStart.post(server, "/live/account/profile", JSONObject().put("token", guest)).getLong("id")
        val fanMid = AppStart.post(server, "/live/account/profile", JSONObject().put("token", fan)).getLong("id")
        AppStart.waitFor(1000)
        steps.closeBroadcastOffer(room)
        steps.tapIn(room, "fl_bottom", "iv_bottom_activity")
        AppStart.tap(room, room.getString(R.string.habi_PK))
        AppStart.tap(room, "tv_pk_start")
        AppStart.waitFor(1000)
        AppStart.tap(room, room.getString(R.string.Start))
        AppStart.waitFor(12000)
        server.setCoins(fanMid, 500)
        AppStart.post(server, "/live/gift/send_gift", JSONObject().put("token", fan).put("room_id", steps.roomId)
            .put("gift_id", 2).put("cnt", 3).put("to_mids", JSONArray().put(guestMid)))
        AppStart.waitFor(1000)
        AppStart.report(room, "pk-scored")
        val pk = AppStart.post(server, "/live/room/detail", JSONObject().put("token", AccountManager.getInstance().token).put("room_id", steps.roomId))
            .getJSONObject("room_info").getJSONObject("pk_new_info")
        assertEquals(300L, pk.getJSONObject("team_list").getJSONObject("1").getLong("total_score"))
        assertTrue("300" in AppStart.visibleTexts(room))
        // The host's seat and the guests' seats show below the PK banner, not under it.
        AppStart.view<View>(room, "ll_microphone_host")
        assertTrue(AppStart.visibleTexts(room).containsAll(listOf("Sami", "Lina") + (2..8).map { "$it" }))
        // The PK's time is up: the room hears the red team won, and its result sheet names Lina with her score.
        val features = server.area<RoomFeatureRoutes>()
        synchronized(server) { features.pkTimeUp(server.rooms.getValue(steps.roomId)) }
        AppStart.waitFor(1000)
        AppStart.waitFor(2000)
        AppStart.report(room, "pk-result")
        assertEquals(3, features.pks.getValue(steps.roomId).status)
        assertEquals("Lina", AppStart.view<TextView>(room, "tv_result_red_nick_1").text.toString())
        assertEquals(NumberUtils.getOneStepStr(300.0), AppStart.view<TextView>(room, "tv_result_red").text.toString())
    }

    @Test
    fun roomsPkScoresGiftsOfBothRooms() {
        // Rana opens her room, where Omar gives; Sami opens hers, where Lina gives.
        val rana = AppStart.account(server, "5552364", "Rana")
        val ranaRoom = AppStart.post(server, "/live/room/create", JSONObject().put("token", rana).put("title", "Night owls")).getJSONObject("room_info")
        val room = steps.enterOwnRoom("5552365")
        val fan = AppStart.account(server, "5552366", "Omar")
        val guest = AppStart.account(server, "5552367", "Lina")
        AppStart.post(server, "/live/room/join_v2", JSONObject().put("token", fan).put("room_id", ranaRoom.getLong("room_id")))
        AppStart.post(server, "/live/room/join_v2", JSONObject().put("token", guest).put("room_id", steps.roomId))
        // Sami closes the broadcast sheet the room offers its owner; Rana invites her room, as Rana's invite sheet does.
        steps.closeBroadcastOffer(room)
        AppStart.post(server, "/live/pk/invite", JSONObject().put("token", rana).put("target_mid", steps.me).put("action", 1).put("type", 0))
        AppStart.waitFor(1000)
        AppStart.tap(room, room.getString(R.string.Accept))
        AppStart.waitFor(1000)
        // The PK's banner shows, with its one-time guide to the Support button over the room: she taps it away.
        AppStart.tap(room, "iv_pk_send_gift_guide")
        fun give(token: String, roomId: Long, to: Long, giftId: Int, cnt: Int) {
            server.setCoins(AppStart.post(server, "/live/account/profile", JSONObject().put("token", token)).getLong("id"), 500)
            AppStart.post(server, "/live/gift/send_gift", JSONObject().put("token", token).put("room_id", roomId)
                .put("gift_id", giftId).put("cnt", cnt).put("to_mids", JSONArray().put(to)))
        }
        give(fan, ranaRoom.getLong("room_id"), ranaRoom.getLong("mid"), 1, 5)
        give(guest, steps.roomId, steps.me, 2, 3)
        AppStart.waitFor(1000)
        AppStart.report(room, "rooms-pk-scored")
        val pk = AppStart.post(server, "/live/room/detail", JSONObject().put("token", AccountManager.getInstance().token).put("room_id", steps.roomId))
            .getJSONObject("pk").getJSONArray("pk_info_list")
        assertEquals(listOf(300L, 50L), (0..1).map { pk.getJSONObject(it).getLong("score") })
        assertTrue(AppStart.visibleTexts(room).containsAll(listOf("300", "50") + (1..8).map { "$it" }))
        AppStart.view<View>(room, "ll_microphone_host")
        // The PK's time is up: Sami's room won.
        val routes = server.area<RoomPkRoutes>()
        synchronized(server) { routes.timeUp(routes.roomPks.single()) }
        AppStart.waitFor(1000)
        AppStart.report(room, "rooms-pk-result")
        assertTrue(AppStart.visibleTexts(room).containsAll(listOf("300", "50")))
        assertTrue(!AppStart.post(server, "/live/room/detail", JSONObject().put("token", AccountManager.getInstance().token).put("room_id", steps.roomId)).has("pk"))
    }

    /** Between rooms: Sami refuses Rana's invitation on its sheet (action 1); the sheet closes and no PK starts. */
    @Test
    fun refusedInvitationStartsNoPk() {
        val rana = AppStart.account(server, "5552368", "Rana")
        AppStart.post(server, "/live/room/create", JSONObject().put("token", rana).put("title", "Night owls"))
        val room = steps.enterOwnRoom("5552369")
        steps.closeBroadcastOffer(room)
        AppStart.post(server, "/live/pk/invite", JSONObject().put("token", rana).put("target_mid", steps.me).put("action", 1).put("type", 0))
        AppStart.waitFor(1000)
        AppStart.tap(room, "refuse_button")
        AppStart.waitFor(1000)
        AppStart.report(room, "rooms-pk-refused")
        val routes = server.area<RoomPkRoutes>()
        assertTrue(routes.roomPks.isEmpty() && routes.invites.isEmpty())
        assertTrue(room.getString(R.string.Accept) !in AppStart.visibleTexts(room))
    }
}
