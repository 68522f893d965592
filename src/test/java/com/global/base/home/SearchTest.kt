/*
 * Drives the app's two search screens against a local server. One test searches from the home tab
 * by a room id, a user id and an id that matches nothing; the other searches a user from the
 * message tab's friend search and then clears the search. Each test first creates its accounts and
 * data by posting to the server, then signs in a second account and launches the app, so the
 * searcher is never the searched user. The search helper empties the field before typing, so each
 * query replaces the last one.
 */
package com.global.base.home

import android.widget.EditText
import com.global.live.AppStart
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

/** A signed-in user searches, from the home tab, the room and the user another account made by their ids. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SearchTest {
    private val server = LiveServerStandIn()

    @Before
    fun setUp() {
        // Port 0 lets the server take any free port; its URL then reaches the app through the
        // live.server property, which tearDown clears after ending the app.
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
    fun searchFindsRoomAndUserById() {
        val token = AppStart.account(server, "5550401", "Rana")
        // The room id is read from room_info in the create answer, so the search below uses the id
        // the server assigned.
        val roomId = AppStart.post(server, "/live/room/create", JSONObject().put("token", token).put("title", "Night owls")).getJSONObject("room_info").getLong("room_id")
        val ranaId = AppStart.post(server, "/live/account/profile", JSONObject().put("token", token)).getLong("id")
        AppStart.signIn(server, "5550402")
        val main = AppStart.launch()

        AppStart.tap(main, "iv_search")
        val search = AppStart.follow()
        assertTrue(search is LiveSearchActivity)
        search(search, roomId.toString())
        AppStart.report(search, "search-room")
        assertTrue(AppStart.visibleTexts(search).containsAll(listOf("Night owls", "Rana")))

        // Rana's user id finds her but not her room, which shows the earlier room match came from
        // the room id.
        search(search, ranaId.toString())
        assertTrue(AppStart.visibleTexts(search).contains("Rana"))
        assertFalse(AppStart.visibleTexts(search).contains("Night owls"))

        // 999 is taken as an id no account or room here has, so the screen should show its empty
        // state.
        search(search, "999")
        AppStart.report(search, "search-none")
        assertTrue(AppStart.visibleTexts(search).contains("No results"))
    }

    @Test
    fun friendSearchClearedShowsNoResults() {
        val token = AppStart.account(server, "5550405", "Rana")
        val ranaId = AppStart.post(server, "/live/account/profile", JSONObject().put("token", token)).getLong("id")
        AppStart.signIn(server, "5550406")
        val main = AppStart.launch()

        AppStart.tap(main, "MESSAGE")
        AppStart.tap(main, "iv_friend_add")
        val friends = AppStart.follow()
        assertTrue(friends is FriendsSearchActivity)
        search(friends, ranaId.toString())
        assertTrue(AppStart.visibleTexts(friends).contains("Rana"))

        // An empty field and search clear the listed results.
        search(friends, "")
        AppStart.report(friends, "friend-search-cleared")
        assertFalse(AppStart.visibleTexts(friends).contains("Rana"))
    }

    private fun search(screen: android.app.Activity, id: String) {
        // Emptied first so the field holds only the new id, not the previous query followed by it.
        AppStart.view<EditText>(screen, "et_search").setText("")
        AppStart.type(screen, "et_search", id)
        AppStart.tap(screen, "tv_search")
    }
}
