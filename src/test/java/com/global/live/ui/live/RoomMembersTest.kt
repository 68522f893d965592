package com.global.live.ui.live

import com.global.live.AppStart
import com.global.live.ui.live.activity.RoomDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** J36-J39: the room's member group, its followers and who is in it. */
class RoomMembersTest : RoomTestBase() {

    /** J37 follow the room from its top bar; J36 join its members on its detail page, then leave them. */
    @Test
    fun followRoomThenJoinAndLeaveMembers() {
        val room = enterRoom("5553601", "5553602")
        AppStart.tap(room, "iv_live_add_group")
        assertEquals("Followed", toast())
        assertTrue(post("/live/room/detail", token()).getJSONObject("room_info").getJSONObject("group_info").getBoolean("following"))

        AppStart.tap(room, "fl_live_user_top")
        val detail = AppStart.follow()
        assertTrue(detail is RoomDetailActivity)
        AppStart.tap(detail, "tv_join_room")
        AppStart.tap(detail, "fll_detail_profile_join")
        AppStart.waitFor(1000)
        AppStart.report(detail, "room-joined-members")
        assertTrue("Joined" in AppStart.visibleTexts(detail))
        assertTrue(members().contains("Sami"))

        AppStart.tap(detail, "tv_join_room")
        tapInDialog("Confirm")
        AppStart.report(detail, "room-left-members")
        assertTrue("Join" in AppStart.visibleTexts(detail))
        assertTrue(!members().contains("Sami"))
    }

    private fun members() = post("/live/room/group_member_list", ownerToken).getJSONArray("list").let { list ->
        (0 until list.length()).map { list.getJSONObject(it).getJSONObject("member").getString("name") }
    }
}
