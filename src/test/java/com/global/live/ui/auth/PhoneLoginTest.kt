/*
 * Tests phone sign-in from the app's start. The first test creates a room for another user
 * straight on the server, then signs a new user in with the server's code. It fills in the
 * profile, picks a country, and expects MainActivity to list that room. The second types a code
 * that differs from the server's and expects an error toast. enterPhone returns the region the
 * sheet shows, so that codeFor looks up the code for the same region and number the app sent.
 */
package com.global.live.ui.auth

import android.app.Activity
import android.widget.TextView
import com.global.live.AppStart
import com.global.live.accont.AccountManager
import com.global.live.ui.MainActivity
import com.global.live.ui.picker.LoginSelectCountryActivity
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
 * A new user signs in with a phone number and the code the server sent, by tapping and typing on
 * the app's own screens, from the app's start.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhoneLoginTest {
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
    fun newUserLogsInToHome() {
        // The room exists before launch so that the home screen can list its title.
        val room = roomOfAnotherUser("5550177", "Evening talk")
        val login = AppStart.answerPermissions(AppStart.launch(), false)
        assertTrue(login is LoginActivity)
        val region = enterPhone(login, "5550123")
        // Typing the code alone submits it.
        AppStart.type(login, "et_data", server.codeFor(region, "5550123")!!)

        val profile = AppStart.follow()
        assertTrue(profile is LoginInitInfoActivity)
        AppStart.type(profile, "et_nick", "Lina")
        AppStart.tap(profile, "fl_login_boy")
        AppStart.tap(profile, "iv_login_next")

        val country = AppStart.follow()
        assertTrue(country is LoginSelectCountryActivity)
        AppStart.tap(country, "Saudi Arabia")
        AppStart.tap(country, "tv_login_next")

        val main = AppStart.follow()
        // The wait lets the home screen load its rooms before the title is checked.
        AppStart.waitFor(1000)
        AppStart.report(main, "phone-login")
        assertTrue(main is MainActivity)
        assertEquals("Lina", AccountManager.getInstance().userInfo?.name)
        assertTrue(AppStart.visibleTexts(main).contains(room))
    }

    @Test
    fun wrongCodeShowsError() {
        val login = AppStart.answerPermissions(AppStart.launch(), false)
        val region = enterPhone(login, "5550124")
        val code = server.codeFor(region, "5550124")!!
        // The code typed is never the real one: for a real code of 4821 it types 1111, and only if
        // the real code is 1111 does it type 2222.
        AppStart.type(login, "et_data", if (code == "1111") "2222" else "1111")

        AppStart.report(login, "phone-login-wrong-code")
        assertEquals("The verification code is wrong", ShadowToast.getTextOfLatestToast())
        // follow returns the same login screen, so no new screen opened.
        assertTrue(AppStart.follow() === login)
    }

    /** Opens the phone sheet, types the number and asks for a code; returns the region the sheet shows. */
    private fun enterPhone(login: Activity, phone: String): Int {
        AppStart.tap(login, "fl_login_big")
        AppStart.type(login, "et_email", phone)
        // A label of "+1" gives 1.
        val region = AppStart.view<TextView>(login, "tv_region").text.toString().removePrefix("+").toInt()
        AppStart.tap(login, "tv_login_next")
        return region
    }

    /** Another user signs up and opens a room, straight through the server; returns its title. */
    private fun roomOfAnotherUser(phone: String, title: String): String {
        // The host account's token comes straight from the server, so the app's own session is not
        // touched.
        AppStart.post(server, "/live/room/create", JSONObject().put("token", AppStart.account(server, phone, "Host")).put("title", title))
        return title
    }
}
