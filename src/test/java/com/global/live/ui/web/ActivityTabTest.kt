package com.global.live.ui.web

import com.global.live.AppStart
import com.global.live.api.account.AccountApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import standin.server.LiveServerStandIn

/** The server's tab list names an activity tab; the main screen shows it, and its page loads in the tab. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ActivityTabTest {
    private val server = LiveServerStandIn()

    @Before
    fun setUp() {
        server.start(0)
        System.setProperty("live.server", server.url)
        AppStart.signIn(server, "5550294")
        AccountApi().initInfo(0, "Yara", 2, 0, null, null, null, null, 0, 966, null).toBlocking().first()
    }

    @After
    fun tearDown() {
        AppStart.end()
        System.clearProperty("live.server")
        server.stop()
    }

    @Test
    fun activityTabShowsItsPage() {
        // Set before launch, so the tab list includes the activity tab.
        server.web.activityTab = server.web.page("activities")
        val main = AppStart.launch()
        assertTrue(AppStart.visibleTexts(main).containsAll(listOf("PARTY", "MESSAGE", "EVENTS", "ME")))
        AppStart.tap(main, "EVENTS")
        val page = WebPage.of(main, "web_view")
        // The web view must hold exactly the URL the server named.
        assertEquals(server.web.page("activities"), page.url)
        assertTrue(page.load().contains("<title>Activities</title>"))
        AppStart.report(main, "activity-tab")
    }
}
