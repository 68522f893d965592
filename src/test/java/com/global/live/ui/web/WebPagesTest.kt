package com.global.live.ui.web

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import com.global.live.AppStart
import com.global.live.accont.AccountManager
import com.global.live.api.account.AccountApi
import com.global.live.ui.webview.WebActivity
import com.global.live.ui.webview.WebBottomActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import standin.server.LiveServerStandIn

/**
 * Web pages open full screen, as a bottom or centre sheet, in the bottom web screen and in the browser, from a
 * hiya://openWindow link and from an http link.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WebPagesTest {
    private val server = LiveServerStandIn()
    private var mid = 0L

    @Before
    fun setUp() {
        server.start(0)
        System.setProperty("live.server", server.url)
        mid = AppStart.signIn(server, "5550290").id!!
        AccountApi().initInfo(0, "Nadia", 2, 0, null, null, null, null, 0, 966, null).toBlocking().first()
    }

    @After
    fun tearDown() {
        AppStart.end()
        System.clearProperty("live.server")
        server.stop()
    }

    private fun openWindow(page: String, params: String = "") = "hiya://openWindow?url=" + Uri.encode(page) + params

    /** A link tapped in another app (a browser, a message) that the app's deep-link filter takes. */
    private fun tapLink(link: String): Activity {
        RuntimeEnvironment.getApplication().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        return AppStart.follow()
    }

    /** Taps the dimmed page near its top, above the sheet shown over it, as a user closes a sheet; the sheet fades out. */
    private fun tapAbove(activity: Activity) {
        val time = SystemClock.uptimeMillis()
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            MotionEvent.obtain(time, time + 50, action, activity.window.decorView.width / 2f, 80f, 0).also { activity.window.decorView.dispatchTouchEvent(it) }.recycle()
        }
        AppStart.waitFor(600)
    }

    @Test
    fun openPagesEveryWay() {
        AppStart.launch()
        // Full screen, with the user's header: the page gets the JSON the app builds for it.
        val web = tapLink(openWindow(server.web.page("event"), "&need_user_info=1"))
        assertTrue(web is WebActivity)
        val page = WebPage.of(web)
        assertTrue(page.load().contains("Weekend event"))
        val header = JSONObject(Uri.parse(page.url).getQueryParameter("header")!!)
        assertEquals(mid.toString(), header.optString("h_m"))
        assertEquals(AccountManager.getInstance().token, header.optString("token"))
        AppStart.report(web, "web-page")

        // The page opens a help page as a bottom sheet, then as a centre sheet.
        page.call("openScheme", JSONObject().put("url", openWindow(server.web.page("help"), "&fullscreen=2&need_user_info=0")))
        val sheet = WebPage.of(web)
        assertEquals(server.web.page("help") + "?other_info={}", sheet.url)
        sheet.load()
        AppStart.report(web, "web-sheet")
        tapAbove(web)
        assertEquals(page.webView, WebPage.of(web).webView)
        // A centre sheet with the page's aspect ratio.
        page.call("openScheme", JSONObject().put("url", openWindow(server.web.page("help"), "&fullscreen=3&need_user_info=0&aspect_ratio=" + Uri.encode("{\"width\":4,\"height\":3}"))))
        WebPage.of(web).load()
        AppStart.report(web, "web-center-sheet")
        tapAbove(web)

        // The browser (another app) for external=1; an http link opens in the app.
        page.call("openScheme", JSONObject().put("url", openWindow(server.web.page("help"), "&external=1&need_user_info=0")))
        val browser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to server.web.page("help") + "?other_info={}", browser.action to browser.dataString)
        page.call("openScheme", JSONObject().put("url", server.web.page("help")))
        val http = AppStart.follow()
        assertTrue(http is WebActivity && http !== web)
        WebPage.of(http).load()
        assertTrue(AppStart.visibleTexts(http).contains("Help centre"))
        http.onBackPressed()
        // The bottom web screen.
        WebBottomActivity.open(web, server.web.page("help"))
        val bottom = AppStart.follow()
        WebPage.of(bottom).load()
        AppStart.report(bottom, "web-bottom")
    }

    /** An openWindow link to another site's page opens it without the user's header, which only the app's own pages get. */
    @Test
    fun otherSitesPageGetsNoHeader() {
        AppStart.launch()
        // The stand-in's page under another host name: a site that is not the app's.
        val other = server.web.page("event").replace("127.0.0.1", "localhost")
        val web = tapLink(openWindow(other))
        assertTrue(web is WebActivity)
        val page = WebPage.of(web)
        assertEquals("$other?other_info={}", page.url)
        assertTrue(page.load().contains("Weekend event"))
    }

    /** An openWindow link whose other_info holds "&" gives the page the whole other_info. */
    @Test
    fun otherInfoWithAmpersandReachesThePage() {
        AppStart.launch()
        val web = tapLink(openWindow(server.web.page("help"), "&need_user_info=0&other_info=" + Uri.encode("{\"title\":\"Q & A\"}")))
        assertTrue(web is WebActivity)
        val info = JSONObject(Uri.parse(WebPage.of(web).url).getQueryParameter("other_info")!!)
        assertEquals("Q & A", info.optString("title"))
    }
}
