package com.global.live.ui.gift

import com.global.live.AppStart
import com.global.live.accont.AccountManager
import com.global.live.ui.live.activity.LiveRoomActivity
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
import org.robolectric.shadows.ShadowToast
import com.global.live.app.R
import standin.server.LiveServerStandIn
import standin.server.RoomFeatureRoutes

/** A room's owner publishes its broadcast from the sheet the room offers on entry, and invites its onlookers. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BroadcastTest {
    private val server = LiveServerStandIn()
    private val steps = RoomSteps(server)

    @Before
    fun setUp() {
        // Port 0 lets the server take any free port, and its url is then read back for the
        // property.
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
    fun ownerPublishesBroadcast() {
        // The owner enters her own room holding 500 coins. The five-second wait gives the room
        // time to offer the broadcast sheet it shows on entry, which the typing below fills in.
        val room = steps.enterOwnRoom("5552341", 500)
        AppStart.waitFor(5000)
        AppStart.type(room, "et_content", "Poetry night at nine")
        AppStart.report(room, "broadcast-create")
        AppStart.tap(room, "tv_OK")
        assertEquals(room.getString(R.string.Sent_successfully), ShadowToast.getTextOfLatestToast())
        // 500 coins less the broadcast's cost leaves 400, so publishing charged 100.
        assertEquals(400L, server.coinsOf(steps.me))
        val kept = AppStart.post(server, "/live/room/get_broadcast", JSONObject().put("token", AccountManager.getInstance().token).put("room_id", steps.roomId))
        assertEquals("Poetry night at nine", kept.getJSONObject("broadcast").getString("content"))
        // The server keeps the content but reports display as false.
        assertFalse(kept.getBoolean("display"))
        AppStart.report(room, "broadcast-sent")
    }

    /**
     * Once published, the room hears who watches its broadcast from outside (Rana, on the app);
     * its message opens the onlookers, and Rana is invited, once: the stand-in keeps it.
     */
    @Test
    fun ownerInvitesOnlookers() {
        val rana = AppStart.account(server, "5552345", "Rana")
        // Rana's heartbeat marks her as on the app before the room opens, so she can be listed
        // among the onlookers.
        AppStart.post(server, "/live/account/heartbeat", JSONObject().put("token", rana))
        val room = steps.enterOwnRoom("5552346", 500)
        AppStart.waitFor(5000)
        AppStart.type(room, "et_content", "Poetry night at nine")
        AppStart.tap(room, "tv_OK")
        AppStart.tap(room, "Invite them")
        assertTrue("Rana" in AppStart.visibleTexts(room))
        AppStart.tap(room, room.getString(R.string.Invite))
        AppStart.report(room, "broadcast-invite")
        assertTrue(room.getString(R.string.Invited) in AppStart.visibleTexts(room))
        val invited = server.area<RoomFeatureRoutes>().invited.getValue(steps.roomId)
        assertEquals("Rana", server.accounts.getValue(invited.single()).name)
    }

    /**
     * The onlooker's side: Sami is on the app's main screen when Rana, whose room's broadcast is on,
     * invites her; the invitation card shows the broadcast and its Go takes her into Rana's room.
     */
    @Test
    fun onlookerGoesFromTheInvitationIntoTheRoom() {
        val rana = AppStart.account(server, "5552347", "Rana")
        val roomId = AppStart.post(server, "/live/room/create", JSONObject().put("token", rana).put("title", "Night owls")).getJSONObject("room_info").getLong("room_id")
        AppStart.post(server, "/live/room/join_v2", JSONObject().put("token", rana).put("room_id", roomId))
        // Rana's balance is set to 500 so her broadcast can be paid for, as in the owner's test
        // above.
        server.setCoins(AppStart.post(server, "/live/account/profile", JSONObject().put("token", rana)).getLong("id"), 500)
        val me = AppStart.signIn(server, "5552348").id
        AppStart.post(server, "/live/account/init_info", JSONObject().put("token", AccountManager.getInstance().token).put("name", "Sami"))
        // The main screen is already up when the broadcast and invitation are posted, so the card
        // has to reach a screen that is showing.
        val main = AppStart.launch()
        AppStart.waitFor(1000)
        AppStart.post(server, "/live/room/post_broadcast", JSONObject().put("token", rana).put("room_id", roomId).put("content", "Poetry night at nine"))
        AppStart.post(server, "/live/room/invite_onlookers", JSONObject().put("token", rana).put("mid", me))
        AppStart.waitFor(500)
        assertTrue(listOf("Rana", "Poetry night at nine").all { it in AppStart.visibleTexts(main) })
        AppStart.report(main, "broadcast-invited")
        AppStart.tap(main, "tv_sheet_go")
        // Entering a room first asks for permissions. Granting them lets the room screen open.
        AppStart.answerPermissions(AppStart.follow(), true)
        AppStart.waitFor(2000)
        val room = AppStart.follow()
        assertTrue(room is LiveRoomActivity)
        assertTrue("Night owls" in AppStart.visibleTexts(room))
    }
}
