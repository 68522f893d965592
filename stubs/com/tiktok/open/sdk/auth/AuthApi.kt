// Stand-in for the TikTok OpenSDK auth module (com.tiktok.open.sdk.auth, not served here). Sign-in
// with TikTok cannot happen in this build: authorize() opens nothing, and a response carries no
// auth code, which the caller treats as a cancel.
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

    fun getAuthResponseFromIntent(intent: Intent?, redirectUri: String): AuthResponse = AuthResponse(null)
}
