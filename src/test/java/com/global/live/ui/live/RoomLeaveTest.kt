/*
 * Walks the room's close menu twice, using the shared room setup. First it picks the floating
 * option, which returns to home with the room shown as a bubble while the user stays connected.
 * Then it taps the bubble, and in the room it picks the option that leaves. The server's socket
 * list confirms each step.
 */
package com.global.live.ui.live

import com.global.live.AppStart
import com.global.live.ui.MainActivity
import com.global.live.ui.live.activity.LiveRoomActivity
import com.global.live.ui.live.floatingview.EnFloatingView
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Leave the room; minimise it to the floating bubble and come back from it. */
class RoomLeaveTest : RoomTestBase() {

    @Test
    fun minimiseToBubbleThenComeBackThenLeave() {
        val room = enterRoom("5552201", "5552202")
        AppStart.tap(room, "iv_live_close")
        AppStart.tap(room, "tv_room_floating")
        val main = AppStart.follow()
        assertTrue(main is MainActivity)
        // follow does not restart the home screen, so cameBack starts it before the bubble is
        // looked for.
        cameBack(main)
        val bubble = shown<EnFloatingView>(main)
        AppStart.report(main, "room-bubble")
        assertTrue(me in server.inRoomSockets(roomId))

        touch(bubble)
        val again = AppStart.follow()
        assertTrue(again is LiveRoomActivity)
        AppStart.tap(again, "iv_live_close")
        AppStart.tap(again, "tv_room_edit")
        val home = AppStart.follow()
        AppStart.report(home, "room-left")
        assertTrue(home is MainActivity)
        assertFalse(me in server.inRoomSockets(roomId))
    }
}
