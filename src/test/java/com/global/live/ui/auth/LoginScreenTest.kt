/*
 * Covers what the login screen offers besides signing in. The first test picks Arabic on the login
 * screen, then English from Settings, and checks that each save starts a new activity in that
 * language, keeping the sign-in. The second taps each policy link and checks the URL its web
 * screen loads. The third removes this app's device from another device's session and checks that
 * the next request brings back the login screen with the server's message. The default Locale is
 * saved and restored because the language test changes it.
 */
package com.global.live.ui.auth

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.TextView
import com.global.live.app.R
import org.json.JSONObject
import org.robolectric.shadows.ShadowDialog
import java.io.File
import com.global.base.utils.Language2Util
import com.global.live.AppStart
import com.global.live.accont.AccountManager
import com.global.live.ui.MainActivity
import com.global.live.ui.me.LanguageActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import standin.server.LiveServerStandIn
import java.util.Locale

/**
 * What the login screen offers besides signing in: the app's language (also from Settings), the
 * policies, and coming back to it when the server ends the session.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LoginScreenTest {
    private val server = LiveServerStandIn()
    /**
     * The locale is captured when the instance is made, before any test changes it.
     */
    private val locale = Locale.getDefault()

    @Before
    fun setUp() {
        server.start(0)
        System.setProperty("live.server", server.url)
    }

    @After
    fun tearDown() {
        AppStart.end()
        // Restoring it keeps later tests from running in the language chosen here.
        Locale.setDefault(locale)
        System.clearProperty("live.server")
        server.stop()
    }

    @Test
    fun languageFromLoginAndSettings() {
        val login = AppStart.answerPermissions(AppStart.launch(), false)
        AppStart.tap(login, "ll_language")
        val languages = AppStart.follow()
        assertTrue(languages is LanguageActivity)
        AppStart.tap(languages, "ll_ar")
        AppStart.report(languages, "language-choose")
        AppStart.tap(languages, "tv_save")

        // The app starts again, in Arabic.
        val again = AppStart.answerPermissions(AppStart.follow(), false)
        AppStart.report(again, "language-login")
        // !== login shows that saving started a new LoginActivity rather than updating the old
        // one.
        assertTrue(again is LoginActivity && again !== login)
        assertEquals("ar", Language2Util.getLocale(again)?.language)
        // The language label shows the chosen language's own name.
        assertEquals("العربية", AppStart.view<TextView>(again, "tv_login_language").text.toString())

        // Signed in, the user goes back to English from Settings.
        AppStart.signIn(server, "5550701")
        // Now signed in, the launch opens MainActivity rather than the login screen.
        val main = AppStart.launch()
        AppStart.tap(main, "ME")
        AppStart.tap(main, "menu_setings")
        AppStart.tap(AppStart.follow(), "menu_language")
        val fromSettings = AppStart.follow()
        AppStart.tap(fromSettings, "ll_en")
        AppStart.tap(fromSettings, "tv_save")
        val restarted = AppStart.follow()
        AppStart.report(restarted, "language-settings")
        assertTrue(restarted is MainActivity && restarted !== main)
        assertEquals("en", Language2Util.getLocale(restarted)?.language)
        assertTrue(AccountManager.getInstance().isLogin)
    }

    @Test
    fun policiesOpenTheirPages() {
        val login = AppStart.answerPermissions(AppStart.launch(), false)
        // Each pair is the view to tap and the page path its URL must start with.
        val pages = listOf("tv_terms_of_service" to "ToyBricksView/2888", "tv_privacy_policy" to "ToyBricksView/2885", "tv_child_policy" to "ToyBricksView/3059")
        for ((link, page) in pages) {
            AppStart.tap(login, link)
            val web = AppStart.follow()
            // Only the start is compared, so the query after "?" can carry anything.
            assertTrue(AppStart.loadedUrl(web).startsWith("https://activity-web.example/$page?"))
            if (page.endsWith("3059")) AppStart.report(web, "policy-child")
            web.finish()
            // Closing the web page must return to the same login screen.
            assertTrue(AppStart.follow() === login)
        }
    }

    @Test
    fun endedSessionBringsLoginWithServerMessage() {
        AppStart.signIn(server, "5551001")
        val main = AppStart.launch()
        // The same account on another phone signs this device out.
        AppStart.post(server, "/live/account/get_vcode", JSONObject().put("phone", "5551001").put("region_code", 1))
        // A sign-in by code under another h_did adds a second device, and its token is kept for
        // the requests below.
        val other = AppStart.post(server, "/live/account/login_by_verify_code", JSONObject().put("phone", "5551001").put("region_code", 1)
            .put("code", server.codeFor(1, "5551001")).put("h_did", "other-phone").put("h_model", "Other phone")).getString("token")
        val devices = AppStart.post(server, "/live/account/did_list", JSONObject().put("token", other)).getJSONArray("list")
        // The entry with use true is the device asking, here the other one. The first entry
        // without it is this app's device.
        val here = (0 until devices.length()).map { devices.getJSONObject(it) }.first { !it.getBoolean("use") }.getString("did")
        // Removing this app's device ends its session on the server.
        AppStart.post(server, "/live/account/remove_did", JSONObject().put("token", other).put("did", here))

        // The app's next request is refused.
        AppStart.tap(main, "ME")
        // The request that opening ME makes is refused, and the app signs out and goes to the
        // login screen.
        val login = AppStart.answerPermissions(AppStart.follow(), false)
        assertTrue(login is LoginActivity)
        assertTrue(!AccountManager.getInstance().isLogin)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Please log in again", dialog.findViewById<TextView>(R.id.dialog_msg).text.toString())
        reportDialog(dialog, "session-ended")
    }

    /** Saves the shown dialog's window as target/screenshots/NAME.png. */
    private fun reportDialog(dialog: Dialog, name: String) {
        val root = dialog.window!!.decorView
        // createBitmap rejects a zero width or height, which a window not yet laid out can have,
        // so both are held at 1 or more.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and the folder is not created here.
        File("target/screenshots/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
