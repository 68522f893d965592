/*
 * Holds optional callbacks and keys that other code assigns at run time. Base code uses them to
 * open login, build the home fragment, read the app type or header, and get a splash intent. Each
 * wrapper returns null or does nothing while its callback is unset.
 */
package com.global.live.base

import android.content.Context
import android.content.Intent

object NBDelegate {
    var openLogin: ((Context, String?) -> Unit)? = null
    fun openLogin(context: Context, content: String? = null) {
        openLogin?.invoke(context, content)
    }

    var homeFragment: (() -> BaseFragment)? = null
    fun homeFragment(): BaseFragment? {
        return homeFragment?.invoke()
    }

    var appType: (() -> Int)? = null
    fun appType(): Int {
        return appType?.invoke() ?: TYPE_HIYA
    }

    /**
     * These are mutable vars, so appType() falls back to whatever TYPE_HIYA holds at the moment of
     * the call.
     */
    var TYPE_HIYA = 1
    var TYPE_GAME = 2

    var header: (() -> String)? = null
    fun header(): String? {
        return header?.invoke()
    }

    var splashIntent: ((Context) -> Intent?)? = null
    fun intent(context: Context): Intent? {
        return splashIntent?.invoke(context)
    }

    var GEE_APPID = ""
    var TD_KEY = ""

    @JvmStatic
    var GoogleId: (() -> String)? = null

    @JvmName("assignGoogleId")
    fun setGoogleId(googleId: () -> String) {
        GoogleId = googleId
    }

}
