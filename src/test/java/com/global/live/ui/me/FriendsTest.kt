/*
 * Checks a friend request from both sides within one test. The first half signs in as Amira and
 * sends the request from Bilal's profile. AppStart.end then closes her session before the app is
 * started again as Bilal, who accepts the request from the requests screen. Each test gets its own
 * server, set up and torn down as in the other Me tests.
 */
package com.global.live.ui.me

import android.widget.TextView
import com.global.live.AppStart
import com.global.live.api.account.AccountApi
import com.global.live.app.R
import com.global.live.ui.user.UserDetails3Activity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import standin.server.LiveServerStandIn

/**
 * A member asks another to be friends from their profile; the other, signed in next, accepts the request
 * and finds the first among their friends.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FriendsTest {
    private val server = LiveServerStandIn()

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
    fun requestAcceptedShowsInFriends() {
        // Bilal's account is created and named first, and only his id is kept for opening his
        // profile later.
        val bilal = AppStart.signIn(server, "5550151").id
        AccountApi().initInfo(0, "Bilal", 1, 0, null, null, null, null, 0, 1, null).toBlocking().first()
        AppStart.signIn(server, "5550150")
        AccountApi().initInfo(0, "Amira", 2, 0, null, null, null, null, 0, 966, null).toBlocking().first()
        UserDetails3Activity.open(AppStart.launch(), bilal)
        val profile = AppStart.follow()
        AppStart.tap(profile, "fl_add_user")
        // The confirm button's label is checked before the click, so the test fails if some other
        // dialog is on top.
        val confirm = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_confirm)
        assertEquals("Confirm", confirm.text.toString())
        confirm.performClick()
        AppStart.settle()
        AppStart.report(profile, "friends-request-sent")
        // After the request is confirmed, the button on the profile reads "Pending" rather than
        // offering the request again.
        assertEquals("Pending", AppStart.view<TextView>(profile, "tv_user_add").text.toString())

        // Ends Amira's session before signing in as Bilal, so the next launch starts as him.
        AppStart.end()
        AppStart.signIn(server, "5550151")
        val main = AppStart.launch()
        // The requests screen is opened directly from the launched main screen.
        FriendsRequestActivity.open(main)
        val requests = AppStart.follow()
        AppStart.report(requests, "friends-requests")
        assertTrue(AppStart.visibleTexts(requests).contains("Amira"))
        AppStart.tap(requests, "Accept")
        AppStart.report(requests, "friends-request-accepted")
        assertTrue(AppStart.visibleTexts(requests).contains("Accepted"))

        // Going back leaves the requests screen. The screen that follows is then switched to the
        // Me tab, whose friends count should now be 1.
        requests.onBackPressed()
        AppStart.tap(AppStart.follow(), "ME")
        assertEquals("1", AppStart.view<TextView>(main, "tv_friends").text.toString())
        AppStart.tap(main, "ll_friends")
        val friends = AppStart.follow()
        AppStart.report(friends, "friends-list")
        assertTrue(friends is FriendsListActivity)
        assertTrue(AppStart.visibleTexts(friends).contains("Amira"))
    }
}
