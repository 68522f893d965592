package com.global.live.ui.auth

import com.global.live.AppStart
import com.global.live.accont.AccountManager
import com.global.live.ui.MainActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import standin.server.LiveServerStandIn

/**
 * A user who set a password signs in with their ID and that password from the login screen's ID button.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PasswordLoginTest {
    private val server = LiveServerStandIn()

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
    fun idAndPasswordLogIn() {
        val token = accountWithPassword("5550201", "Noor", "noor-pass1")
        val mid = AppStart.post(server, "/live/account/profile", JSONObject().put("token", token)).getLong("id")
        val login = enterIdAndPassword(mid, "noor-pass1")

        val main = AppStart.follow()
        AppStart.report(main, "password-login")
        assertTrue(main is MainActivity)
        assertEquals(mid, AccountManager.getInstance().id)
        assertEquals("Noor", AccountManager.getInstance().userInfo?.name)
        assertTrue(login.isFinishing)
        // The server keeps the app's device beside the one the account signed up on.
        assertEquals(2, AppStart.post(server, "/live/account/profile", JSONObject().put("token", token)).getInt("did_count"))
    }

    @Test
    fun wrongPhonePasswordShowsServerMessage() {
        accountWithPassword("5550202", "Omar", "omar-pass1")
        // No screen of the app opens PhonePasswordActivity (only LoginPhoneActivity, which none opens): its own open().
        PhonePasswordActivity.open(AppStart.answerPermissions(AppStart.launch(), false))
        val screen = AppStart.follow()
        assertTrue(screen is PhonePasswordActivity)
        AppStart.type(screen, "et_email", "5550202")
        AppStart.type(screen, "et_password1", "omar-pass2")
        AppStart.tap(screen, "tv_login_next")

        AppStart.report(screen, "password-login-wrong")
        assertEquals("The account or password is wrong", ShadowToast.getTextOfLatestToast())
        assertTrue(AppStart.follow() === screen)
        assertFalse(AccountManager.getInstance().isLogin)
    }

    /** Opens the ID sheet from the login screen (its last small button) and signs in with these. */
    private fun enterIdAndPassword(mid: Long, password: String): LoginActivity {
        val login = AppStart.answerPermissions(AppStart.launch(), false) as LoginActivity
        AppStart.tap(login, "iv_img")
        // The sheet fills in the ID signed in with last on this device; the user types theirs over it.
        AppStart.view<android.widget.EditText>(login, "et_id").text.clear()
        AppStart.type(login, "et_id", mid.toString())
        AppStart.type(login, "et_password1", password)
        AppStart.tap(login, "tv_login_next")
        return login
    }

    /** Another user signs up by phone and sets a password, straight through the server; returns the token. */
    private fun accountWithPassword(phone: String, name: String, password: String): String {
        val token = AppStart.account(server, phone, name)
        AppStart.post(server, "/live/account/set_pwd", JSONObject().put("token", token).put("pwd", password))
        return token
    }
}
