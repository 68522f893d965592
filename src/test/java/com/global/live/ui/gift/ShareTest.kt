package com.global.live.ui.gift

import android.content.Intent
import com.global.live.AppStart
import com.global.live.app.R
import com.global.live.accont.AccountManager
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import standin.server.LiveServerStandIn

/** A user shares the room she is in with a friend she chatted with, with her family's group chat, and to other apps. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShareTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets its own server and
     * RoomSteps state.
     */
    private val server = LiveServerStandIn()
    private val steps = RoomSteps(server)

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
    fun shareRoomToFriendGroupAndApps() {
        // Lina's family, which Sami joins once signed in: its group chat is offered beside Lina.
        val friend = AppStart.account(server, "5552391", "Lina")
        val cover = AppStart.post(server, LiveServerStandIn.UPLOAD, JSONObject().put("token", friend).put("file", "cover")).getLong("id")
        val fid = AppStart.post(server, "/live/family/create_v2", JSONObject().put("token", friend).put("name", "Desert Roses")
            .put("desc", "We sing").put("cover_id", cover).put("tags", JSONArray().put("Chat")).put("step", 3)).getLong("family_id")
        // The trailing lambda binds to enterRoom's last parameter, before, not prepare, so it runs
        // after Sami signs in and AccountManager holds her token.
        val room = steps.enterRoom("5552392", "5552393") {
            AppStart.post(server, "/live/family/join", JSONObject().put("token", AccountManager.getInstance().token).put("family_id", fid))
        }
        AppStart.post(server, "/chat/send", JSONObject().put("token", friend).put("data", JSONObject().put("touser", steps.me).put("content", "hi").put("mtype", 1)))
        AppStart.tap(room, "iv_live_share")
        AppStart.tap(room, "tv_share")
        AppStart.tap(room, "tv_group_invite")
        AppStart.report(room, "share-friend")
        // Two Invited labels means both offered rows were invited: Lina and the family's group.
        assertEquals(2, AppStart.visibleTexts(room).count { it == room.getString(R.string.Invited) })
        // Lina's messages from Sami come oldest first, so the last one is the card the share just
        // sent.
        val card = AppStart.post(server, "/chat/message", JSONObject().put("token", friend).put("fromuser", steps.me)).getJSONArray("messages")
            .let { it.getJSONObject(it.length() - 1) }
        assertEquals(1018, card.getInt("mtype"))
        assertEquals(steps.roomId, JSONObject(card.getString("content")).getJSONObject("room").getLong("room_id"))
        // The family's group chat has the room card too, as a group message of that type (10000 + 1018).
        val groupId = AppStart.post(server, "/live/group/recently_chat_list", JSONObject().put("token", friend)).getJSONArray("group_list").getJSONObject(0).getLong("group_id")
        val said = AppStart.post(server, "/live/group/msg_list", JSONObject().put("token", friend).put("group_id", groupId)).getJSONArray("list").let { it.getJSONObject(it.length() - 1) }
        assertEquals(11018, said.getInt("type"))
        assertEquals(steps.roomId, JSONObject(said.getString("msg")).getJSONObject("room").getLong("room_id"))
        // Other apps get the room's page through the system's share chooser.
        AppStart.tap(room, room.getString(R.string.Share))
        // nextStartedActivity takes the next intent the app started, and the chooser carries the
        // real send intent in EXTRA_INTENT.
        val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("${server.url}/share/room?room_id=${steps.roomId}", send.getStringExtra(Intent.EXTRA_TEXT))
    }
}
