package com.global.live.ui.user

import androidx.recyclerview.widget.RecyclerView
import com.global.live.AppStart
import com.global.live.accont.AccountManager
import com.global.live.api.account.AccountApi
import com.global.live.api.user.UserApi
import com.global.live.ui.chat.ChatActivity
import com.global.live.ui.live.activity.LiveRoomActivity
import com.global.live.ui.live.activity.RoomsActivity
import com.global.live.ui.mediabrowse.MediaBrowseActivity
import com.global.live.ui.user.sheet.ReviewsSheet
import com.global.live.ui.user.sheet.UserAddTagSheet
import com.global.live.ui.webview.WebActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import standin.server.LiveServerStandIn

/**
 * Someone's profile, and what one does from it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OtherProfileTest {
    /**
     * JUnit makes a new instance for each test, so each test starts and stops its own server and
     * shares no state with the others.
     */
    private val server = LiveServerStandIn()

    @Before
    fun setUp() {
        server.start(0)
        System.setProperty("live.server", server.url)
    }

    @After
    fun tearDown() {
        // The app is ended before the property is cleared and the server stopped.
        AppStart.end()
        System.clearProperty("live.server")
        server.stop()
    }

    /**
     * Omar is in his room and has two photos: his profile shows them and the room; chat, report and his avatar open
     * their screens, the room row enters his room, which then lists under one's own profile's rooms.
     */
    @Test
    fun profileOpensChatReportPhotosAndTheirRoom() {
        val omar = AppStart.account(server, "5550301", "Omar")
        val room = AppStart.post(server, "/live/room/create", JSONObject().put("token", omar).put("title", "Omar's lounge")).getJSONObject("room_info").getLong("room_id")
        // Two uploads give two ids, which become the wall photos; the profile's image list must
        // then hold exactly 2 items.
        val photos = JSONArray((1..2).map { AppStart.post(server, LiveServerStandIn.UPLOAD, JSONObject().put("token", omar).put("file", "photo$it")).getLong("id") })
        AppStart.post(server, "/live/account/update_socialize_image", JSONObject().put("token", omar).put("images", photos))
        val omarId = AppStart.post(server, "/live/account/profile", JSONObject().put("token", omar)).getLong("id")
        // Signing in with the second number makes the viewer the current account; the first
        // account's token still works for direct posts.
        AppStart.signIn(server, "5550300")
        // Blocks until the name is set, so the visitors list below can show it.
        AccountApi().initInfo(0, "Lina", 1, 0, null, null, null, null, 0, 966, null).toBlocking().first()
        val main = AppStart.launch()

        UserDetails3Activity.open(main, omarId)
        val profile = AppStart.follow()
        AppStart.report(profile, "other-profile")
        assertTrue(AppStart.visibleTexts(profile).contains("Omar"))
        assertEquals(2, AppStart.view<RecyclerView>(profile, "rv_img_list").adapter!!.itemCount)
        // Each pair maps a view id to the screen it must open; the row id is the assertion
        // message, naming the failing row.
        for ((row, screen) in listOf("fl_chat" to ChatActivity::class.java, "wiv_cover" to MediaBrowseActivity::class.java)) {
            AppStart.tap(profile, row)
            // The chat asks for storage access first; the permission library answers the app a moment later.
            AppStart.answerPermissions(AppStart.follow(), true)
            AppStart.waitFor(500)
            val opened = AppStart.follow()
            assertEquals(row, screen, opened.javaClass)
            // Finishing puts the profile back on top before the next row is tapped.
            opened.finish()
        }
        AppStart.tap(profile, "ic_more")
        AppStart.tap(profile, "Report")
        AppStart.follow().let { assertTrue(it is WebActivity); it.finish() }

        AppStart.tap(profile, "ll_liveroom")
        AppStart.answerPermissions(AppStart.follow(), true)
        // A longer wait than the other rows, leaving time for entering the room.
        AppStart.waitFor(2000)
        val live = AppStart.follow()
        assertTrue(live is LiveRoomActivity)
        assertTrue(AccountManager.getInstance().id in server.inRoomSockets(room))
        // Tab 0 of the host's visitors; the viewer is its only visitor, so it is the first entry.
        val visitors = AppStart.post(server, "/live/user/my_visitors", JSONObject().put("token", omar).put("tab", 0)).getJSONArray("list")
        assertEquals("Lina", visitors.getJSONObject(0).getString("name"))

        // Both screens are closed so the taps reach the main screen's tabs.
        live.finish()
        profile.finish()
        AppStart.tap(main, "ME")
        AppStart.tap(main, "fl_header")
        AppStart.tap(AppStart.follow(), "ll_room")
        val rooms = AppStart.follow()
        assertTrue(rooms is RoomsActivity)
        AppStart.report(rooms, "other-profile-rooms")
        assertTrue(AppStart.visibleTexts(rooms).contains("Omar's lounge"))
    }

    /**
     * The tag sheet (UserAddTagSheet) and the review sheet (ReviewsSheet), which no screen of the app opens, shown
     * on the running app's profiles: one's tags chosen there (finishing with none asks for some), and an anonymous
     * review of Omar, kept by the server, which refuses a second one.
     */
    @Test
    fun tagSheetAndReviewOfSomeone() {
        val omar = AppStart.account(server, "5550304", "Omar")
        val omarId = AppStart.post(server, "/live/account/profile", JSONObject().put("token", omar)).getLong("id")
        AppStart.signIn(server, "5550305")
        AccountApi().initInfo(0, "Lina", 1, 0, null, null, null, null, 0, 966, null).toBlocking().first()
        val main = AppStart.launch()
        AppStart.tap(main, "ME")
        AppStart.tap(main, "fl_header")
        val own = AppStart.follow()
        // The sheet is built from the server's current preview, fetched blocking so it is ready
        // before being shown.
        UserAddTagSheet(own, UserApi().impressionsPreview().toBlocking().first()).showOption()
        AppStart.settle()
        // With nothing chosen, Finish only shows a toast and sends nothing.
        AppStart.tap(own, "Finish")
        assertEquals("Please choose your tags", ShadowToast.getTextOfLatestToast())
        AppStart.tap(own, "Kind")
        AppStart.tap(own, "Finish")
        val mine = AppStart.post(server, "/live/user/impressions_preview", JSONObject().put("token", AccountManager.getInstance().token)).getJSONArray("my_impressions")
        assertEquals("Kind", mine.getJSONObject(0).getString("words"))

        UserDetails3Activity.open(main, omarId)
        val profile = AppStart.follow()
        // Opens a new review sheet each time, loaded with the server's review list, taps the given
        // tags, then submits.
        fun review(vararg tags: String) {
            ReviewsSheet(profile, UserApi().getReviewList().toBlocking().first().list, omarId, false).showOption()
            AppStart.settle()
            for (tag in tags) AppStart.tap(profile, tag)
            AppStart.report(profile, "review-sheet")
            AppStart.tap(profile, "Evaluate anonymously")
        }
        review("Good voice", "Friendly")
        val given = AppStart.post(server, "/live/user/get_user_reviews", JSONObject().put("token", omar).put("id", omarId)).getJSONArray("list")
        // Only tags with a count of 1 pass the filter, so the result is exactly the tags this one
        // review gave, in the server's order.
        assertEquals(listOf("Good voice", "Friendly"), (0 until given.length()).map { given.getJSONObject(it) }.filter { it.getInt("cnt") == 1 }.map { it.getString("name") })
        // A second review of the same member is refused, shown as a toast.
        review("Calm")
        assertEquals("You have already tagged this user", ShadowToast.getTextOfLatestToast())
    }
}
