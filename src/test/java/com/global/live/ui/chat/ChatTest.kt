package com.global.live.ui.chat

import android.widget.TextView
import com.global.live.AppStart
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import standin.server.LiveServerStandIn

/**
 * A signed-in user sees a message another user sent in the MESSAGE tab, opens that chat and
 * answers with a text, which the server keeps for the other user.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChatTest {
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
    fun answersAMessageInChat() {
        val me = AppStart.signIn(server, "5550300")
        val omar = AppStart.account(server, "5550301", "Omar")
        AppStart.post(server, "/chat/send", JSONObject().put("token", omar).put("data", JSONObject().put("touser", me.id).put("mtype", 1).put("content", "Hi, are you there?")))

        val main = AppStart.launch()
        AppStart.tap(main, "MESSAGE")
        AppStart.report(main, "chat-sessions")
        assertTrue(AppStart.visibleTexts(main).containsAll(listOf("Omar", "Hi, are you there?")))

        AppStart.tap(main, "Omar")
        // The chat asks for storage access; the permission library answers the app a moment later.
        AppStart.answerPermissions(AppStart.follow(), true)
        AppStart.waitFor(500)
        val chat = AppStart.follow()
        assertTrue(chat is ChatActivity)
        AppStart.type(chat, "etInput", "Yes, hello Omar")
        AppStart.tap(chat, "iv_send")
        AppStart.settle()
        AppStart.report(chat, "chat-sent")
        assertTrue(AppStart.visibleTexts(chat).containsAll(listOf("Hi, are you there?", "Yes, hello Omar")))

        val kept = AppStart.post(server, "/chat/message", JSONObject().put("token", omar).put("fromuser", me.id)).getJSONArray("messages")
        assertEquals("Yes, hello Omar", kept.getJSONObject(kept.length() - 1).getString("content"))
    }

    /** A system message shows its title on the title line and its text on the text line. */
    @Test
    fun systemMessageShowsTitleAndText() {
        val me = AppStart.signIn(server, "5550302")
        val omar = AppStart.account(server, "5550303", "Omar")
        val system = JSONObject().put("title", "Weekly reward").put("msg", "Your reward is ready")
        AppStart.post(server, "/chat/send", JSONObject().put("token", omar).put("data", JSONObject().put("touser", me.id).put("mtype", 1004).put("content", system.toString())))

        val chat = ChatScreens.openChatFrom(server, omar, me.id, "Hi, are you there?")
        assertEquals(listOf("Weekly reward", "Your reward is ready"), listOf("tv_title", "tv_msg").map { AppStart.view<TextView>(chat, it).text.toString() })
    }
}
