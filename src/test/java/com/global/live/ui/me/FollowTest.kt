/*
 * Checks a follow from three places: the followed member's profile, the following count on the Me
 * tab and the Following list. Omar's account is created and named first only to get his id. The
 * test then signs in as a second account, so the app is launched as the follower. Each test gets
 * its own server, set up and torn down as in the other Me tests.
 */
package com.global.live.ui.me

import android.widget.TextView
import com.global.live.AppStart
import com.global.live.api.account.AccountApi
import com.global.live.ui.user.UserDetails3Activity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import standin.server.LiveServerStandIn

/**
 * A signed-in user opens another member's profile, follows them, and finds them counted on the Me tab
 * and listed under Following.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FollowTest {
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
    fun followFromProfileShowsInFollowing() {
        // Signing in as Omar creates his account. initInfo on the next line runs while he is
        // signed in, so the name goes to his profile.
        val omar = AppStart.signIn(server, "5550141").id
        AccountApi().initInfo(0, "Omar", 1, 0, null, null, null, null, 0, 966, null).toBlocking().first()
        // The app is launched after this second sign-in, so this account is the one that follows
        // Omar.
        AppStart.signIn(server, "5550140")
        val main = AppStart.launch()

        // The profile is opened directly by Omar's id rather than reached through other screens.
        UserDetails3Activity.open(main, omar)
        val profile = AppStart.follow()
        assertTrue(AppStart.visibleTexts(profile).contains("Omar"))
        AppStart.tap(profile, "fl_follow")
        AppStart.report(profile, "follow-profile")
        assertEquals("Following", AppStart.view<TextView>(profile, "tv_follow").text.toString())

        AppStart.tap(profile, "ic_arrow_left")
        AppStart.tap(AppStart.follow(), "ME")
        AppStart.report(main, "follow-me-tab")
        // The server is fresh for this test, so the single follow made above gives a count of
        // exactly "1".
        assertEquals("1", AppStart.view<TextView>(main, "tv_following").text.toString())
        AppStart.tap(main, "ll_following")
        val following = AppStart.follow()
        AppStart.report(following, "follow-following")
        assertTrue(following is FollowingActivity)
        assertTrue(AppStart.visibleTexts(following).contains("Omar"))
    }
}
