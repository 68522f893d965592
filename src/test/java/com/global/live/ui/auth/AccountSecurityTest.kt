package com.global.live.ui.auth

import android.app.Activity
import android.widget.EditText
import com.global.base.json.account.MemberJson
import com.global.live.AppStart
import com.global.live.accont.AccountManager
import com.global.live.api.account.AccountApi
import com.global.live.app.R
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
 * Me → Settings → Account security: its rows, verifying who one is before a change, the
 * password, the phone number, platform bindings, devices and deleting the account.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AccountSecurityTest {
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
    fun securityScreenShowsTheAccountsRows() {
        signIn("5551101", "Hana", password = "hana-pass1")
        AppStart.post(server, "/live/account/bind_third", JSONObject().put("token", token()).put("opentype", 1001).put("auth_token", "facebook-hana"))
        val security = openAccountSecurity()
        AppStart.report(security, "account-security")
        val texts = AppStart.visibleTexts(security)
        assertTrue(texts.contains(AccountManager.getInstance().id.toString()))
        assertTrue(texts.contains(security.getString(R.string.setStr)))
        assertTrue(texts.contains("+1 55***01"))
        assertTrue(texts.contains(security.getString(R.string.bound)))
        assertTrue(texts.contains(security.getString(R.string.num_devices, "1")))
    }

    @Test
    fun verifyWithPhoneAndPasswordBeforeAChange() {
        signIn("5551201", "Iman", password = "iman-pass1")
        val security = openAccountSecurity()
        AppStart.tap(security, "menu_set_password")
        val verify = AppStart.follow()
        assertTrue(verify is VerityPhonePwdActivity)
        AppStart.type(verify, "et_password1", "iman-pass2")
        AppStart.tap(verify, "tv_login_next")
        assertEquals("The password is wrong", ShadowToast.getTextOfLatestToast())
        AppStart.report(verify, "verify-phone-password")

        AppStart.view<EditText>(verify, "et_password1").text.clear()
        AppStart.type(verify, "et_password1", "iman-pass1")
        AppStart.tap(verify, "tv_login_next")
        assertTrue(AppStart.follow() is SetPwdActivity)
    }

    @Test
    fun setPasswordAfterACodeToThePhone() {
        signIn("5551401", "Rana")
        val security = openAccountSecurity()
        AppStart.tap(security, "menu_set_password")
        val verify = AppStart.follow()
        assertTrue(verify is UpdatePwdPhoneActivity)
        AppStart.tap(verify, "tv_verify")
        AppStart.type(verify, "et_data", server.codeFor(1, "5551401")!!)

        val setPwd = AppStart.follow()
        assertTrue(setPwd is SetPwdActivity)
        AppStart.type(setPwd, "et_password1", "rana-pass1")
        AppStart.type(setPwd, "et_password2", "rana-pass1")
        AppStart.report(setPwd, "set-password")
        AppStart.tap(setPwd, "tv_set")

        // Signed out, to sign in with the new password.
        val login = AppStart.answerPermissions(AppStart.follow(), false)
        assertTrue(login is LoginActivity)
        assertFalse(AccountManager.getInstance().isLogin)
        AppStart.post(server, "/live/account/login_by_pwd", JSONObject().put("phone", "5551401").put("region_code", 1).put("pwd", "rana-pass1"))
    }

    /** Signs in by phone (region +1) through the app's AccountApi with a finished profile, and a password when given. */
    private fun signIn(phone: String, name: String, password: String? = null): MemberJson {
        val member = AppStart.signIn(server, phone)
        AccountApi().initInfo(0, name, 1, 0, null, null, null, null, 0, 1, null).toBlocking().first()
        if (password != null) AppStart.post(server, "/live/account/set_pwd", JSONObject().put("token", token()).put("pwd", password))
        return member
    }

    private fun token() = AccountManager.getInstance().token

    /** From the app's start: Me, Settings, Account security (the Me tab refreshes the account as the server has it). */
    private fun openAccountSecurity(): Activity {
        val main = AppStart.launch()
        AppStart.tap(main, "ME")
        AppStart.tap(main, "menu_setings")
        AppStart.tap(AppStart.follow(), "menu_account_security")
        return AppStart.follow().also { assertTrue(it is AccountSecurityActivity) }
    }
}
