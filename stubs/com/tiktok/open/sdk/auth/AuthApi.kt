// Stand-in for the TikTok OpenSDK auth module (com.tiktok.open.sdk.auth, not served here). Sign-in
// with TikTok cannot start in this build: authorize() opens nothing. A redirect to the app's
// redirect URI is read as the SDK reads it: its "code" is the auth code; without one, the caller
// takes it as a cancel.
package com.tiktok.open.sdk.auth

import android.app.Activity
import android.content.Intent
import android.util.Log

class AuthApi(activity: Activity) {
    enum class AuthMethod { TikTokApp }

    /** Returns false: there is no TikTok SDK here to start the sign-in. */
    fun authorize(request: AuthRequest, authMethod: AuthMethod): Boolean {
        Log.w("AuthApi", "TikTok sign-in is not available in this build")
        return false
    }

    /** The code of a redirect to redirectUri (its query's "code"), else none. */
    fun getAuthResponseFromIntent(intent: Intent?, redirectUri: String): AuthResponse {
        val data = intent?.data?.takeIf { it.toString().startsWith(redirectUri) }
        return AuthResponse(data?.getQueryParameter("code"))
    }
}
