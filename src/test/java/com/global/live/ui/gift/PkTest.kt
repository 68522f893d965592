package com.global.live.ui.gift

import com.global.live.AppStart
import com.global.live.accont.AccountManager
import com.global.live.app.R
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

/**
 * A room's owner runs a team PK in her room: prepares it from the More panel, starts it, sees a
 * guest's gift score for the red team.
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
    }
}
