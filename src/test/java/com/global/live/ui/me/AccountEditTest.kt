package com.global.live.ui.me

import android.widget.EditText
import android.widget.TextView
import com.global.live.AppStart
import com.global.live.accont.AccountManager
import com.global.live.api.account.AccountApi
import com.global.live.app.R
import com.global.live.ui.auth.LoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import standin.server.LiveServerStandIn
import java.net.HttpURLConnection
import java.net.URL

/**
 * A signed-in user renames themself from their own profile, and signs out from the settings.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AccountEditTest {
    /**
     * JUnit builds a new instance of the class for each test, so each test runs against its own
     * server and its own accounts.
     */
    private val server = LiveServerStandIn()

    @Before
    fun setUp() {
        server.start(0)
        // System properties are global to the process, so tearDown clears this one again and no
        // later test sees this server's address.
        System.setProperty("live.server", server.url)
        AppStart.signIn(server, "5550150")
        // toBlocking().first() waits until the call has answered, so the name "Lina" is stored
        // before the test goes on.
        AccountApi().initInfo(0, "Lina", 1, 0, null, null, null, null, 0, 966, null).toBlocking().first()
    }

    @After
    fun tearDown() {
        // The app is ended before the server it talks to is stopped.
        AppStart.end()
        System.clearProperty("live.server")
        server.stop()
    }

    @Test
    fun renameFromProfileShowsOnMeTab() {
        val main = AppStart.launch()
        AppStart.tap(main, "ME")
        AppStart.tap(main, "fl_header")
        val profile = AppStart.follow()
        AppStart.tap(profile, "fl_information")
        val edit = AppStart.follow()
        AppStart.tap(edit, "ll_name")
        // The field is emptied first, so the confirmed value is exactly "Lina Noor".
        AppStart.view<EditText>(edit, "et_data").text.clear()
        AppStart.type(edit, "et_data", "Lina Noor")
        AppStart.tap(edit, "tv_confirm")
        AppStart.report(edit, "edit-name")
        assertEquals("Lina Noor", AppStart.view<TextView>(edit, "tv_nick_name").text.toString())

        AppStart.tap(edit, "iv_left")
        AppStart.tap(AppStart.follow(), "ic_arrow_left")
        // AppStart does not resume the screen below; coming back to the tab refreshes it as resuming does.
        AppStart.tap(AppStart.follow(), "PARTY")
        AppStart.tap(main, "ME")
        AppStart.report(main, "edit-name-me-tab")
        assertTrue(AppStart.visibleTexts(main).contains("Lina Noor"))
        // Checks the account held in memory as well as the text on the tab.
        assertEquals("Lina Noor", AccountManager.getInstance().userInfo?.name)
    }

    @Test
    fun logOutFromSettingsShowsLogin() {
        // Kept before signing out, so that after sign-out the old token can be tried against the
        // server directly.
        val token = AccountManager.getInstance().token
        val main = AppStart.launch()
        AppStart.tap(main, "ME")
        AppStart.tap(main, "menu_setings")
        val settings = AppStart.follow()
        AppStart.tap(settings, "tv_log_out")
        // The label is checked before clicking, so the test fails if some other dialog is on top.
        val yes = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_confirm)
        assertEquals("Yes", yes.text.toString())
        yes.performClick()
        AppStart.settle()

        // The screen that follows sign-out is passed through answerPermissions with false, which
        // declines, before it is checked.
        val login = AppStart.answerPermissions(AppStart.follow(), false)
        AppStart.report(login, "log-out")
        assertTrue(login is LoginActivity)
        assertTrue(!AccountManager.getInstance().isLogin)
        // A raw POST made outside the app, carrying the old token in the same JSON form the other
        // tests send. A 401 shows the server no longer accepts the token.
        val connection = URL(server.url + "/live/account/profile").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write("{\"token\":\"$token\"}".toByteArray()) }
        assertEquals(401, connection.responseCode)
    }
}
