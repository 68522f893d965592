// Stand-in for the Google and Facebook sign-in platforms of the maker's auth library (not served),
// whose SDKs and services are not had here. Signing in answers as the platform's own screen does on
// a device with no account of it, once the user closes it: a cancel. It keeps no session.
package com.solvevio.auth.signin

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import com.solvevio.auth.OnAuthListener
import com.solvevio.auth.Social

class NoAccountSocial(private val platform: String) : Social() {

    /** The cancel comes after authorize returns, from the main thread, as a platform's result does. */
    override fun authorize(activity: Activity, authListener: OnAuthListener) {
        activity.window.decorView.post { authListener.onCancel(platform) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    override fun isInstalled(context: Context): Boolean = false

    override fun canShare(context: Context): Boolean = false

    override fun initialize(application: Application) {}
}
