/*
 * Runs the app end to end against a local live server. A second account creates a room directly
 * through HTTP posts. The signed-in user then launches the app, taps the room's title on the home
 * tab and grants permissions. Each test starts the server and sets its URL as the live.server
 * property before anything launches, and tearDown undoes these steps in reverse order. Entry is
 * checked both on screen and on the server, by whether the user's id appears among the room's
 * socket connections.
 */
package com.global.live.ui.live

import android.view.View
import com.global.live.AppStart
import com.global.live.ui.MainActivity
import com.global.live.ui.live.activity.LiveRoomActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import standin.server.LiveServerStandIn

/** A signed-in user taps a room another account opened on the home tab and enters it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EnterRoomTest {
    private val server = LiveServerStandIn()

    @Before
    fun setUp() {
        server.start(0)
        // The property is set before any test body runs, so the app launched later reaches this
        // test's server.
        System.setProperty("live.server", server.url)
    }

    @After
    fun tearDown() {
        // The app is ended first and the server stopped last, the reverse of setUp's order.
        AppStart.end()
        System.clearProperty("live.server")
        server.stop()
    }

    @Test
    fun tapRoomOnHomeEntersIt() {
        val roomId = roomOfAnotherUser("5550301", "Rana", "Night owls")
        val me = AppStart.signIn(server, "5550302")
        // She finished signing up with her name, as the app asks a new account to.
        AppStart.post(server, "/live/account/init_info", JSONObject().put("token", com.global.live.accont.AccountManager.getInstance().token).put("name", "Sami"))
        val main = AppStart.launch()
        assertTrue(main is MainActivity)

        AppStart.tap(main, "Night owls")
        // Entering asks for permissions on the screen that opens, and true grants them; the wait
        // lets the room load before follow reads the top activity.
        AppStart.answerPermissions(AppStart.follow(), true)
        AppStart.waitFor(2000)
        val room = AppStart.follow()
        AppStart.report(room, "enter-room")
        assertTrue(room is LiveRoomActivity)
        assertTrue(AppStart.visibleTexts(room).containsAll(listOf("Night owls", "Rana")))
        // The server confirms the entry: the user's id is among the sockets in this room.
        assertTrue(me.id in server.inRoomSockets(roomId))
    }

    @Test
    fun passwordRoomAsksForPassword() {
        val roomId = roomOfAnotherUser("5550303", "Omar", "Locked den", "4321")
        val me = AppStart.signIn(server, "5550304")
        val main = AppStart.launch()

        AppStart.tap(main, "Locked den")
        AppStart.answerPermissions(AppStart.follow(), true)
        AppStart.waitFor(2000)
        // With a password set, the tap leaves the user on the home screen, and the password field
        // et_1 is looked up there.
        assertTrue(AppStart.follow() === main)
        AppStart.view<View>(main, "et_1")
        // The user never got past the password, so the server holds no socket of hers in the room.
        assertFalse(me.id in server.inRoomSockets(roomId))
    }

    /** Another user signs up and opens a room (with a password if given), straight through the server; returns its id. */
    private fun roomOfAnotherUser(phone: String, name: String, title: String, password: String? = null): Long {
        val token = AppStart.account(server, phone, name)
        // The room id is read from room_info.room_id in the create response, and the password,
        // when given, is set by a second call.
        val roomId = AppStart.post(server, "/live/room/create", JSONObject().put("token", token).put("title", title)).getJSONObject("room_info").getLong("room_id")
        if (password != null) AppStart.post(server, "/live/room/update_password", JSONObject().put("token", token).put("room_id", roomId).put("password", password))
        return roomId
    }
}
