package com.global.live.ui.chat

import com.global.live.AppStart
import com.global.live.accont.AccountManager
import com.global.live.api.account.AccountApi
import com.global.live.ui.family.FamilyDetailsActivity
import com.global.live.ui.group.activity.AddMemberActivity
import com.global.live.ui.group.activity.MuteManageActivity
import org.json.JSONArray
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

/**
 * A family's owner enters the family group chat from the family page; their message reaches
 * another member and that member's message arrives over the group socket. The owner mutes the
 * member from the member's card (the server then refuses the member's messages), unmutes them on
 * the mute management screen, and invites a user they chat with, found by name, to the family.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GroupChatTest {
    private val server = LiveServerStandIn()

    @Before
    fun setUp() {
        ChatScreens.freshChatStore()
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
    fun groupChatMuteAndAddMembers() {
        val me = AppStart.signIn(server, "5550340")
        AccountApi().initInfo(0, "Lina", 1, 0, null, null, null, null, 0, 966, null).toBlocking().first()
        val token = AccountManager.getInstance().token
        val cover = AppStart.post(server, LiveServerStandIn.UPLOAD, JSONObject().put("token", token).put("file", "cover")).getLong("id")
        val fid = AppStart.post(server, "/live/family/create_v2", JSONObject().put("token", token).put("name", "Desert Roses")
            .put("desc", "We sing").put("cover_id", cover).put("tags", JSONArray().put("Chat")).put("step", 3)).getLong("family_id")
        val omar = AppStart.account(server, "5550341", "Omar")
        AppStart.post(server, "/live/family/join", JSONObject().put("token", omar).put("family_id", fid))
        val sara = AppStart.account(server, "5550342", "Sara")
        AppStart.post(server, "/chat/send", JSONObject().put("token", sara).put("data", JSONObject().put("touser", me.id).put("mtype", 1).put("content", "Hi Lina")))

        val main = AppStart.launch()
        AppStart.tap(main, "MESSAGE")
        FamilyDetailsActivity.open(main, fid, null)
        val family = AppStart.follow()
        AppStart.tap(family, "tv_enter_family_group_chat")
        val group = AppStart.follow() as ChatGroupActivity
        AppStart.type(group, "etInput", "Hello family")
        AppStart.tap(group, "iv_send")
        val groupId = group.groupEnterJson!!.group_info!!.group_id!!
        say(omar, groupId, "Hi everyone")
        AppStart.report(group, "group-chat")
        assertTrue(AppStart.visibleTexts(group).containsAll(listOf("Desert Roses", "Hello family", "Hi everyone")))
        assertEquals(listOf("Hello family", "Hi everyone"), messages(omar, groupId))

        // Omar mentioned twice from his card, then the whole text replaced in one edit (a paste
        // over everything): both mentions are dropped and the text is sent.
        repeat(2) {
            ChatScreens.tapItem(group, "refreshLayout", ChatScreens.itemCount(group, "refreshLayout") - 1, "avatar_view")
            AppStart.tap(group, "iv_associate_you")
        }
        AppStart.view<android.widget.EditText>(group, "etInput").setText("Go!")
        AppStart.tap(group, "iv_send")
        assertEquals("Go!", messages(omar, groupId).last())
        say(omar, groupId, "On my way")

        // The owner mutes Omar from his card; the server refuses his messages.
        ChatScreens.tapItem(group, "refreshLayout", ChatScreens.itemCount(group, "refreshLayout") - 1, "avatar_view")
        AppStart.tap(group, "iv_report")
        AppStart.tap(group, "Mute")
        assertEquals("You have been muted in this group", ChatScreens.refusal(server, "/live/group/say", JSONObject().put("token", omar).put("group_id", groupId).put("text", "Why?")))

        // Mute management, from the family's settings: Omar is listed and unmuted.
        AppStart.tap(group, "iv_user")
        val settings = AppStart.follow()
        AppStart.tap(settings, "fl_mute")
        val mutes = AppStart.follow() as MuteManageActivity
        assertTrue(AppStart.visibleTexts(mutes).contains("Omar"))
        AppStart.report(mutes, "group-mute-manage")
        AppStart.tap(mutes, "tv_unmute")
        say(omar, groupId, "Thanks")
        mutes.finish()

        // Adding members: Sara, whom the owner chats with, found by name and invited.
        AppStart.tap(settings, "ll_invite")
        val add = AppStart.follow() as AddMemberActivity
        AppStart.type(add, "et_search", "Sar")
        AppStart.tap(add, "tv_search")
        val search = AppStart.follow()
        assertTrue(AppStart.visibleTexts(search).contains("Sara"))
        AppStart.tap(search, "iv_add_member_selected")
        AppStart.follow()
        AppStart.tap(add, "tv_invite")
        assertEquals("Invitation sent", ShadowToast.getTextOfLatestToast())
        AppStart.report(add, "group-add-member")
        val card = ChatScreens.messages(server, sara, me.id).last()
        assertEquals(1017, card.getInt("mtype"))
        assertEquals(fid, JSONObject(card.getString("content")).getJSONObject("family").getLong("family_id"))
    }

    private fun say(token: String, groupId: Long, text: String) {
        AppStart.post(server, "/live/group/say", JSONObject().put("token", token).put("group_id", groupId).put("text", text))
        AppStart.settle()
    }

    private fun messages(token: String, groupId: Long): List<String> {
        val list = AppStart.post(server, "/live/group/msg_list", JSONObject().put("token", token).put("group_id", groupId)).getJSONArray("list")
        return (0 until list.length()).map { list.getJSONObject(it).getString("msg") }
    }
}
