package com.global.live.ui.gift

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.global.live.AppStart
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import standin.server.LiveServerStandIn

/** An operator's link in a room's messages opens the room's game sheet, whose web view loads the game set up for rooms. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WebGameTest {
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
    fun linkOpensWebGame() {
        val room = steps.enterRoom("5552395", "5552396")
        server.announce(steps.roomId, "Play Lucky slot with us", "hiya://openFunnyGame?index=0")
        AppStart.waitFor(1000)
        // The row opens the link (its text keeps taps for the names in it): a tap beside the text.
        fun find(v: View): View? = if (v is TextView && v.text.toString() == "Play Lucky slot with us") v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        (find(room.window.decorView)!!.parent as View).performClick()
        AppStart.waitFor(1000)
        AppStart.report(room, "web-game")
        assertTrue("Lucky slot" in AppStart.visibleTexts(room))
        val loaded = shadowOf(AppStart.view<WebView>(room, "webview")).lastLoadedUrl
        assertTrue(loaded, loaded.startsWith("${server.url}/web/LuckySlot?game_id=1&header="))
    }
}
