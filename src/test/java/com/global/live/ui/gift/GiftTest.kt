package com.global.live.ui.gift

import android.widget.TextView
import com.global.live.AppStart
import com.global.live.app.R
import com.global.live.utils.NumberUtils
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

/** A user in another account's room sends its owner a gift from the gift panel. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GiftTest {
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
    fun sendGiftLowersBalance() {
        val room = steps.enterRoom("5552301", "5552302", 1000)
        steps.tapIn(room, "fl_bottom", "iv_gift")
        // A gift that costs more than the balance brings the recharge prompt; nothing is spent.
        AppStart.tap(room, "Castle")
        AppStart.tap(room, "Send")
        steps.reportDialog(room, "gift-recharge")
        assertTrue(room.getString(R.string.no_balance) in steps.dialogTexts())
        assertEquals(1000L, server.coinsOf(steps.me))
        steps.tapInDialog(room.getString(R.string.cancel))
        AppStart.tap(room, "Heart")
        AppStart.tap(room, "10")
        AppStart.tap(room, "Send")
        // The gifts raise the room to level 1: she closes the notice the room shows over the panel.
        AppStart.tap(room, "layout_sheet_dialog")
        assertEquals("0", AppStart.view<TextView>(room, "tv_balance").text.toString())
        room.onBackPressed()
        // Closing the panel brings the rights pack the banner data offers (RewardTest opens it); she closes it.
        repeat(10) { if (room.getString(R.string.Open) !in AppStart.visibleTexts(room)) AppStart.waitFor(500) }
        AppStart.tap(room, "iv_show_close")
        AppStart.waitFor(1000)
        AppStart.report(room, "gift-sent")
        assertEquals(0L, server.coinsOf(steps.me))
        // The room's messages show the gift sent, and its income in the top bar counts it.
        assertTrue(AppStart.visibleTexts(room).any { "Rana" in it && "x10" in it })
        assertEquals(NumberUtils.getTwoStepStr(1000.0), AppStart.view<TextView>(room, "tv_live_top_user_income").text.toString())
        // The owner's seat counts what the gifts she got are worth.
        val seat = AppStart.post(server, "/live/room/detail", JSONObject().put("token", steps.ownerToken).put("room_id", steps.roomId)).getJSONObject("mic_room_info").getJSONObject("anchor_mic")
        assertEquals(1000L, seat.getLong("scoreboard"))
    }
}
