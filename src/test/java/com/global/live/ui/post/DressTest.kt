package com.global.live.ui.post

import com.global.live.AppStart
import com.global.live.ui.MainActivity
import com.global.live.ui.web.WebPage
import com.global.live.ui.webview.SchemeUtils
import com.global.live.ui.webview.WebActivity
import com.global.live.utils.LiveConfig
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
import standin.server.PostGameRoutes

/** Dress-up as far as the tree joins it: a page asks the app to switch the dress tab version. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DressTest {
    private val server = LiveServerStandIn()

    @Before
    fun setUp() {
        server.start(0)
        // The app takes its server address from this property, so it is set before any test code
        // signs in or launches.
        System.setProperty("live.server", server.url)
    }

    @After
    fun tearDown() {
        // Cleared because the test stores 1 here, and the value would otherwise stay set for later
        // tests.
        LiveConfig.liveConfig.bottom_tab_dress_switch = null
        AppStart.end()
        System.clearProperty("live.server")
        server.stop()
    }

    /** The page's switchDressVersion: the server keeps the version, the app says so and reopens its main screen. */
    @Test
    fun pageSwitchesTheDressVersion() {
        val mid = AppStart.signIn(server, "5550381").id
        val main = AppStart.launch()
        SchemeUtils.openActivityByUrl(main, server.web.page("event"))
        val web = AppStart.follow() as WebActivity
        val page = WebPage.of(web)
        page.load()
        // The type sent, 1, is the version that the toast, the server map and the config checks
        // below expect.
        page.call("switchDressVersion", JSONObject().put("type", 1))
        assertEquals("Success!", ShadowToast.getTextOfLatestToast())
        // Read under the server's lock, as the app's requests write this map.
        assertEquals(1, synchronized(server) { server.area<PostGameRoutes>().dressVersion[mid] })
        assertEquals(1, LiveConfig.liveConfig.bottom_tab_dress_switch)
        // The switch reopens the main screen, so the next activity started is a MainActivity.
        val home = AppStart.follow()
        assertTrue(home is MainActivity)
        AppStart.report(home, "dress-switch")
    }
}
