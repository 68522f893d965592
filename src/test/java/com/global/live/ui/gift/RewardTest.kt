package com.global.live.ui.gift

import com.global.live.AppStart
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
 * The room's reward pop-ups: the upgrade notice when gifts raise the room a level, and the
 * time-limited rights pack the banner data offers when the gift panel closes.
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
}
