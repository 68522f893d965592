package com.global.live.ui.auth

import android.view.ViewGroup
import com.global.live.AppStart
import com.global.live.accont.AccountManager
import com.global.live.api.account.AccountApi
import com.global.live.ui.MainActivity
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

/**
 * Google and Facebook sign-in from the login screen. Their SDKs are not had here: their stand-ins
 * answer as the platform does with no account on the device (cancel), and the test hands the app
 * the result the Facebook SDK gives once a user signs in.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SocialLoginTest {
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
    fun facebookSignInBindsAnAccountUsedHere() {
        // Lina signed in on this device before, then signed out.
        val lina = AppStart.signIn(server, "5550301")
        AccountApi().initInfo(0, "Lina", 2, 0, null, null, null, null, 0, 966, null).toBlocking().first()
        AccountManager.getInstance().logout()

        val login = AppStart.answerPermissions(AppStart.launch(), false) as LoginActivity
        tapLoginType(login, 0)
        assertEquals(login.getString(com.global.live.app.R.string.cancel_login), ShadowToast.getTextOfLatestToast())

        // The Facebook SDK hands the app a signed-in user's token.
        login.onSuccess("facebook", JSONObject().put("auth_token", "facebook-user-7").put("opentype", 1001))
        AppStart.settle()
        val binds = AppStart.follow()
        assertTrue(binds is FaceBookBindsActivity)
        AppStart.tap(binds, "Lina")
        AppStart.report(binds, "facebook-binds")
        AppStart.tap(binds, "tv_bind_to_this_account")

        val main = AppStart.follow()
        AppStart.report(main, "facebook-login")
        assertTrue(main is MainActivity)
        assertEquals(lina.id, AccountManager.getInstance().id)
        val kept = AppStart.post(server, "/live/account/profile", JSONObject().put("token", AccountManager.getInstance().token))
        assertTrue(kept.getBoolean("is_bind_facebook2"))
    }

    /** Taps the login screen's small sign-in button at index (Google, Facebook, ID as the server lists them). */
    private fun tapLoginType(login: LoginActivity, index: Int) {
        AppStart.waitFor(600)
        AppStart.view<ViewGroup>(login, "ll_type").getChildAt(index).performClick()
        AppStart.settle()
    }
}
