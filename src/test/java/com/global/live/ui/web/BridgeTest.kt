package com.global.live.ui.web

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.global.live.AppStart
import com.global.live.accont.AccountManager
import com.global.live.api.account.AccountApi
import com.global.live.ui.webview.WebActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.server.LiveServerStandIn

/**
 * A page shown by the app calls the handlers the app's bridge registers, as its script does, and each does
 * what its code says.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BridgeTest {
    private val server = LiveServerStandIn()
    private var mid = 0L

    @Before
    fun setUp() {
        server.start(0)
        System.setProperty("live.server", server.url)
        mid = AppStart.signIn(server, "5550291").id
        AccountApi().initInfo(0, "Rami", 1, 0, null, null, null, null, 0, 966, null).toBlocking().first()
    }

    @After
    fun tearDown() {
        AppStart.end()
        System.clearProperty("live.server")
        server.stop()
    }

    /** The event page, opened from a link as the app opens pages. */
    private fun eventPage(): WebActivity {
        val main = AppStart.launch()
        com.global.live.ui.webview.SchemeUtils.openActivityByUrl(main, server.web.page("event"))
        return AppStart.follow() as WebActivity
    }

    /** An app page's everyday handlers: which handlers exist, toasts, the user's header, a dialog, sharing, closing. */
    @Test
    fun pageCallsTheAppsHandlers() {
        val web = eventPage()
        val page = WebPage.of(web)
        page.load()
        assertEquals("1", page.call("checkHandler", JSONObject().put("name", "saveImage")))
        assertEquals("0", page.call("checkHandler", JSONObject().put("name", "flyToTheMoon")))

        page.call("toast", JSONObject().put("text", "Ticket saved"))
        assertEquals("Ticket saved", ShadowToast.getTextOfLatestToast())

        // The user's header, for the page's own requests to the server.
        val device = JSONObject(page.call("getDeviceInfo")!!)
        assertEquals(mid.toString() to AccountManager.getInstance().token, device.optString("h_m") to device.optString("token"))
        assertEquals(device.optString("h_m"), JSONObject(page.call("requestLoginInfo")!!).optString("h_m"))

        // A question the page asks; the user's answer goes back to the page.
        page.call("showDialog", JSONObject().put("msg", "Join the weekend event?"))
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Join the weekend event?", dialog.findViewById<TextView>(com.global.live.app.R.id.dialog_msg).text.toString())
        WebPage.report(web, dialog, "bridge-dialog")
        AppStart.waitFor(600)
        dialog.findViewById<android.view.View>(com.global.live.app.R.id.dialog_confirm).performClick()
        AppStart.settle()
        assertEquals(1, JSONObject(page.answer("js_cb_6")!!).getInt("status"))

        // Sharing through the system's share sheet (another app).
        page.call("shareWithSystem", JSONObject().put("text", "Come to the weekend event"))
        val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_CHOOSER to "Come to the weekend event", chooser.action to shared.getStringExtra(Intent.EXTRA_TEXT))

        page.call("closeWindow")
        assertTrue(web.isFinishing)
    }

    /** The page shows a noble banner (showAristocracyEffect); the user taps it away, and the page hears it ended once. */
    @Test
    fun tappedNobleBannerEndsOnce() {
        val url = server.url + "/cdn/noble.pag"
        // Its animation file, as an earlier showing left it on the phone.
        java.io.File(com.solvevio.common.PathManager.getInstance().soundEffectDir(), com.solvevio.util.MD5Utils.getMd5Key(url) + ".pag")
            .apply { parentFile.mkdirs() }.writeBytes(ByteArray(16))
        val web = eventPage()
        val page = WebPage.of(web)
        page.load()
        // Until a banner shows, the banner view doesn't lie over the page and take its taps.
        assertFalse(web.findViewById<View>(com.global.live.app.R.id.live_guizu_view).isShown)
        page.call("showAristocracyEffect", JSONObject().put("show_url", url))
        assertTrue(AppStart.view<TextView>(web, "tv_des").text.isNotEmpty())
        AppStart.tap(web, "live_guizu_view")
        assertEquals(1, JSONObject(page.answer("js_cb_1")!!).getInt("status"))
        assertEquals("1", page.call("checkHandler", JSONObject().put("name", "saveImage")))
        // The banner's background animation comes to its end, as libpag's player tells its view's listeners.
        val background = web.findViewById<org.libpag.PAGImageView>(com.global.live.app.R.id.piv_bg)
        background.javaClass.getMethod("onAnimationEnd", Class.forName("org.libpag.PAGAnimator")).invoke(background, null)
        AppStart.settle()
        // The page's last answer is still checkHandler's: the end was not told to it a second time.
        assertEquals("1", page.answer("js_cb_2"))
    }
}
