package com.global.live.ui.live

import com.global.live.AppStart
import com.global.live.room.R
import com.global.live.ui.live.mic.MicrophoneView
import com.global.live.ui.live.view.LiveBulletView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import standin.server.RoomRoutes

/** The "More" panel's tools. */
class RoomToolsTest : RoomTestBase() {

    /**
     * The owner, on the host's seat, draws a number and rolls the die (the room hears both), turns
     * the seats' scoreboard on, turns her own effects off, cleans the chat (Lina may not) and clears
     * the screen, then brings it back.
     */
    @Test
    fun ownersTools() {
        val room = ownRoom("5554201")
        val lina = guestOnSeat("5554202", 2)
        post("/live/misc/send_text", lina, JSONObject().put("msg", "Good evening"))
        AppStart.waitFor(1000)
        AppStart.tap(room, "iv_bottom_activity")
        AppStart.report(room, "room-more")
        AppStart.tap(room, "Number")
        AppStart.tap(room, "iv_bottom_activity")
        AppStart.tap(room, "Dice")
        AppStart.waitFor(1000)
        val games = server.area<RoomRoutes>().state(server.rooms.getValue(roomId)).games
        assertEquals(listOf(RoomRoutes.NUMBER, RoomRoutes.DICE), games.map { it.second })
        assertEquals(games.map { it.second to it.third }, shown<LiveBulletView>(room).msgList.filter { it.type == 837 || it.type == 838 }.map { it.type to it.number })

        AppStart.tap(room, "iv_bottom_activity")
        AppStart.tap(room, "Calculator")
        AppStart.tap(room, "iv_bottom_activity")
        AppStart.tap(room, "Effects")
        AppStart.waitFor(1000)
        AppStart.report(room, "room-more-games")
        val detail = post("/live/room/detail", token())
        assertEquals(1, detail.getJSONObject("room_info").getInt("scoreboard_status"))
        assertEquals(2, detail.getJSONObject("user_effects_switch").getInt("status"))
        assertTrue(shownViews(room.window.decorView).any { it is MicrophoneView && it.tv_scoreboard?.isShown == true && it.tv_scoreboard?.text == "0" })

        assertEquals("Sorry, you don't have permission", refusal("/live/room/dmk_clear", lina))
        AppStart.tap(room, "iv_bottom_activity")
        AppStart.tap(room, "Clean chat")
        tapInDialog("Confirm")
        AppStart.waitFor(1000)
        AppStart.report(room, "room-more-cleaned")
        assertTrue("The chat has been cleared" in AppStart.visibleTexts(room) && "Good evening" !in AppStart.visibleTexts(room))
        assertEquals(0, post("/live/room/dmk_history", token()).getJSONArray("dmk_list").length())

        // Clear screen slides the messages out of the window and drops those that come meanwhile; its button brings them back.
        AppStart.tap(room, "iv_bottom_activity")
        AppStart.tap(room, "Clear screen")
        post("/live/misc/send_text", lina, JSONObject().put("msg", "Still there?"))
        AppStart.waitFor(1000)
        AppStart.report(room, "room-more-clear-screen")
        val messages = room.findViewById<LiveBulletView>(R.id.live_bullet_view)
        assertTrue(!messages.getGlobalVisibleRect(android.graphics.Rect()))
        AppStart.tap(room, "iv_clear_screes")
        AppStart.waitFor(1000)
        assertTrue(messages.getGlobalVisibleRect(android.graphics.Rect()) && "The chat has been cleared" in AppStart.visibleTexts(room))
        assertTrue(messages.msgList.none { it.msg == "Still there?" })
    }
}
