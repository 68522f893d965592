package com.solvevio.auth.tiktok

import android.util.Base64
import java.security.SecureRandom

object PKCEUtil {

    /**
     * PKCE code verifier: 32 random bytes, base64url without padding (43 characters).
     */
    @JvmStatic
    fun generateCodeVerifier(): String {
        val bytes = ByteArray(32)
        SecureRandom().nextBytes(bytes)
        return Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    }
}
