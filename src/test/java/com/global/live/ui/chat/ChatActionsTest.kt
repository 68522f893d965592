package com.global.live.ui.chat

import com.global.live.AppStart
import com.global.live.accont.AccountManager
import com.global.live.ui.user.UserDetails3Activity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import standin.server.LiveServerStandIn

/**
 * From a chat a user follows the other user, starts the chat dice (the other joins), opens
 * the other's profile and the report form, blocks them (the chat then refuses a message with
 * the app's message, and the server refuses theirs), unblocks them and opens the room they are in.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChatActionsTest {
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
    fun followDiceProfileReportBlockAndRoom() {
        val me = AppStart.signIn(server, "5550320")
        AppStart.post(server, "/live/account/init_info", JSONObject().put("token", AccountManager.getInstance().token).put("name", "Lina"))
        val omar = AppStart.account(server, "5550321", "Omar")
        val room = AppStart.post(server, "/live/room/create", JSONObject().put("token", omar).put("title", "Omar's lounge")).getLong("room_id")
        val chat = ChatScreens.openChatFrom(server, omar, me.id, "Hello from Omar")
        assertTrue(AppStart.visibleTexts(chat).containsAll(listOf("He is playing in", "Omar's lounge")))

        AppStart.tap(chat, "iv_follow")
        assertEquals("Followed", ShadowToast.getTextOfLatestToast())
        assertEquals(1, following())

        // The chat dice, which the other user joins from its message.
        AppStart.tap(chat, "fl_game")
        AppStart.tap(chat, "ll_dice")
        AppStart.report(chat, "chat-actions")
        assertTrue(AppStart.visibleTexts(chat).containsAll(listOf("[Dice]", "Roll the dice and answer the question")))
        val dice = ChatScreens.messages(server, omar, me.id).last()
        assertEquals(1042, dice.getInt("mtype"))
        AppStart.post(server, "/live/misc/join_dice", JSONObject().put("token", omar).put("id", dice.getLong("msgid")).put("to_uid", omar).put("from_uid", me.id))
        val roll = JSONObject(ChatScreens.messages(server, omar, me.id).last().getString("content"))
        assertTrue(roll.getInt("from_points") in 1..6 && roll.getInt("to_points") in 1..6)

        // Report opens the report form (a web page) for this user.
        AppStart.tap(chat, "iv_user")
        AppStart.tap(chat, "Report")
        val report = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()
        assertTrue(report.toString(), report.dataString.orEmpty().contains(LiveServerStandIn.REPORT_PAGE) || report.extras.toString().contains(LiveServerStandIn.REPORT_PAGE))
        AppStart.follow().finish()

        AppStart.tap(chat, "iv_user")
        AppStart.tap(chat, "Block")
        assertEquals("Blocked", ShadowToast.getTextOfLatestToast())
        assertEquals("You have been blocked by this user", ChatScreens.refusal(server, "/chat/send", JSONObject().put("token", omar)
            .put("data", JSONObject().put("touser", me.id).put("mtype", 1).put("content", "Why?"))))

        // The profile, and back in the chat a message to the blocked user is refused with the server's text.
        AppStart.tap(chat, "iv_user")
        AppStart.tap(chat, "Profile")
        val profile = AppStart.follow()
        assertTrue(profile is UserDetails3Activity && AppStart.visibleTexts(profile).contains("Omar"))
        profile.finish()
        AppStart.settle()
        AppStart.type(chat, "etInput", "Are you there?")
        AppStart.tap(chat, "iv_send")
        assertEquals("You have blocked this user", ShadowToast.getTextOfLatestToast())

        AppStart.tap(chat, "iv_user")
        AppStart.tap(chat, "Unblock")
        assertEquals("Unblocked", ShadowToast.getTextOfLatestToast())
        AppStart.post(server, "/chat/send", JSONObject().put("token", omar).put("data", JSONObject().put("touser", me.id).put("mtype", 1).put("content", "Friends again")))
        assertEquals(listOf(1, 1042, 1043, 1), ChatScreens.messages(server, omar, me.id).map { it.getInt("mtype") })
        // Blocking ended the follow.
        assertEquals(0, following())

        // The bar over the chat opens the room the other user is in.
        AppStart.tap(chat, "ll_in_room")
        AppStart.answerPermissions(AppStart.follow(), true)
        AppStart.waitFor(500)
        val inRoom = AppStart.follow()
        AppStart.report(inRoom, "chat-opens-room")
        assertTrue(me.id in server.inRoomSockets(room) || AppStart.visibleTexts(inRoom).contains("Omar's lounge"))
    }

    private fun following() =
        AppStart.post(server, "/live/attention/my_atts", JSONObject().put("token", AccountManager.getInstance().token)).getJSONArray("list").length()
}
