/*
 * Tests the account security screen (Me, Settings, Account security) against a LiveServerStandIn
 * that each test starts in setUp and stops in tearDown, with its URL passed in the live.server
 * system property. Each test signs in through AccountScreens, sometimes changes the account
 * straight on the server, and then drives the app by tapping and typing on views named by id.
 * AppStart.follow returns the screen a step opens. Results are checked three ways: by visible
 * texts and toasts, by the server's own records, and by the raw HTTP status of an old token.
 */
package com.global.live.ui.auth

import android.widget.EditText
import android.widget.TextView
import com.global.live.AppStart
import com.global.live.accont.AccountManager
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.server.LiveServerStandIn
import java.net.HttpURLConnection
import java.net.URL

/**
 * Me → Settings → Account security: its rows, verifying who one is before a change, the
 * password, the phone number, platform bindings, devices and deleting the account.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AccountSecurityTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own server and its
     * own accounts.
     */
    private val server = LiveServerStandIn()

    @Before
    fun setUp() {
        server.start(0)
        // This is set before any sign-in or launch in the tests, so the app's requests in them can
        // go to this test's server.
        System.setProperty("live.server", server.url)
    }

    @After
    fun tearDown() {
        // The app is ended before the property is cleared and the server stopped, so the app never
        // outlives its server.
        AppStart.end()
        System.clearProperty("live.server")
        server.stop()
    }

    @Test
    fun securityScreenShowsTheAccountsRows() {
        // A password is given so that the password row can show R.string.setStr, which is checked
        // below.
        signIn("5551101", "Hana", "hana-pass1")
        // The binding is made straight on the server, before the screen opens, so its row reads
        // R.string.bound.
        AppStart.post(server, "/live/account/bind_third", JSONObject().put("token", token()).put("opentype", 1001).put("auth_token", "facebook-hana"))
        val security = openAccountSecurity()
        AppStart.report(security, "account-security")
        val texts = AppStart.visibleTexts(security)
        assertTrue(texts.contains(AccountManager.getInstance().id.toString()))
        assertTrue(texts.contains(security.getString(R.string.setStr)))
        // The phone is shown masked: of 5551101 under region 1, only the first two and last two
        // digits stay, giving "+1 55***01".
        assertTrue(texts.contains("+1 55***01"))
        assertTrue(texts.contains(security.getString(R.string.bound)))
        // Only this app has signed in, so the device count is formatted as "1".
        assertTrue(texts.contains(security.getString(R.string.num_devices, "1")))
    }

    @Test
    fun verifyWithPhoneAndPasswordBeforeAChange() {
        signIn("5551201", "Iman", "iman-pass1")
        val security = openAccountSecurity()
        // With a password set, this row leads to VerityPhonePwdActivity; without one, it leads to
        // UpdatePwdPhoneActivity instead, as the next test shows.
        AppStart.tap(security, "menu_set_password")
        val verify = AppStart.follow()
        assertTrue(verify is VerityPhonePwdActivity)
        AppStart.type(verify, "et_password1", "iman-pass2")
        AppStart.tap(verify, "tv_login_next")
        assertEquals("The password is wrong", ShadowToast.getTextOfLatestToast())
        AppStart.report(verify, "verify-phone-password")

        // The field is cleared first so that it holds only the right password.
        AppStart.view<EditText>(verify, "et_password1").text.clear()
        AppStart.type(verify, "et_password1", "iman-pass1")
        AppStart.tap(verify, "tv_login_next")
        assertTrue(AppStart.follow() is SetPwdActivity)
    }

    @Test
    fun setPasswordAfterACodeToThePhone() {
        // No password is set here, so the change has to be confirmed with a code sent to the
        // phone.
        signIn("5551401", "Rana")
        val security = openAccountSecurity()
        AppStart.tap(security, "menu_set_password")
        val verify = AppStart.follow()
        assertTrue(verify is UpdatePwdPhoneActivity)
        AppStart.tap(verify, "tv_verify")
        // The !! expects the server to have made a code once tv_verify was tapped. Typing the code
        // alone moves on, with no further tap.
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
        // This signs in with the new password straight on the server, now that the app is signed
        // out.
        AppStart.post(server, "/live/account/login_by_pwd", JSONObject().put("phone", "5551401").put("region_code", 1).put("pwd", "rana-pass1"))
    }

    @Test
    fun devicesListedAndOneRemoved() {
        signIn("5551701", "Dana")
        // The account is also signed in on another phone.
        AppStart.post(server, "/live/account/get_vcode", JSONObject().put("phone", "5551701").put("region_code", 1))
        // Signing in by code under another h_did adds a second device to the account. Its token is
        // kept, to show later that removing the device ends its session.
        val other = AppStart.post(server, "/live/account/login_by_verify_code", JSONObject().put("phone", "5551701").put("region_code", 1)
            .put("code", server.codeFor(1, "5551701")).put("h_did", "other-phone").put("h_model", "Other phone")).getString("token")
        val security = openAccountSecurity()
        assertTrue(AppStart.visibleTexts(security).contains(security.getString(R.string.num_devices, "2")))
        AppStart.tap(security, "menu_device_management")
        val devices = AppStart.follow()
        assertTrue(devices is DeviceManagementActivity)
        assertTrue(AppStart.visibleTexts(devices).contains("Other phone"))
        AppStart.tap(devices, devices.getString(R.string.Remove))
        // The removal waits for the dialog's confirm button. settle then lets the app finish
        // before the checks.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_confirm).performClick()
        AppStart.settle()

        AppStart.report(devices, "devices")
        assertFalse(AppStart.visibleTexts(devices).contains("Other phone"))
        assertEquals(1, AppStart.post(server, "/live/account/did_list", JSONObject().put("token", token())).getJSONArray("list").length())
        // The removed device's token is now refused with 401.
        assertEquals(401, status("/live/account/profile", other))
    }

    @Test
    fun deleteAccountSignsOut() {
        val member = signIn("5551801", "Lama")
        // The token is read while still signed in, so that the server's refusal of it can be
        // checked after the deletion.
        val token = token()
        val security = openAccountSecurity()
        AppStart.tap(security, "menu_account_delete")
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_confirm).performClick()
        AppStart.settle()

        val login = AppStart.answerPermissions(AppStart.follow(), false)
        AppStart.report(login, "account-deleted")
        assertTrue(login is LoginActivity)
        assertFalse(AccountManager.getInstance().isLogin)
        assertEquals(401, status("/live/account/profile", token))
        // The server keeps the record and sets its deletion time in the future.
        assertTrue(server.accounts.getValue(member.id!!).deleteAt > System.currentTimeMillis())
    }

    private fun signIn(phone: String, name: String, password: String? = null) = AccountScreens.signIn(server, phone, name, password)

    private fun token() = AccountManager.getInstance().token

    private fun openAccountSecurity() = AccountScreens.openAccountSecurity()

    /** The HTTP status the server answers this path with for this token. */
    private fun status(path: String, token: String): Int {
        // A bare connection is used so that the status code itself is what is returned.
        val connection = URL(server.url + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(JSONObject().put("token", token).toString().toByteArray()) }
        // HttpURLConnection returns error statuses such as 401 from responseCode as plain numbers.
        return connection.responseCode
    }
}
