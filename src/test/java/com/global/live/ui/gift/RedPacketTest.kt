package com.global.live.ui.gift

import android.widget.EditText
import android.widget.TextView
import com.global.live.AppStart
import com.global.live.accont.AccountManager
import com.global.live.app.R
import com.global.live.api.room.RoomApi
import com.global.live.ui.family.FamilyFindTest
import com.global.live.ui.live.activity.FamilyRedGoldsActivity
import com.global.live.ui.live.sheet.RedPacketCreateSheet
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import standin.server.HomeRoutes
import standin.server.LiveServerStandIn

/**
 * A user in another account's room sends a lucky bag, grabs a share of it, and can't grab it twice; a family member
 * takes a share of the treasury's red packet in the owner's room.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RedPacketTest {
    private val server = LiveServerStandIn()
    private val steps = RoomSteps(server)

    @Before
    fun setUp() {
        server.start(0)
        System.setProperty("live.server", server.url)
    }

    @After
    fun tearDown() {
        steps.endGameProcess()
        AppStart.end()
        System.clearProperty("live.server")
        server.stop()
    }

    @Test
    fun sendAndGrabLuckyBag() {
        val room = steps.enterRoom("5552311", "5552312", 1000)
        // The room's More panel (LiveBottomActivitySheet3) lists no lucky bag, so the create sheet opens as its branch does.
        RedPacketCreateSheet.open(room, RoomApi().liveRedHomePage(steps.roomId).toBlocking().first())
        val sheet = AppStart.follow()
        // A pasted amount two digits past the cap (100000) keeps the capped value rather than emptying the field.
        val coinsField = AppStart.view<EditText>(sheet, "et_coins")
        coinsField.setText("10000055")
        assertEquals("100000", coinsField.text.toString())
        coinsField.setText("")
        AppStart.type(sheet, "et_coins", "300")
        AppStart.type(sheet, "et_people", "2")
        AppStart.report(sheet, "lucky-bag-create")
        AppStart.tap(sheet, "tv_send")
        assertEquals(700L, server.coinsOf(steps.me))
        AppStart.waitFor(1000)
        // The room hears the bag and shows it to grab: one share of it to this user.
        val shown = AppStart.follow()
        AppStart.tap(shown, shown.getString(R.string.Open))
        AppStart.waitFor(1000)
        AppStart.report(shown, "lucky-bag-grabbed")
        val share = AppStart.view<TextView>(shown, "tv_success_coins").text.toString().toLong()
        assertTrue(share in 1..299)
        assertEquals(700L + share, server.coinsOf(steps.me))
        AppStart.tap(shown, shown.getString(R.string.ok))
        // The owner's one-share bag is taken before this user opens it: nothing is got.
        server.setCoins(steps.ownerMid, 100)
        AppStart.post(server, "/live/room/send_red_packet", JSONObject().put("token", steps.ownerToken).put("room_id", steps.roomId).put("coins", 100).put("quantity", 1).put("type", 0))
        val rid = AppStart.post(server, "/live/room/red_packet_list", JSONObject().put("token", steps.ownerToken).put("room_id", steps.roomId)).getJSONArray("list").let { it.getJSONObject(it.length() - 1).getLong("rid") }
        AppStart.post(server, "/live/room/recv_red_packet", JSONObject().put("token", steps.ownerToken).put("room_id", steps.roomId).put("rid", rid))
        AppStart.waitFor(1000)
        AppStart.tap(shown, shown.getString(R.string.Open))
        AppStart.waitFor(1000)
        AppStart.report(shown, "lucky-bag-missed")
        assertTrue(shown.getString(R.string.You_didnt_get_it) in AppStart.visibleTexts(shown))
        assertEquals(700L + share, server.coinsOf(steps.me))
    }

    /**
     * Rana, a family's owner, opens its treasury as a red packet for members of Lv2 or more while Sami, a member who
     * checked in (Lv2), is in Rana's game room: the room shows the packet, Open gives Sami a share, Details lists it.
     */
    @Test
    fun familyTreasuryPacketInAGameRoom() {
        val rana = AppStart.account(server, "5552313", "Rana")
        val fid = FamilyFindTest.family(server, rana, "Night Owls")
        // Rana's check-in fills the treasury (500 coins).
        AppStart.post(server, "/live/family/sign_in", JSONObject().put("token", rana).put("family_id", fid))
        val roomId = AppStart.post(server, "/live/room/create", JSONObject().put("token", rana).put("title", "Ludo lounge")
            .put("room_type", HomeRoutes.GAME_ROOM).put("game_tag", "ludo")).getJSONObject("room_info").getLong("room_id")
        val me = AppStart.signIn(server, "5552314").id
        val token = AccountManager.getInstance().token
        AppStart.post(server, "/live/account/init_info", JSONObject().put("token", token).put("name", "Sami"))
        AppStart.post(server, "/live/family/join", JSONObject().put("token", token).put("family_id", fid))
        AppStart.post(server, "/live/family/sign_in", JSONObject().put("token", token).put("family_id", fid))
        val game = steps.openGameRoom(roomId)
        val coins = server.coinsOf(me)
        AppStart.post(server, "/live/family/coffer_send_red_packet", JSONObject().put("token", rana).put("family_id", fid)
            .put("coins", 300).put("quantity", 2).put("level", 2).put("type", 0))
        AppStart.waitFor(1000)
        AppStart.report(game, "coffer-packet")
        assertTrue(listOf("Night Owls", "300").all { it in AppStart.visibleTexts(game) })
        AppStart.tap(game, "tv_open")
        AppStart.waitFor(1000)
        AppStart.report(game, "coffer-grabbed")
        val share = AppStart.view<TextView>(game, "tv_success_coins").text.toString().toLong()
        assertTrue(share in 1..299)
        assertEquals(coins + share, server.coinsOf(me))
        AppStart.tap(game, "tv_details")
        val details = AppStart.follow()
        assertTrue(details is FamilyRedGoldsActivity)
        AppStart.report(details, "coffer-details")
        assertTrue(listOf("Sami", "$share").all { it in AppStart.visibleTexts(details) })
    }
}
