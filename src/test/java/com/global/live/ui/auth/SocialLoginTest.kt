package com.global.live.ui.auth

import android.content.Intent
import android.net.Uri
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import standin.server.LiveServerStandIn

/**
 * Google, TikTok and Facebook sign-in from the login screens. Their SDKs are not had here: Google's
 * and Facebook's stand-ins answer as the platform does with no account on the device (cancel), and
 * TikTok's sign-in never starts; the test hands the app what TikTok (its redirect) and the Facebook
 * SDK give once a user signs in.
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
    fun socialSignIns() {
        // Lina signed in on this device before, then signed out.
        val lina = AppStart.signIn(server, "5550301")
        AccountApi().initInfo(0, "Lina", 2, 0, null, null, null, null, 0, 966, null).toBlocking().first()
        AccountManager.getInstance().logout()

        val login = AppStart.answerPermissions(AppStart.launch(), false) as LoginActivity
        tapLoginType(login, 0)
        assertEquals(login.getString(com.global.live.app.R.string.cancel_login), ShadowToast.getTextOfLatestToast())

        // TikTok from the ID login screen (no screen of the app opens it: its own open()): the TikTok app's
        // redirect signs a new user up, who goes on to complete the profile.
        HiyaLoginActivity.open(login)
        val idLogin = AppStart.follow()
        AppStart.tap(idLogin, "iv_login_tiktok")
        RuntimeEnvironment.getApplication().startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("hiyalogin://login?code=tiktok-user-3")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        val profile = AppStart.follow()
        assertTrue(profile is LoginInitInfoActivity)
        AppStart.report(profile, "tiktok-login")
        assertTrue(server.accounts.values.any { it.thirds[LiveServerStandIn.OPEN_TIKTOK] == "tiktok-user-3" && !it.registered })
        profile.finish()
        idLogin.finish()
        assertTrue(AppStart.follow() === login)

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
