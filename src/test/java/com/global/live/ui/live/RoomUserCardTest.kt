package com.global.live.ui.live

import com.global.live.AppStart
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The card of someone in the room. */
class RoomUserCardTest : RoomTestBase() {

    /**
     * As an admin, from Lina's card (opened from who is in the room): follow her, ask her to be a friend,
     * invite her to the mic, @mention her in a text and kick her out for an hour (she can't come back).
     */
    @Test
    fun cardActions() {
        val room = enterRoom("5553501", "5553502") { makeAdmin(it) }
        val lina = AppStart.account(server, "5553503", "Lina")
        post("/live/room/join_v2", lina)
        val linaId = post("/live/account/profile", lina).getLong("id")
        AppStart.tap(room, "tv_user_count")
        AppStart.tap(room, "Lina")
        AppStart.tap(room, "ll_follow")
        assertTrue("Following" in AppStart.visibleTexts(room))
        AppStart.tap(room, "ll_add")
        tapInDialog("Confirm")
        assertEquals("Pending", AppStart.view<android.widget.TextView>(room, "tv_sheet_add").text.toString())
        AppStart.tap(room, "On mic")
        assertEquals("Invited", toast())
        AppStart.report(room, "room-card")
        assertEquals(1, post("/live/attention/had", token(), JSONObject().put("uid", linaId)).getInt("isFollow"))
        assertEquals(0, post("/live/account/info_v2", lina, JSONObject().put("mid", me)).getInt("user_friend_status"))
        assertEquals(-1, server.area<standin.server.RoomRoutes>().state(server.rooms.getValue(roomId)).invites[linaId])

        AppStart.tap(room, "ll_at")
        AppStart.type(room, "live_edit_text", "hi")
        AppStart.tap(room, "iv_send")
        AppStart.report(room, "room-card-at")
        val said = post("/live/room/dmk_history", ownerToken).getJSONArray("dmk_list").getJSONObject(0)
        assertEquals("Lina", said.getJSONObject("at_member").getString("name"))

        // She closes the time-limited rights pack the room offers a few seconds after entry.
        AppStart.tap(room, "iv_show_close")
        AppStart.tap(room, "tv_user_count")
        AppStart.tap(room, "Lina")
        AppStart.tap(room, "iv_report")
        AppStart.tap(room, "Kick out")
        tapInDialog("1 hour")
        tapInDialog("Confirm")
        AppStart.waitFor(1000)
        AppStart.report(room, "room-kicked")
        assertTrue(linaId !in server.rooms.getValue(roomId).online)
        assertEquals("You were kicked out of this room", refusal("/live/room/join_v2", lina))
    }

    /**
     * From Lina's card: report her (the report form, a web page, opens for her), then chat with
     * her (after the storage prompt): the text reaches her.
     */
    @Test
    fun reportAndChatFromCard() {
        com.global.live.ui.chat.ChatScreens.freshChatStore()
        val room = enterRoom("5553511", "5553512")
        val lina = guestOnSeat("5553513", 2)
        val linaId = post("/live/account/profile", lina).getLong("id")
        AppStart.tap(room, "Lina")
        AppStart.tap(room, "iv_report")
        AppStart.tap(room, "Report")
        val report = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity()
        assertTrue(report.getStringExtra("url").orEmpty().contains(standin.server.LiveServerStandIn.REPORT_PAGE))
        assertEquals(linaId, org.json.JSONObject(report.getStringExtra("ext")!!).getLong("target_mid"))
        AppStart.follow().finish()

        AppStart.tap(room, "Lina")
        AppStart.tap(room, "ll_chat")
        AppStart.answerPermissions(AppStart.follow(), true)
        AppStart.waitFor(500)
        val chat = AppStart.follow()
        assertTrue(chat is com.global.live.ui.chat.ChatActivity)
        AppStart.type(chat, "etInput", "See you on the mic")
        AppStart.tap(chat, "iv_send")
        AppStart.report(chat, "room-card-chat")
        assertEquals("See you on the mic", com.global.live.ui.chat.ChatScreens.messages(server, lina, me).last().getString("content"))
    }
}
