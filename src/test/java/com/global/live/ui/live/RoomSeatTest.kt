package com.global.live.ui.live

import com.global.live.AppStart
import io.agora.rtc2.RtcEngine
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** J31-J33: seats and voice in a room another account opened. */
class RoomSeatTest : RoomTestBase() {

    /** J31: take seat 3, move to seat 5, then leave the mic from one's own card; the voice engine follows. */
    @Test
    fun changeSeatThenLeaveMic() {
        val room = enterRoom("5552301", "5552302")
        val engine = RtcEngine.current()
        assertEquals(server.voiceToken(roomId, me), engine.token)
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

    /** The member on a numbered seat as the owner's detail shows it. */
    private fun seat(pos: Int): JSONObject? =
        post("/live/room/detail", ownerToken).getJSONObject("mic_room_info").getJSONArray("mic_list").getJSONObject(pos - 1).optJSONObject("member")
}
