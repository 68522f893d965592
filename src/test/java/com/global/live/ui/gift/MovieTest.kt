package com.global.live.ui.gift

import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import com.global.live.AppStart
import com.global.live.ui.live.mic.movie.MovieWebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import standin.server.LiveServerStandIn

/**
 * Watch-together: the player view opens its page (the YouTube iframe player in the app's assets)
 * in a room, seeks, and opens its input sheet. No screen of the app hosts MovieWebView, so the
 * test puts it at the top of the room as a host would.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MovieTest {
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
    fun watchTogetherOpensItsPage() {
        val room = steps.enterRoom("5552381", "5552382")
        val movie = MovieWebView(room)
        room.findViewById<ViewGroup>(android.R.id.content).addView(movie, FrameLayout.LayoutParams(-1, -2))
        AppStart.settle()
        val web = shadowOf(AppStart.view<WebView>(room, "movie_webView"))
        assertTrue(web.lastLoadedUrl.startsWith("file:android_asset/html/iframe.html?w="))
        assertTrue(web.lastLoadedUrl.endsWith("&videoId=jdqsiFw74Jk&start=30"))
        AppStart.tap(room, "tv_seek_to")
        assertEquals("javascript:seekTo(10)", web.lastLoadedUrl)
        AppStart.tap(room, "tv_seek_to2")
        AppStart.view<android.widget.EditText>(room, "et_input_data")
        AppStart.report(room, "watch-together")
    }
}
