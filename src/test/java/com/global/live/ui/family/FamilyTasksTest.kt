/*
 * Exercises the family's task list and treasury, then its medals, group-chat room sheet and Room
 * tab, starting each test from the family's details page via details. Setup goes straight to the
 * server: the owner creates the family and another account joins. In the second test a check-in
 * and a room are also made before the app starts. Screens are reached by tapping views by id or
 * text and following the activity each tap opens. Results are checked on screen and then on the
 * mission and coffer endpoints.
 */
package com.global.live.ui.family

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.global.live.AppStart
import com.global.live.accont.AccountManager
import com.global.live.ui.live.activity.LiveRoomActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import standin.server.LiveServerStandIn

/** A family's tasks, check-in and treasury, its medals and rooms. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FamilyTasksTest {
    private val server = LiveServerStandIn()

    @Before
    fun setUp() {
        server.start(0)
        System.setProperty("live.server", server.url)
    }

    @After
    fun tearDown() {
        AppStart.end()
        System.clearProperty("live.server")
        server.stop()
    }

    @Test
    fun checkInThenOpenTheTreasury() {
        AppStart.signIn(server, "5550651")
        val owner = AccountManager.getInstance().token
        val fid = FamilyFindTest.family(server, owner, "Night Owls")
        AppStart.post(server, "/live/family/join", JSONObject().put("token", AppStart.account(server, "5550652", "Rana")).put("family_id", fid))
        val details = details(fid)

        AppStart.tap(details, "fl_family_task")
        val tasks = AppStart.follow()
        // The list must show both tasks with their rewards, +10 for the check-in and +20 for the
        // invite.
        assertTrue(AppStart.visibleTexts(tasks).containsAll(listOf("Daily check-in", "+10", "Invite a friend", "+20")))
        // The check-in's row is searched for under refreshLayout, and its own tv_task_go is
        // clicked, not any other row's.
        val checkIn = AppStart.view<View>(tasks, "refreshLayout").let { rowOf(it, "Daily check-in") }
        // The same pause before a click that tapIn takes in the other tests.
        AppStart.waitFor(600)
        checkIn.findViewById<View>(com.global.live.app.R.id.tv_task_go).performClick()
        AppStart.settle()
        AppStart.report(tasks, "family-tasks")
        // The EXP line is matched by prefix, so it may carry more text after 10; a bare "10" must
        // also appear somewhere on screen.
        assertTrue(AppStart.visibleTexts(tasks).any { it.startsWith("Individual EXP: 10") } && "10" in AppStart.visibleTexts(tasks))
        val kept = AppStart.post(server, "/live/family/mission", JSONObject().put("token", owner).put("family_id", fid))
        // The check-in mission now has status 1, the untouched invite 0, and the family's exp is
        // 10, matching the check-in's +10.
        assertEquals("1/0/10", kept.getJSONArray("mission_list").let { "${it.getJSONObject(0).getInt("status")}/${it.getJSONObject(1).getInt("status")}/" } +
            kept.getJSONObject("family_info").getJSONObject("level_info").getLong("exp"))

        tasks.onBackPressed()
        AppStart.follow()
        // The Profile tab of the details page holds tv_family_treasury.
        AppStart.tap(details, "Profile")
        AppStart.tap(details, "tv_family_treasury")
        val treasury = AppStart.follow()
        // 500 is the vault balance shown before any packet is sent.
        assertTrue(AppStart.visibleTexts(treasury).containsAll(listOf("500", "Open")))
        AppStart.tap(treasury, "tv_action")
        AppStart.type(treasury, "et_gold", "800")
        AppStart.type(treasury, "et_quantity", "2")
        // 800 coins in 2 packets is more than the 500 balance, so the send is refused.
        AppStart.tap(treasury, "Send")
        assertEquals("The vault balance is not enough", ShadowToast.getTextOfLatestToast())
        // Cleared so 300 replaces 800 instead of being typed after it.
        AppStart.view<TextView>(treasury, "et_gold").text = ""
        AppStart.type(treasury, "et_gold", "300")
        AppStart.tap(treasury, "Send")
        assertEquals("Success!", ShadowToast.getTextOfLatestToast())
        AppStart.report(treasury, "family-treasury")
        assertTrue(AppStart.visibleTexts(treasury).contains("200"))
        val coffer = AppStart.post(server, "/live/family/coffer_info_homepage", JSONObject().put("token", owner).put("family_id", fid))
        // 200 = 500 − 300 shows that et_gold is the total sent, not the amount per packet;
        // surplus_count 2 is the quantity typed.
        assertEquals("200/2", "${coffer.getLong("coins")}/${coffer.getLong("surplus_count")}")
    }

    @Test
    fun medalsAndFamilyRooms() {
        AppStart.signIn(server, "5550661")
        val owner = AccountManager.getInstance().token
        // Dana is the owner's name, and it must appear in the room's entry message at the end.
        AppStart.post(server, "/live/account/init_info", JSONObject().put("token", owner).put("name", "Dana"))
        val fid = FamilyFindTest.family(server, owner, "Night Owls")
        // The owner checks in over HTTP before launch, and the medal assertions below run on the
        // family as this call leaves it.
        AppStart.post(server, "/live/family/sign_in", JSONObject().put("token", owner).put("family_id", fid))
        val rana = AppStart.account(server, "5550662", "Rana")
        AppStart.post(server, "/live/family/join", JSONObject().put("token", rana).put("family_id", fid))
        // Rana, a member, opens the room that both the chat's room sheet and the Room tab must
        // list.
        AppStart.post(server, "/live/room/create", JSONObject().put("token", rana).put("title", "Rana sings"))
        val details = details(fid)

        AppStart.tap(details, "Profile")
        assertTrue(AppStart.visibleTexts(details).contains("1 medals"))
        AppStart.tap(details, "ll_medal_count")
        val medals = AppStart.follow()
        AppStart.report(medals, "family-medals")
        assertTrue(AppStart.visibleTexts(medals).contains("Lv2 family"))
        medals.onBackPressed()
        AppStart.follow()

        AppStart.tap(details, "tv_enter_family_group_chat")
        val chat = AppStart.follow()
        // ll_in_room opens a sheet over the chat that lists the rooms, including Rana's.
        AppStart.tap(chat, "ll_in_room")
        AppStart.report(chat, "family-room-sheet")
        assertTrue(AppStart.visibleTexts(chat).contains("Rana sings"))
        // Back closes the rooms sheet, and again leaves the chat for the family's page.
        chat.onBackPressed()
        chat.onBackPressed()
        AppStart.follow()

        AppStart.tap(details, "Room")
        // The Room page slides in, as a user watches it come.
        AppStart.waitFor(500)
        assertTrue(AppStart.visibleTexts(details).contains("Rana sings"))
        AppStart.tap(details, "Rana sings")
        // The permission prompt that the tap opens is answered yes, and the room is followed after
        // a 2000 ms wait.
        AppStart.answerPermissions(AppStart.follow(), true)
        AppStart.waitFor(2000)
        val room = AppStart.follow()
        AppStart.report(room, "family-room-entered")
        // Passes only if the room screen shows the entry line naming the signed-in owner.
        assertTrue(room is LiveRoomActivity && AppStart.visibleTexts(room).any { "Dana entered the room" in it })
    }

    /** The list row (a child of the list) that shows this text. */
    private fun rowOf(list: View, text: String): View {
        // Unlike findText in FamilyMembersTest, this search ignores visibility.
        fun find(v: View): View? = when {
            v is TextView && v.text.toString() == text -> v
            v is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        var v = find(list) ?: error("No row with $text")
        // Stops at the direct child of a RecyclerView. With none above, the climb reaches a parent
        // that is not a View and the cast throws.
        while (v.parent !is androidx.recyclerview.widget.RecyclerView) v = v.parent as View
        return v
    }

    /** From the app's start, the family's page. */
    private fun details(fid: Long): Activity {
        val main = AppStart.launch()
        FamilyDetailsActivity.open(main, fid, null)
        return AppStart.follow()
    }
}
