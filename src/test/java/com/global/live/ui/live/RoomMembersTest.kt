/*
 * Covers a room's member group from three sides, using the shared room setup: following and
 * joining as a visitor, reading the ranking and member lists, and managing members as the owner.
 * Steps through the app's screens are checked against posts to the server. These posts are made as
 * the signed-in user with token() or as the owner with ownerToken, so each change is verified
 * where it is stored as well as where it is shown. The private helpers read the owner's member
 * list, each entry pairing a name with a group_role number.
 */
package com.global.live.ui.live

import com.global.live.AppStart
import com.global.live.ui.live.activity.RoomDetailActivity
import com.global.live.ui.live.activity.ShutListActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The room's member group, its followers and who is in it. */
class RoomMembersTest : RoomTestBase() {

    /**
     * Follow the room from its top bar; join its members (a fee of 50 coins: with none the wallet
     * opens, with 80 she pays) on its detail page, then leave them; unfollow it from her rooms (profile).
     */
    @Test
    fun followRoomThenJoinAndLeaveMembers() {
        // The lambda runs after sign-in but before launch, so the 50-coin fee is already set when
        // the room opens.
        val room = enterRoom("5553601", "5553602") { post("/live/room/update_room_info_by_anchor", ownerToken, JSONObject().put("ticket", 50)) }
        AppStart.tap(room, "iv_live_add_group")
        assertEquals("Followed", toast())
        // following is read from room_info.group_info in the user's own detail request.
        assertTrue(post("/live/room/detail", token()).getJSONObject("room_info").getJSONObject("group_info").getBoolean("following"))

        AppStart.tap(room, "fl_live_user_top")
        val detail = AppStart.follow()
        assertTrue(detail is RoomDetailActivity)
        AppStart.tap(detail, "tv_join_room")
        AppStart.tap(detail, "fll_detail_profile_join")
        tapInDialog("Confirm")
        // With no coins, confirming the fee opens the web wallet; the test finishes it by hand,
        // and cameBack restarts the detail page.
        AppStart.follow().let { assertTrue(it is com.global.live.ui.webview.WebActivity); it.finish() }
        cameBack(detail)
        server.setCoins(me, 80)
        AppStart.tap(detail, "fll_detail_profile_join")
        tapInDialog("Confirm")
        AppStart.waitFor(1000)
        AppStart.report(detail, "room-joined-members")
        assertTrue("Joined" in AppStart.visibleTexts(detail))
        assertTrue(members().contains("Sami"))
        // 80 coins minus the 50 fee leaves 30.
        assertEquals(30L, server.coinsOf(me))

        AppStart.tap(detail, "tv_join_room")
        tapInDialog("Confirm")
        AppStart.report(detail, "room-left-members")
        assertTrue("Join" in AppStart.visibleTexts(detail))
        assertTrue(!members().contains("Sami"))

        detail.finish()
        AppStart.tap(room, "iv_live_close")
        AppStart.tap(room, "tv_room_edit")
        val main = AppStart.follow()
        AppStart.tap(main, "ME")
        AppStart.tap(main, "fl_header")
        AppStart.tap(AppStart.follow(), "ll_room")
        val rooms = AppStart.follow()
        AppStart.tap(rooms, "tv_header_topic_follow")
        // The row is found through its title text, taking the last one drawn; the loop then climbs
        // parents until one accepts long clicks, and row!! fails if none does.
        var row: android.view.View? = shownViews(rooms.window.decorView).last { it is android.widget.TextView && it.text.toString() == "Night owls" }
        while (row != null && !row.isLongClickable) row = row.parent as? android.view.View
        row!!.performLongClick()
        tapInDialog("Unfollow")
        tapInDialog("Confirm")
        AppStart.report(rooms, "room-unfollowed")
        assertFalse("Night owls" in AppStart.visibleTexts(rooms))
        assertFalse(post("/live/room/detail", token()).getJSONObject("room_info").getJSONObject("group_info").getBoolean("following"))
    }

    /**
     * The room's contribution ranking (Lina's heart above Sami's roses), its detail page, its
     * members (Rana the owner, Lina) and who is in the room now.
     */
    @Test
    fun roomInfoMembersAndOnlineUsers() {
        val room = enterRoom("5553801", "5553802") {
            val lina = AppStart.account(server, "5553803", "Lina")
            post("/live/room/join_v2", lina)
            post("/live/room/join_group", lina)
            // Coins are set by account id, which is fetched from the profile with the guest's
            // token.
            server.setCoins(post("/live/account/profile", lina).getLong("id"), 100)
            giftToOwner(lina, 2, 1)
        }
        server.setCoins(me, 50)
        giftToOwner(token(), 1, 5)
        AppStart.tap(room, "fll_live_top_user_income")
        AppStart.report(room, "room-contribution")
        val ranking = shownViews(shown<com.global.live.ui.live.sheet.LiveContributionSheet>(room)).mapNotNull { (it as? android.widget.TextView)?.text?.toString() }
        // Order is checked by text position: the guest's 100 must come before the user's 50, which
        // is why the user's own rank is 2.
        assertTrue(ranking.toString(), ranking.containsAll(listOf("Lina", "100", "Sami", "50")) && ranking.indexOf("Lina") < ranking.indexOf("Sami"))
        assertEquals(2, post("/live/room/contribution_list", token(), JSONObject().put("type", 0)).getJSONObject("my_rank").getInt("rank"))
        AppStart.tap(room, "iv_sheet_close")
        AppStart.tap(room, "fl_live_user_top")
        val detail = AppStart.follow()
        assertTrue(AppStart.visibleTexts(detail).containsAll(listOf("Night owls", "Room ID:$roomId", "2")))
        AppStart.tap(detail, "ll_all_members")
        AppStart.report(detail, "room-members")
        assertTrue(AppStart.visibleTexts(detail).containsAll(listOf("Rana", "Owner", "Lina", "Member")))
        // The online tab's label is found by its prefix, since more text follows Online.
        AppStart.tap(detail, AppStart.visibleTexts(detail).first { it.startsWith("Online") })
        AppStart.report(detail, "room-online")
        assertTrue(AppStart.visibleTexts(detail).containsAll(listOf("Rana", "Sami", "Lina")))
        // Three people are in the room: the owner, the guest who joined and the user.
        assertEquals(3, post("/live/room/online_user_list", token()).getInt("member_cnt"))
    }

    /**
     * On the members list the owner makes Lina an admin and removes Omar from the members;
     * on the blocked list (settings) lets Omar, kicked out before, come back.
     */
    @Test
    fun ownerManagesMembersAndBlockedList() {
        // Here the user owns the room, so ownerToken is her own token.
        val room = ownRoom("5553901")
        val lina = AppStart.account(server, "5553902", "Lina")
        val omar = AppStart.account(server, "5553903", "Omar")
        for (t in listOf(lina, omar)) {
            post("/live/room/join_v2", t)
            post("/live/room/join_group", t)
        }
        val omarId = post("/live/account/profile", omar).getLong("id")
        // shut_up with action add and shut_type 1 puts the second guest on the blocked list before
        // any screen opens, so the list has him to show later.
        post("/live/room/shut_up", ownerToken, JSONObject().put("target_mid", omarId).put("action", "add").put("shut_type", 1))
        AppStart.tap(room, "fl_live_user_top")
        val detail = AppStart.follow()
        AppStart.tap(detail, "ll_all_members")
        tapInRow(detail, "Lina", "iv_member_setting")
        AppStart.tap(detail, "tv_set_admin")
        tapInRow(detail, "Omar", "iv_member_setting")
        AppStart.tap(detail, "tv_remove_member")
        tapInDialog("Confirm")
        AppStart.report(detail, "room-members-managed")
        assertTrue("Admin" in AppStart.visibleTexts(detail) && "Omar" !in AppStart.visibleTexts(detail))
        // After the changes the member list holds the owner and the new admin, and the removed
        // guest is gone.
        assertEquals(listOf("Sami" to 1, "Lina" to 2), roles())
        // refusal fails unless the answer's ret differs from 1; even as an admin, the guest is
        // turned down when changing roles.
        assertEquals("Only the owner can do this", refusal("/live/room/update_group_manager", lina, JSONObject().put("target_mid", me).put("role", 0)))

        // Back closes the members list; the wait lets it slide away before iv_set is tapped.
        detail.onBackPressed()
        AppStart.waitFor(600)
        AppStart.tap(detail, "iv_set")
        val set = AppStart.follow()
        // The Blocked List row can lie below the window's edge, so it is scrolled into view before
        // the tap.
        reach(set, "menu_Blocked_List")
        AppStart.tap(set, "menu_Blocked_List")
        val blocked = AppStart.follow()
        assertTrue(blocked is ShutListActivity && "Omar" in AppStart.visibleTexts(blocked))
        AppStart.report(blocked, "room-blocked-list")
        AppStart.tap(blocked, "tv_unblock")
        assertFalse("Omar" in AppStart.visibleTexts(blocked))
        post("/live/room/join_v2", omar)
    }

    /**
     * Names only, in the order the server lists them.
     */
    private fun members() = roles().map { it.first }

    /** cnt of a gift from this account to the room's owner, Rana. */
    private fun giftToOwner(token: String, giftId: Int, cnt: Int) =
        post("/live/gift/send_gift", token, JSONObject().put("gift_id", giftId).put("cnt", cnt).put("to_mids", org.json.JSONArray().put(post("/live/account/profile", ownerToken).getLong("id"))))

    /**
     * Read as the owner; each entry pairs member.name with group_role.
     */
    private fun roles() = post("/live/room/group_member_list", ownerToken).getJSONArray("list").let { list ->
        (0 until list.length()).map { list.getJSONObject(it).let { m -> m.getJSONObject("member").getString("name") to m.getInt("group_role") } }
    }
}
