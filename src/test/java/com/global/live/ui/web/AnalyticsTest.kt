package com.global.live.ui.web

import androidx.test.platform.app.InstrumentationRegistry
import com.global.live.AppStart
import com.global.live.api.account.AccountApi
import com.global.live.ui.webview.SchemeUtils
import com.solvevio.delegate.ProcessDelegate
import org.json.JSONObject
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
 * The app's events (its start, and a page's event through the bridge) are kept and sent in a batch to the
 * stat service when the user leaves the app; the server keeps them.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AnalyticsTest {
    private val server = LiveServerStandIn()

    @Before
    fun setUp() {
        server.start(0)
        System.setProperty("live.server", server.url)
        AppStart.signIn(server, "5550298")
        AccountApi().initInfo(0, "Tala", 2, 0, null, null, null, null, 0, 966, null).toBlocking().first()
    }

    @After
    fun tearDown() {
        AppStart.end()
        System.clearProperty("live.server")
        server.stop()
    }

    @Test
    fun eventsReachTheStatService() {
        // A new process has no started screens (the count outlives the tests run before in this JVM).
        ProcessDelegate::class.java.getDeclaredField("startedActivities").apply { isAccessible = true }.setInt(ProcessDelegate.getInstance(), 0)
        val main = AppStart.launch()
        SchemeUtils.openActivityByUrl(main, server.web.page("event"))
        val web = AppStart.follow()
        WebPage.of(web).apply {
            load()
            call("reportEvent", JSONObject().put("action", "click").put("otype", "event_join").put("data", JSONObject().put("event_id", "7").toString()))
        }
        AppStart.report(web, "analytics-page")
        assertTrue(server.web.events("click", "event_join").isEmpty())
        // The user leaves the app (the home button): its screens pause and stop, and the batch goes out.
        InstrumentationRegistry.getInstrumentation().apply {
            callActivityOnPause(web); callActivityOnStop(web); callActivityOnPause(main); callActivityOnStop(main)
        }
        AppStart.settle()
        assertEquals("7", server.web.events("click", "event_join").single().getJSONObject("data").getString("event_id"))
        assertTrue(server.web.events("app", "launch").isNotEmpty())
    }
}
