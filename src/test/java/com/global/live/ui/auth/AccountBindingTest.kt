package com.global.live.ui.auth

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import com.global.base.json.account.MemberJson
import com.global.live.AppStart
import com.global.live.accont.AccountManager
import com.global.live.api.account.AccountApi
import com.global.live.app.R
import com.solvevio.json.JSON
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import standin.server.LiveServerStandIn

/**
 * From Account security: binding a phone number, binding Google or TikTok, and changing the bound
 * TikTok account. Google's stand-in cancels; TikTok's sign-in never starts here, and the test hands
 * the app TikTok's redirect, as the TikTok app sends it after a sign-in.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AccountBindingTest {
    private val server = LiveServerStandIn()

    @Before
    fun setUp() {
        server.start(0)
        System.setProperty("live.server", server.url)
    }

    @After
    fun tearDown() {
        // end() runs before the server stops: it quits any room, signs out and resets the app
        // singletons that outlive a test.
        AppStart.end()
        System.clearProperty("live.server")
        server.stop()
    }

    @Test
    fun bindPhoneToFacebookAccountAfterVerifying() {
        // Lara signed up with Facebook: no phone, no password.
        val login = AccountApi().loginThird(JSONObject().put("auth_token", "facebook-lara").put("opentype", 1001)).toBlocking().first()
        // The account is stored the way AppStart.signIn stores it, but from a third-party login
        // with no phone.
        AccountManager.getInstance().setToken(login.getString("token"))
        AccountManager.getInstance().saveToPreference(JSON.parseObject(login.getJSONObject("member_info").toString(), MemberJson::class.java))
        AccountApi().initInfo(0, "Lara", 2, 0, null, null, null, null, 0, 966, null).toBlocking().first()

        val security = AccountScreens.openAccountSecurity()
        // With no phone bound, this menu leads first to a verification screen.
        AppStart.tap(security, "menu_binding_phone")
        // Verified by signing in to Facebook again: its stand-in cancels, then the SDK's result comes.
        val verify = AppStart.follow()
        assertTrue(verify is AuthenticationActivity)
        AppStart.tap(verify, "iv_login_fb")
        assertEquals(verify.getString(R.string.cancel), ShadowToast.getTextOfLatestToast())
        (verify as AuthenticationActivity).onSuccess("facebook", JSONObject().put("auth_token", "facebook-lara").put("opentype", 1001))
        AppStart.settle()
        val bind = AppStart.follow()
        assertTrue(bind is BindPhoneActivity)
        val region = AppStart.view<TextView>(bind, "tv_region").text.toString().removePrefix("+").toInt()
        AppStart.type(bind, "et_email", "5551301")
        AppStart.tap(bind, "tv_login_next")
        val code = AppStart.follow()
        assertTrue(code is BindPhoneInputCodeActivity)
        // No tap follows: typing the full code is enough for the screen to go on.
        AppStart.type(code, "et_data", server.codeFor(region, "5551301")!!)

        // Bound, the app signs out; the number now signs in to Lara's account.
        val again = AppStart.answerPermissions(AppStart.follow(), false)
        AppStart.report(again, "phone-bound")
        assertTrue(again is LoginActivity)
        assertEquals(again.getString(R.string.Success), ShadowToast.getTextOfLatestToast())
        AppStart.post(server, "/live/account/get_vcode", JSONObject().put("phone", "5551301").put("region_code", region))
        val byPhone = AppStart.post(server, "/live/account/login_by_verify_code", JSONObject().put("phone", "5551301").put("region_code", region).put("code", server.codeFor(region, "5551301")))
        // Signing in with the bound number straight through the server gives the same mid as the
        // Facebook login, so the bind reached the server.
        assertEquals(login.getLong("mid"), byPhone.getLong("mid"))
    }

    @Test
    fun bindTikTokFromSecurity() {
        AccountScreens.signIn(server, "5551501", "Maya")
        val security = AccountScreens.openAccountSecurity()
        AppStart.tap(security, "menu_google")
        assertEquals(security.getString(R.string.cancel), ShadowToast.getTextOfLatestToast())

        AppStart.tap(security, "menu_tiktok")
        tikTokRedirect("tiktok-maya")
        // After the redirect, the security screen is on top again.
        assertTrue(AppStart.follow() === security)
        AppStart.report(security, "tiktok-bound")
        assertEquals(security.getString(R.string.Success), ShadowToast.getTextOfLatestToast())
        assertTrue(AccountManager.getInstance().userInfo!!.is_bind_tiktok == true)
        // Both the app's cached user and the server's profile must show the binding.
        assertTrue(AppStart.post(server, "/live/account/profile", JSONObject().put("token", AccountManager.getInstance().token)).getBoolean("is_bind_tiktok"))
    }

    @Test
    fun changeBoundTikTokAfterVerifying() {
        AccountScreens.signIn(server, "5551601", "Nour")
        val token = AccountManager.getInstance().token
        // An account is bound straight through the server first, so the TikTok menu now asks for
        // verification instead of starting a fresh bind.
        AppStart.post(server, "/live/account/bind_third", JSONObject().put("token", token).put("opentype", 22).put("auth_token", "tiktok-old"))
        val security = AccountScreens.openAccountSecurity()
        AppStart.tap(security, "menu_tiktok")
        val verify = AppStart.follow()
        assertTrue(verify is UpdatePwdPhoneActivity)
        AppStart.tap(verify, "tv_verify")
        // The code is looked up under region 1 and this account's number.
        AppStart.type(verify, "et_data", server.codeFor(1, "5551601")!!)

        val unbind = AppStart.follow()
        assertTrue(unbind is UnbindActivity)
        // The unbind screen shows the name of the account bound before.
        assertTrue(AppStart.visibleTexts(unbind).contains("tiktok-old"))
        AppStart.report(unbind, "tiktok-change")
        AppStart.tap(unbind, "tv_unbind")
        tikTokRedirect("tiktok-new")
        AppStart.follow()
        // Binding the new account through the redirect finishes the unbind screen.
        assertTrue(unbind.isFinishing)
        assertEquals("tiktok-new", AppStart.post(server, "/live/account/get_third_info", JSONObject().put("token", token).put("type", 22)).getString("name"))
    }

    /** The TikTok app, after the user signs in, sends the app its redirect with the sign-in's code. */
    private fun tikTokRedirect(code: String) {
        // Started from the application context, the intent needs FLAG_ACTIVITY_NEW_TASK, as
        // Android requires outside an activity.
        RuntimeEnvironment.getApplication().startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("hiyalogin://login?code=$code")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        // follow() starts whichever of the app's activities answers the redirect, and the extra
        // settle lets the work it posts end before the caller looks.
        AppStart.follow()
        AppStart.settle()
    }
}
