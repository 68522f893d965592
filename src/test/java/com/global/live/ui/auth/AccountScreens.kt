package com.global.live.ui.auth

import android.app.Activity
import com.global.base.json.account.MemberJson
import com.global.live.AppStart
import com.global.live.accont.AccountManager
import com.global.live.api.account.AccountApi
import org.json.JSONObject
import org.junit.Assert.assertTrue
import standin.server.LiveServerStandIn

/** The way to the account security screen, and the accounts its tests sign in with. */
object AccountScreens {

    /** Signs in by phone (region +1) through the app's AccountApi with a finished profile, and a password when given. */
    fun signIn(server: LiveServerStandIn, phone: String, name: String, password: String? = null): MemberJson {
        val member = AppStart.signIn(server, phone)
        AccountApi().initInfo(0, name, 1, 0, null, null, null, null, 0, 1, null).toBlocking().first()
        if (password != null) AppStart.post(server, "/live/account/set_pwd", JSONObject().put("token", AccountManager.getInstance().token).put("pwd", password))
        return member
    }

    /** From the app's start: Me, Settings, Account security (the Me tab refreshes the account as the server has it). */
    fun openAccountSecurity(): Activity {
        val main = AppStart.launch()
        AppStart.tap(main, "ME")
        AppStart.tap(main, "menu_setings")
        AppStart.tap(AppStart.follow(), "menu_account_security")
        return AppStart.follow().also { assertTrue(it is AccountSecurityActivity) }
    }
}
