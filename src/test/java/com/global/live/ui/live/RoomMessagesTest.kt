package com.global.live.ui.live

import com.global.live.AppStart
import com.global.live.ui.chat.ChatScreens
import com.global.live.ui.live.view.LiveBulletView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import standin.server.RoomRoutes

/** Emoji, picture and fly-bullet messages in a room another account opened. */
class RoomMessagesTest : RoomTestBase() {

    /**
     * Sami sends an emoji from the panel; a fly bullet, refused while she has no coins and sent
     * once she has 200 (50 spent); buys the right to send pictures for a day (100 coins) and sends
     * a picture. The room hears each; the messages show them.
     */
    @Test
    fun emojiFlyBulletAndPicture() {
        val room = enterRoom("5553401", "5553402")
        AppStart.tap(room, "iv_comment_emoji")
        AppStart.tap(room, "Heart")
        // The emoji panel stays up for more; she closes it by tapping the room above it.
        AppStart.tap(room, "view_bg")

        AppStart.tap(room, "fll_comment")
        AppStart.tap(room, "iv_fly")
        AppStart.type(room, "live_edit_text", "Hello all")
        AppStart.tap(room, "iv_send")
        assertEquals("Not enough coins: a fly bullet costs 50", toast())
        server.setCoins(me, 200)
        // She closes the time-limited rights pack the room offers each time she sends.
        AppStart.tap(room, "iv_show_close")
        AppStart.tap(room, "iv_send")
        AppStart.tap(room, "iv_show_close")
        assertEquals("", AppStart.view<android.widget.EditText>(room, "live_edit_text").text.toString())

        AppStart.tap(room, "iv_pic")
        AppStart.tap(room, "tv_buy")
        AppStart.tap(room, "tv_open_lock_buy1")
        assertEquals("Purchased", toast())
        AppStart.tap(room, "fll_comment")
        ChatScreens.pickPicture(room, "iv_pic")
        AppStart.waitFor(1000)
        AppStart.report(room, "room-messages")

        val heard = server.area<RoomRoutes>().sent.filter { it.first == roomId }.map { it.second }
        assertEquals(listOf(RoomRoutes.EMOJI, RoomRoutes.FLY_BULLET, RoomRoutes.IMG_BULLET), heard.map { it.first })
        assertEquals("Hello all", heard[1].second.getString("msg"))
        assertEquals(50L, server.coinsOf(me))
        val shown = shown<LiveBulletView>(room).msgList
        assertTrue(shown.any { it.type == RoomRoutes.EMOJI && it.url == heard[0].second.getString("url") })
        assertTrue(shown.any { it.type == RoomRoutes.IMG_BULLET && it.img == heard[2].second.getString("img") })
    }
}
