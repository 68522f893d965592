package com.global.live.ui.chat

import android.widget.TextView
import com.global.live.AppStart
import com.global.live.app.R
import com.global.live.accont.AccountManager
import com.global.live.api.account.AccountApi
import com.global.live.base.refresh.BaseSmartRefreshLoadLayout
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import standin.server.LiveServerStandIn

/**
 * With "who may message me" set to hide, a message from a stranger (no friend, not followed,
 * never answered) is folded out of the MESSAGE tab into the stranger and no-reply lists, where the
 * user marks it read; the stranger's follow shows among the notifications and is followed back,
 * after which the notification offers a chat.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FoldedSessionsTest {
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
    fun strangerMessagesFoldAndFollowsNotify() {
        val me = AppStart.signIn(server, "5550350")
        AccountApi().initInfo(0, "Mona", 1, 0, null, null, null, null, 0, 966, null).toBlocking().first()
        val token = AccountManager.getInstance().token
        // The user's earlier choice on the settings screen: fold messages from people not answered.
        AppStart.post(server, "/live/misc/switch_ctl", JSONObject().put("token", token).put("switch_name", "user_receive_permission").put("value", 1))
        val lina = AppStart.account(server, "5550351", "Lina")
        val linaId = AppStart.post(server, "/live/account/profile", JSONObject().put("token", lina)).getLong("id")
        AppStart.post(server, "/chat/send", JSONObject().put("token", token).put("data", JSONObject().put("touser", linaId).put("mtype", 1).put("content", "Hello Lina")))
        AppStart.post(server, "/chat/send", JSONObject().put("token", lina).put("data", JSONObject().put("touser", me.id).put("mtype", 1).put("content", "Hi Mona")))
        val omar = AppStart.account(server, "5550352", "Omar")
        val omarId = AppStart.post(server, "/live/account/profile", JSONObject().put("token", omar)).getLong("id")
        AppStart.post(server, "/live/attention/add", JSONObject().put("token", omar).put("uid", me.id))
        AppStart.post(server, "/chat/send", JSONObject().put("token", omar).put("data", JSONObject().put("touser", me.id).put("mtype", 1).put("content", "I'm new here")))

        val main = AppStart.launch()
        AppStart.tap(main, "MESSAGE")
        assertTrue(AppStart.visibleTexts(main).contains("Hi Mona"))
        assertFalse(AppStart.visibleTexts(main).contains("I'm new here"))

        StrangerSessionActivity.open(main, true)
        val strangers = AppStart.follow()
        AppStart.report(strangers, "chat-strangers")
        assertTrue(AppStart.visibleTexts(strangers).containsAll(listOf("Omar", "I'm new here", "The switch is on")))
        AppStart.tap(strangers, "iv_clean")
        // The confirmation shows in a dialog of its own window.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_confirm).performClick()
        AppStart.settle()
        assertEquals(0, session(token, omarId).getInt("unread"))
        strangers.finish()

        NoReplyActivity.open(main, arrayListOf(omarId))
        val noReply = AppStart.follow()
        AppStart.report(noReply, "chat-no-reply")
        assertTrue(AppStart.visibleTexts(noReply).containsAll(listOf("Omar", "I'm new here")))
        noReply.finish()

        NotifyActivity.open(main)
        val notices = AppStart.follow()
        assertTrue(AppStart.visibleTexts(notices).containsAll(listOf("Omar", "followed you", "Follow")))
        AppStart.tap(notices, "tv_btn_action")
        AppStart.report(notices, "chat-notifications")
        assertTrue(omarId in server.follows[me.id].orEmpty())
        assertTrue(AppStart.visibleTexts(notices).contains("chat"))
    }

    /** With more followers than a page holds, scrolling the notifications to their end loads the next page too. */
    @Test
    fun notificationsLoadTheirNextPage() {
        val me = AppStart.signIn(server, "5550360")
        AccountApi().initInfo(0, "Mona", 1, 0, null, null, null, null, 0, 966, null).toBlocking().first()
        val fans = (1..25).map { "Fan $it" }
        fans.forEachIndexed { i, name ->
            AppStart.post(server, "/live/attention/add", JSONObject().put("token", AppStart.account(server, "55503${61 + i}", name)).put("uid", me.id))
        }
        val main = AppStart.launch()
        NotifyActivity.open(main)
        val notices = AppStart.follow()
        val list = AppStart.view<BaseSmartRefreshLoadLayout>(notices, "refreshLayout").recyclerView
        assertEquals(20, list.adapter!!.itemCount)
        for (i in 1..8) AppStart.swipeUp(notices, list)
        AppStart.report(notices, "chat-notifications-next-page")
        assertEquals(fans.size, list.adapter!!.itemCount)
    }

    /** The caller's session with other as the server lists it (no_reply: folded ones included as such). */
    private fun session(token: String, other: Long): JSONObject {
        val list = AppStart.post(server, "/chat/session", JSONObject().put("token", token).put("no_reply", true)).getJSONArray("sessions")
        return (0 until list.length()).map { list.getJSONObject(it) }.first { it.getLong("x_sid") == other }
    }
}
