package com.global.live.ui.live

import com.global.live.AppStart
import io.agora.rtc2.RtcEngine
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Seats and voice in a room another account opened. */
class RoomSeatTest : RoomTestBase() {

    /**
     * In a room whose seats are for members, join them from the sheet a seat offers, take seat 3,
     * move to seat 5, then leave the mic from one's own card; the voice engine follows.
     */
    @Test
    fun changeSeatThenLeaveMic() {
        val room = enterRoom("5552301", "5552302") { post("/live/room/update_visitor_setting", ownerToken, JSONObject().put("up_mic_status", 1)) }
        val engine = RtcEngine.current()
        assertEquals(server.voiceToken(roomId, me), engine.token)
        AppStart.tap(room, "3")
        AppStart.tap(room, "fll_detail_profile_join")
        assertEquals(0, post("/live/room/detail", token()).getInt("role"))
        AppStart.tap(room, "3")
        AppStart.tap(room, "5")
        AppStart.waitFor(1000)
        assertEquals("Sami", seat(5)?.getString("name"))
        assertEquals(1, engine.clientRole)

        AppStart.tap(room, "Sami")
        AppStart.report(room, "room-own-card")
        AppStart.tap(room, "ll_user_off")
        AppStart.waitFor(1000)
        AppStart.report(room, "room-left-mic")
        assertTrue("5" in AppStart.visibleTexts(room))
        assertEquals(null, seat(5))
        assertEquals(2, engine.clientRole)
    }

    /**
     * Mute and unmute one's own mic from one's own card; as an admin mute Lina's and ask her
     * to open it; the owner mutes Sami's mic from another phone and Sami's app hears it.
     */
    @Test
    fun muteOwnAndOthersMic() {
        val room = enterRoom("5552401", "5552402") { makeAdmin(it) }
        guestOnSeat("5552403", 2)
        val engine = RtcEngine.current()
        AppStart.tap(room, "4")
        AppStart.tap(room, "Take the seat")
        AppStart.waitFor(1000)
        AppStart.tap(room, "Sami")
        AppStart.tap(room, "ll_live_user_voice")
        assertTrue("Unmute" in AppStart.visibleTexts(room))
        assertEquals(1, seatJson(4).getInt("close_status"))
        assertEquals(2, engine.clientRole)
        AppStart.tap(room, "ll_live_user_voice")
        assertTrue("Mute" in AppStart.visibleTexts(room))
        assertEquals(0, seatJson(4).getInt("close_status"))
        room.onBackPressed()
        // The card slides away before she taps a seat.
        AppStart.waitFor(600)

        AppStart.tap(room, "Lina")
        AppStart.tap(room, "ll_live_user_voice")
        assertEquals(1, seatJson(2).getInt("close_status"))
        AppStart.tap(room, "ll_live_user_voice")
        AppStart.report(room, "room-mute-other")
        assertEquals("Open mic invitation sent", toast())
        room.onBackPressed()

        post("/live/room/change_mic_setting", ownerToken, JSONObject().put("target_mid", me).put("pos", 4).put("close_status", 1))
        AppStart.waitFor(1500)
        AppStart.report(room, "room-muted-by-owner")
        assertEquals(2, engine.clientRole)
        assertEquals("The host turned off your mic", toast())
    }

    /**
     * As an admin, lock seat 4 (Lina can't take it) and open it again, invite Lina to a seat
     * from the online list (she accepts on her phone and sits), then take her off her seat from
     * her card.
     */
    @Test
    fun adminLocksInvitesAndTakesOff() {
        val room = enterRoom("5552501", "5552502") { makeAdmin(it) }
        val lina = AppStart.account(server, "5552503", "Lina")
        post("/live/room/join_v2", lina)
        AppStart.tap(room, "4")
        AppStart.tap(room, "Lock the seat")
        AppStart.waitFor(1000)
        AppStart.report(room, "room-seat-locked")
        assertTrue(seatJson(4).getBoolean("is_blocked"))
        assertEquals("The seat is locked", refusal("/live/room/force_up_mic", lina, JSONObject().put("pos", 4)))
        AppStart.tap(room, "4")
        AppStart.tap(room, "Unlock the seat")
        assertFalse(seatJson(4).getBoolean("is_blocked"))

        AppStart.tap(room, "5")
        AppStart.tap(room, "Invite to seat")
        AppStart.waitFor(1000)
        AppStart.report(room, "room-invite-list")
        AppStart.tap(room, "iv_invite_up")
        post("/live/room/update_invite_status", lina, JSONObject().put("mid", 0).put("status", 1))
        post("/live/room/force_up_mic", lina, JSONObject().put("pos", -1).put("source", "invite_v2"))
        AppStart.waitFor(1000)
        assertEquals("Lina", seatJson(1).getJSONObject("member").getString("name"))

        room.onBackPressed()
        AppStart.tap(room, "Lina")
        AppStart.tap(room, "ll_user_off")
        AppStart.waitFor(1000)
        // Her card stays up over the room; Sami closes it to see the seats.
        room.onBackPressed()
        AppStart.waitFor(600)
        AppStart.report(room, "room-taken-off")
        assertTrue("1" in AppStart.visibleTexts(room))
        assertFalse(seatJson(1).has("member"))
        assertFalse(seatJson(1).getBoolean("is_blocked"))
    }

    private fun seatJson(pos: Int): JSONObject =
        post("/live/room/detail", ownerToken).getJSONObject("mic_room_info").getJSONArray("mic_list").getJSONObject(pos - 1)

    /** The member on a numbered seat as the owner's detail shows it. */
    private fun seat(pos: Int): JSONObject? =
        post("/live/room/detail", ownerToken).getJSONObject("mic_room_info").getJSONArray("mic_list").getJSONObject(pos - 1).optJSONObject("member")
}
