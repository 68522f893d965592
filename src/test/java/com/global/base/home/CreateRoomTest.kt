package com.global.base.home

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.global.live.AppStart
import com.global.live.accont.AccountManager
import com.global.live.api.account.AccountApi
import com.global.live.ui.family.FamilyTest
import com.global.live.ui.live.activity.LiveCreateActivity
import com.global.live.ui.live.activity.LiveRoomActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import standin.server.LiveServerStandIn
import java.io.File

/** A signed-in user creates a room from the home tab's "my room" button, and the button then opens it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CreateRoomTest {
    private val server = LiveServerStandIn()

    @Before
    fun setUp() {
        server.start(0)
        System.setProperty("live.server", server.url)
    }

    @After
    fun tearDown() {
        AppStart.end()
        com.global.live.ui.live.agora.LiveVoiceModel.getInstance().exitRoom()
        System.clearProperty("live.server")
        server.stop()
    }

    /** A cover picked and cropped, a title and a game; the new room opens and is listed for another user. */
    @Test
    fun createRoomWithCoverTitleAndGame() {
        val other = AppStart.account(server, "5552101", "Rana")
        signIn("5552102", "Sami")
        val main = AppStart.launch()
        AppStart.tap(main, "iv_live")
        val create = AppStart.follow()
        assertTrue(create is LiveCreateActivity)
        pickPicture(create)
        AppStart.type(create, "et_title", "Domino nights")
        AppStart.tap(create, "tv_room_type_game")
        AppStart.tap(create, "Domino")
        AppStart.report(create, "create-room")
        AppStart.tap(create, "tv_start")

        val room = enteredRoom()
        // She closes the broadcast sheet the room offers its owner a few seconds after entry.
        com.global.live.ui.gift.RoomSteps(server).closeBroadcastOffer(room)
        AppStart.report(room, "room-created")
        assertTrue(AppStart.visibleTexts(room).contains("Domino nights"))
        val listed = AppStart.post(server, "/live/room/list_v2", JSONObject().put("token", other)).getJSONArray("list").getJSONObject(0)
        assertEquals("Domino nights/1000/domino/Sami", "${listed.getString("title")}/${listed.getInt("type")}/${listed.getString("game_tag")}/${listed.getJSONObject("member").getString("name")}")
        assertTrue(listed.getString("cover").startsWith(server.url))
    }

    /** A picture picked but its crop cancelled: the preview keeps the logo and the room starts without a cover. */
    @Test
    fun cancelledCropGivesNoCover() {
        val other = AppStart.account(server, "5552104", "Rana")
        signIn("5552105", "Sami")
        val main = AppStart.launch()
        AppStart.tap(main, "iv_live")
        val create = AppStart.follow()
        assertTrue(create is LiveCreateActivity)
        pickPicture(create, cropped = false)
        AppStart.tap(create, "tv_start")
        val room = enteredRoom()
        com.global.live.ui.gift.RoomSteps(server).closeBroadcastOffer(room)
        val listed = AppStart.post(server, "/live/room/list_v2", JSONObject().put("token", other)).getJSONArray("list").getJSONObject(0)
        assertEquals(0L, listed.optLong("cover_id"))
    }

    /** Without a room the button opens room creation, where no title takes the app's own ("Sami's room"); with one it opens it. */
    @Test
    fun myRoomButtonCreatesThenOpensOwnRoom() {
        signIn("5552103", "Sami")
        val main = AppStart.launch()
        AppStart.tap(main, "iv_live")
        val create = AppStart.follow()
        assertTrue(create is LiveCreateActivity)
        AppStart.tap(create, "tv_start")
        val room = enteredRoom()
        // She closes the broadcast sheet the room offers its owner a few seconds after entry.
        com.global.live.ui.gift.RoomSteps(server).closeBroadcastOffer(room)
        AppStart.report(room, "room-default-title")
        assertTrue(AppStart.visibleTexts(room).contains("Sami's room"))
        val own = AppStart.post(server, "/live/room/config", JSONObject().put("token", AccountManager.getInstance().token)).getLong("user_create_room_id")

        // Out of the room to the home tab as a user goes, keeping it as the floating bubble.
        AppStart.tap(room, "iv_live_close")
        AppStart.tap(room, "tv_room_floating")
        val back = AppStart.follow()
        // Coming back to the home tab asks the config again, which now names the room.
        AppStart.tap(back, "ME")
        AppStart.tap(back, "PARTY")
        // A few seconds on the home tab: the app drops a second open of the room shown just before.
        AppStart.waitFor(5000)
        AppStart.tap(back, "iv_live")
        val again = enteredRoom()
        AppStart.report(again, "my-room")
        assertEquals(own, com.global.live.ui.live.RoomInstance.getInstance().roomId)
    }

    private fun enteredRoom(): Activity {
        AppStart.answerPermissions(AppStart.follow(), true)
        AppStart.waitFor(2000)
        return AppStart.follow().also { assertTrue(it is LiveRoomActivity) }
    }

    private fun signIn(phone: String, name: String) {
        AppStart.signIn(server, phone)
        // As the new-account profile screen does: the profile sent, the member it answers kept.
        AccountManager.getInstance().saveToPreference(AccountApi().initInfo(0, name, 1, 0, null, null, null, null, 0, 966, null).toBlocking().first())
    }

    /** Picks a picture on the app's picker from the device's pictures and crops it, doing the parts of the device's media store and crop screen. */
    private fun pickPicture(screen: Activity, cropped: Boolean = true) {
        val app = RuntimeEnvironment.getApplication()
        val photo = File(app.cacheDir, "cover.png")
        photo.outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        FamilyTest.Pictures.path = photo.path
        Robolectric.setupContentProvider(FamilyTest.Pictures::class.java, MediaStore.AUTHORITY)
        AppStart.tap(screen, "wiv_cover")
        AppStart.answerPermissions(AppStart.follow(), true)
        AppStart.waitFor(500)
        val picker = AppStart.follow()
        AppStart.waitFor(500)
        val grid = (picker.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0) as RecyclerView
        grid.getChildAt(0).performClick()
        shadowOf(screen).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        val chooser = shadowOf(app).peekNextStartedActivity()
        AppStart.follow()
        @Suppress("DEPRECATION")
        val crop = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        @Suppress("DEPRECATION")
        photo.copyTo(File(crop.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!), true)
        shadowOf(screen).receiveResult(chooser, if (cropped) Activity.RESULT_OK else Activity.RESULT_CANCELED, if (cropped) Intent() else null)
        AppStart.settle()
    }
}
