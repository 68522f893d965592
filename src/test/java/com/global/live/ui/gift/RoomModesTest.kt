package com.global.live.ui.gift

import android.app.Activity
import com.global.live.AppStart
import com.global.live.ui.live.RoomTestBase
import com.global.live.ui.live.mic.AppBaseMicrophoneView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import standin.server.RoomFeatureRoutes
import standin.server.RoomModeRoutes

/**
 * The modes an operator gives a room (no screen of the app switches to them: the room-type
 * sheet that lists them has no opener), each with its own seats; the throne's seat has no host view.
 */
class RoomModesTest : RoomTestBase() {

    /**
     * Dating: as an admin Sami takes a dating seat and starts the round, moves it to choosing dates,
     * picks Lina, who picks her back from her phone (heard over the room socket), and publishes the
     * results: the two hold hands.
     */
    @Test
    fun datingRoundChooseAndHoldHands() {
        val room = enterRoom("5553101", "5553102") { makeAdmin(it); server.area<RoomFeatureRoutes>().roomTypes[roomId] = RoomModeRoutes.DATING }
        val lina = guestOnSeat("5553103", 2)
        tapSeat(room, 1)
        AppStart.tap(room, "Take the seat")
        AppStart.waitFor(2500)
        AppStart.tap(room, "Start")
        AppStart.waitFor(3500)
        AppStart.tap(room, "Next turn")
        AppStart.waitFor(3500)
        assertTrue("Choose your date" in AppStart.visibleTexts(room))
        AppStart.tap(room, "Choice")
        AppStart.waitFor(3500)
        AppStart.report(room, "dating-choice")
        val date = server.area<RoomModeRoutes>().datings.getValue(roomId)
        val linaMid = post("/live/account/profile", lina).getLong("id")
        assertEquals(linaMid, date.choices[me])
        post("/live/room/moving_choice", lina, JSONObject().put("target_mid", me))
        AppStart.waitFor(3500)
        AppStart.tap(room, "Next turn")
        AppStart.waitFor(3500)
        // The heart that floats over each chooser's seat is an animation (PAG, whose stand-in plays nothing); it
        // ends, as the player ends it, and the pair then hold hands: their heart shows between them.
        val end = org.libpag.PAGView::class.java.getMethod("onAnimationEnd", Class.forName("org.libpag.PAGAnimator"))
        shownViews(room.window.decorView).filterIsInstance<org.libpag.PAGView>()
            .filter { it.id == room.resources.getIdentifier("slav_heart_float", "id", room.packageName) }.forEach { end.invoke(it, null) }
        AppStart.waitFor(1000)
        AppStart.report(room, "dating-hold-hands")
        assertEquals(3, date.status)
        assertTrue("Hold hands" in AppStart.visibleTexts(room))
        assertTrue(AppStart.view<android.view.View>(room, "rl_heartbeat_webp2").isShown)
        val info = post("/live/room/detail", lina).getJSONObject("template_room_info").getJSONObject("move_date_info")
        assertTrue(info.getBoolean("match_success"))
    }

    /** Wedding: Sami takes one of the couple's two seats above the guests'. */
    @Test
    fun weddingCoupleSeat() {
        val room = enterRoom("5553201", "5553202") { server.area<RoomFeatureRoutes>().roomTypes[roomId] = RoomModeRoutes.WEDDING }
        tapSeat(room, 4000)
        assertTrue(seesSami(room))
        AppStart.report(room, "wedding-couple-seat")
        assertEquals(me, server.seats.getValue(roomId)[4000])
    }

    /** Birthday: Sami takes the birthday star's seat among the guests'. */
    @Test
    fun birthdayStarSeat() {
        val room = enterRoom("5553301", "5553302") { server.area<RoomFeatureRoutes>().roomTypes[roomId] = RoomModeRoutes.BIRTHDAY }
        tapSeat(room, 5000)
        assertTrue(seesSami(room))
        AppStart.report(room, "birthday-star-seat")
        assertEquals(me, server.seats.getValue(roomId)[5000])
    }

    /** Taps the shown seat at pos, as a user taps its circle. */
    private fun tapSeat(room: Activity, pos: Int) {
        val seat = shownViews(room.window.decorView).filterIsInstance<AppBaseMicrophoneView>().firstOrNull { it.micJson?.pos == pos }
            ?: error("No shown seat $pos")
        AppStart.waitFor(600)
        seat.performClick()
        AppStart.settle()
    }

    /** Sami's name shows on her seat once the room has its seats anew, as a user waits for it (at most 10 s). */
    private fun seesSami(room: Activity) = (1..20).any { "Sami" in AppStart.visibleTexts(room) || run { AppStart.waitFor(500); false } }
}
