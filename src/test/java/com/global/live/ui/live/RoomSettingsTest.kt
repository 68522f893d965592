package com.global.live.ui.live

import com.global.live.AppStart
import com.global.live.ui.live.activity.LiveSetActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The owner's room settings. */
class RoomSettingsTest : RoomTestBase() {

    /**
     * From the room's detail page the owner renames the room, gives it a cover (a picture picked
     * and cropped), locks it with a password, lets only
     * members take a seat, hides earlier messages from newcomers, turns likes after a seat off, shows only the sound of effects, cuts the
     * seats to four (five with the host's), asks a fee to join the members, makes it a Domino game room, closes the room and
     * leaves it. The stand-in keeps each; the room and Lina's answers show them.
     */
    @Test
    fun ownerSetsTheRoomUp() {
        val room = ownRoom("5554101")
        val lina = AppStart.account(server, "5554102", "Lina")
        post("/live/room/join_v2", lina)
        AppStart.tap(room, "fl_live_user_top")
        AppStart.tap(AppStart.follow(), "iv_set")
        var set = AppStart.follow()
        assertTrue(set is LiveSetActivity)

        AppStart.tap(set, "ll_room_name")
        val title = AppStart.follow()
        AppStart.type(title, "et_data", " late")
        AppStart.tap(title, "Save")
        AppStart.follow()
        com.global.live.ui.chat.ChatScreens.pickPicture(set, "wiv_room_cover")
        crop(set)
        AppStart.tap(set, "menu_room_mode")
        val mode = AppStart.follow()
        AppStart.tap(mode, "Locked mode")
        AppStart.type(mode, "et_data", "1234")
        AppStart.tap(mode, "tv_sheet_confirm")
        AppStart.tap(mode, "Save")
        assertEquals("Room mode changed to Locked mode", toast())
        AppStart.follow()

        touch(AppStart.view(set, "switch_permission_mic"))
        touch(AppStart.view(set, "switch_view_historical_messages"))
        touch(AppStart.view(set, "switch_view_send_emotions"))
        AppStart.tap(set, "ll_effect")
        AppStart.tap(set, "Sound only")
        AppStart.tap(set, "ll_num_mic")
        AppStart.tap(set, "tv_5")
        AppStart.tap(set, "tv_confirm")
        AppStart.tap(set, "ll_ticket")
        AppStart.type(set, "et_ticket", "50")
        AppStart.tap(set, "tv_sheet_ok")
        // The room's detail comes again within 3 s (the app merges refreshes close together).
        AppStart.waitFor(3000)
        AppStart.report(set, "room-settings")
        assertTrue(AppStart.visibleTexts(set).containsAll(listOf("Night owls late", "Locked mode", "Sound only", "5", "50")))
        // She goes back to the room (through its detail page) to see it, then opens the settings again.
        set.onBackPressed()
        AppStart.follow().onBackPressed()
        assertTrue(AppStart.follow() === room)
        AppStart.waitFor(1000)
        AppStart.report(room, "room-settings-room")
        assertTrue("Night owls late" in AppStart.visibleTexts(room) && "4" in AppStart.visibleTexts(room) && "5" !in AppStart.visibleTexts(room))
        AppStart.tap(room, "fl_live_user_top")
        AppStart.tap(AppStart.follow(), "iv_set")
        set = AppStart.follow()

        val detail = post("/live/room/detail", lina)
        val info = detail.getJSONObject("room_info")
        assertEquals(listOf("Night owls late", 3L, 1, 4, 50L, 1), listOf(info.getString("title"), info.getLong("mode_id"), info.getInt("up_mic_status"),
            info.getInt("max_mic_cnt"), info.getLong("ticket"), info.getInt("room_history_msg")))
        assertEquals(3, detail.getJSONObject("room_effects_switch").getInt("status"))
        assertTrue(info.getLong("cover_id") > 0 && info.getString("cover").endsWith(info.getLong("cover_id").toString()))
        assertEquals(1L, detail.getLong("down_mic_emoji"))
        assertEquals("Only the room's members can take a seat", refusal("/live/room/force_up_mic", lina, JSONObject().put("pos", 2)))
        post("/live/room/quit", lina)
        assertEquals("Please enter the room password", refusal("/live/room/join_v2", lina))

        reach(set, "menu_room_type")
        AppStart.tap(set, "menu_room_type")
        val type = AppStart.follow()
        AppStart.tap(type, "tv_room_type_game")
        AppStart.tap(type, "Domino")
        AppStart.report(type, "room-type")
        AppStart.tap(type, "tv_start")
        tapInDialog("Switch")
        AppStart.waitFor(1000)
        assertTrue(type.isFinishing)
        assertEquals(1000 to "domino", post("/live/room/detail", token()).getJSONObject("room_info").let { it.getInt("type") to it.getString("game_tag") })
        assertEquals("domino", RoomInstance.getInstance().roomJson?.game_tag)

        touch(AppStart.view(set, "switch_room_visible"))
        tapInDialog("OK")
        assertFalse(AppStart.view<android.widget.CompoundButton>(set, "switch_room_visible").isChecked)
        assertEquals("The room is closed", refusal("/live/room/join_v2", lina, JSONObject().put("password", "1234")))
        AppStart.tap(set, "tv_leave_the_room")
        tapInDialog("Exit")
        assertTrue(room.isFinishing && set.isFinishing)
        assertFalse(me in server.inRoomSockets(roomId))
    }
}
