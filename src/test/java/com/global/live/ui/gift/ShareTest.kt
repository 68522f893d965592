package com.global.live.ui.gift

import android.content.Intent
import com.global.live.AppStart
import com.global.live.app.R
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
import standin.server.LiveServerStandIn

/** A user shares the room she is in with a friend she chatted with, and to other apps. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShareTest {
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
    fun shareRoomToFriendAndApps() {
        val friend = AppStart.account(server, "5552391", "Lina")
        val room = steps.enterRoom("5552392", "5552393")
        val friendMid = AppStart.post(server, "/live/account/profile", JSONObject().put("token", friend)).getLong("id")
        AppStart.post(server, "/chat/send", JSONObject().put("token", friend).put("data", JSONObject().put("touser", steps.me).put("content", "hi").put("mtype", 1)))
        AppStart.tap(room, "iv_live_share")
        AppStart.tap(room, "tv_share")
        AppStart.report(room, "share-friend")
        assertTrue(room.getString(R.string.Invited) in AppStart.visibleTexts(room))
        val card = AppStart.post(server, "/chat/message", JSONObject().put("token", friend).put("fromuser", steps.me)).getJSONArray("messages")
            .let { it.getJSONObject(it.length() - 1) }
        assertEquals(1018, card.getInt("mtype"))
        assertEquals(steps.roomId, JSONObject(card.getString("content")).getJSONObject("room").getLong("room_id"))
        // Other apps get the room's page through the system's share chooser.
        AppStart.tap(room, room.getString(R.string.Share))
        val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("${server.url}/share/room?room_id=${steps.roomId}", send.getStringExtra(Intent.EXTRA_TEXT))
    }
}
