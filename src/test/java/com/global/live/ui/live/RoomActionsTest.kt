/*
 * Checks two actions by a user inside another account's room: sending a text comment and taking an
 * empty mic seat. enterRoom builds the scene in a fixed order. It creates the owner account and
 * room through direct posts, then signs the user in, names her, launches the app and taps the
 * room. It stores the owner token and room id in fields that the tests then use to query the
 * server. Each test pairs what the screen shows with what the server recorded.
 */
package com.global.live.ui.live

import android.app.Activity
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
import standin.server.LiveServerStandIn

/** A user in another account's room sends a text and takes a mic seat. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RoomActionsTest {
    private val server = LiveServerStandIn()
    /**
     * Set by enterRoom; tests query the server as the owner with it, so enterRoom must run first.
     */
    private lateinit var ownerToken: String
    /**
     * Stays 0 until enterRoom stores the created room's id.
     */
    private var roomId = 0L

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
    fun sendTextShowsInMessageList() {
        val room = enterRoom("5550401", "5550402")
        // fll_comment opens the input box, which must be up before typing into live_edit_text.
        AppStart.tap(room, "fll_comment")
        AppStart.type(room, "live_edit_text", "Hello night owls")
        AppStart.tap(room, "iv_send")
        // She closes the time-limited rights pack the room offers a few seconds after entry.
        AppStart.tap(room, "iv_show_close")
        AppStart.report(room, "room-text")
        assertTrue("Hello night owls" in AppStart.visibleTexts(room))
        // The history is read as the owner, and the assertion takes the last entry (index length()
        // - 1) as the message just sent.
        val history = AppStart.post(server, "/live/room/dmk_history", JSONObject().put("token", ownerToken).put("room_id", roomId)).getJSONArray("dmk_list")
        assertEquals("Hello night owls", history.getJSONObject(history.length() - 1).getString("content"))
    }

    @Test
    fun tapEmptySeatTakesIt() {
        val room = enterRoom("5550403", "5550404")
        // An empty seat shows its number as its label, so "3" taps the third seat.
        AppStart.tap(room, "3")
        AppStart.waitFor(1000)
        AppStart.report(room, "room-mic")
        // Once taken, the seat shows the user's name in place of its number.
        assertTrue("Sami" in AppStart.visibleTexts(room) && "3" !in AppStart.visibleTexts(room))
        val seats = AppStart.post(server, "/live/room/detail", JSONObject().put("token", ownerToken).put("room_id", roomId)).getJSONObject("mic_room_info").getJSONArray("mic_list")
        // mic_list is zero-based, so seat 3 sits at index 2.
        assertEquals("Sami", seats.getJSONObject(2).getJSONObject("member").getString("name"))
    }

    /** Another account opens a room; the signed-in user (named Sami) enters it from the home tab. */
    private fun enterRoom(ownerPhone: String, phone: String): Activity {
        ownerToken = AppStart.account(server, ownerPhone, "Rana")
        roomId = AppStart.post(server, "/live/room/create", JSONObject().put("token", ownerToken).put("title", "Night owls")).getJSONObject("room_info").getLong("room_id")
        AppStart.signIn(server, phone)
        // The name is set with the fresh session token before launch, so the room shows her as
        // Sami.
        AppStart.post(server, "/live/account/init_info", JSONObject().put("token", AccountManager.getInstance().token).put("name", "Sami"))
        val main = AppStart.launch()
        AppStart.tap(main, "Night owls")
        AppStart.answerPermissions(AppStart.follow(), true)
        AppStart.waitFor(2000)
        return AppStart.follow().also { assertTrue(it is LiveRoomActivity) }
    }
}
