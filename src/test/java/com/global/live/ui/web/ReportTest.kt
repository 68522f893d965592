/*
 * Checks that reporting another user opens the report page and hands it the target. setUp starts
 * the server, points the app at it through the live.server property, signs in and sends the
 * profile; tearDown undoes these in reverse order. The test adds a second account, opens its
 * profile from the main screen, taps the more icon and then Report, and expects a WebActivity on
 * the server's REPORT_PAGE. The page's requestReportInfo call must answer with type "user" and
 * that account's mid.
 */
package com.global.live.ui.web

import com.global.live.AppStart
import com.global.live.api.account.AccountApi
import com.global.live.ui.user.UserDetails3Activity
import com.global.live.ui.webview.WebActivity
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

/** Reporting a user from the profile's menu opens the configured report page, which reads what is reported. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReportTest {
    private val server = LiveServerStandIn()

    @Before
    fun setUp() {
        server.start(0)
        System.setProperty("live.server", server.url)
        AppStart.signIn(server, "5550295")
        // toBlocking().first() waits for the first answer, so the profile is stored before any
        // test step runs.
        AccountApi().initInfo(0, "Lama", 2, 0, null, null, null, null, 0, 966, null).toBlocking().first()
    }

    @After
    fun tearDown() {
        AppStart.end()
        System.clearProperty("live.server")
        server.stop()
    }

    @Test
    fun reportAUserOpensTheReportPage() {
        AppStart.account(server, "5550296", "Fadi")
        // first throws NoSuchElementException if no stored account has that name, which fails the
        // test at this step.
        val fadi = server.accounts.values.first { it.name == "Fadi" }.mid
        val main = AppStart.launch()
        UserDetails3Activity.open(main, fadi)
        val profile = AppStart.follow()
        AppStart.tap(profile, "ic_more")
        AppStart.tap(profile, "Report")
        val report = AppStart.follow()
        assertTrue(report is WebActivity)
        val page = WebPage.of(report)
        // startsWith accepts whatever the app appends after the page's path.
        assertTrue(page.url.startsWith(server.url + LiveServerStandIn.REPORT_PAGE))
        page.load()
        AppStart.report(report, "report-page")
        // The !! fails the test here when the app sends no answer to the call, since WebPage.call
        // then returns null.
        val ext = JSONObject(page.call("requestReportInfo")!!)
        assertEquals("user" to fadi, ext.getString("type") to ext.getLong("target_mid"))
    }
}
